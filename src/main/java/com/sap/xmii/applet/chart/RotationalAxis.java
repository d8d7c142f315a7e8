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
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * The superclass for both "vertical" and "horizontal" axes
 *
 * The orientation of the labels will vary based on whether the axis is vertical or horizontal.
 */
public abstract class RotationalAxis extends JComponent {

    /*
     * The primary objective of this class is to allow other classes to be easily able to translate
     * the contents of a String array into points and to then display the strings on an appropriate component
     * at a given angle to the horizontal.
     */

    protected boolean autoRotateLabels = false;
    /**
     * Both are -1 until checkForOverlap has run, and again when it finds no shapes.
     */
    protected int largestShapeWidth = -1;
    protected int largestShapeHeight = -1;

    /**
     * The points defining where the labels should be displayed
     */
    protected AxisPoint[] axisPoints = new AxisPoint[0];

    /**
     * The rotation (in radians) for the value labels
     */
    protected double labelRotation = 0;

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_DOWN = 2;

    /**
     * A flag indicating whether to use the currently selected tag for the base axis label
     */
    protected boolean useTagAsAxisLabel = true;

    /**
     * If false, then the axis label will not be drawn
     */
    protected boolean showAxisLabel = false;

    /**
     * Only useful for Y axes and the label will be drawn either to the left or right
     */
    protected int yAxisLabelOrientation = 1;


    /**
     * An empty or null axisLabel makes drawAxisLabelText fall back to defaultAxisLabel.
     */
    private String axisLabel = null;
    private String defaultAxisLabel = null;

    /**
     * Stores the orientation of the axis
     */
    protected int nOrientation;

    public int getOrientation() {
        return nOrientation;
    }

    public void setOrientation(int o) {
        nOrientation = o;
    }

    /**
     * Sets the number of radians to rotate the label
     *
     * @param theta the number of radians to rotate the label
     */
    public void setLabelRotation(double theta) {
        labelRotation = theta;
    }

    /**
     * Returns the label rotation (in radians)
     *
     * @return the label rotation (in radians)
     */
    public double getLabelRotation() {
        return labelRotation;
    }

    public boolean isAutoRotateLabels() {
        return autoRotateLabels;
    }

    public void setAutoRotateLabels(boolean autoRotateLabels) {
        this.autoRotateLabels = autoRotateLabels;
    }

    public boolean isShowAxisLabel() {
        return showAxisLabel;
    }

    public void setShowAxisLabel(boolean showAxisLabel) {
        this.showAxisLabel = showAxisLabel;
    }

    public String getAxisLabel() {
        return axisLabel;
    }

    public void setAxisLabel(String axisLabel) {
        this.axisLabel = axisLabel;
    }

    public String getDefaultAxisLabel() {
        return defaultAxisLabel;
    }

    public void setDefaultAxisLabel(String defaultAxisLabel) {
        this.defaultAxisLabel = defaultAxisLabel;
    }

    /**
     * Builds the points where the axis labels are placed
     */
    protected abstract void buildAxisPoints(Graphics g);

    /**
     * Performs the necessary translation based on the current information supplied to the utility
     */
    public abstract void translatePoints(Graphics g);

    /**
     * Walks the list of points to determine whether any of the label shapes overlap. (used for the axes)
     *
     * Typically, if returns true and autolabelrotation is on, then the text should be printed rotated.
     *
     * This method also sets the cached largest shape height and width values.
     *
     * @param labelDepth the number of levels of labels to iterate over
     *
     * @return true if any point will overlap and auto rotation is on
     */
    public boolean checkForOverlap(int labelDepth) {
        // Resetting the cached sizes here makes them describe only the current axisPoints.
        boolean hasOverlap = false;

        largestShapeWidth = -1;
        largestShapeHeight = -1;

        AxisPoint pt;
        Shape ra, lastArea = null;
        Rectangle2D lastBounds;
        int n = axisPoints.length;
        for (int i = 0; i < n; i++) {
            pt = axisPoints[i];
            if (pt != null) {
                ra = pt.getShape();
            } else {
                continue;
            }
            // Points at x or y 0 or below are left out of the overlap test but still count toward
            // the largest width and height.
            if (pt.getX() > 0 && pt.getY() > 0) {
                // With more than one label level every label is compared with all earlier ones,
                // since rows can interleave; with one level only neighbours are compared.
                if (labelDepth > 1) {
                    for (int j = 0; j < i; j++) {
                        if (j > -1 && j < axisPoints.length) {
                            AxisPoint lastPt = axisPoints[j];
                            if (lastPt != null) {
                                lastArea = lastPt.getShape();
                                if (ra.intersects(lastArea.getBounds2D())) {
                                    hasOverlap = true;
                                }
                            }
                        }
                    }
                } else {
                    if (lastArea != null) {
                        ra.getBounds2D();
                        lastBounds = lastArea.getBounds2D();
                        if (ra.intersects(lastBounds)) {
                            hasOverlap = true;
                        }
                    }
                    // Only points that passed the position test become the neighbour for the next
                    // comparison.
                    lastArea = ra;
                }
            }
            if (ra.getBounds().height > largestShapeHeight) {
                largestShapeHeight = ra.getBounds().height;
            }
            if (ra.getBounds().width > largestShapeWidth) {
                largestShapeWidth = ra.getBounds().width;
            }
        }

        // Overlap is still computed and the sizes cached when auto rotation is off, but the result
        // is then always false.
        if (autoRotateLabels) {
            return hasOverlap;
        } else {
            return false;
        }
    }

    public boolean isHorizontalAxis() {
        return nOrientation == DIRECTION_DOWN;
    }

    public boolean isVerticalAxis() {
        return nOrientation == DIRECTION_LEFT || nOrientation == DIRECTION_RIGHT;
    }

    /**
     * Once a AxisPoint has been generated, this method can be used to draw its value onto the graphics object immediately
     *
     * @param g       the graphics object to draw onto
     * @param pt      the AxisPoint used for the label
     * @param theta   the number of radians to rotate the text
     */
    protected void paintDiagonalText(Graphics g, AxisPoint pt, double theta, boolean performFinalTranslation) {
        paintDiagonalText(pt.getFormattedValue(), g, pt.getX(), pt.getY(), theta, performFinalTranslation);
    }

    /**
     * Draws the text rotated onto the graphics object
     *
     * @param text   the text to print
     * @param g      the graphics object to draw onto
     * @param x      the starting x-position (screen) - this is the baseline for the diagonal
     * @param y      the starting y-position (screen) -this is the baseline for the diagonal
     * @param theta  the number of radians to rotate the text
     * @param performFinalTranslation if true will perform the necessary translation after the rotation to ensure that the text appears correctly
     */
    protected void paintDiagonalText(String text, Graphics g, int x, int y, double theta, boolean performFinalTranslation) {
        if (text == null || text.length() == 0) {
            return;
        }
        double finalXTranslation = 0, finalYTranslation = 0;
        // Drawing on a copy keeps the rotation and translation from leaking into the caller's
        // Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        if (performFinalTranslation) {
            // The correction uses labelRotation, not theta, so the two should match when
            // performFinalTranslation is true.
            int nWidth = AppletUIUtilities.getStringWidth(g.getFont(), text) + 2;
            int textHeight = GUIUtilities.getMaxFontHeight(g.getFont());
            double sin = Math.sin(labelRotation);
            double cos = Math.cos(labelRotation);

            // Shifts the rotated text so its end or middle, not its start, sits at the anchor,
            // depending on side and sign of the angle.
            switch (nOrientation) {
                case DIRECTION_LEFT: {
                    if (theta > 0) {
                        finalXTranslation = cos * nWidth * -1;
                        finalYTranslation = sin * (textHeight / 4) * -1;
                    } else if (theta < 0) {
                        finalXTranslation = sin * nWidth;
                        finalYTranslation = cos * textHeight;
                    } else {
                        finalYTranslation = -2;
                    }
                    break;
                }
                case DIRECTION_RIGHT: {
                    if (theta > 0) {
                        // Cosine is kept at least 0.66 so steep positive angles still pull the
                        // text back by a third of its width.
                        if (cos < 0.66) {
                            cos = 0.66;
                        }
                        finalXTranslation = cos * (nWidth / 2) * -1;
                        finalYTranslation = sin * (textHeight - 4) * 1;
                    } else if (theta < 0) {
                        // Cosine is capped at 0.8 to limit the shift for shallow negative angles.
                        if (cos > 0.8) {
                            cos = 0.8;
                        }
                        finalXTranslation = cos * (nWidth / 2);
                        finalYTranslation = sin * textHeight;
                    } else {
                        // Unrotated labels on the right are right-aligned against the anchor.
                        finalXTranslation = -nWidth + 1;
                        finalYTranslation = -2;
                    }
                    break;
                }
                case DIRECTION_DOWN: {
                    if (theta < 0) {
                        // Theta in radians is subtracted from a pixel width, so it changes the
                        // shift by less than one pixel.
                        finalXTranslation = -1 * (nWidth + theta);
                        finalYTranslation = textHeight / 2;
                    } else if (theta > 0) {
                        finalYTranslation = textHeight / 2;
                    }
                    break;
                }
            }
        }

        // Order matters: move to the anchor, rotate, then apply the correction in the rotated
        // frame.
        AffineTransform af = new AffineTransform();
        af.translate(x, y);
        af.rotate(theta);
        af.translate(finalXTranslation, finalYTranslation);
        g2.transform(af);

        TextLayout layout = new TextLayout(text, g2.getFont(), ChartConstants.RENDER_CONTEXT);
        layout.draw(g2, 0.0f, 0.0f);

        g2.dispose();
    }

    /**
     * Draws two lines of text rotated onto the graphics object, the bottom one below the top one
     *
     * @param top    the first line of text
     * @param bottom the second line of text
     * @param g      the graphics object to draw onto
     * @param theta  the number of radians to rotate the text
     */
    protected void paintDiagonalText(String top, String bottom, Graphics g, int x, int y, double theta, boolean performFinalTranslation) {
        double finalXTranslation = 0, finalYTranslation = 0;
        Graphics2D g2 = (Graphics2D) g.create();
        int textHeight = GUIUtilities.getMaxFontHeight(g2.getFont());
        int nWidth;

        // Width is chosen by character count, not measured width, so the wider line can be missed
        // in proportional fonts.
        if (top.length() > bottom.length()) {
            nWidth = AppletUIUtilities.getStringWidth(g.getFont(), top) + 2;
        } else {
            nWidth = AppletUIUtilities.getStringWidth(g.getFont(), bottom) + 2;
        }

        if (performFinalTranslation) {
            if (theta < 0) {
                finalXTranslation = -1 * (nWidth + theta);
                finalYTranslation = textHeight / 2;
            } else if (theta > 0) {
                finalYTranslation = textHeight / 2;
            }
        }

        AffineTransform af = new AffineTransform();
        af.translate(x, y);
        af.rotate(theta);
        af.translate(finalXTranslation, finalYTranslation);
        g2.transform(af);

        TextLayout layout = new TextLayout(top, g2.getFont(), ChartConstants.RENDER_CONTEXT);
        layout.draw(g2, 0.0f, 0.0f);

        AffineTransform af2 = new AffineTransform();
        // The second line sits one text height below in the already rotated frame, so it follows
        // the same angle.
        af2.translate(0, textHeight);
        g2.transform(af2);

        TextLayout layout2 = new TextLayout(bottom, g2.getFont(), ChartConstants.RENDER_CONTEXT);
        layout2.draw(g2, 0.0f, 0.0f);

        g2.dispose();
    }

    /**
     * Draws the axis label onto the axis
     */
    public void drawAxisLabelText(Graphics g, Color labelColor, Font font) {

        if (!showAxisLabel) {
            return;
        }
        String labelToBeDrawn = null;
        //fall back to the default label when no label has been set
        if (StringUtil.isNullOrEmpty(axisLabel)) {
            labelToBeDrawn = defaultAxisLabel;
        } else {
            labelToBeDrawn = axisLabel;
        }

        // "---" is treated as no label and nothing is drawn.
        if (StringUtil.isNullOrEmpty(labelToBeDrawn) || labelToBeDrawn.equals("---")) {
            return;
        }

        Rectangle rectLimits = getBounds();
        g.setColor(labelColor);

        double yAxisLabelOrientationRotation = 0;
        if (isHorizontalAxis()) {
            yAxisLabelOrientationRotation = 0;
        } else {
            if (yAxisLabelOrientation == 0) {
                // Y axis label reads bottom to top when the orientation is 0, otherwise top to
                // bottom.
                yAxisLabelOrientationRotation = Math.PI / 2;
            } else {
                yAxisLabelOrientationRotation = -Math.PI / 2;
            }
        }

        int unitX = 0;
        int unitY = 0;
        int lastLength = 0;
        //need to account for the width of the last label
        AxisPoint lastPoint = getLastAxisPoint();
        if (lastPoint != null) {
            String value = lastPoint.getFormattedValue();
            lastLength = AppletUIUtilities.getStringWidth(font, value);
        }

        switch (nOrientation) {
            case RotationalAxis.DIRECTION_LEFT: {
                //go to the very right side minus the offset based on the tick size/spacing
                unitX = rectLimits.x + rectLimits.width - getTickAndSpacingSize() - lastLength - GUIUtilities.getMaxFontHeight(font)/2;
                // Starting y at the label width keeps the start of the rotated text inside the top
                // of the axis.
                unitY = rectLimits.y + AppletUIUtilities.getStringWidth(font, labelToBeDrawn);
                break;
            }
            case RotationalAxis.DIRECTION_RIGHT: {
                //go to the very left side plus the offset based on the tick size/spacing
                unitX = rectLimits.x + getTickAndSpacingSize() + lastLength + GUIUtilities.getMaxFontHeight(font);
                unitY = rectLimits.y + AppletUIUtilities.getStringWidth(font, labelToBeDrawn);
                break;
            }
            case RotationalAxis.DIRECTION_DOWN: {
                //start at the left edge, keeping the label within the axis bounds
                unitX = rectLimits.x;
                unitY = rectLimits.y + getTickAndSpacingSize() + 2 + largestShapeHeight*2;
                // Pulls the baseline back to the bottom edge so the label stays inside the axis
                // bounds.
                while (unitY > (rectLimits.height + rectLimits.y)) {
                    unitY--;
                }
                break;
            }
        }

        paintDiagonalText(labelToBeDrawn, g, unitX, unitY, yAxisLabelOrientationRotation, false);
    }

    protected abstract int getTickAndSpacingSize();

    public AxisPoint getFirstAxisPoint() {
        if (axisPoints == null) {
            return null;
        }
        if (axisPoints.length > 0) {
            return axisPoints[0];
        }
        return null;
    }

    public AxisPoint getLastAxisPoint() {
        if (axisPoints == null) {
            return null;
        }
        if (axisPoints.length > 0) {
            // Skips trailing null entries and returns the last filled point, or null when all are
            // null.
            for (int i = axisPoints.length - 1, n = 0; i >= n; i--) {
                AxisPoint pt = axisPoints[i];
                if (pt != null) {
                    return pt;
                }
            }
        }
        return null;
    }

    public int getLargestShapeWidth() {
        return largestShapeWidth;
    }

    /**
     * Returns the largest text width of the axis point labels in the supplied font
     * @return the largest text width of the axis point labels, or -1 if there are none
     */
    public int getLargestTextLength(Font font) {
        if (axisPoints == null) {
            return -1;
        }

        int length = -1;

        for (AxisPoint pt : axisPoints) {
            if (pt != null) {
                int width = AppletUIUtilities.getStringWidth(font, pt.getFormattedValue());

                if  (width > length) {
                    length = width;
                }
            }
        }

        return length;
    }
}
