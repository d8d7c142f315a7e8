package com.sap.xmii.applet.grid.event;

import java.util.EventListener;

/**
 * Listener registered through addGridEventListener. Listeners are called in reverse order of
 * registration.
 */
public interface GridEventListener extends EventListener {

    /**
     * Called by the grid when it is scrolled or a row, cell or column is selected.
     *
     * @param event
     *            the event holding its type and value.
     */
    public void processGridEvent(GridEvent event);
}
