package com.sap.xmii.applet.common;

import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkable;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarkerManager;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/** This JComponent handles the drawing of a JComponent to a BufferedImage.
 */
public class ImageComponent extends JComponent {
    /**
     * Renders the display component once into a cached image, then paints the chart's vertical
     * markers over it.
     */
    private JComponent displayComponent;
    private BufferedImage bufferedImage;
    private CommonChartComponent chart;

    public ImageComponent(JComponent panel, CommonChartComponent chart) {
        bufferedImage = null;
        displayComponent = panel;
        this.chart = chart;
    }

    /** Overridden to recreate the image on the next paint.
     */
    public void repaint() {
        // Clearing the cache makes the next paint render the component again at the current size.
        bufferedImage = null;
        super.repaint();
    }

    /** Paints the Graphics object provided.
     @param g the Graphics object to use to paint.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (bufferedImage == null) {
            // The component is resized to match this one first, so the cached image fills the
            // painted area.
            displayComponent.setSize(this.getSize());
            bufferedImage = GUIUtilities.createImage(displayComponent);
        }
        g.drawImage(bufferedImage, 0, 0, null);

        // Markers are drawn directly on each paint, not stored in the cached image, so they can
        // change without a new render.
        if (chart.isApplet() && chart instanceof VerticalMarkable) {
            VerticalMarkerManager manager = ((VerticalMarkable) chart).getVerticalMarkerManager();
            if (manager != null) {
                manager.drawMarkers(g);
            }
        }
    }
}
