/*
 * Event that holds its source and the calendar that source now shows; the calendar reference is
 * stored and returned as given.
 */
package com.sap.xmii.applet.calendar;

import java.util.Calendar;
import java.util.EventObject;

/**
 * Tells a DateListener which date its source now shows.
 */
public class DateEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private Calendar selectedDate;

    public DateEvent(Object source, Calendar selectedDate) {
        super(source);
        this.selectedDate = selectedDate;
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }
}
