/*
 * Draws grouped vertical bars: the width is split into one group per assigned tag and each group
 * into one slot per row, so a tag's rows sit side by side. Each row reads one raw value, skips
 * values equal to Double.MIN_VALUE, and registers the drawn bar as a selection target when item
 * selection is enabled.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class GroupBarDetailsRenderer extends AbstractDetailsRenderer {

	public GroupBarDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		super(chart, chartArea);
	}


	@Override
	public void drawChartDetails(Graphics g, Shape originalShape, int maxRowCount) throws Exception {
		
		Rectangle	rectLimits = chartArea.getBounds();

		int     nBarMarginSpacing = chartArea.getBarMarginSpacing(); 
		int     nBarGroupSpacing = chartArea.getBarGroupSpacing(); 
		int nBarSpacing = chartArea.getBarSpacing();
		int nTagCount = chart.getTagCount();
		int nAvailableWidth = rectLimits.width - (2 * nBarMarginSpacing);
		
		if (chartArea.isThreeD()) {
			nAvailableWidth -= 32;
		}
		// Both nTagCount and maxRowCount act as divisors here, so each must be above zero when
		// this runs.
		int nGroupWidth = nAvailableWidth / nTagCount;
		int nWidth = (nGroupWidth - nBarGroupSpacing) / maxRowCount;
		if (nWidth < 1) {
			nWidth = 1;
		}

		int nBarWidth = (nWidth - nBarSpacing);
		if (nBarWidth < 1) {
			nBarWidth = 1;
		}
		
		// A tag's group is chosen by its rank among the assigned tags, so the groups stay within
		// the width they were split over.
		int nGroup = 0;
		for (int nTag = 1; nTag <= 32; nTag++) {
			if (chart.isTagAssigned(nTag)) {
				++nGroup;
				int nDataItems = chart.getYDataset(nTag).getNumberOfDataPoints();
				for (int i = 0; i < nDataItems; i++) {
					// Example: margin 10, group width 200, slot width 30, group spacing 10 and bar
					// spacing 4 put row 1 of the second-ranked tag at 10+200+30+5+2 = 247.
					int iX = nBarMarginSpacing + ((nGroup-1) * nGroupWidth) + i * nWidth + nBarGroupSpacing / 2 + nBarSpacing / 2;
					int iY = 0;
					int iBarX = rectLimits.x + iX + 1;
					int iBarY = 0;
					int iBarHeight = 0;
					int iBarWidth = 0;

					double dYValue = chart.getRawYDataValueAt(nTag, i);

					if (dYValue != Double.MIN_VALUE) {
						iBarHeight = 
									chart.getTransformer().transformYHeight(nTag, dYValue, chart.isZeroBasedCenterline());
						// With a zero-based centerline the bar is anchored at the transformed zero
						// and the height's sign is flipped; otherwise the top is placed at the
						// value itself.
						if (chart.isZeroBasedCenterline()) {
							iY = chart.getTransformer().transformY(nTag, 0.0);
							iBarHeight = -1 *  iBarHeight;
						}
						else {
							iY = chart.getTransformer().transformY(nTag, dYValue);
						}
						iBarY = rectLimits.y + rectLimits.height - iY;
						iBarWidth = nBarWidth;
						
						Rectangle r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag, dYValue,
								chart.getPenColor(nTag), true);
						if (chart.isEnableItemSelection()) {
							chart.addSelectionTarget(
									(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, (i+1))));
							
						}
					
					}
				}
			}
		}
	}
}
