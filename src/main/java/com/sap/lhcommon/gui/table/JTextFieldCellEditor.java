package com.sap.lhcommon.gui.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * A cell editor that edits the text of a cell in a text field.
 */
public class JTextFieldCellEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 1L;

    public JTextFieldCellEditor()
    {
        super(new JTextField());
    }
}
