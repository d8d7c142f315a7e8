/*
 * Draws one bar per assigned tag in each row, with each row's bars placed side by side in an
 * equal-width group, and can write each bar's formatted value beside it. Widths come from the
 * chart area's spacing settings and the tag count, and bar tops and heights come from the chart's
 * transformer. When item selection is enabled, each drawn bar is registered as a selection target
 * with a 1-based point index. A point holding Double.MIN_VALUE is skipped and leaves a gap.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class BarDetailsRenderer extends AbstractDetailsRenderer {
	
	public BarDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		super(chart, chartArea);
	}

	public void drawChartDetails(Graphics g, Shape originalShape, int nMaxRowCount) throws Exception {

		int iX = 0;
		int iY = 0;
		int iBarX = 0;
		int iBarY = 0;
		int iBarHeight = 0;
		int iBarWidth = 0;

		Rectangle rectLimits = chartArea.getBounds();
		
		int nBarMarginSpacing = chartArea.getBarMarginSpacing();
		int nBarGroupSpacing = chartArea.getBarGroupSpacing();
		int nBarSpacing = chartArea.getBarSpacing();
		int nTagCount = chart.getTagCount();
		int nAvailableWidth = rectLimits.width - (2 * nBarMarginSpacing);
		if (chartArea.isThreeD())
			nAvailableWidth -= 32;
		// Integer division gives each row an equal group and drops the remainder: 600 px over 7
		// rows gives 85, leaving 5 px unused. A row count of zero throws ArithmeticException here.
		int nGroupWidth = nAvailableWidth / nMaxRowCount;
		// Each tag gets an equal share of the group after group spacing, at least 1 px, and the
		// bar is that share minus the bar spacing, also at least 1 px. With group 85, group
		// spacing 10 and 3 tags, the share is (85-10)/3 = 25, and a bar spacing of 4 leaves a 21
		// px bar.
		int nWidth = (nGroupWidth - nBarGroupSpacing) / nTagCount;
		if (nWidth < 1) nWidth = 1;
		int nBarWidth = nWidth - nBarSpacing;
		if (nBarWidth < 1) nBarWidth = 1;
	
		Color showValuesColor = chart.getShowValuesByMarkerColor();
		boolean showValuesInBarColors = chart.getUseBarColorForValuesMarker();
		boolean showValuesByBar = chart.isShowValueByMarker();
	
		for (int i =0; i < nMaxRowCount; ++i) {                         // row loop

			int nSlot = 0;
			for (int nTag=1; nTag<=32; ++nTag) {
				if (chart.isTagAssigned(nTag)) {
					// nSlot counts every assigned tag, even one with no point in this row, so a
					// short dataset leaves an empty slot and the later bars keep their places.
					++nSlot;
					if (i < chart.getYDataset(nTag).getNumberOfDataPoints()) {

						iX = 0;
						iY = 0;
						double dYValue = chart.getRawYDataValueAt(nTag, i);

						// A bar's slot is chosen by its rank among the assigned tags, so the
						// bars stay within their group width.
						iX = nBarMarginSpacing + (i * nGroupWidth) + ((nSlot-1) * nWidth) + (nBarGroupSpacing/2) + (nBarSpacing/2);
						iBarX = rectLimits.x + iX + 1;

						// Double.MIN_VALUE marks a missing point
						if (dYValue != Double.MIN_VALUE) {

							// With a zero-based centerline, the bar starts at the transformed zero
							// and drawBar gets the negated height; otherwise it starts at the
							// value's own transformed y.
							iBarHeight = chart.getTransformer().transformYHeight(nTag, dYValue, chart.isZeroBasedCenterline());
							
							if (chart.isZeroBasedCenterline()) {
								iY = chart.getTransformer().transformY(nTag, 0);
								iBarHeight = -1 * iBarHeight;								
							} else {
								iY = chart.getTransformer().transformY(nTag, dYValue);	
							}
							// Transformer y counts up from the bottom of the plot, so it is
							// flipped into AWT coordinates, which grow downward.
							iBarY = rectLimits.y + rectLimits.height - iY;
							iBarWidth = nBarWidth;

							Rectangle r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag, dYValue, chart.getPenColor(nTag), true);

							if (chart.isEnableItemSelection()) {
								chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));
							}
							
							//Show Value By Marker
							if(showValuesByBar){
								String val = chart.getYAxis().getFormattedValue(dYValue);
								int textWidth = AppletUIUtilities.getStringWidth(g.getFont(), val);
								int textHeight = GUIUtilities.getMaxFontHeight(g.getFont());
								int x = 0;
								int y = 0;
								// A zero font height falls back to 2 so the offsets below still
								// move the label.
								if(textHeight == 0) textHeight = 2;					
								x = iBarX + ((iBarWidth)/2)-(textWidth/2);
								
								// A bar whose far edge lands exactly on the plot bottom gets its
								// label one bar spacing above iBarY. A positive height puts the
								// label one font height past the far edge, or just above iBarY if
								// that leaves the plot. A negative height puts it two pixels short
								// of the far edge, pushed back inside if it nears the top.
								if(iBarY + iBarHeight == rectLimits.y + rectLimits.height){
									y = iBarY - nBarSpacing;
								}else{
									if(iBarHeight > 0){
										y = iBarY + (iBarHeight+GUIUtilities.getMaxFontHeight(g.getFont()));
										if(y>(rectLimits.y + rectLimits.height))
											y = iBarY - (textHeight/2);
									}else{
										y= iBarY +(iBarHeight-2);
										if(y <(rectLimits.y + textHeight)){
											y = iBarY+textHeight;
										}
									}
								}
								
								// In 3D the label moves up 32 px to follow the depth offset. A
								// label that ends up within one text height of the top is put one
								// text height below iBarY; otherwise a 3D label also moves right
								// 32 px.
								if(chartArea.isThreeD()){
									y -=32;
								}
								if(y<=rectLimits.y + textHeight){
									y = iBarY+textHeight;
								}else if(chartArea.isThreeD()){
									x += 32;
								}
																
								if(!showValuesInBarColors) g.setColor(showValuesColor);
								g.drawString(val, x, y);
							}

						}

					}
				}

			} // .loop nTag

		} // .curRow
	
	}


}
