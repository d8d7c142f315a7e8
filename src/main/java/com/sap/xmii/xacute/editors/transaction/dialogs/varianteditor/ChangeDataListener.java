package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Writes the state of a check box into the editor as a boolean value.
 */
public class ChangeDataListener implements DataListener, ItemListener
{
    private VariantDataEditor editor;

    public ChangeDataListener(VariantDataEditor editor)
    {
        this.editor = editor;
    }

    public void itemStateChanged(ItemEvent e)
    {
        editor.setCurrentValue(new VariantData(e.getStateChange() == ItemEvent.SELECTED));
        editor.setDirty(true);
    }
}
