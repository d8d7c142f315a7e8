/*
 * Builds the attribute editor for a joined MDO definition, which it takes from the file currently
 * held by FileHolder. The constructor reads the definition and its connector, then creates the
 * child panels and places them in a split pane. The attribute selection panel goes on the left.
 * The join table, the filter expression area and the filter buttons go on the right. Attribute
 * aliases are derived into a list and a map, and the attribute and join panels share them. Once
 * setupTemplateUpdaters has run, edits in any child panel are written back into the definition and
 * mark the file as changed.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.MDOAttributeSelectionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.MDOJoinTablePanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.MDOPasteButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOJoinedDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JoinedMDOAttributePanel extends AbstractCustomPanel {
    private static final long serialVersionUID = -95265508028594071L;
    private ScrollableTextArea filterArea = null;
    private JSplitPane splitPane = null;
    private JPanel leftPanel = null;
    private JPanel rightPanel = null;
    private LogicButtonPanel filterButtonPanel = null;
    private Object selectedServer = null;
    /**
     * Cast from the current file in the constructor, so that file must be an
     * MDOJoinedDefinitionInfo, otherwise a ClassCastException is thrown.
     */
    MDOJoinedDefinitionInfo definitionInfo;
    MDODefinition definition;
    MDOAttribute attribute = null;
    List<Join> joins = new ArrayList<Join>();
    private MDOJoinTablePanel joinTablePanel = null;
    private MDOAttributeSelectionPanel attributeSelectionPanel = null;
    AbstractFileInfo fileInfo = null;
    List<String> selectedMDOsList = null;
    /**
     * One item per attribute, holding the full name as value and the alias as name. The same list
     * object goes to the attribute selection panel, so it is only cleared and refilled in place,
     * never replaced.
     */
    private List<MDODescribedItem> attributeAliasList = new ArrayList<MDODescribedItem>();
    /**
     * Maps each attribute's full name to its alias and is handed to the join table panel. On
     * duplicate names the last alias wins, while the list above keeps every entry.
     */
    private Map<String, String> attributeAliasMap = new HashMap<String, String>();
    MDOPasteButtonPanel pasteButtonpanel = null;

    public JoinedMDOAttributePanel() {
        definitionInfo = (MDOJoinedDefinitionInfo) FileHolder
            .getInstance().getCurrentFile();

        // Reads the current file again from the same holder, this time under its base type.
        fileInfo = FileHolder.getInstance().getCurrentFile();

        definition = definitionInfo.getMdoDefinition();
        selectedServer = definition.getSelectedMDOConnector();
        // The definition and connector must be set first, because createLayoutObjects reads them.
        // createLayoutObjects must also run before layoutObjects, which adds the components it
        // creates.
        createLayoutObjects();
        layoutObjects();
    }

    /**
     * Rebuilds the alias list and map from the definition's attributes. A null or empty attribute
     * collection leaves both empty.
     */
    private void getAttributeAliasList() {
        attributeAliasMap.clear();
        attributeAliasList.clear();
        MDODescribedItem describedItem = null;
        if (definition.getAttributes() != null && !definition.getAttributes().isEmpty()) {
            for (Iterator iterator = definition.getAttributes().iterator(); iterator.hasNext();) {
                MDOAttribute attribute = (MDOAttribute)iterator.next();
                if (StringUtil.isNullOrEmpty(attribute.getAlias())) {
                    // Fills a missing alias with the text between the last "." and the last "]" of
                    // the name, so "[Orders.Qty]" gives "Qty". A name without a "]" after its last
                    // "." makes substring throw StringIndexOutOfBoundsException.
                    attribute.setAlias(attribute.getName().substring(attribute.getName().lastIndexOf(".") + 1, attribute.getName().lastIndexOf("]")));
                }
                attributeAliasMap.put(attribute.getName(), attribute.getAlias());
                describedItem = new MDODescribedItem();
                describedItem.setValue(attribute.getName());
                describedItem.setName(attribute.getAlias());
                attributeAliasList.add(describedItem);
            }
        }

    }

    @Override
    protected void createLayoutObjects() {
        getAttributeAliasList();
        // The comma-separated MDO list is parsed here for the join panel and again on the next
        // line for the attribute panel, so each panel gets its own list.
        joinTablePanel = new MDOJoinTablePanel(definition.getJoinsList(), WorkbenchUtils.stringToArrayList(definition.getSelectedMDOList(), ","), attributeAliasMap);
        selectedMDOsList = WorkbenchUtils.stringToArrayList(definition.getSelectedMDOList(), ",");
        attributeSelectionPanel = new MDOAttributeSelectionPanel(selectedMDOsList, selectedServer, attributeAliasList);
        filterArea = new ScrollableTextArea(4, 4);
        filterButtonPanel = new LogicButtonPanel(filterArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP, true);
        // Wires the paste buttons to the filter text area and to the attribute panel's selected
        // and available lists, so attribute names can be inserted into the filter expression.
        pasteButtonpanel = new MDOPasteButtonPanel(filterArea.getTextArea(), attributeSelectionPanel.getSelectedAttributeList(), attributeSelectionPanel.getAvailableAttributesList().getList(), null, null);

    }

    @Override
    protected void layoutObjects() {
        GridBagConstraints gridBagConstraints;
        leftPanel = new JPanel(new GridBagLayout());
        // This 430-pixel minimum width also becomes the initial divider location at the end of
        // layoutObjects.
        leftPanel.setMinimumSize(new Dimension(430, 400));
        leftPanel.setBorder(BorderFactory.createEtchedBorder());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = ActionUtilities.smallSquareInsets;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        leftPanel.add(attributeSelectionPanel, gridBagConstraints);

        rightPanel = new JPanel(new GridBagLayout());
        rightPanel.setMinimumSize(new Dimension(100, 100));
        rightPanel.setBorder(BorderFactory.createEtchedBorder());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = ActionUtilities.standardSquareInsets;
        // The join table fills rows 0 to 2 across two columns. gridx stays RELATIVE throughout, so
        // components sharing a row are placed left to right.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.9D;
        gridBagConstraints.weighty = 0.3D;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        rightPanel.add(joinTablePanel, gridBagConstraints);
        gridBagConstraints.gridy += 3;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        // After the jump of three rows and this increment the label row is 4. The paste buttons
        // sit beside the label in the same row, with the filter area below it in rows 5 to 7 and
        // the filter buttons in row 8.
        gridBagConstraints.gridy ++;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.weightx = 0.9D;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILTER_EXP", filterArea.getTextArea()), gridBagConstraints);
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightPanel.add(pasteButtonpanel, gridBagConstraints);
        gridBagConstraints.gridy ++;
        gridBagConstraints.weightx = 0.9D;
        gridBagConstraints.weighty = 0.3D;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        rightPanel.add(filterArea, gridBagConstraints);
        gridBagConstraints.gridy += 3;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.weighty = 0.10D;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        rightPanel.add(filterButtonPanel, gridBagConstraints);

        this.setLayout(new GridBagLayout());
        GridBagConstraints splitConstraints = new GridBagConstraints();
        splitConstraints.weightx = 1.0D;
        splitConstraints.weighty = 1.0D;
        splitConstraints.fill = GridBagConstraints.BOTH;
        // The right side is wrapped in a scroll pane, so the join table and filter stay reachable
        // when the divider leaves it narrow.
        JScrollPane rightScrollPane = new JScrollPane(rightPanel);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            leftPanel, rightScrollPane);
        // A weight of 0.8 gives 80 percent of any extra width to the attribute side.
        splitPane.setResizeWeight(0.8D);

        this.add(splitPane, splitConstraints);

        // The divider starts at the left panel's minimum width, 430 pixels.
        int targetDividerLocation = (splitPane.getLeftComponent()).getMinimumSize().width;
        splitPane.setDividerLocation(targetDividerLocation);

    }

    @Override
    public void populate(ICategory category, IFileInfo file) {
        // Reloads the joins and aliases from the definition. If the document listener is already
        // registered, setting the text fires it and marks the definition as changed.
        joins = definition.getJoinsList();
        getAttributeAliasList();
        if (definition != null) {
            filterArea.getTextArea().setText(definition.getFilterExpression());
        }
        // For a read-only file, the filter and paste buttons are disabled.
        if (file != null && file.isReadOnly()) {
            filterButtonPanel.setEnabled(false);
            pasteButtonpanel.setEnabled(false);
        }
    }


    private void addAttributeSelectionPanelListeners() {
        if (attributeSelectionPanel != null) {
            // Any change in the alias table replaces the definition's attributes with new ones
            // built from attributeAliasList in order. For two items this gives ids 1 and 2 with
            // mapped fields FIELD1 and FIELD2. Because the list is shared, it must already reflect
            // the table's edit when this runs.
            attributeSelectionPanel.getAttributesAliasTable().getModel().addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					definition.getAttributes().clear();
                    MDODescribedItem describedItem = null;
					for (int i = 1; i <= attributeAliasList.size(); i++) {
                        describedItem = attributeAliasList.get(i-1);
						attribute = new MDOAttribute();
						attribute.setName(describedItem.getValue());
						attribute.setAlias(describedItem.getName());
                        attribute.setId(i);
                        attribute.setMappedFieldName("FIELD" + i);
                        definition.getAttributes().add(attribute);
					}
                    // Re-derives the alias map from the rebuilt attributes so that the join table
                    // shows the new aliases.
                    reloadJoinTablePanel();
                    definitionInfo.setHasChanges(true);
				}
			});
        }
    }

    private void reloadJoinTablePanel() {
        getAttributeAliasList();
        // Passes the refilled shared map together with the definition's current joins.
        joinTablePanel.refreshUI(definition.getJoinsList(), attributeAliasMap);
    }

    private void addJoinTableListeners(final MDOJoinTablePanel joinTablePanel) {
        if (joinTablePanel != null) {
            // Edits in either the join table or the condition table copy the panel's whole join
            // list into the definition.
            joinTablePanel.getJoinTable().getModel().addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    definition.setJoinsList(joinTablePanel.getJoinsList());
                    definitionInfo.setHasChanges(true);
                }
            });
            joinTablePanel.getConditionTable().getModel().addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    definition.setJoinsList(joinTablePanel.getJoinsList());
                    definitionInfo.setHasChanges(true);
                }
            });
        }
    }

    @Override
    public void setupTemplateUpdaters() {
        filterArea.getTextArea().getDocument().addDocumentListener(
            new MDODefinitionDocumentListener());
        addJoinTableListeners(joinTablePanel);
        addAttributeSelectionPanelListeners();
    }

    private void updateSelectedAttribute() {


        // Runs on every document event, so the definition always holds the full current filter
        // text.
        definition.setFilterExpression(filterArea.getText());
        if(definitionInfo != null){
            definitionInfo.setHasChanges(true);
        }

    }

    /**
     * Sends inserts, removals and attribute changes through the same update.
     */
    private class MDODefinitionDocumentListener implements DocumentListener {

        private void update(DocumentEvent e) {
            updateSelectedAttribute();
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
    }
}
