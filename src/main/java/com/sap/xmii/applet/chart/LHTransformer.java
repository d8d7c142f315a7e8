package com.sap.xmii.applet.chart;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * <p/>
 * The LHTransformer class knows how to convert raw data values to logical values on the
 * chart canvas upon which the chart is graphed.  It takes into account the current
 * zoom and the actual extents of the canvas (as opposed to a topdown <i>global</i>
 * view of the canvas).
 */
public class LHTransformer {
    private ChartComponent chart;

    // data value mins/maxes
    private double dMinX;
    private double dMaxX;
    private double dSpanX;
    private double[] dMinY = new double[32];
    private double[] dMaxY = new double[32];
    private double[] dSpanY = new double[32];

    // NOTE: y values here are unscaled
    private double dZoomMinX;
    private double dZoomMaxX;
    private double dZoomSpanX;
    private double dZoomMinY;
    private double dZoomMaxY;
    private double dZoomSpanY;

    // scaled values of the data
    private double dScaledMinX;
    private double dScaledMaxX;
    private double dScaledSpanX;
    private double[] dScaledMinY = new double[32];
    private double[] dScaledMaxY = new double[32];
    private double[] dScaledSpanY = new double[32];

    private double scaledMinY, scaledMaxY;
    private Rectangle bounds;

    public LHTransformer(ChartComponent chart) {
        this.chart = chart;
        calculateScaling();
    }

    /**
     * This must run again whenever the zoom, axis ranges, pens, selected pen or chart area change,
     * because every transform reads only the cached values computed here.
     */
    public void calculateScaling() {
        // figure out our min/max info

        // get the raw ranges, from the chart itself
        dMinX = chart.getXAxis().getMin();
        dMaxX = chart.getXAxis().getMax();
        dSpanX = chart.getXAxis().getSpan();

        // get the raw data values from the chart itself (so if the chart itself resets its
        //	min/max range, we'll get consistent cliping ranges
        for (int i = 0; i < 32 && i < chart.getTagCount(); i++) {

            // the min/max is either the screen min/max or the actual value
            dMinY[i] = chart.getEffectiveMinRange(i + 1);
            dMaxY[i] = chart.getEffectiveMaxRange(i + 1);
            dSpanY[i] = dMaxY[i] - dMinY[i];

        }

        // NOTE: y values here are unscaled
        dZoomMinY = chart.getYAxis().getZoomMin();
        dZoomMaxY = chart.getYAxis().getZoomMax();
        dZoomSpanY = chart.getYAxis().getZoomSpan();

        dZoomMinX = chart.getXAxis().getZoomMin();
        dZoomMaxX = chart.getXAxis().getZoomMax();
        dZoomSpanX = chart.getXAxis().getZoomSpan();

        // scaledX values
        dScaledMinX = dMinX + (dZoomMinX * dSpanX / 100);
        dScaledMaxX = dMinX + (dZoomMaxX * dSpanX / 100);
        dScaledSpanX = dScaledMaxX - dScaledMinX;

        // scaledY values
        int selectedPen = chart.getSelectedPen() - 1;
        // Only the first 32 pens get scaled values; the arrays are fixed at 32, so a pen number
        // above 32 passed to any per-dataset method throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 32 && i < chart.getTagCount(); i++) {

            dScaledMinY[i] = dMinY[i] + (dZoomMinY * dSpanY[i] / 100);
            dScaledMaxY[i] = dMinY[i] + (dZoomMaxY * dSpanY[i] / 100);
            dScaledSpanY[i] = dScaledMaxY[i] - dScaledMinY[i];

            // if we're the current y-axis, store our scaled y values
            if (selectedPen == i) {
                scaledMinY = dScaledMinY[i];
                scaledMaxY = dScaledMaxY[i];
            }

        }

        // calculate the height/width/offset of the chart
        bounds = chart.getChartArea().getBounds();
        // In 3D mode the drawable area shrinks by 32 pixels on the right and bottom and moves 32
        // pixels down, so every transform below maps into this reduced rectangle rather than the
        // raw chart area bounds.
        if (chart.getChartArea().isThreeD())
            bounds.setBounds(bounds.x, bounds.y + 32, bounds.width - 32, bounds.height - 32);

        chart.getLogger().debug("finished scaling.  transformer bounds: " + bounds);

    }

    /**
     * transforms a "raw" value into an xy coordinate (relative to the current clipping region,
     * zoom and origin of the x/y axis.
     *
     * @param nDataset   The current dataset that we're transforming against
     * @param nDatapoint The data sample (at index) that we're transforming against
     * @return A point that specifies the X/Y on the chart area canvas that this
     *         data point should be at.
     * @see #transform(int, double, double)
     */
    public Point transform(int nDataset, int nDatapoint) {
        double dYValue = chart.getRawYDataValueAt(nDataset, nDatapoint);
        double dXValue = chart.getRawXDataValueAt(nDataset, nDatapoint);

        return transform(nDataset, dXValue, dYValue);
    }

    /**
     * transforms a "raw" value into an xy coordinate (relative to the current clipping region
     * and origin of the x/y axis
     * <p/>
     * NOTE: this point is relative to the top left of the chart area.  If you want it
     * to be relative to the top left of the applet (0,0), then you need to add the
     * chart area's x coordinate back to the point's X value
     *
     * @param nDataset The current dataset that we're transforming against
     * @param dXValue  The data value of the X coordinate
     * @param dYValue  The data value of the Y coordinate
     * @return A point that specifies the X/Y on the chart area canvas that this
     *         data point should be at.
     */
    public Point transform(int nDataset, double dXValue, double dYValue) {
        // The result is measured from the top left of the drawable area and grows downward in y
        // with larger values; flipping to screen orientation is up to the caller. A zero span
        // yields infinity or NaN, and casting NaN to int gives 0.
        double dXLoc = bounds.width * (dXValue - dScaledMinX) / dScaledSpanX;
        double dYLoc = bounds.height * (dYValue - dScaledMinY[nDataset - 1]) / dScaledSpanY[nDataset - 1];

        int xLoc = (int) dXLoc;
        int yLoc = (int) dYLoc;

        // Clamping to 0..height keeps points inside the area, so an out-of-range value is drawn on
        // the edge and cannot be told apart from one exactly at the limit.
        if (yLoc < 0)
            yLoc = 0;

        if (yLoc > bounds.height)
            yLoc = bounds.height;

        if (xLoc < 0)
            xLoc = 0;

        if (xLoc > bounds.width)
            xLoc = bounds.width;

        return new Point(xLoc, yLoc);
    }

    public double getMinX() {
        return dScaledMinX;
    }

    public double getMaxX() {
        return dScaledMaxX;
    }

    public double getSpanX() {
        return dScaledSpanX;
    }

    public double getMinY(int nDataset) {
        return dScaledMinY[nDataset - 1];
    }

    public double getMaxY(int nDataset) {
        return dScaledMaxY[nDataset - 1];
    }

    public double getSpanY(int nDataset) {
        return dScaledSpanY[nDataset - 1];
    }

    /**
     * transforms a "raw" x value into an x-coordinate (relative to the current clipping region
     * and origin of the x axis
     *
     * @param dXValue The data value of the X coordinate
     * @return the x on the chart area canvas that this
     *         data point should be at.
     */
    public int transformX(double dXValue) {
        double dXLoc = bounds.width * (dXValue - dScaledMinX) / dScaledSpanX;
        int xLoc = (int) dXLoc;

        if (xLoc < 0)
            xLoc = 0;

        if (xLoc > bounds.width)
            xLoc = bounds.width;

        return xLoc;
    }

    /**
     * transforms a "raw" y value into an y-coordinate (relative to the current clipping region
     * and origin of the main y axis NOT related to ANY PEN please check if you take min/max y or lefty/righty
     *
     * @param dYValue The data value of the Y coordinate
     * @return the y on the chart area canvas that this
     *         data point should be at.
     */
    public int transformY(double dYValue) {

        // Unlike the per-pen variant, this result is not clamped to the bounds, so out-of-range
        // values can produce negative or oversized coordinates.
        double dYLoc = bounds.height * ((dYValue - scaledMinY) / (scaledMaxY - scaledMinY));
        return (int) dYLoc;
    }

    /**
     * transforms a "raw" y value into an y-coordinate (relative to the current clipping region
     * and origin of your yaxis identified by nDataset
     * <p/>
     * out of range values are clipped, so you cannot differentiate between in or out of range
     *
     * @param nDataset The current dataset that we're transforming against
     * @param dYValue  The data value of the Y coordinate
     * @return the y on the chart area canvas that this
     *         data point should be at.
     */
    public int transformY(int nDataset, double dYValue) {
        double dYLoc = bounds.height * (dYValue - dScaledMinY[nDataset - 1]) / dScaledSpanY[nDataset - 1];
        int yLoc = (int) dYLoc;

        if (yLoc < 0)
            yLoc = 0;

        if (yLoc > bounds.height)
            yLoc = bounds.height;

        return yLoc;
    }

    /**
     * transforms a "raw" y value into an y-coordinate for the y axis
     * as an inverted rectangle based from the min value of the y axis
     * <p/>
     * note that you cannot differentiate here either when your bar is out of range since the y axis is not static yet
     *
     * @param nDataset   The current dataset that we're transforming against
     * @param dYValue    The data value of the Y coordinate
     * @param bZeroBased whether the bar starts at zero instead of the scaled minimum
     * @return the height of your bar
     */
    public int transformYHeight(int nDataset, double dYValue, boolean bZeroBased) {
        int yLoc = 0;

        if (bZeroBased) {
            // Zero-based bars measure from 0 rather than from the scaled minimum, so the height is
            // signed: negative values give heights in -height..0 and positive values give
            // 0..height.
            double dYLoc = bounds.height * dYValue / dScaledSpanY[nDataset - 1];
            yLoc = (int) dYLoc;
            // The sign check uses the data value, not the pixel result, so a value slightly below
            // zero that truncates to 0 still stays 0 instead of flipping sign.
            if (dYValue < 0) {
                if (yLoc > 0)
                    yLoc = 0;
                if (yLoc < (-1) * bounds.height)
                    yLoc = (-1) * bounds.height;
            } else {
                if (yLoc < 0)
                    yLoc = 0;
                if (yLoc > bounds.height)
                    yLoc = bounds.height;
            }
        } else {
            double dYLoc = bounds.height * (dYValue - dScaledMinY[nDataset - 1]) / dScaledSpanY[nDataset - 1];
            yLoc = (int) dYLoc;

            if (yLoc < 0)
                yLoc = 0;

            if (yLoc > bounds.height)
                yLoc = bounds.height;
        }
        return yLoc;
    }

    /**
     * transforms a "raw" x value into an x-coordinate along the height of the chart area
     * (for rotated charts)
     *
     * @param dXValue The data value of the X coordinate
     * @return the x on the chart area canvas that this
     *         data point should be at.
     */
    public int transformXRotated(double dXValue) {
        double dXLoc = bounds.height * (dXValue - dScaledMinX) / dScaledSpanX;
        int xLoc = (int) dXLoc;

        if (xLoc < 0)
            xLoc = 0;

        if (xLoc > bounds.height)
            xLoc = bounds.height;

        return xLoc;
    }

    /**
     * transforms a "raw" y value into an y-coordinate along the width of the chart area
     * (for rotated charts) for the yaxis identified by nDataset
     * <p/>
     * out of range values are clipped, so you cannot differentiate between in or out of range
     *
     * @param nDataset The current dataset that we're transforming against
     * @param dYValue  The data value of the Y coordinate
     * @return the y on the chart area canvas that this
     *         data point should be at.
     */
    public int transformYRotated(int nDataset, double dYValue) {
        double dYLoc = bounds.width * (dYValue - dScaledMinY[nDataset - 1]) / dScaledSpanY[nDataset - 1];
        int yLoc = (int) dYLoc;

        if (yLoc < 0)
            yLoc = 0;

        if (yLoc > bounds.width)
            yLoc = bounds.width;

        return yLoc;
    }

    /**
     * transforms a "raw" y value into a bar length along the width of the chart area
     * (for rotated charts) based from the min value of the y axis
     * <p/>
     * note that you cannot differentiate here either when your bar is out of range since the y axis is not static yet
     *
     * @param nDataset   The current dataset that we're transforming against
     * @param dYValue    The data value of the Y coordinate
     * @param bZeroBased whether the bar starts at zero instead of the scaled minimum
     * @return the length of your bar
     */
    public int transformYHeightRotated(int nDataset, double dYValue, boolean bZeroBased) {
        int yLoc = 0;

        if (bZeroBased) {
            double dYLoc = bounds.width * dYValue / dScaledSpanY[nDataset - 1];
            yLoc = (int) dYLoc;
            if (dYValue < 0) {
                if (yLoc > 0)
                    yLoc = 0;
                if (yLoc < (-1) * bounds.width)
                    yLoc = (-1) * bounds.width;
            } else {
                if (yLoc < 0)
                    yLoc = 0;
                if (yLoc > bounds.width)
                    yLoc = bounds.width;
            }
        } else {
            double dYLoc = bounds.width * (dYValue - dScaledMinY[nDataset - 1]) / dScaledSpanY[nDataset - 1];
            yLoc = (int) dYLoc;

            if (yLoc < 0)
                yLoc = 0;

            if (yLoc > bounds.width)
                yLoc = bounds.width;
        }
        return yLoc;
    }

    /**
     * transforms a "raw" y value into a percentage in the current zoom of the y axis
     *
     * @param nDataset The current dataset (aka penNumber) that we're transforming against
     * @param dYValue  The data value of the Y coordinate
     * @return the percentage of the y value to the zoom height
     */
    public double transformRawY(int nDataset, double dYValue) {
        // The result is a percentage clamped to 0..100 of the pen's zoomed range, independent of
        // pixel bounds.
        double dYLoc = 100 * (dYValue - dScaledMinY[nDataset - 1]) / dScaledSpanY[nDataset - 1];

        if (dYLoc < 0)
            dYLoc = 0;

        if (dYLoc > 100)
            dYLoc = 100;

        return dYLoc;
    }

    /**
     * Transforms a value into a y-coordinate on the chart
     *
     * @param dValue The value to be transformed
     * @param dMin   The minimum value for this axis
     * @param dMax   The maximum value for this axis
     * @return the y on the chart area canvas that
     *         this value is at a location for.
     */
    public int transform(double dValue, double dMin, double dMax) {

        // The caller supplies its own range instead of a pen's; if dMax equals dMin, the division
        // yields infinity or NaN.
        double dYLoc = (bounds.height) * (dValue - dMin) / (dMax - dMin);
        int yLoc = (int) dYLoc;

        if (yLoc < 0)
            yLoc = 0;

        if (yLoc > bounds.height)
            yLoc = bounds.height;

        return yLoc;
    }

    /**
     * return the actual x data value given a location from the chart area
     *
     * @param xLoc coordinate of the chart area canvas
     * @return x value that is at that point on the canvas
     */
    public double xValueAt(int xLoc) {
        int left = bounds.x;
        // This inverts transformX, but it subtracts bounds.x and divides by width - 1, so it
        // expects coordinates in the chart's own space. Example: x 0, width 101, dPct (xLoc - 0) /
        // 100, so xLoc 100 maps to the scaled max. A width of 1 divides by zero.
        double dPct = ((double) xLoc - left) / (bounds.width - 1.0d);
        return dScaledMinX + (dPct * dScaledSpanX);
    }

    /**
     * return the actual y data value given a number and location from the chart area
     *
     * @param yLoc coordinate of the chart area canvas
     * @return y value that is at that point on the canvas for the pen
     */
    public double yValueAt(int nDataset, int yLoc) {

        // dTop is the last pixel row; a yLoc there maps to the scaled minimum and bounds.y maps to
        // the maximum, so screen y grows downward while data grows upward.
        double dTop = bounds.y + bounds.height - 1;

        double dPct = (dTop - yLoc) / (bounds.height - 1.0d);
        return dScaledMinY[nDataset - 1] + (dPct * dScaledSpanY[nDataset - 1]);
    }

    /**
     * return the actual y data value given location from the chart area
     *
     * @param yLoc coordinate of the chart area canvas
     * @return y value that is at that point on the canvas for the y axis
     */
    public double yValueAt(int yLoc) {

        double dTop = bounds.y + bounds.height - 1;

        double dPct = (dTop - yLoc) / (bounds.height - 1.0d);
        // This overload reads the y axis' own scaled range rather than a pen's, so it can disagree
        // with the per-pen yValueAt when the pen ranges differ from the axis.
        return chart.getYAxis().getScaledMin() + (dPct * chart.getYAxis().getScaledSpan());
    }


    public Point transformSpeedo(int nDataset, double dYValue, double dRadius, int nStartAngle, int nSweepAngle) {
        // Degrees are converted to radians. Example: 90 gives PI/2.
        double dStartAngle = nStartAngle * 2.0 * Math.PI / 360;
        double dSweepAngle = nSweepAngle * 2.0 * Math.PI / 360;
        //Position Marker by invert angle sign
        double dAngle = dStartAngle -
                ((dYValue - dScaledMinY[nDataset - 1]) / dScaledSpanY[nDataset - 1]) * dSweepAngle;


        double dEffectiveRadius = dRadius;
        // The point is relative to the dial center, not the chart area, and can be negative; the
        // caller must offset it.
        double dXLoc = dEffectiveRadius * Math.cos(dAngle);
        double dYLoc = dEffectiveRadius * Math.sin(dAngle);
        int xLoc = (int) dXLoc;
        int yLoc = (int) dYLoc;

        return new Point(xLoc, yLoc);
    }

    /**
     * Transform x,y position into angle and radius coordinates
     *
     * @param nDataset    Number of the pen
     * @param dXValue     x position of the pen
     * @param dYValue     the distance to the mid of the   curve
     * @param dRadius     the radius
     * @param dStartAngle the Rotation
     */
    public Point transformPolar(int nDataset, double dXValue, double dYValue, double dRadius, double dStartAngle) {

        // use a method that can convert from scaled ranges to some arbitrary range
        Point pt = transformRawPolar(dXValue, dYValue, dRadius, dStartAngle,
                this.dScaledMinX, this.dScaledSpanX, this.dScaledMinY[nDataset - 1], this.dScaledSpanY[nDataset - 1]);
        return pt;
    }

    /**
     * Transform x,y position into angle and radius coordinates
     *
     * @param dXValue     x position of the pen
     * @param dYValue     the distance to the mid of the   curve
     * @param dRadius     the radius
     * @param dStartAngle the Rotation
     * @param dRawMinX    the lower X bound
     * @param dRawSpanX   the X span
     * @param dRawMinY    the lower Y bound
     * @param dRawSpanY   the Y span
     */
    public Point transformRawPolar(double dXValue, double dYValue, double dRadius, double dStartAngle,
                                   double dRawMinX, double dRawSpanX, double dRawMinY, double dRawSpanY) {
        // The x position maps to a full turn: x at the scaled minimum sits at dStartAngle, and x
        // at min + span comes back to the same angle after 2*PI.
        double dAngle = dStartAngle + ((dXValue - dRawMinX) / dRawSpanX) * 2 * Math.PI;

        // we need to invert the angle because our origin is facing right (0 degrees)
        //  instead of up (-90 degrees)
        dAngle = -dAngle;

        // The radius scales linearly with y, so the scaled minimum lands at the center. A value
        // below the minimum gives a negative radius, which mirrors the point through the center.
        double dEffectiveRadius = dRadius * ((dYValue - dRawMinY) / dRawSpanY);
        // The center is found by integer division of width and height, so odd sizes round the
        // center down by half a pixel.
        double dXLoc = (dEffectiveRadius * Math.cos(dAngle)) + (bounds.width / 2);
        double dYLoc = (dEffectiveRadius * Math.sin(dAngle)) + (bounds.height / 2);

        int xLoc = (int) dXLoc;
        if (xLoc < 0)
            xLoc = 0;

        if (xLoc > bounds.width)
            xLoc = bounds.width;

        int yLoc = (int) dYLoc;
        if (yLoc < 0)
            yLoc = 0;

        if (yLoc > bounds.height)
            yLoc = bounds.height;

        return new Point(xLoc, yLoc);
    }
}
