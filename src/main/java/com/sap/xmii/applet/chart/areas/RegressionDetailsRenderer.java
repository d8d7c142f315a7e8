package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;

/**
 * This class is responsible for rendering the data on the plot area of a regression chart.
 * 
 * @see com.sap.xmii.applet.chart.areas.AbstractDetailsRenderer
 */
public class RegressionDetailsRenderer extends XYDetailsRenderer
{
    public RegressionDetailsRenderer(ChartComponent chart, LHChartArea chartArea)
    {
        super(chart, chartArea);
    }

    /**
     * A regression chart shows only the best fit line and hides the individual data points.
     */
    protected boolean isPlotDataPoints() { return false; }
    protected boolean isPlotBestFitLine() { return true; }
}
