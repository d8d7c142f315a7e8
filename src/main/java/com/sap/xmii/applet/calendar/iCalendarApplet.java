package com.sap.xmii.applet.calendar;

import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

/**
 * Applet behind the default-package iCalendar: a month calendar with time controls
 * (DateTimeSelectorPanel) on which the user picks a date and a time. It runs no query. The
 * display template's properties go to the calendar panel, each date or time the user picks
 * fires the page's SelectionEvent.
 */
public class iCalendarApplet extends BaseApplet {

    private DateTimeSelectorPanel calendar;

    /**
     * The panel is built on first use, when init applies the display template: by then the
     * user's locale and time zone and the localized strings are known. It starts with the
     * controls of the Workbench's calendar dialog, but without the Clear button, because the
     * embedded calendar always holds a date; the template's properties may turn controls off.
     */
    private DateTimeSelectorPanel getCalendarPanel() {
        if (calendar == null) {
            CommonLocalizer localizer = resource;
            // Without the server's strings the labels show their keys.
            if (localizer == null) {
                localizer = new StringResources(new Properties(), getLocale());
            }
            calendar = new DateTimeSelectorPanel(this, null, getTimeZone(), false, true, true, true, true, true,
                    true, true, false, true, false, localizer);
        }
        return calendar;
    }

    @Override
    public Component getDisplayComponent() {
        return getCalendarPanel();
    }

    @Override
    public DisplayPropertyConsumer getDisplayPropertyConsumer() {
        return getCalendarPanel();
    }

    @Override
    public String getDefaultDisplateTemplate() {
        return "Defaults/iCalendar";
    }

    @Override
    public void doInit() {
        DateTimeSelectorPanel panel = getCalendarPanel();
        // The panel's setters only store the template's flags; laying it out again shows them.
        panel.layoutComponents();
        panel.updatePanel();
        panel.addPropertyChangeListener(DateTimeSelectorPanel.CALENDAR_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                helper.fireSelectionEvent();
            }
        });
    }

    // The calendar fetches no data, so starting, stopping, refreshing and updating have nothing
    // to do.

    @Override
    public void doStart() {
    }

    @Override
    public void doStop() {
    }

    @Override
    public void doRefresh() {
    }

    @Override
    public void doUpdate(boolean refreshData) {
    }

    @Override
    public void doUpdate(short command) {
    }
}
