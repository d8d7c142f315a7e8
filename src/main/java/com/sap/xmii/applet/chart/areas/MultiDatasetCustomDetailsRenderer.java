/*
 * Draws the data layer of a chart that mixes stacked bars, side-by-side bars and line or marker
 * pens on one category axis. The plot width, minus the margins and a fixed allowance in 3D mode,
 * is split into maxRowCount equal groups, one per row index. Each group is cut into bar slots: all
 * stacked-bar pens share the first slot, and each plain bar pen gets its own slot after it. The
 * method counts slots first, then for each row draws the stacked segments and then the plain bars,
 * and after all rows draws every line or marker tag across the group centres. Each drawn shape is
 * registered as a selection target with a 1-based point index when item selection is enabled.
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

public class MultiDatasetCustomDetailsRenderer extends AbstractDetailsRenderer {

    public MultiDatasetCustomDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
        super(chart, chartArea);
    }

    /**
     * maxRowCount divides the available width, so it must be nonzero or the integer division
     * throws ArithmeticException.
     */
    @Override
    public void drawChartDetails(Graphics g, final Shape originalShape, int maxRowCount) throws Exception {

        double dMinRange, dMaxRange, dYValue;
        int iX, iY, i, iLastX, iLastY, nBarGroupSpacing, nMarkerSize, nItemCount;
        int nBarSpacing, nBarWidth, nGroupWidth;
        int iBarX, iBarY, nBarTag, nBarTagCount, nPenType, nWidth;
        int iBarHeight, iBarWidth;
        boolean bFirst, isThreeD, bHadStackedBar, bShowLines;

        Rectangle rectLimits = chartArea.getBounds();
        int nBarMarginSpacing = chartArea.getBarMarginSpacing();
        nBarGroupSpacing = chartArea.getBarGroupSpacing();
        nBarSpacing = chartArea.getBarSpacing();
        // Margins are removed from both sides, e.g. width 600 with margin 10 leaves 580.
        int nAvailableWidth = rectLimits.width - (2 * nBarMarginSpacing);

        isThreeD = chart.isThreeD();
        LHTransformer transformer = chart.getTransformer();

        if (isThreeD) {
            // 3D mode reserves a further 32 pixels of width before the groups are sized.
            nAvailableWidth -= 32;
        }
        // Integer division drops the remainder, e.g. 580 / 4 rows gives 145 pixels per group.
        nGroupWidth = nAvailableWidth / maxRowCount;
        nBarTagCount = 0;
        bHadStackedBar = false;

        //For Bar Chart Only
        dMinRange = 0;
        dMaxRange = 0;
        // Every plain bar pen adds one slot, while all stacked-bar pens together add only one. The
        // stacked range is overwritten for each stacked tag, so the last stacked tag scanned sets
        // the scale for all segments.
        for( int nTag = 1; nTag <= 32; nTag++ ) {
            if( chart.isTagAssigned(nTag) ) {
                if( chart.getEnumeratedPenType(nTag) == ChartConstants.BAR_PEN_TYPE ) {
                    nBarTagCount++;
                }
                if( chart.getEnumeratedPenType(nTag) == ChartConstants.STACKEDBAR_PEN_TYPE ) {
                    dMinRange = chart.getYDataset(nTag).getEffectiveMinRange();
                    dMaxRange = chart.getYDataset(nTag).getEffectiveMaxRange();
                    if( !bHadStackedBar ) {
                        bHadStackedBar = true;
                        nBarTagCount++;
                    }
                }
            }
        }

        nWidth = 0;
        if( nBarTagCount > 0 ) {
            // Example: (145 - 20 group spacing) / 3 slots = 41 pixels per slot, clamped to at
            // least 1.
            nWidth = (nGroupWidth - nBarGroupSpacing) / nBarTagCount;
            if( nWidth < 1 ) {
                nWidth = 1;
            }
        }
        else {
            // With no bar pens the slot width falls back to 1 so the bar width below stays
            // positive.
            nWidth = 1;
        }

        // Bar width is the slot minus the spacing between bars, e.g. 41 - 5 = 36, never below 1.
        nBarWidth = nWidth - nBarSpacing;
        if( nBarWidth < 1 ) {
            nBarWidth = 1;
        }
        iX = 0;
        iY = 0;
        dYValue = 0;
        bFirst = false;
        iLastX = 0;
        iLastY = 0;

        double dTotalValue;

        iBarX = 0;
        iBarY = 0;
        iBarHeight = 0;
        iBarWidth = 0;

        for( i = 0; i < maxRowCount; i++ ) {

            dTotalValue = 0;

            //Draw the Stacked Bars first
            for( int nTag = 1; nTag <= 32; nTag++ ) {

                // Tags whose dataset has fewer points than this row are skipped for it.
                if( chart.isTagAssigned(nTag) && i < chart.getYDataset(nTag).getNumberOfDataPoints()) {

                    if( chart.getEnumeratedPenType(nTag) == ChartConstants.STACKEDBAR_PEN_TYPE ) {
                        iX = 0;
                        iY = 0;

                        dYValue = chart.getRawYDataValueAt(nTag, i);

                        //Figure out the X-Position of the Bar (Top Left Corner)
                        iX = nBarMarginSpacing + (i * nGroupWidth) + (nBarGroupSpacing / 2) + (nBarSpacing / 2);

                        iBarX = rectLimits.x + iX + 1;

                        // Double.MIN_VALUE marks a missing value; such a point draws nothing and
                        // leaves the running total unchanged.
                        if( dYValue != Double.MIN_VALUE ) {
                            //Calculate total height so far
                            double dTempTotalValue = dTotalValue + dYValue;

                            iY = transformer.transform(dTempTotalValue, dMinRange, dMaxRange);
                            // The segment height is the transformed difference between the new and
                            // the previous cumulative totals, e.g. totals 10 then 15 give
                            // transform(15) - transform(10).
                            iBarHeight = transformer.transform(dTempTotalValue, dMinRange, dMaxRange)- transformer.transform(dTotalValue, dMinRange, dMaxRange);
                            // The transformer measures upward from the bottom of the area, so it
                            // is subtracted from the bottom edge to get a screen y.
                            iBarY = rectLimits.y + rectLimits.height - iY;
                            iBarWidth = nBarWidth;

                            if( iBarHeight == 0 ) { //For Rounding errors
                                iBarHeight = 1;
                            }
                            if( iBarWidth == 0 ) {
                                iBarWidth = 1;
                            }

                            boolean bShowTop = true;
                            // A negative segment on any tag after tag 1 is drawn without its top.
                            if( ( dYValue < 0 ) && (nTag > 1) ) {
                                bShowTop = false;
                            }

                            Rectangle r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag, dYValue, chart.getPenColor(nTag), bShowTop);

                            if( chart.isEnableItemSelection() ) {
                                // Selection targets use 1-based point indexes, hence i + 1.
                                chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, (i + 1)));
                            }
                            dTotalValue += dYValue;
                        }
                    }
                }
            }

            //Draw the Bar Charts
            nBarTag = 0;
            // When stacked bars exist they take slot 1, so plain bars start at slot 2.
            if( bHadStackedBar ) {
                nBarTag++;
            }
            for( int nTag = 1; nTag <= 32; nTag++ ) {
                if( chart.isTagAssigned(nTag) && i < chart.getYDataset(nTag).getNumberOfDataPoints()) {
                    if (chart.getEnumeratedPenType(nTag) == ChartConstants.BAR_PEN_TYPE ) {
                        nBarTag++;
                        iX = 0;
                        iY = 0;

                        dYValue = chart.getRawYDataValueAt(nTag, i);

                        //Figure out the X-Position of the bar (Top Left Corner)
                        iX = nBarMarginSpacing + (i * nGroupWidth) + ((nBarTag - 1) * nWidth) + (nBarGroupSpacing / 2) + (nBarSpacing / 2);

                        iBarX = rectLimits.x + iX + 1;

                        if( dYValue != Double.MIN_VALUE ) {
                            // With a zero-based centerline the bar is anchored at the transformed
                            // zero and its height sign is flipped; otherwise its top sits at the
                            // value itself.
                            iBarHeight = transformer.transformYHeight(nTag, dYValue, chart.isZeroBasedCenterline());
                            if( chart.isZeroBasedCenterline() ) {
                                iY = transformer.transformY(nTag, 0.0);
                                iBarHeight = -1 * iBarHeight;
                            }
                            else {
                                iY = transformer.transformY(nTag, dYValue);
                            }
                            iBarY = rectLimits.y + rectLimits.height - iY;
                            iBarWidth = nBarWidth;

                            Rectangle r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag, dYValue, chart.getPenColor(nTag), true);

                            if( chart.isEnableItemSelection() ) {
                                chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, (i + 1)));
                            }
                        }
                    }
                }
            }
        }

        //Draw the Lines
        bFirst = false;
        iLastX = 0;
        iLastY = 0;
        boolean bActiveShowLines;
        // The chart-wide show-lines flag is only a default, replaced per tag by the pen-type
        // switch below.
        bShowLines = chart.isShowLines();
        nMarkerSize = chart.getMarkerSize();

        // overallCounter is reset for each tag, so every line tag starts again at the first
        // group.
        int overallCounter = 0;

        //Draw at the center of each bar group
        for( int nTag = 1; nTag <= 32; nTag++ ) {

            // Only line and marker pens are drawn here; bar types were handled in the row loop
            // above.
            if( chart.isTagAssigned(nTag) && (chart.getEnumeratedPenType(nTag) == ChartConstants.LINE_PEN_TYPE || chart.getEnumeratedPenType(nTag) == ChartConstants.MARKER_PEN_TYPE)) {

                // bFirst means the next valid point starts a new segment and is not joined to an
                // earlier one.
                bFirst = true;
                overallCounter = 0;
                iLastX = 0;
                iLastY = 0;
                iX = 0;
                iY = 0;

                int nActiveMarkerStyle = chart.getEnumeratedMarkerStyle(nTag);
                nPenType = chart.getEnumeratedPenType(nTag);
                bActiveShowLines = bShowLines;
                // Line pens always connect their points and marker pens never do; a marker pen
                // with no own marker style borrows the chart-wide one.
                switch(nPenType) {
                    case ChartConstants.LINE_PEN_TYPE:
                        bActiveShowLines = true;

                        break;
                    case ChartConstants.MARKER_PEN_TYPE:
                        bActiveShowLines = false;

                        if( nActiveMarkerStyle == ChartConstants.MARKER_NONE ) {
                            nActiveMarkerStyle = chart.getMarkerStyle();
                        }
                        break;
                    default:
                        break;
                }

                // The colour is set once per tag and used by all of that tag's line segments and
                // markers.
                g.setColor(chart.getPenColor(nTag));

                nItemCount = chart.getNumberOfDataPoints(nTag);

                for( i = 0; i < nItemCount; i++ ) {

                    dYValue = chart.getRawYDataValueAt(nTag, i);

                    // A missing value breaks the line, so the next valid point only draws a marker
                    // and becomes the new start.
                    if( dYValue == Double.MIN_VALUE ) {
                        bFirst = true;
                    }
                    if( bFirst ) {
                        if( dYValue != Double.MIN_VALUE ) {

                            // X is the centre of the group for this point, e.g. margin 10, group
                            // 145, first point: 10 + 145 - 72 = 83.
                            iX = nBarMarginSpacing + ((overallCounter+1) * nGroupWidth) - (nGroupWidth / 2);
                            iY = transformer.transformY(nTag, dYValue);
                            if( nActiveMarkerStyle != ChartConstants.MARKER_NONE ) {
                                boolean bSelected = false;
                                // A marker is highlighted only when both the 1-based point index
                                // and the tag match the last selection.
                                if (chart.getLastSelectedPoint() == overallCounter+1 && chart.getLastSelectedTag() == nTag) {
                                    bSelected = true;
                                }
                                Rectangle r = LHChartArea.drawMarker(g, rectLimits.x + iX, rectLimits.y + rectLimits.height - iY, nActiveMarkerStyle, nMarkerSize, bSelected);
                                if( chart.isEnableItemSelection() ) {
                                    chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, overallCounter+1));
                                }
                            }
                            iLastX = iX;
                            iLastY = iY;
                            bFirst = false;
                        }
                    }
                    else {
                        if( dYValue != Double.MIN_VALUE ) {

                            iX = nBarMarginSpacing + ((overallCounter+1) * nGroupWidth) - (nGroupWidth / 2);
                            iY = transformer.transformY(nTag, dYValue);

                            if( bActiveShowLines ) {

                                // Interpolated lines join points directly; otherwise a step is
                                // drawn, first horizontally at the previous height and then
                                // vertically to the new one.
                                if( chart.isInterpolateLines() ) {

                                    g.drawLine(rectLimits.x+iLastX, rectLimits.y+rectLimits.height-iLastY, rectLimits.x+iX,	rectLimits.y+rectLimits.height-iY);

                                }
                                else {

                                    g.drawLine(rectLimits.x+iLastX, rectLimits.y+rectLimits.height-iLastY, rectLimits.x+iX, rectLimits.y+rectLimits.height-iLastY);
                                    g.drawLine(rectLimits.x+iX, rectLimits.y+rectLimits.height-iLastY, rectLimits.x+iX, rectLimits.y+rectLimits.height-iY);

                                }
                            }

                            if( nActiveMarkerStyle != ChartConstants.MARKER_NONE ) {
                                boolean bSelected = false;
                                if (chart.getLastSelectedPoint() == overallCounter + 1 && chart.getLastSelectedTag() == nTag) {
                                    bSelected = true;
                                }
                                Rectangle r = LHChartArea.drawMarker(g, rectLimits.x+iX, rectLimits.y+rectLimits.height-iY, nActiveMarkerStyle, chart.getMarkerSize(), bSelected);
                                if( chart.isEnableItemSelection() ) {
                                    chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, overallCounter + 1));
                                }
                            }

                            iLastX = iX;
                            iLastY = iY;

                        }
                    }

                    // The counter also advances for missing values, so later points stay in the
                    // group matching their row index.
                    overallCounter++;
                }
            }
        }
    }
}
