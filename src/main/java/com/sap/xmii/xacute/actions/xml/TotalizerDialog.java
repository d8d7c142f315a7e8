/*
 * Edits a Totalizer action: its source document reference, whether zero values are ignored, and a
 * list of column specifications, each named as a column, a dot and a totalizer mode. setAction
 * snapshots the action's specifications, source and output, fills the editors, and calls
 * initializeList. initializeList binds the list to the action's specifications and fills the
 * column box from the action's column list. Add and delete work on the list model, and selecting
 * an entry loads it back into the property editors. performOK writes the editors to the action and
 * rebuilds its sample output, while performCancel puts the snapshot back.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.shared.ColumnListModel;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TotalizerDialog extends AbstractActionDialog implements ActionListener, ListSelectionListener {
    /**
     * Snapshot taken in setAction of the specifications, source and output; performCancel puts all
     * three back on the action.
     */
    private Context initialDefinedColumnsContext;
    private String initialSource;
    private XMLDataType initialOutput;
    /**
     * Columns of the current source, read from the action in initializeList; they fill the name
     * box and give updateItem each column's type.
     */
    private Context rawColumns;
    private JTextField documentSourceField;
    private JButton xmlObjectChooserButton;
    private JList definedColumnsList;
    private JComboBox columnNameBox;
    private JNumericTextField scalingFactorField;
    private JNumericTextField maxRangeField;
    private JComboBox totalizerModeBox;
    private JCheckBox ignoreZeroValuesBox;
    private JButton addButton;
    private JButton deleteButton;
    /**
     * These fill the mode box after an empty entry, and valueChanged searches a list entry for a
     * dot followed by each of them to split it into column and mode.
     */
    private static final String[] TOTALIZER_MODES = new String[]{"ACCUMULATOR", "TIME", "INTEGRAL", "COUNTER", "TRANSITIONS"};

    public TotalizerDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public TotalizerDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    protected void prepareDialog() {
        this.setSize(600, 600);
        this.setTitle(Workbench.getLocalizer().getLabel("XTIT_TOTALIZER_CONFIG"));
        // Modal, so show() blocks the caller until the dialog is closed.
        this.setModal(true);
    }

    protected void createLayoutObjects() {
        this.documentSourceField = new WorkbenchTextField(20);
        this.xmlObjectChooserButton = new JButton("...");
        this.xmlObjectChooserButton.addActionListener(this);
        this.definedColumnsList = new JList(new ColumnListModel());
        this.definedColumnsList.addListSelectionListener(this);
        this.columnNameBox = new JComboBox();
        this.scalingFactorField = new JNumericTextField(0.0D, 20, 10, true);
        this.maxRangeField = new JNumericTextField(0.0D, 20, 10, true);
        this.addButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
        this.addButton.addActionListener(this);
        this.deleteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        this.deleteButton.addActionListener(this);
        this.ignoreZeroValuesBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_IGNORE_ZERO_VALUES"));
        // Start values for a new specification are a scaling factor of 1 and a maximum range of
        // 100; the delete path restores the same values.
        this.scalingFactorField.setText(1);
        this.maxRangeField.setText(100);
        this.totalizerModeBox = new JComboBox();
        // The empty first entry means no mode is chosen, and updateItem does nothing while it is
        // selected.
        this.totalizerModeBox.addItem("");
        int n = TOTALIZER_MODES.length;

        for(int i = 0; i < n; ++i) {
            this.totalizerModeBox.addItem(TOTALIZER_MODES[i]);
        }

    }

    protected void layoutMainPanel() {
        this.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridx = 0;
        c.gridy = 0;
        // The top panel spans both columns and takes most of the spare height (weight 0.8 against
        // 0.2 for the rows below).
        c.gridwidth = 2;
        c.weightx = 1.0D;
        c.weighty = 0.8D;
        c.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(this.layoutTopPanel(), c);
        c.gridx = 0;
        // Row 1 is never filled and GridBagLayout gives an empty row no height, so the properties
        // panel sits right under the top panel, spanning rows 2 and 3 beside the add and delete
        // buttons in column 1.
        c.gridy = 2;
        c.gridwidth = 1;
        c.weightx = 0.8D;
        c.weighty = 0.2D;
        c.gridheight = 2;
        c.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(this.layoutColumnPropertiesPanel(), c);
        c.gridx = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.2D;
        c.weighty = 0.2D;
        this.getContentPane().add(this.addButton, c);
        ++c.gridy;
        this.getContentPane().add(this.deleteButton, c);
        ++c.gridy;
        // The OK panel spans both columns in row 4 at its natural size, anchored to the leading
        // edge.
        c.gridwidth = 2;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        this.getContentPane().add(this.okPanel, c);
    }

    private JPanel layoutTopPanel() {
        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallRectangleInsets;
        c.gridy = 0;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_SRC", this.documentSourceField, KeyEvent.VK_D), c);
        ++c.gridy;
        // gridx is never set, so it stays RELATIVE and each add in a row goes to the next column;
        // the source field takes 0.95 of the spare width and the chooser button 0.05.
        c.weightx = 0.95D;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(this.documentSourceField, c);
        c.weightx = 0.05D;
        c.fill = GridBagConstraints.NONE;
        topPanel.add(this.xmlObjectChooserButton, c);
        ++c.gridy;
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DEFINED_COLUMNS", this.definedColumnsList, KeyEvent.VK_C), c);
        ++c.gridy;
        // The list spans both columns and grows in both directions inside a scroll pane.
        c.gridwidth = 2;
        c.weightx = 1.0D;
        c.weighty = 0.5D;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(new WorkbenchScrollPane(this.definedColumnsList), c);
        return topPanel;
    }

    private JPanel layoutColumnPropertiesPanel() {
        JPanel columnPanel = new GroupPanel(new GridBagLayout());
        columnPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_COLUMN_PROPERTIES")));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;
        // Five label and control rows follow; labels take 0.1 of the spare width and controls 0.9.
        c.gridy = 0;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        columnPanel.add(new JLabel(Workbench.getLocalizer().getLabel("XFLD_NAME")), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(this.columnNameBox, c);
        ++c.gridy;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        columnPanel.add(new JLabel(Workbench.getLocalizer().getLabel("XFLD_SCALING_FACTOR")), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(this.scalingFactorField, c);
        ++c.gridy;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        columnPanel.add(new JLabel(Workbench.getLocalizer().getLabel("XFLD_MAX_RANGE")), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(this.maxRangeField, c);
        ++c.gridy;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        columnPanel.add(new JLabel(Workbench.getLocalizer().getLabel("XFLD_TOTALIZER_MODE")), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(this.totalizerModeBox, c);
        ++c.gridy;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        // The empty label keeps the checkbox in the control column, under the other editors.
        columnPanel.add(new JLabel(""), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(this.ignoreZeroValuesBox, c);
        return columnPanel;
    }

    protected void setAction(Object parentObject) {
        Totalizer totalizer = (Totalizer)parentObject;
        // The list edits the action's own specifications and a new source is set on the action at
        // once, so what the action held is kept here for performCancel to put back.
        this.initialDefinedColumnsContext = totalizer.getColumnSpecifications().copy();
        this.initialSource = totalizer.getSource();
        this.initialOutput = totalizer.getOutput();
        this.documentSourceField.setText(totalizer.getSource());
        this.ignoreZeroValuesBox.setSelected(totalizer.getIgnoreZeroValues());
        this.initializeList();
    }

    protected boolean performOK() {
        Totalizer totalizer = (Totalizer)this.getAction();
        // The list model's context becomes the action's specifications, and CreateSampleOutput
        // then runs on the new source and columns. True is returned on every path; nothing is
        // validated here.
        totalizer.setSource(this.documentSourceField.getText());
        totalizer.setColumnSpecifications(((ColumnListModel)this.definedColumnsList.getModel()).getContext());
        totalizer.setIgnoreZeroValues(this.ignoreZeroValuesBox.isSelected());
        totalizer.CreateSampleOutput(this.getTransaction());
        return true;
    }

    protected void performCancel() {
        Totalizer totalizer = (Totalizer)this.getAction();
        // The output is put back as well, because choosing a new source rebuilds it through
        // CreateSampleOutput before OK or Cancel.
        totalizer.setSource(this.initialSource);
        totalizer.setColumnSpecifications(this.initialDefinedColumnsContext);
        totalizer.setOutput(this.initialOutput);
        super.performCancel();
    }

    /**
     * Splits the selected entry back into column name and mode and loads its stored values into
     * the editors. For "Flow.ACCUMULATOR", indexOf finds ".ACCUMULATOR" at 4, so the name is
     * "Flow" and the mode "ACCUMULATOR"; the test indexOf > 0 rejects a match at position 0, where
     * no column name precedes the dot.
     */
    public void valueChanged(ListSelectionEvent e) {
        String selectedListItem = (String)this.definedColumnsList.getSelectedValue();
        // selection is empty after a delete or a model reset
        if (selectedListItem == null) {
            return;
        }
        int n = TOTALIZER_MODES.length;

        for(int i = 0; i < n; ++i) {
            int indexOf = selectedListItem.indexOf("." + TOTALIZER_MODES[i]);
            if (indexOf > 0) {
                String columnName = selectedListItem.substring(0, indexOf);
                String totalizerMode = selectedListItem.substring(indexOf + 1, selectedListItem.length());
                Context columns = ((ColumnListModel)this.definedColumnsList.getModel()).getContext();
                // The whole entry text is the key. The scaling factor is stored in the item's min
                // range and the maximum in its max range, as updateItem writes them.
                ContextItem column = columns.getContextItem(selectedListItem);
                if (column != null) {
                    this.columnNameBox.setSelectedItem(columnName);
                    this.totalizerModeBox.setSelectedItem(totalizerMode);
                    this.scalingFactorField.setText(column.getMinRange());
                    this.maxRangeField.setText(column.getMaxRange());
                }
            }
        }

    }

    /**
     * Handles the chooser, add and delete buttons after the base class has been given the event.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if (e.getSource() == this.xmlObjectChooserButton) {
            XmlObjectDialog dialog = new XmlObjectDialog(this, this.getAction(), this.getTransaction(), this.getStep(), this.documentSourceField.getText());
            dialog.show();
            // On OK the chosen reference is rebuilt from the parsed selection as object, a dot and
            // property.
            if (dialog.wasOKPressed()) {
                TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
                String result = token.Object + "." + token.ObjectProperty;
                this.documentSourceField.setText(result);
                ((ColumnListModel)this.definedColumnsList.getModel()).getContext().clear();
                ((Totalizer)this.getAction()).setSource(this.documentSourceField.getText());
                ((Totalizer)this.getAction()).CreateSampleOutput(this.getTransaction());
                this.initializeList();
            }
        } else {
            int n;
            if (e.getSource() == this.addButton) {
                // Add also updates: updateItem changes an entry that already has the same column
                // and mode instead of adding a second one.
                this.updateItem(true);
            } else if (e.getSource() == this.deleteButton) {
                n = this.definedColumnsList.getSelectedIndex();
                if (n >= 0) {
                    String sColumnName = (String)this.definedColumnsList.getSelectedValue();
                    // The entry is removed only if the action's specifications hold its name;
                    // either way the editors return to their empty and start values.
                    ContextItem item = ((Totalizer)this.getAction()).getColumnSpecifications().getContextItem(sColumnName);
                    if (item != null) {
                        ((ColumnListModel)this.definedColumnsList.getModel()).delete(n);
                    }

                    this.columnNameBox.setSelectedItem("");
                    // This resets the scaling factor to 1, matching the start value in
                    // createLayoutObjects.
                    this.scalingFactorField.setText(1.0D);
                    this.maxRangeField.setText(100.0D);
                    this.totalizerModeBox.setSelectedItem("");
                } else {
                    // Delete with nothing selected only warns.
                    WorkbenchOptionPane.showWarningDialog(this, Workbench.getLocalizer().getMessage("NO_COLUMN_SELECTED"), Workbench.getLocalizer().getLabel("XTIT_TOTALIZER_ACTION"));
                }
            }
        }

    }

    private void initializeList() {
        // A new model is built on each call, and JList.setModel clears the selection.
        this.definedColumnsList.setModel(new ColumnListModel(((Totalizer)this.getAction()).getColumnSpecifications()));
        this.rawColumns = ((Totalizer)this.getAction()).GetColumnList();
        this.columnNameBox.removeAllItems();
        // The empty first entry means no column is chosen, and updateItem does nothing while it is
        // selected.
        this.columnNameBox.addItem("");
        int n = this.rawColumns.size();

        for(int i = 0; i < n; ++i) {
            this.columnNameBox.addItem(this.rawColumns.getContextItem(i).getName());
        }

    }

    /**
     * Adds or updates the specification for the chosen column and mode, then selects it in the
     * list. Nothing happens while either box shows its empty entry. A non-numeric column is
     * refused with a warning unless the mode is TRANSITIONS, and a name that is not among the raw
     * columns skips the type check.
     */
    private void updateItem(boolean allowAdd) {
        String ColumnName = (String)this.columnNameBox.getSelectedItem();
        String TotalizerMode = (String)this.totalizerModeBox.getSelectedItem();
        if (!ColumnName.equals("") && !TotalizerMode.equals("")) {
            String FullName = ColumnName + "." + TotalizerMode;
            ContextItem ctxitem = this.rawColumns.getContextItem(ColumnName);
            // The column's type name is mapped to a type index and then to an SQL type, which is
            // tested for being numeric.
            if (ctxitem != null && !TotalizerMode.equals("TRANSITIONS") && !DataTypes.IsNumericType(DataTypes.getSQLDataType(DataTypes.getDataTypeIndex(ctxitem.getType())))) {
                WorkbenchOptionPane.showWarningDialog(this, Workbench.getLocalizer().getError("NUMERIC_MISMATCH"), Workbench.getLocalizer().getLabel("XTIT_TOTALIZER_ACTION"));
            } else {
                // The same full name means the same column and mode, so the entry is updated in
                // place and its value cleared.
                ContextItem item = ((ColumnListModel)this.definedColumnsList.getModel()).getContextItem(FullName);
                ContextItem tContextItem;
                if (item != null) {
                    item.setDescription(TotalizerMode);
                    item.setMinRange(this.scalingFactorField.getDouble());
                    item.setMaxRange(this.maxRangeField.getDouble());
                    item.setValue("");
                } else if (allowAdd) {
                    // The new item takes the full name, the mode as its description, the scaling
                    // factor as min range and the maximum range; the last two arguments are false
                    // and an empty string.
                    tContextItem = new ContextItem(FullName, TotalizerMode, this.scalingFactorField.getDouble(), this.maxRangeField.getDouble(), false, "");
                    ((ColumnListModel)this.definedColumnsList.getModel()).addContextItem(tContextItem);
                }

                // Selecting the entry scrolls it into view and, if the selection changes, fires
                // valueChanged, which reloads the editors from it.
                this.definedColumnsList.setSelectedValue(FullName, true);
            }
        }
    }
}
