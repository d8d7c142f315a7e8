/*
 * Edits the ProjectName and RuleName static inputs of an action configuration with two linked
 * drop-down lists, and shows read-only tables of the chosen rule's sources and of the value
 * mappings for the chosen source. Choosing a project fills the rule list through the host service
 * connection. Choosing a rule fills the source table and selects its first row, and that row
 * selection loads the mapping table, so each level's contents depend on the one above. The chain
 * runs through the item and list-selection listeners the class registers on itself, so restoring
 * the saved project and rule in load() makes the same lookups. saveData writes back only the two
 * combo selections; the tables are display only.
 */
package com.sap.xmii.bls.executables.actions.xml.dialog;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IntegrateWizardsKeyModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.valuemapping.ClientMappingUtilities;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 * Serves as the ItemListener for both combo boxes and the ListSelectionListener for the source
 * table's selection model, so all of the linked-list logic lives in itemStateChanged and
 * valueChanged.
 */
public class ValueMapActionDialog extends BaseConfigurationDialog implements ListSelectionListener, ItemListener {
    private static final long serialVersionUID = 1L;
    private JComboBox projectList, ruleList;
    private WorkbenchTable sourceTable, mappingTable;
    /**
     * Each reload replaces the whole data vector with setDataVector, which also resets the column
     * identifiers, so the localized headers are passed again on every call.
     */
    private DefaultTableModel dmSource = null, dmMapping = null;
    private Localizer localizer = Workbench.getLocalizer();

    public ValueMapActionDialog() {
        super(700, 800, "XTIT_VALUE_MAP_CONFIG");
    }

    public ValueMapActionDialog(int initialWidth, int initialHeight, String title) {
        super(initialWidth, initialHeight, title);
    }

    /**
     * Components must be created and laid out before saved values are applied. Setting the project
     * fires itemStateChanged, which loads the rule names, so the rule list has entries before
     * RuleName is matched. Selecting the rule then loads the sources and, through the first-row
     * selection, the mappings. A saved name missing from its uneditable list leaves that combo's
     * selection unchanged.
     */
    @Override
    protected void load() {
        createLayoutObjects();
        layoutMainPanel();
        try {
            IActionConfiguration config = getConfiguration();
            projectList.setSelectedItem(config.getStaticInput("ProjectName").stringValue());
            ruleList.setSelectedItem(config.getStaticInput("RuleName").stringValue());
        } catch (DataConversionException e) {
            ConsoleLogger.error("Error intializing dialog", e);
        }
    }

    /**
     * The casts rely on both lists holding only strings; with nothing selected, getSelectedItem
     * yields null and that is what gets wrapped.
     */
    @Override
    protected void saveData() {
        IActionConfiguration config = getConfiguration();
        config.setStaticInput("ProjectName", new VariantData((String) projectList.getSelectedItem()));
        config.setStaticInput("RuleName", new VariantData((String) ruleList.getSelectedItem()));
    }

    protected void createLayoutObjects() {
        projectList = new JComboBox<String>();
        projectList.addItemListener(this);
        ruleList = new JComboBox<String>();
        ruleList.addItemListener(this);
        // Every cell is read-only regardless of row or column, here and in the mapping model
        // below.
        dmSource = new DefaultTableModel() {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int cellrow, int cellcol) {
                return false;
            }
        };
        // Starts empty so the headers show before any rule is chosen; column 0 holds the document
        // and column 1 the location, the order setData fills.
        dmSource.setDataVector(setData(new HashMap<String, String>()), new Object[] { Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"),
                Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION") });
        sourceTable = new WorkbenchTable(dmSource) {
            private static final long serialVersionUID = 1L;

            // Repaints after each model change so a replaced data vector shows at once.
            public void tableChanged(TableModelEvent e) {
                super.tableChanged(e);
                repaint();
            }
        };
        sourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each selection change on this single-selection table reaches valueChanged, which reloads
        // the mapping table for the newly selected source.
        sourceTable.getSelectionModel().addListSelectionListener(this);
        sourceTable.setAllowChange(false);
        sourceTable.addFocusListener(new FocusListener() {

            // The accessible name is rebuilt on every focus gain, so its column and row counts
            // match the current model rather than the empty one present at construction.
            public void focusGained(FocusEvent e) {
                sourceTable.getAccessibleContext().setAccessibleName(
                        localizer.getLabel("XGRP_SOURCE_DETAILS")
                                + Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA",
                                        new Object[] { sourceTable.getModel().getColumnCount(), sourceTable.getModel().getRowCount() }));
            }

            public void focusLost(FocusEvent e) {
            }
        });
        KeyListener keyListener = new IntegrateWizardsKeyModel(sourceTable);
        sourceTable.addKeyListener(keyListener);
        dmMapping = new DefaultTableModel() {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int cellrow, int cellcol) {
                return false;
            }
        };
        // An empty list gives a zero-row array, so the mapping table starts with headers and no
        // rows.
        dmMapping.setDataVector(setMappingData(new ArrayList<MappingInfo>()), new Object[] { Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),
                Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE") });
        mappingTable = new WorkbenchTable(dmMapping) {
            private static final long serialVersionUID = 1L;

            public void tableChanged(TableModelEvent e) {
                super.tableChanged(e);
                repaint();
            }
        };
        mappingTable.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                mappingTable.getAccessibleContext().setAccessibleName(
                        localizer.getLabel("XGRP_MAPPING_DETAILS")
                                + Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA",
                                        new Object[] { mappingTable.getModel().getColumnCount(), mappingTable.getModel().getRowCount() }));
            }

            public void focusLost(FocusEvent e) {
            }
        });
        KeyListener keyListenerMapping = new IntegrateWizardsKeyModel(mappingTable);
        mappingTable.addKeyListener(keyListenerMapping);
        mappingTable.setAllowChange(false);
        // Runs after the item listener is attached, so any selection change made while items are
        // added reaches itemStateChanged; the list ends with no selection.
        populateProjectList(projectList);
    }

    /**
     * Stacks four rows in the content pane: rule selectors, source table, mapping table and the
     * OK/Cancel panel, using one reused constraints object whose gridy goes 0, 1, 2, 3. The first
     * three rows each get weighty 0.5 and fill BOTH, so they share extra vertical space on resize.
     */
    protected void layoutMainPanel() {
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints mainConstraints = new GridBagConstraints();
        // First panel for rule details
        JPanel rulePanel = new GroupPanel(new GridBagLayout());
        rulePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_RULE_DETAILS")));
        GridBagConstraints ruleConstraints = new GridBagConstraints();
        ruleConstraints.anchor = GridBagConstraints.LINE_START;
        // One constraints object serves every cell of this panel, so a value set for one
        // component, such as ipadx 20 below, carries over to each later label and combo unless
        // reset.
        ruleConstraints.insets = new Insets(2, 1, 8, 0);
        ruleConstraints.gridx = 0;
        ruleConstraints.gridwidth = 1;
        ruleConstraints.gridy = 0;
        ruleConstraints.weightx = 0.1;
        ruleConstraints.fill = GridBagConstraints.NONE;
        rulePanel.add(localizer.getJLabel("XFLD_PROJECT", projectList), ruleConstraints);
        ruleConstraints.weightx = 0.9;
        ruleConstraints.gridx++;
        ruleConstraints.gridwidth = 2;
        ruleConstraints.ipadx = 20;
        ruleConstraints.fill = GridBagConstraints.HORIZONTAL;
        rulePanel.add(projectList, ruleConstraints);
        ruleConstraints.anchor = GridBagConstraints.LINE_START;
        // Resetting gridy to 0 and then incrementing puts the rule label and combo on row 1, under
        // the project row, with gridx back at 0.
        ruleConstraints.gridy = 0;
        ruleConstraints.gridx = 0;
        ruleConstraints.gridy++;
        ruleConstraints.gridwidth = 1;
        ruleConstraints.weightx = 0.1;
        ruleConstraints.fill = GridBagConstraints.NONE;
        rulePanel.add(localizer.getJLabel("XFLD_RULE_NAME", ruleList), ruleConstraints);
        ruleConstraints.gridx++;
        ruleConstraints.gridwidth = 2;
        ruleConstraints.weightx = 0.9;
        ruleConstraints.fill = GridBagConstraints.HORIZONTAL;
        rulePanel.add(ruleList, ruleConstraints);
        mainConstraints.gridy = 0;
        mainConstraints.weightx = 1.0;
        mainConstraints.weighty = 0.5;
        mainConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(rulePanel, mainConstraints);
        // second panel for source
        JPanel sourcePanel = new GroupPanel(new GridBagLayout());
        sourcePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_SOURCE_DETAILS")));
        GridBagConstraints sourceConstraints = new GridBagConstraints();
        JScrollPane scrollSource = new JScrollPane(sourceTable);
        scrollSource.setPreferredSize(new Dimension(400, 200));
        scrollSource.setAutoscrolls(true);
        sourceConstraints.insets = new Insets(2, 1, 8, 0);
        sourceConstraints.anchor = GridBagConstraints.LINE_START;
        sourceConstraints.gridwidth = 5;
        sourceConstraints.gridx = 0;
        // gridy starts at RELATIVE, which is -1, so the increment places the scroll pane in row 0;
        // the mapping panel below does the same.
        sourceConstraints.gridy++;
        sourceConstraints.weightx = 2.0;
        sourceConstraints.fill = GridBagConstraints.BOTH;
        sourcePanel.add(scrollSource, sourceConstraints);
        mainConstraints.gridy++;
        mainConstraints.weightx = 1.0;
        mainConstraints.weighty = 0.5;
        mainConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(sourcePanel, mainConstraints);
        // For Mapping values.
        JPanel mappingPanel = new GroupPanel(new GridBagLayout());
        mappingPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_MAPPING_DETAILS")));
        GridBagConstraints mappingConstraints = new GridBagConstraints();
        JScrollPane mappingScroll = new JScrollPane(mappingTable);
        mappingScroll.setAutoscrolls(true);
        mappingScroll.setPreferredSize(new Dimension(400, 200));
        mappingConstraints.insets = new Insets(2, 1, 8, 0);
        mappingConstraints.anchor = GridBagConstraints.LINE_START;
        mappingConstraints.gridwidth = 5;
        mappingConstraints.gridx = 0;
        mappingConstraints.gridy++;
        mappingConstraints.weightx = 2.0;
        mappingConstraints.fill = GridBagConstraints.BOTH;
        mappingPanel.add(mappingScroll, mappingConstraints);
        mainConstraints.gridy++;
        mainConstraints.weightx = 1.0;
        mainConstraints.weighty = 0.5;
        mainConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(mappingPanel, mainConstraints);
        mainConstraints.anchor = GridBagConstraints.LINE_END;
        mainConstraints.gridy++;
        mainConstraints.weightx = 1.0;
        mainConstraints.gridwidth = 2;
        mainConstraints.fill = GridBagConstraints.NONE;
        // LINE_END with fill NONE right-aligns the button panel on row 3 instead of stretching it.
        mainConstraints.anchor = GridBagConstraints.LINE_END;
        // OK-Cancel panel
        getContentPane().add(BaseConfigurationDialog.createOKCancelPanel(this, mainConstraints), mainConstraints);
    }

    /**
     * Rebuilds the rule names for the current project and leaves no rule selected. Removing the
     * old items can fire a DESELECTED event on the rule list, which itemStateChanged answers by
     * emptying the source table. Any exception is only logged, so the list may be left empty or
     * partly filled.
     */
    protected void populateRuleList(JComboBox combo) {
        try {
            if (combo.getItemCount() > 0) {
                combo.removeAllItems();
            }
            String projectName = getSelectedProject();
            String[] alias = ClientMappingUtilities.ruleNames(HostConnection.getServiceConnection(), projectName);
            for (int i = 0; i < alias.length; i++) {
                combo.addItem(alias[i]);
            }
            // Index -1 clears the selection, so sources are loaded only once a rule is actually
            // picked.
            combo.setSelectedIndex(-1);

        } catch (Exception e) {
            ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }

    /**
     * The parameter is used only for the row selection; the rows themselves go into the dmSource
     * field, built from the map by setData.
     */
    protected void populateSourceList(WorkbenchTable sourceTable) {
        try {
            String projectName = getSelectedProject();
            String ruleName = getSelectedRule();
            HashMap<String, String> sourceList = ClientMappingUtilities.getSources(HostConnection.getServiceConnection(), projectName, ruleName);
            dmSource.setDataVector(setData(sourceList), new Object[] { Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"),
                    Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION") });
            // Selecting row 0 fires valueChanged and so loads the mappings for the first source;
            // an empty result selects nothing and does not reload the mapping table here.
            if (sourceList.size() > 0) {
                sourceTable.setRowSelectionInterval(0, 0);
            }
        } catch (Exception e) {
            ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }

    /**
     * Uses the selected project, the rule and the source key from column 1 of the selected source
     * row (empty string when none). A null list from the lookup becomes an empty table through
     * setMappingData.
     */
    protected void populateMappingList(WorkbenchTable mappingTable) {
        try {
            String projectName = getSelectedProject();
            String ruleName = getSelectedRule();
            String source = getSelectedSource();
            List<MappingInfo> mappingList = ClientMappingUtilities.getMappings(HostConnection.getServiceConnection(), projectName, ruleName, source);
            dmMapping.setDataVector(setMappingData(mappingList), new Object[] { Workbench.getLocalizer().getLabel("XCOL_SOURCE_VALUE"),
                    Workbench.getLocalizer().getLabel("XCOL_TARGET_VALUE") });
        } catch (Exception e) {
            ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }

    /**
     * The leading empty entry lets no project be chosen; the rest are display names of folders
     * loaded under Content. Ending at index -1 leaves nothing selected until load() or the user
     * picks one.
     */
    private void populateProjectList(JComboBox combo) {
        try {
            combo.addItem("");
            List<WorkbenchFolder> projects =
                    ClientCatalogUtilities.GenericLoadFolderList(HostConnection.getServiceConnection(), "Content", null, false);
            for (WorkbenchFolder project : projects) {
                combo.addItem(project.getDisplayName());
            }
            combo.setSelectedIndex(-1);
        } catch (Exception e) {
            ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }

    /**
     * Only the source table's selection model is registered here; the source check keeps any other
     * registration from reloading mappings.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource().equals(sourceTable.getSelectionModel())) {
            populateMappingList(mappingTable);
        }
    }

    /**
     * Turns the source map into two-column rows, value in column 0 and key in column 1; for
     * example the entry k1=docA gives the row [docA, k1]. Row order follows HashMap iteration
     * order, so it is not sorted. getSelectedSource reads column 1, so the map key is what later
     * identifies the source.
     */
    private Object[][] setData(HashMap<String, String> sources) {
        int i = 0, listSize = sources.size();
        Object[][] obj = new Object[listSize][2];
        for (String source : sources.keySet()) {
            obj[i][0] = sources.get(source);
            obj[i][1] = source;
            i++;
        }
        return obj;
    }

    /**
     * Copies each MappingInfo's source and target into columns 0 and 1 in list order; a null list
     * yields a 0 by 0 array, which gives a table with no rows.
     */
    public Object[][] setMappingData(List<MappingInfo> mappingList) {
        if (mappingList != null) {
            int i = 0, listSize = mappingList.size();
            Object[][] obj = new Object[listSize][2];
            for (MappingInfo info : mappingList) {
                obj[i][0] = info.getSource();
                obj[i][1] = info.getTarget();
                i++;
            }
            return obj;
        } else {
            return new Object[0][0];
        }
    }

    /**
     * The double-negated conditions hold only when the combo has a selected index of 0 or more and
     * the event is SELECTED. For the project list, other events are ignored, so the rule list
     * keeps its entries until another project is chosen. For the rule list, any other event clears
     * the source table; for example the deselection caused by removeAllItems in populateRuleList
     * empties the sources.
     */
    public void itemStateChanged(ItemEvent e) {
        int state = e.getStateChange();
        if (e.getSource().equals(projectList)) {
            // The empty project entry sits at index 0, so choosing it still passes this test and
            // queries rules with an empty project name.
            if (!((projectList.getSelectedIndex() <= -1) || (state != ItemEvent.SELECTED))) {
                populateRuleList(ruleList);
            }
        } else if (e.getSource().equals(ruleList)) {
            if (!((ruleList.getSelectedIndex() <= -1) || (state != ItemEvent.SELECTED))) {
                populateSourceList(sourceTable);
            } else {
                dmSource.setDataVector(setData(new HashMap<String, String>()), new Object[] {
                        Workbench.getLocalizer().getLabel("XCOL_SOURCE_DOCUMENT"), Workbench.getLocalizer().getLabel("XCOL_SOURCE_LOCATION") });
            }
        }
    }

    public String getSelectedProject() {
        return (String) projectList.getSelectedItem();
    }

    public String getSelectedRule() {
        return (String) ruleList.getSelectedItem();
    }

    /**
     * Returns column 1 of the selected row, the map key that setData put there, or an empty string
     * when no row is selected.
     */
    private String getSelectedSource() {
        int selection = sourceTable.getSelectedRow();
        if (selection > -1) {
            return (String) sourceTable.getModel().getValueAt(selection, 1);
        }
        return "";
    }
}
