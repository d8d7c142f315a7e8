package com.sap.xmii.applet.chart.verticalmarker;

import com.sap.xmii.applet.util.AppletUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * One draggable vertical line on a chart plot, with a title box near the top and one value box per
 * intersected data series, all sized while drawing.
 */
public class VerticalMarker
{
    public enum VerticalMarkerLineType
    {
        SOLID(0, "XLST_VMARKER_SOLID"),
        DASHED(1, "XLST_VMARKER_DASHED");
        private String name;
        private int id;
        VerticalMarkerLineType(int id, String name) {this.id=id; this.name=name;}
        public int getID() {return id;}
        public String getName() {return name;}

        /**
         * Returns null when no constant has the given id, so callers must handle an unknown id.
         */
        public static VerticalMarkerLineType fromInt(int type)
        {
            for(VerticalMarkerLineType t : VerticalMarkerLineType.values())
            {
                if(t.id == type)
                   return t;
            }
            return null;
        }

        /**
         * Matching ignores case; returns null for an unmatched or null name.
         */
        public static VerticalMarkerLineType fromName(String name)
        {
            for(VerticalMarkerLineType t : VerticalMarkerLineType.values())
            {
                if(t.getName().equalsIgnoreCase(name))
                    return t;
            }
            return null;
        }
    }

    private static final int DEFAULT_LINE_THICKNESS = 1;
    private static final int TEXT_HEIGHT_MARGIN = 2;
    private static final int TEXT_WIDTH_MARGIN = 5;
    private static final int LINE_MARGIN = 5;
    private static final int HORIZ_LINE_LENGTH = 25;//how long the horiz, line extending out from the value boxes is
    private String title;
    private int dataPoints;//how many data points this marker intersects with (used to draw the value boxes)
    private String[] seriesValues = new String[0];//the series' Y value at this marker's X location
    private Rectangle2D.Double titleBox = new Rectangle2D.Double();//represents the bounding rect of the drawn title
    private Line2D.Double line = new Line2D.Double();//represents the x location and y range of the vertical line
    private Stroke dashedStroke = AppletUIUtilities.getLineStyle(AppletUIUtilities.DASHED_LINE_STYLE,1.0f);
    private Stroke solidStroke = AppletUIUtilities.getLineStyle(AppletUIUtilities.SOLID_LINE_STYLE,1.0f);
    private Color backColor = Color.YELLOW;
    private Color lineColor = Color.BLACK;
    private Color titleFontColor = Color.BLACK;
    private Font titleFont;
    private Font dataFont;

    private VerticalMarkerLineType lineType = VerticalMarkerLineType.SOLID;
    private int lineWidth;
    private int lineLength;
    private int maxWidth;//width of plot area
    private int minWidth;
    private double titleBoxBottomY;//the bottom-most y coord of the title box

    private Color dataPointColors[];
    private int xLoc;
    private int yLoc;
    private int lineStart;//the distance from top of plot that the vertical should start drawing
    private Point2D.Double intersecs[];//an array of points where the vertical line intersects each data point
    private boolean trackIntersects = false;//dictates if value boxes & lines should track their Y value 
    private boolean showIntersectPoints = false;//dictates if dots should mark the intersect points

    public VerticalMarker()
    {
        // Starts at the origin; lineLength is still 0 here, so nothing but the title box is drawn
        // until setLineLength is called.
        this(0,0);
    }

    /**
     * Constructor
     * @param x The x coordinate to place the vertical line on
     * @param y The y coordinate to place the title box on
     */
    public VerticalMarker(int x, int y)
    {
        setX(x);
        setY(y);
        line.x1 = x;
        line.y1 = 0;
        line.x2 = x;
        // lineLength is 0 during construction, so the line has zero length until setLineLength
        // runs.
        line.y2 = lineLength;
    }

    public void setTitleFont(Font font)
    {
        if(font!=null) this.titleFont = font;
    }

    public void setTitleFontColor(Color color)
    {
        if(color!=null) this.titleFontColor = color;        
    }

    public void setDataFont(Font font)
    {
        if(font!=null) this.dataFont = font;
    }

    public void setLineStart(final int start)
    {
        lineStart = start;
    }

    /**
     * Sets the thickness (stroke width) of the vertical line. This only
     * impacts the drawn vertical line and does not affect the other drawn
     * elements like the title box and value boxes. Only values greater than
     * 0 will be applied.
     * @param thickness The value in pixels (1-based)
     */
    public void setLineThickness(final int thickness)
    {
        // Zero or negative values are ignored, leaving the previous thickness and strokes.
        if(thickness > 0)
        {
            lineWidth = thickness;
            // Both strokes are rebuilt, so the thickness also holds after a later setLineType.
            solidStroke = AppletUIUtilities.getLineStyle(AppletUIUtilities.SOLID_LINE_STYLE, thickness);
            dashedStroke = AppletUIUtilities.getLineStyle(AppletUIUtilities.DASHED_LINE_STYLE, thickness);
        }
    }

    public int getLineThickness()
    {
        return lineWidth;
    }

    /**
     * Sets the Y values of each data series at this X coordinate. The values are drawn
     * in the value boxes. The length of this array is not checked here.
     * @param values An array of formatted strings of the Y values
     */
    public void setDataPointValues(String[] values)
    {
        // Stored as given; drawValueBoxes skips every box when this is null or shorter than the
        // data point count.
        seriesValues = values;
    }

    /**
     * Sets the Y values of each dataset's intersections. When tracking is
     * enabled, the value box and its horizontal line will track the Y value. The array indexes must match
     * the index of the data series.
     * @param points The array of points. This can contain null values
     */
    public void setDataPointIntersectPoints(final Point2D.Double[] points)
    {
        // Must hold at least as many entries as the data point count whenever value boxes are
        // drawn, since each index is read; null entries are skipped.
        intersecs = points;
    }

    /**
     * Indicates the value boxes and their associated horizontal lines should track the
     * Y value of the actual data if the data point is visible. Otherwise the value boxes
     * are spaced evenly under the title box.
     * @param track True to have boxes track, false to stack them
     */
    public void setTrackIntersections(boolean track)
    {
        trackIntersects = track;
    }

    /**
     * Indicates if a dot should appear where the horizontal line for the
     * value box intersects the vertical line of the series.
     * @param show True to show the points, false to hide them (which is the default)
     */
    public void setShowIntersectPoints(boolean show)
    {
        showIntersectPoints = show;
    }

    public void setLineLength(int length)
    {
        lineLength = length;
        // The line runs from y = 0 to this length; drawVerticalLine later moves the top to
        // lineStart.
        line.y2 = lineLength;
    }

    public int getLineLength()
    {
        return lineLength;
    }

    public void setDataPointColors(Color[] colors)
    {
        dataPointColors = colors;
    }

    public void setLineType(VerticalMarkerLineType type)
    {
        lineType = type;
    }

    public void setLineColor(Color color)
    {
        if(color == null)
            lineColor = Color.BLACK;
        else
            lineColor = color;
    }

    public void setBackgroundColor(Color color)
    {
        if(color==null)
            backColor = Color.YELLOW;
        else
            backColor = color;
    }

    public void setMaxBounds(int width)
    {
        maxWidth = width;
    }

    public int getMaxBounds()
    {
        return maxWidth;
    }

    public void setMinBounds(int width)
    {
        minWidth = width;
    }

    public int getMinBounds()
    {
        return minWidth;
    }

    public void setNumberOfDataPoints(int points)
    {
        dataPoints = points;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public boolean contains(Point p)
    {
        if(p == null)
            return false;
        return this.titleBox.contains(p);
    }

    public Line2D.Double getVerticalLine()
    {
        return line;
    }

    /**
     * Draw this vertical marker. The sizes and positions of the title box
     * and value boxes are calculated while drawing.
     * @param g The graphics context to draw on
     */
    public void draw(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g;
        Stroke old = g2.getStroke();

        precalcSizes(g2);//pre-calculate the sizes of items that require a Graphics instance

        // With no length, only the title box is drawn.
        if(lineLength > 0)
        {
            drawVerticalLine(g2);//draw the vertical line first so that the boxes are over top
            drawValueBoxes(g2);//must be drawn before title box so line doesn't go over title box
        }
        drawTitleBox(g2);

        g2.setStroke(old);//restore the original stroke
    }

    /**
     * Pre-calculate any items needing a Graphics instance to calculate their sizes
     * @param g2 The graphics context used for measuring text
     */
    private void precalcSizes(Graphics2D g2)
    {
        //make sure the title box draws its text in the correct font for size calculation
        if(titleFont != null)
            g2.setFont(titleFont);

        //update the backing rect for the title box to fit its text
        VerticalMarkerUtils.autoSizeRectForText(title, TEXT_WIDTH_MARGIN, TEXT_HEIGHT_MARGIN, g2, titleBox);

        // Only the height is stored, which treats the title as starting at y = 0 when the value
        // boxes are spaced.
        titleBoxBottomY = titleBox.getHeight();
    }

    private void drawTitleBox(Graphics2D g2)
    {
        //make sure the title box draws its text in the correct font
        if(titleFont != null)
            g2.setFont(titleFont);

        //prevent this box from extending past the width of the plot area (i.e. drop off the map)
        double centerOfBox = titleBox.width / 2;
        // Near the right edge the box sits wholly left of the line, and near the left edge wholly
        // right of it, so it stays inside the plot. Right-edge overflow is checked first.
        if(xLoc + centerOfBox > maxWidth)//right edge of box next to end of plot area
            titleBox.x = xLoc - titleBox.width;
        else if(xLoc - centerOfBox < minWidth)//left edge of box next to start of plot area
            titleBox.x = xLoc;
        else//neither edge of box will be outside the plot area, just center it over the vertical line
            titleBox.x = xLoc - centerOfBox;

        // The title is first pushed down to lineStart and then pulled up so its bottom ends at
        // lineLength; when both apply, the second adjustment wins.
        if(yLoc < lineStart) yLoc = lineStart;//force vertical marker title to start at top of plot area
        if((yLoc + titleBox.height) > this.lineLength)//check if Y location is causing vertical title to draw beyond end of marker line
            yLoc = lineLength - (int)titleBox.height;
        titleBox.y = yLoc;

        g2.setPaint(backColor);
        g2.fill(titleBox);
        g2.setPaint(lineColor);
        g2.draw(titleBox);
        // The title text is painted after the border, in its own color.
        g2.setPaint(titleFontColor);//make sure not to use line color
        VerticalMarkerUtils.centerText(title, g2, titleBox.getBounds2D());
   }

    private void drawVerticalLine(Graphics2D g2)
    {
        if(lineLength <= 0)
            return;
        Stroke oldStroke = g2.getStroke();//save off the current stroke
        line.x1 = xLoc;
        line.y1 = lineStart;//always use the same X value for both sides
        line.x2 = xLoc;
        line.y2 = lineLength;
        g2.setPaint(lineColor);
        if(lineType == VerticalMarkerLineType.DASHED)
            g2.setStroke(dashedStroke);
        else
            g2.setStroke(solidStroke);
        g2.draw(line);

        g2.setStroke(oldStroke);//restore the original stroke
    }

    private void drawValueBoxes(Graphics2D g2)
    {
        // Nothing is drawn when there are fewer values than data points, which avoids reading past
        // the array.
        if(lineLength <= 0 || seriesValues == null || seriesValues.length < dataPoints)
            return;

        // Free space below the title is split into dataPoints + 1 gaps. With lineLength 200, a
        // title height of 20 and 3 points: spacing = (180 - 10) / 4 = 42, and the first box centre
        // is at 20 + 42 + 5 = 67.
        int lineSize = lineLength - (int)titleBoxBottomY;
        int spacing = (lineSize - LINE_MARGIN*2) / (dataPoints + 1);
        // Despite its name, x is the running y centre of the untracked boxes.
        int x = (int)titleBoxBottomY+spacing+LINE_MARGIN;

        boolean flip = false;

        if(dataFont != null)
            g2.setFont(dataFont);

        for(int c=0; c<dataPoints; c++)
        {
            // A skipped series still takes no slot, because x only advances after a box is drawn.
            if(intersecs[c] == null)//no value to track / this series is not visible in plot
                continue;

            Rectangle2D.Double valueBox = new Rectangle2D.Double();//represents the bounding rect of the value

            VerticalMarkerUtils.autoSizeRectForText(seriesValues[c], TEXT_WIDTH_MARGIN, TEXT_HEIGHT_MARGIN, g2, valueBox);

            //prevent this box from extending past the width of the plot area (i.e. drop off the map)
            double edgeOfBox = xLoc + HORIZ_LINE_LENGTH + valueBox.width;//use right edge of box as we assume drawing to the right
            double midOfBox = valueBox.height / 2;
            // A box that would cross maxWidth is drawn to the left of the line instead, with its
            // connector pointing left.
            if(edgeOfBox >= maxWidth)//right edge of box would be outside of plot area
            {
                flip = true;
                valueBox.x = xLoc - (valueBox.width + HORIZ_LINE_LENGTH);
                //spread value boxes equally down the length of the vertical axis if we are not tracking actual data point Y values
                if(trackIntersects)
                    valueBox.y = intersecs[c].y - midOfBox;
                else
                    valueBox.y = x - midOfBox;
            }
            else//just draw it normally
            {
                flip = false;
                valueBox.x = xLoc + HORIZ_LINE_LENGTH;
                //spread value boxes equally down the length of the vertical axis if we are not tracking actual data point Y values
                if(trackIntersects)
                    valueBox.y = intersecs[c].y - midOfBox;
                else
                    valueBox.y = x - midOfBox;
            }
            g2.setPaint(backColor);
            g2.fill(valueBox);
            g2.setPaint(lineColor);
            g2.draw(valueBox);

            if(dataPointColors != null)
            {
                // dataPointColors must have an entry for each data point index when it is set;
                // null entries keep the line color for the text.
                Color dc = dataPointColors[c];
                if(dc != null)
                    g2.setPaint(dc);//use any colors if available
            }            
            VerticalMarkerUtils.centerText(seriesValues[c], g2, valueBox);

            Line2D.Double theLine;
            if(flip)
            {
                if(trackIntersects)
                {
                    theLine = new Line2D.Double(xLoc, intersecs[c].y, xLoc - HORIZ_LINE_LENGTH, intersecs[c].y);
                }
                else
                {
                    theLine = new Line2D.Double(xLoc, x, xLoc - HORIZ_LINE_LENGTH, x);
                }

                if(showIntersectPoints)
                {
                    // The dot always marks the intersect point's y, even when the box is stacked
                    // rather than tracked.
                    g2.fill(new Ellipse2D.Double(xLoc-3, intersecs[c].y-3, 6, 6));
                }

            }
            else
            {
                if(trackIntersects)
                {
                    theLine = new Line2D.Double(xLoc, intersecs[c].y, xLoc + HORIZ_LINE_LENGTH, intersecs[c].y);
                }
                else
                {
                    theLine = new Line2D.Double(xLoc, x, xLoc + HORIZ_LINE_LENGTH, x);
                }

                if(showIntersectPoints)
                {
                    g2.fill(new Ellipse2D.Double(xLoc-3, intersecs[c].y-3, 6, 6));
                }
            }
            // The connector is drawn after the text so it uses the line color, not the series
            // color.
            g2.setPaint(lineColor);
            g2.draw(theLine);

            x += spacing;
        }
    }

    public void setPosition(Point p)
    {
        // Coordinates are truncated to ints.
        setX(p.getX());
        setY(p.getY());
    }

    public void setX(double x) {this.xLoc = (int)x;}
    public void setY(double x) {this.yLoc = (int)x;}

    public Rectangle getBounds()
    {
        return titleBox.getBounds();
    }

    public Point getLinePosition()
    {
        // Gives the top of the line as it was last drawn, not xLoc and yLoc.
        return new Point((int)line.getX1(), (int)line.getY1());
    }
}
