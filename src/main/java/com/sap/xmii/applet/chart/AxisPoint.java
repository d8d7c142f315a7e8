/*
 * Holds one axis label: its anchor position, text, optional color and rotation angle, and a Shape
 * for the label's rotated bounding area. calculateShape measures the text with a font and rotates
 * the resulting rectangle about the anchor. When multiline is allowed, it first splits the text
 * into two lines at the space nearest its middle. The shape and the multiline flag reflect the
 * position and angle current at that call, so changing them afterwards needs another
 * calculateShape. Only the one-argument and Graphics-taking constructors set shape; the others
 * leave it null until setShape or calculateShape runs.
 */
package com.sap.xmii.applet.chart;

import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

public class AxisPoint {
    /**
     * Zero-size placeholder shape shared by every instance built with the one-argument
     * constructor; nothing here mutates it.
     */
    private static final Rectangle defaultRectangle = new Rectangle(0, 0, 0, 0);
    private Color colorForLabel = null;
    private int x;
    private int y;
    private String formattedValue;
    private double rotationAngle = 0;
    private boolean allowMultiline = true;
    /**
     * Written only by calculateShape; isMultiline reports it only while allowMultiline is true.
     */
    private boolean isMultiline = false;
    private Shape shape;

    public AxisPoint(boolean allowMultiline) {
        x = 0;
        y = 0;
        formattedValue = "";
        shape = defaultRectangle;
        this.allowMultiline = allowMultiline;
    }

    public AxisPoint(int xPos, int yPos, String formattedValue, boolean allowMultiline) {
        x = xPos;
        y = yPos;
        this.formattedValue = formattedValue;
        this.allowMultiline = allowMultiline;
    }

    public AxisPoint(int xPos, int yPos, String formattedValue, Color color, boolean allowMultiline) {
        this(xPos, yPos, formattedValue, allowMultiline);
        colorForLabel = color;
    }

    public AxisPoint(int xPos, int yPos, String formattedValue, double theta, Graphics g, boolean allowMultiline, Font font) {
        this(xPos, yPos, formattedValue, allowMultiline);
        // The angle must be stored before calculateShape, which reads rotationAngle to rotate the
        // rectangle.
        setRotationAngle(theta);
        calculateShape(g, font);
    }

    public int getX() { return x; }

    public void setX(int x) { this.x = x; }

    public int getY() { return y; }

    public void setY(int y) { this.y = y; }

    public Shape getShape() { return shape; }

    public void setShape(Shape s) { shape = s; }

    public String getFormattedValue() { return formattedValue; }

    public void setFormattedValue(String formattedValue) { this.formattedValue = formattedValue; }

    public String toString() {
        // The width and height come from getBounds, the axis-aligned box around the rotated shape,
        // not the unrotated text size.
        return formattedValue + "," + x + "," + y + "," + rotationAngle + "," + getShape().getBounds().width + "," + getShape().getBounds().height;
    }

    public Color getColorForLabel() { return colorForLabel; }

    public void setColorForLabel(Color colorForLabel) { this.colorForLabel = colorForLabel; }

    public double getRotationAngle() { return rotationAngle; }

    public void setRotationAngle(double rotationAngle) { this.rotationAngle = rotationAngle; }

    public void calculateShape(Graphics g, Font font) {
        // A null font falls back to the Graphics object's current font.
        if (font == null) {
            font = g.getFont();
        }
        String[] labels = getMultilineFormattedValue();
        // getMultiline returns either one or two strings, so this branch handles exactly a
        // two-part split.
        if ((labels.length != 1) && allowMultiline) {
            String sDateLabel = labels[0];
            String sTimeLabel = labels[1];
            // The height is two font rows. The width is measured from whichever part has more
            // characters, not whichever renders wider, plus 2 pixels; equal lengths use the second
            // part.
            int nHeight = GUIUtilities.getMaxFontHeight(font) * 2;
            int nWidth = 0;
            if (sDateLabel.length() > sTimeLabel.length()) {
                nWidth = AppletUIUtilities.getStringWidth(font, sDateLabel) + 2;
            } else {
                nWidth = AppletUIUtilities.getStringWidth(font, sTimeLabel) + 2;
            }
            Rectangle r = new Rectangle(x, y, nWidth, nHeight);
            AffineTransform af = new AffineTransform();
            // The rotation pivots on the anchor. Because translate is composed after rotate, the
            // shift applies to the rectangle first. For a negative angle, a 40-pixel-wide label
            // therefore spans x-40..x before rotating, so its end rather than its start touches
            // the anchor.
            af.rotate(rotationAngle, x, y);
            if (rotationAngle < 0) {
                af.translate(-1 * nWidth, 0);
            }
            isMultiline = true;
            shape = af.createTransformedShape(r);
        } else {
            int nHeight = GUIUtilities.getMaxFontHeight(font);
            int nWidth = AppletUIUtilities.getStringWidth(font, formattedValue);

            Rectangle r = new Rectangle(x, y, nWidth, nHeight);
            AffineTransform af = new AffineTransform();
            af.rotate(rotationAngle, x, y);
            if (rotationAngle < 0) {
                af.translate(-1 * nWidth, 0);
            }
            isMultiline = false;
            shape = af.createTransformedShape(r);
        }
    }

    /**
     * With multiline disabled, the text is returned whole as a single element, without any
     * splitting.
     */
    public String[] getMultilineFormattedValue() {
        if (allowMultiline) {
            return getMultiline(formattedValue);
        } else {
            return new String[]{formattedValue};
        }
    }

    public boolean isMultiline() {
        if (allowMultiline) {
            return isMultiline;
        } else {
            return false;
        }

    }

    /**
     * A null value gives {""}. Text with no space, or shorter than 10 characters, comes back
     * unsplit. For "Line A Unit 7" (length 13, midpoint 6): the first space at 4 gives margin 2,
     * and the space at 6 gives margin 0 and wins. The result is {"Line A", "Unit 7"}.
     */
    private static String[] getMultiline(String value) {
        if (value == null) {
            return new String[]{""};
        }
        int spaceIdx = value.indexOf(" ");
        if ((spaceIdx != -1) && (value.length() >= 10)) {
            int length = value.length();
            int startingPoint = length / 2;
            int cutPoint = spaceIdx;
            // The margin starts as the signed distance from the midpoint to the first space; later
            // spaces replace the cut only when their absolute distance is smaller.
            int smallestMargin = startingPoint - cutPoint;
            spaceIdx = value.indexOf(" ", spaceIdx + 1);
            while (spaceIdx > -1) {
                int margin = startingPoint - spaceIdx;
                if (Math.abs(margin) < smallestMargin) {
                    cutPoint = spaceIdx;
                    smallestMargin = startingPoint - spaceIdx;
                }
                spaceIdx = value.indexOf(" ", spaceIdx + 1);
            }
            // The chosen space begins the second part, and trimming both parts drops it.
            String sDateLabel = value.substring(0, cutPoint);
            String sTimeLabel = value.substring(cutPoint, value.length());
            if (sDateLabel != null) {
                sDateLabel = sDateLabel.trim();
            }
            if (sTimeLabel != null) {
                sTimeLabel = sTimeLabel.trim();
            }
            return new String[]{sDateLabel, sTimeLabel};
        }
        return new String[]{value};
    }
}
