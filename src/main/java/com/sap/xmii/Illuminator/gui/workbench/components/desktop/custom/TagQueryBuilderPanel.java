/*
 * Lets a user build a tag query template. The user picks a group from a tree, browses the tags
 * that the group and a selection mask return, moves tags into a selected list, and sets resolution
 * and totalizer factor. Each edit is written straight into the TemplateInfo held as the panel's
 * file, under keys such as Group, Mask, UseGroupMask, Resolution, TotalizerFactor and the numbered
 * slots TagName.1 to TagName.128. The UseGroupMask checkbox switches modes: with it on, the
 * template keeps the group and mask and changes to the selected list blank the tag slots; with it
 * off, Mask and Group are cleared and the selected list is mirrored into the tag slots. Group and
 * tag lists are fetched through ThreadCreator workers, and the tree or list shows a loading model
 * until the worker's finished step installs the result.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TagGroupPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TagListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class TagQueryBuilderPanel
  extends AbstractCustomPanel
  implements ActionListener
{
  /**
   * Number of TagName slots the template holds; clearTags and setTagsFromTagList write exactly
   * this many, and refreshSelectedTagList reads at most this many.
   */
  private static final int maxTagList = 128;
  private ScrollableWorkbenchTree availableGroupTree;
  private ScrollableWorkbenchList availableTagList;
  private ButtonedListPanel selectedTagList;
  private JButton clearGroupSelectionButton;
  private JTextField tagSelectionMaskField;
  private ListManipulatorPanel buttonPanel;
  private JNumericTextField resolutionField;
  private JNumericTextField totalizerFactorField;
  private JCheckBox useGroupForSelectionBox;
  private IlluminatorPopulator tagGroupPopulator;
  private TagListPopulator tagListPopulator;
  private JButton applySelectionMaskButton;
  private JButton clearSelectionMaskButton;
  /**
   * Group path used to query available tags. It is set from the tree selection in every mode,
   * whereas the template's Group key is filled only in some modes; refreshAvailableTagList swaps
   * it in for the query.
   */
  private String tempGroupName = "";
  
  /**
   * Order matters: populate fills the checkbox, selected list and text fields before
   * setupTemplateUpdaters attaches the write-back listeners, so loading the template does not push
   * its own values back through them. JCheckBox.setSelected also fires no ActionEvent.
   */
  public TagQueryBuilderPanel(ICategory category, IFileInfo file, String[] args)
  {
    setCategory(category);
    setFile(file);
    createLayoutObjects();
    layoutObjects();
    populate(category, file);
    setupTemplateUpdaters();
  }
  
  protected void createLayoutObjects()
  {
    this.tagGroupPopulator = new TagGroupPopulator();
    this.tagListPopulator = new TagListPopulator();
    // Placeholder tree with an empty root until refreshAvailableGroupList installs a model built
    // from the fetched group list.
    this.availableGroupTree = new ScrollableWorkbenchTree(new WorkbenchTree(new DefaultTreeModel(new DefaultMutableTreeNode(""))));
    this.availableGroupTree.getTree().setRootVisible(false);
    this.availableGroupTree.getTree().setShowsRootHandles(false);
    // Single tree selection, so getSelectedNode names at most one group.
    this.availableGroupTree.getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    
    this.clearGroupSelectionButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_SELECTION"));
    this.clearGroupSelectionButton.addActionListener(this);
    this.availableTagList = new ScrollableWorkbenchList();
    this.availableTagList.getList().setAllowChange(false);
    // Copies the first selected available tag, as text from WorkbenchUtils.getStringForObject,
    // into the entry field of the selected-tag panel; an empty selection leaves that field
    // unchanged.
    this.availableTagList.getList().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        Object[] selectedItems = ((JList)e.getSource()).getSelectedValues();
        if ((selectedItems != null) && (selectedItems.length > 0))
        {
          Object obj = selectedItems[0];
          TagQueryBuilderPanel.this.selectedTagList.getField().setText(WorkbenchUtils.getStringForObject(obj));
        }
      }
    });
    this.selectedTagList = new ButtonedListPanel();
    // actionPerformed casts the model back to this type when group mode is turned off, so
    // installing a different model type would make that cast fail.
    this.selectedTagList.getWorkbenchList().setModel(new SelectedTagsListDataModel());
    this.selectedTagList.getWorkbenchList().setAllowChange(true);
    
    // Starts unchecked; populate then sets it from the template's UseGroupMask value.
    this.useGroupForSelectionBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_USE_GROUPMASK_FOR_SEL"), false);
    this.useGroupForSelectionBox.addActionListener(this);
    this.tagSelectionMaskField = new WorkbenchTextField(20);
    this.resolutionField = new JNumericTextField(10);
    this.totalizerFactorField = new JNumericTextField(1.0D, 8, 40, true);
    
    // Built over the available list and the selected list. Any change it makes to the selected
    // list's model reaches the ListDataListener from setupTemplateUpdaters, which writes the tag
    // slots.
    this.buttonPanel = new ListManipulatorPanel(this.availableTagList.getList(), this.selectedTagList.getWorkbenchList(), Workbench.getLocalizer(), false, false, SwingConstants.VERTICAL, true);
    
    this.applySelectionMaskButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_APPLY"));
    this.applySelectionMaskButton.addActionListener(this);
    this.clearSelectionMaskButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));
    this.clearSelectionMaskButton.addActionListener(this);
  }
  
  /**
   * Preferred size of the group tree; tagListSize serves both tag lists so they start equally
   * sized.
   */
  private static final Dimension groupListSize = new Dimension(400, 150);
  private static Dimension tagListSize = new Dimension(275, 220);
  
  private JPanel createTopPanel()
  {
    JPanel topPanel = new JPanel();
    topPanel.setBorder(BorderFactory.createEtchedBorder());
    
    this.availableGroupTree.setPreferredSize(groupListSize);
    this.availableTagList.setPreferredSize(tagListSize);
    this.selectedTagList.setPreferredSize(tagListSize);
    this.availableTagList.setMaximumSize(new Dimension(400, 250));
    this.selectedTagList.setMaximumSize(new Dimension(400, 250));
    
    topPanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;
    
    // Grid rows: 0 holds the groups label across two cells plus the clear button, 1 the group tree
    // across three cells, 2 the three column labels, 3 the available list, the move buttons and
    // the selected list.
    c.gridy = 0;

    c.anchor = GridBagConstraints.LINE_START;
	
    c.weightx = 1.0D;c.gridwidth = 2;
    topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_GROUPS", this.availableGroupTree.getTree()), c);c.gridwidth = 1;
    topPanel.add(this.clearGroupSelectionButton, c);
    c.gridy += 1;
    
    c.weighty = 0.3D;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.BOTH;
    topPanel.add(this.availableGroupTree, c);
    
    c.gridy += 1;
    c.gridwidth = 1;
    c.weighty = 0.0D;
    c.fill = GridBagConstraints.NONE;
    topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_TAGS", this.availableTagList.getList()), c);
    topPanel.add(new JLabel(""), c);
    topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SELECTED_TAGS", this.selectedTagList.getWorkbenchList()), c);
    c.gridy += 1;
    
    c.weighty = 0.2D;
    // Both lists get weight 0.425 and the button column 0, so spare width is shared equally by the
    // two lists while the buttons keep their width.
    c.weightx = 0.425D;
    c.fill = GridBagConstraints.BOTH;
    topPanel.add(this.availableTagList, c);
    
    c.weighty = 0.2D;
    c.weightx = 0.0D;
    c.fill = GridBagConstraints.HORIZONTAL;
    topPanel.add(this.buttonPanel, c);
    
    c.weighty = 0.2D;
    c.weightx = 0.425D;
    c.fill = GridBagConstraints.BOTH;
    topPanel.add(createSelectedTagPanel(), c);
    
    // Makes the top panel its own focus cycle. The order is the clear button, tree, available
    // list, move buttons, selected list, its buttons and then its entry field.
    topPanel.setFocusCycleRoot(true);
    List list = new ArrayList();
    list.add(this.clearGroupSelectionButton);
    list.add(this.availableGroupTree.getTree());
    list.add(this.availableTagList.getList());
    list.addAll(this.buttonPanel.getButtons());
    list.add(this.selectedTagList.getWorkbenchList());
    list.addAll(this.selectedTagList.getButtons());
    list.add(this.selectedTagList.getField());
    

    topPanel.setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, ActionPanel.getActionTree(), this.tagSelectionMaskField));
    
    return topPanel;
  }
  
  private JPanel createSelectedTagPanel()
  {
    JPanel selectedTagPanel = new JPanel(new BorderLayout());
    selectedTagPanel.add(this.selectedTagList, "Center");
    
    return selectedTagPanel;
  }
  
  private JPanel createBottomPanel()
  {
    JPanel selectionMaskButtonPanel = new JPanel();
    selectionMaskButtonPanel.add(this.applySelectionMaskButton);
    selectionMaskButtonPanel.add(this.clearSelectionMaskButton);
    
    JPanel bottomPanel = new JPanel(new GridBagLayout());
    
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;
    
    c.gridy = 0;
    c.weighty = 0.0D;
    c.weightx = 1.0D;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.LINE_START;
    
    GUIUtilities.addRow(bottomPanel, new Component[] { this.useGroupForSelectionBox, selectionMaskButtonPanel }, c);
    GUIUtilities.addRow(bottomPanel, new Component[] { Workbench.getLocalizer().getJLabel("XFLD_TAG_SEL_MASK", this.tagSelectionMaskField), this.tagSelectionMaskField, selectionMaskButtonPanel }, c);
    GUIUtilities.addRow(bottomPanel, new Component[] { Workbench.getLocalizer().getJLabel("XFLD_RESOLUTION", this.resolutionField), this.resolutionField }, c);
    GUIUtilities.addRow(bottomPanel, new Component[] { Workbench.getLocalizer().getJLabel("XFLD_TOTALIZER_FACTOR", this.totalizerFactorField), this.totalizerFactorField }, c);
    
    return bottomPanel;
  }
  
  protected void layoutObjects()
  {
    // The top panel sits at gridy 0 and the bottom form at gridy 5. Weights 0.7 and 0.3 split
    // spare vertical space about 70 to 30, and fill NONE keeps the bottom form at its preferred
    // size.
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;
    
    c.gridy = 0;
    c.gridwidth = 4;
    c.gridheight = 4;
    c.weightx = 1.0D;
    c.weighty = 0.7D;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    JPanel topPanel = createTopPanel();
    add(topPanel, c);
    
    c.gridy = 5;
    c.gridwidth = 5;
    c.gridheight = 5;
    
    c.weightx = 1.0D;
    c.weighty = 0.3D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    add(createBottomPanel(), c);
  }
  
  /**
   * Does nothing unless the file is a query template. UseGroupMask is parsed with Boolean.valueOf,
   * so a missing or unrecognised value reads as false. The group tree is fetched only when the
   * template's mode list includes GroupList, while the selected list is refreshed in either mode.
   */
  public void populate(ICategory category, IFileInfo file)
  {
    if ((file == null) || (file.getType() != IFileInfo.QUERY_TEMPLATE_TYPE)) {
      return;
    }
    TemplateInfo template = (TemplateInfo)file;
    boolean usegroup = Boolean.valueOf(((TemplateInfo)file).getValue("UseGroupMask")).booleanValue();
    this.useGroupForSelectionBox.setSelected(usegroup);
    if (callGroupListAvailable()) {
      refreshAvailableGroupList();
    }
    refreshSelectedTagList();
    String maskValue = ((TemplateInfo)file).getValue("Mask");
    ((TemplateInfo)file).getValue("Group");
    // The mask is shown only in group mode, matching the rule that Mask is stored only then.
    if (usegroup) {
      this.tagSelectionMaskField.setText(maskValue);
    }
    // Resolution and TotalizerFactor are loaded as raw text into the numeric fields before their
    // TemplateDocumentListeners exist.
    this.resolutionField.setText(((TemplateInfo)file).getValue("Resolution"));
    this.totalizerFactorField.setText(((TemplateInfo)file).getValue("TotalizerFactor"));
  }
  
  /**
   * Asks IlluminatorPopulator for the template's ModeList, passing returnnull and an empty Server,
   * and reports whether any returned String equals GroupList, ignoring case. Example: a result of
   * {"TagList", "grouplist"} gives true. Any exception is logged and the method answers true, so
   * the group tree is still loaded when the mode query fails.
   */
  private boolean callGroupListAvailable()
  {
    try
    {
      TemplateInfo template = (TemplateInfo)getFile();
      IlluminatorPopulator illumPopulator = new IlluminatorPopulator();
      Map populatorArgs = new HashMap();
      populatorArgs.put("returnnull", "");
      populatorArgs.put("Mode", "ModeList");
      populatorArgs.put("Server", "");
      
      Object[] list = illumPopulator.get(template, populatorArgs, false);
      for (int x = 0; x < list.length; x++) {
        if (((list[x] instanceof String)) && (((String)list[x]).equalsIgnoreCase("GroupList"))) {
          return true;
        }
      }
      return false;
    }
    catch (Exception e)
    {
      ConsoleLogger.log(e);
    }
    return true;
  }
  
  /**
   * In group mode the selected list is only emptied. Otherwise slots are read from TagName.1
   * upward and each non-empty value is appended. The loop stops at the first empty or missing
   * slot, or after TagName.128 when count reaches 129. The read before the loop only decides
   * whether to enter it; TagName.1 is read again inside and added then. Example: slots A, B, empty
   * give the list A, B.
   */
  private void refreshSelectedTagList()
  {
    if (this.useGroupForSelectionBox.isSelected())
    {
      this.selectedTagList.getWorkbenchList().getWorkbenchListModel().removeAll();
    }
    else
    {
      String transformName = "TagName.";
      String transformNameValue = ((TemplateInfo)getFile()).getValue(transformName + "1");
      int count = 1;
      while ((transformNameValue != null) && (transformNameValue.length() > 0) && (count < 129))
      {
        transformNameValue = ((TemplateInfo)getFile()).getValue(transformName + count);
        count++;
        if ((transformNameValue != null) && (transformNameValue.length() > 0)) {
          this.selectedTagList.getWorkbenchList().getWorkbenchListModel().add(transformNameValue);
        }
      }
    }
  }
  
  /**
   * Wires components to the template. Tree selection sets Group and the query group, selected-list
   * changes rewrite the tag slots, and the three text fields write their keys as the user types.
   */
  public void setupTemplateUpdaters()
  {
    this.availableGroupTree.getTree().addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        // While the placeholder loading model is installed, selection events come from the model
        // swap rather than the user. They are ignored so they cannot blank Group or the available
        // tags.
        if (TagQueryBuilderPanel.this.availableGroupTree.getTree().getModel() == WorkbenchUtils.LOADING_TREE_MODEL) {
          return;
        }
        DefaultMutableTreeNode selectedNode = TagQueryBuilderPanel.this.availableGroupTree.getTree().getSelectedNode();
        // An empty selection empties the available tags and clears Group only in group mode.
        if (selectedNode == null)
        {
          TagQueryBuilderPanel.this.availableTagList.getList().getWorkbenchListModel().removeAll();
          if (TagQueryBuilderPanel.this.useGroupForSelectionBox.isSelected()) {
            ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).setValue("Group", "");
          }
        }
        else
        {
          String mode = ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).getValue("Mode");
          
          String selectedGroupPath = TagQueryBuilderPanel.this.availableGroupTree.getTree().getPathForNode(selectedNode);
          
          ConsoleLogger.debug("Selected Group Path: " + selectedGroupPath);
          // Group is stored only when the template's Mode is TagList or GroupList or group mode is
          // on; otherwise it is blanked. tempGroupName is set in every case, so the available tags
          // still follow the chosen group when Group itself is not stored.
          if ((mode.equals("TagList")) || (mode.equals("GroupList")) || (TagQueryBuilderPanel.this.useGroupForSelectionBox.isSelected())) {
            ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).setValue("Group", selectedGroupPath);
          } else {
            ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).setValue("Group", "");
          }
          TagQueryBuilderPanel.this.tempGroupName = selectedGroupPath;
          TagQueryBuilderPanel.this.refreshAvailableTagList();
        }
      }
    });
    this.selectedTagList.getWorkbenchList().getModel().addListDataListener(new ListDataListener()
    {
      // Rewrites every slot from the list's string form through setTagsFromTagList. In group mode
      // each of the three callbacks blanks all slots instead.
      public void contentsChanged(ListDataEvent e)
      {
        System.currentTimeMillis();
        if (!TagQueryBuilderPanel.this.useGroupForSelectionBox.isSelected())
        {
          ListModel model = (ListModel)e.getSource();
          TagQueryBuilderPanel.setTagsFromTagList((TemplateInfo)TagQueryBuilderPanel.this.getFile(), WorkbenchUtils.listModelToString(model));
        }
        else
        {
          TagQueryBuilderPanel.clearTags((TemplateInfo)TagQueryBuilderPanel.this.getFile());
        }
      }
      
      public void intervalAdded(ListDataEvent e)
      {
        long iStart = System.currentTimeMillis();
        if (!TagQueryBuilderPanel.this.useGroupForSelectionBox.isSelected())
        {
          ListModel model = (ListModel)e.getSource();
          int idx0 = e.getIndex0();
          int idx1 = e.getIndex1();
          // Slots are 1-based: adding elements at indexes 2 to 3 writes TagName.3 and TagName.4.
          for (int i = idx0; i <= idx1; i++) {
            ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).setValue("TagName." + (i + 1), model.getElementAt(i));
          }
        }
        else
        {
          TagQueryBuilderPanel.clearTags((TemplateInfo)TagQueryBuilderPanel.this.getFile());
        }
        ConsoleLogger.debug("selected list data intervalAdded: " + (System.currentTimeMillis() - iStart));
      }
      
      public void intervalRemoved(ListDataEvent e)
      {
        long iStart = System.currentTimeMillis();
        if (!TagQueryBuilderPanel.this.useGroupForSelectionBox.isSelected())
        {
          ListModel model = (ListModel)e.getSource();
          int idx0 = e.getIndex0();
          int idx1 = e.getIndex1();
          // Slots from the removed range onward are rewritten so later entries shift down, and the
          // freed slots at the end are blanked.
          int oldSize = model.getSize() + (idx1 - idx0 + 1);
          // Example: with five tags, removing indexes 1 to 2 leaves size 3 and oldSize 5.
          // TagName.2 and TagName.3 then get the old fourth and fifth tags, and TagName.4 and
          // TagName.5 are set empty.
          for (int i = idx0; i < oldSize; i++) {
            ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).setValue("TagName." + (i + 1), i < model.getSize() ? model.getElementAt(i) : "");
          }
        }
        else
        {
          TagQueryBuilderPanel.clearTags((TemplateInfo)TagQueryBuilderPanel.this.getFile());
        }
        ConsoleLogger.debug("selected list data intervalRemoved: " + (System.currentTimeMillis() - iStart));
      }
    });
    // Resolution and TotalizerFactor use the shared TemplateDocumentListener bound to their key
    // names. The mask field has its own listener because what it writes depends on the mode.
    this.resolutionField.getDocument().addDocumentListener(new TemplateDocumentListener("Resolution", getFile()));
    this.totalizerFactorField.getDocument().addDocumentListener(new TemplateDocumentListener("TotalizerFactor", getFile()));
    
    this.tagSelectionMaskField.getDocument().addDocumentListener(new DocumentListener()
    {
      // Runs on every insert, remove and attribute change. In group mode the whole field text
      // becomes Mask. Otherwise Mask and Group are both blanked, so typing a mask outside group
      // mode also clears any stored group. Errors from reading the document are logged, not
      // thrown.
      private void updateTemplate(DocumentEvent e)
      {
        try
        {
          if (TagQueryBuilderPanel.this.getFile() == null)
          {
            ConsoleLogger.warn("TemplateDocumentListener: file is null");
            return;
          }
          String text = "";
          text = e.getDocument().getText(0, e.getDocument().getLength());
          if (text == null)
          {
            ConsoleLogger.warn("TemplateDocumentListener: text is null");
            text = "";
          }
          if (TagQueryBuilderPanel.this.useGroupForSelectionBox.isSelected()) {
            ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).setValue("Mask", text);
          } else {
            ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).setValue("Mask", "");
            ((TemplateInfo)TagQueryBuilderPanel.this.getFile()).setValue("Group", "");
          }
        }
        catch (Exception ex)
        {
          ConsoleLogger.error(ex);
        }
      }
      
      public void changedUpdate(DocumentEvent e)
      {
        updateTemplate(e);
      }
      
      public void insertUpdate(DocumentEvent e)
      {
        updateTemplate(e);
      }
      
      public void removeUpdate(DocumentEvent e)
      {
        updateTemplate(e);
      }
    });
  }
  
  /**
   * Handles four controls, told apart by event source. Each branch writes the template and, where
   * the query changes, refreshes the available tags; any exception is logged.
   */
  public void actionPerformed(ActionEvent e)
  {
    TemplateInfo template = (TemplateInfo)getFile();
    try
    {
      boolean value;
      if (e.getSource() == this.applySelectionMaskButton)
      {
        String mask = this.tagSelectionMaskField.getText();
        // At length zero indexOf is always -1, so an empty mask becomes "%". Each * then turns
        // into %; for example "TI*01" becomes "TI%01".
        if ((mask.length() == 0) && (mask.indexOf('%') == -1)) {
          mask = mask + '%';
        }
        mask = mask.replace('*', '%');
        // Mask is stored only in group mode, as in the mask field's listener.
        if (this.useGroupForSelectionBox.isSelected()) {
          template.setValue("Mask", mask);
        } else {
          template.setValue("Mask", "");
        }
        refreshAvailableTagList();
        // Showing the normalised mask fires the field's document listener. That writes Mask again
        // by the same mode rule and, outside group mode, also blanks Group.
        this.tagSelectionMaskField.setText(mask);
      }
      else if (e.getSource() == this.clearSelectionMaskButton)
      {
        // setText fires the document listener before Mask is blanked on the next line.
        this.tagSelectionMaskField.setText("");
        template.setValue("Mask", "");
        refreshAvailableTagList();
      }
      else if (e.getSource() == this.clearGroupSelectionButton)
      {
        // Clearing the tree selection runs the tree listener's empty-selection path, which empties
        // the available list. The change flag is saved and restored around the next Group write so
        // that write leaves the flag as it was.
        this.availableGroupTree.getTree().clearSelection();
        boolean hasChanges = template.hasChanges();
        template.setValue("Group", "");
        template.setHasChanges(hasChanges);
        this.tempGroupName = "";
        refreshAvailableTagList();
      }
      else if (e.getSource() == this.useGroupForSelectionBox)
      {
        // Turning group mode on copies the selected group path, or an empty string, and the
        // current mask text into the template. Turning it off clears Mask, Group and the query
        // group, rewrites all tag slots from the selected list's model and marks the template
        // changed.
        value = this.useGroupForSelectionBox.isSelected();
        template.setValue("UseGroupMask", String.valueOf(value));
        if (this.useGroupForSelectionBox.isSelected())
        {
          DefaultMutableTreeNode selectedNode = this.availableGroupTree.getTree().getSelectedNode();
          if (selectedNode != null) {
            ((TemplateInfo)getFile()).setValue("Group", this.availableGroupTree.getTree().getPathForNode(selectedNode));
          } else {
            ((TemplateInfo)getFile()).setValue("Group", "");
          }
          ((TemplateInfo)getFile()).setValue("Mask", this.tagSelectionMaskField.getText());
        }
        else
        {
          ((TemplateInfo)getFile()).setValue("Mask", "");
          ((TemplateInfo)getFile()).setValue("Group", "");
          this.tempGroupName = "";
          SelectedTagsListDataModel model = (SelectedTagsListDataModel)this.selectedTagList.getWorkbenchList().getModel();
          model.updateTagList(template);
          template.setHasChanges(true);
        }
      }
    }
    catch (Exception ex)
    {
      ConsoleLogger.error(ex);
    }
  }
  
  /**
   * Fetches groups from TagGroupPopulator in the worker's construct step; a failure is logged and
   * hands a null list to populateGroupTree. finished builds the tree, selects the stored Group
   * with a leading "/" or clears the selection, and then refreshes the available tags.
   */
  private void refreshAvailableGroupList()
  {
    final TemplateInfo template = (TemplateInfo)getFile();
    
    ThreadCreator worker = new ThreadCreator()
    {
      public Object construct()
      {
        Object[] groupList = null;
        try
        {
          groupList = TagQueryBuilderPanel.this.tagGroupPopulator.get(template);
        }
        catch (Exception e)
        {
          ConsoleLogger.warn(e);
        }
        return groupList;
      }
      
      public void finished()
      {
        Object[] groupList = (Object[])get();
        TagQueryBuilderPanel.this.availableGroupTree.getTree().setModel(AppletUIUtilities.populateGroupTree(groupList));
        String group = template.getValue("Group");
        if ((group != null) && (group.length() > 0)) {
          TagQueryBuilderPanel.this.availableGroupTree.getTree().setSelectedNode("/" + group);
        } else {
          TagQueryBuilderPanel.this.availableGroupTree.getTree().clearSelection();
        }
        TagQueryBuilderPanel.this.refreshAvailableTagList();
      }
    };
    // Installing the loading model before the worker starts makes the tree listener ignore
    // selection changes caused by the swap.
    this.availableGroupTree.getTree().setModel(WorkbenchUtils.LOADING_TREE_MODEL);
    worker.start();
  }
  
  /**
   * The mask text is captured when this is called, not when the worker runs. During construct,
   * Group is temporarily replaced by tempGroupName so the populator queries the chosen group even
   * when Group is not stored. The original Group and change flag are then restored, so the swap
   * leaves the template as it was. On failure the status bar shows the error and the list ends up
   * empty.
   */
  private void refreshAvailableTagList()
  {
    final String mask = this.tagSelectionMaskField.getText();
    
    final TemplateInfo template = (TemplateInfo)getFile();
    
    ThreadCreator worker = new ThreadCreator()
    {
      public Object construct()
      {
        String originalGroupName = template.getValue("Group");
        boolean hasChanges = template.hasChanges();
        template.setValue("Group", TagQueryBuilderPanel.this.tempGroupName);
        Object[] tagList = null;
        try
        {
          tagList = TagQueryBuilderPanel.this.tagListPopulator.get(template, mask);
        }
        catch (Exception e)
        {
          WorkbenchFrame.getStatusBar().addErrorMessage("Error On Tag List", e);
          ConsoleLogger.error(e);
          tagList = null;
        }
        template.setValue("Group", originalGroupName);
        template.setHasChanges(hasChanges);
        return tagList;
      }
      
      public void finished()
      {
        Object[] tagList = (Object[])get();
        // A fresh model replaces the loading model, and each returned entry is added by its
        // toString. A null result leaves the list empty.
        TagQueryBuilderPanel.this.availableTagList.getList().setModel(new WorkbenchListModel());
        if (tagList != null)
        {
          int nQueryCols = tagList.length;
          for (int i = 0; i < nQueryCols; i++) {
            TagQueryBuilderPanel.this.availableTagList.getList().getWorkbenchListModel().add(tagList[i].toString());
          }
        }
      }
    };
    this.availableTagList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
    worker.start();
  }
  
  /**
   * Blanks TagName.1 through TagName.128.
   */
  public static void clearTags(TemplateInfo template)
  {
    int n = maxTagList;
    for (int i = 0; i < n; i++) {
      template.setValue("TagName." + (i + 1), "");
    }
  }
  
  /**
   * A null string blanks all 128 slots. A string with a comma is split with limit -1, which keeps
   * trailing empty parts; parts fill slots from TagName.1, the remaining slots are blanked and
   * parts beyond the 128th are dropped. For example "A,B," fills A, B and an empty third slot. A
   * string without a comma clears all slots and puts the whole string in TagName.1. A Throwable
   * from construct becomes the result and is shown in an error dialog by finished.
   */
  public static final void setTagsFromTagList(final TemplateInfo template, final String tagNameList)
  {
    final ThreadCreator worker = new ThreadCreator()
    {
      public Object construct()
      {
        try
        {
          if (tagNameList == null)
          {
            TagQueryBuilderPanel.clearTags(template);
            return null;
          }
          if (tagNameList.indexOf(",") > -1)
          {
            String[] tags = tagNameList.split(",", -1);
            int tagsLength = tags.length;
            for (int i = 0; i < maxTagList; i++) {
              if (i < tagsLength) {
                template.setValue("TagName." + (i + 1), tags[i]);
              } else {
                template.setValue("TagName." + (i + 1), "");
              }
            }
          }
          else
          {
            TagQueryBuilderPanel.clearTags(template);
            template.setValue("TagName.1", tagNameList);
          }
          return null;
        }
        catch (Throwable t)
        {
          return t;
        }
      }
      
      public void finished()
      {
        Object obj = get();
        if ((obj != null) && ((obj instanceof Throwable))) {
          WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)obj);
        }
      }
    };
    worker.startAndWait();
  }
  
  /**
   * Selected-tag model whose updateTagList rewrites the template's tag slots from the model's own
   * toString, following the splitting rules of setTagsFromTagList.
   */
  private final class SelectedTagsListDataModel
    extends WorkbenchListModel
  {
    private SelectedTagsListDataModel() {}
    
    public void updateTagList(TemplateInfo template)
    {
      TagQueryBuilderPanel.setTagsFromTagList(template, toString());
    }
  }
}
