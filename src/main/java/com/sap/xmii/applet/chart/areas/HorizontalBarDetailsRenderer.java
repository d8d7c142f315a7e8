/*
 * Draws horizontal bars by laying the grouped layout on its side: the chart height is split into
 * one group per row and each group into one slot per assigned tag. Values extend sideways from the
 * left edge or from the transformed zero, and each drawn bar is registered for selection when item
 * selection is enabled.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class HorizontalBarDetailsRenderer extends AbstractDetailsRenderer {

	public HorizontalBarDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		super(chart, chartArea);
	}


	@Override
	public void drawChartDetails(Graphics g, Shape originalShape, int maxRowCount) throws Exception {
		
		Rectangle	rectLimits = chartArea.getBounds();

		int     nBarMarginSpacing = chartArea.getBarMarginSpacing(); 

		int     nBarGroupSpacing = chartArea.getBarGroupSpacing(); 
		int nBarSpacing = chartArea.getBarSpacing();
		int nTagCount = chart.getTagCount();
		// The group space comes from the rectangle's height, since groups stack vertically here.
		int nAvailableWidth = rectLimits.height - (2 * nBarMarginSpacing);
		boolean isThreeD = chart.isThreeD();
		
		if (isThreeD) {
			nAvailableWidth -= 32;
		}
		// maxRowCount and nTagCount are both divisors here and must be above zero.
		int nGroupWidth = nAvailableWidth / maxRowCount;
		int nWidth = (nGroupWidth - nBarGroupSpacing) / nTagCount;
		if (nWidth < 1) {
			nWidth = 1;
		}

		int nBarWidth = (nWidth - nBarSpacing);
		if (nBarWidth < 1) {
			nBarWidth = 1;
		}

		int iY = 0;
		// Rows and tags are drawn in reverse order, so earlier rows and lower tags are painted
		// last and end up on top where they overlap.
		// A bar's slot is its rank among the assigned tags, so the bars stay within their group
		// width. As the tags run down from 32, nSlot counts down and holds the 0-based rank.
		for (int i = maxRowCount - 1;	i >= 0; i--) {
			int nSlot = 0;
			for (int nTag = 1; nTag <= 32; nTag++) {
				if (chart.isTagAssigned(nTag)) ++nSlot;
			}
			for (int nTag = 32; nTag >= 1; nTag--) {
				if (chart.isTagAssigned(nTag)) {
					--nSlot;
					if (i < chart.getYDataset(nTag).getNumberOfDataPoints()) {
					
							double dYValue = chart.getRawYDataValueAt(nTag, i);
							int iX = nBarMarginSpacing + ((i) * nGroupWidth) + (nSlot * nWidth) +
								nBarGroupSpacing / 2 + nBarSpacing / 2;
							// In 3D mode the bars shift down by the same 32 pixels that were taken
							// off the available space.
							if (isThreeD) {
								iX += 32;
							}
						
							// The position along the row axis is offset from the rectangle's top,
							// because rows run vertically.
							int	iBarX = rectLimits.y + iX + 1;
							if (dYValue != Double.MIN_VALUE) {
								int iBarHeight = 	chart.getTransformer().transformYHeightRotated(nTag, dYValue, chart.isZeroBasedCenterline());
								if (chart.isZeroBasedCenterline()) {
									// Under a zero-based centerline a negative value starts at its
									// own position with the length negated, while a positive one
									// starts at the transformed zero; without a centerline every
									// bar starts at the left edge.
									if (dYValue < 0) {
										iY = rectLimits.x + chart.getTransformer().transformYRotated(nTag, dYValue);
										iBarHeight = iBarHeight * -1;
									}
									else {
										iY = rectLimits.x + chart.getTransformer().transformYRotated(nTag, 0.0);
									}
								}
								else {
									iY = rectLimits.x;
								}
								
								chart.getLogger().debug("bar width: " + nBarWidth);
								chart.getLogger().debug("barX: " + iBarX);
								int iBarY=iY;


							// Compared with the vertical renderers, the value-axis start goes
							// first and the row-axis position second, and the bar's thickness and
							// length swap places too.
							Rectangle r = chartArea.drawBar(g, iBarY, iBarX, nBarWidth, iBarHeight,  nTag, dYValue,
									chart.getPenColor(nTag), true);
								if (chart.isEnableItemSelection()) {
									chart.addSelectionTarget(
										new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, (i+1)));
									
								}
												
							}
						}
				}
			}
		}
	}
}
