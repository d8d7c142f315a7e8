/*
 * Edits the category and formula selection of a query template: an available-category list, a
 * six-column table of chosen categories and formulas, and granularity, time-dimension and
 * PE-column controls. populateDBBasedLayoutObjects supplies the category names and Category
 * objects, and the inner table model loads its rows from the template. Every table-model event
 * writes the rows back through saveTagCategoryToTemplate. actionPerformed routes button clicks to
 * the model and, after deletes and moves, rebuilds the table around the same row list, then resets
 * KPI dimensions on two sibling tabs. Formulas are split into category tokens and limited to the
 * aggregation modes all their categories share.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.CommonPanelUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TagWithUOMTable;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.I5GridTableModel;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.MovableItemList;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Not a component itself: it builds the panel returned by getTagCatPanel and receives the clicks
 * of all eight buttons through actionPerformed. Before the buttons are used,
 * populateDBBasedLayoutObjects must have filled the category map and getTagCatPanel must have
 * created selectTagCategoryPanel, because the handlers use both. resetKPIDimension also needs the
 * two sibling tabs to be set.
 */
public class PICKPIMappingTagSelectionTabPanel implements ActionListener {
    /**
     * Template under edit. The constructor path casts it to TemplateInfo, so it must be one. Each
     * rebuilt table model receives it so that isGroupbyTabSelected can read the group-by and scope
     * values.
     */
    private IFileInfo file;

    private ScrollableWorkbenchList availableTagCategoryList;
    private JButton addButton;
    private JButton addAllButton;
    private JButton removeButton;
    private JButton removeAllButton;
    private JButton addRowButton;
    private JButton deleteRowButton;

    private JButton moveUpButton;
    private JButton moveDownButton;

    /**
     * Free-text formula area. Clicks on the name column append names to it. addInputFormula reads
     * it with every space removed and clears it after a successful add. Delete Row clears it too.
     */
    protected ScrollableTextArea entryField;
    private TagWithUOMTable selectTagCategoryTable;
    /**
     * JTable of the table currently shown. The anonymous mouse listeners read this field when they
     * fire instead of capturing a table, so it is reassigned on every rebuild and must always
     * match selectTagCategoryTable.
     */
    private JTable selectJTable;
    private JComboBox granularityBox;
    private JCheckBox additionalTimeDimensions = null;
    private JComboBox peInfoDropdown;

    /**
     * Static, so every instance shares them. preferredTableSize is also the temporary size that
     * manualResizePanel applies to selectTagCategoryPanel.
     */
    private static Dimension preferredPanelSize = new Dimension(240, 300);
    private static Dimension preferredTableSize = new Dimension(500, 400);

    /**
     * Every category name from the database map. It tells plain category rows apart from formulas:
     * filterToDeletedRows, checkVariableNumber and getSelectedCategoryList all test membership in
     * it. Null until populateDBBasedLayoutObjects runs.
     */
    private List<String> catList = null;
    /**
     * Lookup from name to Category; getIsDiscrete() equal to "T" marks a discrete category.
     * Results are dereferenced without a null check, so every category name that reaches the model
     * must be a key. That covers added rows, formula tokens and loaded template rows.
     */
    private Map<String, Category> catListMaps = null;

    /**
     * Holder whose BorderLayout center is the table; each rebuild removes the old table and adds a
     * new one. It is created in createSelectedTagCategoryPanel, so it stays null until
     * getTagCatPanel has run.
     */
    private JPanel selectTagCategoryPanel;

    /**
     * Blank labels made of these strings put horizontal space between each label and its control.
     */
    private static final String GRANULARITYSEPARATOR = "              ";
    private static final String ADDITIONALDIMENSIONSEPARATOR = "  ";

    /**
     * Sibling tabs whose KPI dimensions are reset whenever the selection changes; they are set
     * from outside through the setters.
     */
    private PICKPIMappingSecondaryTabPanel secondaryTab;
    private PICKPIMappingAnalysisScopeTabPanel analysisScopeTab;

    /**
     * Components are created before populateFileBasedLayoutObjects writes template values into
     * them. Table rows are not loaded here; that waits for populateDBBasedLayoutObjects, which
     * supplies the category map the loader needs.
     */
    public PICKPIMappingTagSelectionTabPanel(IFileInfo file) {
        this.file = file;
        initialLayoutObjects();
        populateFileBasedLayoutObjects();
    }

    /**
     * Creates every control once; only the table is recreated later. The four list buttons and the
     * four row buttons all report to this object's actionPerformed.
     */
    private void initialLayoutObjects() {
        availableTagCategoryList = new ScrollableWorkbenchList();
        availableTagCategoryList.getList().setAllowChange(false);
        addButton = new ListManipulatorButton(">");
        addAllButton = new ListManipulatorButton(">>");
        removeButton = new ListManipulatorButton("<");
        removeAllButton = new ListManipulatorButton("<<");

        addButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
        addAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
        removeButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
        removeAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));

        addButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
        addAllButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
        removeButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
        removeAllButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));

        addButton.addActionListener(this);
        addAllButton.addActionListener(this);
        removeButton.addActionListener(this);
        removeAllButton.addActionListener(this);
        // Must come before the panels are built, since createTagCategoryPanel labels
        // selectTagCategoryTable.getTable().
        initializeSelectTagCategoryTable();

        // The choices come from KPIGranularity.getNoRawNamesWithShift();
        // populateFileBasedLayoutObjects then selects the stored one.
        granularityBox = new JComboBox(KPIGranularity.getNoRawNamesWithShift());

        additionalTimeDimensions = new JCheckBox();
        peInfoDropdown = new JComboBox();

        addRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_ROW"));
        addRowButton.addActionListener(this);
        deleteRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW"));
        deleteRowButton.addActionListener(this);
        moveUpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
        moveUpButton.addActionListener(this);
        moveDownButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
        moveDownButton.addActionListener(this);

        entryField = new ScrollableTextArea(4, 10);
    }

    /**
     * Boolean.valueOf(String) is true only for "true" in any case, so a missing or different value
     * leaves the box unchecked. The value is then written back as a Boolean, so after construction
     * the template holds an explicit true or false. For example, a stored "TRUE" becomes Boolean
     * true.
     */
    private void populateFileBasedLayoutObjects() {
        TemplateInfo info = (TemplateInfo) file;
        // A non-editable JComboBox ignores an item it does not contain, so an unknown or missing
        // granularity leaves the current selection in place.
        granularityBox.setSelectedItem(info.getValue("Granularity"));
        additionalTimeDimensions.setSelected(Boolean.valueOf(info.getValue("AdditionalTimeDimensions")));
        if (Boolean.valueOf(info.getValue("AdditionalTimeDimensions"))) {
            info.setValue("AdditionalTimeDimensions", Boolean.valueOf(true));
        } else {
            info.setValue("AdditionalTimeDimensions", Boolean.valueOf(false));
        }
    }

    /**
     * Re-applies the group-by rule to every row's intermediate cell, then rebuilds the table so
     * the new state is drawn. getTagCatPanel must have run first, because refreshTableUI uses
     * selectTagCategoryPanel.
     */
    public void updateTableCheckBoxes() {
        TagSelectionTableModel model = (TagSelectionTableModel) selectTagCategoryTable.getTable().getModel();
        model.updateTableCheckboxesInfo();
        refreshTableUI();
    }

    /**
     * Swaps in a fresh table and model that keep the same row list object. The list is read before
     * the old table goes away. initializeSelectTagCategoryTable registers the saving listener on
     * the new model before setTableData fires, so the rebuild also rewrites the template.
     */
    private void refreshTableUI() {
        ArrayList rowList = ((TagSelectionTableModel)selectTagCategoryTable.getTable().getModel()).getRows();
        selectTagCategoryPanel.remove(selectTagCategoryTable);
        selectTagCategoryPanel.updateUI();
        initializeSelectTagCategoryTable();
        manualResizePanel();

        ((TagSelectionTableModel)selectTagCategoryTable.getTable().getModel()).setTableData(rowList);
        selectTagCategoryPanel.add(selectTagCategoryTable, BorderLayout.CENTER);
    }

    /**
     * catList and catListMaps are set before the rows load, because setTableData looks up each
     * loaded category and formula token in catListMaps. The available list shows the keys in the
     * map's iteration order.
     */
    public void populateDBBasedLayoutObjects(Map<String, Category> catListMap) {
        catList = new ArrayList(catListMap.keySet());
        catListMaps = catListMap;
        ArrayList<String> catKeyList = new ArrayList(catListMap.keySet());
        availableTagCategoryList.getList().getWorkbenchListModel().set(catKeyList);
        ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).setTableData(file);
    }

    /**
     * Lays out two rows with equal weights: the category selector on top and the configuration
     * controls below. Calling it builds selectTagCategoryPanel, which later rebuilds depend on.
     */
    public JPanel getTagCatPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;

        panel.add(createTagCategoryPanel(), c);

        c.gridy++;
        panel.add(createConfigurationPanel(), c);

        // Tab order: the available list, the four list buttons, the table holder, granularity,
        // then the time-dimension check box.
        List<Component> list = new ArrayList<Component>();
        list.add(availableTagCategoryList.getList());        // list
        list.add(addButton);                    // >
        list.add(addAllButton);                    // >>
        list.add(removeButton);    // <
        list.add(removeAllButton);    // <<
        list.add(selectTagCategoryPanel);    // table
        list.add(granularityBox);        // granularity
        list.add(additionalTimeDimensions);        // additionalDimensions
        panel.setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, ActionPanel.getActionTree(), additionalTimeDimensions));

        return panel;
    }

    /**
     * Stacks the granularity, time-dimension and PE-column rows inside an etched border; VERTICAL
     * fill keeps each row at its preferred width.
     */
    private JPanel createConfigurationPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridy = 0;
        c.weightx = .1;

        panel.add(createGranularityPanel(), c);
        c.gridy++;
        panel.add(createAdditionalDimensionPanel(), c);
        c.gridy++;
        panel.add(getPropDropDownPanel(), c);

        return panel;
    }

    /**
     * Label, spacer and combo on one grid row; the label is created for granularityBox.
     */
    private JPanel createGranularityPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.CENTER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        buttonPanel.add(Workbench.getLocalizer().getJLabel("XLBL_GRANULARITY", granularityBox), c);
        buttonPanel.add(new JLabel(GRANULARITYSEPARATOR), c);
        buttonPanel.add(granularityBox, c);
        return buttonPanel;
    }

    /**
     * Same layout as the granularity row, used for the time-dimension check box.
     */
    private JPanel createAdditionalDimensionPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.CENTER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        buttonPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ADDITIONAL_TIME_DIMS", additionalTimeDimensions), c);
        buttonPanel.add(new JLabel(ADDITIONALDIMENSIONSEPARATOR), c);
        buttonPanel.add(additionalTimeDimensions, c);
        return buttonPanel;
    }

    /**
     * Public row holding the PE-column dropdown; its items come from populatePEDropDownObjects.
     */
    public JPanel getPropDropDownPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.CENTER;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;

        panel.add(Workbench.getLocalizer().getJLabel("XLBL_AVAIL_PE_NAME", peInfoDropdown), c);
        panel.add(new JLabel(ADDITIONALDIMENSIONSEPARATOR), c);
        panel.add(peInfoDropdown, c);

        return panel;
    }

    /**
     * Three columns weighted .4, .2 and .4: the available list, the arrow buttons and the selected
     * table. Row 0 holds only labels with no vertical weight, so row 1 takes all the extra height.
     */
    private JPanel createTagCategoryPanel() {
        availableTagCategoryList.setPreferredSize(preferredPanelSize);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;
        c.weightx = .4;
        c.weighty = .0;

        panel.add(Workbench.getLocalizer().getJLabel("XLBL_AVAIL_TAG_CATE", availableTagCategoryList.getList()), c);

        c.weightx = .2;
        c.weighty = .0;
        // Empty label keeps the middle header column, so the two captions sit over their controls.
        panel.add(new JLabel(""), c);

        c.weightx = .4;
        c.weighty = .0;
        panel.add(Workbench.getLocalizer().getJLabel("XLBL_SELECT_TAG_CATE", selectTagCategoryTable.getTable()), c);

        c.gridy++;
        c.weightx = .4;
        c.weighty = .4;
        c.fill = GridBagConstraints.BOTH;
        panel.add(availableTagCategoryList, c);

        c.weightx = .2;
        c.weighty = .0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        // Only the button column uses NONE fill and CENTER anchor, so the buttons keep their
        // preferred size between the two growing columns.
        panel.add(CommonPanelUtil.createButtonsPanel(addButton, addAllButton, removeButton, removeAllButton), c);

        c.weightx = .4;
        c.weighty = .4;
        c.fill = GridBagConstraints.BOTH;
        panel.add(createSelectedTagCategoryPanel(), c);

        return panel;
    }

    /**
     * Stacks the table holder, the row buttons and the formula entry area, each spanning four
     * columns. Assigns selectTagCategoryPanel, which every table rebuild uses.
     */
    private JPanel createSelectedTagCategoryPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 4;
        c.weightx = 1.0;
        c.weighty = .8;
        c.gridy = 0;

        selectTagCategoryPanel = new JPanel(new BorderLayout());
        selectTagCategoryPanel.add(selectTagCategoryTable, BorderLayout.CENTER);
        selectTagCategoryPanel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(selectTagCategoryPanel, c);
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;

        panel.add(createAddRowButtonsPanel(), c);
        c.gridy++;
        panel.add(entryField, c);

        return panel;
    }

    /**
     * One raised row holding Add Row, Delete Row, Move Up and Move Down.
     */
    private JPanel createAddRowButtonsPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(1, 1, 2, 1);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.CENTER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        buttonPanel.add(addRowButton, c);
        buttonPanel.add(deleteRowButton, c);
        buttonPanel.add(moveUpButton, c);
        buttonPanel.add(moveDownButton, c);
        buttonPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        return buttonPanel;
    }

    /**
     * Writes the rows into six template values as parallel comma-joined lists, each item passed
     * through encodeStringListItem. Item i of every list describes row i, and setTableData decodes
     * them the same way. eSource must be the TagSelectionTableModel that fired the event. Example:
     * for rows A and A*2, checkVariableNumber returns 1 for A*2, so its cost item is copied from
     * row A by getEnableCostCalInfoForFormula.
     */
    public void saveTagCategoryToTemplate(Object eSource) {
        TagSelectionTableModel sourceTableModel = (TagSelectionTableModel) eSource;
        ArrayList rows = sourceTableModel.getRows();
        StringBuffer tagNames = new StringBuffer();
        StringBuffer tagAliases = new StringBuffer();
        StringBuffer tagUOMs = new StringBuffer();
        StringBuffer tagIntermediates = new StringBuffer();
        StringBuffer tagAggregations = new StringBuffer();
        StringBuffer tagCostCalculates = new StringBuffer();

        for (int i = 0, n = rows.size(); i < n; i++) {
            TagSelectionData tsd = (TagSelectionData) rows.get(i);
            // Separators go before every item except the first, so an empty table writes six empty
            // strings.
            if (i > 0) {
                tagNames.append(",");
                tagAliases.append(",");
                tagUOMs.append(",");
                tagIntermediates.append(",");
                tagAggregations.append(",");
                tagCostCalculates.append(",");
            }
            tagNames.append(LHUtilFunctions.encodeStringListItem(tsd.tagName));
            tagAliases.append(LHUtilFunctions.encodeStringListItem(tsd.tagAlias));
            tagUOMs.append(LHUtilFunctions.encodeStringListItem(tsd.tagUOM));
            tagIntermediates.append(LHUtilFunctions.encodeStringListItem(tsd.tagIntermediate.getValue()));
            tagAggregations.append(LHUtilFunctions.encodeStringListItem(tsd.aggregationModes.getValue()));
            // Formulas with two or more selected categories (2) or an unknown token (3) store an
            // empty cost. Plain categories and single-category formulas store a value from
            // getEnableCostCalInfoForFormula.
            if (checkVariableNumber(tsd.tagName, catList, rows) > 1) {
                tagCostCalculates.append(LHUtilFunctions.encodeStringListItem(""));
            } else {
                tagCostCalculates.append(LHUtilFunctions.encodeStringListItem(getEnableCostCalInfoForFormula(rows, tsd)));
            }
        }
        // Uses the outer panel's file, not the model's copy; nothing is written when it is null.
        TemplateInfo template = (TemplateInfo) PICKPIMappingTagSelectionTabPanel.this.getFile();
        if (template != null) {
            template.setValue("SelectedTagCategories", tagNames.toString());
            template.setValue("SelectedTagCategoryAliases", tagAliases.toString());
            template.setValue("SelectedTagCategoryUOMs", tagUOMs.toString());
            template.setValue("SelectedTagCategoryIntermediates", tagIntermediates.toString());
            template.setValue("AnalysisAggregationModes", tagAggregations.toString());
            template.setValue("SelectedTagCategoryCostCalculates", tagCostCalculates.toString());
        }
    }

    public void refreshAvailableCatList(Map<String, Category> catListMap) {

    }

    /**
     * Returns the selected row indices that may be deleted. A selected plain category stays if any
     * unselected row's formula tokens include it, and blocked names are listed in one error
     * dialog. Formula rows are never blocked. Example: with rows A, B and A+B, selecting A keeps
     * A, because A+B remains. Selecting A and A+B together deletes both, since only B is left to
     * check.
     */
    private int[] filterToDeletedRows() {
        ArrayList<Integer> filteredRowsList = new ArrayList<Integer>();
        List invalidRows = new ArrayList();
        int[] selectedRows = selectTagCategoryTable.getTable().getSelectedRows();
        // Works on clones so the model's own list does not change during the check; existedRows
        // ends up as the rows that will remain.
        MovableItemList allRows = (MovableItemList) ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).rows.clone();
        MovableItemList existedRows = (MovableItemList) allRows.clone();
        existedRows.remove(selectedRows);
        for (int i = 0; i < selectedRows.length; i++) {
            boolean canDelete = true;
            int toDeleteIndex = selectedRows[i];
            TagSelectionData toDeleteData = (TagSelectionData) allRows.get(toDeleteIndex);
            String tagName = toDeleteData.tagName;
            //only check the delete tagName existing in an exsiting formula
            if (catList.contains(tagName)) {
                for (Iterator j = existedRows.iterator(); j.hasNext(); ) {
                    TagSelectionData tsData = (TagSelectionData) j.next();
                    // Tokens come from getExprFromTagName, so a remaining plain category row
                    // yields only its own name and never blocks a different name.
                    String[] exps = getExprFromTagName(tsData.tagName);
                    List<String> expsList = Arrays.asList(exps);
                    //if it exists in an existed formula, break and set canDelete be false
                    if (expsList.contains(tagName)) {
                        canDelete = false;
                        break;
                    }
                }
            }
            if (canDelete)
                filteredRowsList.add(toDeleteIndex);
            else
                invalidRows.add(toDeleteData.tagName);
        }
        //show error message to indicate which row cannot be deleted
        if (invalidRows.size() > 0)
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("DELETED_ROW_REMAINS", new Object[]{convertListToString(invalidRows)}));
        // Copies the boxed list into the int[] that deleteRows takes, keeping the ascending order
        // that getSelectedRows gives.
        int[] filteredRows = new int[filteredRowsList.size()];
        for (int i = 0; i < filteredRows.length; i++) {
            filteredRows[i] = filteredRowsList.get(i);
        }
        return filteredRows;
    }

    /**
     * Dispatches on the event source. Adds go straight to the model, while deletes and moves
     * rebuild the table around the same row list. Every branch resets the sibling tabs after a
     * change, except Add Row, where addInputFormula does so itself on success.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            Object[] selectedTagCategories = availableTagCategoryList.getList().getSelectedValues();
            ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).add(selectedTagCategories);
            resetKPIDimension();
        } else if (e.getSource() == addAllButton) {
            // Adds every available category; addDataIntoDataModel skips any that already have a
            // row.
            List allTagCategories = availableTagCategoryList.getList().getWorkbenchListModel().getRows();
            ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).add(allTagCategories);
            resetKPIDimension();
        } else if (e.getSource() == removeButton || e.getSource() == deleteRowButton) {
            int[] selectedRows = selectTagCategoryTable.getTable().getSelectedRows();
            // filterToDeletedRows reads the table's own selection and may show an error for
            // blocked rows.
            int[] filteredRows = filterToDeletedRows();
            if (filteredRows.length > 0) {
                ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).deleteRows(filteredRows);
                ArrayList rowList = ((TagSelectionTableModel)selectTagCategoryTable.getTable().getModel()).getRows();
                selectTagCategoryPanel.remove(selectTagCategoryTable);
                selectTagCategoryPanel.updateUI();
                initializeSelectTagCategoryTable();
                manualResizePanel();
                ((TagSelectionTableModel)selectTagCategoryTable.getTable().getModel()).setTableData(rowList);
                selectTagCategoryPanel.add(selectTagCategoryTable, BorderLayout.CENTER);
                resetKPIDimension();
            }
            // Delete Row also empties the formula area, even when no row was deleted.
            if (e.getSource() == deleteRowButton)
                entryField.setText("");
        } else if (e.getSource() == removeAllButton) {
            ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).deleteAllRows();
            selectTagCategoryPanel.remove(selectTagCategoryTable);
            selectTagCategoryPanel.updateUI();
            initializeSelectTagCategoryTable();
            manualResizePanel();
            selectTagCategoryPanel.add(selectTagCategoryTable, BorderLayout.CENTER);
            resetKPIDimension();

        } else if (e.getSource() == addRowButton) {
            ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).addInputFormula(catList);
        } else if (e.getSource() == moveUpButton) {
            int[] selectedRows = selectTagCategoryTable.getTable().getSelectedRows();
            // The selection is one interval and getSelectedRows is ascending, so binarySearch for
            // 0 tells whether the top row is selected. A block that already starts at row 0 is not
            // moved.
            if (selectedRows.length > 0 && Arrays.binarySearch(selectedRows, 0) < 0) {
                int[] newIndices = ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).moveUp(selectedRows);
                // The first and last returned indices bound the moved block, which becomes the new
                // selection interval.
                selectTagCategoryTable.getTable().setRowSelectionInterval(newIndices[0], newIndices[newIndices.length - 1]);
            }
            //rebuild the table with the reordered rows
            ArrayList rowList = ((TagSelectionTableModel)selectTagCategoryTable.getTable().getModel()).getRows();
            selectTagCategoryPanel.remove(selectTagCategoryTable);
            selectTagCategoryPanel.updateUI();
            initializeSelectTagCategoryTable();
            manualResizePanel();

            ((TagSelectionTableModel)selectTagCategoryTable.getTable().getModel()).setTableData(rowList);
            selectTagCategoryPanel.add(selectTagCategoryTable, BorderLayout.CENTER);
            resetKPIDimension();
        } else if (e.getSource() == moveDownButton) {
            int[] selectedRows = selectTagCategoryTable.getTable().getSelectedRows();
            // Unlike Move Up, only an empty selection is filtered out here.
            if (selectedRows.length > 0) {
                int[] newIndices = ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).moveDown(selectedRows);
                selectTagCategoryTable.getTable().setRowSelectionInterval(newIndices[0], newIndices[newIndices.length - 1]);
            }
            //rebuild the table with the reordered rows
            ArrayList rowList = ((TagSelectionTableModel)selectTagCategoryTable.getTable().getModel()).getRows();
            selectTagCategoryPanel.remove(selectTagCategoryTable);
            selectTagCategoryPanel.updateUI();
            initializeSelectTagCategoryTable();
            manualResizePanel();

            ((TagSelectionTableModel)selectTagCategoryTable.getTable().getModel()).setTableData(rowList);
            selectTagCategoryPanel.add(selectTagCategoryTable, BorderLayout.CENTER);
            resetKPIDimension();
        }
    }

    /**
     * Joins with commas and no spaces, casting each item to String. Used to list the rows that
     * could not be deleted.
     */
    private String convertListToString(List list) {
        StringBuffer conbinedStr = new StringBuffer();
        for (int i = 0, n = list.size(); i < n; i++) {
            String data = (String) list.get(i);
            if (i > 0) {
                conbinedStr.append(",");
            }
            conbinedStr.append(data);
        }
        return conbinedStr.toString();
    }

    /**
     * Sets selectTagCategoryPanel to preferredTableSize and straight back to the size read first,
     * so the net size is unchanged. It runs between removing the old table and adding the new one.
     */
    private void manualResizePanel() {
        Dimension panelSize = selectTagCategoryPanel.getSize();
        selectTagCategoryPanel.setSize(preferredTableSize);
        selectTagCategoryPanel.setSize(panelSize);
    }

    /**
     * Adds category names through add(Object[]), which fires and saves, but it does not reset the
     * sibling tabs the way the Add button does.
     */
    public void addRowsToTable(Object[] selectedTagCategories) {
        ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).add(selectedTagCategories);
    }

    /**
     * Creates a new model and table and wires their renderers, editors, listeners and file. Column
     * indices 2 to 5 here must match the order in layoutColumns and getValueAt. Each call replaces
     * selectTagCategoryTable and selectJTable; placing the table in the panel is left to the
     * caller.
     */
    private void initializeSelectTagCategoryTable() {
        selectTagCategoryTable = new TagWithUOMTable(new TagSelectionTableModel());
        selectTagCategoryTable.setPreferredSize(preferredTableSize);
        selectJTable = selectTagCategoryTable.getTable();
        // Single-interval selection lets Move Up and Move Down treat the selection as one
        // contiguous block.
        selectJTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        //add mouser listener for table
        selectJTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                //get the coordinates of the mouse click
                int row = selectJTable.rowAtPoint(e.getPoint());
                int col = selectJTable.columnAtPoint(e.getPoint());
                //if click on valid cell, and click on first column,update the text area
                if (row > -1 && col > -1 && col < 1) {
                    Object value = selectJTable.getValueAt(row, col);
                    if (value != null) {
                        String originalText = entryField.getText().trim();
                        String newText;
                        if (StringUtil.isNullOrEmpty(originalText)) {
                            newText = WorkbenchUtils.getStringForObject(value).trim();
                        } else {
                            newText = originalText + " " + WorkbenchUtils.getStringForObject(value).trim();
                        }
                        entryField.setText(newText);
                    }
                }
            }
        });

        // Hovering over a name, alias or UOM cell shows its full text as the tooltip; an empty
        // cell clears the tooltip.
        selectJTable.addMouseMotionListener(new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                //get the cell under the mouse pointer
                int row = selectJTable.rowAtPoint(e.getPoint());
                int col = selectJTable.columnAtPoint(e.getPoint());
                //show the cell text of the first three columns as tooltip
                if (row > -1 && col > -1 && col < 3) {
                    Object value = selectJTable.getValueAt(row, col);
                    // The cast relies on columns 0 to 2 holding Strings, since getValueAt returns
                    // tagName, tagAlias and tagUOM there.
                    if (!StringUtil.isNullOrEmpty((String) value))
                        selectJTable.setToolTipText((String)value);
                    else selectJTable.setToolTipText(null);

                }
            }
        });

        // The UOM column gets a custom renderer and editor and is fixed at 100 pixels.
        TableColumn uomColumn = selectJTable.getColumnModel().getColumn(2);
        uomColumn.setCellRenderer(new UOMCellRender());

        CellEditorListener listener = new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {
            }

            // On commit, the editor's source carries the chosen UOM and its cell position. The
            // value is written through the table and reaches setValueAt for column 2.
            public void editingStopped(ChangeEvent e) {
                UOMInfo ui = (UOMInfo) e.getSource();
                if (ui != null)
                    ui.getParentTable().setValueAt(ui.getSelectUOM(), ui.getRow(), ui.getColumn());
            }
        };
        UOMCellEditor editor = new UOMCellEditor();
        editor.addCellEditorListener(listener);
        uomColumn.setCellEditor(editor);

        uomColumn.setMaxWidth(100);
        uomColumn.setMinWidth(100);

        // The aggregation editor offers MIN, MAX, AVG, SUM and RANGE as check boxes, all unchecked
        // at first.
        Vector v = new Vector();
        v.add(new JCheckBox(KPIAggregation.MIN.getName(), false));
        v.add(new JCheckBox(KPIAggregation.MAX.getName(), false));
        v.add(new JCheckBox(KPIAggregation.AVG.getName(), false));
        v.add(new JCheckBox(KPIAggregation.SUM.getName(), false));
        v.add(new JCheckBox(KPIAggregation.RANGE.getName(), false));
        selectJTable.getColumnModel().getColumn(3).setCellRenderer(new MultiSelectComboBoxRender());
        selectJTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new MultiSelectComboBox(v)));

        // The intermediate and cost columns get their own renderers and editors and the same fixed
        // width of 100 pixels.
        TableColumn intermediateColumn = selectJTable.getColumnModel().getColumn(4);
        intermediateColumn.setCellRenderer(new IntermediateCellRender());
        intermediateColumn.setCellEditor(new IntermediateCellEditor());

        intermediateColumn.setMaxWidth(100);
        intermediateColumn.setMinWidth(100);

        TableColumn isCostEnableColumn = selectJTable.getColumnModel().getColumn(5);
        isCostEnableColumn.setCellRenderer(new EnableCostCalculateCellRender());
        isCostEnableColumn.setCellEditor(new EnableCostCalculateCellEditor());
        isCostEnableColumn.setMaxWidth(100);
        isCostEnableColumn.setMinWidth(100);


        // Every model event, including those from setTableData, add and setValueAt, saves all rows
        // to the template.
        selectTagCategoryTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                saveTagCategoryToTemplate(e.getSource());
            }
        });

        ((TagSelectionTableModel) selectTagCategoryTable.getTable().getModel()).setFile(file);
    }


    private boolean isFormulaValid(String formulaText) {
        boolean isSuccess = false;
        NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
        settings.add(new NamedVariantData("ForceSingleXPathResult", true));
        settings.add(new NamedVariantData("ForceXPathResultAsNode", false));
        settings.add(new NamedVariantData("ForceXPathErrorsToEmpty", false));
        settings.add(new NamedVariantData("ForceDynamicExpressionWithoutQuotes", false));
        settings.add(new NamedVariantData("LegacyMode", false));

        NamedValues values = new NamedValues();

        for (String cat : catList) {
            try {
                values.addVariable(cat, VariantData.createVariantDataByType(VariantDataTypes.INTEGER, "2"));
            } catch (DataConversionException ex) {
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError(ex.getMessage()));
            }
        }

        VariantData result = null;
        try {
            Expression expr = ExpressionLoader.load(formulaText, ExpressionLoader.getCurrentParser(), 0, true, settings);
            result = expr.evaluate(values, settings);
            isSuccess = true;
            if (result == null || result.isNull()) isSuccess = false;
        } catch (DataConversionException e) {
            isSuccess = false;
        } catch (ExpressionException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Holds the rows as TagSelectionData and also carries the formula logic: token parsing, the
     * aggregation overlap of a formula's categories, and the flags for discrete categories and
     * group-by. Methods that add or load rows look up catListMaps, so populateDBBasedLayoutObjects
     * must have run first.
     */
    private final class TagSelectionTableModel extends AbstractTableModel implements I5GridTableModel {
        /**
         * String stored in the intermediate and cost cells for the unchecked state.
         */
        private static final String FALSE_VALUE = "false";

        /**
         * Markers for a single category's kind. They are used as values in the
         * category-to-aggregation maps. IS_DISCRETE, passed as the intermediate argument, makes
         * addDataIntoDataModel blank and lock the intermediate and cost cells.
         */
        private static final String IS_DISCRETE = "discrete";
        private static final String IS_NOT_DISCRETE = "notDiscrete";

        /**
         * Column order is fixed: name, alias, UOM, aggregation, intermediate, cost. getValueAt,
         * setValueAt and the column setup in initializeSelectTagCategoryTable all rely on these
         * indices.
         */
        final String[] layoutColumns = {
                Workbench.getLocalizer().getLabel("XLBL_COLNAME_TAG_NAME"),
                Workbench.getLocalizer().getLabel("XLBL_COLNAME_ALIAS"),
                Workbench.getLocalizer().getLabel("XLBL_COLNAME_UOM"),
                Workbench.getLocalizer().getLabel("XLBL_COLNAME_AGG"),
                Workbench.getLocalizer().getLabel("XLBL_COLNAME_INTERMEDIATE"),
                Workbench.getLocalizer().getLabel("XLBL_COLNAME_COST")
        };
        /**
         * Row list. getRows hands out this same object and setTableData(ArrayList) adopts the list
         * it is given, so a rebuilt model shares its rows with the previous one.
         */
        MovableItemList rows = new MovableItemList();

        /**
         * The template read by isGroupbyTabSelected; initializeSelectTagCategoryTable sets it.
         */
        private IFileInfo file;

        public int getColumnCount() {
            return layoutColumns.length;
        }

        /**
         * After this runs, the intermediate cell of every row is enabled only while
         * isGroupbyTabSelected is false. When grouping is active, a non-empty value is forced to
         * "false". Empty values, used for discrete categories and multi-category formulas, stay
         * empty.
         */
        public void updateTableCheckboxesInfo() {
            for (Object row: rows) {
                TagSelectionData tsData = (TagSelectionData) row;
                tsData.tagIntermediate.setEnable(!isGroupbyTabSelected());
                if (isGroupbyTabSelected() && !"".equals(tsData.tagIntermediate.getValue())) {
                    tsData.tagIntermediate.setValue(String.valueOf(!isGroupbyTabSelected()));
                }
            }
            fireTableDataChanged();
        }

        /**
         * Rebuilds the rows from the six comma-joined template lists. Only query templates are
         * read; any other file leaves the rows untouched. Lists shorter than the name list leave
         * alias and UOM at their defaults and fall back for intermediate and cost. The aggregation
         * list must have an item for every name, because the second loop dereferences each row's
         * aggregationModes.
         */
        public void setTableData(IFileInfo file) {
            if (file != null && file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) {
                TemplateInfo template = (TemplateInfo) file;
                String tagNameString = template.getValue("SelectedTagCategories");
                String[] tagNames = WorkbenchUtils.stringToArray(tagNameString);
                String tagAliasString = template.getValue("SelectedTagCategoryAliases");
                String[] tagAliass = WorkbenchUtils.stringToArray(tagAliasString);
                String tagUOMString = template.getValue("SelectedTagCategoryUOMs");
                String[] tagUOMs = WorkbenchUtils.stringToArray(tagUOMString);
                String tagIntermediateString = template.getValue("SelectedTagCategoryIntermediates");
                String[] tagIntermediates = WorkbenchUtils.stringToArray(tagIntermediateString);
                String tagAggregationsString = template.getValue("AnalysisAggregationModes");
                String[] tagAggregations = WorkbenchUtils.stringToArray(tagAggregationsString);
                String tagEnableCostCalculateString = template.getValue("SelectedTagCategoryCostCalculates");
                String[] tagEnableCostCalculateSets = WorkbenchUtils.stringToArray(tagEnableCostCalculateString);

                if (rows == null) {
                    rows = new MovableItemList();
                } else {
                    rows.clear();
                }
                // A template whose first name is empty loads no rows at all.
                if (tagNames.length > 0 && tagNames[0].length() > 0) {
                    for (int i = 0, n = tagNames.length; i < n; i++) {
                        TagSelectionData tsData = new TagSelectionData();
                        tsData.tagName = LHUtilFunctions.decodeStringListItem(tagNames[i]);
                        // Empty and numeric tokens are dropped and the rest are trimmed into a
                        // set, so a repeated category counts once. A row is discrete only when it
                        // has exactly one category and that Category is flagged "T".
                        String[]exps = getExprFromTagName(tsData.tagName);
                        Set<String> catSet = new HashSet<String>();
                        for (String cat : exps) {
                            if (!StringUtil.isEmpty(cat) && !StringUtil.isNumeric(cat))
                                catSet.add(cat.trim());
                        }

                        Boolean isDiscrete = false;
                        if (catSet.size() == 1) {
                            for (Iterator iterator = catSet.iterator(); iterator.hasNext(); ) {
                                String cat = (String) iterator.next();
                                Category catObj = catListMaps.get(cat);
                                isDiscrete = catObj.getIsDiscrete().equals("T");
                            }
                        }

                        if (i < tagAliass.length) {
                            tsData.tagAlias = LHUtilFunctions.decodeStringListItem(tagAliass[i]);
                        }
                        if (i < tagUOMs.length) {
                            tsData.tagUOM = LHUtilFunctions.decodeStringListItem(tagUOMs[i]);
                        }
                        // The intermediate value depends on the case. Two or more categories give
                        // an empty value, enabled unless grouping is active. A discrete category
                        // gives an empty, locked value. Otherwise the stored value is used when
                        // present, or "false" when it is not.
                        if (catSet.size() > 1) {
                            tsData.tagIntermediate = new IntermediateInfo("", !isGroupbyTabSelected());
                        } else if (isDiscrete) {
                            tsData.tagIntermediate = new IntermediateInfo("", false);
                        } else if (i < tagIntermediates.length && !StringUtil.isEmpty(tagIntermediateString)) {
                            tsData.tagIntermediate = new IntermediateInfo(LHUtilFunctions.decodeStringListItem(tagIntermediates[i]), !isGroupbyTabSelected());
                        } else {
                            tsData.tagIntermediate = new IntermediateInfo(FALSE_VALUE, !isGroupbyTabSelected());
                        }

                        // A stored cost value is kept, but its flag is true only for plain,
                        // non-discrete categories. With no stored value, formulas and discrete
                        // rows get an empty value and all others get "false"; both carry the flag
                        // false.
                        if (i < tagEnableCostCalculateSets.length) {
                            tsData.enableCostCalculates = new EnableCostCalculateInfo(LHUtilFunctions.decodeStringListItem(tagEnableCostCalculateSets[i]), !isFormula(tsData.tagName) && !isDiscrete);
                        } else if (isFormula(tsData.tagName) || isDiscrete) {
                            tsData.enableCostCalculates = new EnableCostCalculateInfo("", false);
                        } else {
                            tsData.enableCostCalculates = new EnableCostCalculateInfo(FALSE_VALUE, false);
                        }

                        if (i < tagAggregations.length) {
                            tsData.aggregationModes = new MultiSelectAggregationInfo(LHUtilFunctions.decodeStringListItem(tagAggregations[i]), null);
                        }
                        rows.add(tsData);
                    }
                }

                //populate selectedCatAggMap for aggregation combobox
                for (Object row: rows) {
                    TagSelectionData tsData = (TagSelectionData) row;
                    // Runs as a second pass because a multi-category formula's map reads the
                    // aggregation values of its category rows, which must all be loaded first.
                    tsData.aggregationModes.setSelectedCatAggMap(getSelectedCatAggsMap(tsData.tagName));
                }

                fireTableDataChanged();
            }
        }

        /**
         * True when any group-by entry is non-empty and not prefixed [AWS] or [DIM], or when
         * either scope expression is set. Example: "[DIM]Shift,[AWS]Line" alone gives false, while
         * "[DIM]Shift,Plant" gives true. A null file, or one that is not a query template, gives
         * false.
         */
        private boolean isGroupbyTabSelected() {
            if (file != null && file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) {
                TemplateInfo template = (TemplateInfo) file;
                String selectedObjects = template.getValue("SelectedGroupByProperties");
                if (!StringUtil.isEmpty(selectedObjects)) {
                    String[] selectedSecondaryPropertyArray = selectedObjects.split(",");
                    for (String prop : selectedSecondaryPropertyArray) {
                        if (!StringUtil.isEmpty(prop) && !prop.startsWith("[AWS]") && !prop.startsWith("[DIM]")) {
                            return true;
                        }
                    }
                }
                String propScope = template.getValue("ScopePropertyExpression");
                String peScope = template.getValue("ScopePeColExpression");
                if (!StringUtil.isEmpty(propScope) || !StringUtil.isEmpty(peScope)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A name counts as a formula when it contains +, -, * or /. getExprFromTagName also splits
         * on %, parentheses and |, so a name using only those is tokenised but not treated as a
         * formula here.
         */
        private boolean isFormula(String expression) {
            String reg = "[+*/-]";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(expression);
            if (matcher.find()) {
                return true;
            }
            return false;
        }

        /**
         * Adopts the given list without copying, so it must be a MovableItemList. Firing makes the
         * saving listener run.
         */
        public void setTableData(ArrayList rowList) {
            rows = (MovableItemList) rowList;
            fireTableDataChanged();
        }

        /**
         * Every column except the name is editable.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex >= 1)
                return true;
            else
                return false;

        }

        public String getColumnName(int index) {
            return layoutColumns[index];
        }

        public int getRowCount() {
            return rows.size();
        }

        /**
         * Returns the raw cell objects; columns 3 to 5 hand their info objects to the custom
         * renderers. Out-of-range rows and columns give null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex > -1 && rowIndex < rows.size()) {
                TagSelectionData tsData = (TagSelectionData) rows.get(rowIndex);

                switch (columnIndex) {
                    case 0:
                        return tsData.tagName;
                    case 1:
                        return tsData.tagAlias;
                    case 2:
                        return tsData.tagUOM;
                    case 3:
                        return tsData.aggregationModes;
                    case 4:
                        return tsData.tagIntermediate;
                    case 5:
                        return tsData.enableCostCalculates;

                    default:
                        return null;
                }
            }
            return null;
        }

        /**
         * Labels are reduced to their text and a Boolean to null, so a Boolean takes the empty
         * branch. Non-empty values replace the cell, while an empty alias or aggregation falls
         * back to a default. A rejected aggregation change returns before fireTableDataChanged, so
         * nothing is saved for it.
         */
        public void setValueAt(Object obj, int rowIndex, int columnIndex) {
            String objString = null;
            if (obj instanceof JLabel) {
                JLabel jl = (JLabel) obj;
                objString = jl.getText();
            }else if (!(obj instanceof Boolean)){
                objString = (String) obj;
            }

            if (rowIndex > -1 && rowIndex < rows.size()) {
                TagSelectionData tsData = (TagSelectionData) rows.get(rowIndex);
                Boolean isFormula = isFormula(tsData.tagName);
                Boolean isDiscrete = false;
                // Only plain rows are looked up, so any name that is not a formula must be in
                // catListMaps.
                if (!isFormula) {
                    Category cat = catListMaps.get(tsData.tagName);
                    isDiscrete = cat.getIsDiscrete().equals("T");
                }
                if (!StringUtil.isNullOrEmpty(objString)) {

                    if (columnIndex == 1) {
                        tsData.tagAlias = (String) obj;
                    } else if (columnIndex == 2) {
                        tsData.tagUOM = (String) obj;
                    } else if (columnIndex == 3) {
                        // A map with more than one entry marks a formula row: its new modes are
                        // stored with a freshly built category map, and nothing else changes.
                        if (tsData.aggregationModes.getSelectedCatAggMap().size() > 1) {
                            tsData.aggregationModes = new MultiSelectAggregationInfo(objString, getSelectedCatAggsMap(tsData.tagName));
                        } else {
                            // For a plain category, the old modes are kept so they can be restored
                            // if a formula using this category is left without a common mode. The
                            // new value is set first, because updateAllRelatedFormula rebuilds the
                            // formula maps from the current rows.
                            String oldAggModes = tsData.aggregationModes.getValue();
                            tsData.aggregationModes = new MultiSelectAggregationInfo(objString, getSelectedCatAggsMap(tsData.tagName));
                            //revert if a related formula is left without a common aggregation mode
                            String noOverlapedFormula = updateAllRelatedFormula(tsData.tagName, objString);
                            if (!noOverlapedFormula.equals("")) {
                                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("NO_COMMON_AGG_MODE", noOverlapedFormula));
                                tsData.aggregationModes = new MultiSelectAggregationInfo(oldAggModes, new HashMap<String, String>());
                                return;
                            }
                        }
                    } else if (columnIndex == 4) {
                        // A discrete category keeps an empty, locked intermediate whatever is
                        // entered.
                        if (isDiscrete) {
                            tsData.tagIntermediate = new IntermediateInfo("", false);
                        } else {
                            tsData.tagIntermediate = new IntermediateInfo((String) obj, !isGroupbyTabSelected());
                        }
                    } else if (columnIndex == 5) {
                        // Cost cannot be set on a formula row; it is reset to an empty, locked
                        // value.
                        if (isFormula) {
                            tsData.enableCostCalculates = new EnableCostCalculateInfo("", false);
                        } else {
                            tsData.enableCostCalculates = new EnableCostCalculateInfo((String) obj, true);
                        }
                    }
                } else //an empty alias falls back to the tag name
                {
                    // Clearing the alias restores the tag name.
                    if (StringUtil.isNullOrEmpty(objString) && columnIndex == 1)
                        tsData.tagAlias = tsData.tagName;
                        //if formula, set agg to all overlaped aggs of this formula
                    else if (StringUtil.isNullOrEmpty(objString) && columnIndex == 3) {
                        // Clearing the aggregation of a formula resets it to every mode its
                        // categories share. Example: A with SUM|AVG and B with AVG give AVG for
                        // A+B.
                        if (tsData.aggregationModes.getSelectedCatAggMap().size() > 1) {
                            List<String> overlapedAggList = getOverlapedAggs(getSelectedCatAggsMap(tsData.tagName));
                            String newAggregationModes = joinString("|", overlapedAggList);
                            tsData.aggregationModes = new MultiSelectAggregationInfo(newAggregationModes, getSelectedCatAggsMap(tsData.tagName));
                            //if not a formula, set agg to its default aggregation
                        } else {
                            // A plain category falls back to its default: MIN with a discrete map
                            // entry, or SUM with an empty map.
                            if (isDiscrete) {
                                Map<String, String> selectedCatAggMap = new HashMap<String, String>();
                                selectedCatAggMap.put(tsData.tagName, IS_DISCRETE);
                                tsData.aggregationModes = new MultiSelectAggregationInfo(KPIAggregation.MIN.getName(), selectedCatAggMap);
                            } else {
                                tsData.aggregationModes = new MultiSelectAggregationInfo(KPIAggregation.SUM.getName(), new HashMap<String, String>());
                            }
                        }
                    }

                }

            }
            fireTableDataChanged();
        }

        /**
         * Returns the live list, not a copy.
         */
        public ArrayList getRows() {
            return this.rows;
        }

        /**
         * Adds category names chosen in the list. Discrete categories start with MIN and blank,
         * locked intermediate and cost cells. Others start with SUM, intermediate "false" and cost
         * "false". Every name must be a catListMaps key.
         */
        public void add(Object[] values) {
            if (values != null) {
                for (int i = 0, n = values.length; i < n; i++) {
                    String newTagName = values[i].toString();
                    String newAliasName = "";
                    String newUOM = "";
                    String newIntermediate = "";
                    String newAggregationModes = "";
                    EnableCostCalculateInfo newEnableCost = new EnableCostCalculateInfo(FALSE_VALUE, true);

                    Category currentCategory = catListMaps.get(newTagName);
                    if (currentCategory.getIsDiscrete().equals("T")) {
                        newIntermediate = IS_DISCRETE;
                        newAggregationModes = KPIAggregation.MIN.getName();

                    } else {
                        newIntermediate = FALSE_VALUE;
                        newAggregationModes = KPIAggregation.SUM.getName();
                    }
                    addDataIntoDataModel(newTagName, newAliasName, newUOM, newIntermediate, newAggregationModes, newEnableCost);
                }
            }
            fireTableDataChanged();
        }

        /**
         * Same as the array form, and used by Add All. The alias starts as the discrete marker,
         * but addDataIntoDataModel replaces it with the name, since every name here comes from the
         * available list.
         */
        public void add(List values) {
            if (values != null) {
                for (Object value : values) {
                    String newTagName = value.toString();
                    String newAliasName = IS_DISCRETE;
                    String newUOM = "";
                    String newIntermediate = "";
                    String newAggregationModes = "";
                    EnableCostCalculateInfo newEnableCost = new EnableCostCalculateInfo(FALSE_VALUE, true);

                    Category currentCategory = catListMaps.get(newTagName);
                    if (currentCategory.getIsDiscrete().equals("T")) {
                        newIntermediate = IS_DISCRETE;
                        newAggregationModes = KPIAggregation.MIN.getName();
                    } else {
                        newIntermediate = FALSE_VALUE;
                        newAggregationModes = KPIAggregation.SUM.getName();
                    }
                    addDataIntoDataModel(newTagName, newAliasName, newUOM, newIntermediate, newAggregationModes, newEnableCost);
                }
            }
            fireTableDataChanged();
        }

        /**
         * Turns the formula area into a row. checkVariableNumber returns 0 when no selected
         * category appears, 1 for one distinct category, 2 for several, and 3 when a token is
         * neither a selected category nor numeric. Results 0 and 3 show errors and add nothing.
         * The text is kept on error and cleared after a successful add, even when an identical row
         * already existed and was skipped.
         */
        public void addInputFormula(List<String> catList) {
            // All spaces are removed, so "A + B" and "A+B" are the same formula; blank input
            // returns silently.
            String inputFormulaStr = entryField.getText().replaceAll(" ", "");
            if (StringUtil.isNullOrEmpty(inputFormulaStr))
                return;
            String newTagName = inputFormulaStr;
            String newAliasName = inputFormulaStr;
            String newUOM = "";
            String newIntermediate = "";
            String newAggregationModes = KPIAggregation.SUM.getName();
            EnableCostCalculateInfo newEnableCost = new EnableCostCalculateInfo("", false);
            int variableNumType = checkVariableNumber(inputFormulaStr, catList, rows);
            if (variableNumType > 0 && variableNumType < 3) {
                // Single-category input starts with intermediate "false", multi-category input
                // with an empty intermediate.
                newIntermediate = (variableNumType == 1) ? FALSE_VALUE : "";
                if (variableNumType == 2) {
                    // A multi-category formula may use only the modes all its categories share,
                    // joined by |. Example: A with SUM|AVG and B with AVG|MAX give AVG. If nothing
                    // is shared, an error is shown and no row is added.
                    List<String> overlapedAggList = getOverlapedAggs(getSelectedCatAggsMap(inputFormulaStr));
                    if (overlapedAggList.size() == 0) {
                        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("NO_OVERLAP_AGG"));
                        return;
                    }
                    newAggregationModes = joinString("|", overlapedAggList);
                } else if (variableNumType == 1) {
                    // Uses the first real category token. A discrete category gives the discrete
                    // marker and MIN, which addDataIntoDataModel turns into blank, locked cells;
                    // otherwise the token gives the not-discrete marker and SUM.
                    String[] exps = getExprFromTagName(newTagName);
                    for (String cat : exps) {
                        cat = cat.trim();
                        if (!StringUtil.isEmpty(cat) && !StringUtil.isNumeric(cat)) {
                            Category currentCategory = catListMaps.get(cat);
                            if (currentCategory.getIsDiscrete().equals("T")) {
                                newIntermediate = IS_DISCRETE;
                                newAggregationModes = KPIAggregation.MIN.getName();
                                break;
                            } else {
                                newIntermediate = IS_NOT_DISCRETE;
                                newAggregationModes = KPIAggregation.SUM.getName();
                                break;
                            }
                        }
                    }
                }
                addDataIntoDataModel(newTagName.replaceAll(" ", ""), newAliasName.replaceAll(" ", ""), newUOM, newIntermediate, newAggregationModes, newEnableCost);
                fireTableDataChanged();
                entryField.setText("");
                resetKPIDimension();
            } else if (variableNumType == 0) {
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("LEAST_ONE_VARIABLE_FORMULA", new Object[]{inputFormulaStr}));
            } else if (variableNumType == 3) {
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("FORMULA_CONTAIN_ALIEN_CATEGORY", new Object[]{inputFormulaStr}));
            }
        }

        /**
         * Returns the modes present in every category's string, without duplicates. Example: {A:
         * SUM|AVG, B: AVG} gives the union SUM, AVG, AVG. Only AVG is found in both strings, so
         * the result is [AVG]. An empty map gives an empty list.
         */
        private List<String> getOverlapedAggs(Map<String, String> selectedCatAggMap) {
            Set<String> cats = selectedCatAggMap.keySet();
            List<String> overlapedAggs = new ArrayList<String>();
            List<String> unionAggs = new ArrayList<String>();
            for (String cat : cats) {
                String aggstr = selectedCatAggMap.get(cat);
                String[] aggstrArr = aggstr.split("\\|");
                unionAggs.addAll(Arrays.asList(aggstrArr));
            }
            int aggCounter = 0;
            for (String agg : unionAggs) {
                for (String cat : cats) {
                    String aggstr = selectedCatAggMap.get(cat);
                    // Matches by substring within the whole joined string, not by split item.
                    if (aggstr.contains(agg))
                        aggCounter++;
                }
                if (aggCounter == cats.size() && !overlapedAggs.contains(agg))
                    overlapedAggs.add(agg);
                aggCounter = 0;
            }
            return overlapedAggs;
        }

        /**
         * Maps a name to what its categories need. With two or more category tokens, each matching
         * row's current aggregation is stored. With one token, the category maps to the discrete
         * or not-discrete marker, and numeric-only input gives an empty map. The multi-token
         * branch reads rows, so categories not yet in the table are left out. Repeats collapse, so
         * A*A gives a one-entry map that callers treat like a plain category.
         */
        private Map<String, String> getSelectedCatAggsMap(String formula) {
            Map<String, String> selectedCatAggMap = new HashMap<String, String>();
            String[] exps = getExprFromTagName(formula);
            List<String> selectedCats = new ArrayList<String>();
            for (String cat : exps) {
                if (!StringUtil.isEmpty(cat) && !StringUtil.isNumeric(cat))
                    selectedCats.add(cat.trim());
            }

            if (selectedCats.size() > 1) {
                for (Object row: rows) {
                    TagSelectionData tsData = (TagSelectionData) row;
                    if (selectedCats.contains(tsData.tagName)) {
                        selectedCatAggMap.put(tsData.tagName, tsData.aggregationModes.getValue());
                    }
                }
            } else if (selectedCats.size() == 1) {
                Category currentCat = catListMaps.get(selectedCats.get(0));
                if (currentCat.getIsDiscrete().equals("T"))
                    selectedCatAggMap.put(selectedCats.get(0), IS_DISCRETE);
                else
                    selectedCatAggMap.put(selectedCats.get(0), IS_NOT_DISCRETE);
            }
            return selectedCatAggMap;
        }

        /**
         * Called after a plain category's modes change. For each formula whose map includes the
         * category, it first checks that the formula's categories still share a mode and returns
         * the formula's name if they do not. Otherwise it stores the new string in the formula's
         * map and removes from the formula's own modes any mode found in the removed part. Returns
         * an empty string when every related formula still has a common mode.
         */
        private String updateAllRelatedFormula(String cat, String catAggStr) {
            for (Object row: rows) {
                TagSelectionData tsData = (TagSelectionData) row;
                MultiSelectAggregationInfo msai = tsData.aggregationModes;
                Map<String, String> catAggMap = msai.getSelectedCatAggMap();
                if (catAggMap.size() > 1) {
                    Set<String> cats = catAggMap.keySet();
                    if (cats.contains(cat)) {
                        List<String> overlapedAggList = getOverlapedAggs(getSelectedCatAggsMap(tsData.tagName));
                        if (overlapedAggList.size() < 1 ) {
                            return tsData.tagName;
                        }
                        String oldCatAggStr = catAggMap.get(cat);
                        catAggMap.put(cat, catAggStr);
                        // Example: old SUM|AVG and new AVG leave SUM| as the removed part, so a
                        // formula holding SUM|AVG drops SUM and keeps AVG.
                        String deletedAggStr = oldCatAggStr.replace(catAggStr, "");
                        String formulaAggValue = msai.getValue();
                        String[] formulaAggArr = formulaAggValue.split("\\|");
                        // Each removal tries "|mode", then "mode|", then the bare mode, so the
                        // remaining items stay joined by single bars.
                        for (int i = 0; i < formulaAggArr.length; i++) {
                            String singleAgg = formulaAggArr[i];
                            if (deletedAggStr.contains(singleAgg)) {
                                if (formulaAggValue.contains("|" + singleAgg)) {
                                    formulaAggValue = formulaAggValue.replace("|" + singleAgg, "");
                                } else if (formulaAggValue.contains(singleAgg + "|")) {
                                    formulaAggValue = formulaAggValue.replace(singleAgg + "|", "");
                                } else if (formulaAggValue.contains(singleAgg)) {
                                    formulaAggValue = formulaAggValue.replace(singleAgg, "");
                                }
                            }
                        }

                        tsData.aggregationModes.setValue(formulaAggValue);
                        tsData.aggregationModes.setSelectedCatAggMap(catAggMap);
                    }
                }
            }
            return "";
        }

        /**
         * Builds a row and appends it unless a row with the same name exists; it fires no event,
         * so callers must. Names from the available list get themselves as alias. A UOM equal,
         * ignoring case, to the localized default label is stored as empty. The aggregation map is
         * computed before this row is added, so it sees only existing rows.
         */
        private void addDataIntoDataModel(String name, String alias, String UOM, String intermediate, String aggregationModes, EnableCostCalculateInfo enableCostInfo) {
            if (availableTagCategoryList.getList().getWorkbenchListModel().getRows().contains(name))
                alias = name;
            TagSelectionData tsData = new TagSelectionData();
            tsData.tagName = name;
            tsData.tagAlias = alias;
            tsData.tagUOM = ((UOM.equalsIgnoreCase(Workbench.getLocalizer().getLabel("XLBL_DEFAULT_UOM_VALUE")) ? "" : UOM));
            // The discrete marker blanks and locks both intermediate and cost, ignoring
            // enableCostInfo.
            if (intermediate.equals(IS_DISCRETE)) {
                tsData.tagIntermediate = new IntermediateInfo("", false);
                tsData.enableCostCalculates = new EnableCostCalculateInfo("", false);
            } else {
                tsData.tagIntermediate = new IntermediateInfo(intermediate, !isGroupbyTabSelected());
                tsData.enableCostCalculates = enableCostInfo;
            }
            tsData.aggregationModes = new MultiSelectAggregationInfo(aggregationModes, getSelectedCatAggsMap(name));
            if (!contains(tsData)) {
                rows.add(tsData);
            }
        }

        /**
         * Fires nothing; the rebuild in actionPerformed makes the change visible and saves it.
         */
        public void deleteRows(int[] selectedRows) {
            rows.remove(selectedRows);
        }

        public void deleteAllRows() {
            rows.clear();
            fireTableDataChanged();
        }

        /**
         * The class of row 0's value decides each column's class, so an empty table reports Object
         * for every column.
         */
        public Class getColumnClass(int columnIndex) {
            Object value = getValueAt(0, columnIndex);
            return value == null ? Object.class : value.getClass();
        }

        public boolean contains(TagSelectionData tsData) {
            if (tsData == null) return false;
            return contains(tsData.tagName);
        }

        /**
         * Exact, case-sensitive name match.
         */
        public boolean contains(String tagName) {
            for (Iterator i = rows.iterator(); i.hasNext(); ) {
                TagSelectionData tsData = (TagSelectionData) i.next();
                if (tsData.tagName.equals(tagName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * MovableItemList does the move and returns the new indices of the moved rows; firing
         * saves the new order.
         */
        public int[] moveUp(int[] indices) {
            int[] newIndices = rows.moveUp(indices);
            fireTableDataChanged();
            return newIndices;
        }

        public int[] moveDown(int[] indices) {
            int[] newIndices = rows.moveDown(indices);
            fireTableDataChanged();
            return newIndices;
        }
        
        public IFileInfo getFile() {
            return file;
        }

        public void setFile(IFileInfo file) {
            this.file = file;
        }
    }

    /**
     * One table row. Name, alias and UOM start empty. The three info objects start null and are
     * set by whichever path creates the row.
     */
    private final class TagSelectionData {
        String tagName = "";
        String tagAlias = "";
        String tagUOM = "";
        IntermediateInfo tagIntermediate;
        MultiSelectAggregationInfo aggregationModes;
        EnableCostCalculateInfo enableCostCalculates;

        public boolean isEmpty() {
            return this.tagName == null || this.tagName.length() == 0;
        }
    }

    /**
     * Fills the PE dropdown with a blank entry followed by the map's keys in its iteration order.
     * An empty map leaves the dropdown with no entries, not even the blank one. The lists of
     * column names are not used here.
     */
    public void populatePEDropDownObjects(Map<String, List<String>> peColsMap) {
        Map<String, List<String>> peColsMapWithBlank = new LinkedHashMap<String, List<String>>();
        if (!peColsMap.isEmpty()) {
            peColsMapWithBlank.put("", new ArrayList());
            peColsMapWithBlank.putAll(peColsMap);
        }
        Object[] peColList = peColsMapWithBlank.keySet().toArray();
        peInfoDropdown.setModel(new DefaultComboBoxModel(peColList));
    }

    /**
     * Both sibling tabs must have been set through their setters before any selection change
     * reaches here.
     */
    private void resetKPIDimension() {
        secondaryTab.resetKPIDimension();
        analysisScopeTab.resetKPIDimension();
    }

    public IFileInfo getFile() {
        return file;
    }

    public void setFile(IFileInfo file) {
        this.file = file;
    }

    public ScrollableWorkbenchList getAvailableTagCategoryList() {
        return availableTagCategoryList;
    }

    public void setAvailableTagCategoryList(ScrollableWorkbenchList availableTagCategoryList) {
        this.availableTagCategoryList = availableTagCategoryList;
    }

    public TagWithUOMTable getSelectTagCategoryTable() {
        return selectTagCategoryTable;
    }

    public void setSelectTagCategoryTable(TagWithUOMTable selectTagCategoryTable) {
        this.selectTagCategoryTable = selectTagCategoryTable;
    }

    public JComboBox getGranularityBox() {
        return granularityBox;
    }

    public void setGranularityBox(JComboBox granularityBox) {
        this.granularityBox = granularityBox;
    }

    public JCheckBox getAdditionalTimeDimensions() {
        return additionalTimeDimensions;
    }

    public void setAdditionalTimeDimensions(JCheckBox additionalTimeDimensions) {
        this.additionalTimeDimensions = additionalTimeDimensions;
    }

    public JPanel getSelectTagCategoryPanel() {
        return selectTagCategoryPanel;
    }

    public void setSelectTagCategoryPanel(JPanel selectTagCategoryPanel) {
        this.selectTagCategoryPanel = selectTagCategoryPanel;
    }

    public JComboBox getPeInfoDropdown() {
        return peInfoDropdown;
    }

    public void setPeInfoDropdown(JComboBox peInfoDropdown) {
        this.peInfoDropdown = peInfoDropdown;
    }

    public PICKPIMappingSecondaryTabPanel getSecondaryTab() {
        return secondaryTab;
    }

    public void setSecondaryTab(PICKPIMappingSecondaryTabPanel secondaryTab) {
        this.secondaryTab = secondaryTab;
    }

    public PICKPIMappingAnalysisScopeTabPanel getAnalysisScopeTab() {
        return analysisScopeTab;
    }

    public void setAnalysisScopeTab(PICKPIMappingAnalysisScopeTabPanel analysisScopeTab) {
        this.analysisScopeTab = analysisScopeTab;
    }

    /**
     * Puts the delimiter between items only, so an empty list gives an empty string. Used with |
     * to join aggregation modes.
     */
    private String joinString(String delimiter,List<String> stringList){
        StringBuffer sf = new StringBuffer();
        for (int i = 0; i < stringList.size(); i++) {
            sf.append(stringList.get(i));
            if(i < stringList.size() -1)
               sf.append(delimiter);
        }
        return  sf.toString();
    }

    /**
     * Splits a name or formula on * / % ( ) - + and also on |, which sits inside the character
     * class. Example: "(A+B)/2" becomes ";A;B;;2" and then ["", "A", "B", "", "2"], since split
     * keeps leading empty items and drops trailing ones. Callers therefore skip empty and numeric
     * tokens. Tokens are not trimmed.
     */
    private String[]getExprFromTagName(String tagName){
        String[]exps = tagName.replaceAll("[\\*|/|%|(|)|\\-|\\+]",";").split(";");
        return exps;
    }

    /**
     * A plain name yields one token and returns the row's own cost value. A formula takes the cost
     * of the first category token that matches a row, or an empty result when none matches. Spaces
     * are stripped before splitting.
     */
    private String getEnableCostCalInfoForFormula(ArrayList rows, TagSelectionData tsData) {
        String enableCost = "";
        String[]exps = getExprFromTagName(tsData.tagName.replaceAll(" ",""));
        if (exps.length == 1)
            return tsData.enableCostCalculates.getValue();
        
        outerLoop:
        for (String cat : exps) {
            if (!StringUtil.isEmpty(cat) && ! StringUtil.isNumeric(cat)){
                for(Object row : rows ) {
                    TagSelectionData rowData = (TagSelectionData)row;
                    if(rowData.tagName.equals(cat)){
                        enableCost = rowData.enableCostCalculates.getValue();
                        break outerLoop;
                    }
                }
            }
        }
        return enableCost;
    }

    /**
     * Classifies input against categories already in the table. Example with catList A, B and only
     * A as a row: "A" gives 1, "A*2" gives 1, and "A+B" gives 3 because B is not yet selected. An
     * exact match of the stripped input is checked first, then each trimmed token. A repeated
     * category is skipped, so "A+A" gives 1.
     */
    public int checkVariableNumber (String inputFormulaStr, List<String> catList, ArrayList rows) {

        List <String> validCats = new ArrayList<String>();
        List<String>selectedCategoryList = getSelectedCategoryList(catList, rows);
        int variableNumType = 0;

        //1. it is a single category, not a formula
        if (selectedCategoryList.contains(inputFormulaStr.replaceAll(" ","")))
            variableNumType = 1;
         else {
            // 2. it is a formula, check if the formula is valid
            String[]exps = getExprFromTagName(inputFormulaStr);
            boolean hasAlienCategory = false;

            for(String cat : exps) {
                if (selectedCategoryList.contains(cat.trim()) && !validCats.contains(cat.trim()))
                    validCats.add(cat.trim());
                else if (!selectedCategoryList.contains(cat.trim()) && !StringUtil.isNumeric(cat.trim())) {
                    hasAlienCategory = true;
                    break;
                }
            }
            if (hasAlienCategory) {
                variableNumType = 3;
            } else if (validCats.size() == 1) {
                variableNumType = 1;
            } else if (validCats.size() >1) {
                variableNumType = 2;
            }
        }
        return variableNumType;
    }

    /**
     * Keeps the row names that are real categories, in row order, leaving formulas out.
     */
    private List<String> getSelectedCategoryList(List<String> catList, ArrayList rows ) {
        List<String> selectedCategoryList = new ArrayList<String>();
        for(Object row : rows) {
            TagSelectionData tsData = (TagSelectionData)row;
            if (catList.contains(tsData.tagName)) {
                selectedCategoryList.add(tsData.tagName);
            }
        }
        return selectedCategoryList;
    }

}
