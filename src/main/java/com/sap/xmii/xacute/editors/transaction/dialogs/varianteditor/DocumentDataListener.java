package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Writes the text of a text field or area into the editor as a value of the editor's type. Text
 * that does not convert to the type is kept as a string, so the editor reports the data as not
 * valid until it is corrected.
 */
public class DocumentDataListener implements DataListener, DocumentListener
{
    private VariantDataEditor editor;
    private VariantDataTypes type;

    public DocumentDataListener(VariantDataEditor editor, VariantDataTypes type)
    {
        this.editor = editor;
        this.type = type;
    }

    private void update(DocumentEvent e)
    {
        String text;
        try
        {
            text = e.getDocument().getText(0, e.getDocument().getLength());
        }
        catch (BadLocationException ex)
        {
            ConsoleLogger.error(ex);
            return;
        }
        VariantData value;
        try
        {
            value = VariantData.createVariantDataByType(type, text);
        }
        catch (Exception ex)
        {
            value = new VariantData(text);
        }
        editor.setCurrentValue(value);
        editor.setDirty(true);
    }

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
