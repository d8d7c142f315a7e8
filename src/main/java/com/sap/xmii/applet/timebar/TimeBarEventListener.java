package com.sap.xmii.applet.timebar;

import java.util.EventListener;

/**
 * Listener registered through addTimeBarEventListener. Listeners are called in reverse order of
 * registration.
 */
public interface TimeBarEventListener extends EventListener
{
    /**
     * Called by the TimeBar when one of its navigation, zoom, date or
     * refresh actions is performed.
     * 
     * @param event
     *            a TimeBarEvent holding the event type and its value.
     */
    public void processEvent(TimeBarEvent event);
}
