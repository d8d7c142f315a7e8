/*
 * Keeps a VariantDataEditor in step with a map table: each change event from the table replaces
 * the editor's value with a new map value built from the table's whole map, then marks the editor
 * dirty.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.xacute.editors.transaction.dialogs.MapTableModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Writes the entries of a map table into the editor as a map value.
 */
public class MapTableDataListener implements DataListener, TableModelListener
{
    private VariantDataEditor editor;

    public MapTableDataListener(VariantDataEditor editor)
    {
        this.editor = editor;
    }

    public void tableChanged(TableModelEvent e)
    {
        try
        {
            // The event source is cast, so this listener must only be registered on a
            // MapTableModel; the whole map is rewritten on every change, not just the changed row.
            editor.setCurrentValue(new VariantData(((MapTableModel) e.getSource()).getMap()));
            editor.setDirty(true);
        }
        catch (DataConversionException ex)
        {
            // A failed conversion is only logged, and setDirty is skipped.
            ConsoleLogger.error(ex);
        }
    }
}
