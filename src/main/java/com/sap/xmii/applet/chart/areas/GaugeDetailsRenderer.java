/*
 * Draws one round dial for each assigned tag that has data. The dials sit on a grid that takes its
 * column count from the vertical grid-line count and its row height from the horizontal one. Each
 * dial is built by painting layers over each other: a border disc, an inner background disc, minor
 * tick spokes, a disc hiding their inner part, major tick spokes, a smaller disc hiding theirs,
 * then the needle, a centre hub, the formatted first value below the dial and optional minimum and
 * maximum labels. The transformer maps a value to a point offset from the dial centre with y
 * pointing up, so each point is added to x and subtracted from y.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHAxis;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.chart.LHTransformer;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class GaugeDetailsRenderer extends AbstractDetailsRenderer {
	/**
	 * Diameter in pixels of the hub disc painted over the base of the needle.
	 */
	private static final int GAUGE_CENTER_DIAMETER = 8;
	private static final int GAUGE_BORDER_WIDTH = 2;
	private static final int GAUGE_MAJOR_TICK_SIZE = 5;
	private static final int GAUGE_MINOR_TICK_SIZE = 2;
	/**
	 * Depth of the ring the tick spokes show through. Minor ticks are covered up to half of it
	 * from the inner edge of the border, and major ticks up to all of it.
	 */
	public final static int MAJOR_TICK_SIZE = 10;
	public final static int MINOR_TICK_SIZE = 5;
	

	public GaugeDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		super(chart, chartArea);
	}

	@Override
	public void drawChartDetails(Graphics g, Shape originalShape, int maxRowCount) throws Exception {
		
		Rectangle rectLimits = chartArea.getBounds();
		int nBarMarginSpacing = chartArea.getBarMarginSpacing();

		Color	colorBorder = chartArea.getBorderColor();
		Color	colorBackground = chartArea.getBackgroundColor();
		LHTransformer transformer = chart.getTransformer();
		int nVerticalGridLineCount = chart.getVerticalGridLineCount();
		int nHorizontalGridLineCount = chart.getHorizontalGridLineCount();		
		int	nGaugeStartAngle = chart.getGaugeStartAngle();
		int	nGaugeSweepAngle = chart.getGaugeSweepAngle();
		// Each grid cell holds one gauge. For example, a 400 by 300 area with 2 vertical and 3
		// horizontal grid lines gives 200 by 100 cells.
		int nGaugeWidth = rectLimits.width / nVerticalGridLineCount;
		int nGaugeHeight = rectLimits.height / nHorizontalGridLineCount;
		LHAxis axis = chart.getYAxis();
		Font f = axis.getFont();
		int nLabelHeight = 0;
		if (axis.isShowLabels()) {
			nLabelHeight = GUIUtilities.getMaxFontHeight(f);
		}
		// gauge height = console height minus label height, minus 3 padding blocks
		int nGaugeFaceHeight = nGaugeHeight - nLabelHeight - 3*nBarMarginSpacing;
		// The dial is round, so it takes the smaller of cell width and face height. With a 200 by
		// 100 cell, 14-pixel labels and 5-pixel margins, the face height is 71 and the dial is 71
		// pixels across.
		int nGaugeDiameter = Math.min(nGaugeWidth, nGaugeFaceHeight);
		int iX = -1;
		int iY = -1;
		for (int nTag = 1; nTag <= 32; nTag++) {
			if (chart.isTagAssigned(nTag)) {
				int nDataItems = chart.getYDataset(nTag).getNumberOfDataPoints();
				if (nDataItems > 0) {
					// Tags fill the grid left to right, then top to bottom; with 2 columns, tag 3
					// starts the second row. iRow selects the horizontal slot and iCol the
					// vertical one.
					int iRow = (nTag - 1) % nVerticalGridLineCount;
					int iCol = (nTag - 1) / nVerticalGridLineCount;
					// gauge base area
					iX = rectLimits.x + (iRow * nGaugeWidth) + ((nGaugeWidth-nGaugeDiameter) / 2);
					iY = rectLimits.y + (iCol * nGaugeHeight) + nBarMarginSpacing;
					g.setColor(colorBorder);
					// The dial is centred horizontally in its cell and sits one margin below the
					// top of the cell.
					g.fillOval(iX, iY, nGaugeDiameter, nGaugeDiameter);
					
					// gauge inner background area
					iX = rectLimits.x + (iRow * nGaugeWidth) + ((nGaugeWidth-nGaugeDiameter) / 2) + 1;
					iY = rectLimits.y + (iCol * nGaugeHeight) + 1 + nBarMarginSpacing;
					g.setColor(colorBackground);
					// Insetting by one pixel on each side leaves a one-pixel ring in the border
					// colour.
					g.fillOval(iX, iY, nGaugeDiameter - 2, nGaugeDiameter - 2);

					// draw minor ticks
					double dSpacing = transformer.getSpanY(nTag) / axis.getMajorTickCount();
					double dMinorSpacing  = dSpacing / axis.getMinorTickCount();
					// Spokes start at the dial centre. Half the cell width serves as its x because
					// the dial is centred in the cell.
					iX = rectLimits.x + (iRow * nGaugeWidth)+ (nGaugeWidth / 2);
					iY = rectLimits.y + (iCol * nGaugeHeight) + (nGaugeDiameter / 2) + nBarMarginSpacing;
					// Runs one pass past the major count so both ends of the scale are reached.
					// Minor ticks are drawn only inside intervals, so the last pass draws none.
					for (int i = 1;  i<=  axis.getMajorTickCount() + 1; i++) {
						double dValue = transformer.getMinY(nTag) + dSpacing * (i-1);
						if (axis.isShowTicks()) {
							g.setColor(axis.getTickColor());
							if (i < (axis.getMajorTickCount() + 1)) {
								// j runs from 1 to minorTickCount minus one, skipping the
								// positions that fall on major ticks.
								for (int j = 1; j < axis.getMinorTickCount(); j++) {
									dValue = transformer.getMinY(nTag) + dSpacing * (i-1) + dMinorSpacing*j;
									g.setColor(axis.getTickColor());
									//draw tick to inside edge of border
									Point pOuter = transformer.transformSpeedo(nTag, dValue, ((nGaugeDiameter-2) / 2.0), nGaugeStartAngle, nGaugeSweepAngle);
									// Each spoke reaches radius (diameter-2)/2, the inner edge of
									// the border.
									g.drawLine(iX, iY, iX + pOuter.x, iY - pOuter.y);

								}
							}

						}
					}


					// cover the inner part of the minor ticks
					iX = rectLimits.x + (iRow * nGaugeWidth) + ((nGaugeWidth-nGaugeDiameter) / 2) + 1 + MAJOR_TICK_SIZE /2;
					iY = rectLimits.y + (iCol * nGaugeHeight) + 1 + nBarMarginSpacing + MAJOR_TICK_SIZE /2;
					g.setColor(colorBackground);
					// Inset by half of MAJOR_TICK_SIZE on each side, so only the outer 5 pixels of
					// each minor spoke stay visible.
					g.fillOval(iX, iY, nGaugeDiameter - 2 - MAJOR_TICK_SIZE, nGaugeDiameter - 2 - MAJOR_TICK_SIZE);

					// draw major ticks, drawing over if necessary
					dSpacing = transformer.getSpanY(nTag) / axis.getMajorTickCount();
					dMinorSpacing  = dSpacing / axis.getMinorTickCount();
					iX = rectLimits.x + (iRow * nGaugeWidth)+ (nGaugeWidth / 2);
					iY = rectLimits.y + (iCol * nGaugeHeight) + (nGaugeDiameter / 2) + nBarMarginSpacing;

					// Major spokes are drawn after the covering disc, so they run full length
					// until the next disc trims them to a 10-pixel ring.
					for (int i = 1;  i<=  axis.getMajorTickCount() + 1; i++) {
						double dValue = transformer.getMinY(nTag) + dSpacing * (i-1);
						if (axis.isShowTicks()) {
							g.setColor(axis.getTickColor());
			
							//draw tick to inside edge of border
							Point pOuter = transformer.transformSpeedo(nTag, dValue, ((nGaugeDiameter-2) / 2.0), nGaugeStartAngle, nGaugeSweepAngle);
							g.drawLine(iX, iY, iX + pOuter.x, iY - pOuter.y);
						}
					}

					// cover the inner part of the major ticks
					iX = rectLimits.x + (iRow * nGaugeWidth) + ((nGaugeWidth-nGaugeDiameter) / 2) + 1 + MAJOR_TICK_SIZE;
					iY = rectLimits.y + (iCol * nGaugeHeight) + 1 + nBarMarginSpacing + MAJOR_TICK_SIZE;
					g.setColor(colorBackground);
					// This disc clears everything inside the tick ring before the needle is drawn.
					g.fillOval(iX, iY, nGaugeDiameter - 2 - 2 * MAJOR_TICK_SIZE, nGaugeDiameter - 2 - 2 * MAJOR_TICK_SIZE);

					// draw indicator area, calculate points
					g.setColor(chart.getPenColor(nTag));
					// Only the tag's first raw value drives the needle. Double.MIN_VALUE marks it
					// as missing; then no needle is drawn, but the hub and an N/A label still are.
					double dYValue = chart.getRawYDataValueAt(nTag, 0);
					iX = rectLimits.x + (iRow * nGaugeWidth) + (nGaugeWidth / 2);
					iY = rectLimits.y + (iCol * nGaugeHeight) + (nGaugeDiameter / 2) + nBarMarginSpacing;
					if (dYValue != Double.MIN_VALUE) {
						// The needle is a triangle: two base points 4 pixels from the centre, at
						// the angles of the value plus and minus a quarter of the span, and a tip
						// at the inner radius in the value's direction.
						Point p1 = transformer.transformSpeedo(nTag, dYValue + transformer.getSpanY(nTag) / 4.0, 4, nGaugeStartAngle, nGaugeSweepAngle);
						Point p2 = transformer.transformSpeedo(nTag, dYValue - transformer.getSpanY(nTag) / 4.0, 4, nGaugeStartAngle, nGaugeSweepAngle);
						Point p3 = transformer.transformSpeedo(nTag, dYValue, ((nGaugeDiameter-2) / 2.0), nGaugeStartAngle, nGaugeSweepAngle);

						int[] xvals = new int[3];
						int[] yvals = new int[3];
						xvals[0] = iX + p1.x;
						yvals[0] = iY - p1.y;
						xvals[1] = iX + p2.x;
						yvals[1] = iY - p2.y;
						xvals[2] = iX + p3.x;
						yvals[2] = iY - p3.y;
						g.fillPolygon(xvals, yvals, 3);
					}

					// draw gauge center radius
					iX = rectLimits.x + (iRow * nGaugeWidth) + (nGaugeWidth / 2) - (GAUGE_CENTER_DIAMETER / 2);
					iY = rectLimits.y + (iCol * nGaugeHeight) + (nGaugeDiameter / 2) - (GAUGE_CENTER_DIAMETER / 2)  + nBarMarginSpacing;
					g.fillOval(iX, iY, GAUGE_CENTER_DIAMETER, GAUGE_CENTER_DIAMETER);

					// draw value
					NumberFormat nf = chart.getNumberFormatInstance();
					// Set Y Axis Number Formatting
					if( chart.getYAxisNumberFormat().equals("") ) {
						nf.setMinimumFractionDigits(chart.getDecimals(chart.getSelectedPen()));
						nf.setMaximumFractionDigits(chart.getDecimals(chart.getSelectedPen()));
					} else {
						nf = chart.getDecimalFormatInstance();
						((DecimalFormat)nf).applyPattern(chart.getYAxisNumberFormat());			
					}
					String strGaugeValue = "";
					if (dYValue != Double.MIN_VALUE) {
						strGaugeValue = nf.format(dYValue);
					}
					else {
						strGaugeValue = "N/A";
					}
					// Centres the text under the dial one margin below it, with the baseline one
					// maximum font height down, less one pixel.
					iX = rectLimits.x + (iRow * nGaugeWidth) + (nGaugeWidth / 2) - 
						 	AppletUIUtilities.getStringWidth(f, strGaugeValue)/2;						
					iY = rectLimits.y + (iCol * nGaugeHeight) + nGaugeDiameter + (2 *nBarMarginSpacing) + GUIUtilities.getMaxFontHeight(f) - 1;
					g.setFont(f);
					g.setColor(chart.getPenColor(nTag));
					g.drawString(strGaugeValue, iX, iY);

					// draw min and max labels
					if (axis.isShowLabels()) {
						// Places the labels just outside the dial rim at the two ends of the
						// scale, each lowered by one label height. Subtracting the text width ends
						// the minimum label at its rim point, while the maximum label starts at
						// its own.
						iX = rectLimits.x + (iRow * nGaugeWidth) + (nGaugeWidth / 2);
						iY = rectLimits.y + (iCol * nGaugeHeight) + (nGaugeDiameter / 2) + nBarMarginSpacing;
						double dValue = transformer.getMinY(nTag);
						strGaugeValue = nf.format(dValue);
						Point pOuter = transformer.transformSpeedo(nTag, dValue, ((nGaugeDiameter) / 2.0), nGaugeStartAngle, nGaugeSweepAngle);
						g.drawString(strGaugeValue, iX + pOuter.x -AppletUIUtilities.getStringWidth(f, strGaugeValue), 
								iY - pOuter.y + nLabelHeight);

						dValue = transformer.getMaxY(nTag);
						strGaugeValue = nf.format(dValue);
						pOuter = transformer.transformSpeedo(nTag, dValue, ((nGaugeDiameter) / 2.0), nGaugeStartAngle, nGaugeSweepAngle);
						g.drawString(strGaugeValue, iX + pOuter.x, iY - pOuter.y + nLabelHeight);
					}
				}
			}
		}
	}
}
