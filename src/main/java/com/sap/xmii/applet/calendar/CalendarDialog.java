/*
 * Modal dialog that puts a DateTimeSelectorPanel above the inherited OK panel and passes that
 * panel's chosen calendar through to the caller. The shorter constructor passes a null zone, so
 * the date's own zone is used.
 */
package com.sap.xmii.applet.calendar;

import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Modal date and time picker of the applets. After OK, getSelectedCalendar gives the chosen
 * date; the original calendar is never changed.
 */
public class CalendarDialog extends AppletOKCancelDialog {

    private static final long serialVersionUID = 1L;

    private DateTimeSelectorPanel dateTimePanel;

    public CalendarDialog(Frame parentFrame, CommonLocalizer localizer, Calendar originalDate, boolean showClearButton) {
        this(parentFrame, null, localizer, originalDate, showClearButton);
    }

    /**
     * @param zone time zone the date is shown and picked in, or null for the date's own
     */
    public CalendarDialog(Frame parentFrame, TimeZone zone, CommonLocalizer localizer, Calendar originalDate,
            boolean showClearButton) {
        super(parentFrame, localizer.getLabel("XTIT_CALENDAR"), localizer);

        // With no zone given, the original date's zone is used; if both are null, the panel gets a
        // null zone.
        if (zone == null && originalDate != null) {
            zone = originalDate.getTimeZone();
        }
        // These are the same control flags the iCalendar applet passes to its panel, except that
        // the Clear button is left to the caller.
        dateTimePanel = new DateTimeSelectorPanel(this, originalDate, zone, showClearButton, true, true, true, true,
                true, true, true, false, true, false, localizer);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(2, 2, 2, 2);
        // The picker row takes all extra space when the dialog is resized.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(dateTimePanel, c);

        c.gridy++;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        // The OK row keeps its own height and stays in the lower right corner.
        c.weightx = 0.01;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(okPanel, c);

        // The dialog gets a fixed size of 275 by 350 instead of being packed.
        setSize(275, 350);
        setLocationRelativeTo(parentFrame);
    }

    public Calendar getSelectedCalendar() {
        return dateTimePanel.getSelectedCalendar();
    }
}
