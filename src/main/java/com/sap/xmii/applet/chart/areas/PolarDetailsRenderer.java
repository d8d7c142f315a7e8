/*
 * Draws a polar chart centred in the chart-area bounds. The radius is half the smaller of the
 * available width and height, after a margin for two font heights is reserved. It draws a vertical
 * axis and optional concentric grid rings, then labels the maximum and minimum values of the
 * selected pen. Finally it joins each assigned tag's points, which the transformer maps to polar
 * positions rotated by -π/2. If no pen is selected, pen 1 is selected, unless the chart has no
 * tags, in which case only the axis is drawn.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHAxis;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.chart.LHTransformer;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PolarDetailsRenderer extends AbstractDetailsRenderer {

    public PolarDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
        super(chart, chartArea);
    }


    @Override
    public void drawChartDetails(Graphics g, final Shape originalShape, int maxRowCount) throws Exception {

        LHAxis axis = chart.getYAxis();
        Rectangle rectLimits = chartArea.getBounds();

        // The margin is 4 pixels plus two font heights. For example, a font height of 12 reserves
        // 28 pixels.
        int nBarMarginSpacing = (2 * 2) + (2 * GUIUtilities.getMaxFontHeight(axis.getFont()));

        int nAvailableWidth = rectLimits.width - nBarMarginSpacing;
        int nAvailableHeight = rectLimits.height - nBarMarginSpacing;
        boolean isThreeD = chart.isThreeD();
        LHTransformer transformer = chart.getTransformer();

        if (isThreeD) {
        nAvailableWidth -= 32;
        }

        int iX = 0;
        int iY = 0;
        double dYValue = 0;

        // Example: bounds of 300 by 200 minus the 28-pixel margin leave 272 by 172, so the radius
        // is 86.0.
        double dRadius = Math.min(nAvailableHeight, nAvailableWidth) / 2.0;
        //Center at Middle
        int iCenterX = rectLimits.x + rectLimits.width / 2;
        int iCenterY = rectLimits.y + rectLimits.height / 2;

        //Draw center axis
        g.setColor(chart.getHorizontalGridColor());
        // The axis is drawn before the selected-pen check, so it still appears when there are no
        // tags to draw.
        g.drawLine(iCenterX, iCenterY, iCenterX, iCenterY+(int)dRadius); //bottom
        g.drawLine(iCenterX, iCenterY, iCenterX, iCenterY-(int)dRadius); //top

        int selectedPen = chart.getSelectedPen();
        // A selected pen below 1 means none is chosen; pen 1 is selected without notification
        // (false), so the labels below have a pen to format with.
        if( selectedPen < 1 ) {
            if( chart.getTagCount() == 0 ) {
                chart.getLogger().error("No Tags To Draw");
                return;
            }
            selectedPen = 1;
            chart.setSelectedPen(selectedPen, false);
        }

        if( chart.isShowHorizontalGrid() ) {
            if( chart.getHorizontalGridLineCount() > 0 ) {
                // The rings are evenly spaced out to the full radius. A radius of 86 with 4 lines
                // gives radii 21.5, 43, 64.5 and 86, each truncated to whole pixels when drawn.
                double dSpacing = dRadius / (double)chart.getHorizontalGridLineCount();
                for(int i = 1; i <= chart.getHorizontalGridLineCount(); i++) {
                    double dEffectiveRadius = dSpacing * i;
                    g.drawOval(iCenterX - (int)dEffectiveRadius, iCenterY - (int)dEffectiveRadius, ((int)dEffectiveRadius * 2) - 1, (int)dEffectiveRadius * 2);
                }
            }
        }

        if( axis.isShowLabels() ) {
            NumberFormat nf = chart.getNumberFormatInstance();

            // With an empty Y-axis pattern, the selected pen's decimal count sets both the minimum
            // and maximum fraction digits. Otherwise the pattern is applied to a decimal format
            // instead.
            if( chart.getYAxisNumberFormat().equals("") ) {
                nf.setMinimumFractionDigits(chart.getDecimals(chart.getSelectedPen()));
                nf.setMaximumFractionDigits(chart.getDecimals(chart.getSelectedPen()));
            }
            else {
             nf = chart.getDecimalFormatInstance();
                ((DecimalFormat)nf).applyPattern(chart.getYAxisNumberFormat());
            }

            g.setColor(chart.getPenColor(selectedPen));

            g.setFont(axis.getFont());
            // The maximum label ends 4 pixels left of the axis near the top of the circle. The
            // minimum label sits at the centre, so it marks the centre as the low end of the
            // range.
            String strMaxValue = nf.format(transformer.getMaxY(selectedPen));
            iX = iCenterX - AppletUIUtilities.getStringWidth(chart.getYAxis().getFont(), strMaxValue) - 4;
            iY = (int)(iCenterY - (dRadius - (GUIUtilities.getMaxFontHeight(axis.getFont()) / 2)));
            g.drawString(strMaxValue, iX, iY);
            String strMinValue = nf.format(transformer.getMinY(selectedPen));
            iX = iCenterX - AppletUIUtilities.getStringWidth(chart.getYAxis().getFont(), strMinValue) - 4;
            iY = iCenterY + (GUIUtilities.getMaxFontHeight(axis.getFont()) / 2);
            g.drawString(strMinValue, iX, iY);
        }

        boolean bFirst = false;
        int iLastX = 0;
        int iLastY = 0;

        for( int nTag = 1; nTag <= 32; nTag++ ) {
            if( chart.isTagAssigned(nTag) ) {
                bFirst = true;
                iLastX = 0;
                iLastY = 0;
                iX = 0;
                iY = 0;

                g.setColor(chart.getPenColor(nTag));
                int nItemCount = chart.getNumberOfDataPoints(nTag);
                for( int i = 0; i < nItemCount; i++ ) {

                    dYValue = chart.getRawYDataValueAt(nTag, i);
                    double dXValue = chart.getRawXDataValueAt(nTag, i);

                    // A missing value resets bFirst, so the next valid point starts a new segment
                    // and no line crosses the gap.
                    if( dYValue == Double.MIN_VALUE ) {
                        bFirst = true;
                    }

                    if( bFirst ) {
                        if( dYValue != Double.MIN_VALUE ) {
                            Point p = transformer.transformPolar(nTag, dXValue, dYValue, dRadius, Math.PI / -2.0); //rotate -PI/2
                            iX = p.x;
                            iY = p.y;

                            iLastX = iX;
                            iLastY = iY;
                            bFirst = false;
                        }
                    }
                    else {
                        if( dYValue != Double.MIN_VALUE) {
                            Point p = transformer.transformPolar(nTag, dXValue, dYValue, dRadius, Math.PI / -2.0); //rotate -PI/2
                            iX = p.x;
                            iY = p.y;

                            // The transformer's point is measured from the bottom-left of the
                            // area, so y is flipped against the bottom edge, with an extra 1-pixel
                            // shift upward.
                            g.drawLine(rectLimits.x + iLastX, rectLimits.y + rectLimits.height - iLastY - 1,
                                            rectLimits.x + iX, rectLimits.y + rectLimits.height - iY - 1);

                            iLastX = iX;
                            iLastY = iY;
                        }
                    }
                }
            }
        }
    }
}
