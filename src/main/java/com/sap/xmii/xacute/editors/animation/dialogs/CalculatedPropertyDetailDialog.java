/*
 * Shows a modal dialog for editing one calculated property: its name, description, data type and
 * an expression. The constructor stores its inputs, builds the widgets, lays them out and then
 * copies the given entry into them. A table lists the available properties, and double-clicking a
 * row inserts that property's name into the expression panel. validateOK refuses a blank name;
 * otherwise it writes every field back into the same entry object and closes the dialog.
 * setEnabled switches the inputs and the OK button together, so the dialog can be shown read-only.
 */
package com.sap.xmii.xacute.editors.animation.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.animation.AnimationConstants;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.animation.PropertyEntryList;
import com.sap.xmii.xacute.editors.animation.components.ExpressionPanel;
import com.sap.xmii.xacute.editors.animation.components.PropertyEntryTable;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CalculatedPropertyDetailDialog
    extends WorkbenchOKCancelDialog
    implements ItemListener
{
    private boolean bWasOKPressed = false;
    private boolean bForceReadOnly = false;
    private boolean bForcedReadOnly = false;
    private String bReadOnlyLabel = ""; // if force read only, then this is the label

    private PropertyEntryList propertyEntryList;
    private PropertyEntry calculatedPropertyEntry;
    private JComboBox cbTypes;
    private JTextField txtName;
    private JTextField txtDescription;
    private PropertyEntryTable propertyTable;
    private ExpressionPanel expPanel;

    /**
     * The call order matters: layoutMainPanel adds propertyTable and expPanel, so
     * createLayoutObjects must run first. setCalculatedPropertyEntry must come after both, because
     * it writes into widgets that would otherwise still be null.
     */
    public CalculatedPropertyDetailDialog(Dialog parentFrame, PropertyEntryList propertyEntryList, PropertyEntry calculatedPropertyEntry, String ReadOnlyLabel, boolean ForceReadOnly, boolean ForcedReadOnly)
    {
        super(parentFrame);
        this.propertyEntryList = propertyEntryList;
        this.calculatedPropertyEntry = calculatedPropertyEntry;
        this.bForceReadOnly = ForceReadOnly;
        this.bForcedReadOnly = ForcedReadOnly;
        this.bReadOnlyLabel = ReadOnlyLabel;
        prepareDialog();
        createLayoutObjects();
        layoutMainPanel();
        setCalculatedPropertyEntry(this.calculatedPropertyEntry);
        setLocationRelativeTo(parentFrame);
    }

    public void prepareDialog()
    {
        setSize(900, 740);
        setModal(true);
        setResizable(true);
        setTitle(localizer.getLabel("XTIT_CALC_PROP_DETAIL"));
    }

    public void createLayoutObjects()
    {
        this.txtName = new WorkbenchTextField(40);
        this.txtDescription = new WorkbenchTextField(40);
        // The choices come from AnimationConstants.PROPERTY_TYPES. When an entry is loaded, its
        // type is selected by item. If the type is not in the list, this non-editable combo box
        // keeps its current selection.
        this.cbTypes = new JComboBox(AnimationConstants.PROPERTY_TYPES);
        this.cbTypes.addItemListener(this);
        this.propertyTable = new PropertyEntryTable(propertyEntryList);
        this.propertyTable.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent e) {
                // The row check skips double-clicks that leave no row selected, where
                // getSelectedRow returns -1.
                if (e.getClickCount() == 2 && propertyTable.getSelectedRow() >= 0) {
                    // Column 0 of the table model holds the PropertyEntry object itself, not just
                    // its name, so the cast recovers the whole entry.
                    PropertyEntry currentEntry = (PropertyEntry)(propertyTable.getModel().getValueAt(propertyTable.getSelectedRow(), 0));
                    // String.valueOf turns a null name into the text "null" rather than throwing.
                    expPanel.insertExpression(String.valueOf(currentEntry.getName()));
                }
            }
        });
        this.expPanel = new ExpressionPanel();
    }

    public void layoutMainPanel()
    {
        JScrollPane pane = new WorkbenchScrollPane(propertyTable);
        // The 600 by 350 preferred size sets the starting area of the property table inside the
        // form.
        pane.setPreferredSize(new Dimension(600, 350));

        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // Each row has weighty 0.05, and the table row has 0.5, so most extra vertical space goes
        // to the table.
        c.weighty = 0.05;
        c.gridwidth = 2;
        c.gridy = 0;
        // Add the object name label and text field
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        // Labels get weightx 0 and fields get weightx 1. The label and its field share a row, so
        // the field takes the extra width.
        mainPanel.add(localizer.getJLabel("XFLD_NAME", txtName), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        mainPanel.add(txtName, c);
        // Add the description label and text field
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        mainPanel.add(localizer.getJLabel("XFLD_DESCRIPTION", txtDescription), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        mainPanel.add(txtDescription, c);
        // Add the data type label and combo box
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        mainPanel.add(localizer.getJLabel("XFLD_DATA_TYPE", cbTypes), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        mainPanel.add(cbTypes, c);

        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        mainPanel.add(localizer.getJLabel("XFLD_DEFINED_PROPERTIES", propertyTable), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0.5;
        mainPanel.add(pane, c);

        // Main panel layout
        this.getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.weightx = 1;
        // The form gets 0.7 of the extra height and the expression panel 0.3. The OK panel has
        // weight 0, so it keeps its natural height at the right edge.
        d.weighty = 0.7;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(mainPanel, d);

        d.gridy = 1;
        d.weightx = 1;
        d.weighty = 0.3;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(expPanel, d);

        d.gridy = 2;
        d.weightx = 1;
        d.weighty = 0.0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;
        this.getContentPane().add(okPanel, d);
    }

    public void setCalculatedPropertyEntry(PropertyEntry calculatedPropertyEntry)
    {
        try
        {
            // Any exception, such as one from a null entry, is shown in an error dialog instead of
            // escaping the constructor.
            this.txtName.setText(calculatedPropertyEntry.getName());
            txtDescription.setText(calculatedPropertyEntry.getDescription());
            this.cbTypes.setSelectedItem(calculatedPropertyEntry.getType());
            this.expPanel.setExpression(calculatedPropertyEntry.getValue());
        }
        catch (Exception e)
        {
            WorkbenchOptionPane.showErrorDialog(this, e);
        }
    }

    protected boolean validateOK()
    {
        try
        {
            // Set common details
            String name = txtName.getText().trim();
            // The name is trimmed first, so a name made only of spaces counts as blank. The
            // description is stored untrimmed.
            if(name.equals(""))
            {
                throw new LHException("CANNOT_ADD_BLANK_PROPERTY");
            }
            // The caller's entry object is changed in place. Nothing is changed when the name is
            // blank, because the exception is thrown before any setter runs.
            calculatedPropertyEntry.setName(name);
            calculatedPropertyEntry.setDescription(txtDescription.getText());
            // String.valueOf stores the text "null" as the type if no item is selected.
            calculatedPropertyEntry.setType(String.valueOf(cbTypes.getSelectedItem()));
            calculatedPropertyEntry.setValue(expPanel.getExpression());
            dispose();
            return true;
        }
        catch (Exception ex)
        {
            // Returning false keeps the dialog open after the error is shown, so the user can
            // correct the name.
            WorkbenchOptionPane.showErrorDialog(this, ex);
            return false;
        }
    }

    // ItemEvent handler for the comboboxes
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (e.getSource() == cbTypes)
            {
            }
        }
        catch (Exception ex)
        {
            WorkbenchOptionPane.showErrorDialog(this, ex);
        }
    }

    /**
     * Only the OK button is disabled here, so the dialog can still be cancelled while in read-only
     * mode.
     */
    public void setEnabled(boolean flag)
    {
        cbTypes.setEnabled(flag);
        txtName.setEnabled(flag);
        txtDescription.setEnabled(flag);
        propertyTable.setEnabled(flag);
        expPanel.setEnabled(flag);
        this.okPanel.getOKButton().setEnabled(flag);
    }
}
