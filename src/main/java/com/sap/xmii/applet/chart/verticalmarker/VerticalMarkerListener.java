package com.sap.xmii.applet.chart.verticalmarker;

import java.util.EventListener;

/**
 * Listener that can be implemented by any component with vertical markers
 */
public interface VerticalMarkerListener extends EventListener
{
    /**
     * Called when a marker has been moved to its new position.
     */
    public void verticalMarkerMoved(VerticalMarkerEvent ev);
    /**
     * Called repeatedly while a marker is being dragged.
     */
    public void verticalMarkerDragging(VerticalMarkerEvent ev);
    public void verticalMarkerAdded(VerticalMarkerEvent ev);
}
