/*
 * Draws floating bars, one per assigned tag per row, each spanning the row's minimum to maximum
 * with a marker at its average. Each tag's raw data holds a triple of min, max and average for
 * every row, and the three getters read it at offsets 0, 1 and 2. When item selection is enabled,
 * each drawn bar also becomes a selection target keyed by tag and 1-based row.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class FloatingBarDetailsRenderer extends AbstractDetailsRenderer {
	/**
	 * Number of raw values per row; it is the stride the getters use and the divisor that turns
	 * the raw point count into rows.
	 */
	protected int NUM_STATISTICAL_CALCULATIONS = 3;
	public FloatingBarDetailsRenderer(ChartComponent chart,
			LHChartArea chartArea) {
		super(chart, chartArea);
		NUM_STATISTICAL_CALCULATIONS = 3;
	}


	@Override
	public void drawChartDetails(Graphics g, Shape originalShape,  int maxRowCount) throws Exception {
		Rectangle	rectLimits = chartArea.getBounds();

		int     nBarMarginSpacing = chartArea.getBarMarginSpacing(); 

		int     nBarGroupSpacing = chartArea.getBarGroupSpacing(); 
		int nBarSpacing = chartArea.getBarSpacing();
		int nTagCount = chart.getTagCount();
		int nAvailableWidth = rectLimits.width - (2 * nBarMarginSpacing);
		boolean isThreeD = chart.isThreeD();
		
   		// the maxRow count here is based on total raw data point count. We must adjust. 
  		maxRowCount = maxRowCount / NUM_STATISTICAL_CALCULATIONS;
		// sub-divide the available space into groups
		nAvailableWidth = rectLimits.width - (2 * nBarMarginSpacing);
		if (isThreeD) {
			nAvailableWidth -= 32;
		}
		int nGroupWidth = nAvailableWidth;
		// Fewer than three raw points gives zero rows, so the group takes the whole width and the
		// row loop draws nothing.
		if (maxRowCount > 0) {
			nGroupWidth = nAvailableWidth / maxRowCount;
		}
		int nWidth = (nGroupWidth - nBarGroupSpacing);
		if (nTagCount > 0) {												
			nWidth = nWidth / nTagCount;
		}
		if (nWidth < 1) {
			nWidth = 1;
		}

		// Example: width 600, margin 10 and 3D on leave 548; 12 raw points make 4 rows of 137;
		// minus group spacing 10 is 127, over 2 tags is 63, and minus bar spacing 4 gives a
		// 59-pixel bar.
		int nBarWidth = (nWidth - nBarSpacing);
		if (nBarWidth < 1) {
			nBarWidth = 1;
		}
		for (int i = 0; i < maxRowCount; i++) {
			int nSlot = 0;
			for (int nTag = 1; nTag <= 32; nTag++) {
				if (chart.isTagAssigned(nTag)) {
					++nSlot;
					// A tag whose data ends before this row's triple starts is skipped for this
					// row, but its slot stays reserved because nSlot was already counted.
					if (i*NUM_STATISTICAL_CALCULATIONS < chart.getYDataset(nTag).getNumberOfDataPoints() ) {
						int iX = 0;
						int iY = 0;
						double dYMinValue = getMinValue(nTag, i);
						double dYMaxValue = getMaxValue(nTag, i);
						double dYAveValue = getAveValue(nTag, i);
					   
						// Groups run left to right by row, and tags sit side by side inside each
						// group, by their rank among the assigned tags.
						iX = nBarMarginSpacing + (i * nGroupWidth) + ((nSlot-1) * nWidth) + nBarGroupSpacing / 2 + nBarSpacing / 2;
						int iBarX = rectLimits.x + iX + 1;
						// ignore this data point if any values are undefined
						if (dYMinValue != Double.MIN_VALUE && dYMaxValue != Double.MIN_VALUE && dYAveValue != Double.MIN_VALUE) {
							iY = chart.getTransformer().transformY(nTag, dYMaxValue);
							// The height is the pixel distance between the transformed max and
							// min, and the top comes from the max, counted up from the rectangle's
							// bottom edge.
							int iBarHeight = 	chart.getTransformer().transformY(nTag, dYMaxValue) - 
												chart.getTransformer().transformY(nTag, dYMinValue);						
							int iBarY = rectLimits.y + rectLimits.height - iY;
							if (iBarHeight < 1)
							{
								iBarHeight = 1;
							}
								
							// The value passed with the bar is the range, max minus min, not a
							// single reading.
							Rectangle r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, nBarWidth, nTag, dYMaxValue - dYMinValue, 
									chart.getPenColor(nTag), true);
							if (chart.isEnableItemSelection()) {
								chart.addSelectionTarget(
										new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, (i+1)));
								
							}
					
							// draw midpoint line/marker at mid-point value (average)
							iY = chart.getTransformer().transformY(nTag, dYAveValue);
							iBarY = rectLimits.y + rectLimits.height - iY;
							// The marker uses the chart background colour, so it shows as a gap
							// across the pen-coloured bar.
							drawMidpointMarker(g, iBarX, iBarY, nBarWidth, chart.getChartBackgroundColor());
						}
					}
				}
			}
		}
	}
	
	protected double getMaxValue(int tag, int i) {
		return chart.getRawYDataValueAt(tag, i*NUM_STATISTICAL_CALCULATIONS + 1); //MAX
	}
	
	protected double getAveValue(int tag, int i) {
		return chart.getRawYDataValueAt(tag, i*NUM_STATISTICAL_CALCULATIONS + 2);	//AVE
	}
	
	protected double getMinValue(int tag, int i) {
		return chart.getRawYDataValueAt(tag, i*NUM_STATISTICAL_CALCULATIONS); // MIN
	}

	/**
	 * Example: a bar at x 100 and width 59 gets a horizontal line from 103 to 156 and a 7-pixel
	 * vertical tick at x 129.
	 */
	protected void drawMidpointMarker(Graphics g, int iBarX, int iBarY, int iBarWidth, Color penColor) {
		g.setColor(penColor);
		// draw midpoint line/marker 
		g.drawLine(iBarX + 3, iBarY, iBarX + iBarWidth - 3, iBarY); 
		g.drawLine(iBarX + iBarWidth / 2, iBarY - 3, iBarX + iBarWidth / 2, iBarY + 3);
	}
}
