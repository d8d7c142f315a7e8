/*
 * Lays out and paints the labels along a chart axis for bar, group bar, stacked bar, area,
 * floating, variability, waterfall, custom and horizontal bar chart types: the formatted data
 * value of each bar and, when the chart has an axis label column, a text label under or beside it.
 * buildAxisPoints fills depthAxisPoints (one row per data row, one column per tag) and the
 * axisPointLabels map from each value point to its axis label point. translatePoints then sets
 * coordinates and shapes on those points, and checkForOverlap tests the shapes and records the
 * widest and tallest one. getDisplayWidth and getDisplayHeight size the axis from the same points,
 * so all of these methods see whatever the latest buildAxisPoints stored. drawAxis paints the
 * stored points for bar, stacked bar, area, custom and horizontal bar charts, but computes and
 * draws group bar, floating, variability, waterfall and horizontal group bar labels directly from
 * the datasets.
 */
package com.sap.xmii.applet.chart;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * An LHAxis whose labels belong to data rows and tags rather than to a numeric scale; it keeps two
 * collections of AxisPoint objects that the layout, overlap, sizing and drawing methods below
 * share and read without copying.
 */
public class LHLabelAxis extends LHAxis
{
    private static final long serialVersionUID = 1L;
    /**
     * Value label points indexed by data row and then by tag minus one. It starts as an empty 0 x
     * 0 array, so the sizing and overlap methods can run before the first build; every build below
     * allocates 33 columns per row.
     */
    private AxisPoint[][] depthAxisPoints = new AxisPoint[0][0];
    /**
     * Links a value point (the key) to the axis label point drawn with it. buildAxisPoints empties
     * and refills it; translatePoints moves the label points and recalculates their shapes but
     * keeps the same keys.
     */
    private Map<AxisPoint, AxisPoint> axisPointLabels = new HashMap<AxisPoint, AxisPoint>();

    /**
     * Passes the chart, orientation and previous axis to LHAxis; both point collections start
     * empty.
     */
    public LHLabelAxis(ChartComponent chart, int orientation, LHAxis oldAxis)
    {
        super(chart, orientation, oldAxis);
    }

    /**
     * Width for this axis: a fixed start, 12 pixels for ticks, plus room for the labels. A
     * horizontal axis uses a shape width; a vertical axis measures the widest text line of the
     * stored points.
     */
    @Override
    public int getDisplayWidth()
    {
        boolean isHorizontalBarChart = chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_BAR_CHART_TYPE ||
                                       chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE;
        int nWidth = 6; // Always have 6 pixels to start
        // Add in as needed
        if (isShowTicks())
        {
            nWidth += 12;
        }
        // Room for labels is added when value labels are shown or when the chart has at least one
        // axis label column, even if value labels are hidden.
        if (isShowLabels() || getChart().getAxisLabelColumnCount() > 0)
        {
            if (isHorizontalAxis())
            {
                // A negative largestShapeWidth, as checkForOverlap leaves it when auto-rotation is
                // off or no shape was visited, means no shape size is known; the estimate of
                // nAxisWidth times the average character width is then stored in the field. For
                // example, nAxisWidth 10 and an average width of 7 give 70, so with ticks on the
                // width is 6 + 12 + 70 = 88.
                if (largestShapeWidth < 0)
                {
                    largestShapeWidth = nAxisWidth * GUIUtilities.getAveFontWidth(font);
                    nWidth += largestShapeWidth;
                }
                else
                {
                    // With a known shape width, nAxisWidth is added on top of it, so a widest
                    // shape of 70 and nAxisWidth 10 add 80.
                    nWidth += largestShapeWidth + nAxisWidth;
                }
            }
            else
            {
                // A vertical axis takes the widest single line among all axis label points and all
                // value points with text, measured in the axis font; multiline texts count by
                // their longest line.
                int textLength = 0;
                if (axisPointLabels.size() > 0)
                {
                    for (AxisPoint axisPointLabel : axisPointLabels.values())
                    {
                        int pointHeight = 1;
                        pointHeight = getTextLength(font, axisPointLabel);
                        if (textLength < pointHeight)
                        {
                            textLength = pointHeight;
                        }
                    }
                }
                // Null cells and points with a null text are skipped here, while axis label points
                // are measured without a null check, so the map must not hold null values.
                if (depthAxisPoints.length > 0)
                {
                    for (AxisPoint[] axisPointList : depthAxisPoints)
                    {
                        for (AxisPoint axisPoint : axisPointList)
                        {
                            int pointHeight = 1;
                            if (axisPoint != null && axisPoint.getFormattedValue() != null)
                            {
                                pointHeight = getTextLength(font, axisPoint);
                                if (textLength < pointHeight)
                                {
                                    textLength = pointHeight;
                                }
                            }
                        }
                    }
                }
                // textLength stays 0 when nothing was stored or every measured line has zero
                // width; the width then falls back to data-derived or font-based estimates.
                if (textLength == 0)
                {
                    if (nAxisWidth == 0)
                    {
                        // With nAxisWidth zero the width comes from getLargestLabelSize, which
                        // formats values and reads axis label texts straight from the datasets
                        // instead of the stored points.
                        textLength = getLargestLabelSize();
                    }
                    else if (largestShapeWidth < 0)
                    {
                        // Same estimate as for the horizontal axis: nAxisWidth times the average
                        // character width, stored back into largestShapeWidth.
                        largestShapeWidth = nAxisWidth * GUIUtilities.getAveFontWidth(font);
                        textLength += largestShapeWidth;
                    }
                    else
                    {
                        textLength += largestShapeWidth + nAxisWidth;
                    }
                }
                // The label room is added once, after the 6 starting pixels and the optional 12
                // tick pixels.
                nWidth += textLength;
            }
        }

        return nWidth;
    }

    /**
     * Height for this axis from up to four parts: value labels, axis label column texts, tick
     * space for some chart types, and a custom label row; the total is at least 4 pixels.
     */
    @Override
    public int getDisplayHeight()
    {
        boolean isHorizontalBarChart = chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_BAR_CHART_TYPE ||
                                       chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE;
        int nHeight = 0;
        // Font height of the axis font, used as the unit for row heights and as the minimum height
        // of rotated text.
        int maxFontHeight = GUIUtilities.getMaxFontHeight(font);
        if (bShowLabels)
        {
            // Unrotated value labels stack nLabelDepth rows, each as tall as the tallest value
            // shape plus 4 pixels: depth 2 and a tallest shape of 14 pixels add 2 * 18 = 36.
            // Points with null or empty text are ignored, and if none remain maxHeight stays -1
            // and nothing is added.
            if (labelRotation == 0) {
                if (depthAxisPoints != null) {
                int maxHeight = -1;
                for (int i = depthAxisPoints.length - 1, n = 0; i >= n; i--) {
                    AxisPoint[] points = depthAxisPoints[i];
                    for (int j = points.length - 1, m = 0; j >= m; j--) {
                        AxisPoint pt = points[j];
                        if (pt != null && !StringUtil.isNullOrEmpty(pt.getFormattedValue())) {
                            if (pt.getShape().getBounds().height > maxHeight) {
                                maxHeight = pt.getShape().getBounds().height;
                            }
                        }
                    }
                }
                if (maxHeight > 0) {
                    nHeight += nLabelDepth * (maxHeight + 4);
                }
            }
            }
            else {
                int textLength = 0;
                int shapeLength = 0;
                    // Rotated labels are sized from one point only, as found by getLastAxisPoint
                    // (inherited axisPoints first, then label map keys, then depthAxisPoints from
                    // the end).
                    AxisPoint pt = getLastAxisPoint(); // get last one only
                    // to add space for last label
                    if (pt == null) {
                        // When no point exists textLength becomes 4, which also skips the
                        // getTextLength call below that would otherwise read the null point.
                        textLength += 4;
                    } else {
                        int pointHeight = 1;
                        // The debug message is built before the logger receives it, so the shape
                        // bounds and string width are computed on every call with rotated labels;
                        // the point's shape must be non-null here.
                        chart.getLogger().debug("axis point shape: " + pt.getShape().getBounds().width + ", " +
                                                pt.getShape().getBounds().height + ", length=" +
                                                AppletUIUtilities.getStringWidth(getFont(), pt.getFormattedValue()));
                        // shapeLength takes the shape height on a horizontal axis and the shape
                        // width on a vertical one; the height below is computed from textLength.
                        if (isHorizontalAxis())
                        {
                            pointHeight = pt.getShape().getBounds().height;
                        }
                        else
                        {
                            pointHeight = pt.getShape().getBounds().width;
                        }
                        if (shapeLength < pointHeight) {
                            shapeLength = pointHeight;
                        }
                    }
                // textLength is the widest line of the last point's text, as in getTextLength.
                if (textLength == 0) {
                    textLength = getTextLength(font, pt);
                }

                // Multiplying by 180/PI and then applying Math.toRadians gives back labelRotation,
                // so labelRotation is used as an angle in radians.
                double angle = labelRotation * (180 / Math.PI);
                double radians = Math.toRadians(angle);

                double sin = Math.sin(radians);
                // Rotated text reaches down by its width times the absolute sine of the angle,
                // truncated to an int and raised to at least one font height. For example,
                // labelRotation 0.5236 (30 degrees) and a width of 100 give 50; with a font height
                // of 15 it stays 50.
                int realHeight = (int) Math.abs(sin * textLength);
                if (realHeight < maxFontHeight) {
                    realHeight = maxFontHeight;
                }
                // Then 2 pixels and half a font height per label depth row are added: depth 2 and
                // font height 15 add 2 + 15, so the rotated label part from the example above
                // totals 67.
                nHeight += realHeight;
                nHeight += 2;
                nHeight += nLabelDepth * GUIUtilities.getMaxFontHeight(font) / 2;
            }
        }

        // Space for the axis label column texts is added on top of the value label space whenever
        // the chart has at least one axis label column, whether or not value labels are shown.
        if (chart.getAxisLabelColumnCount() > 0)
        {
            if (labelRotation == 0)
            {
                nHeight += 2; // Padding.
                if (nLabelDepth > 1)
                {
                    if (axisLabelsHasMultiline())
                    {
                        // Multiline axis labels take two font heights per depth row: depth 3 and
                        // font height 14 give 84.
                        nHeight += (maxFontHeight * (nLabelDepth * 2));
                    }
                    else
                    {
                        // Single-line labels at depth above 1 take a font height per row plus half
                        // a font height per gap between rows: depth 3 and font height 14 give 42 +
                        // 2 * 7 = 56, on top of the 2 padding pixels.
                        nHeight += (maxFontHeight * nLabelDepth) + ((nLabelDepth - 1) * (maxFontHeight / 2));
                    }
                }
                else
                {
                    if (axisLabelsHasMultiline())
                    {
                        // At depth 1 a multiline label takes two font heights, and a single-line
                        // label one font height plus 4.
                        nHeight += (maxFontHeight * 2);
                    }
                    else
                    {
                        nHeight += maxFontHeight + 4;
                    }
                }
            }
            else
            {
                // Required height = opposite side of triangle from bounds width and angle = labelRotation.
                // Find longest axislabel.
                int textLength = 0;
                // Rotated axis labels are sized like rotated value labels, but from the widest
                // line of any stored label point rather than from one point.
                for (AxisPoint axisPointLabel : axisPointLabels.values())
                {
                    int pointHeight = 1;
                    pointHeight = getTextLength(font, axisPointLabel);
                    if (textLength < pointHeight)
                    {
                        textLength = pointHeight;
                    }
                }

                // 4 is used when the label map is empty or every measured width is 0, so the sine
                // formula below still has a length to work with.
                if (textLength == 0) {
                    textLength = 4;
                }

                // As above, the pair of conversions leaves labelRotation unchanged as radians; the
                // result is at least one font height.
                double angle = labelRotation * (180 / Math.PI);
                double radians = Math.toRadians(angle);

                double sin = Math.sin(radians);
                int realHeight = (int)Math.abs(sin * textLength);
                if (realHeight < maxFontHeight) {
                    realHeight = maxFontHeight;
                }
                nHeight += realHeight; // + axis label space.
                nHeight += 2; // + padding.
            }
        }

        // The 12 tick pixels are counted only for the custom and horizontal bar chart types; other
        // types get no tick space from this method.
        if (bShowTicks && (chart.getEnumeratedChartType() == ChartConstants.CUSTOM_CHART_TYPE
                || chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_BAR_CHART_TYPE
                || chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE))
        {
            nHeight += 12;
        }

        // A positive nCustomLabels reserves one more text row of one font height plus 2 pixels.
        if (nCustomLabels > 0)
        {
            nHeight += maxFontHeight + 2;
        }

        // The result never drops below 4 pixels, even with labels, axis labels and ticks all
        // turned off.
        if (nHeight <= 4)
        {
            nHeight = 4;
        }

        return nHeight;
    }

    /**
     * Returns the pixel width of the widest line of the point's multiline text in the given font,
     * so a two-line label is as wide as its longer line; an empty line array gives 0. The point
     * must be non-null.
     */
    private static int getTextLength(Font font, AxisPoint pt)
    {
        int textLength = 0;
        String[] values = pt.getMultilineFormattedValue();
        for (int i = 0, n = values.length; i < n; i++) {
            int val = AppletUIUtilities.getStringWidth(font, values[i]);
            if (val > textLength)
            {
                textLength = val;
            }
        }
        return textLength;
    }

    /**
     * Returns true when any two compared shapes intersect, and always visits every point so that
     * largestShapeWidth and largestShapeHeight end as the widest and tallest shape seen. With
     * labelDepth above 1 a shape is compared with the shape in the same column of each earlier
     * row; otherwise with the shape visited just before it. Shapes are read as last calculated, so
     * positions set by translatePoints are what is tested.
     */
    @Override
    public boolean checkForOverlap(int labelDepth)
    {
        boolean hasOverlap = false;
        // Initialise axis label details
        largestShapeWidth = -1;
        largestShapeHeight = -1;
        Shape lastArea = null;
        // Without auto-rotation no overlap is reported and no shape is measured.
        if (!autoRotateLabels)
        {
            return hasOverlap;
        }

        switch (getChart().getEnumeratedChartType())
        {
            // For custom charts only axis label shapes take part; value shapes are neither
            // compared nor measured here.
            case ChartConstants.CUSTOM_CHART_TYPE:
                // Iterate through XAxis depth, check for overlaps.
                int n = depthAxisPoints.length;
                for (int i = 0; i < n; i++)
                {
                    for (int x = 0, y = depthAxisPoints[i].length; x < y; x++)
                    {
                        AxisPoint pt = depthAxisPoints[i][x];

                        if (pt != null)
                        {
                            // A value point without an axis label, or a label without a shape, is
                            // skipped entirely.
                            AxisPoint lPt = axisPointLabels.get(pt);
                            if (lPt != null)
                            {
                                Shape ra2 = lPt.getShape();
                                if (ra2 != null)
                                {
                                    // If depth is > 1 iterate through previous depth entries and check for overlap
                                    if (labelDepth > 1)
                                    {
                                        // Iterate through all prior entries checking for overlap
                                        for (int j = 0; j < i; j++)
                                        {
                                            // The axis label of the same tag slot in each earlier
                                            // row is looked up by that row's value point.
                                            if (j > -1 && j < depthAxisPoints.length)
                                            {
                                                // Every earlier row is checked, not only the row
                                                // above, so at depth 3 a row 2 label is compared
                                                // with the row 0 and row 1 labels of the same
                                                // column. A single hit sets the result, but the
                                                // loops continue to finish the size tracking.
                                                AxisPoint lastPt = axisPointLabels.get(depthAxisPoints[j][x]);
                                                if (lastPt != null)
                                                {
                                                    // intersects is called with the earlier shape's
                                                    // bounding box, so the test is against that
                                                    // rectangle rather than the exact outline.
                                                    lastArea = lastPt.getShape();
                                                    if (ra2.intersects(lastArea.getBounds2D()))
                                                    {
                                                        hasOverlap = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // With depth 1 comparisons follow visit order, row by row
                                        // and by column within a row, so the first label found has
                                        // nothing to compare with and only becomes lastArea.
                                        if (lastArea != null)
                                        {
                                        	getChart().getLogger().debug("checking " + ra2.getBounds2D() + " lastArea " + lastArea.getBounds2D());
                                        	if (ra2.intersects(lastArea.getBounds2D()))
                                            {
                                                hasOverlap = true;
                                            }
                                        }

                                        lastArea = ra2;
                                    }

                                    // Sizes are taken from the integer bounds of the label shape.
                                    if (ra2.getBounds().height > largestShapeHeight)
                                    {
                                        largestShapeHeight = ra2.getBounds().height;
                                    }
                                    if (ra2.getBounds().width > largestShapeWidth)
                                    {
                                        largestShapeWidth = ra2.getBounds().width;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Other chart types compare value shapes and then, for points that have an axis label,
            // label shapes; both kinds count towards the largest width and height.
            default:
                n = depthAxisPoints.length;
                for (int i = 0; i < n; i++)
                {
                    for (int x = 0, y = depthAxisPoints[i].length; x < y; x++)
                    {
                        AxisPoint pt = depthAxisPoints[i][x];
                        if (pt != null)
                        {
                            // The value shape is compared only when the point lies at positive x
                            // and y, which leaves out points placed at 0,0 or -1,-1 as
                            // buildAxisPoints creates them; its size is recorded either way.
                            Shape ra = pt.getShape();

                            // If depth is > 1 iterate through previous depth entries and check for overlap
                            if (pt.getX() > 0 && pt.getY() > 0)
                            {
                                // Depth above 1 compares the value shape with the value shape of
                                // the same column in every earlier row.
                                if (labelDepth > 1)
                                {
                                    // Iterate through all prior entries checking for overlap
                                    for (int j = 0; j < i; j++)
                                    {
                                        // The index read is [j][x], the same tag slot in each
                                        // earlier row.
                                        if (j > -1 && j < depthAxisPoints.length)
                                        {
                                            AxisPoint lastPt = depthAxisPoints[j][x];
                                            if (lastPt != null)
                                            {
                                                lastArea = lastPt.getShape();
                                                if (ra.intersects(lastArea.getBounds2D()))
                                                {
                                                    hasOverlap = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // lastArea is shared by value and label shapes, so at depth 1
                                    // a value shape is compared with the label shape of the point
                                    // before it, and a label shape with its own point's value
                                    // shape.
                                    if (lastArea != null)
                                    {
                                        if (ra.intersects(lastArea.getBounds2D()))
                                        {
                                            hasOverlap = true;
                                        }
                                    }

                                    lastArea = ra;
                                }
                            }

                            // Value shape sizes are recorded even for points at non-positive
                            // coordinates, so they can raise the largest size without being
                            // overlap-tested.
                            if (ra.getBounds().height > largestShapeHeight)
                            {
                                largestShapeHeight = ra.getBounds().height;
                            }
                            if (ra.getBounds().width > largestShapeWidth)
                            {
                                largestShapeWidth = ra.getBounds().width;
                            }

                            // If the axis has labels also get these label widths
                            AxisPoint ptLabel = axisPointLabels.get(pt);
                            if (ptLabel != null)
                            {
                                Shape ra2 = ptLabel.getShape();
                                if (ra2 != null)
                                {
                                    // If depth is > 1 iterate through previous depth entries and check for overlap
                                    if (labelDepth > 1)
                                    {
                                        // Iterate through all prior entries checking for overlap
                                        for (int j = 0; j < i; j++)
                                        {
                                            // Label shapes at depth above 1 are compared with the
                                            // labels of the same column in earlier rows, found
                                            // through those rows' value points.
                                            if (j > -1 && j < depthAxisPoints.length)
                                            {
                                                // This is the same lookup as in the type 17 branch,
                                                // by the earlier row's value point.
                                                AxisPoint lastPt = axisPointLabels.get(depthAxisPoints[j][x]);
                                                if (lastPt != null)
                                                {
                                                    lastArea = lastPt.getShape();
                                                    if (ra2.intersects(lastArea.getBounds2D()))
                                                    {
                                                        hasOverlap = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if (lastArea != null)
                                        {
                                            if (ra2.intersects(lastArea.getBounds2D()))
                                            {
                                                hasOverlap = true;
                                            }
                                        }

                                        // After this, the next point's value shape is compared
                                        // with this label shape.
                                        lastArea = ra2;
                                    }

                                    if (ra2.getBounds().height > largestShapeHeight)
                                    {
                                        largestShapeHeight = ra2.getBounds().height;
                                    }
                                    if (ra2.getBounds().width > largestShapeWidth)
                                    {
                                        largestShapeWidth = ra2.getBounds().width;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        // The result is true if any comparison in either branch found an intersection; nothing
        // stops the scan early.
        return hasOverlap;
    }

    /**
     * Rebuilds depthAxisPoints and axisPointLabels from the chart's datasets for bar, stacked bar,
     * area, custom and horizontal bar charts; for other types depthAxisPoints is kept and the
     * label map is left empty. Values are formatted per tag with either the tag's decimal count or
     * the axis's number pattern. The font and colour of g are changed along the way.
     */
    @Override
    protected void buildAxisPoints(Graphics g)
    {
        // The map is emptied before the early return below, so after a call with no tags or rows
        // there are no axis labels while depthAxisPoints still holds the previous build.
        axisPointLabels.clear();
        int nTag = 1;
        double dYValue = 0.0D;
        int iLabelX = 0;
        int iLabelY = 0;

        int nTagCount = getChart().getTagCount();
        int nMaxRowCount = chart.determineMaxRowCount();
        // With zero tags or zero rows nothing is built, which also avoids the divisions by these
        // counts below.
        if (nTagCount == 0 || nMaxRowCount == 0)
        {
            return;
        } // No points for 0 rows, 0 tags.

        // Rows of stacked labels are this font height plus 4 pixels apart.
        int nLabelHeight = GUIUtilities.getMaxFontHeight(getFont());

        int BAR_GROUP_SPACING = getChart().getBarGroupSpacing();
        int BAR_MARGIN_SPACING = getChart().getBarMarginSpacing();
        int BAR_SPACING = getChart().getBarSpacing();
        int nChartType = getChart().getEnumeratedChartType();

        switch (nChartType)
        {
            // Bar charts create one value point per row and per assigned tag that has data in that
            // row, all at 0,0; translatePoints sets their coordinates from the same group and bar
            // widths computed here.
            case ChartConstants.BAR_CHART_TYPE:
                // Add the page margin spacing
                int nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                // Each section of label to group is linked to a row in the tab arrays.
                int nGroupWidth = nAvailableWidth / nMaxRowCount;

                // Width 400, margin 10, 4 rows, 2 tags and group spacing 8 give 380 available, 95
                // per group and (95 - 8) / 2 = 43 per tag; bar spacing 4 leaves a 39-pixel bar.
                // Narrow groups are clamped to 1 pixel instead of zero or a negative width.
                int nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nTagCount;
                if (nWidth < 1)
                {
                    nWidth = 1; // Ensure minimum size for display.
                }

                int nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1; // Minimum space
                }

                int nOffsets;
                String strBarValue;
                // Place the text in the only row
                iLabelY = 0;
                iLabelX = 0;

                // Tag n goes in column n - 1 of its row, so a cell can be found from row and tag
                // alone.
                depthAxisPoints = new AxisPoint[nMaxRowCount][32 + 1];

                for (int i = 0; i < nMaxRowCount; i++)
                {
                    for (nTag = 1; nTag <= 32; nTag++)
                    {
                        // A fresh NumberFormat is taken for each tag. An empty pattern fixes the
                        // fraction digits to the tag's decimals, so 2 decimals format 3.14159 as
                        // 3.14; a non-empty pattern is applied to a DecimalFormat instead.
                        NumberFormat nf = chart.getNumberFormatInstance();
                        if (getNumberFormat().equals(""))
                        {
                            nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                            nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                        }
                        else
                        {
                            nf = chart.getDecimalFormatInstance();
                            ((DecimalFormat)nf).applyPattern(getNumberFormat());
                        }

                        // Unassigned tags and rows beyond a tag's number of data points (jagged
                        // datasets) leave the cell null, and later passes skip null cells.
                        if (getChart().isTagAssigned(nTag))
                        {
                            // Iterate through the number of points (also check for jagged lines)
                            if (i < getChart().getYDataset(nTag).getNumberOfDataPoints())
                            {
                                int iX = 0;
                                dYValue = getChart().getRawYDataValueAt(nTag, i);
                                // Values rejected by GUIUtilities.isValid are shown as N/A.
                                if (GUIUtilities.isValid(dYValue))
                                {
                                    strBarValue = nf.format(dYValue);
                                }
                                else
                                    strBarValue = "N/A";

                                // The value point is created with the current labelRotation, the
                                // multiline setting and the axis font.
                                depthAxisPoints[i][nTag - 1] = new AxisPoint(iLabelX, iLabelY, strBarValue, labelRotation, g, isAllowMultiline(), font);

                                if (getChart().getAxisLabelColumnCount() > 0)
                                {
                                    // Axis label texts are read at the 1-based row i + 1.
                                    strBarValue = getChart().getYDataset(nTag).getAxisLabelValue(i + 1);
                                    g.setFont(getFont());
                                    AxisPoint pt = new AxisPoint(isAllowMultiline());
                                    pt.setX(iLabelX);
                                    pt.setY(iLabelY);
                                    pt.setFormattedValue(strBarValue);
                                    pt.setRotationAngle(labelRotation);
                                    pt.calculateShape(g, font);
                                    // The label is keyed by the value point just created, which is
                                    // how translatePoints, checkForOverlap and drawAxis find it
                                    // again.
                                    axisPointLabels.put(depthAxisPoints[i][nTag - 1], pt);
                                }
                            }
                        }
                    }
                }

                break;
            case ChartConstants.STACKEDBAR_CHART_TYPE:
            case ChartConstants.AREA_CHART_TYPE:

                // Stacked bar and area charts get one value point per row, always in column 0,
                // showing the selected pen's value.
                depthAxisPoints = new AxisPoint[nMaxRowCount][32 + 1];
                // Add the page margin spacing
                nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                // Each section of label to group is linked to a row in the tab arrays.
                nGroupWidth = nAvailableWidth;

                // Each row gets an equal share of the whole width: 380 available, group spacing 8
                // and 4 rows give (380 - 8) / 4 = 93, and bar spacing 4 leaves an 89-pixel bar.
                nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nMaxRowCount;
                nBarWidth = nWidth - BAR_SPACING;

                if (nBarWidth < 1)
                {
                    nBarWidth = 1; // Minimum space.
                }

                int nBar = 0;
                // nTag stays 1, so formatting uses tag 1's decimals even though the value comes
                // from the selected pen.
                nTag = 1;

                // Iterate through the number of points (also check for jagged lines).
                int iX;
                for (int i = 0; i < nMaxRowCount; i++)
                {
                    // nOffsets cycles from 1 to the label depth across rows: depth 2 gives rows 0,
                    // 1 and 2 the offsets 1, 2 and 1, so neighbouring labels alternate between
                    // text rows.
                    nOffsets = nBar++ % getLabelDepth() + 1;
                    NumberFormat nf = chart.getNumberFormatInstance();
                    if (getNumberFormat().equals(""))
                    {
                        nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                        nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                    }
                    else
                    {
                        nf = chart.getDecimalFormatInstance();
                        ((DecimalFormat)nf).applyPattern(getNumberFormat());
                    }

                    dYValue = getChart().getRawYDataValueAt(getChart().getSelectedPen(), i);
                    // Here N/A is chosen by equality with Double.MIN_VALUE, not by
                    // GUIUtilities.isValid as in the bar branch.
                    if (dYValue != Double.MIN_VALUE)
                    {
                        strBarValue = nf.format(dYValue);
                    }
                    else
                    {
                        strBarValue = "N/A";
                    }

                    g.setFont(getFont());
                    // We want to place the data under its corresponding label.
                    iX = BAR_MARGIN_SPACING + (i * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                    // With bounds x 0 and the example widths above, row 2 starts at iX 10 + 186 +
                    // 4 + 2 = 202, so iBarX is 203.
                    int iBarX = getBounds().x + iX + 1;
                    // The text is centred on the bar: a 30-pixel text at iBarX 203 and bar width
                    // 89 starts at 203 + 44 - 15 = 232.
                    iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                    // The value text sits nOffsets row pitches below the top: offset 2 with font
                    // height 14 gives y + 36.
                    iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                    g.setColor(getChart().getPenColor(getChart().getSelectedPen()));
                    depthAxisPoints[i][nTag - 1] = new AxisPoint(iLabelX, iLabelY, strBarValue, labelRotation, g, isAllowMultiline(), font);

                    // Get the axis label detail and add this to beneath group.
                    if (getChart().getAxisLabelColumnCount() > 0)
                    {
                        // The axis label also comes from the selected pen's dataset, at the
                        // 1-based row i + 1.
                        String strBarXValue = getChart().getYDataset(getChart().getSelectedPen()).getAxisLabelValue(i + 1);

                        g.setFont(getFont());
                        // We want to place the data under its corresponding label.
                        iX = BAR_MARGIN_SPACING + (i * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                        iBarX = getBounds().x + iX + 1;
                        iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarXValue) / 2;
                        if (isShowLabels())
                        {
                            // With value labels shown the axis label goes below all
                            // getLabelDepth() value rows; otherwise it takes the value rows'
                            // place.
                            iLabelY = getBounds().y + (getLabelDepth() + nOffsets) * (4 + nLabelHeight);
                        }
                        else
                        {
                            iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                        }
                        g.setColor(getLabelColor());

                        AxisPoint pt = new AxisPoint(isAllowMultiline());
                        pt.setX(iLabelX);
                        pt.setY(iLabelY);
                        pt.setFormattedValue(strBarXValue);
                        pt.setRotationAngle(labelRotation);
                        pt.calculateShape(g, font);
                        // The label is keyed by the column 0 value point of the same row.
                        axisPointLabels.put(depthAxisPoints[i][nTag - 1], pt);
                    }
                }
                break;
            case ChartConstants.CUSTOM_CHART_TYPE:
                // Custom charts create points only for some rows and only while tag 1 is assigned.
                // The two branches differ only in the axis label text: dataset 1 at i + 1, or the
                // chart's getAxisLabelValue(i).
                if (chart.isFirstDatasetDeterminesLabels())
                {
                    // Only column 0 is filled, so each row has at most one value point.
                    depthAxisPoints = new AxisPoint[nMaxRowCount][32 + 1];
                    nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                    nTag = 1; // Use first set of data only for pareto chart.
                    // Each section of label to group is linked to a row in the tab arrays.
                    nGroupWidth = nAvailableWidth / nMaxRowCount;
                    for (int i = 0; i < nMaxRowCount; i++)
                    {
                        if (getChart().isTagAssigned(1))
                        {
                            nOffsets = i % getLabelDepth() + 1;
                            // A row gets a point when it is the first row, when it is the last row
                            // and there are no more rows than getTicksPerLabel(), or when its
                            // index is a multiple of getTicksPerLabel(). With 7 rows and 3 ticks
                            // per label rows 0, 3 and 6 are labelled; with 2 rows and 3 ticks per
                            // label both rows are.
                            if ((i + 1) == 1 || ((i + 1) == nMaxRowCount && nMaxRowCount <= getTicksPerLabel())
                                || ((i + 1) - 1) % getTicksPerLabel() == 0)
                            {
                                // Set up a label if enabled else blank label
                                if (isShowLabels())
                                {
                                    // The value text is the 1-based row number, not a data value.
                                    strBarValue = Integer.toString(i + 1);
                                    // Align label right side with group.
                                    iLabelX = getBounds().x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2)
                                              - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                    iLabelY = getBounds().y + nOffsets * (nLabelHeight + 4);

                                    if (isShowTicks())
                                    {
                                        iLabelY += 12;
                                    }
                                    g.setFont(getFont());
                                    g.setColor(getLabelColor());
                                    // The point is created at 1,1; translatePoints sets its
                                    // position from the group centre.
                                    depthAxisPoints[i][nTag - 1] = new AxisPoint(1, 1, strBarValue, labelRotation, g, isAllowMultiline(), font);
                                }
                                else // Display blank label to keep bars aligned.
                                {
                                    // With labels hidden the cell still gets an empty-text point,
                                    // so the axis label below still has a value point to be keyed
                                    // by.
                                    depthAxisPoints[i][nTag - 1] = new AxisPoint(1, 1, "", labelRotation, g, isAllowMultiline(), font);
                                }

                                // Get the axis label detail and add this to beneath group.
                                if (getChart().getAxisLabelColumnCount() > 0)
                                {
                                    // The axis label text is dataset 1's value at the 1-based row.
                                    strBarValue = getChart().getYDataset(1).getAxisLabelValue(i + 1);

                                    // Align label right side with group.
                                    iLabelX = getBounds().x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2)
                                              - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                    // If labels are hidden then set up label at first position.
                                    if (isShowLabels())
                                    {
                                        iLabelY = getBounds().y + (getLabelDepth() + nOffsets) * (4 + nLabelHeight);
                                    }
                                    else
                                    {
                                        iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                                    }
                                    if (isShowTicks())
                                    {
                                        iLabelY += 12;
                                    }
                                    g.setFont(getFont());
                                    g.setColor(getLabelColor());
                                    AxisPoint pt = new AxisPoint(isAllowMultiline());
                                    // The label starts at -1,-1 with rotation 0; translatePoints
                                    // sets its position and the axis rotation.
                                    pt.setX(-1);
                                    pt.setY(-1);
                                    pt.setFormattedValue(strBarValue);
                                    pt.setRotationAngle(0);
                                    pt.calculateShape(g, font);
                                    axisPointLabels.put(depthAxisPoints[i][nTag - 1], pt);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Same row selection and point creation as the branch above.
                    depthAxisPoints = new AxisPoint[nMaxRowCount][32 + 1];
                    nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                    nTag = 1; // Use first set of data only for pareto chart.
                    // Each section of label to group is linked to a row in the tab arrays.
                    nGroupWidth = nAvailableWidth / nMaxRowCount;
                    for (int i = 0; i < nMaxRowCount; i++)
                    {
                        if (getChart().isTagAssigned(1))
                        {
                            nOffsets = i % getLabelDepth() + 1;
                            if ((i + 1) == 1 || ((i + 1) == nMaxRowCount && nMaxRowCount <= getTicksPerLabel())
                                                                            || ((i + 1) - 1) % getTicksPerLabel() == 0)
                            {
                                // Set up a label if enabled else blank label
                                if (isShowLabels())
                                {
                                    strBarValue = Integer.toString(i + 1);
                                    // Align label right side with group.
                                    iLabelX = getBounds().x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2)
                                               - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                    iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);

                                    if (isShowTicks())
                                    {
                                        iLabelY += 12;
                                    }
                                    g.setFont(getFont());
                                    g.setColor(getLabelColor());
                                    depthAxisPoints[i][nTag - 1] = new AxisPoint(1, 1, strBarValue, labelRotation, g, isAllowMultiline(), font);
                                }
                                else // Display blank label to keep bars aligned.
                                {
                                    depthAxisPoints[i][nTag - 1] = new AxisPoint(1, 1, "", labelRotation, g, isAllowMultiline(), font);
                                }

                                // Get the axis label detail and add this to beneath group.
                                if (getChart().getAxisLabelColumnCount() > 0)
                                {
                                    // The label text comes from the chart at the 0-based row i.
                                    strBarValue = chart.getAxisLabelValue(i);

                                    // Align label right side with group.
                                    iLabelX = getBounds().x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2)
                                              - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                    // If labels are hidden then set up label at first position.
                                    if (isShowLabels())
                                    {
                                        iLabelY = getBounds().y + (getLabelDepth() + nOffsets) * (4 + nLabelHeight);
                                    }
                                    else
                                    {
                                        iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                                    }
                                    if (isShowTicks())
                                    {
                                        iLabelY += 12;
                                    }
                                    g.setFont(getFont());
                                    g.setColor(getLabelColor());
                                    AxisPoint pt = new AxisPoint(isAllowMultiline());
                                    pt.setX(-1);
                                    pt.setY(-1);
                                    pt.setFormattedValue(strBarValue);
                                    pt.setRotationAngle(0);
                                    pt.calculateShape(g, font);
                                    axisPointLabels.put(depthAxisPoints[i][nTag - 1], pt);
                                }
                            }
                        }
                    }
                }
                break;
            // Horizontal bar charts lay groups out along the bounds' height instead of the width.
            case ChartConstants.HORIZONTAL_BAR_CHART_TYPE:
                // Add the page margin spacing
                nAvailableWidth = getBounds().height - (2 * BAR_MARGIN_SPACING);
                // Each section of label to group is linked to a row in the tab arrays.
                nGroupWidth = nAvailableWidth / nMaxRowCount;

                // Same group and bar width formulas as the bar branch, applied to the height.
                nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nTagCount;
                if (nWidth < 1)
                {
                    nWidth = 1; // Ensure minimum size for display.
                }

                nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1; // Minimum space
                }

                // Every assigned tag with data in a row gets a cell in column tag - 1.
                depthAxisPoints = new AxisPoint[nMaxRowCount][32 + 1];

                for (int i = 0; i < nMaxRowCount; i++)
                {
                    for (nTag = 1; nTag <= 32; nTag++)
                    {
                        NumberFormat nf = chart.getNumberFormatInstance();
                        if (getNumberFormat().equals(""))
                        {
                            nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                            nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                        }
                        else
                        {
                            nf = chart.getDecimalFormatInstance();
                            ((DecimalFormat)nf).applyPattern(getNumberFormat());
                        }

                        // The point is created even with labels hidden, so an axis label can still
                        // be keyed by it.
                        if (getChart().isTagAssigned(nTag) && i < getChart().getYDataset(nTag).getNumberOfDataPoints())
                        {
                            dYValue = getChart().getRawYDataValueAt(nTag, i);
                            // Blank value label when labels are hidden
                            String labelValue;
                            if (isShowLabels())
                            {
                                // Invalid values are shown as N/A.
                                if (GUIUtilities.isValid(dYValue))
                                {
                                    strBarValue = nf.format(dYValue);
                                }
                                else
                                {
                                    strBarValue = "N/A";
                                }
                                labelValue = strBarValue;
                            }
                            else
                            {
                                // With labels hidden the value text is empty.
                                labelValue = "";
                            }

                            // Value points start at -1,-1, which keeps them out of the value-shape
                            // overlap test in checkForOverlap until translatePoints places them.
                            AxisPoint labelPoint = new AxisPoint(-1, -1, labelValue, labelRotation, g, isAllowMultiline(), font);
                            depthAxisPoints[i][nTag - 1] = labelPoint;

                            if (getChart().getAxisLabelColumnCount() > 0)
                            {
                                // The axis label is read at the 1-based row and created with
                                // rotation 0.
                                strBarValue = getChart().getYDataset(nTag).getAxisLabelValue(i + 1);
                                AxisPoint pt2 = new AxisPoint(isAllowMultiline());
                                pt2.setX(-1);
                                pt2.setY(-1);
                                pt2.setFormattedValue(strBarValue);
                                pt2.setRotationAngle(0);
                                pt2.calculateShape(g, font);
                                // The label is keyed by the value point of the same row and tag.
                                axisPointLabels.put(labelPoint, pt2);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        } // End switch for chart type
    }

    /**
     * Positions the points stored by buildAxisPoints and recalculates their shapes, for the same
     * chart types; other types are left as they are. It reads depthAxisPoints by row and tag
     * column, so it expects them built for the current row count. Group and bar widths follow the
     * same formulas as in buildAxisPoints.
     */
    @Override
    public void translatePoints(Graphics g)
    {
        Rectangle rectLimits = getBounds();
        int iBarX = 0;
        double dYValue = 0.0D;
        int iLabelX = 0;
        int iLabelY = 0;

        int nTagCount = getChart().getTagCount();
        int nMaxRowCount = getChart().determineMaxRowCount();
        // Without tags or rows nothing is positioned, which also avoids the divisions below.
        if (nTagCount == 0 || nMaxRowCount == 0)
        {
            return;
        } // No points for 0 rows, 0 tags.

        int nMaxFontHeight = GUIUtilities.getMaxFontHeight(getFont());

        int BAR_GROUP_SPACING = getChart().getBarGroupSpacing();
        int BAR_MARGIN_SPACING = getChart().getBarMarginSpacing();
        int BAR_SPACING = getChart().getBarSpacing();
        int nChartType = getChart().getEnumeratedChartType();

        switch (nChartType)
        {
            // Bar charts place each stored value point over its bar and its axis label below it.
            case ChartConstants.BAR_CHART_TYPE:
                // Add the page margin spacing
                int nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                // Each section of label to group is linked to a row in the tab arrays.
                int nGroupWidth = nAvailableWidth / nMaxRowCount;

                int nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nTagCount;
                if (nWidth < 1)
                {
                    nWidth = 1; // Ensure minimum size for display.
                }

                int nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1; // Minimum space
                }

                int nOffsets;
                int nBar = 0;

                // Pre-calculate the axis points for each label
                for (int i = 0; i < nMaxRowCount; i++)
                {
                    int nSlot = 0;
                    for (int nTag = 1; nTag <= 32; nTag++)
                    {
                        // nSlot is the rank of nTag among assigned tags, counted before the null
                        // check: with tags 1 and 3 assigned, tag 3 gets slot 2 and sits directly
                        // after tag 1's bar.
                        if (getChart().isTagAssigned(nTag)) ++nSlot;
                        AxisPoint axisPoint = depthAxisPoints[i][nTag - 1];
                        if (axisPoint == null) continue;
                        // This is the start of a bar within its group, the same formula that
                        // BarDetailsRenderer uses for drawn bars, by the tag's rank among the
                        // assigned tags. For example, margin 10, group 100, bar 20, group spacing
                        // 8 and spacing 4 give, for row 1 and slot 2, 10 + 100 + 20 + 4 + 2 = 136.
                        int iX = BAR_MARGIN_SPACING + (i * nGroupWidth) + ((nSlot - 1) * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                        iBarX = rectLimits.x + iX + 1;
                        // nBar is not reset per row, so offsets cycle over all positioned points
                        // in row order: three bars per row at depth 2 give 1, 2, 1 in row 0 and 2,
                        // 1, 2 in row 1.
                        nOffsets = nBar++ % getLabelDepth() + 1;

                        if (isHorizontalAxis())
                        {
                            if (labelRotation == 0) // Align to middle of bar
                            {
                                iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), axisPoint.getFormattedValue()) / 2;
                            }
                            else // Align to start of bar
                            {
                                // Rotated text on a horizontal axis is anchored at the bar's
                                // centre instead of being centred by its width.
                                iLabelX = iBarX + (nBarWidth / 2);
                            }
                        }
                        else
                        {
                            // On a vertical axis the text is always centred on the bar.
                            iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), axisPoint.getFormattedValue()) / 2;
                        }
                        // Rotation is re-applied so a labelRotation changed since buildAxisPoints
                        // is used for the shape.
                        axisPoint.setRotationAngle(labelRotation);
                        axisPoint.calculateShape(g, font);
                        if (labelRotation == 0)
                        {
                            // Unrotated value rows are one font height plus 4 apart.
                            iLabelY = rectLimits.y + nOffsets * (4 + nMaxFontHeight);
                        }
                        else
                        {
                            // Rotated rows are a quarter font height apart: font height 16 and
                            // offset 2 give y + 8.
                            iLabelY = rectLimits.y + nOffsets * (nMaxFontHeight / 4);
                        }

                        axisPoint.setX(iLabelX);
                        axisPoint.setY(iLabelY);

                        // The tag number is compared with the number of stored labels, so with an
                        // empty map no label is positioned, and a tag number above the label count
                        // skips its label.
                        if (nTag <= axisPointLabels.size())
                        {
                            // The lookup uses the value point as key; the code below assumes it
                            // returns a label.
                            AxisPoint axisLabelPoint = axisPointLabels.get(axisPoint);
                            if (labelRotation == 0)
                            {
                                // Unrotated labels are centred on the bar, using the widest line
                                // for multiline labels.
                                iLabelX = iBarX + (nBarWidth / 2);
                                if (axisLabelPoint.isMultiline())
                                {
                                    int longestStrWidth = 0;
                                    String[] f = axisLabelPoint.getMultilineFormattedValue();
                                    for (int j = 0, n = f.length; j < n; j++)
                                    {
                                        int val = AppletUIUtilities.getStringWidth(getFont(), f[j]);
                                        if (val > longestStrWidth)
                                        {
                                            longestStrWidth = val;
                                        }
                                    }
                                    iLabelX -= (longestStrWidth / 2);
                                }
                                else
                                {
                                    iLabelX -= AppletUIUtilities.getStringWidth(getFont(), axisLabelPoint.getFormattedValue()) / 2;
                                }
                            }
                            else
                            {
                                // Rotated labels start at the bar centre.
                                iLabelX = iBarX + (nBarWidth / 2);
                            }
                            // Label y is built up from the axis top.
                            iLabelY = getBounds().y;

                            // determine the position of the label based on the linked ticks
                            if (isShowLabels())
                            {
                                int margin = 0;
                                // Unrotated labels get half a font height more margin.
                                if (labelRotation == 0) margin += nMaxFontHeight / 2;
                                if (axisLabelPoint.isMultiline())
                                {
                                    // With value labels shown the axis label goes below them:
                                    // depth 2, offset 1 and font height 14, unrotated, give 2 + 12
                                    // + 14 + 7 = 35 below the top. Multiline and single-line
                                    // labels get the same value.
                                    iLabelY += 2 + (getLabelDepth() + nOffsets) * 4 + nMaxFontHeight + margin;
                                }
                                else
                                {
                                    iLabelY += 2 + (getLabelDepth() + nOffsets) * 4 + nMaxFontHeight + margin;
                                }
                            }
                            else
                            {
                                // With value labels hidden the label is 4 pixels plus offset font
                                // heights down.
                                iLabelY += 4;
                                if (axisLabelPoint.isMultiline())
                                {
                                    // Multiline labels step two font heights per offset less one:
                                    // font height 14 gives 18 at offset 1 either way, but 46
                                    // instead of 32 at offset 2.
                                    iLabelY -= nMaxFontHeight;
                                    iLabelY += nMaxFontHeight * 2 * nOffsets;
                                }
                                else
                                {
                                    iLabelY += nMaxFontHeight * nOffsets;
                                }
                            }
                            axisLabelPoint.setX(iLabelX);
                            axisLabelPoint.setY(iLabelY);
                            axisLabelPoint.setRotationAngle(labelRotation);
                            axisLabelPoint.calculateShape(g, font);
                        }
                    }
                }
                break;
            // Stacked bar and area charts place one value label per row; buildAxisPoints fills
            // only column 0 for them, so only tag 1 passes the null check.
            case ChartConstants.STACKEDBAR_CHART_TYPE:
            case ChartConstants.AREA_CHART_TYPE:
                // Add the page margin spacing
                nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                // Each section of label to group is linked to a row in the tab arrays.
                nGroupWidth = nAvailableWidth;

                // Rows share the whole available width as in buildAxisPoints.
                nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nMaxRowCount;

                nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1; // Minimum space.
                }

                int nTag = 1;

                // Iterate through the number of points (also check for jagged lines).
                for (int i = 0; i < nMaxRowCount; i++)
                {
                    for (nTag = 1; nTag <= 32; nTag++)
                    {
                        int tagIndex = nTag - 1;
                        // Cells outside the stored array are skipped, so a row count above the
                        // stored row count does not index past it.
                        if (i < 0 || i >= depthAxisPoints.length || tagIndex < 0 || tagIndex >= depthAxisPoints[i].length)
                        {
                            continue;
                        }
                        AxisPoint axisPoint = depthAxisPoints[i][tagIndex];
                        // The offset follows the row, as in buildAxisPoints.
                        nOffsets = i % getLabelDepth() + 1;

                        if (axisPoint == null) continue;
                        // With labels hidden value points keep the text and position set by
                        // buildAxisPoints.
                        if (isShowLabels())
                        {
                            NumberFormat nf = chart.getNumberFormatInstance();
                            if (getNumberFormat().equals(""))
                            {
                                nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                                nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                            }
                            else
                            {
                                nf = chart.getDecimalFormatInstance();
                                ((DecimalFormat)nf).applyPattern(getNumberFormat());
                            }

                            // The value is re-read and formatted only to measure its width for
                            // centring; the point's own text is not changed.
                            dYValue = getChart().getRawYDataValueAt(getChart().getSelectedPen(), i);
                            String strBarValue;
                            if (dYValue != Double.MIN_VALUE)
                            {
                                strBarValue = nf.format(dYValue);
                            }
                            else
                            {
                                strBarValue = "N/A";
                            }

                            g.setFont(getFont());

                            int iX = BAR_MARGIN_SPACING + (i * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                            iBarX = getBounds().x + iX + 1;

                            if (labelRotation == 0)
                            {
                                // Unrotated values are centred on the bar and placed offset row
                                // pitches below the top.
                                iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                iLabelY = getBounds().y + nOffsets * (4 + nMaxFontHeight);
                            }
                            else
                            {
                                if (isVerticalAxis())
                                {
                                    // Rotated labels on a vertical axis are moved left by twice
                                    // the text width plus 50 pixels from the bar centre; on a
                                    // horizontal axis they stay centred.
                                    iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) * 2 - 50;
                                }
                                else
                                {
                                    iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                }
                                // Rotated rows are a quarter font height apart.
                                iLabelY = getBounds().y + nOffsets * (nMaxFontHeight / 4);
                            }

                            // The stored x is one pixel right of the computed start.
                            axisPoint.setX(iLabelX + 1);
                            axisPoint.setY(iLabelY);
                            axisPoint.setRotationAngle(labelRotation);
                            axisPoint.calculateShape(g, font);
                        }

                        // For a stacked bar chart the X values are the same, independent of
                        // the data function.
                        if (getChart().getAxisLabelColumnCount() > 0)
                        {
                            // The axis label text is read only for centring; the label point keeps
                            // the text stored by buildAxisPoints.
                            String strBarValue = getChart().getYDataset(getChart().getSelectedPen()).getAxisLabelValue(i + 1);

                            g.setFont(getFont());

                            int iX = BAR_MARGIN_SPACING + (i * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                            iBarX = getBounds().x + iX + 1;

                            iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                            // If labels are hidden then set up label at first position.
                            if (isShowLabels())
                            {
                                // With value labels shown the axis label sits below all value
                                // rows, otherwise in the first rows.
                                iLabelY = getBounds().y + (getLabelDepth() + nOffsets) * (4 + nMaxFontHeight);
                            }
                            else
                            {
                                iLabelY = getBounds().y + nOffsets * (4 + nMaxFontHeight);

                            }
                            g.setColor(getLabelColor());
                            // As in the bar branch, labels are positioned only while the tag
                            // number does not exceed the number of stored labels, and a missing
                            // label is skipped.
                            if (nTag <= axisPointLabels.size())
                            {
                                AxisPoint axisLabelPoint = axisPointLabels.get(axisPoint);
                                if (axisLabelPoint != null)
                                {
                                    axisLabelPoint.setX(iLabelX);
                                    axisLabelPoint.setY(iLabelY);
                                    axisLabelPoint.setRotationAngle(labelRotation);
                                    axisLabelPoint.calculateShape(g, font);
                                }
                            }
                        }
                    }
                }
                break;
            // Custom charts place value and axis labels at each row's group centre: 380 available
            // over 4 rows gives 95-pixel groups, so row 1's centre is x + 10 + 190 - 47 = x + 153.
            case ChartConstants.CUSTOM_CHART_TYPE:
                // The pareto chart will always label each bar group.
                // Add the page margin spacing
                nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                // Each section of label to group is linked to a row in the tab arrays.
                nGroupWidth = nAvailableWidth / nMaxRowCount;
                // Both branches position the same stored points; they differ in axis label text
                // handling and vertical offsets.
                if (chart.isFirstDatasetDeterminesLabels())
                {
                    for (int i = 0; i < nMaxRowCount; i++)
                    {
                        for (nTag = 1; nTag <= 32; nTag++)
                        {
                            AxisPoint axisPoint = depthAxisPoints[i][nTag - 1];
                            if (axisPoint == null) continue;

                            // The offset cycles with the row index from 1 to the label depth.
                            nOffsets = i % getLabelDepth() + 1;

                            // Same row test as in buildAxisPoints.
                            if ((i + 1) == 1 || ((i + 1) == nMaxRowCount && nMaxRowCount <= getTicksPerLabel())
                                                                            || ((i + 1) - 1) % getTicksPerLabel() == 0)
                            {
                                // Set up a label if enabled
                                if (isShowLabels())
                                {
                                    // The row number is re-derived only to measure its width for
                                    // centring.
                                    String strBarValue = Integer.toString(i + 1);
                                    // Align label right side with group.
                                    iLabelX = rectLimits.x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2)
                                              - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                    // Value text is offset row pitches below the top, plus 12 more
                                    // below tick marks.
                                    iLabelY = rectLimits.y + nOffsets * (nMaxFontHeight + 4);

                                    if (isShowTicks())
                                    {
                                        iLabelY += 12;
                                    }

                                    axisPoint.setX(iLabelX);
                                    axisPoint.setY(iLabelY);
                                    axisPoint.setRotationAngle(labelRotation);
                                    axisPoint.calculateShape(g, font);
                                }

                                // And get the axis label detail and add this to beneath group.
                                if (nTag <= axisPointLabels.size())
                                {
                                    // The axis label is found through the value point; the lookup
                                    // is used below without a null check.
                                    AxisPoint axisLabelPoint = axisPointLabels.get(axisPoint);
                                    String strBarValue;
                                    // The text is re-read from dataset 1 at the 1-based row for
                                    // measuring and shortening.
                                    strBarValue = getChart().getYDataset(1).getAxisLabelValue(i + 1);
                                    if (labelRotation == 0)
                                    {
                                        // Shorten the label until it fits the group width
                                        int strBarValueLength = AppletUIUtilities.getStringWidth(getFont(), strBarValue);
                                        // When the axis label is wider than the group, prefixes
                                        // are tried from one character shorter downwards and the
                                        // first that fits is written back to dataset 1, so later
                                        // calls of buildAxisPoints read the shortened text. For
                                        // example, 7 characters of 10 pixels each in a 50-pixel
                                        // group: 6 characters at 60 pixels are too wide, 5 at 50
                                        // fit.
                                        if (strBarValueLength > nGroupWidth && nGroupWidth > 0)
                                        {
                                            for (int k = strBarValue.length() - 1; k >= 0; k--)
                                            {
                                                String tmp = strBarValue.substring(0, k);
                                                int len = AppletUIUtilities.getStringWidth(getFont(), tmp);
                                                if (len <= nGroupWidth)
                                                {
                                                    getChart().getYDataset(1).setAxisLabelValue(i + 1, tmp);
                                                    strBarValue = tmp;
                                                    break;
                                                }
                                            }
                                        }

                                        // The possibly shortened text is centred on the group.
                                        iLabelX = rectLimits.x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2)
                                                    - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;

                                        // The label may not start left of its group's left edge,
                                        // which matters when a centred text is still wider than
                                        // half the group.
                                        int minLabelX = rectLimits.x + BAR_MARGIN_SPACING + (i * nGroupWidth);
                                        if (iLabelX < minLabelX) iLabelX = minLabelX;
                                    }
                                    else
                                    {
                                        // Rotated labels start 4 pixels right of the group centre.
                                        iLabelX = rectLimits.x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2) + 4;
                                    }

                                    // If labels are hidden then set up label at first position.
                                    if (isShowLabels())
                                    {
                                        // With value labels shown the axis label goes below all
                                        // value rows.
                                        iLabelY = rectLimits.y + (getLabelDepth() + nOffsets) * (4 + nMaxFontHeight);
                                    }
                                    else
                                    {
                                        iLabelY = rectLimits.y + nOffsets * (4 + nMaxFontHeight);
                                    }

                                    // Rotated labels move down by half the value shape's height
                                    // plus 2, so the value point's shape must be set.
                                    if (labelRotation != 0)
                                    {
                                        iLabelY += axisPoint.getShape().getBounds().height / 2 + 2;
                                    }

                                    if (isShowTicks())
                                    {
                                        // Tick marks push the label 12 pixels further down.
                                        iLabelY += 12;
                                    }
                                    axisLabelPoint.setX(iLabelX);
                                    axisLabelPoint.setY(iLabelY);
                                    axisLabelPoint.setRotationAngle(labelRotation);
                                    axisLabelPoint.calculateShape(g, font);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // In this branch the axis label text comes from chart.getAxisLabelValue(i) and
                    // is only measured, never shortened.
                    for (int i = 0; i < nMaxRowCount; i++)
                    {
                        for (nTag = 1; nTag <= 32; nTag++)
                        {
                            AxisPoint axisPoint = depthAxisPoints[i][nTag - 1];
                            if (axisPoint == null) continue;

                            nOffsets = i % getLabelDepth() + 1;

                            if ((i + 1) == 1 || ((i + 1) == nMaxRowCount && nMaxRowCount <= getTicksPerLabel())
                                                                            || ((i + 1) - 1) % getTicksPerLabel() == 0)
                            {
                                // Set up a label if enabled
                                if (isShowLabels())
                                {
                                    String strBarValue = Integer.toString(i + 1);
                                    // Align label right side with group.
                                    iLabelX = rectLimits.x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2)
                                              - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                    iLabelY = rectLimits.y + nOffsets * (nMaxFontHeight + 4);

                                    if (isShowTicks())
                                    {
                                        iLabelY += 12;
                                    }
                                    axisPoint.setX(iLabelX);
                                    axisPoint.setY(iLabelY);
                                    axisPoint.setRotationAngle(labelRotation);
                                    axisPoint.calculateShape(g, font);
                                }

                                // And get the axis label detail and add this to beneath group.
                                if (nTag <= axisPointLabels.size())
                                {
                                    AxisPoint axisLabelPoint = axisPointLabels.get(axisPoint);
                                    // The chart's own label text for the 0-based row.
                                    String strBarValue = getChart().getAxisLabelValue(i);

                                    if (isShowTicks())
                                    {
                                        iLabelY += 12;
                                    }
                                    if (labelRotation == 0)
                                    {
                                        // Unrotated labels are centred on the group by this text's
                                        // width.
                                        int strWidth = AppletUIUtilities.getStringWidth(getFont(), strBarValue);
                                        iLabelX = rectLimits.x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2) - strWidth / 2;
                                    }
                                    else
                                    {
                                        iLabelX = rectLimits.x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2) + 4;
                                        iLabelY += 2;
                                    }

                                    // If labels are hidden then set up label at first position.
                                    if (isShowLabels())
                                    {
                                        iLabelY = rectLimits.y + (getLabelDepth() + nOffsets) * (4 + nMaxFontHeight);
                                    }
                                    else
                                    {
                                        iLabelY = rectLimits.y + nOffsets * (4 + nMaxFontHeight);
                                    }

                                    // Vertical placement adds half the value shape's height, plus
                                    // 4 more when unrotated.
                                    if (labelRotation != 0)
                                    {
                                        iLabelY += axisPoint.getShape().getBounds().height / 2;
                                    }
                                    else
                                    {
                                        iLabelY += axisPoint.getShape().getBounds().height / 2 + 4;
                                    }
                                    axisLabelPoint.setX(iLabelX);
                                    axisLabelPoint.setY(iLabelY);
                                    axisLabelPoint.setRotationAngle(labelRotation);
                                    axisLabelPoint.calculateShape(g, font);
                                }
                            }
                        }
                    }
                }
                break;
            // Horizontal bars run down the axis, so bar positions use rectLimits.y and text x
            // comes from the right edge. Here iLabelY holds the x coordinate and iLabelX the y
            // coordinate, passed to setX and setY in that swapped order.
            case ChartConstants.HORIZONTAL_BAR_CHART_TYPE:

                // getLargestAxisPointSize recalculates every label shape with the current font
                // before measuring, so the alignment below uses current widths; it returns -1 for
                // an empty map.
                int largestAxisPointSize =  getLargestAxisPointSize(g);

                // Add the page margin spacing
                nAvailableWidth = getBounds().height - (2 * BAR_MARGIN_SPACING);
                // Each section of label to group is linked to a row in the tab arrays.
                nGroupWidth = nAvailableWidth / nMaxRowCount;
                // Same group and bar width formulas as in buildAxisPoints for this type.
                nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nTagCount;
                if (nWidth < 1)
                {
                    nWidth = 1;
                }
                nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1;
                }

                for (int i = 0; i < nMaxRowCount; i++)
                {
                    // As in the bar branch, nSlot is the tag's rank among assigned tags.
                    int nSlot = 0;
                    for (nTag = 1; nTag <= 32; nTag++)
                    {
                        if (getChart().isTagAssigned(nTag)) ++nSlot;
                        int tagIndex = nTag - 1;
                        // Cells outside the stored array are skipped.
                        if (i < 0 || i >= depthAxisPoints.length || tagIndex < 0 || tagIndex >= depthAxisPoints[i].length)
                        {
                            continue;
                        }
                        AxisPoint axisPoint = depthAxisPoints[i][tagIndex];

                        if (axisPoint == null) continue;
                        if (getChart().isTagAssigned(nTag))
                        {
                            if (i < getChart().getYDataset(nTag).getNumberOfDataPoints())
                            {
                                int iX = 0;
                                // By the tag's rank among the assigned tags, as
                                // HorizontalBarDetailsRenderer places the bars.
                                iX = BAR_MARGIN_SPACING + (i * nGroupWidth) + ((nSlot - 1) * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                                // The bar's start on the vertical run of the axis.
                                iBarX = rectLimits.y + iX + 1;

                                if (isShowLabels())
                                {
                                    if (getChart().getAxisLabelColumnCount() > 0)
                                    {
                                        // The value line is pushed one font height past the bar
                                        // centre when an axis label shares the bar, half a font
                                        // height otherwise.
                                        iLabelX = iBarX + (nBarWidth / 2) + nMaxFontHeight;
                                    }
                                    else
                                    {
                                        iLabelX = iBarX + (nBarWidth / 2) + nMaxFontHeight / 2;
                                    }
                                    // Value text is right-aligned 4 pixels inside the right edge:
                                    // bounds x 0, width 200 and a 40-pixel text give 156, stored
                                    // as x 157.
                                    iLabelY = rectLimits.x + rectLimits.width -
                                                               AppletUIUtilities.getStringWidth(getFont(), depthAxisPoints[i][tagIndex].getFormattedValue()) -
                                                               4;

                                    depthAxisPoints[i][nTag - 1].setX(iLabelY + 1);
                                    depthAxisPoints[i][nTag - 1].setY(iLabelX);
                                    depthAxisPoints[i][nTag - 1].setRotationAngle(labelRotation);
                                    depthAxisPoints[i][nTag - 1].calculateShape(g, font);
                                }

                                // And calculate the text position including label
                                if (getChart().getAxisLabelColumnCount() > 0)
                                {
                                    // The returned text is not stored; the label point keeps the
                                    // text from buildAxisPoints.
                                    getChart().getYDataset(nTag).getAxisLabelValue(i + 1);

                                    // Labels are positioned only while the tag number does not
                                    // exceed the number of stored labels.
                                    if (nTag <= axisPointLabels.size())
                                    {
                                        AxisPoint axisLabelPoint = axisPointLabels.get(axisPoint);

                                        // Align label to left of bar
                                        if (isShowLabels())
                                        {
                                            // With values shown the label line sits at the bar
                                            // centre, one font height from the value line.
                                            iLabelX = iBarX + (nBarWidth / 2);
                                        }
                                        else
                                        {
                                            // With values hidden, multiline labels start 4 pixels
                                            // before the bar centre and single-line labels half a
                                            // font height past it.
                                            if (axisLabelPoint.isMultiline())
                                            {
                                                iLabelX = iBarX + (nBarWidth / 2) - 4;
                                            }
                                            else
                                            {
                                                iLabelX = iBarX + (nBarWidth / 2) + nMaxFontHeight / 2;
                                            }
                                        }

                                        int rectX = rectLimits.x;
                                        int rectWidth = rectLimits.width;
                                        int labelAlign = 0;

                                        // labelAlign is 0 for multiline labels, so they share a
                                        // start, the right edge less the widest label and 4: width
                                        // 200 and widest 80 give 116.
                                        if (axisLabelPoint.isMultiline())
                                        {
                                            switch (labelAlign)
                                            {
                                                case 0:
                                                    // Aligned left
                                                    iLabelY = rectX + rectWidth - (largestAxisPointSize) - 4;

                                                    break;
                                                case 2:
                                                    // Aligned right
                                                    int dif = largestAxisPointSize - axisLabelPoint.getShape().getBounds().width;
                                                    iLabelY = rectX + rectWidth - (largestAxisPointSize) + dif - 4;
                                                    break;
                                                default:
                                                    // Aligned to the widest line
                                                    int strWidth = -1;
                                                    String[] labels = axisLabelPoint.getMultilineFormattedValue();
                                                    for (int j = 0, n = labels.length; j < n; j++)
                                                    {
                                                        int par = AppletUIUtilities.getStringWidth(getFont(), labels[j]);
                                                        if (par > strWidth) strWidth = par;
                                                    }
                                                    iLabelY = rectX + rectWidth - strWidth - 4;
                                                    break;
                                            }
                                        }
                                        else
                                        {
                                            // Single-line labels are set to alignment 2 and
                                            // right-aligned by their own width: a 50-pixel label
                                            // in width 200 starts at 146.
                                            labelAlign = 2;
                                            switch (labelAlign)
                                            {
                                                case 0:
                                                    // Aligned left
                                                    iLabelY = rectX + rectWidth - (largestAxisPointSize);

                                                    break;
                                                case 1:
                                                    // Aligned centrally
                                                    int dif = largestAxisPointSize - axisLabelPoint.getShape().getBounds().width;
                                                    iLabelY = rectX + rectWidth - (largestAxisPointSize) + dif - 4; // within the correct box
                                                    break;
                                                case 2:
                                                    // Aligned right
                                                    dif = largestAxisPointSize - axisLabelPoint.getShape().getBounds().width;
                                                    iLabelY = rectX + rectWidth - axisLabelPoint.getShape().getBounds().width - 4;
                                                    break;
                                                default:
                                                    iLabelY = rectX + rectWidth - (largestAxisPointSize) - 4;
                                            }
                                        }
                                        // x and y are swapped back here: the right-edge value
                                        // becomes x and the bar position y.
                                        axisLabelPoint.setX(iLabelY);
                                        axisLabelPoint.setY(iLabelX);
                                        axisLabelPoint.setRotationAngle(labelRotation);
                                        axisLabelPoint.calculateShape(g, font);

                                        // The label is stored again under the same value point it
                                        // was looked up with.
                                        axisPointLabels.put(depthAxisPoints[i][tagIndex], axisLabelPoint);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Paints value labels and axis labels. Bar, stacked bar, area, custom and horizontal bar
     * charts draw the points stored and positioned earlier; group bar, floating bar, variability
     * bar, waterfall and horizontal group bar charts format, position and draw text directly from
     * the datasets. Custom charts also get tick marks, and drawCustomLabels runs last unless there
     * are no tags or no rows.
     */
    @Override
    public void drawAxis(Graphics g)
    {
        int iBarX = 0;
        int iLabelX = 0;
        int iLabelY = 0;
        double dYValue = 0.0D;

        int nTagCount = getChart().getTagCount();
        int nMaxRowCount = getChart().determineMaxRowCount();
        // Nothing, not even the custom labels, is drawn without tags or rows.
        if (nTagCount == 0 || nMaxRowCount == 0)
        { // Return if no tags or points
            return;
        }

        // Row pitch for directly drawn labels is this font height plus 4.
        int nLabelHeight = GUIUtilities.getMaxFontHeight(getFont());

        int BAR_GROUP_SPACING = getChart().getBarGroupSpacing();
        int BAR_MARGIN_SPACING = getChart().getBarMarginSpacing();
        int BAR_SPACING = getChart().getBarSpacing();
        int nChartType = getChart().getEnumeratedChartType();

        switch (nChartType)
        {
            // Bar charts draw the stored points; skipped cells are null.
            case ChartConstants.BAR_CHART_TYPE:
                // Pre-calculated axis points - go through and draw the labels.

                // Iterate through the rows (tags)
                for (int x = 0, n = depthAxisPoints.length; x < n; x++)
                {
                    for (int j = 0, m = depthAxisPoints[x].length; j < m; j++)
                    {
                        AxisPoint pt = depthAxisPoints[x][j];
                        if (pt == null) continue;
                        if (bShowLabels)
                        {
                            // Value text uses the pen colour of tag j + 1, matching the column
                            // layout, and its axis label the label colour.
                            drawAxisValue((Graphics2D)g, pt, labelRotation, getChart().getPenColor(j + 1));
                        }

                        AxisPoint labelPt = axisPointLabels.get(pt);
                        if (labelPt != null)
                        {
                            drawAxisValue((Graphics2D)g, labelPt, labelRotation, getLabelColor());
                        }
                    }
                }
                break;
            // Group bar charts give each assigned tag a group and each row a bar slot within it:
            // 380 available and 2 tags give 190-pixel groups, and 4 rows with group spacing 8 give
            // (190 - 8) / 4 = 45-pixel slots.
            case ChartConstants.GROUPBAR_CHART_TYPE:
                // Add the page margin spacing
                int nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);

                // Each section of label to group is linked to a row in the tab arrays.
                int nGroupWidth = nAvailableWidth / nTagCount;
                int nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nMaxRowCount;
                if (nWidth < 1)
                {
                    nWidth = 1; // Ensure minimum size for display.
                }

                int nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1; // Minimum space
                }

                // If the NumberFormat property has been initialized then use
                // the value defined.
                NumberFormat nf = null;

                int nBar = 0;
                int nOffsets;
                String strBarValue;

                // Iterate through the number of series(tags); a tag's group is its rank among the
                // assigned tags, as GroupBarDetailsRenderer places the groups.
                int nGroup = 0;
                for (int nTag = 1; nTag <= 32; nTag++)
                {
                    nf = null;
                    // Formatting is chosen per tag as in buildAxisPoints.
                    if (getNumberFormat().equals("")) // If no fixed format supplied
                    {
                        nf = chart.getNumberFormatInstance();
                        nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                        nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                    }
                    else
                    {
                        nf = chart.getDecimalFormatInstance(); // Add the fixed format
                        ((DecimalFormat)nf).applyPattern(getNumberFormat());
                    }

                    // nGroup counts assigned tags, so unassigned tags leave no gap between groups.
                    if (getChart().isTagAssigned(nTag))
                    {
                        ++nGroup;
                        int nDataItems = getChart().getYDataset(nTag).getNumberOfDataPoints();

                        // Iterate through the number of points (also check for jagged lines)
                        for (int i = 0; i < nDataItems; i++)
                        {
                            int iX = 0;
                            // Offsets cycle across all bars of all groups, not per group.
                            nOffsets = nBar++ % getLabelDepth() + 1;
                            dYValue = getChart().getRawYDataValueAt(nTag, i);

                            // For group 2 and row 1 with the widths above: 10 + 190 + 45 + 4 + 2 =
                            // 251.
                            iX = BAR_MARGIN_SPACING + ((nGroup - 1) * nGroupWidth) + (i * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                            iBarX = getBounds().x + iX + 1;

                            // Only draw labels if enabled
                            if (isShowLabels())
                            {
                                // Values equal to Double.MIN_VALUE are shown as N/A.
                                if (dYValue != Double.MIN_VALUE)
                                {
                                    strBarValue = nf.format(dYValue);
                                }
                                else
                                {
                                    strBarValue = "N/A";
                                }

                                g.setFont(getFont());
                                iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                // Value text sits offset row pitches below the top, in the tag's
                                // pen colour.
                                iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                                g.setColor(getChart().getPenColor(nTag));
                                if (bShowLabels)
                                {
                                    g.drawString(strBarValue, iLabelX + 1, iLabelY);
                                }
                            }

                            // The axis label uses the tag's dataset at the 1-based row.
                            if (getChart().getAxisLabelColumnCount() > 0)
                            {
                                strBarValue = getChart().getYDataset(nTag).getAxisLabelValue(i + 1);
                                g.setFont(getFont());
                                iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                // If labels are hidden then set up label at first position.
                                if (isShowLabels())
                                {
                                    // With value labels shown the axis label goes below all value
                                    // rows, otherwise in their place.
                                    iLabelY = getBounds().y + (getLabelDepth() + nOffsets) * (4 + nLabelHeight);
                                }
                                else
                                {
                                    iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                                }
                                g.setColor(getLabelColor());
                                g.drawString(strBarValue, iLabelX + 1, iLabelY);
                            }
                        }
                    }
                }
                break;
            case ChartConstants.STACKEDBAR_CHART_TYPE:
            case ChartConstants.AREA_CHART_TYPE:
                // Pre-calculated axis points - go through and draw the labels.

                // Iterate through the rows (tags)
                for (int x = 0, n = depthAxisPoints.length; x < n; x++)
                {
                    for (int j = 0, m = depthAxisPoints[x].length; j < m; j++)
                    {
                        AxisPoint pt = depthAxisPoints[x][j];
                        if (pt == null) continue;
                        if (bShowLabels)
                        {
                            drawAxisValue((Graphics2D)g, pt, labelRotation, getChart().getPenColor(j + 1));
                        }

                        AxisPoint labelPt = axisPointLabels.get(pt);
                        if (labelPt != null)
                        {
                            drawAxisValue((Graphics2D)g, labelPt, labelRotation, getLabelColor());
                        }
                    }
                }
                break;
            // Floating bar rows come in groups of 3 and variability bar rows in groups of 2, with
            // one label set drawn per group: 9 rows give 3 floating groups.
            case ChartConstants.FLOATINGBAR_CHART_TYPE:
            case ChartConstants.VARIABILITYBAR_CHART_TYPE:
                // Each row group holds several statistical values
                int NUM_STATISTICAL_CALCULATIONS = 3;
                if (nChartType == ChartConstants.VARIABILITYBAR_CHART_TYPE)
                {
                    NUM_STATISTICAL_CALCULATIONS = 2;
                }
                // Integer division drops a trailing incomplete group.
                nMaxRowCount /= NUM_STATISTICAL_CALCULATIONS;
                nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                // Fewer rows than one group throws, since the group width below would divide by
                // zero.
                if (nMaxRowCount == 0)
                {
                    throw new RuntimeException("Insufficient rows found for floating bar calculation");
                }

                // Group and bar widths follow the bar chart formulas, over the group count.
                nGroupWidth = nAvailableWidth / nMaxRowCount;
                nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nTagCount;
                if (nWidth < 1)
                {
                    nWidth = 1; // Ensure minimum size for display.
                }

                nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1; // Minimum space
                }

                nBar = 0;
                for (int i = 0; i < nMaxRowCount; i++)
                {
                    // A tag's slot is its rank among the assigned tags, as
                    // FloatingBarDetailsRenderer places the bars.
                    int nSlot = 0;
                    for (int nTag = 1; nTag <= 32; nTag++)
                    {
                        if (getChart().isTagAssigned(nTag)) ++nSlot;
                        nf = chart.getNumberFormatInstance();
                        if (getNumberFormat().equals(""))
                        {
                            nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                            nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                        }
                        else
                        {
                            nf = chart.getDecimalFormatInstance();
                            ((DecimalFormat)nf).applyPattern(getNumberFormat());
                        }

                        // A tag is labelled in a group only when its dataset has the group's first
                        // row.
                        if (getChart().isTagAssigned(nTag) && i * NUM_STATISTICAL_CALCULATIONS < getChart().getYDataset(nTag).getNumberOfDataPoints())
                        {
                            int iX = 0;
                            nOffsets = nBar++ % getLabelDepth() + 1;
                            // Floating bars label the third row of each group, variability bars
                            // the first: group 1 reads row 5 or row 2 respectively.
                            if (getChart().getEnumeratedChartType() == ChartConstants.FLOATINGBAR_CHART_TYPE)
                            {
                                dYValue = getChart().getRawYDataValueAt(nTag, i * NUM_STATISTICAL_CALCULATIONS + 2);
                            }
                            else
                            {
                                dYValue = getChart().getRawYDataValueAt(nTag, i * NUM_STATISTICAL_CALCULATIONS);
                            }

                            // nSlot is the tag's rank among assigned tags, as in the bar chart
                            // layout.
                            iX = BAR_MARGIN_SPACING + (i * nGroupWidth) + ((nSlot - 1) * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                            iBarX = getBounds().x + iX + 1;

                            if (isShowLabels())
                            {
                                if (dYValue != Double.MIN_VALUE)
                                {
                                    strBarValue = nf.format(dYValue);
                                }
                                else
                                {
                                    strBarValue = "N/A";
                                }

                                g.setFont(getFont());
                                iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                                g.setColor(getChart().getPenColor(nTag));
                                g.drawString(strBarValue, iLabelX + 1, iLabelY);
                            }

                            if (getChart().getAxisLabelColumnCount() > 0)
                            {
                                // The axis label is read at the group number i + 1, not at a row
                                // index.
                                strBarValue = getChart().getYDataset(nTag).getAxisLabelValue(i + 1);
                                g.setFont(getFont());
                                iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                // If labels are hidden then set up label at first position.
                                if (isShowLabels())
                                {
                                    iLabelY = getBounds().y + (getLabelDepth() + nOffsets) * (4 + nLabelHeight);
                                }
                                else
                                {
                                    iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                                }
                                g.setColor(getLabelColor());
                                g.drawString(strBarValue, iLabelX + 1, iLabelY);
                            }
                        }
                    }
                }
                break;
            // Waterfall groups get one extra slot after the data for a total: 380 over 2 tags
            // gives 190, and 4 rows plus the total slot with group spacing 8 give (190 - 8) / 5 =
            // 36-pixel slots.
            case ChartConstants.WATERFALL_CHART_TYPE:
                nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                nGroupWidth = nAvailableWidth / nTagCount;
                // One extra slot per group for the total value
                nMaxRowCount++;
                nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nMaxRowCount;

                nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1; // Minimum space
                }

                nBar = 0;
                // A tag's group is its rank among the assigned tags, as WaterfallDetailsRenderer
                // places the groups.
                nGroup = 0;
                for (int nTag = 1; nTag <= 32; nTag++)
                {
                    nf = chart.getNumberFormatInstance();
                    if (getNumberFormat().equals(""))
                    {
                        nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                        nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                    }
                    else
                    {
                        nf = chart.getDecimalFormatInstance();
                        ((DecimalFormat)nf).applyPattern(getNumberFormat());
                    }

                    // dTotalValue restarts at 0 for each tag and adds only values that are not
                    // Double.MIN_VALUE, and only while labels are shown, which is also the only
                    // case in which the total is drawn.
                    double dTotalValue = 0.0;
                    if (getChart().isTagAssigned(nTag))
                    {
                        ++nGroup;
                        int nDataItems = getChart().getYDataset(nTag).getNumberOfDataPoints();
                        int i;
                        for (i = 0; i < nDataItems; i++)
                        {
                            int iX = 0;
                            nOffsets = nBar++ % getLabelDepth() + 1;
                            dYValue = getChart().getRawYDataValueAt(nTag, i);
                            iX = BAR_MARGIN_SPACING + ((nGroup - 1) * nGroupWidth) + (i * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                            iBarX = getBounds().x + iX + 1;

                            // Each data value is drawn in the tag's pen colour above its slot.
                            if (isShowLabels())
                            {
                                if (dYValue != Double.MIN_VALUE)
                                {
                                    dTotalValue += dYValue;
                                    strBarValue = nf.format(dYValue);
                                }
                                else
                                {
                                    strBarValue = "N/A";
                                }

                                g.setFont(getFont());
                                iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                                g.setColor(getChart().getPenColor(nTag));
                                g.drawString(strBarValue, iLabelX + 1, iLabelY);
                            }

                            if (getChart().getAxisLabelColumnCount() > 0)
                            {
                                strBarValue = getChart().getYDataset(nTag).getAxisLabelValue(i + 1);
                                g.setFont(getFont());
                                // The axis label is centred on half the slot width rather than
                                // half the bar width.
                                iLabelX = iBarX + (nWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                                // If labels are hidden then set up label at first position.
                                if (isShowLabels())
                                {
                                    iLabelY = getBounds().y + (getLabelDepth() + nOffsets) * (4 + nLabelHeight);
                                }
                                else
                                {
                                    iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                                }
                                g.setColor(getLabelColor());
                                g.drawString(strBarValue, iLabelX + 1, iLabelY);
                            }
                        }

                        // Total value label after the last bar of the group
                        nOffsets = nBar++ % getLabelDepth() + 1;
                        int iX = 0;
                        // i equals nDataItems after the loop, so the total sits in the slot right
                        // after the group's last bar.
                        iX = BAR_MARGIN_SPACING + ((nGroup - 1) * nGroupWidth) + (i * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                        iBarX = getBounds().x + iX + 1;
                        if (isShowLabels())
                        {
                            if (dTotalValue != Double.MIN_VALUE)
                            {
                                strBarValue = nf.format(dTotalValue);
                            }
                            else
                            {
                                strBarValue = "N/A";
                            }

                            g.setFont(getFont());
                            iLabelX = iBarX + (nBarWidth / 2) - AppletUIUtilities.getStringWidth(getFont(), strBarValue) / 2;
                            iLabelY = getBounds().y + nOffsets * (4 + nLabelHeight);
                            g.setColor(getChart().getPenColor(nTag));
                            g.drawString(strBarValue, iLabelX + 1, iLabelY);
                        }
                    }
                }
                break;
            // Custom charts draw a tick at each group centre from 3 pixels below the top down to
            // one font height plus 4; in 3D mode a highlight line follows one pixel to the right.
            case ChartConstants.CUSTOM_CHART_TYPE:
                nAvailableWidth = getBounds().width - (2 * BAR_MARGIN_SPACING);
                nGroupWidth = nAvailableWidth / nMaxRowCount;
                if (chart.isFirstDatasetDeterminesLabels())
                {
                    // Draw the ticks for each bar group
                    for (int i = 0; i < nMaxRowCount; i++)
                    {
                        // With first-dataset labels the ticks also need tag 1 to be assigned.
                        if (getChart().isTagAssigned(1) && isShowTicks())
                        {
                            g.setColor(getTickColor());
                            iLabelX = getBounds().x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2);
                            g.drawLine(iLabelX, getBounds().y + 2 + 1, iLabelX, getBounds().y + nLabelHeight + 4);
                            if (isThreeD())
                            {
                                g.setColor(getTickHighlightColor());
                                g.drawLine(iLabelX + 1, getBounds().y + 2 + 1, iLabelX + 1, getBounds().y + nLabelHeight + 4);
                            }
                        }
                    }
                }
                else
                {
                    // Draw the ticks for each bar group
                    for (int i = 0; i < nMaxRowCount; i++)
                    {
                        if (isShowTicks())
                        {
                            g.setColor(getTickColor());
                            iLabelX = getBounds().x + BAR_MARGIN_SPACING + ((i + 1) * nGroupWidth) - (nGroupWidth / 2);
                            g.drawLine(iLabelX, getBounds().y + 2 + 1, iLabelX, getBounds().y + nLabelHeight + 4);
                            if (isThreeD())
                            {
                                g.setColor(getTickHighlightColor());
                                g.drawLine(iLabelX + 1, getBounds().y + 2 + 1, iLabelX + 1, getBounds().y + nLabelHeight + 4);
                            }
                        }
                    }
                }

                // Iterate through the rows (tags)
                for (int x = 0, n = depthAxisPoints.length; x < n; x++)
                {
                    // Then the stored value and axis label points are drawn as for bar charts.
                    for (int j = 0, m = depthAxisPoints[x].length; j < m; j++)
                    {
                        AxisPoint pt = depthAxisPoints[x][j];
                        if (pt == null) continue;
                        if (bShowLabels)
                        {
                            drawAxisValue((Graphics2D)g, pt, labelRotation, getChart().getPenColor(j + 1));
                        }

                        AxisPoint labelPt = axisPointLabels.get(pt);
                        if (labelPt != null)
                        {
                            drawAxisValue((Graphics2D)g, labelPt, labelRotation, getLabelColor());
                        }
                    }
                }
                break;
            // Horizontal bar charts draw the points positioned by translatePoints.
            case ChartConstants.HORIZONTAL_BAR_CHART_TYPE:
                // Pre-calculated axis points - go through and draw the labels.

                // Iterate through the rows (tags)
                for (int x = 0, n = depthAxisPoints.length; x < n; x++)
                {
                    for (int j = 0, m = depthAxisPoints[x].length; j < m; j++)
                    {
                        AxisPoint pt = depthAxisPoints[x][j];
                        if (pt == null) continue;
                        if (bShowLabels)
                        {
                            drawAxisValue((Graphics2D)g, pt, labelRotation, getChart().getPenColor(j + 1));
                        }

                        AxisPoint labelPt = axisPointLabels.get(pt);
                        if (labelPt != null)
                        {
                            drawAxisValue((Graphics2D)g, labelPt, labelRotation, getLabelColor());
                        }
                    }
                }
                break;
            // Horizontal group bars are drawn directly: groups per tag run down the height with
            // one slot per row, and text is right-aligned 4 pixels inside the right edge.
            case ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE:
                nAvailableWidth = getBounds().height - (2 * BAR_MARGIN_SPACING);
                // Each section of label to group is linked to a row in the tab arrays.
                nGroupWidth = nAvailableWidth / nTagCount;
                // Same group and slot formulas as the vertical group bar, with a 1-pixel minimum.
                nWidth = (nGroupWidth - BAR_GROUP_SPACING) / nMaxRowCount;
                if (nWidth < 1)
                {
                    nWidth = 1;
                }

                nBarWidth = nWidth - BAR_SPACING;
                if (nBarWidth < 1)
                {
                    nBarWidth = 1;
                }

                // A tag's group is its rank among the assigned tags, as
                // HorizontalGroupBarDetailsRenderer places the groups.
                nGroup = 0;
                for (int nTag = 1; nTag <= 32; nTag++)
                {
                    if (getChart().isTagAssigned(nTag))
                    {
                        // nGroup is the tag's rank among assigned tags.
                        ++nGroup;
                        nf = chart.getNumberFormatInstance();
                        if (getNumberFormat().equals(""))
                        {
                            nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                            nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                        }
                        else
                        {
                            nf = chart.getDecimalFormatInstance();
                            ((DecimalFormat)nf).applyPattern(getNumberFormat());
                        }

                        int nDataItems = getChart().getYDataset(nTag).getNumberOfDataPoints();
                        for (int i = 0; i < nDataItems; i++)
                        {
                            int iX = 0;
                            dYValue = getChart().getRawYDataValueAt(nTag, i);
                            iX = BAR_MARGIN_SPACING + ((nGroup - 1) * nGroupWidth) + (i * nWidth) + (BAR_GROUP_SPACING / 2) + (BAR_SPACING / 2);
                            // The slot position is measured from the top of the bounds.
                            iBarX = getBounds().y + iX + 1;

                            // The axis label is drawn before the value; with values shown it sits
                            // at the slot centre and the value one font height further, otherwise
                            // half a font height past centre.
                            if (getChart().getAxisLabelColumnCount() > 0)
                            {
                                strBarValue = getChart().getYDataset(nTag).getAxisLabelValue(i + 1);
                                g.setFont(getFont());
                                if (isShowLabels())
                                {
                                    iLabelX = iBarX + (nBarWidth / 2);
                                }
                                else
                                {
                                    iLabelX = iBarX + (nBarWidth / 2) + nLabelHeight / 2;
                                }
                                // The right-aligned start: width 200, bounds x 0 and a 50-pixel
                                // text give 146.
                                iLabelY = getBounds().x + getBounds().width - AppletUIUtilities.getStringWidth(getFont(), strBarValue) - 4;
                                g.setColor(getLabelColor());
                                // iLabelY holds the x coordinate and iLabelX the y coordinate
                                // here.
                                g.drawString(strBarValue, iLabelY + 1, iLabelX);
                            }

                            if (isShowLabels())
                            {
                                // Here GUIUtilities.isValid decides between the formatted value
                                // and N/A.
                                if (GUIUtilities.isValid(dYValue))
                                {
                                    strBarValue = nf.format(dYValue);
                                }
                                else
                                {
                                    strBarValue = "N/A";
                                }
                                g.setFont(getFont());
                                if (getChart().getAxisLabelColumnCount() > 0)
                                {
                                    iLabelX = iBarX + (nBarWidth / 2) + nLabelHeight;
                                }
                                else
                                {
                                    iLabelX = iBarX + (nBarWidth / 2) + nLabelHeight / 2;
                                }
                                iLabelY = getBounds().x + getBounds().width - AppletUIUtilities.getStringWidth(getFont(), strBarValue) - 4;
                                g.setColor(getChart().getPenColor(nTag));
                                g.drawString(strBarValue, iLabelY + 1, iLabelX);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        } // End switch for chart type

        // Custom labels are drawn after the chart-type labels, for every chart type.
        drawCustomLabels(g, BAR_MARGIN_SPACING, BAR_GROUP_SPACING, BAR_SPACING);
    }

    /**
     * Returns an empty string for any value; the labels in this class format their values per tag
     * with NumberFormat instead.
     */
    @Override
    public String getFormattedValue(double dValue)
    {
        return "";
    }

    /**
     * Paints one stored point at its x and y with the axis font and the given colour, always using
     * the labelRotation field as the angle. Multiline points with more than one line pass their
     * first two lines to the two-line paintDiagonalText; all others draw their formatted value as
     * one line.
     */
    @Override
    protected void drawAxisValue(Graphics2D g, AxisPoint pt, double thetaRotation, Color color)
    {
        int iX = pt.getX();
        int iY = pt.getY();

        g.setFont(getFont());
        g.setColor(color);

        String[] labels = pt.getMultilineFormattedValue();
        if (labels.length > 1 && pt.isMultiline()) {
            chart.getLogger().debug("drawing multiline " + labels[0] + " " + labels[1] + " + at " + iX + ", " + iY + " with rotation " + labelRotation);
            paintDiagonalText(labels[0], labels[1], g, iX, iY, labelRotation, true);
        }
        else {
            chart.getLogger().debug("drawing " + pt.getFormattedValue() + " + at " + iX + ", " + iY + " with rotation " + labelRotation);
            paintDiagonalText(pt.getFormattedValue(), g, iX, iY, labelRotation, true);
        }
    }

    /**
     * Returns the last non-null point, searched in this order: the inherited axisPoints from the
     * end, then the label map's keys, then depthAxisPoints from the last row and last column.
     * Returns null when all three are empty.
     */
    @Override
    public AxisPoint getLastAxisPoint()
    {
        if (axisPoints != null) {
            if (axisPoints.length > 0) {
                for (int i = axisPoints.length - 1, n = 0; i >= n; i--)
                {
                    AxisPoint pt = axisPoints[i];
                    if (pt != null) {
                        return pt;
                    }
                }
            }
        }
        // HashMap key order is unspecified, so a point found here is not tied to any row or tag
        // order.
        if (axisPointLabels != null) {
            AxisPoint[] labels = axisPointLabels.keySet().toArray(new AxisPoint[0]);
            for (int i = labels.length -1, n = 0; i >= n; i--)
            {
                AxisPoint pt = labels[i];
                if (pt != null) {
                    return pt;
                }
            }
        }
        // Rows are scanned from last to first and columns from right to left, so the highest tag
        // in the last filled row wins.
        if (depthAxisPoints != null) {
            for (int i = depthAxisPoints.length - 1, n = 0; i >= n; i--)
            {
                AxisPoint[] points = depthAxisPoints[i];
                for (int j = points.length - 1, m = 0; j >= m; j--)
                {
                    AxisPoint pt = points[j];
                    if (pt != null) {
                        return pt;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the inherited custom label y unchanged.
     */
    @Override
    protected int getCustomLabelY()
    {
        int targetY;

        targetY = super.getCustomLabelY();

        return targetY;
    }

    /**
     * True as soon as any stored axis label point reports multiline text; false for an empty map.
     */
    public boolean axisLabelsHasMultiline()
    {
        if (axisPointLabels != null) {
            for (AxisPoint labelPt : axisPointLabels.values()) {
                if (labelPt.isMultiline()) {
                   return true;
                }
			}
        }

        return false;
    }

    /**
     * Recalculates the shape of every axis label point with the current font, then returns the
     * widest shape's width in pixels, or -1 when there are no labels. The recalculation changes
     * the stored points as a side effect.
     */
    public int getLargestAxisPointSize(Graphics g)
    {
        int size = -1;

        for (AxisPoint labelPt : axisPointLabels.values()) {
            labelPt.calculateShape(g, font);
        	int width = labelPt.getShape().getBounds().width;
            if (width > size) {
                size = width;
            }
        }

        return size;
    }

    /**
     * Widest of the formatted values and axis label texts over all assigned tags and rows, read
     * from the datasets rather than from stored points. Rows with a null or empty axis label are
     * skipped for both measurements, and -1 is returned when no row qualifies.
     */
    public int getLargestLabelSize()
    {
        int largest = -1;

        for (int nTag = 1; nTag <= 32; nTag++)
        {
            if (getChart().isTagAssigned(nTag))
            {
                // Formatting per tag matches the other methods, so measured widths agree with what
                // is drawn.
                NumberFormat nf = chart.getNumberFormatInstance();
                if (getNumberFormat().equals("")) // If no fixed format supplied
                {
                    nf.setMinimumFractionDigits(getChart().getDecimals(nTag));
                    nf.setMaximumFractionDigits(getChart().getDecimals(nTag));
                }
                else
                {
                    nf = chart.getDecimalFormatInstance(); // Add the fixed format
                    ((DecimalFormat)nf).applyPattern(getNumberFormat());
                }

                int nDataItems = getChart().getYDataset(nTag).getNumberOfDataPoints();
                for (int i = 0; i < nDataItems; i++)
                {
                    double dYValue = getChart().getRawYDataValueAt(nTag, i);
                    String strBarValue = getChart().getYDataset(nTag).getAxisLabelValue(i + 1);
                    if (!StringUtil.isNullOrEmpty(strBarValue))
                    {
                        // The raw value is formatted even when it is invalid, so its width may
                        // differ from a drawn N/A.
                        int valwidth = AppletUIUtilities.getStringWidth(font, nf.format(dYValue));
                        int labelwidth = AppletUIUtilities.getStringWidth(font, strBarValue);

                        if (valwidth > largest)
                        {
                            largest = valwidth;
                        }
                        if (labelwidth > largest)
                        {
                            largest = labelwidth;
                        }
                    }
                }
            }
		}

        // -1 means no assigned tag had a row with a non-empty axis label.
        return largest;
    }
}
