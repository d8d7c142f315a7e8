/*
 * Labeled single-line text panel: the prompt gets a trailing colon, is linked to the field with
 * setLabelFor, and sits above a WorkbenchTextField of the given column width. setValue and
 * getValue write and read the field's text directly, and AllowEdit only sets whether it is
 * editable.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**   
 * SingleTextEntryPanel - UI Panel with a labeled text entry field.
 */
public class SingleTextEntryPanel extends JPanel {
    private JLabel prompt;
    private JTextField entry;
    private int nMaxLength;

    public SingleTextEntryPanel(String Prompt, String InitialValue, int nColumns, int MaxLength, boolean AllowEdit) {
        nMaxLength = MaxLength;
        prompt = new JLabel(Prompt + ":");
        entry = new WorkbenchTextField(InitialValue, nColumns);
        entry.setEditable(AllowEdit);

        prompt.setLabelFor(entry);

        setBorder(new EmptyBorder(4, 4, 4, 4));
        setLayout(new BorderLayout(10, 4));
        add(prompt, BorderLayout.PAGE_START);
        add(entry, BorderLayout.CENTER);
    }

    public void setValue(String sValue) {
        entry.setText(sValue);
    }

    public String getValue() {
        return entry.getText();
    }

    /**
     * Returns the live field itself, so changes made through it show directly in this panel.
     */
    public JTextField getEntryField() {
        return entry;
    }
}
