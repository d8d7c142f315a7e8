/*
 * Takes date events from a calendar panel and stores each selected date in the shared
 * VariantDataEditor, marking the editor dirty so the change is noticed.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.applet.calendar.DateEvent;
import com.sap.xmii.applet.calendar.DateListener;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;

/**
 * Writes the date picked in a calendar panel into the editor as a date value.
 */
public class DateDataListener implements DataListener, DateListener
{
    private VariantDataEditor editor;

    public DateDataListener(VariantDataEditor editor)
    {
        this.editor = editor;
    }

    public void dateChanged(DateEvent e)
    {
        try
        {
            editor.setCurrentValue(new VariantData(e.getSelectedDate()));
            // The editor is marked dirty only after the new value has been stored.
            editor.setDirty(true);
        }
        catch (DataConversionException ex)
        {
            // When the date cannot be converted, the failure is only logged, so the editor keeps
            // its previous value and dirty state.
            ConsoleLogger.error(ex);
        }
    }
}
