/*
 * Keeps a VariantDataEditor in step with a Swing ListModel. Each add, remove or change event
 * rebuilds the whole list from the model and stores it as the editor's current value, marking the
 * editor dirty.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Writes the entries of a list editor into the editor as a list value.
 */
public class ListModelListener implements DataListener, ListDataListener
{
    private VariantDataEditor editor;

    public ListModelListener(VariantDataEditor editor)
    {
        this.editor = editor;
    }

    private void update(ListDataEvent e)
    {
        // The event source is cast to ListModel, so this listener must be registered on a
        // ListModel itself.
        ListModel model = (ListModel) e.getSource();
        // The list is rebuilt in full on every event rather than patched by the event's interval;
        // removing the middle of three entries yields a two-element list of the remaining entries
        // in model order.
        List<Object> list = new ArrayList<Object>();
        for (int i = 0, n = model.getSize(); i < n; i++)
        {
            list.add(model.getElementAt(i));
        }
        try
        {
            editor.setCurrentValue(new VariantData(list));
            editor.setDirty(true);
        }
        catch (DataConversionException ex)
        {
            // On a failed conversion only the error is logged, so the editor keeps its old value
            // and is not marked dirty.
            ConsoleLogger.error(ex);
        }
    }

    /**
     * All three list events lead to the same full rebuild.
     */
    public void contentsChanged(ListDataEvent e)
    {
        update(e);
    }

    public void intervalAdded(ListDataEvent e)
    {
        update(e);
    }

    public void intervalRemoved(ListDataEvent e)
    {
        update(e);
    }
}
