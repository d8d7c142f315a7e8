/*
 * Swing panel that edits a query template. The Hierarchy tab lets the user pick a data server,
 * browse its groups and tags in a tree that fills as nodes are expanded, and move entries into a
 * list kept in the template's SelectedObjects value with Tag: or Group: prefixes. The Extended tab
 * lists the servers found in that list; for the chosen server and a mapped PCo server it stores
 * the ticked metadata and secondaries in the template's ETC query info. The panel is the listener
 * for its controls and dispatches on the event source in actionPerformed and the two valueChanged
 * methods. The constructor order matters: the mode flags come before the fields are built, and
 * populate fills the list before setupTemplateUpdaters attaches the list listener and the
 * selectedTagsChanged flag makes the Extended tab reload only after the list changes.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.ETCMappedPCoServerPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ETCPCoMetadataAndSecondariesPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TagGroupPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.TagListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.ETCQueryETCServerInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryObjectPropertiesInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPCoServerInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.ui.AlternatingColorTable;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements every listener interface itself, so each control registers this instance and the
 * handlers tell controls apart by comparing the event source with the fields below; the
 * IETCUpdateAlias side is met by updateNameAliasMap.
 */
public class ETCQueryBuilderPanel extends AbstractCustomPanel implements ActionListener, ListSelectionListener, TreeSelectionListener, TreeExpansionListener, DropTargetListener, ChangeListener, IETCUpdateAlias {

    /**
     * Name that populateGroupTree treats as the top of the group hierarchy. A description equal to
     * it, ignoring case, puts the group directly under the root node; any other description gets
     * "Root/" prepended before the parent lookup.
     */
    private static final String ROOT_NODE = "Root";

    // available server list
    private ScrollableWorkbenchList availableDataServerList;

    // ETC tree
    private ScrollableWorkbenchTree ETCTree;

    // selected tag/group panel
    private ButtonedListPanel selectedTagList;
    /**
     * Holds the single-character namespace delimiter the user types. It has no effect until the
     * apply button is pressed and the value passes the checks in actionPerformed.
     */
    private JTextField delimiterTextField;
    private JButton applyDelimeterButton;

    /**
     * Fetches the tags under one namespace; used both when a group is expanded in the tree and by
     * the recursive add-all walk in getChildNamespaces.
     */
    private TagListPopulator tagListPopulator;
    /**
     * Called with the template and the chosen server before the PCo table is rebuilt; the rows
     * themselves are read back from the template's ETC query info.
     */
    private ETCMappedPCoServerPopulator pcoServerPropulator;
    /**
     * Returns a map whose MetadataList and SecondaryList entries name what can be ticked for one
     * ETC/PCo server pair.
     */
    private ETCPCoMetadataAndSecondariesPopulator metadataAndSecondariesPopulator;

    /**
     * The four list buttons: add the selected tree nodes, add them with all children, remove the
     * selected entries, and clear the list.
     */
    private JButton addButton;
    private JButton addAllButton;
    private JButton removeButton;
    private JButton removeAllButton;

    /**
     * Index 0 is the Hierarchy tab and index 1 the Extended tab; stateChanged depends on that
     * order.
     */
    private JTabbedPane tabbedPane = null;

    // secondaries list
    private JTable secondariesTable = null;
    /**
     * Each cell holds a JCheckBox object rather than a Boolean; ticking is done by the selection
     * handler, which flips the state and rebuilds the rows.
     */
    private DefaultTableModel secondariesTableModel;
    private ListSelectionModel secondariesTableSelectionModel = null;

    // metadata list
    private JTable metadataTable = null;
    private DefaultTableModel metadataTableModel;
    private ListSelectionModel metadataTableSelectionModel = null;

    // PCo Server List
    private JTable mappedPCoServerTable = null;
    private DefaultTableModel mappedPCoServerTableModel;
    /**
     * Selection in this model decides which PCo server's metadata, secondaries and tags the
     * Extended tab shows.
     */
    private ListSelectionModel mappedPCoServerTableSelectionModel = null;

    /**
     * Chooser of servers taken from the entries of the selected list; any change of its selection
     * rebuilds the PCo server table.
     */
    private JComboBox etcServerList = null;
    private JLabel etcServerLabel = null;

    /**
     * Read-only list of the tags the ETC query info records for the chosen ETC and PCo server
     * pair.
     */
    private ScrollableWorkbenchList selectedTagsForETCAndPCoServer;

    private JButton bSecondarySelectAll = null;
    private JButton bSecondaryClearAll = null;
    private JButton bMetaDataSelectAll = null;
    private JButton bMetaDataClearAll = null;

    /**
     * Local mirror of the secondaries table mapping each name to its ticked state. The keys
     * comparator keeps the rows in a stable sorted order, and the table rows are always
     * regenerated from this map after a change.
     */
    private Map<String, Boolean> secondaries = new TreeMap(ComparatorUtils.keysComparator);
    /**
     * Same role as secondaries, for the metadata table; cleared and refilled whenever the ETC/PCo
     * pair changes.
     */
    private Map<String, Boolean> metaData = new TreeMap(ComparatorUtils.keysComparator);

    /**
     * Column headings and status text, looked up from the localizer once when the panel is built.
     */
    private final String METADATA = Workbench.getLocalizer().getLabel("XCOL_METADATA");
    private final String SECONDARIES = Workbench.getLocalizer().getLabel("XCOL_SECONDARIES");
    private final String PCO_SERVER = Workbench.getLocalizer().getLabel("XCOL_MAPPED_PCOSERVER");
    private final String STATUS = Workbench.getLocalizer().getLabel("XBUT_STATUS");
    private final String CONFIGURED = Workbench.getLocalizer().getLabel("XMIT_CONFIGURED");

    /**
     * Label text for the Extended tab's server chooser.
     */
    private final String SELECTED_ETCSERVER = Workbench.getLocalizer().getLabel("XCOL_SELECTED_CATALOG_SERVER");

    /**
     * Delimiter currently used inside every entry of the selected list. It is the search text when
     * entries are rewritten and is put back into the text field when a new delimiter is rejected.
     */
    private String oldDelimiter;

    // Properties panel
    private ETCQueryPropertiesPanel propertiesPanel;

    /**
     * Starts true so the first visit to the Extended tab loads its server list; setTagsFromTagList
     * sets it again and stateChanged clears it after a reload.
     */
    private boolean selectedTagsChanged = true;

    // Resolution field is shown for history modes, integral factor field for integral statistics
    private boolean enableResolution = false;
    /**
     * Set only by the constructor; the if/else chain there means at most one of the two flags is
     * ever true.
     */
    private boolean enableTotalizerFactor = false;

    private JLabel resolutionFieldLabel = null;

    /**
     * Built only when enableResolution is set and null otherwise, so each use sits behind the same
     * flag.
     */
    private JTextField resolutionField = null;

    private JLabel integralFactorFieldLabel = null;

    /**
     * Built only when enableTotalizerFactor is set and null otherwise, guarded the same way as
     * resolutionField.
     */
    private JTextField integralFactorField = null;

    /**
     * Maps each typed entry, such as "Tag:S.A", to its alias. Filled from the template's
     * SelectedAliases at setup and updated through updateNameAliasMap; the shown code only ever
     * puts into it.
     */
    private Map<String, String> nameAliasMap = new HashMap<String, String>();

    /**
     * ETC Queries Wizard
     *
     * @param category   Category
     * @param file       Template File
     * @param properties Properties
     */
    public ETCQueryBuilderPanel(ICategory category, IFileInfo file, String[] properties) {
        // Mode, and for statistics also Method, decide which optional numeric field is built. They
        // are read before createLayoutObjects because the field and its label are created there.
        String mode = ((TemplateInfo) file).getValue("Mode");
        if (mode.equals("History") || mode.equals("HistoryEvent")) {
            this.enableResolution = true;
        } else if (mode.equals("Statistics")) {
            String method = ((TemplateInfo) file).getValue("Method");
            if (method.equals("Integral")) {
                this.enableTotalizerFactor = true;
            }
        }
        // Category and file are set first because createLayoutObjects passes them to the
        // properties panel.
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        layoutObjects();
        // populate loads the saved entries before setupTemplateUpdaters adds the list data
        // listener, so loading them does not run the handlers that rewrite SelectedObjects and
        // SelectedAliases.
        populate(category, file);
        setupTemplateUpdaters();
    }

    /**
     * Creates the various required Swing GUI Components.
     */
    protected void createLayoutObjects() {
        // Populators are created first; the tree and table code below relies on them being present
        // once events start.
        tagListPopulator = new TagListPopulator();
        pcoServerPropulator = new ETCMappedPCoServerPopulator();
        metadataAndSecondariesPopulator = new ETCPCoMetadataAndSecondariesPopulator();
        //-------------Hierarchy Tab Component Creation--------------------//
        // -- available servers
        availableDataServerList = new ScrollableWorkbenchList();
        // The server list is read-only and single-select; choosing a server fires valueChanged,
        // which reloads the group tree for that server.
        availableDataServerList.getList().setAllowChange(false);
        availableDataServerList.getList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        availableDataServerList.getList().addListSelectionListener(this);
        // -- ETC tree
        ETCTree = new ScrollableWorkbenchTree(new WorkbenchTree(
                new DefaultTreeModel(new DefaultMutableTreeNode(""))));
        // Hiding the root and its handle makes the top-level groups appear as the first visible
        // level.
        ETCTree.getTree().setRootVisible(false);
        ETCTree.getTree().setShowsRootHandles(false);
        // Discontiguous selection lets several tags and groups be added or dropped in one action.
        ETCTree.getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        ETCTree.getTree().addTreeSelectionListener(this);
        // Expanding a group calls treeExpanded, which loads that group's tags and subgroups on
        // demand.
        ETCTree.getTree().addTreeExpansionListener(this);
        // Custom renderer for the tree nodes; the same idea is used for the list below.
        ETCTree.getTree().setCellRenderer(new WorkbenchTreeCellRenderer());
        // -- tree selection buttons panel
        addButton = new ListManipulatorButton(">");
        addAllButton = new ListManipulatorButton(">>");
        removeButton = new ListManipulatorButton("<");
        removeAllButton = new ListManipulatorButton("<<");

        this.addButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
        this.addAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
        this.removeButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
        this.removeAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));

        // Accessibility
        this.addButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
        this.addAllButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
        this.removeButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
        this.removeAllButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));

        // All four buttons route to actionPerformed, which picks the action from the event source.
        this.addButton.addActionListener(this);
        this.addAllButton.addActionListener(this);
        this.removeButton.addActionListener(this);
        this.removeAllButton.addActionListener(this);
        // -- selected objects list
        selectedTagList = new ButtonedListPanel();
        // A WorkbenchListModel is required here because several handlers cast the model to it to
        // add, remove, replace and clear entries.
        selectedTagList.setListModel(new WorkbenchListModel());
        selectedTagList.getWorkbenchList().setAllowChange(true);
        selectedTagList.getWorkbenchList().setCellRenderer(new WorkbenchListCellRenderer());
        // Dropping onto the selected list calls drop, which adds whatever is selected in the tree
        // rather than reading the dragged data.
        DropTarget target = new DropTarget(selectedTagList.getWorkbenchList(), this);
        target.setActive(true);
        // Selection in this list refreshes the properties table for the chosen entry.
        selectedTagList.getWorkbenchList().addListSelectionListener(this);
        // Field sized for one column, matching the rule that a delimiter is exactly one character.
        delimiterTextField = new WorkbenchTextField(1);
        applyDelimeterButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_APPLY"));
        applyDelimeterButton.addActionListener(this);

        // -------------Extended Tab Component Creation----------------------//
        etcServerList = new JComboBox<>();
        // Every change of the chooser's selection runs refreshPCoServerTable.
        etcServerList.addActionListener(this);
        etcServerLabel = Workbench.getLocalizer().getJLabel(SELECTED_ETCSERVER, etcServerList);

        // The PCo table is only a chooser, so no cell accepts edits; its status column is written
        // by code.
        mappedPCoServerTableModel = new DefaultTableModel() {
            // Overridden to make cell non-editable
            public boolean isCellEditable(int cellrow, int cellcol) {
                return false;
            }
        };
        mappedPCoServerTable = new AlternatingColorTable();
        mappedPCoServerTable.setModel(mappedPCoServerTableModel);
        mappedPCoServerTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        mappedPCoServerTable.setAutoscrolls(true);
        mappedPCoServerTable.setFocusable(true);
        mappedPCoServerTableSelectionModel = mappedPCoServerTable.getSelectionModel();
        mappedPCoServerTableSelectionModel.addListSelectionListener(this);

        // Two columns: the PCo server name, then the status text that refreshPCoServerStatus
        // rewrites in place.
        mappedPCoServerTableModel.setDataVector(new Object[0][0],
                new Object[]{PCO_SERVER, STATUS});

        selectedTagsForETCAndPCoServer = new ScrollableWorkbenchList();
        // Starts with a plain DefaultListModel; refreshSelectedTags later installs a
        // WorkbenchListModel holding the recorded tags.
        selectedTagsForETCAndPCoServer.getList().setModel(new DefaultListModel());
        selectedTagsForETCAndPCoServer.getList().setAllowChange(false);

        // Every cell reports itself editable so the JCheckBox editor installed on column 0 can be
        // used.
        metadataTableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int cellrow, int cellcol) {
                return true;
            }
        };
        // Starts with no rows; rows appear only once an ETC server and a PCo server are both
        // selected.
        metadataTableModel.setDataVector(setMetadataData(null),
                new Object[]{METADATA});
        metadataTable = new AlternatingColorTable();
        metadataTable.setModel(metadataTableModel);
        metadataTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        metadataTable.setAutoscrolls(true);
        metadataTable.setFocusable(true);
        metadataTableSelectionModel = metadataTable.getSelectionModel();
        metadataTableSelectionModel.addListSelectionListener(this);

        // Renderer and editor belong to the column, and setDataVector recreates the columns, so
        // every later rebuild of the rows installs both again.
        metadataTable.getColumnModel().getColumn(0).setCellRenderer(
                new PropertiesTableCellRenderer());
        metadataTable.getColumnModel().getColumn(0).setCellEditor(
                new DefaultCellEditor(new JCheckBox()));

        // Secondaries list
        secondariesTableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int cellrow, int cellcol) {
                return true;
            }
        };
        // Starts empty for the same reason as the metadata table, and likewise gets its renderer
        // and editor back after each rebuild.
        secondariesTableModel.setDataVector(setSecondariesData(null),
                new Object[]{SECONDARIES});

        secondariesTable = new AlternatingColorTable();
        secondariesTable.setModel(secondariesTableModel);
        secondariesTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        secondariesTable.setAutoscrolls(true);
        secondariesTable.setFocusable(true);
        secondariesTableSelectionModel = secondariesTable.getSelectionModel();
        secondariesTableSelectionModel.addListSelectionListener(this);

        secondariesTable.getColumnModel().getColumn(0).setCellRenderer(
                new PropertiesTableCellRenderer());
        secondariesTable.getColumnModel().getColumn(0).setCellEditor(
                new DefaultCellEditor(new JCheckBox()));

        // Two Select All and Clear All pairs share captions, so actionPerformed tells them apart
        // only by which field fired.
        bSecondarySelectAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_SELECT_ALL"));
        bSecondarySelectAll.addActionListener(this);
        bSecondaryClearAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_ALL"));
        bSecondaryClearAll.addActionListener(this);
        bMetaDataSelectAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_SELECT_ALL"));
        bMetaDataSelectAll.addActionListener(this);
        bMetaDataClearAll = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_ALL"));
        bMetaDataClearAll.addActionListener(this);
        // -------- End Extended Components ---------------------//
        propertiesPanel = new ETCQueryPropertiesPanel(getCategory(), getFile(), this, null);
        // Only one optional field is built, in the same order as the flags; the label is created
        // from the localizer for that field.
        if (enableResolution) {
            resolutionField = new JTextField(10);
            resolutionFieldLabel = Workbench.getLocalizer().getJLabel("XFLD_RESOLUTION", resolutionField);
        } else if (enableTotalizerFactor) {
            integralFactorField = new JTextField(10);
            integralFactorFieldLabel = Workbench.getLocalizer().getJLabel("XFLD_INTEGRAL_FACTOR", integralFactorField);
        }
    }

    /**
     * Builds the Hierarchy tab as a four-column grid: row 0 the server label, row 1 the server
     * list, row 2 the labels for tree, buttons (an empty filler), selected list with delimiter
     * controls and properties, and row 3 the tree, the buttons, the selected list panel and the
     * properties panel.
     */
    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.setBorder(BorderFactory.createEtchedBorder());

        // Preferred sizes give the grid a starting shape; the weights below decide how extra space
        // is shared.
        availableDataServerList.setPreferredSize(new Dimension(600, 150));
        ETCTree.setPreferredSize(new Dimension(300, 150));
        selectedTagList.setPreferredSize(new Dimension(350, 250));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.LINE_START;
        // --- available data servers label/list
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 2;

        // The label spans two columns while the list in the next row spans all four.
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_SERVERS", availableDataServerList.getList()), c);

        c.gridy++;
        c.weighty = 0.0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.BOTH;

        topPanel.add(availableDataServerList, c);

        // --- ETC tree/selected tag label/list

        c.gridy++;
        // From here each component takes one column, with the tree and list columns getting most
        // of the width.
        c.gridwidth = 1;
        c.weightx = .45;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PIC_TREE", ETCTree.getTree()), c);
        c.weightx = .1;
        c.gridwidth = 1;
        // Empty label fills the button column in the label row so the next two labels line up over
        // the list and properties columns.
        topPanel.add(new JLabel(""), c);  // Filler
        c.weightx = .45;

        // Label of the selected objects list together with the delimiter controls
        JPanel childPanel = new JPanel(new GridBagLayout());

        // Nested grid puts the list label at the left and the delimiter controls at the right of
        // the same cell.
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.weightx = .75;
        c1.anchor = GridBagConstraints.LINE_START;
        childPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SELECTED_PIC_OBJECTS",
                        selectedTagList.getWorkbenchList()),
                c1);

        // A default JPanel lays the delimiter label, field and apply button out left to right.
        JPanel delimeterPanel = new JPanel();
        delimeterPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DELIMETER",
                        delimiterTextField),
                c1);
        delimeterPanel.add(delimiterTextField, c1);
        delimeterPanel.add(applyDelimeterButton, c1);
        c1.gridx = 1;
        c1.gridy = 0;
        c1.weightx = .25;
        c1.anchor = GridBagConstraints.FIRST_LINE_END;
        childPanel.add(delimeterPanel, c1);

        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(childPanel, c);

        // Properties label sits in the fourth column above the properties panel.
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PROPERTIES", propertiesPanel), c);

        c.gridy++;
        // Only the row with the tree and lists grows vertically; label rows keep their height.
        c.weighty = 0.3;
        c.weightx = .425;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(ETCTree, c);

        c.weighty = 0.0;
        c.weightx = .0;
        c.fill = GridBagConstraints.NONE;
        // Buttons keep their natural size and take no extra width.
        topPanel.add(createButtonsPanel(), c);

        c.weighty = 0.3;
        c.weightx = .425;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(createSelectedTagPanel(), c);

        topPanel.add(propertiesPanel, c);

        // This panel becomes its own focus cycle, ordered as the server list, the selected list,
        // its buttons and then its field.
        topPanel.setFocusCycleRoot(true);
        List list = new ArrayList();
        list.add(availableDataServerList.getList());
        list.add(selectedTagList.getWorkbenchList());
        list.addAll(selectedTagList.getButtons());
        list.add(selectedTagList.getField());
        topPanel.setFocusTraversalPolicy(
                new WorkbenchFocusTraversalPolicy(list, ActionPanel.getActionTree(),
                        selectedTagList.getField()));
        return topPanel;
    }


    /**
     * Stacks the four list buttons in one column, each centered at its natural size inside a
     * raised bevel.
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
        panel.add(addButton, c);
        c.gridy++;
        panel.add(addAllButton, c);
        c.gridy++;
        panel.add(removeButton, c);
        c.gridy++;
        panel.add(removeAllButton, c);
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        return panel;
    }

    /**
     * Wraps the selected list in an etched border and, for modes that need it, adds a second row
     * with the resolution or integral factor label and field.
     */
    private JPanel createSelectedTagPanel() {
        JPanel parentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridy = 0;

        JPanel selectedTagPanel = new JPanel(new BorderLayout());
        selectedTagPanel.add(selectedTagList, BorderLayout.CENTER);
        selectedTagPanel.setBorder(BorderFactory.createEtchedBorder());
        parentPanel.add(selectedTagPanel, c);

        // This branch and populate use the same flag order, so the field shown here is the one
        // whose value is loaded.
        if (enableResolution) {
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridy++;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            JPanel panel = new JPanel();
            panel.add(resolutionFieldLabel);
            panel.add(resolutionField);
            parentPanel.add(panel, c);
        } else if (enableTotalizerFactor) {
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridy++;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            JPanel panel = new JPanel();
            panel.add(integralFactorFieldLabel);
            panel.add(integralFactorField);
            parentPanel.add(panel, c);
        }

        return parentPanel;
    }

    /**
     * Lays out the various Swing GUI Components.
     */
    @Override
    protected void layoutObjects() {
        // The whole panel is one grid cell holding the tab pane, filling all space.
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        add(createTabbedPane(), c);
    }

    /**
     * Adds Hierarchy at index 0 and Extended at index 1. The change listener is attached after
     * setSelectedIndex(0), so building the tabs does not reach stateChanged.
     */
    private Component createTabbedPane() {
        tabbedPane = new JTabbedPane();

        tabbedPane.addTab(Workbench.getLocalizer().getLabel("XFLD_HIERARCHY"), createHierarchyPanel());
        tabbedPane.addTab(Workbench.getLocalizer().getLabel("XFLD_EXTENDED"), createExtendedPanel());
        tabbedPane.setSelectedIndex(0);

        // Setting listener
        tabbedPane.addChangeListener(this);
        return tabbedPane;
    }

    /**
     * Hierarchy tab: a single cell holding the top panel built by createTopPanel.
     */
    private Component createHierarchyPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.gridwidth = 4;
        c.gridheight = 4;
        c.weightx = 1.0;
        c.weighty = .7;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;

        panel.add(createTopPanel(), c);
        return panel;

    }

    /**
     * Row 0 holds the server chooser; row 1 places the PCo/tags column, the secondaries column and
     * the metadata column side by side with equal weight.
     */
    private Component createExtendedPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;

        // top panel
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.weightx = 1.0;
        panel.add(createExtendedTopPanel(), c);

        // left/center/right panels
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panel.add(createExtendedLeftPanel(), c);
        panel.add(createExtendedCenterPanel(), c);
        panel.add(createExtendedRightPanel(), c);
        return panel;
    }

    /**
     * Chooser row: the label keeps its size and the combo box stretches across the rest.
     */
    private Component createExtendedTopPanel() {
        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        // --- Catalog Server label/list
        c.gridy = 0;
        c.weightx = .0;
        c.weighty = 0.0;
        topPanel.add(etcServerLabel, c);
        c.weightx = .8;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(etcServerList, c);
        return topPanel;
    }

    /**
     * Left column of the Extended tab: the PCo server table on top and, under its label, the tags
     * recorded for the chosen server pair.
     */
    private Component createExtendedLeftPanel() {
        JPanel leftPanel = new JPanel(new GridBagLayout());

        // 290 + 30 gives 320, the same width as the center and right columns.
        Dimension dim = new Dimension(290 + 30, 400);
        leftPanel.setMinimumSize(dim);
        leftPanel.setPreferredSize(dim);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.LINE_START;
        // --- Mapped Pco Server label/list
        JScrollPane mappedPCoServerScroll = new JScrollPane(mappedPCoServerTable);
        mappedPCoServerScroll.setAutoscrolls(true);
        mappedPCoServerScroll.setPreferredSize(new Dimension(320, 200));

        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        leftPanel.add(mappedPCoServerScroll, c);
        c.gridy++;
        c.weighty = .0;
        leftPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SELECTED_TAGS", selectedTagsForETCAndPCoServer.getList()), c);
        c.gridy++;
        c.weighty = 1.0;
        JScrollPane scroll = new JScrollPane(selectedTagsForETCAndPCoServer);
        scroll.setAutoscrolls(true);
        scroll.setPreferredSize(new Dimension(320, 200));
        leftPanel.add(scroll, c);
        return leftPanel;
    }

    /**
     * Center column: the secondaries table fills the space, with its Select All and Clear All
     * buttons at the bottom right.
     */
    private JPanel createExtendedCenterPanel() {
        JPanel leftPanel = new JPanel(new GridBagLayout());
        Dimension dim = new Dimension(320, 400);
        leftPanel.setMinimumSize(dim);
        leftPanel.setPreferredSize(dim);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.LINE_START;
        // --- secondaries table
        JScrollPane scroll = new JScrollPane(secondariesTable);
        scroll.setAutoscrolls(true);
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        leftPanel.add(scroll, c);
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = .0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        leftPanel.add(createExtendedCenterPanelBottomButtons(), c);
        return leftPanel;
    }

    /**
     * Button row for the secondaries table, placed side by side at the trailing edge.
     */
    private JPanel createExtendedCenterPanelBottomButtons() {
        JPanel leftButtonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;
        c.anchor = GridBagConstraints.LINE_END;
        c.weightx = .0;
        c.gridy = 0;
        leftButtonPanel.add(bSecondarySelectAll, c);
        leftButtonPanel.add(bSecondaryClearAll, c);
        return leftButtonPanel;
    }

    /**
     * Right column: the metadata table with its Select All and Clear All buttons at the bottom
     * right.
     */
    private JPanel createExtendedRightPanel() {
        JPanel rightPanel = new JPanel(new GridBagLayout());
        Dimension dim = new Dimension(320, 400);
        rightPanel.setMinimumSize(dim);
        rightPanel.setPreferredSize(dim);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.LINE_START;
        //--- Metadata panel
        JScrollPane scroll = new JScrollPane(metadataTable);
        scroll.setAutoscrolls(true);
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        rightPanel.add(scroll, c);

        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        rightPanel.add(createExtendedRightPanelButtons(), c);
        return rightPanel;
    }

    /**
     * Button row for the metadata table, laid out like the secondaries buttons.
     */
    private JPanel createExtendedRightPanelButtons() {
        JPanel rightButtonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;
        c.anchor = GridBagConstraints.LINE_END;
        c.weightx = 0.0;
        c.gridy = 0;
        rightButtonPanel.add(bMetaDataSelectAll, c);
        rightButtonPanel.add(bMetaDataClearAll, c);
        return rightButtonPanel;
    }

    /**
     * Initializes the various Swing GUI Components.
     *
     * @param category The current category in the Illuminator gui.
     * @param file     The Illuminator file information object for the current file.
     */
    @Override
    public void populate(ICategory category, IFileInfo file) {
        // Only query template files are filled in; for a null file or any other type the panel
        // stays empty.
        if ((file == null) || (file.getType() != IFileInfo.QUERY_TEMPLATE_TYPE)) {
            return;
        }
        // The server list loads through a background worker, while the saved entries load right
        // away in refreshSelectedTagList.
        refreshAvailableServerList();
        refreshSelectedTagList();
        // A missing or empty delimiter defaults to "." and is written back, so later reads of
        // NamespaceDelimeter match the text field.
        String delimeter = ((TemplateInfo) file).getValue("NamespaceDelimeter");
        if (StringUtil.isNullOrEmpty(delimeter)) {
            delimeter = ".";
            ((TemplateInfo) file).setValue("NamespaceDelimeter", delimeter);
        }
        // oldDelimiter starts equal to the saved delimiter, since every loaded entry uses it.
        oldDelimiter = delimeter;
        delimiterTextField.setText(delimeter);
        // Shows the saved value in the optional field; its document listener is not attached yet,
        // so this setText does not write back to the template.
        if (enableResolution) {
            resolutionField.setText(((TemplateInfo) file).getValue("Resolution"));
        } else if (enableTotalizerFactor) {
            integralFactorField.setText(((TemplateInfo) file).getValue("IntegralFactor"));
        }
    }

    /**
     * This is responsible for fixing the aliases based on the sorted order of Ranks/Namespaces
     */
    private void resetAliases() {
        String reorderedObjs = selectedTagList.getWorkbenchList().getModel().toString();
        String strAlias = "";
        // An empty list writes an empty SelectedAliases value, clearing every alias.
        if (!StringUtil.isNullOrEmpty(reorderedObjs)) {
            ArrayList<String> aliases = new ArrayList<String>();
            String key = "";
            String value = "";
            // Aliases are paired by position with the list entries, which are taken by splitting
            // the model's text form on commas. Every entry position is checked. Entries
            // without an alias leave an empty slot. For example, entries "Tag:S.A,Tag:S.B" with
            // only the first aliased "x" give "x,".
            for (int i = 0; i < reorderedObjs.split(",").length; i++) {
                if (i < reorderedObjs.split(",").length) {
                    key = reorderedObjs.split(",")[i];
                    // Retrieving value from nameAliasMap .
                    value = nameAliasMap.get(key);
                    aliases.add(value);
                }
            }
            // Building string from aliasList
            for (String alias : aliases) {
                // A missing alias still adds a comma so later aliases keep their positions.
                if (alias != null) {
                    strAlias = strAlias + (alias + ",");
                } else {
                    strAlias = strAlias + ",";
                }
            }
            // Drops the one trailing comma the loop leaves; for aliases [null, "y"] the text ",y,"
            // becomes ",y".
            if (strAlias.toString().endsWith(",")) {
                strAlias = strAlias.toString().substring(0, (strAlias.toString().length() - 1));
            }
        }
        ((TemplateInfo) file).setValue("SelectedAliases", strAlias);
    }

    /**
     * This method populates NameAliasMap with SelectedObjects as KEY <br>
     * and their respective aliases as values.
     */
    private void populateNameAliasMap() {
        // Pairs the i-th object with the i-th alias by position; objects past the last alias get
        // no map entry.
        String selObjects = ((TemplateInfo) file).getValue("SelectedObjects");
        String aliases = ((TemplateInfo) file).getValue("SelectedAliases");
        ArrayList<String> selObjList = new ArrayList<String>(Arrays.asList(selObjects.split(",")));
        for (int i = 0; i < selObjList.size(); i++) {
            // String.split drops trailing empty strings, so "x," yields one alias and the second
            // object is skipped, while ",y" gives the first object an empty alias and the second
            // "y".
            if (i < aliases.split(",").length) {
                nameAliasMap.put(selObjects.split(",")[i], aliases.split(",")[i]);
            }
        }
    }

    /**
     * This method updates the NameAliasMap with the new alias set for it.
     *
     * @param selectedETCObj String
     * @param alias          String
     */
    public void updateNameAliasMap(String selectedETCObj, String alias) {
        // Only the map changes here; SelectedAliases is rewritten from it the next time the list
        // contents change or an entry is removed.
        this.nameAliasMap.put(selectedETCObj, alias);
    }

    /**
     * Adds required change listeners to various Swing GUI components.
     */
    @Override
    public void setupTemplateUpdaters() {
        // The map must be filled before the list listener is added, because that listener's
        // resetAliases rebuilds SelectedAliases from it.
        populateNameAliasMap();
        selectedTagList.getWorkbenchList().getModel().addListDataListener(new ListDataListener() {
            // A change to the contents, such as reordering, or a removal realigns the aliases to
            // the new order. Additions only rewrite SelectedObjects and refresh the properties
            // table.
            public void contentsChanged(ListDataEvent e) {
                setTagsFromTagList();
                resetAliases();
                propertiesPanel.refreshPropertiesTable(getSelectedTag());
            }

            public void intervalAdded(ListDataEvent e) {
                setTagsFromTagList();
                propertiesPanel.refreshPropertiesTable(getSelectedTag());
            }

            public void intervalRemoved(ListDataEvent e) {
                setTagsFromTagList();
                resetAliases();
                propertiesPanel.refreshPropertiesTable(getSelectedTag());
            }
        });
        // Each edit checks the whole text. A non-numeric value shows an error and leaves the
        // previous Resolution value in the template, while an empty field stores an empty string.
        if (enableResolution) {
            resolutionField.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    try {
                        String text = e.getDocument().getText(0, e.getDocument().getLength());
                        if (!StringUtil.isNullOrEmpty(text)) {
                            try {
                                // Parsing only checks the text; the template keeps the text as
                                // typed, so "1e3" is stored as "1e3" rather than "1000.0".
                                Double.parseDouble(text);
                                ((TemplateInfo) file).setValue("Resolution", text);
                            } catch (NumberFormatException ex) {
                                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                        Workbench.getLocalizer().getMessage("VALIDATE_NUMERIC"));
                            }
                        } else {
                            ((TemplateInfo) file).setValue("Resolution", "");
                        }
                    } catch (BadLocationException e1) {
                        // Reading the document's own full range is not expected to fail; a failure
                        // is only logged.
                        ConsoleLogger.error(e1);
                    }
                }

                // Insertions and removals both go through changedUpdate, so every edit gets the
                // same check.
                public void insertUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }

                public void removeUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }
            });
        } else if (enableTotalizerFactor) {
            // Same rules as the resolution field, written to IntegralFactor.
            integralFactorField.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    try {
                        String text = e.getDocument().getText(0, e.getDocument().getLength());
                        if (!StringUtil.isNullOrEmpty(text)) {
                            try {
                                Double.parseDouble(text);
                                ((TemplateInfo) file).setValue("IntegralFactor", text);
                            } catch (NumberFormatException ex) {
                                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                                        Workbench.getLocalizer().getMessage("VALIDATE_NUMERIC"));
                            }
                        } else {
                            ((TemplateInfo) file).setValue("IntegralFactor", "");
                        }
                    } catch (BadLocationException e1) {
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
    }

    /**
     * Adds the selected objects from the TREE to the selected objects list.
     */
    private void addSelectedObjectsFromTreeToList() {
        // With no server selected nothing is added.
        String selectedServerName = getSelectedETCDataServer();
        boolean selObjsContainDelimiter = false;
        if (!StringUtil.isNullOrEmpty(selectedServerName)) {
            TemplateInfo template = (TemplateInfo) getFile();
            // Only the nodes currently selected are added, not their children; the add-all button
            // handles subtrees.
            java.util.List selectedNodes = ETCTree.getTree().getSelectedNodes();
            Iterator itr1 = selectedNodes.iterator();
            while (itr1.hasNext()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) itr1.next();
                String objectPath = ETCTree.getTree().getPathForNode(node);
                String delimiter = template.getValue("NamespaceDelimeter");
                // Nodes whose path already contains the delimiter are skipped and flagged; one
                // warning after the loop covers all of them.
                if (!objectPath.contains(delimiter)) {
                    // Server name, delimiter, then the tree path with its slashes turned into the
                    // delimiter: path "Area/Tank1" on server "S" with "." gives "S.Area.Tank1".
                    String namespace = selectedServerName + delimiter
                            + StringUtil.replace(objectPath, "/", delimiter, true);
                    if (!StringUtil.isNullOrEmpty(namespace)) {
                        JLabel label = new JLabel(namespace);
                        // Tag nodes get the Tag: prefix and group nodes the Group: prefix; any
                        // other node type adds nothing to the model.
                        if (node instanceof TagNode) {
                            ((WorkbenchListModel) selectedTagList.getWorkbenchList().getModel()).add("Tag:" + namespace);
                        } else if (node instanceof GroupNode) {
                            ((WorkbenchListModel) selectedTagList.getWorkbenchList().getModel()).add("Group:" + namespace);
                        }
                        selectedTagList.getWorkbenchList().add(label);
                    }
                } else {
                    selObjsContainDelimiter = true;
                }

            }
            if (selObjsContainDelimiter) {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getError("SELECTED_OBJECTS_CONTAIN_NAMESPACE_DELIMITER"));
            }
        }
    }

    /**
     * Adds Selected Groups/Tag (Recursively) from the TREE to the selected objects list.
     */
    private void addSelectedObjectsHierarchyFromTreeToList() throws Exception {
        // Everything found is collected here first and added to the list in one call at the end.
        List<String> addNodes = new ArrayList<String>();

        boolean selObjsContainDelimiter = false;
        String selectedServerName = getSelectedETCDataServer();
        if (!StringUtil.isNullOrEmpty(selectedServerName)) {
            TemplateInfo template = (TemplateInfo) getFile();
            List selectedNodes = ETCTree.getTree().getSelectedNodes();
            Map<String, Object> map;
            Iterator itr1 = selectedNodes.iterator();
            List<String> namespaces;

            while (itr1.hasNext()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) itr1.next();
                // TagNode always reports a leaf and GroupNode never does, so a leaf adds just its
                // own Tag: entry.
                if (node.isLeaf()) {
                    String objectPath = ETCTree.getTree().getPathForNode(node);
                    String delimiter = template.getValue("NamespaceDelimeter");
                    if (!objectPath.contains(delimiter)) {
                        String namespace = selectedServerName + delimiter
                                + StringUtil.replace(objectPath, "/", delimiter, true);
                        addNodes.add("Tag:" + namespace);
                    } else {
                        selObjsContainDelimiter = true;
                    }
                } else {
                    // A group expands through getChildNamespaces into its own Group: entry, the
                    // tags under it and every subgroup already loaded in the tree.
                    map = getChildNamespaces(node);
                    if (map.containsKey("CHILD_NAMESPACES")) {
                        addNodes.addAll((List<String>) map.get("CHILD_NAMESPACES"));
                    }
                    if (map.containsKey("SELECTED_OBJS_CONTAIN_DELIMETER")) {
                        selObjsContainDelimiter = true;
                    }
                    namespaces = (List<String>) map.get("CHILD_NAMESPACES");
                }
            }
        }

        // The warning comes before the collected entries are added; flagged nodes are left out of
        // the list.
        if (selObjsContainDelimiter) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getError("SELECTED_OBJECTS_CONTAIN_NAMESPACE_DELIMITER"));
        }
        // With no server selected this adds an empty array.
        List<String> listOfNamespaces = new ArrayList<String>(addNodes);
        ((WorkbenchListModel) selectedTagList.getWorkbenchList().getModel()).add(listOfNamespaces.toArray());
    }

    /**
     * Gets Child Namespaces (Recursively). This method is called from addSelectedObjectsHierarchyFromTreeToList
     */
    private Map<String, Object> getChildNamespaces(DefaultMutableTreeNode node) throws Exception {
        // The result always holds CHILD_NAMESPACES, possibly empty;
        // SELECTED_OBJS_CONTAIN_DELIMETER appears only when some group path or tag name contained
        // the delimiter.
        Map retrunMap = new HashMap<String, Object>();
        List<String> addNodes = new ArrayList<String>();
        boolean selObjsContainDelimiter = false;
        if (node != null) {
            String selectedDataServer = getSelectedETCDataServer();
            TemplateInfo template = (TemplateInfo) getFile();
            String delimiter = template.getValue("NamespaceDelimeter");
            String nodePath = ETCTree.getTree().getPathForNode(node);
            // A group whose path holds the delimiter is skipped together with its whole subtree.
            if (nodePath.contains(delimiter)) {
                selObjsContainDelimiter = true;
            } else {
                String nodeNamespace = selectedDataServer
                        + delimiter
                        + StringUtil.replace(nodePath, "/",
                        delimiter, true);
                addNodes.add("Group:" + nodeNamespace);
                // Tags come from the server rather than the tree, so tags of a group that was
                // never expanded are included; the arguments match those used by
                // refreshTagsUnderGroup.
                Map args = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true",
                        "Server=" + selectedDataServer,
                        "Connector=",
                        "NameSpace=" + nodePath,
                        "Mask=",
                        "Mode=TagList",
                        "RowCount=250"});
                // Runs on the thread that handled the button press, so add-all waits for one tag
                // request per group in the subtree.
                Object[] tagList = tagListPopulator.get(template, args, "");
                for (int i = 0; i < tagList.length; i++) {
                    Object tag = tagList[i];
                    if (tag instanceof DescribedItem) {
                        String name = ((DescribedItem) tag).getName();
                        // A tag name holding the delimiter is skipped; others become server, group
                        // path and name joined by the delimiter, for example "Tag:S.Area.Tank1".
                        if (name.contains(delimiter)) {
                            selObjsContainDelimiter = true;
                        } else {
                            String namespace = selectedDataServer + delimiter + StringUtil.replace(nodePath,
                                    "/", delimiter, true) + delimiter + name;
                            addNodes.add("Tag:" + namespace);
                        }
                    }
                }
                int index;
                int noOfChildren = node.getChildCount();
                // Only subgroups already loaded in the tree are walked; leaf children are skipped
                // because the tag request above already listed the tags.
                for (index = 0; index < noOfChildren; index++) {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(index);
                    if (!childNode.isLeaf()) {
                        Map map = getChildNamespaces(childNode);
                        if (map.containsKey("SELECTED_OBJS_CONTAIN_DELIMETER")) {
                            selObjsContainDelimiter = true;
                        }
                        if (map.containsKey("CHILD_NAMESPACES")) {
                            addNodes.addAll((List<String>) map.get("CHILD_NAMESPACES"));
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
     * Refreshes list of available ETC servers.
     */
    private void refreshAvailableServerList() {
        //Populate list of available data servers in the background
        final TemplateInfo template = (TemplateInfo) getFile();
        // construct fetches the server list, logging a failure as a warning and returning null;
        // finished then installs whatever came back.
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                Object[] serverList = null;
                try {
                    serverList = template.getServerList();
                } catch (Exception e) {
                    ConsoleLogger.warn(e);
                }
                return serverList;
            }

            public void finished() {
                Object[] serverList = (Object[]) this.get();
                // Selecting the first server fires valueChanged, which loads that server's group
                // tree.
                availableDataServerList.getList().setModel(new WorkbenchListModel(serverList));
                if ((serverList != null) && (serverList.length > 0)) {
                    availableDataServerList.getList().setSelectedIndex(0);
                }
            }
        };
        // A loading placeholder stays in the list until finished replaces it.
        availableDataServerList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
        worker.start();
    }

    /**
     * Refreshes list of selected ETC tags.
     */
    private void refreshSelectedTagList() {
        TemplateInfo template = (TemplateInfo) getFile();
        ETCQueryPropertiesInfo etcQueryPropInfo = ((TemplateInfo) file)
                .getEtcQueryPropertiesInfo();
        String selectedObjects = template.getValue("SelectedObjects");
        // No saved objects: the list stays empty and the template is untouched.
        if (StringUtil.isNullOrEmpty(selectedObjects)) {
            return;
        }
        String[] selectedObjectsArray = selectedObjects.split(",");
        List<String> objectsWithoutType = new ArrayList<String>();
        List<String> objectsWithType = new ArrayList<String>();
        for (int i = 0; i < selectedObjectsArray.length; i++) {
            String selectedObject = selectedObjectsArray[i];
            // Entries without a Tag: or Group: prefix are dropped, their stored properties object
            // is removed, and all of them are named in one warning.
            if (!selectedObject.startsWith("Tag:")
                    && !selectedObject.startsWith("Group:")) {
                objectsWithoutType.add(selectedObject);
                // Delete ETC Properties Object
                ETCQueryObjectPropertiesInfo etcQueryPropObject = etcQueryPropInfo
                        .getETCObject(selectedObject);
                if (etcQueryPropObject != null) {
                    etcQueryPropInfo.getListOfETCObjects().remove(
                            etcQueryPropObject);
                }
            } else {
                objectsWithType.add(selectedObject);
            }
        }
        if (!objectsWithoutType.isEmpty()) {
            WorkbenchOptionPane
                    .showWarningDialog(WorkbenchFrame.getInstance(), Workbench
                            .getLocalizer()
                            .getError(
                                    "OBJECTS_NOT_FOUND_IN_PIC",
                                    WorkbenchUtils
                                            .arrayToString(objectsWithoutType
                                                    .toArray())));
        }
        if (!objectsWithType.isEmpty()) {
            selectedTagList.getWorkbenchList().getWorkbenchListModel()
                    .addObjects(objectsWithType.toArray());
            // SelectedObjects is rewritten to hold only the typed entries; when every entry was
            // untyped, the old text stays.
            template.setValue("SelectedObjects",
                    WorkbenchUtils.arrayToString(objectsWithType.toArray()));
        }
    }


    /**
     * Stores the typed objects of the selected list in the template and drops entries without a type prefix.
     */
    public final void setTagsFromTagList() {
        // Marks the Extended tab out of date so its server list reloads on the next visit.
        selectedTagsChanged = true;
        List<String> selectedETCObjects = new ArrayList<String>();
        List<String> objectsWithoutType = new ArrayList<String>();
        int size = selectedTagList.getWorkbenchList().getModel().getSize();
        for (int index = 0; index < size; index++) {
            String name = (String) selectedTagList.getWorkbenchList().getModel().getElementAt(index);
            if (!name.startsWith("Tag:") && !name.startsWith("Group:")) {
                objectsWithoutType.add(name);
                // After removing at index, stepping back one and re-reading the size makes the
                // next pass read the element that moved into this slot; with [Tag:A, X, Group:B],
                // X goes at 1 and Group:B is read at 1 next.
                selectedTagList.getWorkbenchList().getWorkbenchListModel().remove(index);
                index--;
                size = selectedTagList.getWorkbenchList().getModel().getSize();
            } else {
                selectedETCObjects.add(name);
            }
        }
        TemplateInfo template = (TemplateInfo) getFile();
        // Stored as the text that refreshSelectedTagList and populateNameAliasMap later split on
        // commas.
        String selectedObjects = WorkbenchUtils.arrayToString(selectedETCObjects.toArray());
        template.setValue("SelectedObjects", selectedObjects);
        if (!objectsWithoutType.isEmpty()) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getError("OBJECTS_NOT_FOUND_IN_PIC",
                            WorkbenchUtils.arrayToString(objectsWithoutType.toArray())));
        }
        // Lets the properties panel bring its per-object properties in line with the current list.
        propertiesPanel.refreshETCPropertiesInfoObject(selectedTagList.getWorkbenchList()
                .getWorkbenchListModel());
    }

    /**
     * Refreshes list of catalog servers to contain the connected catalog server from the selected object list.
     * Invoked when changing to EXTENDED TAB.
     */
    private void refreshETCServerList() {
        // The empty entry added first becomes the selected item, so no server is active after a
        // refresh until the user picks one.
        etcServerList.removeAllItems();
        TemplateInfo template = (TemplateInfo) getFile();
        String delimiter = template.getValue("NamespaceDelimeter");
        //-- Empty ETC Server
        etcServerList.addItem("");
        // The set removes duplicates, so ten tags on one server give one entry; the combo order
        // follows the set's iteration order, not the list's.
        Set<String> setOfETCServers = new HashSet<String>();
        for (int index = 0; index < selectedTagList.getWorkbenchList().getModel().getSize(); index++) {
            String selectedTag = (String) selectedTagList.getWorkbenchList().getModel().getElementAt(index);
            String namespace = null;
            if (selectedTag.startsWith("Tag:")) {
                namespace = selectedTag.substring("Tag:".length());
            } else if (selectedTag.startsWith("Group:")) {
                namespace = selectedTag.substring("Group:".length());
            } else {
                namespace = selectedTag;
            }
            // The server is the text before the first delimiter: "Tag:S.Area.Tank1" with "."
            // yields "S".
            String serverName = namespace.substring(0, namespace.indexOf(delimiter));
            setOfETCServers.add(serverName);
        }

        Iterator<String> itr1 = setOfETCServers.iterator();
        while (itr1.hasNext()) {
            String etcServer = itr1.next();
            etcServerList.addItem(etcServer);
        }
    }

    /**
     * Refreshes the PCo Server Table
     */
    private void refreshPCoServerTable() {
        // The populator is called for the chosen server first; the rows are then built from the
        // template's ETC query info by setMappedPCoServerData.
        TemplateInfo template = (TemplateInfo) getFile();
        Object obj = etcServerList.getSelectedItem();

        String etcServer = WorkbenchUtils.getStringForObject(obj);
        try {
            if (!StringUtil.isNullOrEmpty(etcServer)) {
                pcoServerPropulator.get(template, etcServer);
            }
        } catch (Exception e) {
            // A failed fetch is reported in the status bar and the log, and the table is still
            // rebuilt from what the template holds.
            WorkbenchFrame.getStatusBar().addErrorMessage("Error Fetching PCO Servers", e);
            ConsoleLogger.error(e);
        }
        // Replacing the data vector clears the row selection, so the follow-up refresh finds no
        // PCo server and empties the metadata and secondaries tables.
        mappedPCoServerTableModel.setDataVector(setMappedPCoServerData(),
                new Object[]{PCO_SERVER, STATUS});

        // Refresh Metadata and Secondaries
        refreshMetaDataAndSecondaries();
    }


    /**
     * Refresh Metadata and secondariesTable
     */
    private void refreshMetaDataAndSecondaries() {
        // Needs both an ETC server and a PCo server; otherwise both maps and tables are emptied.
        TemplateInfo template = (TemplateInfo) getFile();
        String etcServer = (String) etcServerList.getSelectedItem();
        String pcoServer = getSelectedPCoServer();

        if (!StringUtil.isNullOrEmpty(etcServer) && !StringUtil.isNullOrEmpty(pcoServer)) {
            try {
                Map<String, List<String>> map;

                // Show a loading placeholder while fetching
                Object[][] obj = new Object[1][1];
                obj[0][0] = WorkbenchUtils.LOADING_CONSTANT;
                metadataTableModel.setDataVector(obj, new Object[]{METADATA});
                secondariesTableModel.setDataVector(obj, new Object[]{SECONDARIES});

                // The returned names decide what rows exist; their ticked state comes from what
                // the ETC query info already records for this server pair.
                map = metadataAndSecondariesPopulator.get(template, etcServer, pcoServer);
                // A null map leaves the placeholder rows shown above in place.
                if (map != null) {
                    List<String> metadataList = map.get("MetadataList");
                    List<String> secondaryList = map.get("SecondaryList");
                    metaData.clear();
                    secondaries.clear();

                    if (metadataList != null) {
                        for (Object meta : metadataList) {
                            // A name is ticked when the template's selected metadata for this
                            // ETC/PCo pair already contains it.
                            metaData.put((String) meta, template.getEtcQueryInfo().getSelectedMetadata(etcServer, pcoServer).contains(meta));
                        }
                        // Rebuilding the rows recreates the column, so the checkbox renderer and
                        // editor are set again.
                        metadataTableModel.setDataVector(setMetadataData(metaData), new Object[]{METADATA});
                        metadataTable.getColumnModel().getColumn(0).setCellRenderer(
                                new PropertiesTableCellRenderer());
                        metadataTable.getColumnModel().getColumn(0).setCellEditor(
                                new DefaultCellEditor(new JCheckBox()));
                    } else {
                        metadataTableModel.setDataVector(setMetadataData(null), new Object[]{METADATA});
                    }
                    if (secondaryList != null) {
                        for (Object scnd : secondaryList) {
                            // A secondary is ticked when the template's selected secondaries for
                            // this pair already contain it.
                            secondaries.put((String) scnd, template.getEtcQueryInfo().getSelectedSecondaries(etcServer, pcoServer).contains(scnd));
                        }
                        secondariesTableModel.setDataVector(setSecondariesData(secondaries), new Object[]{SECONDARIES});
                        secondariesTable.getColumnModel().getColumn(0).setCellRenderer(
                                new PropertiesTableCellRenderer());
                        secondariesTable.getColumnModel().getColumn(0).setCellEditor(
                                new DefaultCellEditor(new JCheckBox()));
                    } else {
                        secondariesTableModel.setDataVector(setSecondariesData(null), new Object[]{SECONDARIES});
                    }
                }
            } catch (Exception e) {
                // On failure both maps and tables are emptied so no stale rows remain, and the
                // error goes to the status bar and the log.
                metaData.clear();
                secondaries.clear();
                metadataTableModel.setDataVector(setMetadataData(null), new Object[]{METADATA});
                secondariesTableModel.setDataVector(setSecondariesData(null), new Object[]{SECONDARIES});
                WorkbenchFrame.getStatusBar().addErrorMessage("Error Fetching Metadata and Secondaries", e);
                ConsoleLogger.error(e);
            }
        } else {
            metaData.clear();
            secondaries.clear();
            metadataTableModel.setDataVector(setMetadataData(null), new Object[]{METADATA});
            secondariesTableModel.setDataVector(setSecondariesData(null), new Object[]{SECONDARIES});
        }
    }

    /**
     * Refresh the selected tags
     */
    private void refreshSelectedTags() {
        TemplateInfo template = (TemplateInfo) getFile();
        String etcServer = (String) etcServerList.getSelectedItem();
        String pcoServer = getSelectedPCoServer();
        if (!StringUtil.isNullOrEmpty(etcServer) && !StringUtil.isNullOrEmpty(pcoServer)) {
            // Shows the tags the ETC query info records for this server pair.
            Set<String> selectedTags = template.getEtcQueryInfo().getSelectedTags(etcServer, pcoServer);
            selectedTagsForETCAndPCoServer.getList().setModel(new WorkbenchListModel(selectedTags.toArray()));
        } else {
            // Without a full pair the list is emptied in place, provided it already holds a
            // WorkbenchListModel.
            if (selectedTagsForETCAndPCoServer.getList().getWorkbenchListModel() != null) {
                selectedTagsForETCAndPCoServer.getList().getWorkbenchListModel().removeAll();
            }
        }
    }

    /**
     * Button to Select All Metadata
     */
    private void selectAllMetadata() {
        TemplateInfo template = (TemplateInfo) getFile();
        String etcServer = (String) etcServerList.getSelectedItem();
        String pcoServer = getSelectedPCoServer();
        // Nothing happens until both an ETC server and a PCo server are selected.
        if (!StringUtil.isNullOrEmpty(etcServer) && !StringUtil.isNullOrEmpty(pcoServer)) {
            // Adds every listed name to the template's set, ticks each name in the local map, and
            // rebuilds the rows from the map.
            template.getEtcQueryInfo().getSelectedMetadata(etcServer, pcoServer).addAll(metaData.keySet());
            for (String key : metaData.keySet()) {
                metaData.put(key, true);
            }
            metadataTableModel.setDataVector(setMetadataData(metaData), new Object[]{METADATA});
            metadataTable.getColumnModel().getColumn(0).setCellRenderer(
                    new PropertiesTableCellRenderer());
            metadataTable.getColumnModel().getColumn(0).setCellEditor(
                    new DefaultCellEditor(new JCheckBox()));
        }
    }

    /**
     * Button to Clear All Metadata
     */
    private void clearAllMetadata() {
        TemplateInfo template = (TemplateInfo) getFile();
        String etcServer = (String) etcServerList.getSelectedItem();
        String pcoServer = getSelectedPCoServer();
        if (!StringUtil.isNullOrEmpty(etcServer) && !StringUtil.isNullOrEmpty(pcoServer)) {
            // Empties the template's set for this pair; the names stay in the table, unticked.
            template.getEtcQueryInfo().getSelectedMetadata(etcServer, pcoServer).clear();
            for (String key : metaData.keySet()) {
                metaData.put(key, false);
            }
            metadataTableModel.setDataVector(setMetadataData(metaData), new Object[]{METADATA});
            metadataTable.getColumnModel().getColumn(0).setCellRenderer(
                    new PropertiesTableCellRenderer());
            metadataTable.getColumnModel().getColumn(0).setCellEditor(
                    new DefaultCellEditor(new JCheckBox()));
        }
    }

    /**
     * Button to Select All Secondaries
     */
    private void selectAllSecondary() {
        TemplateInfo template = (TemplateInfo) getFile();
        String etcServer = (String) etcServerList.getSelectedItem();
        String pcoServer = getSelectedPCoServer();
        if (!StringUtil.isNullOrEmpty(etcServer) && !StringUtil.isNullOrEmpty(pcoServer)) {
            // Adds every listed secondary to the template's set for this pair and ticks each one
            // in the local map.
            template.getEtcQueryInfo().getSelectedSecondaries(etcServer, pcoServer).addAll(secondaries.keySet());
            for (String key : secondaries.keySet()) {
                secondaries.put(key, true);
            }
            secondariesTableModel.setDataVector(setSecondariesData(secondaries), new Object[]{SECONDARIES});
            secondariesTable.getColumnModel().getColumn(0).setCellRenderer(
                    new PropertiesTableCellRenderer());
            secondariesTable.getColumnModel().getColumn(0).setCellEditor(
                    new DefaultCellEditor(new JCheckBox()));
        }
    }

    /**
     * Button to Clear All Secondaries
     */
    private void clearAllSecondary() {
        TemplateInfo template = (TemplateInfo) getFile();
        String etcServer = (String) etcServerList.getSelectedItem();
        String pcoServer = getSelectedPCoServer();
        if (!StringUtil.isNullOrEmpty(etcServer) && !StringUtil.isNullOrEmpty(pcoServer)) {
            // Empties the template's secondaries for this pair; the rows remain, unticked.
            template.getEtcQueryInfo().getSelectedSecondaries(etcServer, pcoServer).clear();
            for (String key : secondaries.keySet()) {
                secondaries.put(key, false);
            }
            secondariesTableModel.setDataVector(setSecondariesData(secondaries), new Object[]{SECONDARIES});
            secondariesTable.getColumnModel().getColumn(0).setCellRenderer(
                    new PropertiesTableCellRenderer());
            secondariesTable.getColumnModel().getColumn(0).setCellEditor(
                    new DefaultCellEditor(new JCheckBox()));
        }
    }

    /**
     * Set Metadata Panel
     */
    private Object[][] setMetadataData(Map<String, Boolean> metadata) {
        // A null map gives an empty table; otherwise one row per key, in the map's sorted order,
        // holding a JCheckBox with the key as text and the map value as its tick.
        if (metadata == null) {
            return new Object[0][0];
        }
        Object[][] obj = new Object[metadata.size()][1];
        int i = 0;
        for (String key : metadata.keySet()) {
            obj[i][0] = new JCheckBox(key, metadata.get(key));
            i++;
        }
        return obj;
    }

    /**
     * Set Secondaries Panel
     */
    private Object[][] setSecondariesData(Map<String, Boolean> secondaries) {
        // Same layout as setMetadataData, built from the secondaries map.
        if (secondaries == null) {
            return new Object[0][0];
        }
        Object[][] obj = new Object[secondaries.size()][1];
        int i = 0;
        for (String key : secondaries.keySet()) {
            obj[i][0] = new JCheckBox(key, secondaries.get(key));
            i++;
        }
        return obj;
    }

    /**
     * Get Data for PCoServer Table.
     */
    private Object[][] setMappedPCoServerData() {
        Object[][] obj = null;
        TemplateInfo template = (TemplateInfo) getFile();
        String etcServerName = (String) etcServerList.getSelectedItem();

        // An empty name, or an ETC server the query info does not know, gives zero rows.
        if (etcServerName != null && etcServerName.length() > 0 && !etcServerName.equals("")) {
            ETCQueryETCServerInfo etcServer = template.getEtcQueryInfo().getETCServer(etcServerName);
            if (etcServer != null) {
                List<ETCQueryPCoServerInfo> listOfPCoServers = etcServer.getPcoServers();
                if (listOfPCoServers != null && listOfPCoServers.size() > 0) {
                    obj = new Object[listOfPCoServers.size()][2];
                    for (int index = 0; index < listOfPCoServers.size(); index++) {
                        ETCQueryPCoServerInfo pcoServer = listOfPCoServers.get(index);
                        obj[index][0] = pcoServer.getPcoServerName();
                        // The status column shows the CONFIGURED label when the ETC query info
                        // reports the pair as configured, and is blank otherwise.
                        if (template.getEtcQueryInfo().isPCoServerConfigured(etcServerName, pcoServer.getPcoServerName())) {
                            obj[index][1] = CONFIGURED;
                        } else {
                            obj[index][1] = "";
                        }
                    }
                }
            }

        }
        if (obj == null) {
            obj = new Object[0][0];
        }
        return obj;
    }

    /**
     * Returns  selected PCo server in table.
     *
     * @return PCoServer
     */
    private String getSelectedPCoServer() {
        // Returns an empty string, not null, when the table is empty or has no selection; callers
        // test it with isNullOrEmpty.
        String pcoServer = "";
        if (mappedPCoServerTableModel.getRowCount() > 0) {
            int selectedRow = mappedPCoServerTable.getSelectedRow();
            if (selectedRow > -1) {
                pcoServer = (String) mappedPCoServerTable.getValueAt(selectedRow, 0);
            }
        }
        return pcoServer;
    }


    /**
     * Refresh PCoServerTable Status
     */
    private void refreshPCoServerStatus() {
        TemplateInfo template = (TemplateInfo) getFile();
        String etcServer = (String) etcServerList.getSelectedItem();
        if (!StringUtil.isNullOrEmpty(etcServer)) {
            // Rewrites the status cell of each row directly in the model's data vector.
            for (int index = 0; index < mappedPCoServerTableModel.getDataVector().size(); index++) {
                String pcoServer = (String) (mappedPCoServerTableModel.getDataVector().elementAt(index)).elementAt(0);

                // A row is marked configured when either selected set is non-empty and blanked
                // only when both sets exist and are empty; any other case leaves the cell as it
                // was.
                if ((template.getEtcQueryInfo().getSelectedMetadata(etcServer, pcoServer) != null &&
                        template.getEtcQueryInfo().getSelectedMetadata(etcServer, pcoServer).size() > 0) ||
                        (template.getEtcQueryInfo().getSelectedSecondaries(etcServer, pcoServer) != null &&
                                template.getEtcQueryInfo().getSelectedSecondaries(etcServer, pcoServer).size() > 0)) {
                    mappedPCoServerTableModel.getDataVector().elementAt(index).set(1, CONFIGURED);
                } else if (template.getEtcQueryInfo().getSelectedMetadata(etcServer, pcoServer) != null &&
                        template.getEtcQueryInfo().getSelectedMetadata(etcServer, pcoServer).size() == 0 &&
                        template.getEtcQueryInfo().getSelectedSecondaries(etcServer, pcoServer) != null &&
                        template.getEtcQueryInfo().getSelectedSecondaries(etcServer, pcoServer).size() == 0) {
                    mappedPCoServerTableModel.getDataVector().elementAt(index).set(1, "");
                }
            }
        }

    }

    /**
     * Returns the selected server name, or null when none is selected.
     */
    private String getSelectedETCDataServer() {
        Object obj = availableDataServerList.getList().getSelectedValue();
        if (obj != null) {
            return (String) obj;
        } else {
            return null;
        }

    }

    /**
     * Refreshes list of available ETC groups.
     */
    private void refreshAvailableGroupList() {
        // Loads the top-level groups of the selected server using an empty NameSpace; the tree
        // shows a loading model until the worker finishes.
        TemplateInfo template = (TemplateInfo) getFile();
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                Object[] groupList = new Object[0];
                // construct reads the list selection itself, so it uses whatever server is
                // selected when it runs.
                String selectedDataServer = (String) availableDataServerList.getList().getSelectedValue();
                if (!StringUtil.isNullOrEmpty(selectedDataServer)) {
                    try {
                        if (!StringUtil.isNullOrEmpty(selectedDataServer)) {
                            Map args = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true",
                                    "Server=" + selectedDataServer,
                                    "NameSpace=",
                                    "Connector=",
                                    "Mode=GroupList",
                                    "Method=lazy load",
                                    "RowCount=250",
                                    "nameDescriptionList=GroupName,NameSpace"});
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
                Object[] groupList = (Object[]) this.get();
                // An empty or failed result leaves the loading model in the tree.
                if (groupList != null && groupList.length > 0) {
                    ETCTree.getTree().setModel(populateGroupTree(groupList));
                }
            }
        };
        ETCTree.getTree().setModel(WorkbenchUtils.LOADING_TREE_MODEL);
        worker.start();
    }

    /**
     * Creates the ETC group/tag tree from the given list of ETC groups.
     *
     * @param groupList The list of ETC groups.
     * @return The tree model for the group/tag tree.
     */
    private static TreeModel populateGroupTree(Object[] groupList) {
        // A null list gives a null model.
        if (groupList == null) {
            ConsoleLogger.warn("Group List Was Null");
            return null;
        }
        // The root is a GroupNode whose parent namespace stays empty, so searches for "Root" never
        // match the root itself.
        GroupNode rootNode = new GroupNode("");

        rootNode.removeAllChildren();

        int nQueryCols = groupList.length;
        for (int i = 0; i < nQueryCols; i++) {
            Object obj = groupList[i];
            String groupName = "";
            String parentGroup = "";
            if (obj instanceof DescribedItem) {
                DescribedItem item = (DescribedItem) obj;
                groupName = item.getName();
                // The description is the group's parent namespace; anything other than Root is
                // prefixed, so "Area" becomes "Root/Area".
                parentGroup = !item.getDescription().equalsIgnoreCase(ROOT_NODE) ?
                        (ROOT_NODE + "/" + item.getDescription()) : item.getDescription();
            } else {
                groupName = obj.toString();
            }
            // Groups whose parent is empty or Root go directly under the root node, with Root as
            // their parent namespace.
            if (parentGroup == null ||
                    parentGroup != null && parentGroup.length() <= 0 || parentGroup.equalsIgnoreCase(ROOT_NODE)) {
                GroupNode newGroupNode = new GroupNode(groupName);
                newGroupNode.setParentGroupNamespace(ROOT_NODE);
                rootNode.add(newGroupNode);
                continue;
            }
            // The lookup uses the text before the last slash: "Root/Area" searches for a node
            // whose parent namespace is "Root", and "Root/Area/Sub" searches for "Root/Area".
            String parentGroupSearch = parentGroup.lastIndexOf("/") != -1 ? parentGroup.substring(0,
                    parentGroup.lastIndexOf("/")) : parentGroup;
            // The node found is the last-added group at that level, so a child lands under its
            // parent when it follows that parent in the list.
            DefaultMutableTreeNode parentNode = findLastGroupNode(rootNode, parentGroupSearch);
            // A group whose parent level has no node yet is logged and skipped.
            if (parentNode == null) {
                ConsoleLogger.error("Could Not Find ParentNode for " + groupName);
                ConsoleLogger.error("Could Not Find ParentNode for " + parentGroup);
                continue;
            }
            GroupNode newGroupNode = new GroupNode(groupName);
            newGroupNode.setParentGroupNamespace(parentGroup);
            parentNode.add(newGroupNode);
        }
        return new DefaultTreeModel(rootNode);
    }

    /**
     * Returns the last group node (searching children from last to first) whose parent group namespace matches the
     * target name passed in as an argument.
     *
     * @param parentNode     The starting point for the node search.
     * @param targetNodeName The parent group namespace to match.
     * @return The matching group node, or null if none matches.
     */
    private static GroupNode findLastGroupNode(GroupNode parentNode, String targetNodeName) {
        if (parentNode == null) {
            return null;
        } else if (parentNode.getParentGroupNamespace().equals(targetNodeName)) {
            return parentNode;
        }

        GroupNode targetNode = null;

        int childCount = parentNode.getChildCount();
        // Children are walked from last to first, each checked before its own subtree, and the
        // first hit ends the search.
        for (int i = childCount - 1; i >= 0; i--) {
            // The cast relies on populateGroupTree placing only GroupNode children under the root.
            GroupNode childNode = (GroupNode) parentNode.getChildAt(i);
            targetNode = findLastGroupNode(childNode, targetNodeName);
            if (targetNode != null) {
                break;
            }
        }
        return targetNode;
    }

    /**
     * Refreshes list of available ETC Tags Under a Group node
     *
     * @param path TreePath
     */
    private void refreshTagsUnderGroup(TreePath path) {
        TemplateInfo template = (TemplateInfo) getFile();
        final TreePath path1 = path;
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                Object[] list = new Object[0];
                Object[] tagList = new Object[0];
                Object[] groupList = new Object[0];
                // A leaf (a tag) needs no loading, so the worker returns an empty array and
                // finished adds nothing.
                DefaultMutableTreeNode selectedNode = ETCTree.getTree().getNodeForPath(path1);
                if (!selectedNode.isLeaf()) {
                    String selectedDataServer = getSelectedETCDataServer();
                    if (!StringUtil.isNullOrEmpty(selectedDataServer)) {
                        String objectPath = ETCTree.getTree().getPathForNode(selectedNode);
                        if (!StringUtil.isNullOrEmpty(objectPath)) {
                            try {
                                // Tags and direct subgroups under the expanded group's path are
                                // fetched in two separate requests.
                                Map args = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true",
                                        "Server=" + selectedDataServer,
                                        "Connector=",
                                        "NameSpace=" + objectPath,
                                        "Mask=",
                                        "Mode=TagList",
                                        "RowCount=250"});
                                tagList = tagListPopulator.get(template, args, "");
                                Map groupArgs = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true",
                                        "Server=" + selectedDataServer,
                                        "NameSpace=" + objectPath,
                                        "Connector=",
                                        "Mode=GroupList",
                                        "Method=lazy load",
                                        "RowCount=250",
                                        "nameDescriptionList=GroupName,NameSpace"});
                                TagGroupPopulator tagGroupPopulator = new TagGroupPopulator();
                                groupList = tagGroupPopulator.get(template, groupArgs, true);

                                // Packed as {tags, groups}; finished unpacks them in that order.
                                list = new Object[]{tagList, groupList};
                            } catch (Exception e) {
                                WorkbenchFrame.getStatusBar().addErrorMessage("Error On Tag List or Group List", e);
                                ConsoleLogger.error(e);
                                // On failure the empty array is returned, so the tree is left as
                                // it was.
                                tagList = null;
                                groupList = null;
                            }
                        }
                    }
                }
                return list;
            }

            public void finished() {
                Object[] list = (Object[]) this.get();
                if (list != null && list.length > 0) {
                    addGroupsAndTagsToETCTree(path1, (Object[]) list[0], (Object[]) list[1]);
                }
            }
        };
        worker.start();
    }

    /**
     * Add groups and/or tags to the ETC group/tag tree.
     *
     * @param path     Tree Path
     * @param tagList  List of Tags
     * @param groupList List of Groups
     */
    private void addGroupsAndTagsToETCTree(TreePath path, Object[] tagList, Object[] groupList) {
        // A path that no longer resolves to a node adds nothing.
        DefaultMutableTreeNode selectedNode = ETCTree.getTree().getNodeForPath(path);
        if (selectedNode != null) {
            List<DescribedItem> listOfTagsToBeAdded = new ArrayList<DescribedItem>();
            List<DescribedItem> listOfGroupsToBeAdded = new ArrayList<DescribedItem>();
            // Groups and tags already under the node, matched by node type and name, are skipped,
            // so expanding the same group twice adds nothing new.
            for (Object obj : groupList) {
                String name = ((DescribedItem) obj).getName();
                boolean groupFound = false;
                for (int index = 0; index < selectedNode.getChildCount(); index++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNode.getChildAt(index);
                    if (node instanceof GroupNode && node.getUserObject().equals(name)) {
                        groupFound = true;
                        break;
                    }
                }
                if (!groupFound) {
                    listOfGroupsToBeAdded.add((DescribedItem) obj);
                }
            }
            for (Object obj : tagList) {
                String name = ((DescribedItem) obj).getName();
                boolean tagFound = false;
                for (int index = 0; index < selectedNode.getChildCount(); index++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNode.getChildAt(index);
                    if (node instanceof TagNode && node.getUserObject().equals(name)) {
                        tagFound = true;
                        break;
                    }
                }
                if (!tagFound) {
                    listOfTagsToBeAdded.add((DescribedItem) obj);
                }
            }
            // New groups are appended before new tags, each through insertNodeInto so the tree
            // model notifies the view.
            Iterator<DescribedItem> itr2 = listOfGroupsToBeAdded.iterator();
            while (itr2.hasNext()) {
                DescribedItem group = itr2.next();
                if (group instanceof DescribedItem) {
                    String name = group.getName();
                    ((DefaultTreeModel) ETCTree.getTree().getModel()).insertNodeInto(new GroupNode(name),
                            selectedNode, selectedNode.getChildCount());
                }
            }
            Iterator<DescribedItem> itr1 = listOfTagsToBeAdded.iterator();
            while (itr1.hasNext()) {
                DescribedItem tag = itr1.next();
                if (tag instanceof DescribedItem) {
                    String name = tag.getName();
                    ((DefaultTreeModel) ETCTree.getTree().getModel()).insertNodeInto(new TagNode(name),
                            selectedNode, selectedNode.getChildCount());
                }
            }
        }
    }


    /* ----------------- Drag and Drop Listners Starts Here ------------------------------*/
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    /**
     * Adds the tree's current selection, as the add button does; the drag contents are never read.
     */
    public void drop(DropTargetDropEvent dtde) {
        List selectedNodes = ETCTree.getTree().getSelectedNodes();
        boolean selObjsContainDelimiter = false;
        if (selectedNodes != null) {
            String selectedServerName = getSelectedETCDataServer();
            if (!StringUtil.isNullOrEmpty(selectedServerName)) {
                for (int index = 0; index < selectedNodes.size(); index++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNodes.get(index);
                    String objectPath = ETCTree.getTree().getPathForNode(node);
                    String delimiter = ((TemplateInfo) getFile()).getValue("NamespaceDelimeter");
                    // Same delimiter check as addSelectedObjectsFromTreeToList: nodes with the
                    // delimiter in their path are skipped and reported once.
                    if (!objectPath.contains(delimiter)) {
                        String namespace = selectedServerName + delimiter
                                + StringUtil.replace(objectPath, "/", delimiter, true);
                        if (!StringUtil.isNullOrEmpty(namespace)) {
                            JLabel label = new JLabel(namespace);
                            if (node instanceof TagNode) {
                                ((WorkbenchListModel) selectedTagList.getWorkbenchList().getModel()).add("Tag:" + namespace);
                            } else if (node instanceof GroupNode) {
                                ((WorkbenchListModel) selectedTagList.getWorkbenchList().getModel()).add("Group:" + namespace);
                            }
                            selectedTagList.getWorkbenchList().add(label);
                        }
                    } else {
                        selObjsContainDelimiter = true;
                    }
                }
                if (selObjsContainDelimiter) {
                    WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                            Workbench.getLocalizer().getError("SELECTED_OBJECTS_CONTAIN_NAMESPACE_DELIMITER"));
                }
            }
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }


    /**
     * Changes in TAB selection listener
     */
    public void stateChanged(ChangeEvent e) {
        // Only switching to the Extended tab (index 1) reloads, and only when the selected list
        // changed since the last reload.
        if (e.getSource() == tabbedPane) {
            int idx = tabbedPane.getSelectedIndex();
            if ((idx == 1) && (selectedTagsChanged)) {
                //--Populate list of ETC Servers
                refreshETCServerList();
                refreshSelectedTags();
                selectedTagsChanged = false;
            }
        }
    }


    /**
     * Listens for and responds to the user selection of different tag nodes in the group/tag tree.
     *
     * @param e The TreeSelectionEvent that is sent to this listener.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (e.getSource() == ETCTree.getTree()) {
            // A single selected node shows its typed namespace in the list field; otherwise the field is cleared
            String selectedServerName = getSelectedETCDataServer();
            if (!StringUtil.isNullOrEmpty(selectedServerName)) {
                TemplateInfo template = (TemplateInfo) getFile();
                List selectedNodes = ETCTree.getTree().getSelectedNodes();
                // Any selection of two or more nodes, or none, clears the field.
                if (selectedNodes.size() == 1) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNodes.get(0);
                    String objectPath = ETCTree.getTree().getPathForNode(node);
                    String delimiter = template.getValue("NamespaceDelimeter");
                    String namespace = selectedServerName + delimiter
                            + StringUtil.replace(objectPath, "/", delimiter, true);
                    if (node instanceof TagNode) {
                        selectedTagList.getField().setText("Tag:" + namespace);
                    } else if (node instanceof GroupNode) {
                        selectedTagList.getField().setText("Group:" + namespace);
                    }
                } else {
                    selectedTagList.getField().setText("");
                }
            }
        }
    }

    /**
     * Listens for tree node collapse events.
     *
     * @param event The TreeExpansionEvent that is sent to this listener.
     */
    public void treeCollapsed(TreeExpansionEvent event) {
    }

    /**
     * Listens for tree node expansion events.
     *
     * @param event The TreeExpansionEvent that is sent to this listener.
     */
    public void treeExpanded(TreeExpansionEvent event) {
        // Each expansion asks the server again; results already in the tree are filtered out when
        // added.
        if (event.getSource() == ETCTree.getTree()) {
            TreePath path = event.getPath();
            refreshTagsUnderGroup(path);
        }
    }


    /**
     * Listens for and responds to selection changes in the tables and lists of this panel.
     *
     * @param e The ListSelectionEvent that is sent to this listener.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Selecting a row in either checkbox table toggles it: the state is flipped in the map and
        // in the template, then the rows are rebuilt.
        if (e.getSource() == secondariesTableSelectionModel) {
            int selectedRow = secondariesTable.getSelectedRow();
            if (selectedRow > -1) {
                // Get Secondary Checkbox object
                JCheckBox checkbox = (JCheckBox) secondariesTable.getValueAt(selectedRow, 0);
                TemplateInfo template = (TemplateInfo) getFile();
                String etcServer = (String) etcServerList.getSelectedItem();
                String pcoServer = getSelectedPCoServer();

                // Set in local map
                secondaries.put(checkbox.getText(), !checkbox.isSelected());
                // The stored value is the opposite of the current tick: a ticked "Quality" becomes
                // false and is removed from the template's secondaries for this pair.
                if (checkbox.isSelected()) {
                    template.getEtcQueryInfo().removeSecondary(etcServer, pcoServer, checkbox.getText());

                } else {
                    template.getEtcQueryInfo().addSecondary(etcServer, pcoServer, checkbox.getText());
                }
                // Rebuilding the rows clears the selection, which fires this listener again with
                // row -1, a no-op; it also lets the same row be clicked again to toggle back.
                secondariesTableModel.setDataVector(setSecondariesData(secondaries), new Object[]{SECONDARIES});
                secondariesTable.getColumnModel().getColumn(0).setCellRenderer(
                        new PropertiesTableCellRenderer());
                secondariesTable.getColumnModel().getColumn(0).setCellEditor(
                        new DefaultCellEditor(new JCheckBox()));
                // Marks the file as changed and updates the PCo status column for the new state.
                getFile().setHasChanges(true);
                refreshPCoServerStatus();
            }
        } else if (e.getSource() == metadataTableSelectionModel) {
            int selectedRow = metadataTable.getSelectedRow();
            if (selectedRow > -1) {
                // Get Metadata Checkbox object
                JCheckBox checkbox = (JCheckBox) metadataTable.getValueAt(selectedRow, 0);
                TemplateInfo template = (TemplateInfo) getFile();
                String etcServer = (String) etcServerList.getSelectedItem();
                String pcoServer = getSelectedPCoServer();

                // Set in local map
                metaData.put(checkbox.getText(), !checkbox.isSelected());
                // The map was set to the opposite tick just above; the template set is then
                // updated to match it.
                if (checkbox.isSelected()) {
                    template.getEtcQueryInfo().removeMetadata(etcServer, pcoServer, checkbox.getText());
                } else {
                    template.getEtcQueryInfo().addMetadata(etcServer, pcoServer, checkbox.getText());
                }
                metadataTableModel.setDataVector(setMetadataData(metaData), new Object[]{METADATA});
                metadataTable.getColumnModel().getColumn(0).setCellRenderer(
                        new PropertiesTableCellRenderer());
                metadataTable.getColumnModel().getColumn(0).setCellEditor(
                        new DefaultCellEditor(new JCheckBox()));
                getFile().setHasChanges(true);
                refreshPCoServerStatus();
            }
        } else if (e.getSource() == mappedPCoServerTableSelectionModel) {
            // A new PCo server reloads its metadata and secondaries, its recorded tags and the
            // status column.
            refreshMetaDataAndSecondaries();
            refreshSelectedTags();
            refreshPCoServerStatus();
        } else if (e.getSource() == availableDataServerList.getList()) {
            // A new data server reloads the group tree.
            refreshAvailableGroupList();
        } else if (e.getSource() == selectedTagList.getWorkbenchList()) {
            // The properties panel follows the selected list entry, or gets null when nothing is
            // selected.
            propertiesPanel.refreshPropertiesTable(getSelectedTag());
        }
    }

    /**
     * Returns the selected list entry, or null when none is selected.
     */
    private String getSelectedTag() {
        Object obj = selectedTagList.getWorkbenchList().getSelectedValue();
        if (obj != null) {
            return (String) obj;
        } else {
            return null;
        }

    }

    /* (non-Javadoc)
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            addSelectedObjectsFromTreeToList();
        } else if (e.getSource() == addAllButton) {
            try {
                addSelectedObjectsHierarchyFromTreeToList();
            } catch (Exception ex) {
                ConsoleLogger.error(ex);
            }
        } else if (e.getSource() == removeButton) {
            // Removes every selected entry from the list model in one call; with nothing selected
            // the list is untouched.
            Object[] selectedObjects = selectedTagList.getWorkbenchList().getSelectedValues();
            if (selectedObjects != null && selectedObjects.length > 0) {
                ((WorkbenchListModel) selectedTagList.getWorkbenchList().getModel()).remove(selectedObjects);
            }
        } else if (e.getSource() == removeAllButton) {
            ((WorkbenchListModel) selectedTagList.getWorkbenchList().getModel()).clear();
            ((TemplateInfo) getFile()).setEtcQueryInfo(new ETCQueryInfo());
        } else if (e.getSource() == etcServerList) {
            refreshPCoServerTable();
        } else if (e.getSource() == bMetaDataSelectAll) {
            selectAllMetadata();
        } else if (e.getSource() == bMetaDataClearAll) {
            clearAllMetadata();
        } else if (e.getSource() == bSecondarySelectAll) {
            selectAllSecondary();
        } else if (e.getSource() == bSecondaryClearAll) {
            clearAllSecondary();
        } else if (e.getSource() == applyDelimeterButton) {
            // A new delimiter must be one character and not a backslash, comma or single quote;
            // the comma is also the separator in SelectedObjects and SelectedAliases. Any failure
            // restores the old delimiter in the field and changes nothing.
            String delimiter = delimiterTextField.getText();
            if (StringUtil.isNullOrEmpty(delimiter)) {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getError("DELIMITER_CANNOT_BE_EMPTY"));
                delimiterTextField.setText(oldDelimiter);
                return;
            } else if (delimiter.length() > 1) {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getError("INVALID_DELIMITER_SIZE"));
                delimiterTextField.setText(oldDelimiter);
                return;
            } else if (delimiter.equals("\\") || delimiter.equals(",") || delimiter.equals("\'")) {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getError("INVALID_NAMESPACE_DELIMITER"));
                delimiterTextField.setText(oldDelimiter);
                return;
            }
            // The same delimiter as before needs no rewrite.
            if (!delimiter.equals(oldDelimiter)) {
                // The first pass only checks: if any entry already contains the new delimiter, the
                // change is refused before anything is rewritten.
                for (int index = 0; index < selectedTagList.getWorkbenchList().getModel().getSize(); index++) {
                    String etcObject = (String) selectedTagList.getWorkbenchList().getModel().getElementAt(index);
                    if (etcObject.startsWith("Tag:")) {
                        etcObject = etcObject.substring("Tag:".length());
                    } else if (etcObject.startsWith("Group:")) {
                        etcObject = etcObject.substring("Group:".length());
                    }
                    if (etcObject.contains(delimiter)) {
                        WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                                Workbench.getLocalizer().getError("NAMESPACE_DELIMITER_PRESENT"));
                        delimiterTextField.setText(oldDelimiter);
                        return;
                    }
                }
                ETCQueryPropertiesInfo etcQueryPropInfo = ((TemplateInfo) file)
                        .getEtcQueryPropertiesInfo();
                Set<String> selectedETCObjects = new HashSet<String>();
                ETCQueryObjectPropertiesInfo object;
                String etcObject;
                for (int index = 0; index < selectedTagList.getWorkbenchList().getModel().getSize(); index++) {
                    etcObject = (String) selectedTagList.getWorkbenchList().getModel().getElementAt(index);
                    // The properties object is looked up by the old name before the entry is
                    // rewritten, then renamed to the new name.
                    object = etcQueryPropInfo.getETCObject(etcObject);
                    if (!StringUtil.isNullOrEmpty(etcObject)) {
                        if (etcObject.startsWith("Tag:")) {
                            // The prefix is split off before replacing so a ":" delimiter cannot
                            // alter "Tag:"; with old "." and new "/", "Tag:S.Area.Tank1" becomes
                            // "Tag:S/Area/Tank1".
                            etcObject = "Tag:"
                                    + StringUtil
                                    .replace(etcObject.substring("Tag:"
                                                    .length()), oldDelimiter,
                                            delimiter, true);
                        } else if (etcObject.startsWith("Group:")) {
                            etcObject = "Group:"
                                    + StringUtil
                                    .replace(etcObject.substring("Group:"
                                                    .length()), oldDelimiter,
                                            delimiter, true);
                        } else {
                            etcObject = StringUtil.replace(etcObject, oldDelimiter, delimiter, true);
                        }
                    }
                    if (object != null) {
                        TemplateInfo template = (TemplateInfo) getFile();
                        object.setObjectName(etcObject);
                    }
                    selectedETCObjects.add(etcObject);
                    // Replacing at the same index keeps the list order.
                    selectedTagList.getWorkbenchList().getWorkbenchListModel().replace(index, etcObject);
                }
                ((TemplateInfo) file).setValue("NamespaceDelimeter", delimiter);
                // Recorded so the next change replaces this delimiter.
                oldDelimiter = delimiter;
            }
        }
    }

    /**
     * Tree node for a tag; it is always a leaf, so it shows no expand handle and the add-all walk
     * treats it as a single entry.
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
     * Tree node for a group; it is never a leaf, so it can be expanded before its children are
     * loaded, which fires treeExpanded.
     */
    private static class GroupNode extends DefaultMutableTreeNode {
        /**
         * Parent namespace as set by populateGroupTree ("Root" or "Root/..."); it stays empty for
         * the root and for groups added by addGroupsAndTagsToETCTree.
         */
        private String parentGroupNamespace = "";

        public GroupNode(Object nodeName) {
            super(nodeName);
        }

        public boolean isLeaf() {
            return false;
        }

        public String getParentGroupNamespace() {
            return parentGroupNamespace;
        }

        public void setParentGroupNamespace(String parentGroupNamespace) {
            this.parentGroupNamespace = parentGroupNamespace;
        }
    }

    /**
     * Draws the JCheckBox objects held in the table cells by copying their tick and text onto one
     * shared checkbox.
     */
    class PropertiesTableCellRenderer implements TableCellRenderer {

        private JCheckBox cellRenderer = new JCheckBox();

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            // For any other value the shared checkbox is returned with whatever tick and text it
            // last had.
            if (value != null) {
                if (value instanceof JCheckBox) {
                    cellRenderer
                            .setSelected(((JCheckBox) value).isSelected());
                    cellRenderer.setText(((JCheckBox) value).getText());
                }
            }
            return cellRenderer;
        }

    }
}
