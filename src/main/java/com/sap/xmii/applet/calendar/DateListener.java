package com.sap.xmii.applet.calendar;

import java.util.EventListener;

/**
 * Listener told when the date chosen in a calendar component changes.
 */
public interface DateListener extends EventListener {

    void dateChanged(DateEvent event);
}
