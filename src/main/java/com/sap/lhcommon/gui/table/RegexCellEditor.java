package com.sap.lhcommon.gui.table;

import com.sap.lhcommon.gui.RegexInputVerifier;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A text cell editor that accepts only text matching a regular expression (see the patterns of
 * {@link RegexInputVerifier}). Other text is refused with an error message and editing goes on.
 */
public class RegexCellEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 1L;

    private final RegexInputVerifier verifier;
    private String errorTitle = "";
    private String errorMessage = "";

    public RegexCellEditor(String regex)
    {
        super(new JTextField());
        verifier = new RegexInputVerifier(regex);
    }

    public void setErrorTitle(String errorTitle)
    {
        this.errorTitle = errorTitle;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * Ends editing when the text matches; otherwise shows the error and keeps editing.
     */
    public boolean stopCellEditing()
    {
        if (!verifier.verify((JTextField) getComponent()))
        {
            JOptionPane.showMessageDialog(getComponent(), errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return super.stopCellEditing();
    }
}
