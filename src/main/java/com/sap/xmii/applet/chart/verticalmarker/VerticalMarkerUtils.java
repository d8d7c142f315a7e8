package com.sap.xmii.applet.chart.verticalmarker;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Geometry and text helpers for drawing vertical markers on a chart.
 */
public class VerticalMarkerUtils {

    private VerticalMarkerUtils() {
    }

    /**
     * Sizes the rectangle to hold the text in the graphics' current font plus the margins on
     * each side; its position is left as it is.
     */
    public static void autoSizeRectForText(String text, int widthMargin, int heightMargin, Graphics2D g2,
            Rectangle2D.Double rect) {
        FontMetrics metrics = g2.getFontMetrics();
        int textWidth = (text == null) ? 0 : metrics.stringWidth(text);
        rect.width = textWidth + 2 * widthMargin;
        rect.height = metrics.getAscent() + metrics.getDescent() + 2 * heightMargin;
    }

    /**
     * Draws the text centered in the rectangle, in the graphics' current font and paint.
     */
    public static void centerText(String text, Graphics2D g2, Rectangle2D rect) {
        if (text == null) {
            return;
        }
        FontMetrics metrics = g2.getFontMetrics();
        float x = (float) (rect.getX() + (rect.getWidth() - metrics.stringWidth(text)) / 2.0);
        float y = (float) (rect.getY() + (rect.getHeight() - (metrics.getAscent() + metrics.getDescent())) / 2.0
                + metrics.getAscent());
        g2.drawString(text, x, y);
    }

    /**
     * The point where the two line segments cross, or null when they do not meet or run
     * parallel.
     */
    public static Point2D.Double getIntersectionPoint(Line2D.Double a, Line2D.Double b) {
        if (a == null || b == null || !a.intersectsLine(b)) {
            return null;
        }
        double dxA = a.x2 - a.x1;
        double dyA = a.y2 - a.y1;
        double dxB = b.x2 - b.x1;
        double dyB = b.y2 - b.y1;
        double denominator = dxA * dyB - dyA * dxB;
        if (denominator == 0) {
            // Overlapping collinear segments have no single crossing; their first common point is
            // taken.
            if (b.ptSegDist(a.x1, a.y1) == 0) {
                return new Point2D.Double(a.x1, a.y1);
            }
            return new Point2D.Double(b.x1, b.y1);
        }
        double t = ((b.x1 - a.x1) * dyB - (b.y1 - a.y1) * dxB) / denominator;
        return new Point2D.Double(a.x1 + t * dxA, a.y1 + t * dyA);
    }
}
