/*
 * Labeled combo box panel: the prompt gets a trailing colon and sits above the box in a
 * BorderLayout inside a 4-pixel empty margin. The list always starts with an empty-string entry.
 * setOptions rebuilds the list while trying to keep the current selection, and getValue turns the
 * selection into text.
 */
package com.sap.xmii.xacute.editors.shared.components;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**   
 * SingleComboBoxEntryPanel - UI Panel with a labeled combo box entry.
 */
public class SingleComboBoxEntryPanel extends JPanel {
    private JLabel prompt;
    private JComboBox entry;
    private int nMaxLength;

    public SingleComboBoxEntryPanel(String Prompt, String InitialValue, int MaxLength, boolean AllowEdit, Object[] options) {
        nMaxLength = MaxLength;
        prompt = new JLabel(Prompt + ":");
        entry = new JComboBox();

        setOptions(options);
        // Selection happens before editing is enabled, and a non-editable JComboBox ignores items
        // it does not list. An InitialValue that is not among the options therefore ends up
        // unselected.
        entry.setSelectedItem(InitialValue);
        entry.setEditable(AllowEdit);

        setBorder(new EmptyBorder(4, 4, 4, 4));
        setLayout(new BorderLayout(10, 4));
        add(prompt, BorderLayout.PAGE_START);
        add(entry, BorderLayout.CENTER);
    }

    /**
     * Rebuilds the list as "" followed by options in order, then reselects the previous item. For
     * a non-editable box, a previous item missing from the new options is not selected again.
     */
    public void setOptions(Object[] options) {
        Object selectedItem = entry.getSelectedItem();

        entry.removeAllItems();
        entry.addItem("");

        int n = options.length;
        for (int i = 0; i < n; i++)
            entry.addItem(options[i]);

        entry.setSelectedItem(selectedItem);
    }

    public void setValue(String sValue) {
        entry.setSelectedItem(sValue);
    }

    /**
     * String.valueOf turns a null selection into the text "null", while the leading blank entry
     * gives "".
     */
    public String getValue() {
        return String.valueOf(entry.getSelectedItem());
    }

    public JComboBox getComboBox() {
        return entry;
    }
}
