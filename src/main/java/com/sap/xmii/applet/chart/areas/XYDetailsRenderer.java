package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.chart.LHTransformer;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Renders the bitmap for the whole 'XYDetail' area.
 *
 */
public class XYDetailsRenderer extends AbstractDetailsRenderer {

	public XYDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
		super(chart, chartArea);
	}

	/**
	 * Gets the flag that indicates if data points should be plotted.
	 * 
	 * @return <b>true</b> if data points should be plotted, <b>false</b>
	 *         otherwise.
	 */
	protected boolean isPlotDataPoints() {
		return true;
	}

	/**
	 * Gets the flag that indicates if best fit line should be plotted.
	 * 
	 * @return <b>true</b> if best fit line should be plotted, <b>false</b>
	 *         otherwise.
	 */
	protected boolean isPlotBestFitLine() {
		return false;
	}

	/**
	 * Renders or re-renders the bitmap image for the chart area.
	 * 
	 * @param g
	 *            - The current Graphics context.
	 * @param originalShape
	 *            - The current Shape context.
	 * @param maxRowCount
	 *            - Ignored, as it is not relevant to XY*-type charts.
	 */
	public void drawChartDetails(Graphics g, Shape originalShape,
			int maxRowCount) throws Exception {
		Rectangle rectLimits = this.chartArea.getBounds();
		int iX, iY, iLastX, iLastY, i, nItemCount;
		double dXValue, dYValue;
		LHTransformer transformer = this.chart.getTransformer();
		boolean bFirst, bPlotBestFitLine, bPlotDataPoints;
		bPlotBestFitLine = this.isPlotBestFitLine();
		bPlotDataPoints = this.isPlotDataPoints();
		int nTagCount = this.chart.getTagCount();
		// Tag 1 supplies the X values, so at least one more tag is needed to plot anything against
		// it.
		if (nTagCount < 2) {
			throw new RenderingException("Invalid Tag Count For Chart Type");
		}
		// The first tag supplies the X values
		chart.getXAxis().setMin(chart.getYDataset(1).getEffectiveMinRange(), false);
		chart.getXAxis().setMax(chart.getYDataset(1).getEffectiveMaxRange(), true);
		// Scaling must be recalculated after the X range changes, or transformX would map against
		// the old bounds.
		transformer.calculateScaling();
		bFirst = false;
		iLastX = iLastY = iX = iY = 0;
		dXValue = dYValue = 0;
		// Tags are numbered from 1 to 32; tag 1 is the X source, so only tags 2 to 32 are plotted
		// as series.
		for (int nTag = 2; nTag <= 32; nTag++) {
			if (this.chart.isTagAssigned(nTag)) {
				bFirst = true;
				iLastX = iLastY = iX = iY = 0;
				g.setColor(this.chart.getPenColor(nTag));
				double dSumX2, dSumXY, dSumY, dSumX;
				nItemCount = this.chart.getNumberOfDataPoints(nTag);
				int nValidPoints = 0;
				dSumX2 = dSumXY = dSumY = dSumX = 0;
				for (i = 0; i < nItemCount; i++) {
					dXValue = this.chart.getRawYDataValueAt(1, i);
					dYValue = this.chart.getRawYDataValueAt(nTag, i);
					// Double.MIN_VALUE marks a missing value; a point is skipped when either its X
					// or its Y is missing, and it is left out of the regression sums too.
					if ((dYValue == Double.MIN_VALUE)
							|| (dXValue == Double.MIN_VALUE)) {
						continue; // Skip
					}
					if (bPlotBestFitLine) {
						nValidPoints++;
						// compute the sums for the parameters of y=a+bx
						dSumX += dXValue;
						dSumY += dYValue;
						dSumXY += (dXValue * dYValue);
						dSumX2 += (dXValue * dXValue);
					}
					// Transform the coordinates.
					iX = transformer.transformX(dXValue);
					iY = transformer.transformY(nTag, dYValue);
					if (bPlotDataPoints) {
						// Draw a marker around the new position.
						boolean bSelected = false;
						// The selected point index is 1-based, hence the comparison with i + 1.
						if (this.chart.getLastSelectedPoint() == (i + 1)
								&& this.chart.getLastSelectedTag() == nTag) {
							bSelected = true;
						}
						// selectable marks
						Rectangle r = LHChartArea.drawMarker(g,
								rectLimits.x
										+ iX,
								rectLimits.y + rectLimits.height - iY,
								this.chart.getEnumeratedMarkerStyle(nTag),
								this.chart.getMarkerSize(), bSelected);
						if (this.chart.isEnableItemSelection()) {
							this.chart
									.addSelectionTarget(new LHSelectionTarget(
											this.chart.getYDataset(nTag), r,
											nTag, i + 1));
						}
					}
				}
				// With all points skipped there are no sums to fit, so no line is drawn.
				if (bPlotBestFitLine && nValidPoints > 0) {
					// plot the linear regression line as well
					double dA, dB;
					// Least-squares slope. For points (1,2), (2,4), (3,6): n=3, sumX=6, sumY=12,
					// sumXY=28, sumX2=14, giving b=(84-72)/(42-36)=2 and a=(12-12)/3=0. When every
					// X is equal the denominator is 0, giving an infinite or NaN slope.
					dB = ((nValidPoints * dSumXY - dSumX * dSumY) / (nValidPoints
							* dSumX2 - dSumX * dSumX)); // slope
					dA = (dSumY - dSumX * dB) / nValidPoints; // y-intercept

					// draw the line from the X axis minimum to its maximum
					g.setColor(this.chart.getPenColor(nTag));
					// The fitted line is evaluated at the X axis limits, so it spans the full plot
					// width rather than only the range of the data.
					dXValue = chart.getXAxis().getMin();
					dYValue = dA + dB * dXValue;
					iLastX = transformer.transformX(dXValue);
					iLastY = transformer.transformY(nTag, dYValue);
					dXValue = chart.getXAxis().getMax();
					dYValue = dA + dB * dXValue;
					iX = transformer.transformX(dXValue);
					iY = transformer.transformY(nTag, dYValue);
					g.drawLine(rectLimits.x + iLastX, rectLimits.y
							+ rectLimits.height - iLastY, rectLimits.x + iX,
							rectLimits.y + rectLimits.height - iY);
				}
			}
		}
	}

}
