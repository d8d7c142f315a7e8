package com.sap.xmii.applet.chart.verticalmarker;

/**
 * Implemented by components that own vertical markers and expose their manager.
 */
public interface VerticalMarkable
{
    /**
     * Return the VerticalMarkerManager instance for this vertical marker
     * @return The vertical marker manager
     */
    public VerticalMarkerManager getVerticalMarkerManager();
}
