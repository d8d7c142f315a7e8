package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;

/**
 * This class is responsible for rendering the data on the plot area of a strip chart.
 * 
 * @see com.sap.xmii.applet.chart.areas.AbstractDetailsRenderer
 */
public class StripDetailsRenderer extends LineDetailsRenderer
{
    /**
     * A strip chart is drawn exactly like a line chart.
     */
    public StripDetailsRenderer(ChartComponent chart, LHChartArea parent)
    {
        super(chart, parent);
    }
}
