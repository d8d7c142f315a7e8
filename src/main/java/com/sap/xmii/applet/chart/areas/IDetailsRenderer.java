package com.sap.xmii.applet.chart.areas;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * The interface for all the implementations having charts' detail calculation capabilities.
 */
public interface IDetailsRenderer {
    /** Draws the chart details
     * @param g the Graphics object passed from the caller 
     * @param originalShape   the original shape used in selection. Passed by the caller 
     * @param maxRowCount     this normally gets updated after the percent calculation
     * @throws Exception
     */
    public void drawChartDetails(Graphics g, Shape originalShape, int maxRowCount) throws Exception;
    
    /**
     * Listeners are notified when a renderer finishes drawing details (see fireDetailsUpdated in
     * the line renderer).
     */
    public void addDetailsRendererListerner(DetailsRendererListener listener);
    
    public void removeDetailsRendererListerner(DetailsRendererListener listener);
}
