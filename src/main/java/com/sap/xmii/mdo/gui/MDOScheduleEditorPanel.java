/*
 * Extends the scheduler's task editor with an extra panel for the lifecycle tasks of the MDO
 * definition that FileHolder reports as the current file. The panel has a mode combo box and three
 * tabs: input parameters, a post-run transaction with its inputs, and a delete query with its
 * inputs. getExtraPanel builds all of these widgets, so it has to run before populate,
 * setExtraMap, getExtraMap or setupTemplateUpdaters touch them. setExtraMap loads a task's extra
 * map (string keys such as TaskMode, PostTrx and DeleteQueryInputs) into the widgets, and
 * getExtraMap reads them back into a new map. The listeners added by setupTemplateUpdaters push
 * widget edits into the task from getTaskInfo, copy task-list edits into the definition's
 * lifecycle, and mark the file as changed.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.TextComponentDropTarget;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ICustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ActionableListModel;
import com.sap.xmii.mdo.core.MDOTaskInfo;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.transaction.dialogs.MapTableModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorPanel;
import com.sap.xmii.xacute.scheduler.ScheduleEditorPanel;
import com.sap.xmii.xacute.scheduler.TaskInfo;
import com.sap.xmii.xacute.scheduler.TaskInfoEvent;
import com.sap.xmii.xacute.scheduler.TaskListChangeListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class MDOScheduleEditorPanel extends ScheduleEditorPanel implements ICustomPanel
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Tab positions used by checkMode and the tab-change listener; they hold only while
   * createLayoutObjects adds the three tabs in this order.
   */
  private static final int INPUT_PARAMS_PANE_IDX = 0;
  private static final int POST_TRX_PANE_IDX = 1;
  private static final int DELETE_QUERY_PANE_IDX = 2;

  /**
   * These fields are created in createLayoutObjects and its create...Panel helpers, and stay null
   * until getExtraPanel has run.
   */
  private ModeComboBox modeBox;
  private JTabbedPane mdoTaskTabbedPane;
  private ParameterTablePanel inputParamPanel;
  private MapTableModel inputParamModel;

  /**
   * Post-transaction path field and the property table for that transaction's inputs; the table is
   * retargeted whenever the path text changes.
   */
  private RefreshableFileLoaderPanel trxField;
  private PropertyEditorPanel trxParamPanel;
  /**
   * Delete-query path field; its text becomes the target of queryParamPanel, whose rows are stored
   * as DeleteQueryInputs.
   */
  private FileLoaderPanel deleteQueryField;
  private ParameterTablePanel queryParamPanel;
  private MapTableModel queryParamModel;

  /**
   * Initialize the different component objects.
   */
  private void createLayoutObjects()
  {
    modeBox = new ModeComboBox();
    mdoTaskTabbedPane = new JTabbedPane();

    // The order of these adds fixes the meaning of the *_PANE_IDX constants.
    mdoTaskTabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_INPUT_PARAMS"), createInputParamsPanel());
    mdoTaskTabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_POST_TRX"), createPostTrxPanel());
    mdoTaskTabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_DELETE_ARGS"), createDeleteQueryPanel());
    // Calling setEnabled on a Swing container does not cascade to its children, so this listener
    // forwards the pane's enabled state to the editors inside the tabs; it fires only when the
    // value actually changes, as in setExtraPanelEnabled.
    mdoTaskTabbedPane.addPropertyChangeListener("enabled", new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        Boolean newEnabled = (Boolean) evt.getNewValue();
        
        inputParamPanel.setEnabled(newEnabled);
        trxParamPanel.setEnabled(newEnabled);
        queryParamPanel.setEnabled(newEnabled);
        deleteQueryField.setEnabled(newEnabled);
        trxField.setEnabled(newEnabled);
      }
    });
    
    // Fills the transaction's parameter rows lazily, the first time the post-transaction tab is
    // selected while the panel reports not loaded; the refresh button triggers the same call on
    // demand.
    mdoTaskTabbedPane.addChangeListener(new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent e)
      {
        int idx = mdoTaskTabbedPane.getSelectedIndex();
        
        if(idx == POST_TRX_PANE_IDX && !trxParamPanel.isLoaded())
        {
          trxParamPanel.addMissingPropertiesForTransaction();        
        }
      }
    });
  }

  private Component createInputParamsPanel()
  {
    inputParamModel = new MapTableModel(true);
    inputParamPanel = new ParameterTablePanel(inputParamModel);

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.insets = ActionUtilities.smallRectangleInsets;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.gridy = 0;
    // gridx stays RELATIVE, so the label and the table share row 0, and the table takes the spare
    // space through weight 1 and fill BOTH.
    panel.add(Workbench.getLocalizer().getJLabel("XFLD_INPUT_PARAMS", inputParamPanel.getEnclosedTable()), c);
    
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    panel.add(inputParamPanel, c);
    
    return panel;
  }

  /**
   * Enables or disables the delete-query tab from a mode value. With the full three-entry mode
   * list, only DELETE_LIFECYCLE_MODE_IDX enables it; any other value, including -1, disables it
   * and moves the selection to the input tab. With any other list size, the tab is always enabled.
   * setExtraMap passes the stored TaskMode key and the mode listener passes the combo index; with
   * the full list, these are the same number.
   */
  private void checkMode(int idx)
  {
    if (modeBox.hasAllTasks())
    {
      // DELETE_LIFECYCLE_MODE_IDX is the key for the delete mode, matching the key that
      // getSelectedTaskModeKey reports for a one-entry list.
      if (idx == MDOConstants.DELETE_LIFECYCLE_MODE_IDX)
      {
        mdoTaskTabbedPane.setEnabledAt(DELETE_QUERY_PANE_IDX, true);
        
      }
      else
      {
        mdoTaskTabbedPane.setEnabledAt(DELETE_QUERY_PANE_IDX, false);
        mdoTaskTabbedPane.setSelectedIndex(INPUT_PARAMS_PANE_IDX);
      }
    }
    else
    {
      mdoTaskTabbedPane.setEnabledAt(DELETE_QUERY_PANE_IDX, true);
    }
  }

  private JPanel createPostTrxPanel()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    trxField = new RefreshableFileLoaderPanel(30);

    trxField.setClassType("Transaction");
    // Lets a path be dropped onto the text field; the DropTarget constructor installs itself on
    // the field, so no reference to it is kept.
    new DropTarget(trxField.getFilePathField(), 
                   new TextComponentDropTarget(trxField.getFilePathField()));
    trxField.getRefreshButton().addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        trxParamPanel.addMissingPropertiesForTransaction();
      }
    });

    trxParamPanel = new PropertyEditorPanel(false, true, false, false);
    
    // The cast requires the current file to be an MDODefinitionInfo; any other type throws
    // ClassCastException here.
    MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();

    trxParamPanel.setValueEditOnly(true);
    trxParamPanel.getActionButtonPanel().getAddButton().setVisible(false);
    
    if (mdo.isReadOnly())
    {
      trxParamPanel.setAddEditDeleteButtonPanel();
    }    
    
    trxParamPanel.setPreferredSize(new Dimension(200, 250));

    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.insets = ActionUtilities.mediumRectangleInsets;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.gridy = 0;
    panel.add(Workbench.getLocalizer().getJLabel("XFLD_TRANSACTION", trxField.getFilePathField()), c);
    
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(trxField, c);
    
    // Second row: the same label-then-stretch pattern, with the parameter table growing both ways.
    ++c.gridy;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    panel.add(Workbench.getLocalizer().getJLabel("XFLD_TRX_INPUTS", trxParamPanel.getTable()), c);

    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    panel.add(trxParamPanel, c);
    
    return panel;
  }
  
  private JPanel createDeleteQueryPanel()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    deleteQueryField = new FileLoaderPanel(20);

    deleteQueryField.setClassType("MDOQuery");
    new DropTarget(deleteQueryField.getFilePathField(), 
                   new TextComponentDropTarget(deleteQueryField.getFilePathField()));

    queryParamModel = new MapTableModel(true);
    // Its model is listened to in setupTemplateUpdaters, which writes its rows to the task as
    // DeleteQueryInputs.
    queryParamPanel = new ParameterTablePanel(queryParamModel);
    queryParamPanel.setPreferredSize(new Dimension(200, 150));

    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.insets = ActionUtilities.mediumRectangleInsets;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.gridy = 0;
    panel.add(Workbench.getLocalizer().getJLabel("XFLD_DELETE_QUERY", deleteQueryField.getFilePathField()), c);
    
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(deleteQueryField, c);
    
    ++c.gridy;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    panel.add(Workbench.getLocalizer().getJLabel("XFLD_DELETE_QUERY_INPUTS", queryParamPanel.getEnclosedTable()), c);

    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    panel.add(queryParamPanel, c);
    
    return panel;
  }

  @Override
  protected JPanel getExtraPanel()
  {
    // Builds the widgets that every other method uses, so no field is ready before this line runs.
    createLayoutObjects();
    
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 0, 4, 8);
    
    c.gridy = 0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    // The mode label takes the shared maxLabelWidth as its width, keeping its own preferred
    // height.
    JLabel modeLabel = Workbench.getLocalizer().getJLabel("XFLD_MODE", modeBox);
    modeLabel.setPreferredSize(new Dimension(maxLabelWidth,
                                             modeLabel.getPreferredSize().height));
    panel.add(modeLabel, c);
    c.weightx = 1.0;
    c.insets = new Insets(4, 8, 4, 8);
    Dimension boxDim = new Dimension(275, 23);
    modeBox.setPreferredSize(boxDim);
    c.fill = GridBagConstraints.NONE;
    panel.add(modeBox, c);

    c.insets = new Insets(4, 2, 2, 2);
    ++c.gridy; 
    // gridwidth 2 lets the tabs span the label and combo columns; fill NONE keeps them at the
    // preferred 475x310 set below instead of stretching.
    c.gridwidth = 2;
    c.weightx = 1.0;
    c.weighty = 0.5;
    c.fill = GridBagConstraints.NONE;
    panel.add(mdoTaskTabbedPane, c);

    mdoTaskTabbedPane.setMinimumSize(new Dimension(375, 240));
    mdoTaskTabbedPane.setPreferredSize(new Dimension(475, 310));
    mdoTaskTabbedPane.setMaximumSize(new Dimension(525, 500));

    return panel;
  }
  
  @Override
  public TaskInfo createTaskInfoInstance()
  {
    // Tasks created through this editor are MDOTaskInfo instances.
    return new MDOTaskInfo();
  }
  
  @Override
  public Map<String, Object> getDefaultExtraMap()
  {
    // Starting values for a new task: mode key "0" and empty paths and parameter maps, under the
    // same keys that getExtraMap writes.
    Map<String,Object> map = new HashMap<String,Object>();
    
    map.put("TaskMode", String.valueOf(0));
    map.put("TaskInputParams", new HashMap<String,Object>());
    map.put("PostTrx", "");
    map.put("PostTrxInputs", new HashMap<String,PrimitiveVariantData>());
    map.put("DeleteQuery", "");
    map.put("DeleteQueryInputs", new HashMap<String,PrimitiveVariantData>());
    
    // Every case below stores a fresh empty map, so the file type only decides which branch runs,
    // not the result; the current file must still be an MDODefinitionInfo, or the cast fails.
    MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
    
    String txt = mdo.getMdoDefinition().getDataProvider();
    int type = WorkbenchUtils.getFileType(txt);
    
    switch(type)
    {
      case 2:
        map.put("TaskInputParams", new HashMap<String,Object>());
        break;
        
      case 3:
        map.put("TaskInputParams", new HashMap<String,Object>());
        break;

      default:
        map.put("TaskInputParams", new HashMap<String,Object>());
        break;
    }

    return map;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Object> getExtraMap()
  {
    // Built fresh from the widgets on each call, so each listener in setupTemplateUpdaters can
    // take it and overwrite just the key that changed.
    Map<String,Object> map = new HashMap<String,Object>();
    
    // Stores the key rather than the raw index; with a one-entry mode list the stored value is
    // DELETE_LIFECYCLE_MODE_IDX (see ModeComboBox).
    map.put("TaskMode", modeBox.getSelectedTaskModeKey());
    map.put("PostTrx", trxField.getFilePathField().getText());
    map.put("PostTrxInputs", trxParamPanel.getTableMap());
    map.put("DeleteQuery", deleteQueryField.getFilePathField().getText());
    map.put("DeleteQueryInputs", queryParamPanel.getMapTableModel().getMap());
    map.put("TaskInputParams", inputParamPanel.getMapTableModel().getMap());

    return map;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setExtraMap(Map<String, Object> map)
  {
    // A null map disables the extra panel and leaves the widget contents as they were.
    if (map == null)
    {
      setExtraPanelEnabled(false);
    }
    else
    {
      // This re-enables every tab first, and checkMode below then decides the delete tab; in the
      // reverse order the delete tab would end up enabled in every mode.
      setExtraPanelEnabled(true);
      
      String idx = (String) map.get("TaskMode");
      
      if (StringUtil.isNullOrEmpty(idx))
      {
        modeBox.setSelectedIndex(-1);
      }
      else
      {
        modeBox.setSelectedTaskModeKey(idx);
        // Integer.valueOf throws NumberFormatException for a non-numeric key; "-1" is accepted
        // and, with the full list, disables the delete tab.
        checkMode(Integer.valueOf(idx));
      }

      String trx = (String) map.get("PostTrx");
      trxField.getFilePathField().setText(trx);
      // Retargets the parameter panel at the stored transaction path before the stored inputs are
      // applied to it.
      trxParamPanel.setTarget(trx);
      
      String qry = (String) map.get("DeleteQuery");
      deleteQueryField.getFilePathField().setText(qry);
  
      Map trxParamMap = (Map) map.get("PostTrxInputs");
     
      // A missing PostTrxInputs or DeleteQueryInputs leaves the previous rows in those tables,
      // whereas a missing TaskInputParams is replaced by an empty map below and clears its table.
      if(trxParamMap != null)
      {
        trxParamPanel.setTableMap(trxParamMap);
      }
      
      Map queryParamMap = (Map) map.get("DeleteQueryInputs");
     
      if(queryParamMap != null)
      {
        queryParamPanel.getMapTableModel().setMap(queryParamMap);
      }
      
      Map inputParamMap = (Map) map.get("TaskInputParams");
      
      if(inputParamMap == null)
      {
        inputParamMap = new HashMap<String,Object>();
      }
  
      inputParamPanel.getMapTableModel().setMap(inputParamMap);
      
      // The input table targets the definition's data provider and its class, not any value from
      // the task map.
      MDODefinitionInfo info = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
      inputParamPanel.setTarget(info.getMdoDefinition().getDataProvider(), info.getMdoDefinition().getDataProviderClass());
      queryParamPanel.setTarget(qry, "MDOQuery");
    }
  }

  @Override
  public void populate(ICategory category, IFileInfo file)
  {
    // Only MDO definitions are handled; for null or any other file type, nothing changes.
    if (file != null && file instanceof MDODefinitionInfo)
    {
      MDODefinitionInfo info = (MDODefinitionInfo) file;
      List<TaskInfo> tasks = info.getMdoDefinition().getLifeCycle();
      
      // On-demand definitions are shown with this whole editor disabled; any other mode enables
      // it.
      if (info.getMdoDefinition().getMode() == MDOConstants.ON_DEMAND_MODE)
      {
        GUIUtils.setComponentEnabled(this, false);
      }
      else
      {
        GUIUtils.setComponentEnabled(this, true);
      }
      
      // With no data provider the custom mode list is used, otherwise the LCL list; ModeComboBox
      // maps keys by the model's size, so the model is swapped before setTasks loads the tasks.
      if (StringUtil.isNullOrEmpty(info.getMdoDefinition().getDataProvider()))
      {
        modeBox.setModel(new DefaultComboBoxModel(MDOConstants.LIFECYCLE_MODES_CUSTOM));
      }
      else
      {
        modeBox.setModel(new DefaultComboBoxModel(MDOConstants.LIFECYCLE_MODES_LCL));
      }
      
      setTasks(tasks);
      inputParamPanel.setTarget(info.getMdoDefinition().getDataProvider(), info.getMdoDefinition().getDataProviderClass());
    }
  }
  
  /**
   * Loads the tasks and re-enables the editor, keeping the current mode list and input-table
   * target.
   */
  public void populate(List<TaskInfo> tasks)
  {
    GUIUtils.setComponentEnabled(this, true);
    setTasks(tasks);
  }

  @Override
  public void setupTemplateUpdaters()
  {
    // Captured once: every listener below writes to the file that was current when this ran, even
    // if another file becomes current later.
    final MDODefinitionInfo info 
      = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
    
    ((ActionableListModel)getUITaskList().getModel()).addListDataListener(new ListDataListener()
    {
      private void update(ListDataEvent e)
      {
        // Any addition, removal or change in the task list copies all of its rows back as the
        // definition's lifecycle.
        info.getMdoDefinition().setLifeCycle(((ActionableListModel)getUITaskList().getModel()).getRows());
        info.setHasChanges(true);
      }
      
      public void intervalRemoved(ListDataEvent evt)
      {
        update(evt);
      }
      
      public void intervalAdded(ListDataEvent evt)
      {
        update(evt);
      }
      
      public void contentsChanged(ListDataEvent evt)
      {
        update(evt);
      }
    });

    addTaskListChangeListener(new TaskListChangeListener()
      {
        public void taskChanged(TaskInfoEvent event)
        {
          // Edits to a task only mark the file as changed here.
          info.setHasChanges(true);
        }
      });    

    modeBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // While the base editor's listenersEnabled flag is false, mode changes are not written to
        // the task or the file; the other listeners use the same guard.
        if (!listenersEnabled)
          return;
        
        // Each listener follows this pattern: rebuild the whole extra map from the widgets,
        // override the key that changed, store it on the task from getTaskInfo (skipped when that
        // is null), notify task-list listeners and mark the file as changed.
        final Map<String,Object> map = getExtraMap();
        
        map.put("TaskMode", modeBox.getSelectedTaskModeKey());
        
        final TaskInfo task = getTaskInfo();

        if (task != null)
        {
          task.setExtraMap(map);
        }

        // checkMode gets the combo index here; with the full list it equals the stored key.
        checkMode(modeBox.getSelectedIndex());
        
        fireTaskListChange();
        
        info.setHasChanges(true);
      }
    });

    inputParamModel.addTableModelListener(new TableModelListener()
    {
      @SuppressWarnings("unchecked")
      public void tableChanged(TableModelEvent evt)
      {
        if(!listenersEnabled)
        {
          return;
        }
        
        Map<String, PrimitiveVariantData> modelMap = inputParamModel.getMap();
        
        Map<String,Object> map = getExtraMap();
        
        map.put("TaskInputParams", modelMap);
        
        TaskInfo task = getTaskInfo();
        
        if(task != null)
        {
          task.setExtraMap(map);
        }
        
        fireTaskListChange();
        
        info.setHasChanges(true);
      }
    });

    trxField.getFilePathField().getDocument().addDocumentListener(new DocumentListener()
    {
      private void update(DocumentEvent e)
      {
        if (!listenersEnabled)
          return;
        
        // Runs on every insert or removal in the path text, so each partial path is stored in the
        // task and becomes the parameter table's target.
        String txt = trxField.getFilePathField().getText();
        Map<String,Object> map = getExtraMap();
        
        map.put("PostTrx", txt);
        
        TaskInfo task = getTaskInfo();
        
        if (task != null)
        {
          task.setExtraMap(map);
        }
        
        fireTaskListChange();
        
        trxParamPanel.setTarget(txt);

        info.setHasChanges(true);
      }

      public void removeUpdate(DocumentEvent event)
      {
        update(event);
      }

      public void insertUpdate(DocumentEvent event)
      {
        update(event);
      }

      public void changedUpdate(DocumentEvent event)
      {
        update(event);
      }
    });
    
    // Unlike the other listeners, this one does not call fireTaskListChange; it only stores
    // PostTrxInputs and marks the file as changed.
    trxParamPanel.addPropertyChangeListener("changesMade", new PropertyChangeListener()
    {
      @SuppressWarnings("unchecked")
      public void propertyChange(PropertyChangeEvent event)
      {
        if (!listenersEnabled)
          return;
       
        Map<String,Object> map = getExtraMap();
        
        map.put("PostTrxInputs", trxParamPanel.getTableMap());
        
        TaskInfo task = getTaskInfo();

        if (task != null)
        {
          task.setExtraMap(map);
        }
        
        info.setHasChanges(true);
      }
    });    

    deleteQueryField.getFilePathField().getDocument().addDocumentListener(new DocumentListener()
    {
      private void update(DocumentEvent e)
      {
        if (!listenersEnabled)
          return;
        
        String txt = deleteQueryField.getFilePathField().getText();
        Map<String,Object> map = getExtraMap();
        
        map.put("DeleteQuery", txt);
        
        TaskInfo task = getTaskInfo();
        
        if (task != null)
        {
          task.setExtraMap(map);
        }
        
        fireTaskListChange();
        
        // Retargets the query parameter table at the new path with the MDOQuery class, the same
        // call setExtraMap makes.
        queryParamPanel.setTarget(txt, "MDOQuery");

        info.setHasChanges(true);
      }

      public void removeUpdate(DocumentEvent event)
      {
        update(event);
      }

      public void insertUpdate(DocumentEvent event)
      {
        update(event);
      }

      public void changedUpdate(DocumentEvent event)
      {
        update(event);
      }
    });
    
    
    queryParamModel.addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent evt)
      {
        if(!listenersEnabled)
        {
          return;
        }
        
        Map<String,Object> map = getExtraMap();
        
        // The table's whole map replaces DeleteQueryInputs after any row or cell change.
        map.put("DeleteQueryInputs", queryParamModel.getMap());
        
        TaskInfo task = getTaskInfo();

        if (task != null)
        {
          task.setExtraMap(map);
        }
        
        fireTaskListChange();
        
        info.setHasChanges(true);
      }
    });
  }

  @Override
  protected void setExtraPanelEnabled(boolean val)
  {
    // Sets the combo, each tab and the pane itself; the pane's enabled change reaches the tab
    // contents through the listener in createLayoutObjects.
    modeBox.setEnabled(val);
    
    int n = mdoTaskTabbedPane.getTabCount();
    
    for(int i = 0; i < n; i++)
    {
      mdoTaskTabbedPane.setEnabledAt(i, val);
    }
    
    mdoTaskTabbedPane.setEnabled(val);
  }

  @Override
  public List<Component> setupFocusPolicy(Component before, Component after)
  {
    return null;
  }
  
  /**
   * Maps between the combo selection and the stored TaskMode key. A list with more than one entry
   * uses the index as the key; a one-entry list stands for the delete mode alone, so its single
   * entry maps to DELETE_LIFECYCLE_MODE_IDX.
   */
  class ModeComboBox extends JComboBox
  {  
    public String getSelectedTaskModeKey()
    {
      // Examples: size 3 with index 2 gives "2"; size 1 with index 0 gives
      // DELETE_LIFECYCLE_MODE_IDX as text; no selection gives "-1" in both cases.
      int selectedIdx = getSelectedIndex();
      
      if(getModel().getSize() > 1)
      {
        return String.valueOf(selectedIdx);
      }
      else if (selectedIdx > -1)
      {
        return String.valueOf(MDOConstants.DELETE_LIFECYCLE_MODE_IDX);
      }
      else
      {
        return "-1";
      }
    }
    
    public void setSelectedTaskModeKey(final String sKey)
    {
      if(StringUtil.isNullOrEmpty(sKey))
      {
        setSelectedIndex(-1);
        return;
      }
      
      // Throws NumberFormatException for a non-numeric key; with the full list, a key outside
      // -1..2 makes setSelectedIndex throw IllegalArgumentException.
      int taskModeKey = Integer.valueOf(sKey);
      
      if(hasAllTasks())
      {
        setSelectedIndex(taskModeKey);
      }
      else
      {
        // For a list that is not the full set, only the delete key selects the first entry.
        if(taskModeKey == MDOConstants.DELETE_LIFECYCLE_MODE_IDX)
        {
          setSelectedIndex(0);
        }
        else
        {
          // Any other stored value leaves nothing selected.
          setSelectedIndex(-1);
        }
      }
    }
    
    /**
     * checkMode and the key mapping treat a three-entry list as the full set of modes.
     */
    public boolean hasAllTasks()
    {
      return getModel().getSize() == 3;
    }
    
    public boolean hasJustDeleteTask()
    {
      return getModel().getSize() == 1;
    }
  }
}
