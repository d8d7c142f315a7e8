/*
 * Edits the KPI-specific settings of lifecycle tasks on top of the generic schedule editor: a mode
 * drop-down plus three tabs for input parameters, a post transaction with its inputs, and a delete
 * query with its inputs. All settings travel as one extra map keyed TaskMode, TaskInputParams,
 * PostTrx, PostTrxInputs, DeleteQuery and DeleteQueryInputs. setExtraMap pushes a map into the
 * widgets, and getExtraMap rebuilds one from them. getExtraPanel must run first, since it creates
 * every widget the other methods touch. Once setupTemplateUpdaters has registered its listeners,
 * edits are written into the selected task, task-list changes are copied into the current KPI
 * definition, and that file is marked as changed.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ICustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ActionableListModel;
import com.sap.xmii.kpi.core.KPITaskInfo;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.mdo.gui.ParameterTablePanel;
import com.sap.xmii.mdo.gui.RefreshableFileLoaderPanel;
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

/**
 * Schedule editor panel for KPI Tasks.
 * 
 */
@SuppressWarnings("serial")
public class KPIScheduleEditorPanel extends ScheduleEditorPanel implements ICustomPanel {
	
	/** Input param list tab pane index */
	private static final int INPUT_PARAMS_PANE_IDX = 0;
	/** Transaction tab pane index */
	private static final int POST_TRX_PANE_IDX = 1;
	/** Query File tab pane index */
	private static final int DELETE_QUERY_PANE_IDX = 2;
	/** Mode selection box */
	private JComboBox modeBox;
	/** Tab container */
	private JTabbedPane kpiTaskTabbedPane;
	/** Param mapping for input params */
	private ParameterTablePanel inputParamPanel;
	/** Model for input param mapping */
	private MapTableModel inputParamModel;
	/** Field for transaction */
	private RefreshableFileLoaderPanel trxField;
	/** Param mapping for transaction */
	private PropertyEditorPanel trxParamPanel;
	/** Field for Query file */
	private FileLoaderPanel deleteQueryField;
	/** Param mapping for Query file */
	private ParameterTablePanel queryParamPanel;
	/** Model for Query file param mapping */
	private MapTableModel queryParamModel;
	
	/**
	 * Create objects for the extra panel: the mode drop-down and the tabs for
	 * input params, post transaction and delete query.
	 */
	private void createLayoutObjects() {
		// The selected index of this list is what gets stored as TaskMode, so the order of the
		// KPIConstants mode list defines the stored values.
		modeBox = new JComboBox(new DefaultComboBoxModel(KPIConstants.LIFECYCLE_MODES_LCL_KPI));
		kpiTaskTabbedPane = new JTabbedPane();
		// Tabs are added in the order input params, post transaction, delete query, which the
		// three pane index constants assume; reordering these calls would break checkMode and the
		// tab selection listener.
		kpiTaskTabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_INPUT_PARAMS"),
				createInputParamsPanel());
		kpiTaskTabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_POST_TRX"),
				createPostTrxPanel());
		kpiTaskTabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_DELETE_ARGS"),
				createDeleteQueryPanel());
		
		// Swing's setEnabled on a container does not reach its children, so when
		// setExtraPanelEnabled toggles the tabbed pane, this listener passes the new value on to
		// the five editing widgets inside the tabs.
		kpiTaskTabbedPane.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Boolean newEnabled = (Boolean) evt.getNewValue();
				inputParamPanel.setEnabled(newEnabled);
				trxParamPanel.setEnabled(newEnabled);
				queryParamPanel.setEnabled(newEnabled);
				deleteQueryField.setEnabled(newEnabled);
				trxField.setEnabled(newEnabled);
			}
		});
		
		// Missing transaction properties are filled in lazily, when the post transaction tab is
		// selected while its property panel reports it is not loaded.
		kpiTaskTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int idx = kpiTaskTabbedPane.getSelectedIndex();
				if(idx == POST_TRX_PANE_IDX && !trxParamPanel.isLoaded()) {
					trxParamPanel.addMissingPropertiesForTransaction();
				}
			}
		});
	}
	
	private Component createInputParamsPanel() {
		inputParamModel = new MapTableModel(true);
		inputParamPanel = new ParameterTablePanel(inputParamModel);
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// Label and table share row 0; the label keeps its natural size while the table takes all
		// spare width and height through weights of 1.0 and fill BOTH.
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.smallRectangleInsets;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridy = 0;
		panel.add(
				Workbench.getLocalizer().getJLabel("XFLD_INPUT_PARAMS", inputParamPanel.getEnclosedTable()),
				c);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panel.add(inputParamPanel, c);
		return panel;
	}
	
	private JPanel createPostTrxPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		trxField = new RefreshableFileLoaderPanel(30);
		trxField.setClassType("Transaction");
		// The refresh button fills in missing transaction properties on demand, independent of the
		// tab selection listener.
		trxField.getRefreshButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				trxParamPanel.addMissingPropertiesForTransaction();
			}
		});
		trxParamPanel = new PropertyEditorPanel(false, true, false, false);
		
		// The current file is cast to KPIDefinitionInfo, so building this tab needs a KPI
		// definition to be open; any other file type throws ClassCastException.
		KPIDefinitionInfo kpi = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();
		trxParamPanel.setValueEditOnly(true);
		trxParamPanel.getActionButtonPanel().getAddButton().setVisible(false);
		if(kpi.isReadOnly()) {
			trxParamPanel.setAddEditDeleteButtonPanel();
		}
		
		trxParamPanel.setPreferredSize(new Dimension(200, 250));
		
		// Two rows of label plus component: the file field stretches only horizontally, while the
		// parameter table in the second row absorbs all extra height.
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.mediumRectangleInsets;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridy = 0;
		panel.add(
				Workbench.getLocalizer().getJLabel("XFLD_TRANSACTION", trxField.getFilePathField()), c);
		
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(trxField, c);
		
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
	
	private JPanel createDeleteQueryPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		deleteQueryField = new FileLoaderPanel(20);
		deleteQueryField.setClassType("KPIQuery");
		// The query parameter table gets its own MapTableModel so setupTemplateUpdaters can listen
		// to its edits and store them as DeleteQueryInputs.
		queryParamModel = new MapTableModel(true);
		queryParamPanel = new ParameterTablePanel(queryParamModel);
		queryParamPanel.setPreferredSize(new Dimension(200, 150));
		
		// Same two-row layout as the post transaction tab, with the query parameter table taking
		// the extra height.
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.mediumRectangleInsets;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridy = 0;
		panel.add(
				Workbench.getLocalizer().getJLabel("XFLD_DELETE_QUERY", deleteQueryField.getFilePathField()), c);
		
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
	public TaskInfo createTaskInfoInstance() {
		// Factory hook: tasks created by the base editor are KPITaskInfo instances.
		return new KPITaskInfo();
	}
	
	@Override
	public Map<String, Object> getDefaultExtraMap() {
		// Defaults for a new task: mode index 0, empty file paths and empty parameter maps, each a
		// new HashMap so no two tasks share one.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("TaskMode", String.valueOf(0));
		map.put("TaskInputParams", new HashMap());
		
		map.put("PostTrx", "");
		map.put("PostTrxInputs", new HashMap());
		
		map.put("DeleteQuery", "");
		map.put("DeleteQueryInputs", new HashMap());
		
		KPIDefinitionInfo kpi = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();
		String txt = kpi.getKPIDefinition().getDataProvider();
		int type = WorkbenchUtils.getFileType(txt);
		switch (type) {
		case 2:
			map.put("TaskInputParams", new HashMap());
			break;
		case 3:
			map.put("TaskInputParams", new HashMap());
			break;
		default :
			map.put("TaskInputParams", new HashMap());
		}
		
		return map;
	}
	
	@Override
	public Map<String, Object> getExtraMap() {
		// Rebuilt from the widgets on every call, so it reflects what is on screen rather than
		// what the task holds; with no mode selected TaskMode becomes "-1".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("TaskMode", String.valueOf(modeBox.getSelectedIndex()));
		map.put("PostTrx", trxField.getFilePathField().getText());
		map.put("PostTrxInputs", trxParamPanel.getTableMap());
		map.put("DeleteQuery", deleteQueryField.getFilePathField().getText());
		map.put("DeleteQueryInputs", queryParamPanel.getMapTableModel().getMap());
		map.put("TaskInputParams", inputParamPanel.getMapTableModel().getMap());
		return map;
	}
	
	@Override
	protected JPanel getExtraPanel() {
		// Builds the widgets held in the fields; until this runs they are null, so setExtraMap,
		// getExtraMap and setupTemplateUpdaters all depend on it having run.
		createLayoutObjects();
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 0, 4, 8);
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		JLabel modeLabel = Workbench.getLocalizer().getJLabel("XFLD_MODE", modeBox);
		// Pinning the label width to the inherited maxLabelWidth lines the mode box up with the
		// labels of the base editor.
		modeLabel.setPreferredSize(new Dimension(maxLabelWidth, modeLabel.getPreferredSize().height));
		panel.add(modeLabel, c);
		c.weightx = 1.0;
		c.insets = new Insets(4, 8, 4, 8);
		Dimension boxDim = new Dimension(275, 23);
		modeBox.setPreferredSize(boxDim);
		c.fill = GridBagConstraints.NONE;
		panel.add(modeBox, c);

		c.insets = new Insets(4, 2, 2, 2);
		c.gridy++;
		// The tabbed pane spans both columns of row 1; with fill NONE it keeps its preferred 475
		// by 310 size instead of stretching.
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.NONE;
		panel.add(kpiTaskTabbedPane, c);
		kpiTaskTabbedPane.setMinimumSize(new Dimension(375, 240));
		kpiTaskTabbedPane.setPreferredSize(new Dimension(475, 310));
		kpiTaskTabbedPane.setMaximumSize(new Dimension(525, 500));
		return panel;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setExtraMap(Map<String, Object> map) {
		// A null map disables the whole extra panel and leaves the widget contents as they were.
		if (map == null) {
			setExtraPanelEnabled(false);
		} else {
			// Enabling sets every tab, the delete query tab included, to enabled; checkMode below
			// then disables that tab again for modes other than delete.
			setExtraPanelEnabled(true);
			String idx = (String) map.get("TaskMode");
			// A missing or empty mode clears the selection to -1 and skips checkMode; a
			// non-numeric mode makes parseInt throw NumberFormatException, and an index outside
			// the list makes setSelectedIndex throw IllegalArgumentException.
			if (StringUtil.isNullOrEmpty(idx)) {
				modeBox.setSelectedIndex(-1);
			} else {
				Integer i = Integer.parseInt(idx);
				modeBox.setSelectedIndex(i);
				checkMode(i);
			}
		
			String trx = (String)map.get("PostTrx");
			trxField.getFilePathField().setText(trx);
			trxParamPanel.setTarget(trx);
			
			String qry = (String)map.get("DeleteQuery");
			deleteQueryField.getFilePathField().setText(qry);
			
			// Parameter maps are applied only when present, so a map without these keys leaves the
			// previous rows in the tables.
			Map trxParamMap = (Map)map.get("PostTrxInputs");
			if(trxParamMap != null) {
				trxParamPanel.setTableMap(trxParamMap);
			}
			
			
			Map queryParamMap = (Map)map.get("DeleteQueryInputs");
			if(queryParamMap != null) {
				queryParamPanel.getMapTableModel().setMap(queryParamMap);
			}
			
			Map inputParamMap = (Map)map.get("TaskInputParams");
			if(inputParamMap != null) {
				inputParamPanel.getMapTableModel().setMap(inputParamMap);
			}
			
			// The input parameter table is always targeted at the KPI definition's data provider,
			// whatever the task, while the query table follows the delete query path with type
			// KPIQuery.
			KPIDefinitionInfo info = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();			
			inputParamPanel.setTarget(info.getKPIDefinition().getDataProvider(), info.getKPIDefinition().getDataProviderClass());
			
			queryParamPanel.setTarget(qry, "KPIQuery");
		}
	}
	
	@Override
	protected void setExtraPanelEnabled(boolean val) {
		modeBox.setEnabled(val);
		int n = kpiTaskTabbedPane.getTabCount();
		for(int i = 0; i < n; ++i) {
			kpiTaskTabbedPane.setEnabledAt(i, val);
		}
		kpiTaskTabbedPane.setEnabled(val);
	}
	
	public void populate(ICategory category, IFileInfo file) {
		// Only KPI definitions are handled; null or other files leave the panel untouched. The
		// definition's lifecycle becomes the task list, and the input table is targeted at its
		// data provider.
		if(file != null && file instanceof KPIDefinitionInfo) {
			KPIDefinitionInfo info = (KPIDefinitionInfo)file;
			List<TaskInfo> tasks = info.getKPIDefinition().getLifeCycle();
			GUIUtils.setComponentEnabled(this, true);
			setTasks(tasks);
			
			inputParamPanel.setTarget(info.getKPIDefinition().getDataProvider(), info.getKPIDefinition().getDataProviderClass());
		}
	}
	
	/**
	 * No custom focus policy for this panel.
	 */
	public List<Component> setupFocusPolicy(Component before, Component after) {
		return null;
	}
	
	/**
	 * Sync changes made in the panel to the current KPI definition.
	 */
	public void setupTemplateUpdaters() {
		// The file is captured once here, so every listener below keeps updating this definition
		// even if another file becomes current later.
		final KPIDefinitionInfo info = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();
		
		((ActionableListModel)getUITaskList().getModel()).addListDataListener(new ListDataListener() {
			// Any add, remove or change in the list copies all rows back as the definition's
			// lifecycle, keeping order and content in step with the list.
			private void update(ListDataEvent e) {
				info.getKPIDefinition().setLifeCycle(((ActionableListModel)getUITaskList().getModel()).getRows());
				info.setHasChanges(true);
			}
			
			public void contentsChanged(ListDataEvent e) {
				update(e);
			}

			public void intervalAdded(ListDataEvent e) {
				update(e);
			}

			public void intervalRemoved(ListDataEvent e) {
				update(e);
			}
		});
		
		// Task edits reported by the base editor only mark the file as changed.
		addTaskListChangeListener(new TaskListChangeListener() {
			public void taskChanged(TaskInfoEvent e) {
				info.setHasChanges(true);
			}});
		
		modeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each handler below returns at once while listenersEnabled is false, so widget
				// changes made during that time are not copied into the task.
				if(!listenersEnabled) {
					return;
				}
				
				// Every handler follows one pattern: rebuild the full map from the widgets, set
				// the changed key, store the map in the selected task if there is one, then notify
				// listeners and mark the file changed.
				Map<String, Object> map = getExtraMap();
				int idx = modeBox.getSelectedIndex();
				map.put("TaskMode", String.valueOf(idx));
				TaskInfo task = getTaskInfo();
				if(task != null) {
					task.setExtraMap(map);
				}
				
				// Re-evaluated on each mode change so the delete query tab is usable only in
				// delete mode.
				checkMode(idx);
				
				fireTaskListChange();
				info.setHasChanges(true);
			}
		});
		
		inputParamModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if(!listenersEnabled) {
					return;
				}
				
				Map<String, PrimitiveVariantData> modelMap = inputParamModel.getMap();
				Map<String, Object> map = getExtraMap();
				map.put("TaskInputParams", modelMap);
				TaskInfo task = getTaskInfo();
				if(task != null) {
					task.setExtraMap(map);
				}
				
				fireTaskListChange();
				info.setHasChanges(true);
			}
		});
		
		// Document events fire on every keystroke, so the task, the property panel's target and
		// the changed flag follow each edit of the path.
		trxField.getFilePathField().getDocument().addDocumentListener(new DocumentListener() {
			private void update(DocumentEvent e) {
				if(!listenersEnabled) {
					return;
				}
				
				String txt = trxField.getFilePathField().getText();
				Map<String, Object> map = getExtraMap();
				map.put("PostTrx", txt);
				TaskInfo task = getTaskInfo();
				if(task != null) {
					task.setExtraMap(map);
				}
				
				fireTaskListChange();
				trxParamPanel.setTarget(txt);
				
				info.setHasChanges(true);
			}
			
			public void changedUpdate(DocumentEvent e) {
				update(e);
			}

			public void insertUpdate(DocumentEvent e) {
				update(e);
			}

			public void removeUpdate(DocumentEvent e) {
				update(e);
			}
		});
		
		// Edits to transaction input values arrive as a changesMade property change rather than as
		// a table model event.
		trxParamPanel.addPropertyChangeListener("changesMade", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(!listenersEnabled) {
					return;
				}
				
				Map<String, Object> map = getExtraMap();
				map.put("PostTrxInputs", trxParamPanel.getTableMap());
				TaskInfo task = getTaskInfo();
				if(task != null) {
					task.setExtraMap(map);
				}
				
				info.setHasChanges(true);
			}
		});
		
		deleteQueryField.getFilePathField().getDocument().addDocumentListener(new DocumentListener() {
			private void update(DocumentEvent e) {
				if(!listenersEnabled) {
					return;
				}
				
				String txt = deleteQueryField.getFilePathField().getText();
				Map<String, Object> map = getExtraMap();
				map.put("DeleteQuery", txt);
				TaskInfo task = getTaskInfo();
				if(task != null) {
					task.setExtraMap(map);
				}
				
				fireTaskListChange();
				// The query parameter table is retargeted at the typed path on each edit, as the
				// transaction panel is above.
				queryParamPanel.setTarget(txt, "KPIQuery");
				info.setHasChanges(true);
			}
			
			public void changedUpdate(DocumentEvent e) {
				update(e);
			}

			public void insertUpdate(DocumentEvent e) {
				update(e);
			}

			public void removeUpdate(DocumentEvent e) {
				update(e);
			}
		});
		
		// Edits in the delete query parameter table are stored as DeleteQueryInputs.
		queryParamModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if(!listenersEnabled) {
					return;
				}
				
				Map<String, Object> map = getExtraMap();
				map.put("DeleteQueryInputs", queryParamModel.getMap());
				TaskInfo task = getTaskInfo();
				if(task != null) {
					task.setExtraMap(map);
				}
				
				fireTaskListChange();
				info.setHasChanges(true);
			}
		});
		
	}
	
	private void checkMode(int idx) {
		// With the delete mode selected the delete query tab becomes usable; for any other mode it
		// is disabled and the selection moves to the input params tab, so a disabled tab is never
		// left showing.
		if(idx == KPIConstants.DELETE_LIFECYCLE_MODE_IDX_KPI) {
			kpiTaskTabbedPane.setEnabledAt(DELETE_QUERY_PANE_IDX, true);
		}
		else {
			kpiTaskTabbedPane.setEnabledAt(DELETE_QUERY_PANE_IDX, false);
			kpiTaskTabbedPane.setSelectedIndex(INPUT_PARAMS_PANE_IDX);
		}
	}
	
	/**
	 * Loads a task list directly, without targeting the input parameter table as the other
	 * populate overload does.
	 */
	public void populate(List<TaskInfo> tasks) {
		GUIUtils.setComponentEnabled(this, true);
		setTasks(tasks);
	}
}
