/*
 * Edits the tag selection and query options stored in a query template through a two-tab Swing
 * panel. The first tab holds a lazily loaded group and tag tree, a filter block, an aggregate
 * checklist and an ordered table of chosen tags; the second holds secondary and metadata
 * checklists. Four boolean constructor arguments pick the query kind, which decides which controls
 * are shown and which tag-table columns stay visible. populate copies the template into the
 * controls and the in-memory lists, and user edits are then written back into the template through
 * setValue. selectedTagItems is the single list the tags table is rebuilt from after each change,
 * followed by setSelectedTagsTableLayout.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.PCoItemInfo;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.PCoGroupListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.PCoTagListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.ui.AlternatingColorTable;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PCoTagQueryDetailsPanel extends AbstractCustomPanel implements ActionListener, ListSelectionListener, ChangeListener, TreeWillExpandListener, TreeSelectionListener, ItemListener, MouseMotionListener {

  /**
   * Labels are looked up once per panel. The four tag-table headers are always passed in the order
   * Selected Tags, Display Name, Value, Time, because setSelectedTagsTableLayout and the cell
   * editor address those columns by position.
   */
  private final String SELECTED_TAGS = Workbench.getLocalizer().getLabel("XFLD_SELECTED_TAGS");
  private final String DISPLAY_NAME = Workbench.getLocalizer().getLabel("XCOL_DISPLAY_NAME");
  private final String VALUE = Workbench.getLocalizer().getLabel("XCOL_VALUE");
  private final String TIME = Workbench.getLocalizer().getLabel("XCOL_TIME");
  private final String AGGREGATES = Workbench.getLocalizer().getLabel("XCOL_AGGREGATES");
  private final String SECONDARIES = Workbench.getLocalizer().getLabel("XCOL_SECONDARIES");
  private final String METADATA = Workbench.getLocalizer().getLabel("XCOL_METADATA");

  private JCheckBox displayGrps = null;
  private JLabel viewLabel = null;
  private JComboBox viewList = null;

  private JPanel leftTopFilterPanel = null;
  private ButtonGroup filterRadioButtonGroup = null;
  private JRadioButton useRegexMask = null;
  private JRadioButton useNativeMask = null;
  private JTextField itemFilter = null;
  private JButton bApplyFilter = null;
  private JButton bClearFilter = null;

  private JLabel resolutionFieldLabel = null;
  private JTextField resolutionField;

  private JPanel leftTopAggregatePanel = null;
  private JTable aggregateTable = null;
  private DefaultTableModel aggregateTableModel;
  private ListSelectionModel aggregateTableSelectionModel = null;
  private JLabel integralFactorLabel = null;
  private JTextField integralFactor = null;

  private JLabel qualityLabel = null;
  private JTextField quality = null;
  private JPanel innerQualityPanel = null;
  private JCheckBox historyWrite = null;
  private JCheckBox multiRowsetResponse = null;

  private JTextField selectedTag = null;

  private JButton bAddTag = null;
  private JButton bAddAllTag = null;
  private JButton bMoveUp = null;
  private JButton bMoveDown = null;
  private JButton bRemove = null;
  private JButton bRemoveAll = null;

  private JButton bSecondarySelectAll = null;
  private JButton bSecondaryClearAll = null;
  private JButton bMetaDataSelectAll = null;
  private JButton bMetaDataClearAll = null;

  private WorkbenchTree tagGrpTree = null;
  private DefaultMutableTreeNode tagGrpTreeTop = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XFLD_LOADING"));

  private JTable selectedTagsTable = null;
  private DefaultTableModel selectedTagsTableModel;
  private ListSelectionModel selectedTagsTableSelectionModel = null;
  private JScrollPane selectedTagsTablePanel = null;

  private JTable secondariesTable = null;
  private DefaultTableModel secondariesTableModel;
  private ListSelectionModel secondariesTableSelectionModel = null;

  private JTable metadataTable = null;
  private DefaultTableModel metadataTableModel;
  private ListSelectionModel metadataTableSelectionModel = null;

  private JTabbedPane tabbedPane = null;

  /**
   * Shared minimum and preferred size, 320 by 400, for the hierarchy right panel and both
   * extended-tab panels.
   */
  private final Dimension dim = new Dimension(320, 400);

  /**
   * Ordered list of chosen tags. The tags table, the template's SelectedTags values and the
   * secondaries request are all derived from it. Duplicates are kept out by contains checks, which
   * rely on PCoItemInfo equality.
   */
  private List<PCoItemInfo> selectedTagItems = new ArrayList<PCoItemInfo>();

  /**
   * Parallel lists with one entry per tag. populate fills them from comma-separated template
   * values, and updateTemplateSelectedTags rebuilds them from selectedTagItems. Index i of each
   * list belongs to the same tag.
   */
  private List<String> selTags = new ArrayList<String>();
  private List<String> selTagsDisplayName = new ArrayList<String>();
  private List<String> selTagsValue = new ArrayList<String>();
  private List<String> selTagsTime = new ArrayList<String>();

  /**
   * Names of the checked aggregates, secondaries and metadata, as stored in the template. They
   * survive server reloads of the option lists and decide which of the loaded names start out
   * checked.
   */
  private List<String> selectedAggregates = new ArrayList<String>();
  private List<String> selectedSecondaries = new ArrayList<String>();
  private List<String> selectedMetadata = new ArrayList<String>();

  /**
   * Set whenever the set of chosen tags changes. The Extended tab refetches secondaries and
   * metadata only while this is true, then resets it. Move Up and Move Down leave it untouched.
   */
  private boolean selectedTagsHaveChanged = false;

  /**
   * Name-to-checked maps behind the three checklist tables. They are sorted with
   * ComparatorUtils.keysComparator, so rows appear in key order rather than in the order the
   * server returned them.
   */
  private Map<String, Boolean> aggregates = new TreeMap<String, Boolean>(ComparatorUtils.keysComparator);
  private Map<String, Boolean> secondaries = new TreeMap<String, Boolean>(ComparatorUtils.keysComparator);
  private Map<String, Boolean> metaData = new TreeMap<String, Boolean>(ComparatorUtils.keysComparator);

  private PCoGroupListPopulator groupListPopulator = new PCoGroupListPopulator();
  private PCoTagListPopulator tagListPopulator = new PCoTagListPopulator();

  /**
   * Filter recorded by the last Apply Filter. While bAppFilter is true, tree expansions and the
   * group toggle resend the current filter text, with the mask type read from the radio buttons at
   * that moment.
   */
  private boolean bAppFilter = false;
  private String sFilterText = "";
  private String sFilterMaskType = "";

  /**
   * Query kind flags taken from the constructor arguments. They drive layout and population
   * choices.
   */
  private boolean isRetrieveQuery = false;
  private boolean isAggregateQuery = false;
  private boolean isStoreQuery = false;
  private boolean isTagSelectionDetails = false;

  /**
   * Model row and column of the tags-table cell last written through the model's setValueAt; -1
   * means no edit is pending. TextFieldCell consumes these values on focus loss and then resets
   * them.
   */
  private int editingRow = -1;
  private int editingColumn = -1;
  // Viewport width the tags table columns were last laid out for.
  private int selectedTagsLayoutWidth = -1;

  /**
   * Constructor of the class
   */
  public PCoTagQueryDetailsPanel(ICategory category, IFileInfo file, String[] args) {
    // The category and file must be set before populate runs, because populate and the worker
    // threads read the template back through getFile.
    setCategory(category);
    setFile(file);

    // Boolean.valueOf reads anything other than a case-insensitive "true" as false. With fewer
    // than four arguments all flags stay false. For example, {"true","false","false","false"}
    // produces a retrieve query.
    if ((args != null) && (args.length >= 4)) {
      isRetrieveQuery = Boolean.valueOf(args[0]).booleanValue();
      isAggregateQuery = Boolean.valueOf(args[1]).booleanValue();
      isStoreQuery = Boolean.valueOf(args[2]).booleanValue();
      isTagSelectionDetails = Boolean.valueOf(args[3]).booleanValue();
    }

    // The query flags must already be set here, because several layout builders branch on them,
    // for example to add the resolution row or to choose the contents of the options panel.
    createLayoutObjects();
    layoutObjects();

    // The tab listener is attached only after layoutObjects has created tabbedPane.
    tabbedPane.addChangeListener(this);

    populate(category, file);
    // Template writers are attached after populate. As a result, the setText calls populate makes
    // on the filter, resolution, integral factor and quality fields do not reach these listeners.
    setupTemplateUpdaters();
  }

  /**
   * Creates the components of the panel
   */
  protected void createLayoutObjects() {
    // Creates the controls and models without adding them to any container; layoutObjects does
    // that next. Listeners that route back into this panel are attached here, while the template
    // writers come later in setupTemplateUpdaters.
    displayGrps = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_DISPLAY_GROUPS"), true);
    displayGrps.addItemListener(this);

    viewList = new JComboBox();
    viewList.addItemListener(this);
    viewLabel = Workbench.getLocalizer().getJLabel("XMEN_VIEW", viewList);

    useRegexMask = new JRadioButton(Workbench.getLocalizer().getLabel("XCKL_USE_REGEX_MASK"), false);
    // These action commands are compared in the mask listeners installed by setupTemplateUpdaters
    // to choose the MaskType value.
    useRegexMask.setActionCommand("REGEX");
    useNativeMask = new JRadioButton(Workbench.getLocalizer().getLabel("XCKL_USE_NATIVE_MASK"), false);
    useNativeMask.setActionCommand("NATIVE");
    filterRadioButtonGroup = new ButtonGroup();
    filterRadioButtonGroup.add(useRegexMask);
    filterRadioButtonGroup.add(useNativeMask);

    itemFilter = new WorkbenchTextField(20);
    selectedTag = new WorkbenchTextField(20);

    bApplyFilter = new JButton(Workbench.getLocalizer().getLabel("XBUT_APPLY_FILTER"));
    bApplyFilter.addActionListener(this);

    bClearFilter = new JButton(Workbench.getLocalizer().getLabel("XBUT_FILTER_CLEAR"));
    bClearFilter.addActionListener(this);

    resolutionField = new JTextField(10);
    resolutionFieldLabel = Workbench.getLocalizer().getJLabel("XFLD_RESOLUTION", resolutionField);

    bAddTag = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
    bAddTag.addActionListener(this);

    bAddAllTag = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_ALL"));
    // Add All starts disabled. The tree selection listener enables it once more than one tag is
    // selected.
    bAddAllTag.setEnabled(false);
    bAddAllTag.addActionListener(this);

    bMoveUp = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
    bMoveUp.addActionListener(this);
    // The move and remove buttons stay disabled until valueChanged sees a selected row in the tags
    // table.
    bMoveUp.setEnabled(false);

    bMoveDown = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
    bMoveDown.addActionListener(this);
    bMoveDown.setEnabled(false);

    bRemove = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE"));
    bRemove.addActionListener(this);
    bRemove.setEnabled(false);

    bRemoveAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE_ALL"));
    bRemoveAll.addActionListener(this);
    bRemoveAll.setEnabled(false);

    bSecondarySelectAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_SELECT_ALL"));
    bSecondarySelectAll.addActionListener(this);

    bSecondaryClearAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_ALL"));
    bSecondaryClearAll.addActionListener(this);

    bMetaDataSelectAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_SELECT_ALL"));
    bMetaDataSelectAll.addActionListener(this);

    bMetaDataClearAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_ALL"));
    bMetaDataClearAll.addActionListener(this);

    integralFactor = new WorkbenchTextField(20);
    integralFactorLabel = Workbench.getLocalizer().getJLabel("XFLD_INTEGRAL_FACTOR", integralFactor);

    quality = new WorkbenchTextField(50);
    qualityLabel = Workbench.getLocalizer().getJLabel("XTNT_QUALITY", quality);
    historyWrite = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_HISTORY_WRITE"), false);
    historyWrite.addItemListener(this);

    multiRowsetResponse = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_MULTI_ROWSET_RESPONSE"), false);
    multiRowsetResponse.addItemListener(this);

    // Every cell reports itself editable. The checked state kept in aggregates is flipped by
    // valueChanged when a row is selected, and the table is then rebuilt from that map.
    aggregateTableModel = new DefaultTableModel() {
      public boolean isCellEditable(int cellrow, int cellcol) {
        return true;
      }
    };
    // Starts with zero rows. populateAggregates fills the table once the server list arrives.
    aggregateTableModel.setDataVector(setSecondariesData(null), new Object[] {AGGREGATES});
    aggregateTable = new AlternatingColorTable();
    aggregateTable.setModel(aggregateTableModel);
    aggregateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    aggregateTable.setAutoscrolls(true);
    aggregateTable.setFocusable(true);
    aggregateTableSelectionModel = aggregateTable.getSelectionModel();
    aggregateTableSelectionModel.addListSelectionListener(this);

    // Renderer and editor are installed on the current column. Each later setDataVector on this
    // model is followed by installing them again on the new column.
    aggregateTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
    aggregateTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

    // setAsksAllowsChildren makes DefaultTreeModel treat nodes that allow children as non-leaves.
    // Group nodes therefore show an expand handle before treeWillExpand has loaded any children.
    // The root stays visible with its loading label until createNodes hides it.
    tagGrpTree = new WorkbenchTree(tagGrpTreeTop);
    ((DefaultTreeModel) tagGrpTree.getModel()).setAsksAllowsChildren(true);
    tagGrpTree.setRootVisible(true);
    tagGrpTree.setShowsRootHandles(false);
    // Discontiguous selection lets several tags be picked at once for Add All and for dragging.
    tagGrpTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    tagGrpTree.addTreeWillExpandListener(this);
    tagGrpTree.addTreeSelectionListener(this);
    tagGrpTree.addMouseMotionListener(this);
    ///// Drag & drop
    tagGrpTree.setDragEnabled(true);
    tagGrpTree.setCellRenderer(new TagGroupTreeCellRenderer());

    // Reports JTextField as the class of every column, so the default editor registered below for
    // JTextField.class, a TextFieldCell, edits all editable columns. Column 0, which holds the tag
    // source, stays read-only.
    selectedTagsTableModel = new DefaultTableModel() {
      public Class<?> getColumnClass(int columnIndex) {
        return JTextField.class;
      }

      public boolean isCellEditable(int cellrow, int cellcol) {
        return (cellcol == 0) ? false : true;
      }

      // Only records the edited cell; the value itself is taken over when the editor loses focus
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        editingRow = rowIndex;
        editingColumn = columnIndex;
      }
    };

    selectedTagsTable = new WorkbenchTable(selectedTagsTableModel);
    selectedTagsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectedTagsTable.setRowSelectionAllowed(true);
    selectedTagsTable.setAutoscrolls(true);
    selectedTagsTable.setFocusable(true);

    // Events from the column selection model also reach valueChanged, but its source checks match
    // none of its branches, so they change nothing.
    selectedTagsTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
    // The same kind of drop target is also set on the table's scroll pane in
    // createHierarchyRightPanel, so drops on the empty viewport below the rows are accepted as
    // well.
    selectedTagsTable.setDropTarget(new SelectedTagsTableDropTarget());

    selectedTagsTable.setDefaultEditor(JTextField.class, new DefaultCellEditor(new TextFieldCell()));
    selectedTagsTableSelectionModel = selectedTagsTable.getSelectionModel();
    selectedTagsTableSelectionModel.addListSelectionListener(this);

    // Same setup as the aggregate table: one column of JCheckBox values, refilled by stateChanged
    // when the Extended tab is opened.
    secondariesTableModel = new DefaultTableModel() {
      public boolean isCellEditable(int cellrow, int cellcol) {
        return true;
      }
    };
    secondariesTableModel.setDataVector(setSecondariesData(null), new Object[] {SECONDARIES});
    secondariesTable = new AlternatingColorTable();
    secondariesTable.setModel(secondariesTableModel);
    secondariesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    secondariesTable.setAutoscrolls(true);
    secondariesTable.setFocusable(true);
    secondariesTableSelectionModel = secondariesTable.getSelectionModel();
    secondariesTableSelectionModel.addListSelectionListener(this);

    secondariesTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
    secondariesTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

    // Metadata table, built the same way as the secondaries table and filled from the metaData
    // map.
    metadataTableModel = new DefaultTableModel() {
      public boolean isCellEditable(int cellrow, int cellcol) {
        return true;
      }
    };
    metadataTableModel.setDataVector(setMetadataData(null), new Object[] {METADATA});
    metadataTable = new AlternatingColorTable();
    metadataTable.setModel(metadataTableModel);
    metadataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    metadataTable.setAutoscrolls(true);
    metadataTable.setFocusable(true);
    metadataTableSelectionModel = metadataTable.getSelectionModel();
    metadataTableSelectionModel.addListSelectionListener(this);

    metadataTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
    metadataTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
  }

  /**
   * Hides the columns that the current query kind doesn't use, then splits the width evenly among
   * the remaining columns. It removes columns from the column model by position, so it must run
   * right after setDataVector has rebuilt all four columns; a second call without a rebuild would
   * remove further columns. It records the viewport width it used so that paint can detect a
   * resize.
   */
  private void setSelectedTagsTableLayout() {
    int tablePanelWidth = selectedTagsTablePanel.getViewport().getWidth();
    int tableWidth = selectedTagsTable.getWidth();
    selectedTagsLayoutWidth = tablePanelWidth;

    // The larger of viewport width and current table width is used, so the columns never shrink
    // below the table's present width.
    int finalWidth = (tablePanelWidth > tableWidth) ? tablePanelWidth : tableWidth;

    // AUTO_RESIZE_OFF keeps the preferred widths set below instead of letting JTable redistribute
    // them.
    selectedTagsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // Store queries keep Selected Tags and Value, plus Time while history write is checked.
    if (isStoreQuery) {
      // Remove Display Name column
      selectedTagsTable.getColumnModel().removeColumn(selectedTagsTable.getColumnModel().getColumn(1));

      // Example: viewport 600 and table 450 give finalWidth 600. With history write on, Selected
      // Tags, Value and Time get 200 each. With it off, Time is removed and the other two columns
      // get 300 each.
      int widthOfEachCol = finalWidth / 2;
      if (historyWrite.isSelected()) widthOfEachCol = finalWidth / 3;

      TableColumn col = selectedTagsTable.getColumnModel().getColumn(0);
      col.setPreferredWidth(widthOfEachCol);
      col = selectedTagsTable.getColumnModel().getColumn(1);
      col.setPreferredWidth(widthOfEachCol);

      if (historyWrite.isSelected()) {
        col = selectedTagsTable.getColumnModel().getColumn(2);
        col.setPreferredWidth(widthOfEachCol);
      }
      else {
        // After Display Name has been removed, view index 2 is the Time column.
        selectedTagsTable.getColumnModel().removeColumn(selectedTagsTable.getColumnModel().getColumn(2));
      }
    }
    else {
      // Remove Value & Time column
      selectedTagsTable.getColumnModel().removeColumn(
          selectedTagsTable.getColumnModel().getColumn(selectedTagsTable.getColumnCount() - 1));
      selectedTagsTable.getColumnModel().removeColumn(
          selectedTagsTable.getColumnModel().getColumn(selectedTagsTable.getColumnCount() - 1));

      // Removing the last column twice leaves Selected Tags and Display Name. With finalWidth 600,
      // each gets 300.
      int widthOfEachCol = finalWidth / 2;

      TableColumn col = selectedTagsTable.getColumnModel().getColumn(0);
      col.setPreferredWidth(widthOfEachCol);
      col = selectedTagsTable.getColumnModel().getColumn(1);
      col.setPreferredWidth(widthOfEachCol);
    }
  }

  /**
   * The tabbed pane fills the whole panel, using the standard insets from ActionUtilities.
   */
  protected void layoutObjects() {
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.insets = ActionUtilities.standardSquareInsets;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    this.add(createTabbedPane(), c);
  }

  /**
   * Tab 0 is the hierarchy tab and tab 1 is the extended tab. stateChanged and populate's tab
   * removal depend on these indexes.
   */
  private Component createTabbedPane() {
    tabbedPane = new JTabbedPane();
    tabbedPane.addTab(Workbench.getLocalizer().getLabel("XFLD_HIERARCHY"), createHierarchyPanel());
    tabbedPane.addTab(Workbench.getLocalizer().getLabel("XFLD_EXTENDED"), createExtendedPanel());
    tabbedPane.setSelectedIndex(0);

    return tabbedPane;
  }

  /**
   * With gridx left at RELATIVE, the two adds on row 0 place the left and right panels side by
   * side with equal weights.
   */
  private Component createHierarchyPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;

    panel.add(createHierarchyLeftPanel(), c);
    panel.add(createHierarchyRightPanel(), c);

    return panel;
  }

  /**
   * Stacks the filter and aggregate block above the tree. The tree's scroll pane takes all spare
   * vertical space and has a 500-pixel minimum height.
   */
  private JPanel createHierarchyLeftPanel() {
    JPanel leftPanel = new JPanel(new GridBagLayout());
    leftPanel.setBorder(BorderFactory.createEtchedBorder());
    GridBagConstraints c = new GridBagConstraints();

    c.insets = ActionUtilities.standardSquareInsets;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.HORIZONTAL;

    c.gridy = 0;
    c.weightx = 1;
    leftPanel.add(createHierarchyLeftTopPanel(), c);

    // Narrower side insets for the tree than for the block above it.
    c.insets = new Insets(0, 5, 0, 5);
    JScrollPane scroll = new JScrollPane(tagGrpTree);
    scroll.setAutoscrolls(true);
    scroll.setMinimumSize(new Dimension(100, 500));

    c.gridy++;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    leftPanel.add(scroll, c);

    return leftPanel;
  }

  /**
   * Rows from top to bottom: the tag entry field with Add and Add All, the history write checkbox,
   * the tags table, the options panel, and the move and remove buttons.
   */
  private JPanel createHierarchyRightPanel() {
    JPanel rightPanel = new JPanel(new GridBagLayout());
    rightPanel.setAutoscrolls(true);
    rightPanel.setMinimumSize(dim);
    rightPanel.setPreferredSize(dim);
    GridBagConstraints c = new GridBagConstraints();

    c.insets = ActionUtilities.standardSquareInsets;
    c.anchor = GridBagConstraints.LINE_START;

    c.gridy = 0;
    // The weights 0.9 and 0.1 give the text field most of the first row's width, with the two
    // buttons sharing the rest.
    c.weightx = 0.9;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    rightPanel.add(selectedTag, c);

    c.weightx = 0.1;
    rightPanel.add(bAddTag, c);

    rightPanel.add(bAddAllTag, c);

    selectedTagsTablePanel = new JScrollPane(selectedTagsTable);
    selectedTagsTablePanel.setAutoscrolls(true);
    selectedTagsTablePanel.setDropTarget(new SelectedTagsTableDropTarget());

    c.gridy++;
    c.weightx = 1;
    c.weighty = 0;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.NONE;
    // The history write checkbox is added for every query kind; populate hides it unless the query
    // is a store query.
    rightPanel.add(historyWrite, c);

    c.gridy++;
    c.weightx = 1;
    c.weighty = 1;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.BOTH;
    rightPanel.add(selectedTagsTablePanel, c);

    innerQualityPanel = new JPanel(new GridBagLayout());
    GridBagConstraints d = new GridBagConstraints();
    d.anchor = GridBagConstraints.LINE_START;
    d.insets = new Insets(0, 0, 0, 0);
    d.gridy = 0;
    // Queries that are neither retrieve nor aggregate get a quality label and field. The others
    // get only the multi-rowset checkbox.
    if (!isRetrieveQuery && !isAggregateQuery) {
      d.weightx = 0.1;
      d.weighty = 0;
      d.fill = GridBagConstraints.NONE;
      innerQualityPanel.add(qualityLabel, d);

      d.fill = GridBagConstraints.HORIZONTAL;
      d.weightx = 0.9;
      innerQualityPanel.add(quality, d);
    }
    else {
      d.fill = GridBagConstraints.HORIZONTAL;
      d.weighty = 0;
      d.weightx = 1;
      innerQualityPanel.add(multiRowsetResponse, d);
      // The options panel is visible at once for aggregate queries. For retrieve queries it starts
      // hidden, and populateViews and the view list listener show it only when the Event or
      // Current view is chosen.
      if (isAggregateQuery) innerQualityPanel.setVisible(true);
      else
        innerQualityPanel.setVisible(false);
    }

    c.gridy++;
    c.weightx = 1;
    c.weighty = 0;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    rightPanel.add(innerQualityPanel, c);

    c.gridy++;
    c.weightx = 1;
    c.weighty = 0;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LAST_LINE_END;
    rightPanel.add(createHierarchyRightPanelButtons(), c);

    return rightPanel;
  }

  /**
   * Row 0 holds the group toggle and view selector. Below come the aggregate block, the filter
   * block and, for retrieve queries only, a resolution row. populate later hides the blocks that
   * the template or the query kind doesn't support.
   */
  private JPanel createHierarchyLeftTopPanel() {
    JPanel leftTopPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 0, 5, 5);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;

    c.gridy = 0;
    c.weightx = 0.2;
    c.weighty = 0;
    leftTopPanel.add(displayGrps, c);

    c.weightx = 0;
    leftTopPanel.add(viewLabel, c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.8;
    leftTopPanel.add(viewList, c);

    c.gridwidth = 3;
    c.insets = new Insets(0, 0, 0, 0);
    c.gridy++;
    c.weightx = 1;
    c.weighty = 0;
    leftTopPanel.add(createHierarchyLeftTopAggregatePanel(), c);

    c.insets = new Insets(0, 0, 0, 0);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy++;
    c.weightx = 1;
    c.weighty = 1;
    leftTopPanel.add(createHierarchyLeftTopFilterPanel(), c);

    // The resolution field exists for every query, but only retrieve queries get it placed and
    // wired to the template.
    if (isRetrieveQuery) {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c1 = new GridBagConstraints();
      c1.insets = new Insets(5, 0, 5, 5);
      panel.add(resolutionFieldLabel, c1);
      c1.fill = GridBagConstraints.HORIZONTAL;
      c1.weightx = 0;
      panel.add(resolutionField, c1);
      c.fill = GridBagConstraints.NONE;
      c.gridwidth = 1;
      c.gridy++;
      c.weightx = 0;
      leftTopPanel.add(panel, c);
    }

    return leftTopPanel;
  }

  /**
   * A fixed 100 by 100 scroll area for the aggregate checklist, with the integral factor row
   * beneath it. That row is enabled only while Integral is among the selected aggregates.
   */
  private JPanel createHierarchyLeftTopAggregatePanel() {
    leftTopAggregatePanel = new JPanel(new GridBagLayout());
    leftTopAggregatePanel.setBorder(BorderFactory.createTitledBorder(AGGREGATES));
    GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(0, 0, 5, 5);
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.LINE_START;

    JScrollPane scroll = new JScrollPane(aggregateTable);
    scroll.setAutoscrolls(true);
    scroll.setMinimumSize(new Dimension(100, 100));
    scroll.setPreferredSize(new Dimension(100, 100));
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.gridwidth = 2;
    leftTopAggregatePanel.add(scroll, c);

    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    c.gridy++;
    c.weightx = 0;
    leftTopAggregatePanel.add(integralFactorLabel, c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0;
    leftTopAggregatePanel.add(integralFactor, c);

    return leftTopAggregatePanel;
  }

  /**
   * Two mask radio buttons on one row, the filter text below them, then Apply and Clear. populate
   * hides the whole panel when the template supports neither mask type.
   */
  private JPanel createHierarchyLeftTopFilterPanel() {
    leftTopFilterPanel = new JPanel(new GridBagLayout());
    leftTopFilterPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XCOL_FILTER")));
    GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(0, 0, 5, 5);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;

    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    leftTopFilterPanel.add(useRegexMask, c);

    c.weightx = 1;
    c.anchor = GridBagConstraints.LINE_END;
    leftTopFilterPanel.add(useNativeMask, c);

    JPanel innerPanel = new JPanel(new GridBagLayout());
    GridBagConstraints d = new GridBagConstraints();

    d.insets = new Insets(0, 0, 5, 5);
    d.fill = GridBagConstraints.HORIZONTAL;
    d.anchor = GridBagConstraints.LINE_START;

    d.gridy = 0;
    d.weightx = 0;
    d.weighty = 0;
    innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ITEM_FILTER", itemFilter), d);

    d.weightx = 1;
    innerPanel.add(itemFilter, d);

    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy++;
    c.weightx = 1;
    c.gridwidth = 2;
    leftTopFilterPanel.add(innerPanel, c);

    c.insets = new Insets(0, 0, 0, 5);
    c.gridy++;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    leftTopFilterPanel.add(createHierarchyLeftPanelButtons(), c);

    return leftTopFilterPanel;
  }

  /**
   * Apply Filter and Clear Filter side by side, both handled in actionPerformed.
   */
  private JPanel createHierarchyLeftPanelButtons() {
    JPanel leftButtonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(0, 0, 0, 5);
    c.anchor = GridBagConstraints.LINE_START;

    c.weightx = 0;
    c.gridy = 0;
    leftButtonPanel.add(bApplyFilter, c);
    leftButtonPanel.add(bClearFilter, c);

    return leftButtonPanel;
  }

  /**
   * Move Up, Move Down, Remove and Remove All in one row, right-aligned under the tags table.
   */
  private JPanel createHierarchyRightPanelButtons() {
    JPanel rightButtonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 0);
    c.anchor = GridBagConstraints.LINE_END;

    c.weightx = 0;
    c.gridy = 0;
    rightButtonPanel.add(bMoveUp, c);
    rightButtonPanel.add(bMoveDown, c);
    rightButtonPanel.add(bRemove, c);
    rightButtonPanel.add(bRemoveAll, c);

    return rightButtonPanel;
  }

  /**
   * Places the secondaries list and the metadata list side by side with equal weight, like the
   * hierarchy tab.
   */
  private Component createExtendedPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;

    panel.add(createExtendedLeftPanel(), c);
    panel.add(createExtendedRightPanel(), c);

    return panel;
  }

  /**
   * Secondaries checklist with its Select All and Clear All buttons anchored to the bottom right.
   */
  private JPanel createExtendedLeftPanel() {
    JPanel leftPanel = new JPanel(new GridBagLayout());
    leftPanel.setMinimumSize(dim);
    leftPanel.setPreferredSize(dim);
    GridBagConstraints c = new GridBagConstraints();

    c.insets = ActionUtilities.standardSquareInsets;
    c.anchor = GridBagConstraints.LINE_START;

    JScrollPane scroll = new JScrollPane(secondariesTable);
    scroll.setAutoscrolls(true);
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    leftPanel.add(scroll, c);

    c.gridy++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LAST_LINE_END;
    leftPanel.add(createExtendedLeftPanelButtons(), c);

    return leftPanel;
  }

  /**
   * Metadata checklist with its Select All and Clear All buttons, laid out like the secondaries
   * side.
   */
  private JPanel createExtendedRightPanel() {
    JPanel rightPanel = new JPanel(new GridBagLayout());
    rightPanel.setMinimumSize(dim);
    rightPanel.setPreferredSize(dim);
    GridBagConstraints c = new GridBagConstraints();

    c.insets = ActionUtilities.standardSquareInsets;
    c.anchor = GridBagConstraints.LINE_START;

    JScrollPane scroll = new JScrollPane(metadataTable);
    scroll.setAutoscrolls(true);
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    rightPanel.add(scroll, c);

    c.gridy++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LAST_LINE_END;
    rightPanel.add(createExtendedRightPanelButtons(), c);

    return rightPanel;
  }

  /**
   * Select All and Clear All for secondaries, both handled in actionPerformed.
   */
  private JPanel createExtendedLeftPanelButtons() {
    JPanel leftButtonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.smallSquareInsets;
    c.anchor = GridBagConstraints.LINE_END;

    c.weightx = 0;
    c.gridy = 0;
    leftButtonPanel.add(bSecondarySelectAll, c);
    leftButtonPanel.add(bSecondaryClearAll, c);

    return leftButtonPanel;
  }

  /**
   * Select All and Clear All for metadata, both handled in actionPerformed.
   */
  private JPanel createExtendedRightPanelButtons() {
    JPanel rightButtonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.smallSquareInsets;
    c.anchor = GridBagConstraints.LINE_END;

    c.weightx = 0;
    c.gridy = 0;
    rightButtonPanel.add(bMetaDataSelectAll, c);
    rightButtonPanel.add(bMetaDataClearAll, c);

    return rightButtonPanel;
  }

  public void populate(final ICategory category, final IFileInfo file) {
    // Only query templates are loaded. Any other file, or null, only logs an error, which leaves
    // the controls in their initial state.
    if ((file == null) || (file.getType() != IFileInfo.QUERY_TEMPLATE_TYPE)) {
      ConsoleLogger.error("Could not populate " + this.getClass().getName());
      return;
    }

    // Building dialog
    TemplateInfo template = (TemplateInfo) file;

    // Groups support
    boolean isGrpSupported = true;
    // Groups must be exactly 1. getIntegerValue maps a missing or non-numeric value to 0, which
    // disables the group toggle. Unchecking the toggle fires itemStateChanged, which loads a flat
    // tag list into the tree right away; populateDBInfo then loads the tree again.
    int grpSupported = getIntegerValue(template.getValue("Groups"));
    if (grpSupported != 1) {
      displayGrps.setSelected(false);
      displayGrps.setEnabled(false);
      isGrpSupported = false;
    }

    // Filters support
    int isRegexMaskSupported = getIntegerValue(template.getValue("RegexMask"));
    int isNativeMaskSupported = getIntegerValue(template.getValue("NativeMask"));
    itemFilter.setText(template.getValue("Mask"));
    // With both mask types supported, regex is preselected, both radios stay enabled, and MaskType
    // keeps whatever the template already holds.
    if ((isRegexMaskSupported == 1) && (isNativeMaskSupported == 1)) {
      leftTopFilterPanel.setVisible(true);
      useRegexMask.setSelected(true);
    }
    else if (isRegexMaskSupported == 1) {
      leftTopFilterPanel.setVisible(true);
      useRegexMask.setSelected(true);
      useRegexMask.setEnabled(false);
      useNativeMask.setEnabled(false);
      ((TemplateInfo) file).setValue("MaskType", "REGEX");
    }
    else if (isNativeMaskSupported == 1) {
      leftTopFilterPanel.setVisible(true);
      useNativeMask.setSelected(true);
      useNativeMask.setEnabled(false);
      useRegexMask.setEnabled(false);
      ((TemplateInfo) file).setValue("MaskType", "NATIVE");
    }
    else {
      leftTopFilterPanel.setVisible(false);
    }

    // Secondaries support
    int isSecondariesSupported = getIntegerValue(template.getValue("Secondaries"));
    // When secondaries are unsupported, the table and its buttons are disabled here. stateChanged
    // later sets the buttons again from the row count.
    if (isSecondariesSupported != 1) {
      secondariesTable.setEnabled(false);
      bSecondaryClearAll.setEnabled(false);
      bSecondarySelectAll.setEnabled(false);
    }

    // Metadata support
    int isMetadataSupported = getIntegerValue(template.getValue("Metadata"));
    if (isMetadataSupported != 1) {
      metadataTable.setEnabled(false);
      bMetaDataClearAll.setEnabled(false);
      bMetaDataSelectAll.setEnabled(false);
    }

    // Populate Selected Tags
    selTags = WorkbenchUtils.stringToArrayList(template.getValue("SelectedTags"), ",");
    selTagsDisplayName = WorkbenchUtils.stringToArrayList(template.getValue("SelectedTagsDisplayName"), ",");
    selTagsValue = WorkbenchUtils.stringToArrayList(template.getValue("SelectedTagsValue"), ",");
    String tagValueEncoded = template.getValue("TagValueEncoded");
    // Values are base64-decoded only when TagValueEncoded is non-empty and not "false". For
    // example, "true" decodes and null leaves the values as stored. updateTemplateSelectedTags
    // always writes encoded values and sets the flag.
    boolean decodeTagValue = StringUtil.isNullOrEmpty(tagValueEncoded) || tagValueEncoded.equals("false") ? false : true;

    selTagsTime = WorkbenchUtils.stringToArrayList(template.getValue("SelectedTagsTime"), ",");

    int nSize = selTags.size();
    for (int i = 0; i < nSize; i++) {
      // Entries with an empty source are skipped, but the loop index is shared, so the i-th
      // display name, value and time stay paired with the i-th source. When a list is shorter, the
      // caught IndexOutOfBoundsException turns the missing position into "".
      if (!StringUtil.isNullOrEmpty(selTags.get(i))) {
        PCoItemInfo info = new PCoItemInfo();
        info.setGroup(false);
        info.setItemSource(selTags.get(i));
        try {
          info.setItemDisplayName(selTagsDisplayName.get(i));
        }
        catch (IndexOutOfBoundsException ioex) {
          info.setItemDisplayName("");
        }
        try {
          if (decodeTagValue) {
            info.setItemValue(LHUtilFunctions.base64Decode(selTagsValue.get(i)));
          }
          else {
            info.setItemValue(selTagsValue.get(i));
          }
        }
        catch (IndexOutOfBoundsException ioex) {
          info.setItemValue("");
        }
        try {
          info.setItemTime(selTagsTime.get(i));
        }
        catch (IndexOutOfBoundsException ioex) {
          info.setItemTime("");
        }
        // The item name is derived from the source by PCoItemInfo itself.
        info.setItemName(info.getItemNameFromItemSource());
        selectedTagItems.add(info);
      }
    }

    // setDataVector must come before setSelectedTagsTableLayout, because the layout removes
    // columns from the freshly rebuilt column model.
    selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
    selectedTagsTable.clearSelection();
    setSelectedTagsTableLayout();
    // Marked as changed so that the first visit to the Extended tab fetches secondaries and
    // metadata for the loaded tags.
    selectedTagsHaveChanged = true;

    // Populate values of Aggregates, Secondaries & Metadata
    String selAggregates = template.getValue("SelectedAggregates");
    // An empty or missing value keeps the initial empty list.
    if (!StringUtil.isNullOrEmpty(selAggregates)) {
      selectedAggregates = WorkbenchUtils.stringToArrayList(selAggregates, ",");
    }

    String selSecondaries = template.getValue("SelectedSecondaries");
    if (!StringUtil.isNullOrEmpty(selSecondaries)) {
      selectedSecondaries = WorkbenchUtils.stringToArrayList(selSecondaries, ",");
    }

    String selMetadata = template.getValue("SelectedMetadata");
    if (!StringUtil.isNullOrEmpty(selMetadata)) {
      selectedMetadata = WorkbenchUtils.stringToArrayList(selMetadata, ",");
    }

    // Populate Views if workbench query is RetrieveValues
    if (isRetrieveQuery && !isTagSelectionDetails) {
      populateViews(template);
    }
    else {
      viewLabel.setVisible(false);
      viewList.setVisible(false);
    }

    // Populate aggregates
    if (isAggregateQuery) {
      leftTopAggregatePanel.setVisible(true);
      populateAggregates(template);

      // Enabling the integral factor depends on the stored aggregate list, not on the server list
      // that populateAggregates is still fetching.
      if (selectedAggregates.contains("Integral")) {
        integralFactorLabel.setEnabled(true);
        integralFactor.setEnabled(true);

        String intFactor = template.getValue("IntegralFactor");
        if (StringUtil.isNullOrEmpty(intFactor)) {
          integralFactor.setText("");
        }
        else {
          integralFactor.setText(intFactor);
        }
      }
      else {
        integralFactorLabel.setEnabled(false);
        integralFactor.setEnabled(false);
      }
      viewLabel.setVisible(false);
      viewList.setVisible(false);
    }
    else {
      leftTopAggregatePanel.setVisible(false);
    }

    // Restore history store support
    if (isStoreQuery) {
      int isHistoryStoreSupported = getIntegerValue(template.getValue("HistoryStore"));
      int isMassHistoryStoreSupported = getIntegerValue(template.getValue("MassHistoryStore"));
      if ((isHistoryStoreSupported == 1) || (isMassHistoryStoreSupported == 1)) {
        historyWrite.setSelected(Boolean.parseBoolean(template.getValue("HistoryWrite")));
      }
      else {
        historyWrite.setEnabled(false);
      }

      String qualityValue = template.getValue("TagQuality");
      if (StringUtil.isNullOrEmpty(qualityValue)) {
        quality.setText("");
      }
      else {
        quality.setText(qualityValue);
      }

      viewLabel.setVisible(false);
      viewList.setVisible(false);
    }
    else {
      historyWrite.setVisible(false);
      quality.setVisible(false);
      qualityLabel.setVisible(false);
    }

    // Only a case-insensitive "true" checks the box. A change fires itemStateChanged, which writes
    // the same value back.
    if (isRetrieveQuery || isAggregateQuery) {
      multiRowsetResponse.setSelected(Boolean.parseBoolean(template.getValue("MultiRowsetResponse")));
    }

    if (isStoreQuery || isTagSelectionDetails) {
      // Removes tab 1, the Extended tab. Store queries and tag-selection details therefore never
      // reach the secondaries fetch in stateChanged.
      tabbedPane.remove(1); // no need to show the
      // Secondaries & Metadata
      // tabs.
    }

    // Populating DB info
    populateDBInfo(template, isGrpSupported);

    // Set before setupTemplateUpdaters attaches the resolution listener, so loading the value does
    // not write it back.
    if (isRetrieveQuery) resolutionField.setText(((TemplateInfo) file).getValue("Resolution"));
  }

  /**
   * Parses a template flag with Integer.parseInt, returning 0 when that throws
   * NumberFormatException. For example, "1" gives 1, while "yes", "" and null all give 0.
   */
  private int getIntegerValue(String val) {
    int result = 0;
    try {
      result = Integer.parseInt(val);
    }
    catch (NumberFormatException e) {
    }
    return result;
  }

  /**
   * Requests the aggregate list from the server (Mode AggregateList) through IlluminatorPopulator
   * inside a ThreadCreator. construct both fetches the list and rebuilds the table, and finished
   * does nothing. The map is cleared first; if the request fails or returns null, the map stays
   * empty while the table keeps its earlier rows.
   */
  private void populateAggregates(final TemplateInfo template) {
    ThreadCreator worker = new ThreadCreator() {

      public Object construct() {
        aggregates.clear();

        Object[] aggregatesList = null;
        Map<String, String> args = new HashMap<String, String>();
        args.put("Server", ((TemplateInfo) getFile()).getValue("Server"));
        args.put("Mode", "AggregateList");
        args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));

        IlluminatorPopulator populator = new IlluminatorPopulator();
        try {
          aggregatesList = populator.get((TemplateInfo) getFile(), args, false);
        }
        catch (Exception e) {
        }

        if (aggregatesList != null) {
          for (Object agg : aggregatesList) {
            // A name starts checked only if the template's SelectedAggregates already contains it.
            aggregates.put((String) agg, Boolean.valueOf(selectedAggregates.contains(agg)));
          }

          aggregateTableModel.setDataVector(setSecondariesData(aggregates), new Object[] {AGGREGATES});
          aggregateTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
          aggregateTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
        }

        return null;
      }

      public void finished() {

      }
    };

    worker.start();
  }

  /**
   * Fills the view combo from the server (Mode ViewList), putting an empty entry first so that no
   * view can be selected, and restores the template's SelectedView.
   */
  private void populateViews(final TemplateInfo template) {
    ThreadCreator worker = new ThreadCreator() {

      public Object construct() {
        String selView = template.getValue("SelectedView");

        Object[] viewListObject = null;
        Map<String, String> args = new HashMap<String, String>();
        args.put("Server", ((TemplateInfo) getFile()).getValue("Server"));
        args.put("Mode", "ViewList");
        args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));

        IlluminatorPopulator populator = new IlluminatorPopulator();
        try {
          viewListObject = populator.get((TemplateInfo) getFile(), args, false);
        }
        catch (Exception e) {
        }

        if (viewListObject != null) {
          // Items are replaced only when the server returned a list. A failed request keeps the
          // current items.
          viewList.removeAllItems();

          // Start with empty option
          viewList.addItem("");

          for (Object view : viewListObject) {
            viewList.addItem(view);
          }
        }

        // More than one item means the server returned at least one view. For example, Event and
        // History give three items: the empty entry, Event and History. Otherwise the selector is
        // disabled.
        if (viewList.getItemCount() > 1) {
          if (!StringUtil.isNullOrEmpty(selView)) {
            // Changing the combo selection fires itemStateChanged, which stores SelectedView back
            // into the template and sets the options panel visibility there too.
            viewList.setSelectedItem(selView);
            // Turn on the options panel if one of the two views
            // are selected
            if (("Event".equals(selView)) || ("Current".equals(selView))) {
              innerQualityPanel.setVisible(true);
            }
            else {
              innerQualityPanel.setVisible(false);
            }
          }
        }
        else {
          viewLabel.setEnabled(false);
          viewList.setEnabled(false);
        }

        return null;
      }

      public void finished() {

      }
    };

    worker.start();
  }

  /**
   * Loads the tree; a null template loads nothing.
   */
  private void populateDBInfo(TemplateInfo template, final boolean isGrpSupported) {
    if (template == null) return;

    populateItemTree(template, isGrpSupported);
  }

  /**
   * In group mode, loads the top-level groups and then appends the top-level tags without
   * recursion. Otherwise, loads every tag recursively as one flat list. Exceptions are swallowed.
   * If the first request fails, itemList stays null, and createNodes then leaves the tree empty
   * with the root hidden.
   */
  private void populateItemTree(final TemplateInfo template, final boolean isGrpSupported) {
    ThreadCreator worker = new ThreadCreator() {

      @SuppressWarnings("unchecked")
      public Object construct() {
        List<PCoItemInfo> itemList = null;
        try {
          if (isGrpSupported) {
            Map<String, String> args = new HashMap<String, String>();
            args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));
            itemList = groupListPopulator.get(template, args);

            List<PCoItemInfo> tagItemList = new ArrayList<PCoItemInfo>();
            args.clear();
            args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));
            args.put("ListTagsRecursively", "false");
            tagItemList = tagListPopulator.get((TemplateInfo) getFile(), args);
            itemList.addAll(tagItemList);
          }
          else {
            Map<String, String> args = new HashMap<String, String>();
            args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));
            args.put("ListTagsRecursively", "true");
            itemList = tagListPopulator.get(template, args);
          }
        }
        catch (Exception e) {
        }

        return itemList;
      }

      @SuppressWarnings("unchecked")
      public void finished() {
        // The tree model is changed on the event thread only.
        createNodes((List<PCoItemInfo>) get());
      }
    };

    worker.start();
  }

  /**
   * Replaces the whole top level of the tree. The root's loading label is hidden from now on.
   * Nodes are added directly to the root, and the model is notified once afterwards. Group entries
   * allow children, so they get expand handles, while tags don't. A null or empty list leaves only
   * the cleared root.
   */
  private void createNodes(List<PCoItemInfo> itemList) {
    tagGrpTree.setRootVisible(false);
    tagGrpTree.setShowsRootHandles(true);

    tagGrpTreeTop.removeAllChildren();
    ((DefaultTreeModel) tagGrpTree.getModel()).nodeStructureChanged(tagGrpTreeTop);

    if ((itemList != null) && (itemList.size() != 0)) {
      DefaultMutableTreeNode item = null;
      for (PCoItemInfo info : itemList) {
        item = new DefaultMutableTreeNode(info);
        if (info.isGroup()) {
          item.setAllowsChildren(true);
        }
        else {
          item.setAllowsChildren(false);
        }
        tagGrpTreeTop.add(item);
      }
      // Now we have to tell the model that the structure has been changed
      ((DefaultTreeModel) tagGrpTree.getModel()).nodeStructureChanged(tagGrpTreeTop);
    }
  }

  /**
   * Attaches the listeners that copy edits into the template as they happen. The integral factor
   * and quality fields go through TemplateDocumentListener under their template keys, the
   * resolution field (retrieve queries only) gets a numeric check, and the two mask radios and the
   * filter text have listeners of their own.
   */
  public void setupTemplateUpdaters() {
    integralFactor.getDocument().addDocumentListener(new TemplateDocumentListener("IntegralFactor", getFile()));
    quality.getDocument().addDocumentListener(new TemplateDocumentListener("TagQuality", getFile()));

    if (isRetrieveQuery) resolutionField.getDocument().addDocumentListener(new DocumentListener() {

      public void changedUpdate(DocumentEvent e) {
        try {
          // Each insert or removal rereads the whole text. For example, "2.5" is stored, an empty
          // field stores "", and text that Double.parseDouble rejects, such as "abc", shows an
          // error dialog and leaves the stored Resolution unchanged.
          String text = e.getDocument().getText(0, e.getDocument().getLength());
          if (!StringUtil.isNullOrEmpty(text)) {
            try {
              Double.parseDouble(text);
              ((TemplateInfo) file).setValue("Resolution", text);
            }
            catch (NumberFormatException ex) {
              WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("VALIDATE_NUMERIC"));
            }
          }
          else {
            ((TemplateInfo) file).setValue("Resolution", "");
          }

        }
        catch (BadLocationException e1) {
          ConsoleLogger.error(e1);
        }
      }

      public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }
    });

    useRegexMask.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // The command set in createLayoutObjects decides the MaskType written when this radio is
        // clicked.
        if (e.getActionCommand() == "REGEX") {
          ((TemplateInfo) file).setValue("MaskType", "REGEX");
        }
        else {
          ((TemplateInfo) file).setValue("MaskType", "");
        }
      }
    });

    useNativeMask.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == "NATIVE") {
          ((TemplateInfo) file).setValue("MaskType", "NATIVE");
        }
        else {
          ((TemplateInfo) file).setValue("MaskType", "");
        }
      }
    });

    itemFilter.getDocument().addDocumentListener(new DocumentListener() {

      public void changedUpdate(DocumentEvent e) {
        try {
          // Stores the filter text as the template's Mask on each change. The tree itself is
          // filtered only by Apply Filter, expansion and the group toggle.
          String text = e.getDocument().getText(0, e.getDocument().getLength());
          if (!StringUtil.isNullOrEmpty(text)) {
            ((TemplateInfo) file).setValue("Mask", text);
          }
          else {
            ((TemplateInfo) file).setValue("Mask", "");
          }
        }
        catch (BadLocationException e1) {
          ConsoleLogger.error(e1);
        }
      }

      public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }
    });
  }

  /**
   * Builds table rows in selectedTagItems order, four cells each: source, display name, value and
   * time. A null list gives zero rows. i and k always advance together.
   */
  private Object[][] setSelectedTagData(List<PCoItemInfo> selectedTags) {
    if (selectedTags == null) return new Object[0][0];

    Object[][] obj = new Object[selectedTags.size()][4];

    int i = 0;
    for (int k = 0, nListSize = selectedTags.size(); k < nListSize; k++) {
      obj[i][0] = selectedTags.get(k).getItemSource();
      obj[i][1] = selectedTags.get(k).getItemDisplayName();
      obj[i][2] = selectedTags.get(k).getItemValue();
      obj[i][3] = selectedTags.get(k).getItemTime();
      i++;
    }

    return obj;
  }

  /**
   * Turns a name-to-checked map into one-column rows, each holding a JCheckBox labelled with the
   * name and checked according to the map, in the map's key order. It also feeds the aggregate
   * table. For example, {A=true, B=false} gives two rows, A checked and B not. A null map gives
   * zero rows.
   */
  private Object[][] setSecondariesData(Map<String, Boolean> secondaries) {
    if (secondaries == null) return new Object[0][0];

    Object[][] obj = new Object[secondaries.size()][1];

    int i = 0;
    for (String key : secondaries.keySet()) {
      obj[i][0] = new JCheckBox(key, secondaries.get(key).booleanValue());
      i++;
    }

    return obj;
  }

  /**
   * Same row shape as setSecondariesData, used for the metadata table.
   */
  private Object[][] setMetadataData(Map<String, Boolean> metadata) {
    if (metadata == null) return new Object[0][0];

    Object[][] obj = new Object[metadata.size()][1];

    int i = 0;
    for (String key : metadata.keySet()) {
      obj[i][0] = new JCheckBox(key, metadata.get(key).booleanValue());
      i++;
    }

    return obj;
  }

  /**
   * Dispatches on the button that fired. Each branch changes the in-memory lists or maps first,
   * then rebuilds the affected table, then writes the template.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == bApplyFilter) {
      Map<String, String> args = new HashMap<String, String>();
      // With filter text present, records it with the mask type (NATIVE when the native radio is
      // selected, otherwise REGEX) and sends both with the reload. With empty text, the tree
      // reloads unfiltered and bAppFilter keeps its earlier value.
      if (!StringUtil.isNullOrEmpty(itemFilter.getText())) {
        bAppFilter = true;
        sFilterText = itemFilter.getText();
        if (useNativeMask.isSelected()) {
          sFilterMaskType = "NATIVE";
        }
        else {
          sFilterMaskType = "REGEX";
        }
        args.put("Mask", sFilterText);
        args.put("MaskType", sFilterMaskType);
      }
      populateGroupsOrTags(displayGrps.isSelected(), args);
    }
    else if (e.getSource() == bClearFilter) {
      // Resets the recorded filter and clears the text field. The field's document listener then
      // stores an empty Mask in the template.
      Map<String, String> args = new HashMap<String, String>();
      bAppFilter = false;
      sFilterText = "";
      sFilterMaskType = "";
      itemFilter.setText("");
      populateGroupsOrTags(displayGrps.isSelected(), args);
    }
    else if (e.getSource() == bAddTag) {
      String selTag = selectedTag.getText();
      if (!StringUtil.isNullOrEmpty(selTag)) {
        // The new item gets the typed source, a derived name, and that name as its display name.
        // Value and time stay at PCoItemInfo's defaults. A source that is already listed is
        // ignored.
        PCoItemInfo info = new PCoItemInfo();
        info.setItemSource(selTag);
        info.setItemName(info.getItemNameFromItemSource());
        info.setItemDisplayName(info.getItemName());

        if (!selectedTagItems.contains(info)) {
          selectedTagItems.add(info);

          selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
          selectedTagsTable.clearSelection();
          setSelectedTagsTableLayout();
          selectedTagsHaveChanged = true;

          updateTemplateSelectedTags();
        }
      }
    }
    else if (e.getSource() == bAddAllTag) {
      // Collects the non-group tags among the selected tree nodes. Group nodes are skipped rather
      // than expanded.
      TreePath[] objects = tagGrpTree.getSelectionPaths();
      List<PCoItemInfo> itemList = new ArrayList<PCoItemInfo>();

      if (objects != null) {
        for (int i = 0; i < objects.length; i++) {
          Object eachObject = objects[i].getLastPathComponent();
          if (eachObject != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) eachObject;
            if (node == null) return;
            if (node.getUserObject() instanceof PCoItemInfo) {
              if (!((PCoItemInfo) node.getUserObject()).isGroup()) {
                itemList.add((PCoItemInfo) node.getUserObject());
              }
            }
          }
        }
      }

      // Each new item triggers its own table rebuild and template update, so adding n items
      // rebuilds the table n times.
      for (PCoItemInfo info : itemList) {
        if (!selectedTagItems.contains(info)) {
          selectedTagItems.add(info);

          selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
          selectedTagsTable.clearSelection();
          setSelectedTagsTableLayout();
          selectedTagsHaveChanged = true;

          updateTemplateSelectedTags();
        }
      }
    }
    else if (e.getSource() == bMoveUp) {
      int selectedTagIndex = selectedTagsTable.getSelectedRow();
      // Row 0 never gets here through the button, because valueChanged and stateChanged disable
      // Move Up for the first row.
      if (selectedTagIndex > -1) {
        String tagSource = (String) selectedTagsTable.getValueAt(selectedTagIndex, 0);
        PCoItemInfo info = new PCoItemInfo();
        info.setItemSource(tagSource);
        info.setItemName(info.getItemNameFromItemSource());

        // Finds the stored entry by equality with a probe built from the row's source, then moves
        // that stored object so that its display name, value and time are kept. Example: [A,B,C]
        // with B selected becomes [B,A,C], with row 0 selected.
        int currentIndex = selectedTagItems.indexOf(info);
        PCoItemInfo newInfo = selectedTagItems.get(currentIndex);
        selectedTagItems.remove(newInfo);
        selectedTagItems.add(currentIndex - 1, newInfo);
        selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
        selectedTagsTable.clearSelection();
        // Selecting the new row fires valueChanged, which recomputes Move Up and Move Down for it.
        selectedTagsTable.setRowSelectionInterval(selectedTagIndex - 1, selectedTagIndex - 1);
        setSelectedTagsTableLayout();

        updateTemplateSelectedTags();
        getFile().setHasChanges(true);
      }
    }
    else if (e.getSource() == bMoveDown) {
      int selectedTagIndex = selectedTagsTable.getSelectedRow();
      if (selectedTagIndex > -1) {
        String tagSource = (String) selectedTagsTable.getValueAt(selectedTagIndex, 0);
        PCoItemInfo info = new PCoItemInfo();
        info.setItemSource(tagSource);
        info.setItemName(info.getItemNameFromItemSource());

        // Example: [A,B,C] with A at row 0 becomes [B,A,C], with row 1 selected. The last row
        // can't get here, because Move Down is disabled for it.
        int currentIndex = selectedTagItems.indexOf(info);
        PCoItemInfo newInfo = selectedTagItems.get(currentIndex);
        selectedTagItems.remove(newInfo);
        selectedTagItems.add(currentIndex + 1, newInfo);
        selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
        selectedTagsTable.clearSelection();
        selectedTagsTable.setRowSelectionInterval(selectedTagIndex + 1, selectedTagIndex + 1);
        setSelectedTagsTableLayout();

        updateTemplateSelectedTags();
        getFile().setHasChanges(true);
      }
    }
    else if (e.getSource() == bRemove) {
      int selectedTagIndex = selectedTagsTable.getSelectedRow();
      if (selectedTagIndex > -1) {
        String tagSource = (String) selectedTagsTable.getValueAt(selectedTagIndex, 0);
        PCoItemInfo info = new PCoItemInfo();
        info.setItemSource(tagSource);
        info.setItemName(info.getItemNameFromItemSource());

        // The entry is found by equality with a probe built from the row's source, like the move
        // branches.
        selectedTagItems.remove(selectedTagItems.indexOf(info));
        selectedTagsHaveChanged = true;
        selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
        setSelectedTagsTableLayout();

        // The rebuilt table has no selection, so the per-row buttons are disabled. Remove All
        // stays enabled only while rows remain.
        bMoveUp.setEnabled(false);
        bMoveDown.setEnabled(false);
        bRemove.setEnabled(false);
        if (selectedTagsTable.getRowCount() > 0) {
          bRemoveAll.setEnabled(true);
        }
        else
          bRemoveAll.setEnabled(false);

        updateTemplateSelectedTags();
        getFile().setHasChanges(true);
      }
    }
    else if (e.getSource() == bRemoveAll) {
      // Empties the list, rebuilds an empty table, disables all four buttons, and marks the tags
      // changed so that the Extended tab refetches.
      selectedTagItems.clear();
      selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
      setSelectedTagsTableLayout();

      bMoveUp.setEnabled(false);
      bMoveDown.setEnabled(false);
      bRemove.setEnabled(false);
      bRemoveAll.setEnabled(false);
      selectedTagsHaveChanged = true;

      updateTemplateSelectedTags();
      getFile().setHasChanges(true);
    }
    else if (e.getSource() == bSecondarySelectAll) {
      // Checks every loaded secondary and adds any name not yet listed, so selectedSecondaries
      // holds no duplicates afterwards.
      for (String key : secondaries.keySet()) {
        secondaries.put(key, Boolean.valueOf(true));
        if (!selectedSecondaries.contains(key)) {
          selectedSecondaries.add(key);
        }
      }

      secondariesTableModel.setDataVector(setSecondariesData(secondaries), new Object[] {SECONDARIES});
      secondariesTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
      secondariesTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

      updateTemplateSelectedSecondaries();
      getFile().setHasChanges(true);
    }
    else if (e.getSource() == bSecondaryClearAll) {
      // Unchecks every loaded secondary and empties the stored list, including names that the
      // current server list did not return.
      for (String key : secondaries.keySet()) {
        secondaries.put(key, Boolean.valueOf(false));
      }
      selectedSecondaries.clear();

      secondariesTableModel.setDataVector(setSecondariesData(secondaries), new Object[] {SECONDARIES});
      secondariesTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
      secondariesTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

      updateTemplateSelectedSecondaries();
      getFile().setHasChanges(true);
    }
    else if (e.getSource() == bMetaDataSelectAll) {
      // Same as the secondaries Select All, applied to metaData and selectedMetadata.
      for (String key : metaData.keySet()) {
        metaData.put(key, Boolean.valueOf(true));
        if (!selectedMetadata.contains(key)) {
          selectedMetadata.add(key);
        }
      }

      metadataTableModel.setDataVector(setMetadataData(metaData), new Object[] {METADATA});
      metadataTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
      metadataTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

      updateTemplateSelectedMetadata();
      getFile().setHasChanges(true);
    }
    else if (e.getSource() == bMetaDataClearAll) {
      // Same as the secondaries Clear All, applied to metaData and selectedMetadata.
      for (String key : metaData.keySet()) {
        metaData.put(key, Boolean.valueOf(false));
      }
      selectedMetadata.clear();

      metadataTableModel.setDataVector(setMetadataData(metaData), new Object[] {METADATA});
      metadataTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
      metadataTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

      updateTemplateSelectedMetadata();
      getFile().setHasChanges(true);
    }
  }

  /**
   * Rebuilds the four parallel lists from selectedTagItems and stores each one comma-joined
   * through arrayToString. Values are base64-encoded and TagValueEncoded is set true, so populate
   * decodes them next time. The method does not mark the file changed; the move and remove
   * branches do that themselves.
   */
  private void updateTemplateSelectedTags() {
    selTags.clear();
    selTagsDisplayName.clear();
    selTagsValue.clear();
    selTagsTime.clear();

    for (PCoItemInfo tempInfo : selectedTagItems) {
      selTags.add(tempInfo.getItemSource());
      selTagsDisplayName.add(tempInfo.getItemDisplayName());
      selTagsValue.add(LHUtilFunctions.base64Encode(tempInfo.getItemValue()));
      selTagsTime.add(tempInfo.getItemTime());
    }

    ((TemplateInfo) getFile()).setValue("SelectedTags", WorkbenchUtils.arrayToString(selTags.toArray(new String[0])));
    ((TemplateInfo) getFile()).setValue("SelectedTagsDisplayName", WorkbenchUtils.arrayToString(selTagsDisplayName.toArray(new String[0])));
    ((TemplateInfo) getFile()).setValue("SelectedTagsValue", WorkbenchUtils.arrayToString(selTagsValue.toArray(new String[0])));
    ((TemplateInfo) getFile()).setValue("SelectedTagsTime", WorkbenchUtils.arrayToString(selTagsTime.toArray(new String[0])));
    ((TemplateInfo) getFile()).setValue("TagValueEncoded", Boolean.valueOf(true));
  }

  /**
   * Stores the checked aggregate names comma-joined, in the order they were checked.
   */
  private void updateTemplateSelectedAggregates() {
    ((TemplateInfo) getFile()).setValue("SelectedAggregates", WorkbenchUtils.arrayToString(selectedAggregates.toArray(new String[0])));
  }

  /**
   * Stores the checked secondary names comma-joined.
   */
  private void updateTemplateSelectedSecondaries() {
    ((TemplateInfo) getFile()).setValue("SelectedSecondaries", WorkbenchUtils.arrayToString(selectedSecondaries.toArray(new String[0])));
  }

  /**
   * Stores the checked metadata names comma-joined.
   */
  private void updateTemplateSelectedMetadata() {
    ((TemplateInfo) getFile()).setValue("SelectedMetadata", WorkbenchUtils.arrayToString(selectedMetadata.toArray(new String[0])));
  }

  /**
   * Draws a checklist cell by copying the checked state and label of the JCheckBox held in the
   * model into one reused JCheckBox per renderer. Selection and focus arguments are not used, so
   * selected rows look the same as the others.
   */
  class PropertiesTableCellRenderer implements TableCellRenderer {

    private JCheckBox cellRenderer = new JCheckBox();

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (value != null && value instanceof JCheckBox) {
        cellRenderer.setSelected(((JCheckBox) value).isSelected());
        cellRenderer.setText(((JCheckBox) value).getText());
      }
      return cellRenderer;
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    if (e.getSource() == selectedTagsTableSelectionModel) {
      int selectedRow = selectedTagsTable.getSelectedRow();
      if (selectedRow > -1) {
        // For the tags table, the first row can't move up and the last can't move down. For
        // example, with three rows and row 2 selected, Move Up is enabled and Move Down disabled.
        // A cleared selection leaves the buttons unchanged here.
        if (selectedRow == 0) {
          bMoveUp.setEnabled(false);
        }
        else {
          bMoveUp.setEnabled(true);
        }
        if (selectedRow == selectedTagsTable.getRowCount() - 1) {
          bMoveDown.setEnabled(false);
        }
        else {
          bMoveDown.setEnabled(true);
        }
        bRemove.setEnabled(true);
        bRemoveAll.setEnabled(true);
      }
    }
    else if (e.getSource() == aggregateTableSelectionModel) {
      int selectedRow = aggregateTable.getSelectedRow();
      if (selectedRow > -1) {
        JCheckBox checkbox = (JCheckBox) aggregateTable.getValueAt(selectedRow, 0);
        aggregates.put(checkbox.getText(), Boolean.valueOf(!checkbox.isSelected()));

        if (checkbox.isSelected()) {
          selectedAggregates.remove(checkbox.getText());
        }
        else {
          selectedAggregates.add(checkbox.getText());
        }

        if (selectedAggregates.contains("Integral")) {
          integralFactorLabel.setEnabled(true);
          integralFactor.setEnabled(true);
        }
        else {
          integralFactorLabel.setEnabled(false);
          integralFactor.setEnabled(false);
          integralFactor.setText("");
        }

        // Rebuilding from the map shows the new state and installs the renderer and editor again
        // on the recreated column.
        aggregateTableModel.setDataVector(setSecondariesData(aggregates), new Object[] {AGGREGATES});
        aggregateTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
        aggregateTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

        updateTemplateSelectedAggregates();
        getFile().setHasChanges(true);
      }
    }
    else if (e.getSource() == secondariesTableSelectionModel) {
      int selectedRow = secondariesTable.getSelectedRow();
      if (selectedRow > -1) {
        // Toggles a secondary the same way the aggregate branch does, without any field to enable.
        JCheckBox checkbox = (JCheckBox) secondariesTable.getValueAt(selectedRow, 0);
        secondaries.put(checkbox.getText(), Boolean.valueOf(!checkbox.isSelected()));

        if (checkbox.isSelected()) {
          selectedSecondaries.remove(checkbox.getText());
        }
        else {
          selectedSecondaries.add(checkbox.getText());
        }

        secondariesTableModel.setDataVector(setSecondariesData(secondaries), new Object[] {SECONDARIES});
        secondariesTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
        secondariesTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

        updateTemplateSelectedSecondaries();
        getFile().setHasChanges(true);
      }
    }
    else if (e.getSource() == metadataTableSelectionModel) {
      int selectedRow = metadataTable.getSelectedRow();
      if (selectedRow > -1) {
        // Toggles a metadata entry the same way the secondaries branch does.
        JCheckBox checkbox = (JCheckBox) metadataTable.getValueAt(selectedRow, 0);
        metaData.put(checkbox.getText(), Boolean.valueOf(!checkbox.isSelected()));

        if (checkbox.isSelected()) {
          selectedMetadata.remove(checkbox.getText());
        }
        else {
          selectedMetadata.add(checkbox.getText());
        }

        metadataTableModel.setDataVector(setMetadataData(metaData), new Object[] {METADATA});
        metadataTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
        metadataTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

        updateTemplateSelectedMetadata();
        getFile().setHasChanges(true);
      }
    }
  }

  /**
   * Reacts to tab switches. Tab 0 recomputes the tag buttons, and tab 1 refreshes the Extended
   * lists.
   */
  public void stateChanged(ChangeEvent e) {
    int idx = tabbedPane.getSelectedIndex();
    if (idx == 0) {
      int selectedRow = selectedTagsTable.getSelectedRow();
      if (selectedRow > -1) {
        if (selectedRow == 0) {
          bMoveUp.setEnabled(false);
        }
        else {
          bMoveUp.setEnabled(true);
        }
        if (selectedRow == selectedTagsTable.getRowCount() - 1) {
          bMoveDown.setEnabled(false);
        }
        else {
          bMoveDown.setEnabled(true);
        }
        bRemove.setEnabled(true);
        bRemoveAll.setEnabled(true);
      }
      else {
        bMoveUp.setEnabled(false);
        bMoveDown.setEnabled(false);
        bRemove.setEnabled(false);
        bRemoveAll.setEnabled(false);
      }
    }
    else if (idx == 1) {
      // Secondaries & Metadata tab
      if (selectedTagsHaveChanged) {
        GUIUtils.turnOnHourglass(this);

        secondaries.clear();
        metaData.clear();

        // Add selected tags for matching the secondaries & metadata
        StringBuffer selTagsBuffer = new StringBuffer();

        for (PCoItemInfo info : selectedTagItems) {
          selTagsBuffer.append(info.getItemSource());
          selTagsBuffer.append(",");
        }

        // Drops the trailing comma. For example, tags T1 and T2 give "T1,T2", and no tags give "".
        if (selTagsBuffer.length() > 0) selTagsBuffer.deleteCharAt(selTagsBuffer.length() - 1);

        Object[] secondariesList = null;
        Map<String, String> args = new HashMap<String, String>();
        args.put("Server", ((TemplateInfo) getFile()).getValue("Server"));
        args.put("Mode", "SecondaryList");
        args.put("SelectedTags", selTagsBuffer.toString());
        args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));

        IlluminatorPopulator populator = new IlluminatorPopulator();
        try {
          secondariesList = populator.get((TemplateInfo) getFile(), args, false);
        }
        catch (Exception e1) {
        }

        if (secondariesList != null) {
          for (Object scnd : secondariesList) {
            // A secondary starts checked only if selectedSecondaries already names it.
            secondaries.put((String) scnd, Boolean.valueOf(selectedSecondaries.contains(scnd)));
          }

          secondariesTableModel.setDataVector(setSecondariesData(secondaries), new Object[] {SECONDARIES});
          secondariesTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
          secondariesTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
        }

        Object[] metadataList = null;
        // The same args map is reused, so Server and SelectedTags stay the same and only Mode
        // changes for the metadata request.
        args.put("Mode", "MetadataList");
        args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));
        try {
          metadataList = populator.get((TemplateInfo) getFile(), args, false);
        }
        catch (Exception e1) {
        }

        if (metadataList != null) {
          for (Object meta : metadataList) {
            metaData.put((String) meta, Boolean.valueOf(selectedMetadata.contains(meta)));
          }

          metadataTableModel.setDataVector(setMetadataData(metaData), new Object[] {METADATA});
          metadataTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
          metadataTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
        }

        // Reset only after both lists are loaded. The next visit skips the requests until the set
        // of tags changes again.
        selectedTagsHaveChanged = false;

        GUIUtils.turnOffHourglass(this);
      }

      // The Select All and Clear All buttons follow the row counts each time the tab is shown.
      if (secondariesTable.getRowCount() < 1) {
        bSecondarySelectAll.setEnabled(false);
        bSecondaryClearAll.setEnabled(false);
      }
      else {
        bSecondarySelectAll.setEnabled(true);
        bSecondaryClearAll.setEnabled(true);
      }

      if (metadataTable.getRowCount() < 1) {
        bMetaDataSelectAll.setEnabled(false);
        bMetaDataClearAll.setEnabled(false);
      }
      else {
        bMetaDataSelectAll.setEnabled(true);
        bMetaDataClearAll.setEnabled(true);
      }
    }
  }

  /**
   * Tags get the tag icon, groups the folder icon, and a String user object such as the root's
   * loading label gets the PCo_MORE_ICON. Any other user object is drawn with no icon.
   */
  private final class TagGroupTreeCellRenderer extends DefaultTreeCellRenderer {
    public TagGroupTreeCellRenderer() {
      super();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      updateRenderer(tree, value);
      return this;
    }

    private void updateRenderer(JTree tree, Object value) {
      DefaultMutableTreeNode renderedNode = (DefaultMutableTreeNode) value;
      Object obj = renderedNode.getUserObject();
      Icon img = null;
      if (obj instanceof PCoItemInfo) {
        PCoItemInfo info = (PCoItemInfo) obj;
        if (!info.isGroup()) {
          img = WorkbenchIcons.PCo_TAG_ICON;
        }
        else {
          img = WorkbenchIcons.FOLDER_ICON;
        }
        setOpenIcon(img);
        setClosedIcon(img);
        // The leaf icon is cleared, and setIcon below replaces the icon that the superclass chose.
        setLeafIcon(null);
      }
      else if (obj instanceof String) {
        img = WorkbenchIcons.PCo_MORE_ICON;
        setOpenIcon(img);
        setClosedIcon(img);
        setLeafIcon(null);
      }

      this.setIcon(img);
    }
  }

  /**
   * Collects the selected non-group tags. Two or more enable Add All. Exactly one copies its
   * source into the entry field and disables Add All. A selection of only groups leaves both as
   * they were.
   */
  public void valueChanged(TreeSelectionEvent e) {
    TreePath[] objects = tagGrpTree.getSelectionPaths();
    List<PCoItemInfo> itemList = new ArrayList<PCoItemInfo>();

    if (objects != null) {
      for (int i = 0; i < objects.length; i++) {
        Object eachObject = objects[i].getLastPathComponent();
        if (eachObject != null) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) eachObject;
          if (node == null) return;
          if (node.getUserObject() instanceof PCoItemInfo) {
            if (!((PCoItemInfo) node.getUserObject()).isGroup()) {
              itemList.add((PCoItemInfo) node.getUserObject());
            }
          }
        }
      }
    }

    if (itemList.size() > 1) {
      bAddAllTag.setEnabled(true);
    }
    else if (itemList.size() == 1) {
      PCoItemInfo info = itemList.get(0);
      selectedTag.setText(info.getItemSource());
      bAddAllTag.setEnabled(false);
    }

  }

  /**
   * Collapsing is always allowed and keeps the loaded children until the next expansion reloads
   * them.
   */
  public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
  }

  /**
   * Reloads a node's children on every expansion: the old children are discarded, the new ones are
   * fetched synchronously behind the hourglass cursor and inserted one at a time. A node whose
   * user object isn't a PCoItemInfo, such as the loading root, expands without a request.
   */
  public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
    TreePath selectedPath = event.getPath();
    Object object = selectedPath.getLastPathComponent();
    if (object != null) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
      if (node == null) return;

      if (node.getUserObject() instanceof PCoItemInfo) {
        GUIUtils.turnOnHourglass(this);
        node.removeAllChildren();
        ((DefaultTreeModel) tagGrpTree.getModel()).nodeStructureChanged(node);
        PCoItemInfo info = (PCoItemInfo) node.getUserObject();
        List<PCoItemInfo> itemList = expandNode(info.getItemSource(), info.isGroup());
        addChildren(node, itemList);
        GUIUtils.turnOffHourglass(this);
      }
    }
  }

  /**
   * For a group, fetches its subgroups first, then the tags directly under the item, without
   * recursion. The filter is added only while bAppFilter is set and the field has text, using the
   * field's current text. Exceptions are swallowed, so the method returns whatever was collected
   * before the failure, possibly an empty list.
   */
  private List<PCoItemInfo> expandNode(final String itemSource, final boolean isGroup) {
    List<PCoItemInfo> itemList = new ArrayList<PCoItemInfo>();
    try {
      Map<String, String> args = new HashMap<String, String>();
      if (isGroup) {
        args.put("SelectedGroup", itemSource);
        args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));
        itemList = groupListPopulator.get((TemplateInfo) getFile(), args);
      }

      List<PCoItemInfo> tagItemList = new ArrayList<PCoItemInfo>();
      args.clear();
      args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));
      args.put("SelectedItem", itemSource);
      args.put("SelectedItemType", String.valueOf(isGroup));
      args.put("ListTagsRecursively", "false");

      if (bAppFilter && !StringUtil.isNullOrEmpty(itemFilter.getText())) {
        sFilterText = itemFilter.getText();
        if (useNativeMask.isSelected()) {
          sFilterMaskType = "NATIVE";
        }
        else {
          sFilterMaskType = "REGEX";
        }
        args.put("Mask", sFilterText);
        args.put("MaskType", sFilterMaskType);
      }
      tagItemList = tagListPopulator.get((TemplateInfo) getFile(), args);
      itemList.addAll(tagItemList);
    }
    catch (Exception e) {
    }
    return itemList;
  }

  /**
   * Appends each item at the end of the node through insertNodeInto, so the model notifies the
   * tree once per child. Only groups allow children.
   */
  private void addChildren(DefaultMutableTreeNode node, List<PCoItemInfo> itemList) {
    for (PCoItemInfo info : itemList) {
      DefaultMutableTreeNode item = new DefaultMutableTreeNode(info);
      if (info.isGroup()) {
        item.setAllowsChildren(true);
      }
      else {
        item.setAllowsChildren(false);
      }

      ((DefaultTreeModel) tagGrpTree.getModel()).insertNodeInto(item, node, node.getChildCount());
    }
  }

  public void itemStateChanged(ItemEvent e) {

    // Switching between grouped and flat mode reloads the whole tree, keeping the active filter if
    // there is one.
    if (e.getSource() == displayGrps) {
      Map<String, String> args = new HashMap<String, String>();
      if (bAppFilter && !StringUtil.isNullOrEmpty(itemFilter.getText())) {
        sFilterText = itemFilter.getText();
        if (useNativeMask.isSelected()) {
          sFilterMaskType = "NATIVE";
        }
        else {
          sFilterMaskType = "REGEX";
        }
        args.put("Mask", sFilterText);
        args.put("MaskType", sFilterMaskType);
      }
      populateGroupsOrTags((e.getStateChange() == ItemEvent.SELECTED), args);
    }
    else if (e.getSource() == viewList) {
      int state = e.getStateChange();
      if (viewList.getSelectedIndex() > -1) {
        // Only react when an item gets selected
        if (state == ItemEvent.SELECTED) {
          String viewName = (String) viewList.getSelectedItem();
          // Turn on the options panel if one of the two views are
          // selected
          if (("Event".equals(viewName)) || ("Current".equals(viewName))) {
            innerQualityPanel.setVisible(true);
          }
          else {
            innerQualityPanel.setVisible(false);
          }
          ((TemplateInfo) getFile()).setValue("SelectedView", viewName);
        }
      }
    }
    else if (e.getSource() == historyWrite) {
      ((TemplateInfo) getFile()).setValue("HistoryWrite", String.valueOf(historyWrite.isSelected()));
      // The layout hides or shows the Time column from the checkbox state, so the table is rebuilt
      // before the layout runs again.
      selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
      setSelectedTagsTableLayout();
    }
    else if (e.getSource() == multiRowsetResponse) {
      ((TemplateInfo) getFile()).setValue("MultiRowsetResponse", String.valueOf(multiRowsetResponse.isSelected()));
    }
  }

  /**
   * Synchronous form of populateItemTree, used by the filter buttons and the group toggle. In
   * group mode, the same args map, including any Mask and MaskType, goes to both the group request
   * and the tag request. A failure leaves itemList null or partly filled, and createNodes shows
   * whatever is there.
   */
  @SuppressWarnings("unchecked")
  private void populateGroupsOrTags(boolean isGroup, Map<String, String> args) {
    GUIUtils.turnOnHourglass(this);
    List<PCoItemInfo> itemList = null;
    try {
      if (isGroup) {
        args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));
        itemList = groupListPopulator.get((TemplateInfo) getFile(), args);
        List<PCoItemInfo> tagItemList = new ArrayList<PCoItemInfo>();
        args.put("ListTagsRecursively", "false");
        tagItemList = tagListPopulator.get((TemplateInfo) getFile(), args);
        itemList.addAll(tagItemList);
      }
      else {
        args.put("RowCount", ((TemplateInfo) getFile()).getValue("RowCount"));
        args.put("ListTagsRecursively", "true");
        itemList = tagListPopulator.get((TemplateInfo) getFile(), args);
      }
    }
    catch (Exception e) {
    }
    createNodes(itemList);
    GUIUtils.turnOffHourglass(this);
  }

  /**
   * On each drag motion over the tree, the selected non-group tags are put on the system clipboard
   * inside an ObjectTransferable. The drop target reads them back from the clipboard, not from the
   * drop event.
   */
  public void mouseDragged(MouseEvent e) {
    if (e.getSource() == tagGrpTree) {
      TreePath[] objects = tagGrpTree.getSelectionPaths();
      List<PCoItemInfo> itemList = new ArrayList<PCoItemInfo>();

      if (objects != null) {
        for (int i = 0; i < objects.length; i++) {
          Object eachObject = objects[i].getLastPathComponent();
          if (eachObject != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) eachObject;
            if (node == null) return;
            if (node.getUserObject() instanceof PCoItemInfo) {
              if (!((PCoItemInfo) node.getUserObject()).isGroup()) {
                itemList.add((PCoItemInfo) node.getUserObject());
              }
            }
          }
        }
      }

      if (itemList.size() > 0) {
        PCoItemInfo[] infoNodes = itemList.toArray(new PCoItemInfo[itemList.size()]);
        Transferable tr = new ObjectTransferable("PCoTagQueryDetailsPanel", ObjectTransferable.COPY, infoNodes);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr, null);
      }
    }
  }

  /**
   * Mouse movement without a button press is ignored.
   */
  public void mouseMoved(MouseEvent e) {
  }

  /**
   * Accepts a drop by reading an array of PCoItemInfo from the system clipboard, where
   * mouseDragged left it. Content of any other type, or an empty clipboard, adds nothing. Each new
   * item is appended with the same rebuild and template update as Add All, and tags already listed
   * are skipped.
   */
  private final class SelectedTagsTableDropTarget extends DropTarget {
    @Override
    public void drop(DropTargetDropEvent dtde) {
      Object obj = null;
      Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

      try {
        if ((tr != null) && (tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor))) {
          obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
        }
      }
      catch (UnsupportedFlavorException e) {
        ConsoleLogger.error(e);
      }
      catch (IOException e) {
        ConsoleLogger.error(e);
      }
      if (obj instanceof PCoItemInfo[]) {
        PCoItemInfo[] infoNodes = (PCoItemInfo[]) obj;
        for (PCoItemInfo info : infoNodes) {
          if (info != null) {
            if (!selectedTagItems.contains(info)) {
              selectedTagItems.add(info);

              selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
              selectedTagsTable.clearSelection();
              setSelectedTagsTableLayout();
              selectedTagsHaveChanged = true;

              updateTemplateSelectedTags();
            }
          }
        }
      }
    }
  }

  /**
   * A repaint while the tags table is visible rebuilds its data and re-applies the column layout
   * when the viewport width differs from the one the columns were laid out for. This keeps the
   * hidden columns and widths consistent with the current viewport width; the other repaints keep
   * the selection and the cell being edited.
   */
  public void paint(Graphics g) {
    super.paint(g);
    // For example, a viewport growing from 600 to 800 pixels gives a non-store query two columns
    // of 400 each and records 800, so later repaints skip this step until the width changes again.
    if (selectedTagsTablePanel.isShowing() && (selectedTagsTablePanel.getViewport().getWidth() != selectedTagsLayoutWidth)) {
      selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
      setSelectedTagsTableLayout();
    }
  }

  /**
   * Text field used as the tags-table editor. Its focus listener, not the table model, writes the
   * edit into selectedTagItems and the template.
   */
  private final class TextFieldCell extends JTextField {
    public TextFieldCell() {
      this.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
        }

        // Applies the text the user typed once the editor loses focus, using the row and column
        // recorded by the model's setValueAt, and then forgets them, so that an edit that records
        // no cell (opened and cancelled) writes nothing. Non-store queries accept only the display
        // name (model column 1). Store queries accept only value (2) and time (3). Edits in any
        // other column are dropped when the table is rebuilt below.
        public void focusLost(FocusEvent e) {
          if ((editingRow > -1) && (editingColumn > -1)) {
            String newValue = ((TextFieldCell) e.getSource()).getText();
            // editingRow is a model row. It indexes selectedTagItems directly because
            // setSelectedTagData builds the rows from that list in the same order.
            PCoItemInfo info = selectedTagItems.get(editingRow);
            if (!isStoreQuery) {
              // Setting values in only Display Name column
              if (editingColumn == 1) {
                info.setItemDisplayName(newValue);
              }
            }
            else {
              if (editingColumn == 2) {
                info.setItemValue(newValue);
              }
              else if (editingColumn == 3) {
                info.setItemTime(newValue);
              }
            }
            selectedTagsTableModel.setDataVector(setSelectedTagData(selectedTagItems), new Object[] {SELECTED_TAGS, DISPLAY_NAME, VALUE, TIME});
            setSelectedTagsTableLayout();
            // Writing the template afterwards stores the edited value base64-encoded along with
            // the other tags.
            updateTemplateSelectedTags();
            editingRow = -1;
            editingColumn = -1;
          }
        }
      });
    }
  }
}
