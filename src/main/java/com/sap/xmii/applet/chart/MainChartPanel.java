/*
 * Lays out and paints a chart made of one plot area (LHChartArea), one x axis and any number of y
 * axes split into a left and a right array, all driven by settings read from the shared
 * ChartComponent. resetAxes must run whenever the chart type, query or multiple-axis setting
 * changes, because it picks the x axis class and rebuilds the y axis arrays that every later step
 * walks. On each paint, drawChart creates the transformer if needed, runs rawCalculateChartLayout
 * and transformer scaling in a type-dependent order, then paints background, grid lines, data and
 * axes. rawCalculateChartLayout carves the panel bounds into axis strips and the plot rectangle,
 * and calls itself again after each small label rotation step while labels overlap. The axis and
 * plot widths it caches are read back through the width getters.
 */
package com.sap.xmii.applet.chart;

import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Responsible for:
 * - calculating content layout for chart-related GUI components
 * - holding chart-related GUI components to avoid shape duplication when possible
 */
public class MainChartPanel extends JComponent {

    /**
     * the chart panel corresponding to this main chart panel
     */
    private ChartComponent chart;

    /**
     * the chart area GUI component for the chart
     */
    private LHChartArea chartArea;
    /**
     * Scaling helper created lazily by drawChart or getTransformer, whichever runs first, and then
     * kept for the panel's lifetime.
     */
    private LHTransformer transformer;

    /**
     * the x axis GUI component for the chart
     */
    private LHAxis xAxis;

    /**
     * the y axis GUI component for the chart
     */
    private LHAxis yAxis;
    /**
     * Y axes drawn left of the plot, ordered innermost first: layout puts element 0 against the
     * plot and each later element further left.
     */
    private LHAxis[] leftYAxes;
    /**
     * Y axes right of the plot, ordered innermost first from the plot's right edge outward; empty
     * unless multiple y axes are allowed and some tag is oriented right.
     */
    private LHAxis[] rightYAxes;

    /**
     * Overwritten from the chart by every resetAxes call; when false, buildYAxes keeps only the
     * default y axis on the left.
     */
    private boolean allowMultipleYAxes = false;

    public MainChartPanel(ChartComponent chart) {
        this.chart = chart;
        this.chartArea = new LHChartArea(chart);
        // Each axis constructor receives the field's current value as its third argument, and at
        // this point both xAxis and yAxis are still null.
        this.xAxis = new LHAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
        this.yAxis = new LHAxis(chart, RotationalAxis.DIRECTION_LEFT, yAxis);

        // Starts with the same shape buildYAxes gives in single-axis mode, one default axis on the
        // left and none on the right.
        this.leftYAxes = new LHAxis[] { yAxis };
        this.rightYAxes = new LHAxis[0];
    }

    /**
     * Rebuilds both y axis arrays from per-tag settings; tags 1 through 32 are scanned in order
     * and a tag gets an axis only when its y axis is shown and a tag is assigned, so each array
     * keeps tag order.
     */
    private void buildYAxes() {
        chart.getLogger().debug("multiple axes check");
        if( allowMultipleYAxes ) {
            List<LHAxis> leftAxesList = new ArrayList<LHAxis>();
            List<LHAxis> rightAxesList = new ArrayList<LHAxis>();
            // The counter starts at 1 and rises only for shown tags, so with auto distribution the
            // first shown axis goes left, the second right, and so on; for example shown tags 2, 5
            // and 9 go left, right, left.
            int amtOfShownAxes = 1;
            int n = 32;
            for(int nTag = 1; nTag <= n; nTag++) {
                if (chart.isShowYAxis(nTag) && chart.isTagAssigned(nTag)) {
                    int orientation = -1;
                    if(chart.isAutoDistributePens()) {
                        // alternate shown axes between the left and the right side
                        int rem = amtOfShownAxes % 2;

                        if(rem > 0) {
                            orientation = RotationalAxis.DIRECTION_LEFT;
                        }
                        else {
                            orientation = RotationalAxis.DIRECTION_RIGHT;
                        }
                    }
                    else {
                        // Without auto distribution the tag's own orientation is used; any value
                        // other than LEFT or RIGHT falls to the default case below, which logs an
                        // error and places the axis on the left.
                        orientation = chart.getYAxisOrientation(nTag);
                    }

                    // Every new axis gets the default yAxis as its third constructor argument and
                    // then takes this tag's pen and label settings.
                    LHAxis axis = new LHAxis(chart, orientation, yAxis);
                    axis.setAssignedPen(nTag);
                    axis.setShowAxisLabel(chart.getShowYAxisLabel(nTag));
                    axis.setUseTagAsAxisLabel(chart.getUsePenForLabel(nTag));
                    axis.setAxisLabel(chart.getYAxisLabel(nTag));

                    switch( orientation ) {
                        case RotationalAxis.DIRECTION_LEFT:
                            leftAxesList.add(axis);
                            break;
                        case RotationalAxis.DIRECTION_RIGHT:
                            rightAxesList.add(axis);
                            break;
                        default:
                            chart.getLogger().error("Invalid Orientation for YAxis, using default");
                            leftAxesList.add(axis);
                            break;
                    }

                    amtOfShownAxes++;
                }
            }

            // When no tag qualifies, the default axis is reused on the left with pen 1, so layout
            // and drawing always have at least one y axis.
            if(leftAxesList.size() <= 0 && rightAxesList.size() <= 0) {
                yAxis.setAssignedPen(1);
                leftAxesList.add(yAxis);
            }

            // Pens are redistributed only once, after the whole scan has finished.
            if(chart.isAutoDistributePens()) {
                chart.distributePens();
            }

            // The fields are replaced only here, so the previous arrays stay in use until the scan
            // completes.
            this.leftYAxes = leftAxesList.toArray(new LHAxis[0]);
            this.rightYAxes = rightAxesList.toArray(new LHAxis[0]);
        }
        else {
            // Single-axis mode: the default axis with pen 1 on the left and an empty right array.
            yAxis.setAssignedPen(1);
            this.leftYAxes = new LHAxis[]{ yAxis };
            this.rightYAxes = new LHAxis[0];
        }
    }

    /**
     * Recreate this chart's axes based on the chart type and/or
     * query type
     */
    public void resetAxes() {
        // The flag is refreshed from the chart first because buildYAxes, called at the end for
        // non-horizontal charts, branches on it.
        allowMultipleYAxes = chart.isAllowMultipleYAxes();

        int nChartType = chart.getEnumeratedChartType();

        // With a query, line, polar, event horizon and area charts get a date axis for time-based
        // queries and a plain axis otherwise; XY and regression types always get a plain axis,
        // strip charts a date axis, and radar, horizontal bar and any unlisted types a label axis.
        // Without a query object a plain axis is used for every type.
        if (chart.getQueryObject() != null) {
            boolean isTimeBasedQuery = chart.getQueryObject().isTimeBasedQuery();
            switch (nChartType) {
                case ChartConstants.LINE_CHART_TYPE:
                    if (isTimeBasedQuery) {
                        xAxis = new LHDateAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    } else {
                        xAxis = new LHAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    }
                    break;
                case ChartConstants.POLAR_CHART_TYPE:
                    if (isTimeBasedQuery) {
                        xAxis = new LHDateAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    } else {
                        xAxis = new LHAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    }
                    break;
                case ChartConstants.XY_CHART_TYPE:
                case ChartConstants.XYREGRESSION_CHART_TYPE:
                case ChartConstants.REGRESSION_CHART_TYPE:
                    xAxis = new LHAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    break;
                case ChartConstants.STRIP_CHART_TYPE:
                    xAxis = new LHDateAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    break;
                case ChartConstants.RADAR_CHART_TYPE:
                    xAxis = new LHLabelAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    break;
                case ChartConstants.EVENTHORIZON_CHART_TYPE:
                    if (isTimeBasedQuery) {
                        xAxis = new LHDateAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    } else {
                        xAxis = new LHAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    }
                    break;
                case ChartConstants.HORIZONTAL_BAR_CHART_TYPE:
                case ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE:
                    // Horizontal bar types give the label axis DIRECTION_LEFT, and the first y
                    // axis below is turned to DIRECTION_DOWN, so the two roles swap sides.
                    xAxis = new LHLabelAxis(chart, RotationalAxis.DIRECTION_LEFT, xAxis);
                    break;
                case ChartConstants.AREA_CHART_TYPE:
                    if (isTimeBasedQuery) {
                        xAxis = new LHDateAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    } else {
                        xAxis = new LHAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    }
                    break;
                default:
                    xAxis = new LHLabelAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
                    break;
            }
        }
        else {
            xAxis = new LHAxis(chart, RotationalAxis.DIRECTION_DOWN, xAxis);
        }

        int yAxisDirection = -1;

        // horizontal bar charts
        if (nChartType == ChartConstants.HORIZONTAL_BAR_CHART_TYPE || nChartType == ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE) {
            yAxisDirection = RotationalAxis.DIRECTION_DOWN;

            // For horizontal bars buildYAxes is not called, so the right array and any extra left
            // axes from an earlier reset are kept; only slot 0 is replaced. An empty array becomes
            // one null slot, which the next check fills with a new axis that has no pen carried
            // over.
            if(leftYAxes.length == 0) {
                leftYAxes = new LHAxis[1];
            }
            if(leftYAxes[0] == null) {
                leftYAxes[0] = new LHAxis(chart,yAxisDirection, yAxis);
            }
            else {
                // The previous pen number is carried over to the replacement axis, which otherwise
                // starts from a fresh constructor.
                int ass = leftYAxes[0].getAssignedPen();

                leftYAxes[0] = new LHAxis(chart,yAxisDirection, yAxis);
                leftYAxes[0].setAssignedPen(ass);
            }
        } else {
            yAxisDirection = RotationalAxis.DIRECTION_LEFT;
            buildYAxes();
        }
    } // end resetAxes()

    public void paint(Graphics g) {
        super.paint(g);
        // Layout runs inside every paint through drawChart, so new bounds take effect on the next
        // repaint without a separate layout call.
        drawChart(g);
    }

    /**
     * Recalculate the bounds of the various GUI components
     */
    public void rawCalculateChartLayout(Graphics g) {
        // Works from the panel's current bounds: nChartWidth and nChartHeight shrink as strips are
        // taken out, while xOffset and yOffset track the plot's top-left corner.
        Rectangle rectLimits = getBounds();
        int nChartHeight = rectLimits.height;
        int nChartWidth = rectLimits.width;

        this.chart.getLogger().debug("BEGIN RECALCULATING MAIN CHART PANEL LAYOUT");
        int nChartType = chart.getEnumeratedChartType();

        boolean bEffectiveShowXAxis = chart.isShowXAxis();
        boolean bEffectiveShowYAxis = chart.isShowYAxis();

        // Axis points are built and overlap is checked using the chart's show flags before the
        // type-based hiding below, so pie, polar, gauge and radar charts still build points; y
        // axes are checked with the x axis label depth.
        if ( bEffectiveShowXAxis ) {
            xAxis.buildAxisPoints(g);
            xAxis.checkForOverlap(chart.getXAxisLabelDepth());
        }
        if ( bEffectiveShowYAxis ) {
            int n = this.leftYAxes.length;
            for(int i = 0; i < n; i++) {
                this.leftYAxes[i].buildAxisPoints(g);
                this.leftYAxes[i].checkForOverlap(chart.getXAxisLabelDepth());
            }
            int n1 = this.rightYAxes.length;
            for(int i = 0; i < n1; i++) {
                this.rightYAxes[i].buildAxisPoints(g);
                this.rightYAxes[i].checkForOverlap(chart.getXAxisLabelDepth());
            }
        }

        // remove axes from certain chart types
        if ( nChartType == ChartConstants.PIE_CHART_TYPE ||
                nChartType == ChartConstants.POLAR_CHART_TYPE ||
                nChartType == ChartConstants.GAUGE_CHART_TYPE ||
                nChartType == ChartConstants.RADAR_CHART_TYPE) {
            // These types get no axis strips, so the plot takes the panel minus the fixed margins.
            bEffectiveShowXAxis = false;
            bEffectiveShowYAxis = false;
        }

        // Only the rotation steps below set hasChange; a true value makes this method call itself
        // once more at the end.
        boolean hasChange = false;
        int xOffset = 0;
        int yOffset = 0;


        // horizontal bar charts
        if (nChartType == ChartConstants.HORIZONTAL_BAR_CHART_TYPE || nChartType == ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE) {
            // For example, with a 400 by 300 panel, both axes shown, chart.getYAxis() 30 high with
            // a last point 40 wide, and chart.getXAxis() 50 wide, the width becomes 400 - 26 - 50
            // = 324 at xOffset 50 and the height 300 - 30 - 12 = 258 at yOffset 8.
            int xAxisDisplayHeight = -1;
            if ( bEffectiveShowXAxis ) {
                // In this branch the strip under the plot belongs to chart.getYAxis() and the left
                // strip to chart.getXAxis(), the reverse of the vertical layout.
                xAxisDisplayHeight = chart.getYAxis().getDisplayHeight();
                nChartWidth -= (chart.getYAxis().getLastAxisPointWidth() / 2) + 4 + 2;  //we're adding 4 pixels for a margin, and 2 for the border line
                nChartHeight -= xAxisDisplayHeight;
            } else if ( bEffectiveShowYAxis ) {
                // With the bottom axis hidden, a fixed left margin is taken instead, 30 pixels if
                // the side axis is shown and 16 if not; the side axis width is added on top of it
                // below.
                nChartWidth -= 30;
                xOffset = 30;
            } else {
                nChartWidth -= 16;
                xOffset = 16;
            }

            if ( bEffectiveShowYAxis ) {
                int yAxisDisplayWidth = chart.getXAxis().getDisplayWidth();
                nChartWidth -= yAxisDisplayWidth;
                xOffset += yAxisDisplayWidth;
            } else if ( bEffectiveShowXAxis ) {
                nChartHeight -= 10;
            } else {
                nChartHeight -= 16;
            }

            // Twelve pixels come off the height, eight of them above the plot, leaving four below
            // the bottom axis.
            nChartHeight -= 12;
            yOffset += 8;

            chartArea.setBounds(new Rectangle(xOffset, yOffset, nChartWidth, nChartHeight));
            chart.getLogger().debug("chart area bounds: " + chartArea.getBounds());


            if ( bEffectiveShowXAxis ) {
                // In 3D the bottom axis is 32 pixels narrower and the side axis starts 32 lower
                // and is 32 shorter; the plot rectangle itself is not changed.
                if (chartArea.isThreeD()) {
                    chart.getYAxis().setBounds(
                            new Rectangle(xOffset, yOffset + nChartHeight, nChartWidth - 32, xAxisDisplayHeight));
                } else {
                    chart.getYAxis().setBounds(
                            new Rectangle(xOffset, yOffset + nChartHeight, nChartWidth, xAxisDisplayHeight));
                }
            }
            if ( bEffectiveShowYAxis ) {
                if(chartArea.isThreeD()) {
                    chart.getXAxis().setBounds(
                            new Rectangle(0, yOffset + 32, xOffset, nChartHeight - 32));
                }
                else {
                    chart.getXAxis().setBounds(
                            new Rectangle(0, yOffset, xOffset, nChartHeight));
                }
            }

            chart.getLogger().debug("xaxis bounds: " + chart.getYAxis().getBounds());
            chart.getLogger().debug("yaxis bounds: " + chart.getXAxis().getBounds());
        } else {
            if ( bEffectiveShowYAxis ) {
                // Y AXIS is to the left of it
                if (this.leftYAxes.length == 0) {
                    xOffset = 30;
                    nChartWidth -= xOffset;
                }
                else {
                    int n = this.leftYAxes.length;

                    for (int i = 0; i < n; i++) {
                        int width = this.leftYAxes[i].getDisplayWidth();
                        nChartWidth -= width;
                        xOffset += width;
                    }
                }

                // Y AXIS is to the right of it
                if (this.rightYAxes.length == 0) {
                    // Right axes sit after the plot, so their widths, or 20 pixels when there are
                    // none, come off the width without moving xOffset.
                    nChartWidth -= 20;
                }
                else {
                    int n = this.rightYAxes.length;

                    for (int i = 0; i < n; i++) {
                        nChartWidth -= this.rightYAxes[i].getDisplayWidth();
                    }
                }
            } else if ( bEffectiveShowXAxis ) {
                // With only the x axis shown, 30 pixels are kept on the left; with neither axis,
                // 16 come off the width but the offset is 8, leaving 8 pixels on each side.
                nChartWidth -= 30;
                xOffset = 30;
            } else {
                nChartWidth -= 16;
                xOffset = 8;
            }

            if ( bEffectiveShowXAxis ) {
                int xAxisHeight = chart.getXAxis().getDisplayHeight();
                nChartHeight -= xAxisHeight;

                double xAxisLabelRotation = getXAxis().getLabelRotation();

                xAxis.translatePoints(g);
                double cos = Math.cos(xAxisLabelRotation);
                int lastXAxisWidth = getXAxis().getLastAxisPointWidth();

                // Width is taken from the right for the last x label. With a side legend (shown,
                // not a popup, not on top), a last label 80 wide at 0.5 rad gives 80 * cos(0.5) =
                // 70.2, and the int compound subtraction truncates, so 500 becomes 429. Negative
                // rotations match no branch and reserve nothing.
                if (chart.isShowLegend() && !chart.isShowLegendAsPopup() && !chart.isLegendOnTop()) {
                    if(lastXAxisWidth > 10) {
                        if (xAxisLabelRotation > 0.0) {
                            nChartWidth -= Math.abs(lastXAxisWidth * cos);

                            // Rotated labels beside a legend also reserve a quarter of the x axis
                            // font's maximum height.
                            nChartWidth -= (GUIUtilities.getMaxFontHeight(getXAxis().getFont()) / 4);
                        } else if (xAxisLabelRotation == 0.0 && lastXAxisWidth > 50 && (nChartType != ChartConstants.XY_CHART_TYPE) && (nChartType != ChartConstants.XYREGRESSION_CHART_TYPE)) {
                            // Unrotated labels whose last point is over 50 wide on non-XY charts
                            // reserve half the widest label instead of a quarter of the last one.
                            nChartWidth -= (getXAxis().getLargestShapeWidth() / 2);
                        } else if (xAxisLabelRotation == 0.0 && lastXAxisWidth > 10) {
                            nChartWidth -= (lastXAxisWidth / 4);
                        }
                    }
                } else {
                    // Without a side legend there is no 50-pixel case: rotated labels take the
                    // projected width and unrotated ones a quarter of the last width.
                    if (xAxisLabelRotation > 0.0 && lastXAxisWidth > 10) {
                        nChartWidth -= Math.abs(lastXAxisWidth * cos);
                    } else if (xAxisLabelRotation == 0.0 && lastXAxisWidth > 10) {
                        // unrotated labels: reserve a quarter of the last label's width on the right
                        nChartWidth -= (lastXAxisWidth / 4);
                    }
                }
            } else if ( bEffectiveShowYAxis ) {
                // With the x axis hidden, 10 pixels come off the bottom if the y axis is shown, 16
                // if neither is.
                nChartHeight -= 10;
            } else {
                nChartHeight -= 16;
            }

            // Together with the next steps this takes 12 pixels off the height, 8 of them as the
            // top margin.
            nChartHeight -= 8;
            yOffset += 8;

            nChartHeight -= 4;

            // The x axis is placed directly under the plot; the rotation adjustments below move
            // yOffset down by exactly what they take from nChartHeight, so yOffset + nChartHeight,
            // the axis top, still meets the plot's bottom.
            if ( bEffectiveShowXAxis ) {
                if (chartArea.isThreeD()) {
                    chart.getXAxis().setBounds(
                            new Rectangle(xOffset, yOffset + nChartHeight, nChartWidth - 32, chart.getXAxis().getDisplayHeight()));
                } else {
                    chart.getXAxis().setBounds(
                            new Rectangle(xOffset, yOffset + nChartHeight, nChartWidth, chart.getXAxis().getDisplayHeight()));
                }
            }

            if ( bEffectiveShowYAxis ) {
                // val walks leftwards from the plot edge; with xOffset 70 and left widths 40 and
                // 30, the first axis lands at x 30 and the second at x 0.
                int val  = xOffset;
                int yAxisOffset = yOffset;
                int yAxisHeight = nChartHeight;

                // In 3D every y axis starts 32 pixels lower and is 32 shorter than the plot.
                if(chartArea.isThreeD()) {
                    yAxisOffset = yOffset + 32;
                    yAxisHeight = nChartHeight - 32;
                }

                boolean hasSpaceBeenAllotted = false;

                // The space is computed from chart.getYAxis() and reserved once for both sides: by
                // the first left axis with positive rotation or, failing that, the first right
                // axis with negative rotation. Axes placed before that point keep the earlier top;
                // later ones use the shifted one.
                if(chart.getYAxis().getLabelRotation() != 0) {
                    double sin = Math.abs(Math.sin(chart.getYAxis().getLabelRotation()));

                    // Room needed above the plot is the widest y label projected by the rotation
                    // angle; for example, a width of 60 at 0.5 rad gives (int)(60 * 0.4794) = 28
                    // pixels.
                    int rotationSpace = (int) (chart.getYAxis().largestShapeWidth * sin);

                    int n = this.leftYAxes.length;
                    for(int i = 0; i < n; i++) {
                        int axisWidth = this.leftYAxes[i].getDisplayWidth();

                        val -= axisWidth;

                        if(!hasSpaceBeenAllotted && this.leftYAxes[i].getLabelRotation() > 0.0) {
                            yAxisHeight -= rotationSpace;
                            nChartHeight -= rotationSpace;
                            yOffset += rotationSpace;
                            yAxisOffset += rotationSpace;

                            hasSpaceBeenAllotted = true;
                        }

                        this.leftYAxes[i].setBounds(val, yAxisOffset, axisWidth, yAxisHeight);
                    }

                    // Right axes start at the plot's right edge and are laid out outward in array
                    // order.
                    int yAxisX = xOffset + nChartWidth;
                    int n1 = this.rightYAxes.length;
                    for (int i = 0; i < n1; i++) {
                        int axisWidth = this.rightYAxes[i].getDisplayWidth();

                        if(!hasSpaceBeenAllotted && this.rightYAxes[i].getLabelRotation() < 0.0) {
                            yAxisHeight -= rotationSpace;
                            nChartHeight -= rotationSpace;
                            yOffset += rotationSpace;
                            yAxisOffset += rotationSpace;

                            hasSpaceBeenAllotted = true;
                        }

                        this.rightYAxes[i].setBounds(new Rectangle(yAxisX, yAxisOffset, axisWidth, yAxisHeight));

                        yAxisX += axisWidth;
                    }
                }
                else {
                    int n = this.leftYAxes.length;
                    for(int i = 0; i < n; i++) {
                        int axisWidth = this.leftYAxes[i].getDisplayWidth();
                        val -= axisWidth;
                        this.leftYAxes[i].setBounds(val, yAxisOffset, axisWidth, yAxisHeight);
                    }

                    int yAxisX = xOffset + nChartWidth;
                    int n1 = this.rightYAxes.length;
                    for (int i = 0; i < n1; i++) {
                        int axisWidth = this.rightYAxes[i].getDisplayWidth();
                        this.rightYAxes[i].setBounds(new Rectangle(yAxisX, yAxisOffset, axisWidth, yAxisHeight));

                        yAxisX += axisWidth;
                    }
                }
            }

            // The plot is sized last, so it uses the offsets after any rotation space was taken.
            chartArea.setBounds(xOffset, yOffset, nChartWidth, nChartHeight);

        }


        if ( bEffectiveShowXAxis ) {
            // Points are translated again now that every axis has its final bounds.
            xAxis.translatePoints(g);
        }
        if ( bEffectiveShowYAxis ) {
            int n = this.leftYAxes.length;
            for(int i = 0; i < n; i++) {
                this.leftYAxes[i].translatePoints(g);
            }
            int n1 = this.rightYAxes.length;
            for(int i = 0; i < n1; i++) {
                this.rightYAxes[i].translatePoints(g);
            }
        }

        // this prepares the x axis to look good
        if (bEffectiveShowXAxis && (xAxis.isShowLabels() || nChartType == ChartConstants.CUSTOM_CHART_TYPE) && xAxis.isAutoRotateLabels()
                && nChartType != ChartConstants.XY_CHART_TYPE && nChartType != ChartConstants.XYREGRESSION_CHART_TYPE
                && !hasChange) {

            // rotateXAxis takes at most one 0.04 step per pass; XY types are excluded here and
            // handled in drawChart instead.
            hasChange = rotateXAxis();
        }

        // The gate reads the default y axis's auto-rotate setting. Because hasChange turns true
        // after one step and stays true, at most one 0.01 step is taken per pass across all y
        // axes, and none if the x axis rotated in this pass; left axes turn positive, right axes
        // negative.
        if ( bEffectiveShowYAxis && yAxis.isAutoRotateLabels() ) {
            // this loop prepares the y axis to look good
            int n = this.leftYAxes.length;
            for (int i = 0; i < n; i++) {
                if (bEffectiveShowYAxis && this.leftYAxes[i].isShowLabels()) {
                    double yAxisRotation = this.leftYAxes[i].getLabelRotation();
                    while (!hasChange && this.leftYAxes[i].checkForOverlap(this.leftYAxes[i].getLabelDepth()) && Math.abs(yAxisRotation) < ChartConstants.ROTATION_LIMIT) {
                        yAxisRotation += .01;
                        this.leftYAxes[i].setLabelRotation(yAxisRotation);
                        hasChange = true;
                    }
                }
            }
            int n1 = this.rightYAxes.length;
            for (int i = 0; i < n1; i++) {
                if (bEffectiveShowYAxis && this.rightYAxes[i].isShowLabels()) {
                    double yAxisRotation = this.rightYAxes[i].getLabelRotation();
                    while (!hasChange && this.rightYAxes[i].checkForOverlap(this.rightYAxes[i].getLabelDepth()) && Math.abs(yAxisRotation) < ChartConstants.ROTATION_LIMIT) {
                        yAxisRotation -= .01;
                        this.rightYAxes[i].setLabelRotation(yAxisRotation);
                        hasChange = true;
                    }
                }
            }
        }

        // Each changed pass lays everything out again with the new rotation, repeating until no
        // overlap remains or the limit is reached; the limit is checked before stepping, so the
        // final rotation can exceed it by one step.
        if ( hasChange ) {  //we need to recalculate our layout
            this.chart.getLogger().debug("RECALC AGAIN DUE TO CHANGE");
            rawCalculateChartLayout(g);
        }

        // Runs at every recursion level, so the cached widths end up reflecting the outermost
        // pass.
        checkChartWidth();

        this.chart.getLogger().debug("END RECALCULATING MAIN CHART PANEL LAYOUT");
    }

    /**
     * Turns the x labels by 0.04 rad when they overlap and are still under the limit, and returns
     * whether it did. drawChart ignores the result; the new rotation is picked up by the
     * translatePoints call that follows there.
     */
    private boolean rotateXAxis() {
        double xAxisRotation = xAxis.getLabelRotation();

        if (xAxis.checkForOverlap(chart.getXAxisLabelDepth()) && Math.abs(xAxisRotation) < ChartConstants.ROTATION_LIMIT) {
            xAxisRotation += .04;
            xAxis.setLabelRotation(xAxisRotation);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Draw the chart.
     * <p/>
     * calls rawCalculateChartLayout to correct the bounds of various chart
     * subcomponents if necessary.
     */
    protected void drawChart(Graphics g) {
        int nChartType = chart.getEnumeratedChartType();

        // Lazy creation shared with getTransformer; both check for null, so only one instance is
        // ever made.
        if(transformer == null) {
            transformer = new LHTransformer(chart);
        }

        // XY types take the x range from y dataset 1's effective min and max and compute scaling
        // before layout, while every other type lays out first and scales with the final bounds.
        if ( nChartType == ChartConstants.XY_CHART_TYPE || nChartType == ChartConstants.XYREGRESSION_CHART_TYPE ) {
            chart.getXAxis().setMin(chart.getYDataset(1).getEffectiveMinRange());
            chart.getXAxis().setMax(chart.getYDataset(1).getEffectiveMaxRange());

            transformer.calculateScaling();

            rawCalculateChartLayout(g);
        } else {
            rawCalculateChartLayout(g);
            transformer.calculateScaling();
        }

        // Fill the background
        // raw square surface
        g.setColor(chart.getMainBackgroundColor());

        // The whole panel is filled with the main background, then the chart area paints its own
        // background after the color is switched.
        Rectangle rectLimits = getBounds();
        g.fillRect(rectLimits.x, rectLimits.y, rectLimits.width, rectLimits.height);

        // square surface where the chart is drawn (including area between axis lines)
        g.setColor(chart.getChartBackgroundColor());
        chart.getChartArea().drawBackground(g);

        // When the data is not valid, only the backgrounds are painted.
        if ( chart.isDataValid() ) {
            try {
                // Grid lines are skipped for pie, polar and radar but still drawn for gauge
                // charts; the axes below are skipped for all four.
                if ( nChartType != ChartConstants.PIE_CHART_TYPE
                        && nChartType != ChartConstants.POLAR_CHART_TYPE
                        && nChartType != ChartConstants.RADAR_CHART_TYPE)
                    chart.getChartArea().drawGridLines(g);

                chart.getChartArea().drawChartData(g);

                if ( nChartType != ChartConstants.PIE_CHART_TYPE
                        && nChartType != ChartConstants.POLAR_CHART_TYPE
                        && nChartType != ChartConstants.GAUGE_CHART_TYPE
                        && nChartType != ChartConstants.RADAR_CHART_TYPE) {

                    if ( chart.isShowXAxis() ) {
                        // these chart types rebuild the x axis points after scaling
                        if ( nChartType == ChartConstants.XY_CHART_TYPE || nChartType == ChartConstants.XYREGRESSION_CHART_TYPE ) {
                            // XY types rebuild the x axis points after scaling, may take one more
                            // rotation step, and translate them before drawing.
                            chart.getXAxis().buildAxisPoints(g);

                            boolean bEffectiveShowXAxis = chart.isShowXAxis();

                            if ( bEffectiveShowXAxis && xAxis.isShowLabels() && xAxis.isAutoRotateLabels() ) {
                                rotateXAxis();
                            }

                            chart.getXAxis().translatePoints(g);
                        }
                        chart.getXAxis().drawAxis(g);
                    }

                    // Event horizon charts draw no y axes, even when the y axis is set to show.
                    if ( nChartType != ChartConstants.EVENTHORIZON_CHART_TYPE && chart.isShowYAxis() ) {
                        int n = this.leftYAxes.length;
                        for(int i = 0; i < n; i++) {
                            this.leftYAxes[i].drawAxis(g);
                        }
                        int n1 = this.rightYAxes.length;
                        for(int i = 0; i < n1; i++) {
                            this.rightYAxes[i].drawAxis(g);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from grid, data or axis drawing stops the rest of the drawing;
                // whatever was already painted stays.
                handleError(e);
            }
        }
    }   //end drawChart

    /**
     * Cached totals of the left and right axis strips; -1 means not yet computed. checkChartWidth
     * fills them only while they are not positive, whereas getLeftAxesWidth and getRightAxesWidth
     * recompute and overwrite them on every call.
     */
    private int leftAxesWidth = -1;
    private int rightAxesWidth = -1;
    /**
     * A total of 0, as for an empty array, counts as not computed and is summed again next time.
     * Before the plot has a width the plot width is estimated instead: a 600-wide panel with left
     * axes 80 and right axes 40 gives 480.
     */
    private void checkChartWidth() {
        if(this.leftYAxes != null && leftAxesWidth <= 0) {
            leftAxesWidth = 0;

            int n = this.leftYAxes.length;
            for(int i = 0; i < n; i++) {
                leftAxesWidth += this.leftYAxes[i].getDisplayWidth();
            }
        }

        if(this.rightYAxes != null && rightAxesWidth <= 0) {
            rightAxesWidth = 0;

            int n = this.rightYAxes.length;
            for(int i = 0; i < n; i++) {
                rightAxesWidth += this.rightYAxes[i].getDisplayWidth();
            }
        }

        if(this.chartArea.getWidth() > 0) {
            this.chartAreaWidth = chartArea.getWidth();
        }
        else {
            this.chartAreaWidth = this.getWidth();
            this.chartAreaWidth -= leftAxesWidth;
            this.chartAreaWidth -= rightAxesWidth;
        }
    }

    /**
     * Stays -1 until first computed; getChartAreaWidth triggers checkChartWidth on demand.
     */
    private int chartAreaWidth = -1;

    /**
     * Common error handler
     */
    private void handleError(Exception e) {
        // A null exception is ignored without logging.
        if ( e == null ) {
            return;
        }

        chart.getLogger().error(e);

        // The message is shown to the user only when running as an applet with its message area
        // enabled; it is always logged.
        if ( chart.isApplet() && chart.getApplet().isShowMessageArea() ) {
            chart.getApplet().getMessageArea().setMessage(e.getLocalizedMessage());
        }
    }

    /**
     * Get the chart associated with this object
     *
     * @return the chart
     */
    public ChartComponent getChartComponent() {
        return chart;
    }

    public LHChartArea getChartArea() {
        return this.chartArea;
    }

    public LHAxis getXAxis() {
        return xAxis;
    }

    public LHAxis[] getLeftYAxes() {
        // Returns the live array, not a copy; writes by callers change what layout and drawing
        // use, and resetAxes may replace the array, leaving held references stale.
        return leftYAxes;
    }

    public LHAxis[] getRightYAxes() {
        return rightYAxes;
    }

    public LHTransformer getTransformer() {
        // Shares lazy creation with drawChart, so either caller may be the one that creates the
        // transformer.
        if(this.transformer == null) {
            this.transformer = new LHTransformer(chart);
        }
        return this.transformer;
    }

    public boolean isAllowMultipleYAxes() {
        return allowMultipleYAxes;
    }

    public void setAllowMultipleYAxes(boolean allowMultipleYAxes) {
        // resetAxes overwrites this flag from the chart, so a value set here lasts only until the
        // next reset, and the arrays do not change until then.
        this.allowMultipleYAxes = allowMultipleYAxes;
    }

    public int getChartAreaWidth() {
        // Computed on demand only while not positive; otherwise the value last set by
        // checkChartWidth, which runs at the end of every layout pass, is returned.
        if(this.chartAreaWidth <= 0) {
            checkChartWidth();
        }
        return this.chartAreaWidth;
    }

    public int getLeftAxesWidth() {
        int nChartType = chart.getEnumeratedChartType();

        if ( nChartType == ChartConstants.PIE_CHART_TYPE ||
                nChartType == ChartConstants.POLAR_CHART_TYPE ||
                nChartType == ChartConstants.GAUGE_CHART_TYPE ||
                nChartType == ChartConstants.RADAR_CHART_TYPE ) {
            // Pie, polar, gauge and radar charts report a fixed 30 regardless of the axes they
            // hold.
            return 30;
        }
        else {
            // The sum is stored in the field that checkChartWidth also uses, and while positive
            // that method keeps it instead of recomputing.
            leftAxesWidth = 0;

            int n = this.leftYAxes.length;
            for(int i = 0; i < n; i++) {
                leftAxesWidth += this.leftYAxes[i].getDisplayWidth();
            }
            return leftAxesWidth;
        }
    }

    public int getRightAxesWidth() {
        int nChartType = chart.getEnumeratedChartType();

        if ( nChartType == ChartConstants.PIE_CHART_TYPE ||
                nChartType == ChartConstants.POLAR_CHART_TYPE ||
                nChartType == ChartConstants.GAUGE_CHART_TYPE ||
                nChartType == ChartConstants.RADAR_CHART_TYPE ) {
            return 30;
        }
        else {
            // Recomputed on every call like the left total; an empty right array returns 0.
            rightAxesWidth = 0;

            int n = this.rightYAxes.length;
            for(int i = 0; i < n; i++) {
                rightAxesWidth += this.rightYAxes[i].getDisplayWidth();
            }
            return rightAxesWidth;
        }
    }

    /**
     * Copy the state of the first y axis (left, else right, else the default
     * y axis) to every y axis
     */
    public void propogateAxisProperties() {
        // Reads the live arrays through the getters and calls copy with the chosen axis on every
        // axis, including the chosen one itself, then on the default y axis.
        LHAxis updatedAxis = null;
        LHAxis[] leftAxes = this.getLeftYAxes();
        LHAxis[] rightAxes = this.getRightYAxes();

        if(leftAxes.length > 0) {
            updatedAxis = leftAxes[0];
        }
        else if (rightAxes.length > 0) {
            updatedAxis = rightAxes[0];
        }
        else {
            updatedAxis = this.yAxis;
        }

        int n = leftAxes.length;
        for (int i = 0; i < n; i++) {
            leftAxes[i].copy(updatedAxis);
        }
        int n1 = rightAxes.length;
        for (int i = 0; i < n1; i++) {
            rightAxes[i].copy(updatedAxis);
        }

        this.yAxis.copy(updatedAxis);
    }
} // end of MainChartPanel class
