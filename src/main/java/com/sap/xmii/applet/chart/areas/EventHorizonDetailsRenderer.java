/*
 * Marks every data point of each assigned tag with a full-height vertical line at the point's
 * transformed x, drawn in the tag's pen colour. Only the x of each point positions its line, and
 * the loop runs to each tag's own point count rather than nMaxRowCount.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.chart.LHTransformer;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class EventHorizonDetailsRenderer extends AbstractDetailsRenderer {
	
	public EventHorizonDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		super(chart, chartArea);
	}

	public void drawChartDetails(Graphics g, Shape originalShape, int nMaxRowCount) throws Exception {
		Rectangle rectLimits = chartArea.getBounds();
		
		double dYValue = 0;
		int iX = 0;
		int iY = 0;
		
		LHTransformer transformer = chart.getTransformer();
		
		int nItemCount = 0;
		
		for (int nTag=1; nTag<=32; ++nTag) {
			if (chart.isTagAssigned(nTag)) {
					iX = 0;
					iY = 0;

					g.setColor(chart.getPenColor(nTag)); // Set the color for this pen
					
					nItemCount = chart.getNumberOfDataPoints(nTag);
					for (int i=0; i<nItemCount; ++i) {
						
						double dXValue = chart.getRawXDataValueAt(nTag, i);

						iX = transformer.transformX(dXValue);
						iY = transformer.transformY(nTag, dYValue);

						// draw the vertical line
						g.drawLine(rectLimits.x + iX, rectLimits.y + rectLimits.height, rectLimits.x + iX, rectLimits.y);
					}
					
			}
		}
		
	}

}
