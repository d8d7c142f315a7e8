/*
 * Draws a line chart from every assigned pen, numbered 1 to 32. For each pen, data values are
 * mapped to pixels and joined either by straight segments or by steps, and markers, selection
 * targets and value labels are placed at the points. markerCount and markerRate are fields shared
 * with drawMarker, which uses them to decide which markers get a value label. The segments drawn
 * for each pen are collected in lines, where getLines exposes them after a draw. drawChartDetails
 * rebuilds that list on every call.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.ChartConstants;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.chart.LHTransformer;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.context.ContextRuleMatcher;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for calculation and rendering of the line chart.
 */
public class LineDetailsRenderer extends AbstractDetailsRenderer {
	
	/**
	 * Counts the markers drawn while value labels are enabled, across all pens of one draw.
	 * drawChartDetails resets it at its start; drawMarker compares it with markerRate to label
	 * only every markerRate-th marker.
	 */
	private int markerCount = 0;
    /**
     * Interval between labelled markers. drawChartDetails overwrites it from the item count and
     * the marker spread before each point, so this initial value only stands until the first data
     * point.
     */
    private int markerRate = 20;
    /**
     * One inner list per assigned pen, in ascending pen order. Its index is therefore the pen's
     * rank among the assigned pens, not the pen number.
     */
    private List<List<Line2D.Double>> lines = new ArrayList<List<Line2D.Double>>();
    /**
     * Base distance in pixels for a value label. It is added to twice the marker size to get the
     * label radius, and it also caps the number of one-pixel steps the auto-rotate search may
     * take.
     */
    private static final int DISPLAY_VALUE_RADIUS = 50;
    /**
     * Pixels added to the label's baseline y in every placement case.
     */
    private static final int DISPLAY_VALUE_PADDING = 4;
    

    public LineDetailsRenderer(ChartComponent chart, LHChartArea parent) {
        super(chart, parent);
    }

    /**
     * The Linechart only variable, which holds the line segments objects. 
     * @return the line segments per pen
     */
    public List<List<Line2D.Double>> getLines() {
        // Returns the live list itself, so it changes when the next drawChartDetails call clears
        // and refills it.
        return this.lines;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.xmii.applet.chart.areas.IDetailsRenderer#drawChartDetails(java.awt.Graphics, java.awt.Shape, int)
     */
    @Override
    public void drawChartDetails(Graphics g, Shape originalShape, int maxRowCount) throws Exception {
    	// Both are cleared so that marker numbering and the collected segments start fresh on each
    	// repaint.
    	markerCount = 0;
        lines.clear();

        // Drawing on a copy keeps the stroke and colour changes below from reaching the caller's
        // Graphics. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        
        // local shortcuts
        Rectangle rectLimits = chartArea.getBounds();
        LHTransformer transformer = chart.getTransformer();
        
        boolean bChartShowLines = chart.isShowLines();
        boolean enableItemSelection = chart.isEnableItemSelection();
        boolean bInterpolateLines = chart.isInterpolateLines();

        int nMarkerSize = chartArea.getMarkerSize();  
        int lastSelectedPoint = chart.getLastSelectedPoint();
        int lastSelectedTag = chart.getLastSelectedTag();
        int markerSpread = chart.getMarkerValueSpread();
        boolean bAllowSpecificationLimitAlarm = false;
        // Specification-limit colouring is only considered when the chart's type is the line chart
        // type, so other chart types that reuse this renderer never switch to the violation
        // colour.
        if(chart.getEnumeratedChartType() == ChartConstants.LINE_CHART_TYPE) {
            bAllowSpecificationLimitAlarm = chart.isAllowSpecificationLimitAlarm();
        }
        
        // These hold the previous valid point of the current pen. Each new point draws its segment
        // from them.
        boolean bFirst = false;
        double dLastYValue = 0;
        double dYValue = 0;
        double dXValue = 0;
        int iLastX = 0 ;
        int iLastY = 0 ;
        int iX = 0;   
        int iY = 0;
        // prevLine starts as a zero-length segment at the origin and later holds the segment drawn
        // before the current one. drawMarker uses it so value labels avoid crossing it.
        Line2D.Double prevLine = new Line2D.Double(0.0, 0.0, 0.0, 0.0);
        Line2D.Double currentLine = null;
        
        Stroke originalStroke = g2.getStroke();
        Stroke lineStroke = null;
        ContextRuleMatcher matcher = null;
        
        // With colour context enabled, each marker's colour may come from a rule matched on
        // "Pen.<n>" and the point's value.
        if(chart.isUseColorContext()){
            matcher = chart.getContextMatcher();
        }
        // Pens are numbered 1..32
        for(int nTag=1; nTag<=32; nTag++) {
            if(!chart.isTagAssigned(nTag))
                continue;
            boolean bTagShowLines = bChartShowLines;
            bFirst = true;             
            g2.setColor(chart.getPenColor(nTag));
            
            int nActiveMarkerStyle = chart.getEnumeratedMarkerStyle(nTag);
            int nPenType = chart.getEnumeratedPenType(nTag);
            
            // Determine whether the line needs to be drawn for this pen type
            if(bTagShowLines) {
                // For a marker pen, lines are suppressed. If the pen has no marker style of its
                // own, the chart-wide style is used, so the points stay visible. Other pen types
                // keep the chart setting.
                switch(nPenType) {
                case ChartConstants.LINE_PEN_TYPE:
                    bTagShowLines = true;
                    break;
                case ChartConstants.MARKER_PEN_TYPE:
                    bTagShowLines = false;
                    if(nActiveMarkerStyle==ChartConstants.MARKER_NONE)
                        nActiveMarkerStyle=chart.getMarkerStyle();
                    break;
                }
            }
            
            // Reset per pen so the first segment of a pen is never joined to the last point of the
            // previous pen.
            dLastYValue = 0;
            dYValue = 0;
            dXValue = 0;
            iLastX = 0 ;
            iLastY = 0 ;
            
            int lineStyle = chart.getLineStyle(nTag);
            float lineThickness = (float) chart.getLineThickness(nTag);
            // A zero or negative thickness is logged and replaced by 1 before the stroke is built.
            if(lineThickness <= 0) {
                chart.getLogger().error("Invalid Line Thickness");
                lineThickness = 1;
            }
            
            // Implementation for Lines in Red 
            Color violationColor = Color.RED; 
            double dUpperLimit = 0;
            double dLowerLimit = 0;
            // The limits are chart-wide, while the violation colour is read per pen.
            if(bAllowSpecificationLimitAlarm) {
                 violationColor = chart.getViolationMarkerColor(nTag);
                 dUpperLimit = chart.getFinalUpperLimit();
                 dLowerLimit = chart.getFinalLowerLimit();
                            
            }
            if (lineThickness <= 0) {
                chart.getLogger().error("Invalid Line Thickness");
                lineThickness = 1;
            }
            lineStroke = AppletUIUtilities.getLineStyle(lineStyle, lineThickness);
            List<Line2D.Double> theLines = new ArrayList<Line2D.Double>();
            
            // Each pen may have a different number of points.
            int nItemCount = chart.getNumberOfDataPoints(nTag);
            for(int i=0; i<nItemCount; i++) {
                // Example: 100 points with a spread of 10 give a rate of 10, so every tenth marker
                // is labelled. With a spread above the point count the integer division gives 0,
                // and drawMarker then labels every marker.
                if (markerSpread > 0) {
                    markerRate = nItemCount / markerSpread;
                } else {
                    markerRate = nItemCount;
                }
                
                dYValue = chart.getRawYDataValueAt(nTag, i);
                dXValue = chart.getRawXDataValueAt(nTag, i);
                iX = transformer.transformX(dXValue);
                iY = transformer.transformY(nTag, dYValue);
                
                // Points whose transformed y is negative are skipped entirely: nothing is drawn,
                // and prevLine and the last point stay unchanged.
                if(iY>=0){
                    int x1 = rectLimits.x + iLastX;
                    // The y axis is flipped because screen y grows downward. For example, with
                    // bounds y=10 and height=200, a transformed value of 50 lands at pixel
                    // 10+200-50=160.
                    int y1 = rectLimits.y + rectLimits.height - iLastY;
                    int x2 = rectLimits.x + iX;
                    int y2 = rectLimits.y + rectLimits.height - iY;
                    
                    // An invalid value breaks the line, so the next valid point starts a new run
                    // without a connecting segment.
                    if(!GUIUtilities.isValid(dYValue)) {
                        bFirst = true;
                    }  
                    
                    if(bFirst) {
                        // Select on points
                        if(GUIUtilities.isValid(dYValue)) {
                            // The first point of a run gets only a marker. Its label-avoidance
                            // segment runs horizontally at the marker's height from the last x,
                            // which is the left edge at the start of a pen.
                            if(nActiveMarkerStyle!=ChartConstants.MARKER_NONE) {
                                boolean bSelected = (lastSelectedPoint==i+1 && lastSelectedTag==nTag);
                               
                                Color originalColor = null;
                                if(matcher != null) {
                                    originalColor = g2.getColor();
                                    Color color =
                                            matcher.getMatchColor("Pen." + nTag, Double.valueOf(dYValue));
                                    if(color == null) {
                                        g2.setColor(originalColor);
                                    } else {
                                        g2.setColor(color);
                                    }
                                    
                                    
                                }
                                // Implementation for Lines in Red 
                                if(bAllowSpecificationLimitAlarm && 
                                        (dYValue > dUpperLimit || dYValue < dLowerLimit)) {
                                     // This check comes after the context colour, so a value
                                     // outside the upper or lower limit shows the violation colour
                                     // even when a context rule matched.
                                     g2.setColor(violationColor);    
                                }
                                
                                // The rectangle returned here is the marker's hit area for item
                                // selection. Its index is 1-based (i+1), matching how
                                // lastSelectedPoint is compared.
                                Rectangle r = drawMarker(g2, x1, y2, x2, y2, nActiveMarkerStyle, nMarkerSize, bSelected, dYValue, originalShape, prevLine);
                                if(originalColor != null) {
                                    g2.setColor(originalColor);
                                }
                                
                                if(enableItemSelection)
                                    chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));                           
                            }
                            // Initalize last values
                            iLastX = iX;
                            iLastY = iY;
                            
                            bFirst = false;
                        }    
                    } else {
                        // The pen's dashed or thick stroke is applied only to the connecting
                        // segment, and the original stroke is restored before markers are drawn.
                        g2.setStroke(lineStroke);
                        if(GUIUtilities.isValid(dYValue)) {
                            // Draw lines
                            if(bTagShowLines) {
                                // Interpolated mode draws a straight diagonal to the new point.
                                // Otherwise a step is drawn: first horizontally at the old height
                                // to the new x, then vertically to the new y. Only the horizontal
                                // part is stored as currentLine.
                                if(bInterpolateLines) {
                                    currentLine = new Line2D.Double(x1, y1, x2, y2);
                                    g2.draw(currentLine);
                                } else {
                                    currentLine = new Line2D.Double(x1, y1, x2, y1);
                                    g2.draw(currentLine);
                                    g2.drawLine(x2, y1, x2, y2); // vertical line
                                }
                            }
                            // The segment is recorded even when the pen has lines turned off, in
                            // which case currentLine still holds whatever value it had before.
                            theLines.add(currentLine);
                            // Restoring the stroke here keeps the marker outlines and the X and
                            // cross strokes at the default width.
                            g2.setStroke(originalStroke);
                            //  Select on points
                            if(nActiveMarkerStyle!=ChartConstants.MARKER_NONE){                             
                                boolean bSelected = (lastSelectedPoint==i+1 && lastSelectedTag==nTag);
                                
                                Color originalColor = null;
                                if(matcher != null) {
                                    originalColor = g2.getColor();
                                    Color color = 
                                    matcher.getMatchColor("Pen." + nTag, Double.valueOf(dYValue));
                                    if(color == null) {
                                        g2.setColor(originalColor);
                                    } else {
                                        g2.setColor(color);
                                    }
                                   
                                }
                                // Implementation for Lines in Red 
                                if(bAllowSpecificationLimitAlarm && 
                                        (dYValue > dUpperLimit || dYValue < dLowerLimit)) {
                                     g2.setColor(violationColor);    
                                }
                                
                                // This marker uses the chart-level marker size, while the first
                                // point of a run uses the chart area's marker size.
                                Rectangle r = drawMarker(g2, x1, y1, x2, y2, nActiveMarkerStyle, chart.getMarkerSize(), bSelected, dYValue, originalShape, prevLine);
                                if(originalColor != null) {
                                    g2.setColor(originalColor);
                                }
                                
                                if(enableItemSelection)
                                    chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));                            
                            }                        
                            // Initalize last values
                            iLastX = iX;
                            iLastY = iY;
                        }
                    }
                    // Runs for every point that passed the y filter, valid or not, so the next
                    // label search compares against the most recent segment.
                    prevLine = currentLine;
                    dLastYValue = dYValue;
                }
            }
            
            // Added even when the pen produced no segments, so the list keeps one entry per
            // assigned pen.
            lines.add(theLines);
        }
        
        // Listeners are notified only after drawing is complete and lines has been filled.
        g2.dispose();
        
        fireDetailsUpdated();
    }

    /**
     * Draw marker for points on marker line.
     *
     * @param g
     *            the graphics
     * @param iX
     *            the i x
     * @param iY
     *            the i y
     * @param nActiveMarkerStyle
     *            the n active marker style
     * @param nActiveMarkerSize
     *            the n active marker size
     * @param bSelected
     *            the b selected
     * @param value
     * @return the rectangle
     */
    private Rectangle drawMarker(final Graphics2D g, final int biX, final int biY, 
            final int iX, final int iY, final int nActiveMarkerStyle, 
            final int nActiveMarkerSize, final boolean bSelected,
            final double value, final Shape originalShape,
            final Line2D prevLine) {

        // Draw selectd point
        int[] xarr = new int[4];
        int[] yarr = new int[4];

        // Every shape is centred on (iX, iY), and each style spans 2 × nActiveMarkerSize in both
        // directions, matching the returned hit rectangle.
        switch (nActiveMarkerStyle) {
        case ChartConstants.MARKER_CIRCLE:
            g.fillOval(iX - nActiveMarkerSize, iY - nActiveMarkerSize,
                    2 * nActiveMarkerSize, 2 * nActiveMarkerSize);
            break;
        // Flat edge on top with the apex below, because screen y grows downward.
        case ChartConstants.MARKER_TRIANGLE:
            xarr[0] = iX - nActiveMarkerSize;
            yarr[0] = iY - nActiveMarkerSize;
            xarr[1] = iX;
            yarr[1] = iY + nActiveMarkerSize;
            xarr[2] = iX + nActiveMarkerSize;
            yarr[2] = iY - nActiveMarkerSize;

            g.fillPolygon(xarr, yarr, 3);
            break;
        case ChartConstants.MARKER_DIAMOND:
            xarr[0] = iX - nActiveMarkerSize;
            yarr[0] = iY;
            xarr[1] = iX;
            yarr[1] = iY + nActiveMarkerSize;
            xarr[2] = iX + nActiveMarkerSize;
            yarr[2] = iY;
            xarr[3] = iX;
            yarr[3] = iY - nActiveMarkerSize;

            g.fillPolygon(xarr, yarr, 4);
            break;
        // Each diagonal is drawn three times, shifted one pixel left and right, which gives a
        // stroke about three pixels wide.
        case ChartConstants.MARKER_X:
            g.drawLine(iX - nActiveMarkerSize, iY - nActiveMarkerSize, iX
                    + nActiveMarkerSize, iY + nActiveMarkerSize);
            g.drawLine(iX - nActiveMarkerSize - 1, iY - nActiveMarkerSize, iX
                    + nActiveMarkerSize - 1, iY + nActiveMarkerSize);
            g.drawLine(iX - nActiveMarkerSize + 1, iY - nActiveMarkerSize, iX
                    + nActiveMarkerSize + 1, iY + nActiveMarkerSize);
            g.drawLine(iX - nActiveMarkerSize, iY + nActiveMarkerSize, iX
                    + nActiveMarkerSize, iY - nActiveMarkerSize);
            g.drawLine(iX - nActiveMarkerSize - 1, iY + nActiveMarkerSize, iX
                    + nActiveMarkerSize - 1, iY - nActiveMarkerSize);
            g.drawLine(iX - nActiveMarkerSize + 1, iY + nActiveMarkerSize, iX
                    + nActiveMarkerSize + 1, iY - nActiveMarkerSize);
            break;
        // The vertical and horizontal bars are each drawn three times, one pixel apart, for a
        // thicker cross.
        case ChartConstants.MARKER_CROSS:
            g.drawLine(iX - 1, iY - nActiveMarkerSize, iX - 1, iY
                    + nActiveMarkerSize);
            g.drawLine(iX, iY - nActiveMarkerSize, iX, iY + nActiveMarkerSize);
            g.drawLine(iX + 1, iY - nActiveMarkerSize, iX + 1, iY
                    + nActiveMarkerSize);
            g.drawLine(iX - nActiveMarkerSize, iY - 1, iX + nActiveMarkerSize,
                    iY - 1);
            g.drawLine(iX - nActiveMarkerSize, iY, iX + nActiveMarkerSize, iY);
            g.drawLine(iX - nActiveMarkerSize, iY + 1, iX + nActiveMarkerSize,
                    iY + 1);
            break;
        // Any unrecognised style, including the square, falls back to a filled square.
        default:
            g.fillRect(iX - nActiveMarkerSize, iY - nActiveMarkerSize,
                    2 * nActiveMarkerSize, 2 * nActiveMarkerSize);
            break;
        }
        // Same bounds for all styles, so a selected marker is outlined with a square whatever its
        // shape.
        Rectangle selectionRectangle = new Rectangle(iX - nActiveMarkerSize, iY
                - nActiveMarkerSize, 2 * nActiveMarkerSize, 2
                * nActiveMarkerSize);
        if (bSelected) {
            g.draw(selectionRectangle);
        }
        
        // Show the value next to the marker
        if (chart.isShowValueByMarker()) {
            Rectangle chartAreaBounds = chart.getChartArea().getBounds();
            // A rate of zero means every marker is labelled; checking it first also avoids a
            // modulo by zero.
            if (markerRate == 0 || markerCount % markerRate == 0) {
                String formattedValue =
                        chart.getYAxis().getFormattedValue(value);
                Line2D lineLimits = new Line2D.Double(biX, biY, iX, iY);
                int stringWidth = AppletUIUtilities.getStringWidth(g.getFont(), formattedValue);
                int tX = iX;
                // Example: with a marker size of 3, r = 6+50 = 56 and quad = 14, so the label
                // starts 14 pixels above the marker. The integer division happens before the cast,
                // so any fraction is dropped.
                int r = nActiveMarkerSize * 2 + DISPLAY_VALUE_RADIUS;
                double quad = (double) (r / 4);
                int tY = (int) (iY - quad);
                boolean autoRotateMarker = chart.isAutoRotateMarkerLabels();
                if (autoRotateMarker) {
                    int tX2 = tX + stringWidth;
                    int tY2 = tY;
                    // For r = 56 the phase limits are 14, 28, 42 and 56. Each phase moves the
                    // label one pixel diagonally per step: first down-left, then down-right, then
                    // up-right, then up-left.
                    double[] quadrants = new double[] {quad, quad * 2, quad * 3, r};

                    // Move the label around the marker until it no longer crosses a line
                    int i = 1;
                    // The search ends when the label's baseline crosses neither the segment into
                    // this marker nor the segment before it, when tX or tY reaches 0, or after 49
                    // steps. It can therefore stop partway through the last phase and leave the
                    // label overlapping.
                    while ((lineLimits.intersectsLine(tX, tY, tX2, tY2) || 
                            (prevLine != null && prevLine.intersectsLine(tX, tY, tX2, tY2))) &&
                            tX > 0 && tY > 0 && i < DISPLAY_VALUE_RADIUS) {
                        if (i < quadrants[0]) {
                            tX = tX - 1;
                            tY = tY + 1;
                            tX2 = tX2 - 1;
                            tY2 = tY2 + 1;
                        } else if (i >= quadrants[0] && i < quadrants[1]) {
                            tX = tX + 1;
                            tY = tY + 1;
                            tX2 = tX2 + 1;
                            tY2 = tY2 + 1;
                        } else if (i >= quadrants[1] && i < quadrants[2]) {
                            tX = tX + 1;
                            tY = tY - 1;
                            tX2 = tX2 + 1;
                            tY2 = tY2 - 1;
                        } else if (i >= quadrants[2] && i < quadrants[3]) {
                            tX = tX - 1;
                            tY = tY - 1;
                            tX2 = tX2 - 1;
                            tY2 = tY2 - 1;
                        }
                        i++;
                    }
                } else {
                    // Without auto-rotation the label is simply centred horizontally over the
                    // marker.
                    tX = tX - stringWidth / 2;
                }
                // Labels whose start x falls at or left of the chart area, or beyond its right
                // edge, are not drawn at all, but markerCount still advances.
                if (tX > 0 && tX > chartAreaBounds.x && tX < chartAreaBounds.width + chartAreaBounds.x) {
                    int targetY = -1;
                    // A non-rotated label that would rise above the chart area is moved below the
                    // marker, quad pixels down. A rotated label is placed above or below depending
                    // on where the search left it relative to the marker.
                    if (tY - GUIUtilities.getMaxFontHeight(g.getFont()) < chartAreaBounds.y && !autoRotateMarker) {
                        // draw value below marker
                        targetY = (int) (iY + quad) + DISPLAY_VALUE_PADDING;
                    } else if (tY < iY) {
                        // draw value above marker
                        targetY = tY + DISPLAY_VALUE_PADDING;
                    } else {
                        // draw value below marker
                        targetY = tY + GUIUtilities.getMaxFontHeight(g.getFont()) + DISPLAY_VALUE_PADDING;
                    }
                    // drawString takes the baseline, which is why placing the label below adds the
                    // font height.
                    g.drawString(formattedValue, tX, targetY);
                }
            }
            // Incremented for every marker while value labels are on, whether or not a label was
            // drawn, so the rate counts markers rather than printed labels.
            markerCount++;
        }

        return selectionRectangle;
    }

}
