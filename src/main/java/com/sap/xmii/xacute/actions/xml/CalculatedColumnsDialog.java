/*
 * Swing dialog that edits a calculated-columns action: the XML document it reads from, and an
 * ordered list of column specifications that each have a name, minimum and maximum range, data
 * type and expression. setAction loads the action's specifications into a ColumnListModel shown in
 * the list. Selecting a row copies that item into the property fields through populateDialog, and
 * the Add, Delete and Move buttons edit the model. performOK writes the source text and the
 * model's context back to the action and has it build sample output. Widgets are created in
 * createLayoutObjects, so that must run before layoutMainPanel and setAction, and columnListModel
 * exists only after setAction has run.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.shared.ColumnListModel;
import com.sap.xmii.xacute.actions.shared.ConfigButton;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Configuration dialog for the "Calculated Columns" action.
 */
public class CalculatedColumnsDialog extends AbstractActionDialog implements ActionListener, ListSelectionListener {

    /**
     * Holds the source reference text, which the chooser button writes as Object.ObjectProperty
     * and performOK saves to the action.
     */
    private JTextField documentObjectField;
    private JButton xmlObjectChooserButton;

    /**
     * Backing model for columnList; it is replaced on each setAction, and its getContext() is what
     * performOK stores as the column specifications.
     */
    private ColumnListModel columnListModel;
    private JList columnList;

    private ConfigButton moveUpButton;
    private ConfigButton addButton;
    private ConfigButton deleteButton;
    private ConfigButton moveDownButton;

    /**
     * These property fields act as an editing buffer for one column: Add reads them to create a
     * row, and selecting a row overwrites them through populateDialog.
     */
    private JTextField columnNameField;
    private JTextField columnMinRangeField;
    private JTextField columnMaxRangeField;
    /**
     * Add stores the selected index itself as the column's data type, and populateDialog maps a
     * type back to an index, so the order of the items matters.
     */
    private JComboBox columnDataTypeBox;
    private JTextArea  expressionArea;
    private JButton    editButton;


    public CalculatedColumnsDialog(JFrame parentFrame,
                                   Object actionObject,
                                   Transaction transaction,
                                   Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public CalculatedColumnsDialog(JDialog parentFrame,
                                   Object actionObject,
                                   Transaction transaction,
                                   Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }


    @Override
    public void prepareDialog() {
        this.setSize(600, 600);
        this.setTitle(localizer.getLabel("XTIT_CALC_COLUMNS_CONFIG"));
    }

    /**
     * Creates every widget and registers this dialog as listener for the buttons and the list;
     * layoutMainPanel and setAction dereference these fields, so this must run first.
     */
    @Override
    public void createLayoutObjects() {
        documentObjectField = new WorkbenchTextField(20);
        xmlObjectChooserButton = new JButton("...");
        xmlObjectChooserButton.addActionListener(this);

        columnList = new JList();
        columnList.addListSelectionListener(this);

        moveUpButton = new ConfigButton(GUIResources.getMoveUpLabel());
        moveUpButton.addActionListener(this);

        addButton = new ConfigButton(GUIResources.getAddLabel());
        addButton.addActionListener(this);

        deleteButton = new ConfigButton(GUIResources.getDeleteLabel());
        deleteButton.addActionListener(this);

        moveDownButton = new ConfigButton(GUIResources.getMoveDownLabel());
        moveDownButton.addActionListener(this);

        columnNameField = new WorkbenchTextField(20);
        columnMinRangeField = new WorkbenchTextField(20);
        columnMaxRangeField = new WorkbenchTextField(20);
        columnDataTypeBox = new JComboBox(DataTypes.CALC_COLUMNS_DATA_TYPES);
        expressionArea      = new CustomTextArea(1, 1);
        editButton          = new JButton(localizer.getLabel("XBUT_EDIT"));
        editButton.addActionListener(this);
    }

    @Override
    public void layoutMainPanel() {
        JPanel mainPanel = new JPanel(new GridBagLayout());

        // Configure main panel
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, so each setting stays in effect for
        // later cells until overwritten; for example, the weighty of 1.0 set for the list also
        // applies to the buttons beside it.
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill   = GridBagConstraints.NONE;
        mainPanel.add(localizer.getJLabel("XFLD_DOCUMENT_SRC", documentObjectField), c);
        c.gridy = 1;
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(documentObjectField, c);
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        // gridx is not set in these rows, so RELATIVE placement puts the chooser button in the
        // next column of row 1, beside the field.
        mainPanel.add(xmlObjectChooserButton, c);

        c.gridy = 2;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(localizer.getJLabel("XFLD_DEFINED_COLUMNS", columnList), c);


        c.gridy = 3;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 0.9;
        c.weighty = 1.0;
        // The list spans rows 3 to 6, so the four buttons placed at gridx 1 on those rows stack
        // beside it, and weighty 1.0 lets it take spare height.
        c.gridheight = 4;
        c.fill   = GridBagConstraints.BOTH;
        mainPanel.add(new WorkbenchScrollPane(columnList), c);

        c.gridx = 1;
        c.gridy = 3;
        c.gridheight = 1;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        mainPanel.add(moveUpButton, c);

        c.gridy = 4;
        mainPanel.add(addButton, c);

        c.gridy = 5;
        mainPanel.add(deleteButton, c);

        c.gridy = 6;
        mainPanel.add(moveDownButton, c);


        // Create Column Properties Panel
        JPanel columnPanel = new GroupPanel(new GridBagLayout());
        columnPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_COLUMN_PROPERTIES")));

        GridBagConstraints d = new GridBagConstraints();
        d.insets = ActionUtilities.standardSquareInsets;
        d.gridy = 0;
        d.weightx = 0.2;
        d.gridwidth = 1;
        d.fill    = GridBagConstraints.NONE;
        columnPanel.add(localizer.getJLabel("XFLD_NAME", columnNameField), d);
        d.weightx = 0.8;
        // Fields span two columns so they line up with the expression row, where column 1 holds
        // the text area and column 2 holds the Edit button.
        d.gridwidth = 2;
        d.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(columnNameField, d);

        d.gridy ++;
        d.weightx = 0.0;
        d.gridwidth = 1;
        d.fill    = GridBagConstraints.NONE;
        columnPanel.add(localizer.getJLabel("XFLD_MIN_RANGE", columnMinRangeField), d);
        d.weightx = 1.0;
        d.gridwidth = 2;
        d.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(columnMinRangeField, d);

        d.gridy ++;
        d.weightx = 0.0;
        d.gridwidth = 1;
        d.fill    = GridBagConstraints.NONE;
        columnPanel.add(localizer.getJLabel("XFLD_MAX_RANGE", columnMaxRangeField), d);
        d.weightx = 1.0;
        d.gridwidth = 2;
        d.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(columnMaxRangeField, d);

        d.gridy ++;
        d.weightx = 0.0;
        d.gridwidth = 1;
        d.fill    = GridBagConstraints.NONE;
        columnPanel.add(localizer.getJLabel("XFLD_DATA_TYPE", columnDataTypeBox), d);
        d.weightx = 1.0;
        d.gridwidth = 2;
        d.fill = GridBagConstraints.HORIZONTAL;
        columnPanel.add(columnDataTypeBox, d);

        d.gridy ++;
        d.weightx = 0.0;
        d.gridwidth = 1;
        d.fill    = GridBagConstraints.NONE;
        columnPanel.add(localizer.getJLabel("XFLD_EXPRESSION", expressionArea), d);
        d.weightx = 0.8;
        // Only the expression row gets vertical weight, so the text area absorbs extra height
        // inside the properties panel.
        d.weighty = 1.0;
        d.gridwidth = 1;
        d.fill = GridBagConstraints.BOTH;
        columnPanel.add(new WorkbenchScrollPane(expressionArea), d);
        d.weightx = 0.1;
        d.weighty = 0.0;
        d.gridwidth = 1;
        d.fill = GridBagConstraints.NONE;
        columnPanel.add(editButton, d);


        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();
        e.gridy   = 0;
        e.weightx = 1.0;
        // Vertical weights of 0.1, 0.9 and 0.0 give most spare height to the properties panel and
        // none to the OK panel.
        e.weighty = 0.1;
        e.fill    = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, e);

        e.gridy   = 1;
        e.weightx = 1.0;
        e.weighty = 0.9;
        e.fill    = GridBagConstraints.BOTH;
        getContentPane().add(columnPanel, e);

        e.gridy   = 2;
        e.weightx = 1.0;
        e.weighty = 0.0;
        e.fill    = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        // okPanel comes from the base dialog and is anchored to the trailing edge without
        // stretching.
        getContentPane().add(okPanel, e);

        // Fills the property fields from an empty placeholder item so they start in a defined
        // state before any row is selected.
        populateDialog(new ContextItem("", "", 0.0, 1.0, false, null));
    }

    /**
     * Loads the column specifications and source of the current action into the dialog
     */
    @Override
    public void setAction(Object obj) {
        // Reads from getAction() rather than the obj argument; a new model replaces any previous
        // one, so list edits not saved by performOK are dropped.
        columnListModel = new ColumnListModel(((CalculatedColumns)getAction()).getColumnSpecifications());
        columnList.setModel(columnListModel);

        documentObjectField.setText(((CalculatedColumns)getAction()).getSource());
    }

    /**
     * Copies the source field and the model's rows back to the action, then asks it to regenerate
     * sample output from the transaction; it returns true in every case and never reports failure.
     */
    @Override
    public boolean performOK() {
        ((CalculatedColumns)getAction()).setSource(documentObjectField.getText());
        ((CalculatedColumns)getAction()).setColumnSpecifications(columnListModel.getContext());

        ((CalculatedColumns)getAction()).CreateSampleOutput(getTransaction());

        return true;
    }


    /* ************************************************************************* */
    // EVENT HANDLING
    /* ************************************************************************* */

    /**
     * Handles the dialog's button clicks
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The base handler runs first for every event, and the comparisons below then match only
        // this dialog's own buttons.
        super.actionPerformed(e);

        // Captured before any branch changes the model, so the move branches can reselect the same
        // entry after it shifts.
        Object selectedValue = columnList.getSelectedValue();
        if (e.getSource() == xmlObjectChooserButton) {
            // Get document source xml object
            XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), documentObjectField.getText());
            dialog.show();
            if (dialog.wasOKPressed()) {
                // The chosen property is split into its object and property parts and rejoined
                // with a dot; for example, object Step1 with property Output gives Step1.Output.
                TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
                documentObjectField.setText(token.Object + "." + token.ObjectProperty);
            }
        }
        else if (e.getSource() == moveUpButton) {
            if (selectedValue != null) {
                // moveUp takes the row index, and reselecting by value keeps the moved entry
                // selected and scrolled into view at its new position.
                columnListModel.moveUp(columnList.getSelectedIndex());
                columnList.setSelectedValue(selectedValue, true);
            }
            else {
                WorkbenchOptionPane.showMessageDialog(this, localizer.getMessage("NO_COLUMN_SELECTED"));
            }
        }
        else if (e.getSource() == addButton) {
            String columnName    = columnNameField.getText();
            // A null message means the name passed validation; any other value is the warning text
            // shown in the else branch.
            String validationMsg = ActionUtilities.isValidColumnName(columnName);

            // -1 marks no data type; getSelectedIndex also returns -1 when the combo has no
            // selection, which the next check turns into a warning.
            int    selectedDataType = -1;

            if (validationMsg == null) {
                selectedDataType = columnDataTypeBox.getSelectedIndex();
                if (selectedDataType < 0)
                    validationMsg = localizer.getMessage("NO_DATATYPE_SELECTED");
            }
            
            if (validationMsg == null) {
                // Adds the row from the current field contents; the expression text and both range
                // strings are passed as typed, with no checks here.
                columnListModel.addRow(columnNameField.getText(),
                        expressionArea.getText(),
                        columnMinRangeField.getText(),
                        columnMaxRangeField.getText(),
                        selectedDataType);

                // If the model holds an entry equal to the name, selecting it fires valueChanged,
                // which refills the fields from the stored item.
                columnList.setSelectedValue(columnName, true);
            }
            else {
                WorkbenchOptionPane.showWarningDialog(this, validationMsg);
            }
        }
        else if (e.getSource() == deleteButton) {
            // Uses the index rather than selectedValue; after a delete the fields keep their
            // contents, because valueChanged ignores an empty selection.
            if (columnList.getSelectedIndex() >= 0) {
                columnListModel.delete(columnList.getSelectedIndex());
            }
            else {
                WorkbenchOptionPane.showMessageDialog(this, localizer.getMessage("NO_COLUMN_SELECTED"));
            }
        }
        else if (e.getSource() == moveDownButton) {
            if (selectedValue != null) {
                columnListModel.moveDown(columnList.getSelectedIndex());
                columnList.setSelectedValue(selectedValue,true);
            }
            else {
                WorkbenchOptionPane.showMessageDialog(this, localizer.getMessage("NO_COLUMN_SELECTED"));
            }
        }

        else if (e.getSource() == editButton) {
            // The helper builds the expression dialog with this dialog passed as both of the first
            // two arguments, and the cast expects an instance of that class.
            CalculatedColumnExpressionDialog expressionDialog  = (CalculatedColumnExpressionDialog)
                                                 AbstractActionHelper.getInstance(this,
                                                                                  this,
                                                                                  CalculatedColumnExpressionDialog.class,
                                                                                  getTransaction(),
                                                                                  getStep());

            expressionDialog.ShowDialog();
            if (expressionDialog.wasOKPressed()) {
                // Only an OK result replaces the expression text; cancelling keeps what was
                // already typed.
                expressionArea.setText(expressionDialog.getExpression());
            }
        }

        // Re-lays out the dialog after every handled event.
        invalidate();
        validate();
    }


    /**
     * Shows the properties of the column selected in the list
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // -1 means no selection, for example after a delete; the fields are then left as they were
        // rather than cleared.
        int selectedRow = columnList.getSelectedIndex();

        if (selectedRow > -1) {
            ContextItem ctxitem = columnListModel.getContextItem(selectedRow);
            populateDialog(ctxitem);
         }
    }


    /**
     * Copies one item into the property fields: ranges are shown through String.valueOf, and the
     * combo index is chosen from the item's type or value (0 integer, 1 double, 2 string, 3
     * calendar, -1 none).
     */
    private void populateDialog(ContextItem ctxitem) {
        columnNameField.setText(ctxitem.getName());
        columnMinRangeField.setText(String.valueOf(ctxitem.getMinRange()));
        columnMaxRangeField.setText(String.valueOf(ctxitem.getMaxRange()));
        // A null type clears the selection, so the Calendar and VariantData checks below are
        // reached only when the type is set but is not Integer, Double or String.
        if (ctxitem.getType() == null) {
            columnDataTypeBox.setSelectedIndex(-1);
        }
        else if (ctxitem.getType() == Integer.class) {
           columnDataTypeBox.setSelectedIndex(0);
        }
        else if (ctxitem.getType() == Double.class) {
           columnDataTypeBox.setSelectedIndex(1);
        }
        else if (ctxitem.getType() == String.class) {
           columnDataTypeBox.setSelectedIndex(2);
        }
        else if (ctxitem.getValue() instanceof Calendar) {
           columnDataTypeBox.setSelectedIndex(3);
        }
        else if(ctxitem.getValue() instanceof VariantData) {
            // A VariantData value carries its own type, mapped to the same indices; a missing or
            // NULL type clears the selection, while an unknown one is only logged and the previous
            // selection stays.
            VariantDataTypes type = ((VariantData)ctxitem.getValue()).getType();
            if (type == null || type == VariantDataTypes.NULL) {
                columnDataTypeBox.setSelectedIndex(-1);
            }
            else if (type == VariantDataTypes.INTEGER) {
               columnDataTypeBox.setSelectedIndex(0);
            }
            else if (type == VariantDataTypes.DOUBLE) {
               columnDataTypeBox.setSelectedIndex(1);
            }
            else if (type == VariantDataTypes.STRING) {
               columnDataTypeBox.setSelectedIndex(2);
            }
            else if (type == VariantDataTypes.CALENDAR) {
               columnDataTypeBox.setSelectedIndex(3);
            }
            else {
                ConsoleLogger.error("Invalid type for calculated column: " + type);
            }
        }
        else if (ctxitem.getType() != null){
          ConsoleLogger.error("Invalid type for calculated column: " + ctxitem.getType());
        }
        // The expression text is read from the item's description.
        expressionArea.setText(ctxitem.getDescription());
    }


    /**
     * Returns the live text of the expression area, which may differ from what the action holds
     * until performOK runs.
     */
    public String getCurrentExpression() {
        return expressionArea.getText();
    }


    /**
     * Returns the unsaved text of the source field, not the value stored on the action.
     */
    public String getCurrentDocumentSource() {
        return documentObjectField.getText();
    }
}
