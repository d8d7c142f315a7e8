/*
 * Draws a mixed chart in three passes: stacked-bar pens pile up in one shared slot per row, plain
 * bar pens fill the slots after it, and line and marker pens are drawn last at each group's
 * centre. A first scan of the assigned tags counts the bar slots and picks the value range for
 * stacking. Within a row a running total gives each stacked segment its base, and each line pen
 * keeps its last plotted point to join it to the next one. When item selection is enabled, each
 * drawn bar or marker is registered as a selection target with a 1-based point index.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.ChartConstants;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.chart.LHTransformer;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class CustomDetailsRenderer extends AbstractDetailsRenderer {

	public CustomDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		super(chart, chartArea);
	}

	public void drawChartDetails(Graphics g, Shape originalShape, int nMaxRowCount) throws Exception {

		Rectangle rectLimits = chartArea.getBounds();
		
		double dYValue = 0;
		int iX = 0;
		int iY = 0;
		int iBarX = 0;
		int iBarY = 0;
		int iBarHeight = 0;
		int iBarWidth = 0;

		int nBarMarginSpacing = chartArea.getBarMarginSpacing();
		int nBarGroupSpacing = chartArea.getBarGroupSpacing();
		int nBarSpacing = chartArea.getBarSpacing();
		int nAvailableWidth = rectLimits.width - (2 * nBarMarginSpacing);
		boolean isThreeD = chart.isThreeD();
		LHTransformer transformer = chart.getTransformer();
		if (isThreeD)
			nAvailableWidth -= 32;
		int nGroupWidth = nAvailableWidth / nMaxRowCount;
		
		// pen type 3 is a bar, pen type 4 a stacked bar; all stacked bars share one slot
		int nBarTagCount = 0;
		boolean bHadStackedBar = false;
		double dMinRange = 0;
		double dMaxRange = 0;
		// All stacked tags share one slot, so tags 1 and 3 as bars with tags 2 and 5 stacked give
		// 3 slots. Each stacked tag overwrites the range, so the last assigned stacked tag sets
		// the scale for all of them.
		for (int nTag=1; nTag<=32; ++nTag)
			if (chart.isTagAssigned(nTag)) {
				if (chart.getEnumeratedPenType(nTag) == ChartConstants.BAR_PEN_TYPE) ++nBarTagCount;
				if (chart.getEnumeratedPenType(nTag) == ChartConstants.STACKEDBAR_PEN_TYPE) {
					dMinRange = chart.getYDataset(nTag).getEffectiveMinRange();
					dMaxRange = chart.getYDataset(nTag).getEffectiveMaxRange();
					if (!bHadStackedBar) {
						bHadStackedBar = true;
						++nBarTagCount;
					}
				}
			}
		int nWidth = 0;
		// With no bar pens the width falls back to 1, so the division never runs with a zero
		// count.
		if (nBarTagCount > 0) {
			nWidth = (nGroupWidth - nBarGroupSpacing) / nBarTagCount;
			if (nWidth < 1) nWidth = 1;
		} else {
			nWidth = 1;
		}
		int nBarWidth = nWidth - nBarSpacing;
		if (nBarWidth < 1) nBarWidth = 1;

		// Stacked Bars
		for (int i = 0; i < nMaxRowCount; ++i) {						// row loop
			// The total restarts at 0 for each row and is the base of the first stacked segment.
			double dTotalValue = 0.0;

			for (int nTag=1; nTag<=32; ++nTag) {
				if (chart.isTagAssigned(nTag)) {
					if (i<chart.getYDataset(nTag).getNumberOfDataPoints()) {
						if (chart.getEnumeratedPenType(nTag) == ChartConstants.STACKEDBAR_PEN_TYPE) {
							iX = 0;
							iY = 0;
							dYValue = chart.getRawYDataValueAt(nTag, i);

							// There is no slot offset, so stacked segments always fill the first
							// slot of the group.
							iX = nBarMarginSpacing + (i * nGroupWidth) + (nBarGroupSpacing/2) + (nBarSpacing/2);
							iBarX = rectLimits.x + iX + 1;

							// Double.MIN_VALUE marks a missing point
							if (dYValue != Double.MIN_VALUE) {
								double dTempTotalValue = dTotalValue + dYValue;
								iY = transformer.transform(dTempTotalValue, dMinRange, dMaxRange);
								// A segment's height is the transformed new total minus the
								// transformed old total: with 10 already stacked and a value of 5,
								// it is t(15) - t(10). A negative value gives a negative height
								// and lowers the total.
								iBarHeight = transformer.transform(dTempTotalValue, dMinRange, dMaxRange) - transformer.transform(dTotalValue, dMinRange, dMaxRange);

								iBarY = rectLimits.y + rectLimits.height - iY;
								iBarWidth = nBarWidth;

								// A zero height becomes 1 px so that a zero-valued segment is
								// still drawn and can be selected.
								if(iBarHeight==0) iBarHeight=1;        // fix for 0 bar actually make sure is 1
								if(iBarWidth==0) iBarWidth=1;          // make sure the width is at least 1
								boolean bShowTop = false;
								// The top face is hidden only for a negative value on a tag other
								// than tag 1.
								if (dYValue < 0 && nTag > 1)
									bShowTop = false;
								else
									bShowTop = true;
								
								Rectangle r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag, dYValue, chart.getPenColor(nTag), bShowTop);

								if (chart.isEnableItemSelection()) {
									chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));
								}

								// Only present points add to the total, so a missing point leaves
								// the next segment's base where it was.
								dTotalValue += dYValue;
							}
						}
					}
				}

			}

			// plot normal bars at the correct position
			int nBarTag = 0;
			// Plain bars are numbered after the shared stacked slot, so when a stacked pen exists
			// the first plain bar takes slot 2.
			if (bHadStackedBar)
				++nBarTag;
			for (int nTag=1; nTag<=32; ++nTag) {
				if (chart.isTagAssigned(nTag)) {
					if (i < chart.getYDataset(nTag).getNumberOfDataPoints()) {
						if (chart.getEnumeratedPenType(nTag) == ChartConstants.BAR_PEN_TYPE) {
							// The slot counter moves only for tags that have a point in this row,
							// so a shorter dataset lets later plain bars shift into its slot.
							++nBarTag;
							iX = 0;
							iY = 0;
							dYValue = chart.getRawYDataValueAt(nTag, i);

							iX = nBarMarginSpacing + (i * nGroupWidth) + ((nBarTag-1) * nWidth) + (nBarGroupSpacing/2) + (nBarSpacing/2);
							iBarX = rectLimits.x + iX + 1;
							// Double.MIN_VALUE marks a missing point

							if (dYValue != Double.MIN_VALUE) {
								iBarHeight = transformer.transformYHeight(nTag, dYValue, chart.isZeroBasedCenterline());
								if (chart.isZeroBasedCenterline()) {
									iY = transformer.transformY(nTag, 0);
									iBarHeight = -1 * iBarHeight;								
								} else {
									iY = transformer.transformY(nTag, dYValue);	
								}
								iBarY = rectLimits.y + rectLimits.height - iY;
								iBarWidth = nBarWidth;

								Rectangle r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag, dYValue, chart.getPenColor(nTag), true);

								if (chart.isEnableItemSelection()) {
									chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));
								}
							}
						}
					}
				}
			}
		}

		// draw line and step and markers
		int iLastX=0;
		int iLastY=0;
		// bFirst marks that the next present point starts a new run: it gets only its marker, with
		// no line leading to it.
		boolean bFirst=false;

		boolean bShowLines = chart.isShowLines();
		int nActiveMarkerStyle = 0;
		int nPenType = 1;
		int nMarkerSize = chart.getMarkerSize();

		for (int nTag=1; nTag<=32; ++nTag) {
			if (chart.isTagAssigned(nTag)) {
				// pen type 1 is a line, pen type 2 markers only
				if ( (chart.getEnumeratedPenType(nTag) == ChartConstants.LINE_PEN_TYPE)
				  || (chart.getEnumeratedPenType(nTag) == ChartConstants.MARKER_PEN_TYPE))
				{
					bFirst=true;
					iLastX=0;
					iLastY=0;

					iX = 0;
					iY = 0;

					nActiveMarkerStyle = chart.getEnumeratedMarkerStyle(nTag);
					nPenType = chart.getEnumeratedPenType(nTag);
					boolean bActiveShowLines = bShowLines;

					// Line pens always join their points and marker pens never do; a marker pen
					// with no style of its own uses the chart's marker style.
					switch(nPenType) {
					case ChartConstants.LINE_PEN_TYPE:
						bActiveShowLines = true;
						break;
					case ChartConstants.MARKER_PEN_TYPE:
						bActiveShowLines = false;
						// if the marker is not actually set, use the chart's
						if (nActiveMarkerStyle==ChartConstants.MARKER_NONE)
							nActiveMarkerStyle=chart.getMarkerStyle();
						break;
					default:
						break;
					}

					g.setColor(chart.getPenColor(nTag));

					// Every point of this tag is drawn, not just the first nMaxRowCount rows used
					// for the bars.
					int nItemCount = chart.getNumberOfDataPoints(nTag);
					for (int i=0; i<nItemCount; ++i) {

						dYValue = chart.getRawYDataValueAt(nTag, i);
						// A missing point breaks the line, so the next present point starts a new
						// run with no segment across the gap.
						if (dYValue == Double.MIN_VALUE)
							bFirst=true;
						if (bFirst)
						{
							// skip missing points
							if (dYValue != Double.MIN_VALUE) {
								// Points sit at the horizontal centre of their row's group: with
								// group 80 and i = 2, x is the margin plus 240 - 40, which is
								// margin + 200.
								iX = nBarMarginSpacing + ((i+1) * nGroupWidth) - (nGroupWidth/2);
								// Line and marker points use the per-tag y transform, not the
								// stacked range used by the bars.
								iY = transformer.transformY(nTag, dYValue);

								//  add markers if we are so instructed
								if ( nActiveMarkerStyle != ChartConstants.MARKER_NONE) {
									boolean bSelected = false;
									if (chart.getLastSelectedPoint() == (i+1) && chart.getLastSelectedTag() == nTag) {
										bSelected = true;
									}
									Rectangle r = LHChartArea.drawMarker(g, rectLimits.x + iX, rectLimits.y + rectLimits.height - iY, nActiveMarkerStyle, nMarkerSize, bSelected);
									if (chart.isEnableItemSelection()) {
										chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));
									}
								}

								iLastX = iX;
								iLastY = iY;
								bFirst=false;
							}
						}
						else
						{
							if (dYValue != Double.MIN_VALUE) {

								iX = nBarMarginSpacing + ((i+1) * nGroupWidth) - (nGroupWidth/2);
								iY = transformer.transformY(nTag, dYValue);

								if (bActiveShowLines)
								{
									// Interpolated lines go straight from point to point;
									// otherwise a step goes across at the previous height and then
									// up or down to the new one.
									if (chart.isInterpolateLines()) {
										g.drawLine(rectLimits.x + iLastX, rectLimits.y + rectLimits.height - iLastY, rectLimits.x + iX, rectLimits.y + rectLimits.height - iY);
									} else {
										g.drawLine(rectLimits.x + iLastX, rectLimits.y + rectLimits.height - iLastY, rectLimits.x + iX, rectLimits.y + rectLimits.height - iLastY);
										g.drawLine(rectLimits.x + iX, rectLimits.y + rectLimits.height - iLastY, rectLimits.x + iX, rectLimits.y + rectLimits.height - iY);
									}
								}

								//  add markers if we are so instructed
								if ( nActiveMarkerStyle != ChartConstants.MARKER_NONE) {
									boolean bSelected = false;
									if (chart.getLastSelectedPoint() == (i+1) && chart.getLastSelectedTag() == nTag) {
										bSelected = true;
									}
									Rectangle r = LHChartArea.drawMarker(g, rectLimits.x + iX, rectLimits.y + rectLimits.height - iY, nActiveMarkerStyle, chart.getMarkerSize(), bSelected);
									if (chart.isEnableItemSelection()) {
										chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));
									}
								}
								iLastX = iX;
								iLastY = iY;
							}
						}

					}

				} // end line or markers pen type

			}
		}

	}
	
}
