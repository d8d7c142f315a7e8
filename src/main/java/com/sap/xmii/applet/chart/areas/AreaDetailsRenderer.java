package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.ChartConstants;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.chart.LHTransformer;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class AreaDetailsRenderer extends AbstractDetailsRenderer {

	public AreaDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		super(chart, chartArea);
	}

	public void drawChartDetails(Graphics g, Shape originalShape, int nMaxRowCount) throws Exception {
		// Points are placed against the area bounds, not against the shape passed in.
		Rectangle rectLimits = chartArea.getBounds();

		double dYValue = 0;
		double dXValue = 0;
		int iX = 0;
		int iY = 0;
		int iBottomY = 0;
		// indexed by tag number (1..32)
		int[] iLastYValue = new int[33];
		int[] iLastBottomYValue = new int[33];
		int[] iLastXValue = new int[33];
		boolean bActiveShowLines = chart.isShowLines();

		double dMinRange = 0;
		double dMaxRange = 0;

		LHTransformer transformer = chart.getTransformer();

		boolean bInterpolateLines = chart.isInterpolateLines();

		dMinRange = chart.getYAxis().getMin();
		dMaxRange = chart.getYAxis().getMax();

		// Double.MIN_VALUE marks a missing point
	  	dYValue = Double.MIN_VALUE;
	   	dXValue = Double.MIN_VALUE;

		// Each tag's band sits on the sum of the earlier tags in the same row, so tags are stacked
		// in ascending tag order.
		for (int i=0; i < nMaxRowCount; ++i) {                   // row loop

			double dTotalValue = 0.0;

			// generate y axis scalars and marker style
			for (int nTag=1; nTag<=32; ++nTag) {
				if (chart.isTagAssigned(nTag)) {
					if (i<chart.getYDataset(nTag).getNumberOfDataPoints()) {
						g.setColor(chart.getPenColor(nTag));              // Set the color for this pen

						int nActiveMarkerStyle = chart.getEnumeratedMarkerStyle(nTag);
						int nPenType = chart.getEnumeratedPenType(nTag);

						// The pen type sets bActiveShowLines for this tag; any other pen type
						// uses the chart's setting.
						if (nPenType == ChartConstants.MARKER_PEN_TYPE) {
							bActiveShowLines = false;
							// if the marker is not actually set, use the chart's
							if (nActiveMarkerStyle==ChartConstants.MARKER_NONE)
								nActiveMarkerStyle=chart.getMarkerStyle();
						} else if (nPenType == ChartConstants.LINE_PEN_TYPE) {
							bActiveShowLines = true;
						} else {
							bActiveShowLines = chart.isShowLines();
						}

						dYValue = chart.getRawYDataValueAt(nTag, i);
						dXValue = chart.getRawXDataValueAt(nTag, i);

						// a missing point counts as 0
						if (dYValue == Double.MIN_VALUE) dYValue = 0;

						// negative y values are drawn as 0 on an area chart
						if (dYValue < 0) {
							dYValue = 0;
						}

						iX = transformer.transformX(dXValue);

						double dTempTotalValue = dTotalValue + dYValue;
						// The top edge is the running total including this value and the bottom
						// edge is the total before it. For example, earlier tags summing to 5 and
						// a value of 3 give a band from 5 to 8.
						iY = transformer.transform(dTempTotalValue, dMinRange, dMaxRange);
						iBottomY = transformer.transform(dTotalValue, dMinRange, dMaxRange);

						// Row 0 only records the edges; a band needs the previous row's edges as
						// its left side.
						if (i>0) {
							if (bActiveShowLines) {
								// make polygon
								if (bInterpolateLines) {
									int[] xarr = new int[4];
									int[] yarr = new int[4];
									xarr[0] = rectLimits.x + iLastXValue[nTag];		// left
									// Transformed values are measured upward from the bottom, so
									// they are subtracted from the bottom edge of the area.
									yarr[0] = rectLimits.y + rectLimits.height - iLastBottomYValue[nTag];	// bottom of the left
									xarr[1] = rectLimits.x + iLastXValue[nTag];		// left
									yarr[1] = rectLimits.y + rectLimits.height - iLastYValue[nTag];	// top of the left
									xarr[2] = rectLimits.x + iX;					// right
									yarr[2] = rectLimits.y + rectLimits.height - iY;					// top of the right
									xarr[3] = rectLimits.x + iX;					// right
									yarr[3] = rectLimits.y + rectLimits.height - iBottomY;					// bottom of the right

									g.fillPolygon(xarr, yarr, 4);
								} else {
									// make polygon using step function across top
									int[] xarr = new int[4];
									int[] yarr = new int[4];
									xarr[0] = rectLimits.x + iLastXValue[nTag];		// left
									yarr[0] = rectLimits.y + rectLimits.height - iLastBottomYValue[nTag];	// bottom of the left
									xarr[1] = rectLimits.x + iLastXValue[nTag];		// left
									yarr[1] = rectLimits.y + rectLimits.height - iLastYValue[nTag];	// top of the left
									xarr[2] = rectLimits.x + iX;					// right
									// For a step band, both top corners use the previous top and
									// both bottom corners use the previous bottom, so the current
									// value first shows up in the next row's band.
									yarr[2] = rectLimits.y + rectLimits.height - iLastYValue[nTag];					// top of the right
									xarr[3] = rectLimits.x + iX;					// right
									yarr[3] = rectLimits.y + rectLimits.height - iLastBottomYValue[nTag];					// bottom of the right
									g.fillPolygon(xarr, yarr, 4);
								}
							}
						}

						//  add markers if we are so instructed
						if (nActiveMarkerStyle != ChartConstants.MARKER_NONE) {
							boolean bSelected = false;
							if (chart.getLastSelectedPoint() == (i+1) && chart.getLastSelectedTag() == nTag) {
								bSelected = true;
							}
							Rectangle r = LHChartArea.drawMarker(g, rectLimits.x + iX, rectLimits.y + rectLimits.height - iY, nActiveMarkerStyle, chart.getMarkerSize(), bSelected);

							if (chart.isEnableItemSelection()) {
								chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));
							}
						}

						// save vars
						iLastXValue[nTag] = iX;
						iLastYValue[nTag] = iY;
						iLastBottomYValue[nTag] = iBottomY;

						// add y onto total
						dTotalValue += dYValue;
					}

				}

			}

		}

	}
	
}
