package com.sap.xmii.applet.chart.areas;

import java.awt.BasicStroke;

/**
 * Stroke of the dotted line style: dots as long as the line is thick, with gaps of the same
 * length. A thickness below one pixel still gets one pixel dots and gaps.
 */
public class DottedStroke extends BasicStroke {

    public DottedStroke(float thickness) {
        super(thickness, CAP_BUTT, JOIN_MITER, 10.0f, new float[] { Math.max(thickness, 1.0f), Math.max(thickness, 1.0f) }, 0.0f);
    }
}
