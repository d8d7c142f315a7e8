/*
 * Mirrors a password document into a VariantDataEditor: insert, remove and attribute-change events
 * all go through one update, which reads the document's full text, wraps it as a password value
 * and marks the editor dirty.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Writes the text of a password field into the editor as a password value.
 */
public class PasswordDataListener implements DataListener, DocumentListener
{
    private VariantDataEditor editor;

    public PasswordDataListener(VariantDataEditor editor)
    {
        this.editor = editor;
    }

    private void update(DocumentEvent e)
    {
        try
        {
            // Reads from offset 0 to the document's length, so each event stores the full password
            // rather than the edited piece.
            String text = e.getDocument().getText(0, e.getDocument().getLength());
            editor.setCurrentValue(new VariantData(new PasswordData(text)));
            editor.setDirty(true);
        }
        catch (BadLocationException ex)
        {
            ConsoleLogger.error(ex);
        }
    }

    /**
     * Attribute changes leave the text as it is but still store it again and set the editor dirty.
     */
    public void changedUpdate(DocumentEvent e)
    {
        update(e);
    }

    public void insertUpdate(DocumentEvent e)
    {
        update(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        update(e);
    }
}
