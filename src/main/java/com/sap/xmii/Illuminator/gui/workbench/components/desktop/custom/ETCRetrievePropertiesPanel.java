/*
 * Builds the editor panel where the user picks a data server, browses that server's groups as a
 * tree, and moves tags and groups into a selected list. The list is mirrored into the template's
 * "SelectedObjects" value, and an alias for each entry is kept in "SelectedAliases". Server, group
 * and tag lookups run in ThreadCreator workers: construct fetches the data, and finished installs
 * the result through get(). Each change to the selected list's model comes back through the
 * ListDataListener methods, which rewrite the template and refresh the properties panel. The
 * constructor's order matters: mode flags first, then widgets, layout, template values and finally
 * the alias map.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.TagGroupPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TagListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.ETCQueryObjectPropertiesInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The panel is the listener for all of its own widgets, and each handler picks its branch by
 * comparing the event source with the fields below.
 */
public class ETCRetrievePropertiesPanel extends AbstractCustomPanel
      implements ListSelectionListener, TreeSelectionListener, ActionListener, TreeExpansionListener,
      ListDataListener, DropTargetListener, IETCUpdateAlias {

   /**
    * Shared by the tree-expansion worker and the hierarchical add, which both request tag lists
    * with Mode=TagList.
    */
   private TagListPopulator tagListPopulator;
   /**
    * Marks top-level groups in populateGroupTree and prefixes every parent namespace built there,
    * e.g. a description "A" becomes "Root/A".
    */
   private static final String ROOT_NODE = "Root";
   private ScrollableWorkbenchList availableDataServerList;
   private ScrollableWorkbenchTree ETCTree;
   private ButtonedListPanel selectedETCObjectsList;
   private ETCQueryPropertiesPanel propertiesPanel;
   private JButton addButton;
   private JButton addAllButton;
   private JButton removeButton;
   private JButton removeAllButton;
   private JTextField delimiterTextField;
   private JButton applyDelimeterButton;
   /**
    * The delimiter last applied. It restores the text field when a new value is rejected, and it
    * is the text replaced when entries are renamed to a new delimiter.
    */
   private String oldDelimiter;
   /**
    * Both flags are set from the template's Mode and Method before createLayoutObjects runs. Only
    * createSelectedTagPanel reads them.
    */
   private boolean enableResolution = false;
   private boolean enableTotalizerFactor = false;

   /**
    * Keys are selected-list entries with their "Tag:" or "Group:" prefix, and values are aliases.
    * The map is filled from the template, updated through updateNameAliasMap, re-keyed on a
    * delimiter change, and read by resetAliases.
    */
   private Map<String, String> nameAliasMap = new HashMap<String, String>();

   public ETCRetrievePropertiesPanel(final ICategory category, final IFileInfo file, final String[] args) {
      // The template must carry a Mode value, because equals is called on it directly.
      String mode = ((TemplateInfo) file).getValue("Mode");

      // History and HistoryEvent turn on resolution, and Statistics with Method "Integral" turns
      // on the totalizer factor. Any other combination leaves both flags false.
      if (mode.equals("History") || mode.equals("HistoryEvent")) {
         // Enable Resolution Panel
         enableResolution = true;

      } else if (mode.equals("Statistics")) {
         String method = ((TemplateInfo) file).getValue("Method");
         if (method.equals("Integral")) {
            // Enable Totalizer Factor Panel
            enableTotalizerFactor = true;
         }
      }

      // Category and file are set first because createLayoutObjects builds the properties panel
      // from getCategory() and getFile(). populate needs the widgets to exist, and the alias map
      // is loaded last.
      setCategory(category);
      setFile(file);
      createLayoutObjects();
      layoutObjects();
      populate(category, file);

      setupTemplateUpdaters();
   }

   /**
    * Creates every widget and wires this panel in as the listener for each of them. The widgets
    * are placed later by layoutObjects.
    */
   protected void createLayoutObjects() {
      this.tagListPopulator = new TagListPopulator();

      this.availableDataServerList = new ScrollableWorkbenchList();
      this.availableDataServerList.getList().setAllowChange(false);
      // Single selection means getSelectedDataServer returns one server, and each selection change
      // reloads the group tree through valueChanged.
      this.availableDataServerList.getList().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.availableDataServerList.getList().addListSelectionListener(this);

      // The empty root is only a placeholder until refreshAvailableGroupList installs a model
      // built from the server's groups. Hiding the root shows the top-level groups as the first
      // visible level.
      this.ETCTree = new ScrollableWorkbenchTree(
            new WorkbenchTree(new DefaultTreeModel(new DefaultMutableTreeNode(""))));
      this.ETCTree.getTree().setRootVisible(false);
      this.ETCTree.getTree().setShowsRootHandles(false);
      // Several tags and groups can be selected together, so the add buttons and drop loop over
      // getSelectedNodes().
      this.ETCTree.getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
      this.ETCTree.getTree().addTreeSelectionListener(this);
      // The expansion listener drives lazy loading: the tags of a group are fetched only when that
      // group is expanded.
      this.ETCTree.getTree().addTreeExpansionListener(this);
      this.ETCTree.getTree().setCellRenderer(new WorkbenchTreeCellRenderer());

      this.selectedETCObjectsList = new ButtonedListPanel();
      this.selectedETCObjectsList.getWorkbenchList().setModel(new WorkbenchListModel());
      this.selectedETCObjectsList.getWorkbenchList().setAllowChange(true);
      this.selectedETCObjectsList.getWorkbenchList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.selectedETCObjectsList.getWorkbenchList().addListSelectionListener(this);
      // Registering as data listener is what makes every add, remove, reorder or replace in the
      // list reach the template through intervalAdded, intervalRemoved and contentsChanged.
      this.selectedETCObjectsList.getWorkbenchList().getModel().addListDataListener(this);
      this.selectedETCObjectsList.getWorkbenchList().setCellRenderer(new WorkbenchListCellRenderer());
      // Shows the full entry text as a tooltip, because long namespaced entries may not fit the
      // list's width.
      this.selectedETCObjectsList.getWorkbenchList().addMouseMotionListener(new MouseMotionAdapter() {
         public void mouseMoved(final MouseEvent e) {
            /*get the list*/
            WorkbenchList theList = (WorkbenchList) e.getSource();
            /*get the model*/
            ListModel model = theList.getModel();
            // locationToIndex returns -1 when the list is empty. Otherwise it gives the nearest
            // cell, so the tooltip also appears below the last entry.
            int index = theList.locationToIndex(e.getPoint());
            /*to avoid exceptions when the tooltip is shown when not on list, check index > -1*/
            if (index > -1) {
               /*reset the tooltip to null*/
               theList.setToolTipText(null);
               /*get the item text from the model*/
               String text = (String) model.getElementAt(index);
               /*set the tooltip text*/
               theList.setToolTipText(text);
            }
         }
      });
      // The drop target makes the list accept drops. drop() reads the tree's current selection
      // instead of the transferred data.
      DropTarget target = new DropTarget(this.selectedETCObjectsList.getWorkbenchList(), this);
      target.setActive(true);

      // The arrow labels stand for add selected, add selected with children, remove selected and
      // remove all. actionPerformed tells them apart by source.
      this.addButton = new ListManipulatorButton(">");
      this.addAllButton = new ListManipulatorButton(">>");
      this.removeButton = new ListManipulatorButton("<");
      this.removeAllButton = new ListManipulatorButton("<<");

      this.addButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
      this.addAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
      this.removeButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
      this.removeAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));

      this.addButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
      this.addAllButton.getAccessibleContext()
                       .setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
      this.removeButton.getAccessibleContext()
                       .setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
      this.removeAllButton.getAccessibleContext()
                          .setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));

      this.addButton.addActionListener(this);
      this.addAllButton.addActionListener(this);
      this.removeButton.addActionListener(this);
      this.removeAllButton.addActionListener(this);

      // The properties panel receives this panel. It is later told which entry to show through
      // refreshPropertiesTable and refreshETCPropertiesInfoObject.
      this.propertiesPanel = new ETCQueryPropertiesPanel(this.getCategory(), this.getFile(), this,
                                                         null);

      // A one-column field. The single-character rule is enforced when Apply is pressed, not while
      // typing.
      this.delimiterTextField = new WorkbenchTextField(1);
      this.applyDelimeterButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_APPLY"));
      this.applyDelimeterButton.addActionListener(this);
   }

   /**
    * The whole content sits in one cell that grows both ways, so the inner grid takes all the
    * space given to this panel.
    */
   protected void layoutObjects() {
      setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.standardSquareInsets;
      c.gridy = 0;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.FIRST_LINE_START;

      add(createPanel(), c);
   }

   /**
    * Lays out four rows: the server label, then the server list spanning four columns, then a row
    * of labels, then tree, buttons, selected list and properties panel side by side. Each label
    * sits above the widget it names.
    */
   private Component createPanel() {
      this.availableDataServerList.setPreferredSize(new Dimension(600, 150));
      this.ETCTree.setPreferredSize(new Dimension(300, 150));
      this.selectedETCObjectsList.setPreferredSize(new Dimension(400, 220));

      JPanel panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createEtchedBorder());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.standardSquareInsets;
      // gridy starts as RELATIVE (-1), so the first increment puts the server label in row 0.
      c.gridy++;
      c.anchor = GridBagConstraints.LINE_START;
      c.weightx = 1.0;

      c.gridwidth = 1;
      panel.add(
            Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_SERVERS", this.availableDataServerList.getList()), c);

      c.gridy++;
      c.weighty = 0.0;
      c.gridwidth = 4;
      c.fill = GridBagConstraints.BOTH;
      panel.add(this.availableDataServerList, c);
      c.gridy++;
      c.gridwidth = 1;
      c.weighty = 0.0;

      c.fill = GridBagConstraints.NONE;

      panel.add(Workbench.getLocalizer().getJLabel("XFLD_PIC_TREE", this.ETCTree.getTree()), c);
      // The blank label takes the column above the buttons, so the next labels line up over the
      // selected list and the properties panel.
      panel.add(new JLabel(""), c);

      JPanel childPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c1 = new GridBagConstraints();

      c1.gridx = 0;
      c1.gridy = 0;
      c1.weightx = 0.75;
      c1.anchor = GridBagConstraints.LINE_START;
      childPanel.add(Workbench.getLocalizer()
                              .getJLabel("XFLD_SELECTED_PIC_OBJECTS", this.selectedETCObjectsList.getWorkbenchList()),
                     c1);

      // The panel keeps JPanel's default flow layout, which places the label, field and Apply
      // button in one row.
      JPanel delimeterPanel = new JPanel();

      delimeterPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DELIMETER", delimiterTextField), c1);
      delimeterPanel.add(delimiterTextField, c1);
      delimeterPanel.add(applyDelimeterButton, c1);

      c1.gridx = 1;
      c1.gridy = 0;
      c1.weightx = 0.25;
      c1.anchor = GridBagConstraints.FIRST_LINE_END;

      childPanel.add(delimeterPanel, c1);

      c.fill = GridBagConstraints.HORIZONTAL;
      panel.add(childPanel, c);

      panel.add(Workbench.getLocalizer().getJLabel("XFLD_PROPERTIES", this.propertiesPanel), c);

      // The tree, selected list and properties panel each get weight 0.425. The buttons column
      // gets 0, so extra width goes only to the content columns.
      c.gridy++;
      c.weighty = 0.2;
      c.weightx = 0.425;
      c.fill = GridBagConstraints.BOTH;
      panel.add(this.ETCTree, c);

      c.weighty = 0.0;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      panel.add(createButtonsPanel(), c);

      c.weighty = 0.2;
      c.weightx = 0.425;
      c.fill = GridBagConstraints.BOTH;
      panel.add(createSelectedTagPanel(), c);
      panel.add(this.propertiesPanel, c);

      return panel;
   }

   /**
    * Stacks the four buttons in one column, one per grid row, in add, add-all, remove, remove-all
    * order.
    */
   private JPanel createButtonsPanel() {
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();

      c.gridy = 0;
      c.insets = new Insets(1, 1, 2, 1);
      c.anchor = GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 1.0;
      c.weighty = 1.0;
      panel.add(this.addButton, c);
      c.gridy++;
      panel.add(this.addAllButton, c);
      c.gridy++;
      panel.add(this.removeButton, c);
      c.gridy++;
      panel.add(this.removeAllButton, c);

      panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
      return panel;
   }

   /**
    * Wraps the selected list in an etched border and places it in the first row of its own grid,
    * filling the cell both ways.
    */
   private JPanel createSelectedTagPanel() {
      final JPanel parentPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();

      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.LINE_START;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.gridy = 0;

      final JPanel selectedTagPanel = new JPanel(new BorderLayout());
      selectedTagPanel.add(this.selectedETCObjectsList, BorderLayout.CENTER);
      selectedTagPanel.setBorder(BorderFactory.createEtchedBorder());

      parentPanel.add(selectedTagPanel, c);

      if (enableResolution) {
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.gridy++;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.LINE_START;
      } else if (enableTotalizerFactor) {
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.gridy++;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.LINE_START;
      }

      return parentPanel;
   }

   /**
    * Does nothing for a null file or one that is not a query template. Otherwise it sets up the
    * delimiter and starts the two background loads.
    */
   public void populate(ICategory category, IFileInfo file) {
      if ((file == null) || (file.getType() != IFileInfo.QUERY_TEMPLATE_TYPE)) return;

      String delimeter = ((TemplateInfo) file).getValue("NamespaceDelimeter");
      // A missing delimiter defaults to ".". That default is written back to the template, so
      // getValue does not return empty elsewhere.
      if (StringUtil.isNullOrEmpty(delimeter)) {
         delimeter = ".";
         ((TemplateInfo) file).setValue("NamespaceDelimeter", delimeter);
      }
      // The starting baseline for delimiter renames in actionPerformed.
      this.oldDelimiter = delimeter;
      this.delimiterTextField.setText(delimeter);

      // The two loads run in separate workers, so either may finish first. The server list drives
      // the tree, while the selected list comes only from the template.
      populateAvailableServerList();
      populateSelectedETCObjects();
   }

   /**
    * Records or overwrites one alias. The template's "SelectedAliases" is not written here; it is
    * rebuilt later by resetAliases.
    */
   public void updateNameAliasMap(String selectedETCObj, String alias) {
      this.nameAliasMap.put(selectedETCObj, alias);
   }

   /**
    * Pairs the i-th entry of "SelectedObjects" with the i-th entry of "SelectedAliases". Example:
    * objects "Tag:S.A,Tag:S.B" and aliases "x," give only Tag:S.A→x, because split drops trailing
    * empty strings and leaves one alias.
    */
   private void populateNameAliasMap() {
      String selObjects = ((TemplateInfo) file).getValue("SelectedObjects");
      String aliases = ((TemplateInfo) file).getValue("SelectedAliases");
      ArrayList<String> selObjList = new ArrayList<String>(Arrays.asList(selObjects.split(",")));
      for (int i = 0; i < selObjList.size(); i++) {
         // Objects beyond the last alias get no map entry. resetAliases later writes an empty
         // alias for them.
         if (i < aliases.split(",").length)
            this.nameAliasMap.put(selObjects.split(",")[i], aliases.split(",")[i]);
      }
   }

   /**
    * Rewrites "SelectedAliases" to follow the list's current order. Example: list [Tag:S.A,
    * Tag:S.B] with map {Tag:S.B→b} gives aliases ["", "b"], joined as ",b," and trimmed to ",b".
    */
   private void resetAliases() {
      // The model's string form is split on commas to get the entries in display order.
      String reorderedObjs = this.selectedETCObjectsList.getWorkbenchList().getModel().toString();
      String strAlias = "";
      if (!StringUtil.isNullOrEmpty(reorderedObjs)) {
         ArrayList<String> aliases = new ArrayList<String>();
         String key = "";
         String value = "";
         // The loop is bounded by the list length. Objects with no map entry add an empty value
         // to the output.
         for (int i = 0; i < reorderedObjs.split(",").length; i++) {
            key = reorderedObjs.split(",")[i];
            value = this.nameAliasMap.get(key);
            aliases.add(value != null ? value : "");
         }
         for (String alias : aliases)
            strAlias = strAlias + alias + ",";
         // Drops the trailing comma from the join. An empty list skips the whole block and writes
         // "".
         if (strAlias.toString().endsWith(","))
            strAlias = strAlias.toString().substring(0, strAlias.toString().length() - 1);
      }
      ((TemplateInfo) file).setValue("SelectedAliases", strAlias);
   }

   /**
    * Called at the end of the constructor, so the map is built from the template values as
    * populate left them.
    */
   @Override
   public void setupTemplateUpdaters() {
      this.populateNameAliasMap();
   }

   /**
    * Loads the server list in a worker and shows a loading model until the result arrives.
    */
   private void populateAvailableServerList() {
      final TemplateInfo template = (TemplateInfo) this.getFile();

      ThreadCreator worker = new ThreadCreator() {
         public Object construct() {
            Object[] serverList = null;

            try {
               // A failing lookup is only logged. finished then builds the list model from a null
               // result, and no server is selected.
               serverList = template.getServerList();
            } catch (Exception e) {
               ConsoleLogger.warn(e);
            }
            return serverList;
         }

         public void finished() {
            // Get the results from populating the Server List.
            Object[] serverList = (Object[]) get();
            ETCRetrievePropertiesPanel.this.availableDataServerList.getList()
                                                                   .setModel(new WorkbenchListModel(serverList));

            // Select the first server in the list.
            if ((serverList != null) && (serverList.length > 0)) {
               // Selecting the first server fires valueChanged, which loads the group tree for it
               // without any user action.
               ETCRetrievePropertiesPanel.this.availableDataServerList.getList().setSelectedIndex(0);
            }
         }
      };

      // The placeholder is set before start(), so finished always replaces it, with an empty list
      // if needed.
      this.availableDataServerList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
      worker.start();
   }

   /**
    * Rebuilds the selected list from the template's "SelectedObjects", keeping only entries with a
    * "Tag:" or "Group:" prefix.
    */
   private void populateSelectedETCObjects() {
      final TemplateInfo template = (TemplateInfo) this.getFile();

      ThreadCreator worker = new ThreadCreator() {
         public Object construct() {
            String selectedObjects = null;
            Object[] objectList = null;

            try {
               selectedObjects = template.getValue("SelectedObjects");
            } catch (Exception e) {
               ConsoleLogger.warn(e);
            }
            if (!StringUtil.isNullOrEmpty(selectedObjects)) {
               objectList = WorkbenchUtils.stringToArray(selectedObjects);
            }
            return objectList;

         }

         public void finished() {
            // Get the results from populating the Selected ETC objects.
            String[] selectedObjectsArray = (String[]) get();

            if ((selectedObjectsArray != null) && (selectedObjectsArray.length > 0)) {
               ETCQueryPropertiesInfo etcQueryPropInfo = template.getEtcQueryPropertiesInfo();
               List<String> objectsWithoutType = new ArrayList<String>();
               List<String> objectsWithType = new ArrayList<String>();

               for (int i = 0; i < selectedObjectsArray.length; i++) {
                  String selectedObject = selectedObjectsArray[i];

                  // Untyped entries are removed from the query's property objects and gathered for
                  // one warning, and they are not shown in the list.
                  if (!selectedObject.startsWith("Tag:") && !selectedObject.startsWith("Group:")) {
                     objectsWithoutType.add(selectedObject);
                     ETCQueryObjectPropertiesInfo etcQueryPropObject = etcQueryPropInfo.getETCObject(selectedObject);
                     if (etcQueryPropObject != null) {
                        etcQueryPropInfo.getListOfETCObjects().remove(etcQueryPropObject);
                     }
                  } else {
                     objectsWithType.add(selectedObject);
                  }
               }

               if (!objectsWithoutType.isEmpty()) {
                  WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
                                                                                               .getError(
                                                                                                     "OBJECTS_NOT_FOUND_IN_PIC",
                                                                                                     WorkbenchUtils.arrayToString(
                                                                                                           objectsWithoutType
                                                                                                                 .toArray())));
               }

               if (!objectsWithType.isEmpty()) {
                  // Adding fires intervalAdded, which runs refreshSelectedETCObjectsInParameters
                  // and writes the list back to the template.
                  ETCRetrievePropertiesPanel.this.selectedETCObjectsList.getWorkbenchList().getWorkbenchListModel()
                                                                        .add(objectsWithType.toArray());
                  // Stores only the typed entries, so untyped names are gone from the template
                  // after loading.
                  template.setValue("SelectedObjects", WorkbenchUtils.arrayToString(objectsWithType.toArray()));
               }
            }
         }
      };

      worker.start();
   }

   /**
    * Reloads the group tree for the selected server with Mode=GroupList and at most 250 rows. Each
    * returned item carries a group name and its parent namespace.
    */
   private void refreshAvailableGroupList() {
      final TemplateInfo template = (TemplateInfo) this.getFile();

      ThreadCreator worker = new ThreadCreator() {
         public Object construct() {
            Object[] groupList = new Object[0];

            // The selection is read when construct runs, not when the reload was requested.
            String selectedDataServer = (String) ETCRetrievePropertiesPanel.this.availableDataServerList.getList()
                                                                                                        .getSelectedValue();
            if (!StringUtil.isNullOrEmpty(selectedDataServer)) {
               try {
                  if (!StringUtil.isNullOrEmpty(selectedDataServer)) {
                     Map args = WorkbenchUtils.stringArrayToMap(
                           new String[]{"returnnull=true", "Server=" + selectedDataServer, "Connector=",
                                        "Mode=GroupList",
                                        "RowCount=250", "nameDescriptionList=GroupName,NameSpace"});

                     // Populate the list of Groups for the selected server.
                     TagGroupPopulator tagGroupPopulator = new TagGroupPopulator();
                     groupList = tagGroupPopulator.get(template, args, true);
                  }
               } catch (Exception e) {
                  ConsoleLogger.warn(e);
               }
            }
            return groupList;
         }

         public void finished() {
            // Get the results from populating the Group List.
            Object[] groupList = (Object[]) get();
            // A null or empty result leaves the loading model in place instead of an empty tree.
            if ((groupList != null) && (groupList.length > 0)) {
               // We need to create a tree based on the namespace of all the groups.
               ETCRetrievePropertiesPanel.this.ETCTree.getTree()
                                                      .setModel(ETCRetrievePropertiesPanel.populateGroupTree(groupList));
            }
         }
      };

      this.ETCTree.getTree().setModel(WorkbenchUtils.LOADING_TREE_MODEL);
      worker.start();
   }

   /**
    * Fetches the tags of the expanded group and merges them into the tree. The tree path is turned
    * into a namespace by getPathForNode.
    */
   private void refreshTagsUnderGroup(TreePath path) {
      final TemplateInfo template = (TemplateInfo) this.getFile();

      final TreePath path1 = path;

      ThreadCreator worker = new ThreadCreator() {
         public Object construct() {
            Object[] tagList = new Object[0];

            DefaultMutableTreeNode selectedNode = ETCRetrievePropertiesPanel.this.ETCTree.getTree()
                                                                                         .getNodeForPath(path1);
            // GroupNode always reports non-leaf and TagNode always leaf, so only group expansions
            // query the server.
            if (!selectedNode.isLeaf()) {
               String selectedDataServer = getSelectedDataServer();

               if (!StringUtil.isNullOrEmpty(selectedDataServer)) {
                  String objectPath = ETCRetrievePropertiesPanel.this.ETCTree.getTree().getPathForNode(selectedNode);

                  if (!StringUtil.isNullOrEmpty(objectPath)) {
                     try {
                        Map args = WorkbenchUtils.stringArrayToMap(
                              new String[]{"returnnull=true", "Server=" + selectedDataServer, "Connector=",
                                           "NameSpace=" + objectPath, "Mask=", "Mode=TagList", "RowCount=250"});
                        tagList = ETCRetrievePropertiesPanel.this.tagListPopulator.get(template, args, "");

                     } catch (Exception e) {
                        WorkbenchFrame.getStatusBar().addErrorMessage("Error On Tag List", e);
                        ConsoleLogger.error(e);

                        // A failure goes to the status bar and the log. The null result makes
                        // finished add nothing.
                        tagList = null;
                     }
                  }
               }
            }
            return tagList;
         }

         public void finished() {
            // Get the results from populating the Tag List.
            Object[] tagList = (Object[]) get();

            if ((tagList != null) && (tagList.length > 0)) {
               // Merging skips tags already present, so expanding a group again does not duplicate
               // its children.
               ETCRetrievePropertiesPanel.this.addTagsToETCTree(path1, tagList);
            }
         }
      };

      worker.start();
   }

   /**
    * Adds only tags whose names do not match an existing TagNode child. Example: children A, B and
    * result B, C append only C. Insertion goes through the model so the tree view is told about
    * each new node.
    */
   private void addTagsToETCTree(TreePath path, Object[] tagList) {
      DefaultMutableTreeNode selectedNode = this.ETCTree.getTree().getNodeForPath(path);

      if (selectedNode != null) {
         List<DescribedItem> listOfTagsToBeAdded = new ArrayList<DescribedItem>();

         for (Object obj : tagList) {
            String tagName = ((DescribedItem) obj).getName();
            boolean tagFound = false;
            for (int i = 0; i < selectedNode.getChildCount(); i++) {
               DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNode.getChildAt(i);
               if (node instanceof TagNode) {
                  if (node.getUserObject().equals(tagName)) {
                     tagFound = true;
                     break;
                  }
               }
            }

            if (!tagFound) {
               listOfTagsToBeAdded.add((DescribedItem) obj);
            }
         }

         Iterator<DescribedItem> itr1 = listOfTagsToBeAdded.iterator();
         while (itr1.hasNext()) {
            DescribedItem tag = itr1.next();
            if (tag instanceof DescribedItem) {
               String tagName = tag.getName();

               ((DefaultTreeModel) this.ETCTree.getTree().getModel())
                     .insertNodeInto(new TagNode(tagName), selectedNode, selectedNode.getChildCount());
            }
         }
      }
   }

   /**
    * Turns the flat group list into a tree. A DescribedItem whose description is "Root", ignoring
    * case, or any non-DescribedItem goes directly under the root. Other items get parent "Root/"
    * plus the description.
    */
   private static TreeModel populateGroupTree(Object[] groupList) {
      if (groupList == null) {
         ConsoleLogger.warn("Group List Was Null");

         return null;
      }

      // The root's parent namespace stays "", so findLastGroupNode never matches the root itself
      // for a "Root..." search.
      GroupNode rootNode = new GroupNode("");
      rootNode.removeAllChildren();

      int groupCount = groupList.length;

      for (int i = 0; i < groupCount; i++) {
         Object obj = groupList[i];

         String groupName = "";
         String parentGroup = "";

         if (obj instanceof DescribedItem) {
            DescribedItem item = (DescribedItem) obj;
            groupName = item.getName();
            parentGroup =
                  !item.getDescription().equalsIgnoreCase(ROOT_NODE) ? ROOT_NODE + "/" + item.getDescription()
                                                                     : item.getDescription();

         } else {
            groupName = obj.toString();
         }

         if ((parentGroup != null) && (parentGroup.length() > 0) && !parentGroup.equalsIgnoreCase(ROOT_NODE)) {
            // The search key is the parent namespace with its last segment cut off. Example:
            // description "A/B" gives parent "Root/A/B" and key "Root/A".
            String parentGroupSearch = parentGroup.lastIndexOf("/") != -1 ? parentGroup.substring(0,
                                                                                                  parentGroup.lastIndexOf(
                                                                                                        "/"))
                                                                          : parentGroup;

            // Since we have a parent, find that node.
            DefaultMutableTreeNode parentNode = findLastGroupNode(rootNode, parentGroupSearch);

            // A group whose parent level has no node yet is logged and left out of the tree.
            if (parentNode == null) {
               ConsoleLogger.error("Could Not Find ParentNode for " + parentGroup);
            } else {
               GroupNode newGroupNode = new GroupNode(groupName);
               newGroupNode.setParentGroupNamespace(parentGroup);

               parentNode.add(newGroupNode);
            }
         } else {
            GroupNode newGroupNode = new GroupNode(groupName);
            newGroupNode.setParentGroupNamespace(ROOT_NODE);
            rootNode.add(newGroupNode);
         }
      }

      return new DefaultTreeModel(rootNode);
   }

   /**
    * Depth-first search that checks the node itself, then its children from last to first, and
    * returns the first match or null. Searching backwards favours the most recently added branch.
    */
   private static GroupNode findLastGroupNode(GroupNode parentNode, String targetNodeName) {
      if (parentNode == null) {
         return null;
      }

      // See if it's ourself.
      if (parentNode.getParentGroupNamespace().equals(targetNodeName)) {
         return parentNode;
      }

      // Look at the children.
      GroupNode targetNode = null;

      int childCount = parentNode.getChildCount();

      for (int i = childCount - 1; i >= 0; i--) {
         // The cast holds because populateGroupTree puts only GroupNodes into this tree.
         GroupNode childNode = (GroupNode) parentNode.getChildAt(i);

         targetNode = findLastGroupNode(childNode, targetNodeName);
         if (targetNode != null) {
            break;
         }
      }

      return targetNode;
   }

   /**
    * Returns null when no server is selected. Callers check it with isNullOrEmpty before building
    * namespaces.
    */
   private String getSelectedDataServer() {
      Object obj = this.availableDataServerList.getList().getSelectedValue();
      if (obj != null) {
         return (String) obj;
      }
      return null;
   }

   private String getSelectedETCObject() {
      Object obj = this.selectedETCObjectsList.getWorkbenchList().getSelectedValue();
      if (obj != null) {
         return (String) obj;
      }
      return null;
   }

   /**
    * Adds each selected node as "server + delimiter + path", with the path's "/" replaced by the
    * delimiter and a prefix set by node type. Example: server S, delimiter ".", tag path "A/B"
    * gives "Tag:S.A.B". Nothing is added when no server is selected.
    */
   private void addSelectedObjectsFromTreeToList() {
      String selectedServerName = getSelectedDataServer();
      boolean selObjsContainDelimiter = false;

      if (!StringUtil.isNullOrEmpty(selectedServerName)) {
         TemplateInfo template = (TemplateInfo) this.getFile();

         List selectedNodes = this.ETCTree.getTree().getSelectedNodes();
         Iterator itr1 = selectedNodes.iterator();

         while (itr1.hasNext()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) itr1.next();
            String objectPath = this.ETCTree.getTree().getPathForNode(node);
            // The delimiter is read from the template, where populate and the Apply button keep
            // it.
            String delimiter = template.getValue("NamespaceDelimeter");

            // A path that already contains the delimiter would be ambiguous once joined, so it is
            // skipped. One warning is shown after the loop, however many were skipped.
            if (!objectPath.contains(delimiter)) {
               String namespace = (selectedServerName + delimiter) + StringUtil.replace(objectPath, "/", delimiter, true);
               if (!StringUtil.isNullOrEmpty(namespace)) {
                  if (node instanceof TagNode) {
                     ((WorkbenchListModel) this.selectedETCObjectsList.getWorkbenchList().getModel())
                           .add("Tag:" + namespace);
                  } else if (node instanceof GroupNode) {
                     ((WorkbenchListModel) this.selectedETCObjectsList.getWorkbenchList().getModel())
                           .add("Group:" + namespace);
                  }
               }
            } else {
               selObjsContainDelimiter = true;
            }
         }
         if (selObjsContainDelimiter) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                                                  Workbench.getLocalizer()
                                                           .getError("SELECTED_OBJECTS_CONTAIN_NAMESPACE_DELIMITER"));
         }
      }
   }

   /**
    * Leaf selections are added with a "Tag:" prefix. Group selections add the group with its
    * tags and child groups.
    */
   private void addSelectedObjectsHierarchyFromTreeToList() throws Exception {
      // Collects everything first and adds it in a single call. The list model changes once, and
      // the template is written once for the whole batch.
      List<String> addNodes = new ArrayList<String>();
      boolean selObjsContainDelimiter = false;

      String selectedServerName = getSelectedDataServer();

      if (!StringUtil.isNullOrEmpty(selectedServerName)) {
         TemplateInfo template = (TemplateInfo) getFile();

         List selectedNodes = this.ETCTree.getTree().getSelectedNodes();
         Iterator itr1 = selectedNodes.iterator();

         while (itr1.hasNext()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) itr1.next();
            // Leaves are TagNodes, added alone. Groups expand into their full namespace list
            // through getChildNamespaces.
            if (node.isLeaf()) {
               String objectPath = this.ETCTree.getTree().getPathForNode(node);
               // The delimiter rule matches the single add: a path holding the delimiter is
               // skipped and flagged.
               String delimiter = template.getValue("NamespaceDelimeter");

               if (!objectPath.contains(delimiter)) {
                  String namespace = (selectedServerName + delimiter) + StringUtil.replace(objectPath, "/", delimiter, true);
                  addNodes.add("Tag:" + namespace);
               } else {
                  selObjsContainDelimiter = true;
               }
            } else {
               Map<String, Object> map = getChildNamespaces(node);
               if (map.containsKey("CHILD_NAMESPACES")) {
                  addNodes.addAll((List) map.get("CHILD_NAMESPACES"));
               }
               if (map.containsKey("SELECTED_OBJS_CONTAIN_DELIMETER")) {
                  selObjsContainDelimiter = true;
               }
            }
         }
      }

      if (selObjsContainDelimiter) {
         WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                                               Workbench.getLocalizer()
                                                        .getError("SELECTED_OBJECTS_CONTAIN_NAMESPACE_DELIMITER"));
      }
      // Skipped items raise the warning, but the items that passed are still added.
      List<String> listOfNamespaces = new ArrayList<String>(addNodes);
      ((WorkbenchListModel) this.selectedETCObjectsList.getWorkbenchList().getModel()).add(listOfNamespaces.toArray());
   }

   /**
    * Returns "CHILD_NAMESPACES", which is always present, and "SELECTED_OBJS_CONTAIN_DELIMETER"
    * when any path or name holds the delimiter. The tag lists are fetched from the server in the
    * calling thread. Example: server S, delimiter ".", group A with tags t1, t2 and loaded
    * subgroup B with tag t3 gives Group:S.A, Tag:S.A.t1, Tag:S.A.t2, Group:S.A.B, Tag:S.A.B.t3.
    */
   private Map<String, Object> getChildNamespaces(DefaultMutableTreeNode node) throws Exception {
      Map<String, Object> retrunMap = new HashMap<String, Object>();
      List<String> addNodes = new ArrayList<String>();
      boolean selObjsContainDelimiter = false;

      if (node != null) {
         String selectedDataServer = getSelectedDataServer();
         TemplateInfo template = (TemplateInfo) getFile();

         String delimiter = template.getValue("NamespaceDelimeter");
         String nodePath = this.ETCTree.getTree().getPathForNode(node);

         // A group path holding the delimiter skips that group and all of its descendants.
         if (nodePath.contains(delimiter)) {
            selObjsContainDelimiter = true;
         } else {

            String nodeNamespace = (selectedDataServer + delimiter) + StringUtil.replace(nodePath, "/", delimiter, true);
            addNodes.add("Group:" + nodeNamespace);

            // NameSpace is the tree path with "/" separators, while the stored entries use the
            // delimiter.
            Map args = WorkbenchUtils.stringArrayToMap(
                  new String[]{"returnnull=true", "Server=" + selectedDataServer, "Connector=",
                               "NameSpace=" + nodePath,
                               "Mask=", "Mode=TagList", "RowCount=250"});
            // Tags come from the server, not from the tree, so an unexpanded group still
            // contributes all of its tags.
            Object[] tagList = this.tagListPopulator.get(template, args, "");

            for (int i = 0; i < tagList.length; i++) {
               Object tag = tagList[i];
               if (tag instanceof DescribedItem) {
                  String name = ((DescribedItem) tag).getName();
                  if (name.contains(delimiter)) {
                     selObjsContainDelimiter = true;
                  } else {
                     String namespace = (selectedDataServer + delimiter) +
                           StringUtil.replace(nodePath, "/", delimiter, true) + delimiter + name;
                     addNodes.add("Tag:" + namespace);
                  }
               }
            }

            int noOfChildren = node.getChildCount();

            // Only subgroups already in the tree are followed. Leaf children are skipped because
            // their tags came from the server list above.
            for (int index = 0; index < noOfChildren; index++) {
               DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(index);
               if (!childNode.isLeaf()) {
                  Map<String, Object> map = getChildNamespaces(childNode);
                  if (map.containsKey("SELECTED_OBJS_CONTAIN_DELIMETER")) {
                     selObjsContainDelimiter = true;
                  }
                  if (map.containsKey("CHILD_NAMESPACES")) {
                     addNodes.addAll((List) map.get("CHILD_NAMESPACES"));
                  }
               }
            }
         }
      }

      if (selObjsContainDelimiter) {
         retrunMap.put("SELECTED_OBJS_CONTAIN_DELIMETER", true);
      }
      retrunMap.put("CHILD_NAMESPACES", addNodes);
      return retrunMap;
   }

   /**
    * Writes the typed entries of the list to "SelectedObjects", removes untyped entries from the
    * list and warns about them. It then hands the model to the properties panel. Example:
    * [Tag:S.A, X, Tag:S.B] removes X, stores the two typed entries and names X in the warning.
    */
   private void refreshSelectedETCObjectsInParameters() {
      List<String> selectedETCObjects = new ArrayList<String>();
      List<String> objectsWithoutType = new ArrayList<String>();
      int size = this.selectedETCObjectsList.getWorkbenchList().getModel().getSize();

      this.selectedETCObjectsList.getWorkbenchList().getModel().removeListDataListener(this);
      for (int index = 0; index < size; index++) {
         String name = (String) this.selectedETCObjectsList.getWorkbenchList().getModel().getElementAt(index);
         if (!name.startsWith("Tag:") && !name.startsWith("Group:")) {
            objectsWithoutType.add(name);
            // Removing by index shifts the later entries down, so the index and size step back.
            // This panel does not listen to the model while removing here.
            this.selectedETCObjectsList.getWorkbenchList().getWorkbenchListModel().remove(index);
            index--;
            size--;
         } else {
            selectedETCObjects.add(name);
         }
      }
      // The listener is re-attached before the template is written, so later edits are mirrored
      // again.
      this.selectedETCObjectsList.getWorkbenchList().getModel().addListDataListener(this);

      TemplateInfo template = (TemplateInfo) this.getFile();
      String selectedObjects = WorkbenchUtils.arrayToString(selectedETCObjects.toArray());
      template.setValue("SelectedObjects", selectedObjects);

      if (!objectsWithoutType.isEmpty()) {
         WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
                                                                                      .getError(
                                                                                            "OBJECTS_NOT_FOUND_IN_PIC",
                                                                                            WorkbenchUtils.arrayToString(
                                                                                                  objectsWithoutType
                                                                                                        .toArray())));
      }
      // The properties panel is refreshed after the untyped entries are stripped, so it sees only
      // entries that were kept.
      this.propertiesPanel.refreshETCPropertiesInfoObject(
            this.selectedETCObjectsList.getWorkbenchList().getWorkbenchListModel());
   }

   /**
    * Always reports non-leaf so every group shows an expand handle before its tags are loaded.
    * Expanding it then fetches the tags. The parent namespace is the "Root/..." path that
    * findLastGroupNode matches.
    */
   private static class GroupNode extends DefaultMutableTreeNode {

      private String parentGroupNamespace = "";

      public GroupNode(Object nodeName) {
         super(nodeName);
      }

      public boolean isLeaf() {
         return false;
      }

      public String getParentGroupNamespace() {
         return this.parentGroupNamespace;
      }

      public void setParentGroupNamespace(String parentGroupNamespace) {
         this.parentGroupNamespace = parentGroupNamespace;
      }
   }

   /**
    * Always a leaf. The add methods check for it to decide on the "Tag:" prefix.
    */
   private static class TagNode extends DefaultMutableTreeNode {

      public TagNode(Object nodeName) {
         super(nodeName);
      }

      public boolean isLeaf() {
         return true;
      }
   }

   /**
    * Dispatches on the button that fired. The list buttons change the model, and the model's
    * events do the template updates.
    */
   public void actionPerformed(ActionEvent e) {
      Object selectedObject;
      if (e.getSource() == this.addButton) {
         addSelectedObjectsFromTreeToList();
      } else if (e.getSource() == this.addAllButton) {
         try {
            addSelectedObjectsHierarchyFromTreeToList();
         } catch (Exception ex) {
            ConsoleLogger.warn(ex);
         }
      } else if (e.getSource() == this.removeButton) {
         // Removing fires intervalRemoved, so "SelectedObjects" and the aliases are rebuilt
         // without the entry.
         selectedObject = this.selectedETCObjectsList.getWorkbenchList().getSelectedObject();
         if (selectedObject != null) {
            ((WorkbenchListModel) this.selectedETCObjectsList.getWorkbenchList().getModel()).remove(selectedObject);
         }
      } else if (e.getSource() == this.removeAllButton) {
         ((WorkbenchListModel) this.selectedETCObjectsList.getWorkbenchList().getModel()).clear();
      } else if (e.getSource() == this.applyDelimeterButton) {
         // A new delimiter must be exactly one character and may not be a backslash or a comma.
         // The comma also separates entries in the stored object and alias lists. Each rejection
         // restores the old value in the field.
         String delimiter = this.delimiterTextField.getText();

         if (StringUtil.isNullOrEmpty(delimiter)) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                                                  Workbench.getLocalizer().getError("DELIMITER_CANNOT_BE_EMPTY"));
            this.delimiterTextField.setText(this.oldDelimiter);
            return;
         } else if (delimiter.length() > 1) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                                                  Workbench.getLocalizer().getError("INVALID_DELIMITER_SIZE"));
            this.delimiterTextField.setText(this.oldDelimiter);
            return;
         } else if (delimiter.equals("\\") || delimiter.equals(",")) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                                                  Workbench.getLocalizer().getError("INVALID_NAMESPACE_DELIMITER"));
            this.delimiterTextField.setText(this.oldDelimiter);
            return;
         } else if (!delimiter.equals(this.oldDelimiter)) {
            // The first pass checks every entry, without its prefix, before anything is renamed,
            // so a rejection leaves the list untouched. Example: "Tag:S.A/B" blocks a change to
            // "/".
            for (int index = 0;
                 index < this.selectedETCObjectsList.getWorkbenchList().getModel().getSize(); index++) {
               String etcObject = (String) this.selectedETCObjectsList.getWorkbenchList().getModel()
                                                                      .getElementAt(index);
               if (etcObject.startsWith("Tag:")) {
                  etcObject = etcObject.substring(4);
               } else if (etcObject.startsWith("Group:")) {
                  etcObject = etcObject.substring(6);
               }
               if (etcObject.contains(delimiter)) {
                  WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
                                                                                               .getError(
                                                                                                     "NAMESPACE_DELIMITER_PRESENT"));
                  this.delimiterTextField.setText(this.oldDelimiter);
                  return;
               }
            }

            // The second pass renames each entry by replacing the old delimiter with the new one
            // after the prefix. Example: "." to "/" turns "Tag:S.A.B" into "Tag:S/A/B".
            ETCQueryPropertiesInfo etcQueryPropInfo = ((TemplateInfo) file).getEtcQueryPropertiesInfo();
            Set<String> selectedETCObjects = new HashSet<String>();
            for (int index = 0;
                 index < this.selectedETCObjectsList.getWorkbenchList().getModel().getSize(); index++) {
               String etcObject = (String) this.selectedETCObjectsList.getWorkbenchList().getModel()
                                                                      .getElementAt(index);
               String oldName = etcObject;
               // The property object is looked up under the old name before renaming, then given
               // the new name so its settings follow the entry.
               ETCQueryObjectPropertiesInfo object = etcQueryPropInfo.getETCObject(etcObject);

               if (!StringUtil.isNullOrEmpty(etcObject)) {
                  if (etcObject.startsWith("Tag:")) {
                     etcObject = "Tag:" +
                           StringUtil.replace(etcObject.substring(4), this.oldDelimiter, delimiter, true);
                  } else if (etcObject.startsWith("Group:")) {
                     etcObject = "Group:" +
                           StringUtil.replace(etcObject.substring(6), this.oldDelimiter, delimiter, true);
                  } else {
                     etcObject = StringUtil.replace(etcObject, this.oldDelimiter, delimiter, true);
                  }
               }
               if (object != null) {
                  object.setObjectName(etcObject);
               }
               selectedETCObjects.add(etcObject);
               // The alias is copied under the new name before replace runs. replace is a content
               // change whose handler rebuilds "SelectedAliases" from the map by the new names.
               if (this.nameAliasMap.containsKey(oldName)) {
                  this.nameAliasMap.put(etcObject, this.nameAliasMap.get(oldName));
               }

               this.selectedETCObjectsList.getWorkbenchList().getWorkbenchListModel().replace(index, etcObject);
            }
            ((TemplateInfo) file).setValue("NamespaceDelimeter", delimiter);
            // The baseline moves only after every entry is renamed and the template is updated.
            this.oldDelimiter = delimiter;
         }
      }
   }

   /**
    * Choosing a server reloads the group tree. Choosing a selected entry shows its properties, or
    * none when the selection is cleared.
    */
   public void valueChanged(ListSelectionEvent e) {
      if (e.getSource() == this.availableDataServerList.getList()) {
         refreshAvailableGroupList();
      } else if (e.getSource() == this.selectedETCObjectsList.getWorkbenchList()) {
         this.propertiesPanel.refreshPropertiesTable(getSelectedETCObject());
      }
   }


   /**
    * With exactly one node selected, its would-be entry is shown in the list panel's text field.
    * Example: server S, delimiter ".", group path "A" shows "Group:S.A". Any other count clears
    * the field.
    */
   public void valueChanged(TreeSelectionEvent e) {
      if (e.getSource() == this.ETCTree.getTree()) {
         String selectedServerName = getSelectedDataServer();

         if (!StringUtil.isNullOrEmpty(selectedServerName)) {
            TemplateInfo template = (TemplateInfo) this.getFile();

            List selectedNodes = this.ETCTree.getTree().getSelectedNodes();
            if (selectedNodes.size() == 1) {
               DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNodes.get(0);
               String objectPath = this.ETCTree.getTree().getPathForNode(node);

               String delimiter = template.getValue("NamespaceDelimeter");
               String namespace =
                     (selectedServerName + delimiter) + StringUtil.replace(objectPath, "/", delimiter, true);
               if (node instanceof TagNode) {
                  this.selectedETCObjectsList.getField().setText("Tag:" + namespace);
               } else if (node instanceof GroupNode) {
                  this.selectedETCObjectsList.getField().setText("Group:" + namespace);
               }
            } else {
               this.selectedETCObjectsList.getField().setText("");
            }
         }
      }
   }

   public void treeCollapsed(TreeExpansionEvent event) {
   }

   /**
    * Runs each time a group is expanded. addTagsToETCTree ignores tags already present.
    */
   public void treeExpanded(TreeExpansionEvent event) {
      if (event.getSource() == this.ETCTree.getTree()) {
         TreePath path = event.getPath();
         refreshTagsUnderGroup(path);
      }
   }

   /**
    * Content changes, such as reordering or a delimiter rename, and removes reset aliases. Adds
    * leave SelectedAliases as it was.
    */
   public void contentsChanged(ListDataEvent e) {
      // The refresh runs first, so it writes "SelectedObjects" and strips untyped entries before
      // resetAliases reads the list order.
      if (e.getSource() == this.selectedETCObjectsList.getWorkbenchList().getModel()) {
         refreshSelectedETCObjectsInParameters();
         this.resetAliases();
         this.propertiesPanel.refreshPropertiesTable(getSelectedETCObject());
      }
   }

   /**
    * No alias rebuild here: new entries keep "SelectedAliases" as it was, and their aliases come
    * later through updateNameAliasMap.
    */
   public void intervalAdded(ListDataEvent e) {
      if (e.getSource() == this.selectedETCObjectsList.getWorkbenchList().getModel()) {
         refreshSelectedETCObjectsInParameters();
         this.propertiesPanel.refreshPropertiesTable(getSelectedETCObject());
      }
   }

   /**
    * Same order as contentsChanged, so the aliases follow the list after the removed entry is
    * gone.
    */
   public void intervalRemoved(ListDataEvent e) {
      if (e.getSource() == this.selectedETCObjectsList.getWorkbenchList().getModel()) {
         refreshSelectedETCObjectsInParameters();
         this.resetAliases();
         this.propertiesPanel.refreshPropertiesTable(getSelectedETCObject());
      }
   }

   public void dragEnter(DropTargetDragEvent dtde) {
   }

   public void dragExit(DropTargetEvent dte) {
   }

   public void dragOver(DropTargetDragEvent dtde) {

   }

   /**
    * Adds the tree's current selection as the add button does, but adds each node to the list
    * separately. Each add fires its own intervalAdded.
    */
   public void drop(DropTargetDropEvent dtde) {
      List selectedNodes = this.ETCTree.getTree().getSelectedNodes();
      boolean selObjsContainDelimiter = false;

      if (selectedNodes != null) {
         String selectedServerName = getSelectedDataServer();

         if (!StringUtil.isNullOrEmpty(selectedServerName)) {
            for (int index = 0; index < selectedNodes.size(); index++) {
               DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNodes.get(index);
               String objectPath = this.ETCTree.getTree().getPathForNode(node);
               String delimiter = ((TemplateInfo) getFile()).getValue("NamespaceDelimeter");
               // The same delimiter check as the add methods: such nodes are skipped and one
               // warning follows the loop.
               if (!objectPath.contains(delimiter)) {
                  String namespace = (selectedServerName + delimiter) +
                        StringUtil.replace(objectPath, "/", delimiter, true);

                  if (node instanceof TagNode) {
                     ((WorkbenchListModel) this.selectedETCObjectsList.getWorkbenchList().getModel())
                           .add("Tag:" + namespace);
                  } else if (node instanceof GroupNode) {
                     ((WorkbenchListModel) this.selectedETCObjectsList.getWorkbenchList().getModel())
                           .add("Group:" + namespace);
                  }
               } else {
                  selObjsContainDelimiter = true;
               }
            }
            if (selObjsContainDelimiter) {
               WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                                                     Workbench.getLocalizer()
                                                              .getError(
                                                                    "SELECTED_OBJECTS_CONTAIN_NAMESPACE_DELIMITER"));
            }

         }
      }
   }

   public void dropActionChanged(DropTargetDragEvent dtde) {
   }
}
