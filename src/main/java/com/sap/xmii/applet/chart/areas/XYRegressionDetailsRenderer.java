/*
 * Enables the inherited best-fit line, so each assigned tag after the first draws its data markers
 * and one least-squares line across the X axis range.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;

/**
 * Renderer for the 'XYRegression' chart area.
 * 
 */
public class XYRegressionDetailsRenderer extends XYDetailsRenderer {

	public XYRegressionDetailsRenderer(ChartComponent chart,
			LHChartArea chartArea) {
		super(chart, chartArea);
	}

	protected boolean isPlotDataPoints() {
		return true;
	}

	protected boolean isPlotBestFitLine() {
		return true;
	}

}
