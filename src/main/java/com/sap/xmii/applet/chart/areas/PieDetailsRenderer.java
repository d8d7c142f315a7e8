package com.sap.xmii.applet.chart.areas;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.SwingUtilities;

/**
 * Draws a pie from the first value of each assigned tag and prints the selected pen's value with
 * its share of the total.
 */
public class PieDetailsRenderer extends AbstractDetailsRenderer {

    // Bounds of the chart Area, in PIXEL units.
    private Rectangle chartAreaLimits;

    private int xGap = 40;

    boolean showMarkerLabels = true;

    public PieDetailsRenderer(ChartComponent chart, LHChartArea chartArea) {
        super(chart, chartArea);
    }

    @Override
    public void drawChartDetails(Graphics g, final Shape originalShape, int maxRowCount) throws Exception {


        chartAreaLimits = chartArea.getBounds();

        int nBarMarginSpacing = chartArea.getBarMarginSpacing();

        // Outside labels are pushed this far beyond the radius.
        xGap = 2 * nBarMarginSpacing;

        double dTotalValue = 0;
        double dYValue = 0;
        showMarkerLabels = chart.isShowValueByMarker();

        int nLastTagAssigned = -1;
        int selectedPen = chart.getSelectedPen();

        int nDataItems = -1;

        // Tags are walked from 32 down, so the lowest-numbered assigned tag is found last and
        // closes the circle.
        for( int nTag = 32; nTag >= 1; nTag-- ) {

            if(chart.isTagAssigned(nTag)){
                nDataItems = chart.getYDataset(nTag).getNumberOfDataPoints();
                if (nDataItems > 0) {
                    dYValue = chart.getRawYDataValueAt(nTag,0);
                    if( dYValue != Double.MIN_VALUE){
                            dTotalValue += dYValue;
                    }
                }
                // Remember the last assigned tag so its slice closes the circle.
                nLastTagAssigned = nTag;
            }
        }


        Font f = chart.getYAxis().getFont();

        int iEllipseWidth = chartAreaLimits.width - nBarMarginSpacing;
        int iEllipseHeight = chartAreaLimits.height - nBarMarginSpacing - GUIUtilities.getMaxFontHeight(f);

        // The ellipse is forced square so the pie stays circular.
        if( iEllipseWidth > iEllipseHeight ) {
            iEllipseWidth = iEllipseHeight;
        }
        else if( iEllipseHeight > iEllipseWidth ) {
            iEllipseHeight = iEllipseWidth;
        }

        //Center the Ellipse
        int iX = chartAreaLimits.width / 2 - iEllipseWidth / 2 + xGap;
        int iY = chartAreaLimits.height / 2 - iEllipseHeight / 2 + GUIUtilities.getMaxFontHeight(f) / 2 + nBarMarginSpacing / 2 + 2;

        // A zero or negative total leaves nothing to draw and would divide by zero below.
        if( dTotalValue <= 0 ) {
            return;
        }

        double iStartAngle = 0;
        double iAngle = 0;

        for( int nTag = 32; nTag >= 1; nTag-- ) {
            if(chart.isTagAssigned(nTag)){
                nDataItems = chart.getYDataset(nTag).getNumberOfDataPoints();
                if (nDataItems > 0) {
                    dYValue = chart.getRawYDataValueAt(nTag,0);
                    // Negative or zero values get no slice but still count in the total, so the
                    // closing slice absorbs the difference.
                    if(dYValue != Double.MIN_VALUE && dYValue > 0){
                        iAngle = dYValue * 360 / dTotalValue;
                        if( nTag == nLastTagAssigned ) {
                            // The closing slice takes whatever angle remains, so rounding never
                            // leaves a gap; e.g. earlier slices of 119.9 and 120 give it 120.1.
                            iAngle = 360 - iStartAngle;
                        }
                        Color targetColor = chartArea.determinePenColor( nTag,  dYValue);
                        drawPie(g, iX, iY, iEllipseWidth, iEllipseHeight, iStartAngle, iAngle, targetColor,chart.getYAxis().getFormattedValue(dYValue));
                        iStartAngle += iAngle;
                    }
                }
            }
        }

        dYValue = chart.getRawYDataValueAt(selectedPen, 0);
        iX = chartAreaLimits.x + nBarMarginSpacing / 2;
        iY = chartAreaLimits.y + nBarMarginSpacing / 2 + GUIUtilities.getMaxFontHeight(f) / 2 + 1;

        StringBuffer strPieValue = new StringBuffer();
        if( dYValue != Double.MIN_VALUE) {
            NumberFormat nf = chart.getNumberFormatInstance();
            if( chart.getYAxisNumberFormat().equals("") ) {
                nf.setMinimumFractionDigits(chart.getDecimals(chart.getSelectedPen()));
                nf.setMaximumFractionDigits(chart.getDecimals(chart.getSelectedPen()));
            }
            else {
                nf = chart.getDecimalFormatInstance();
                ((DecimalFormat)nf).applyPattern(chart.getYAxisNumberFormat());
            }

            strPieValue.append(nf.format(dYValue));
            strPieValue.append(" (");
            if(chart.getXAxisNumberFormat().equals("")){
                ((DecimalFormat) nf).applyPattern("0.00%");
            }
            else {
               ((DecimalFormat) nf).applyPattern(chart.getXAxisNumberFormat());
            }
            // The share uses the same total as the slices; e.g. 25 of 200 prints 12.50% with the
            // default pattern.
            strPieValue.append(nf.format(dYValue / dTotalValue));
            strPieValue.append(")");

        }
        else {
            strPieValue.append("N/A");
        }

        g.setFont(f);
        if (chart.isYAxisUsePenColor())                            g.setColor(chart.getPenColor(chart.getSelectedPen()));
        else g.setColor(chart.getYAxisLabelColor());

        g.drawString(strPieValue.toString(), iX, iY);
    }

    private void drawPie(Graphics g, int iX, int iY, int iWidth, int iHeight, double iStartAngle, double iAngle, Color penColor, String formattedText) {

        Graphics2D g2 = (Graphics2D)g;

        g2.setColor(penColor);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Fill the slice, then label it with its value formatted by the Y axis.
        Arc2D arc = new Arc2D.Double(iX, iY, iWidth, iHeight, iStartAngle, iAngle, Arc2D.PIE);
        g2.fill(arc);


        //determine centerpoint of arc
        if (showMarkerLabels && !StringUtil.isEmpty(formattedText)) {
            double centerX = arc.getCenterX();
            double centerY = arc.getCenterY();
            double targetAngle = (iAngle / 2) + iStartAngle;

            // Radius comes from the width alone, which matches the height because the ellipse was
            // made square.
            int radius = iWidth / 2;
            boolean internalLabels = false;

            //labels are always drawn outside the slice
            if(iAngle < 5.0){
                internalLabels = false;
            }


            drawLabel(g2, formattedText, targetAngle, xGap, radius, centerX, centerY, internalLabels, penColor);

        }


    }

    private void drawLabel(Graphics g, String text, double angle, int xGap, int radius, double centerX, double centerY, boolean internalLabel, Color piePenColor) {

        //set locator to inside or outside of arc
        int locator = 0;
        if (internalLabel) {
            //draw the text inside the slice, in black.
            g.setColor(Color.black);
            // Inside labels sit halfway along the radius; outside ones sit xGap beyond the edge.
            locator = radius / 2;
        } else {
            locator = radius + xGap;

            //the text will be drawn on the outside so set the color to the pie color;
            g.setColor(piePenColor);
        }

        //convert the arc angle to radians
        double radians = angle * Math.PI / 180;

        //determine the x and y offsets we should use for painting the text.

        int x = (int) (locator * Math.cos(radians));
        // Screen y grows downward, so this offset is subtracted from the center below.
        int y = (int) (locator * Math.sin(radians));


        //get the text width; on the left side the text ends at the offset instead of starting there.

        int stringWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), text);


        //use the string height to adjust the y positioning for the text.

        int stringHeight = g.getFontMetrics().getHeight();


        //shift negative offsets by the text size so the text stays clear of the pie

        if (x < 0) {
            // On the left half the text ends at the anchor point instead of starting there,
            // keeping it off the pie.
            x -= stringWidth;
        }
        if (y < 0) {
            y -= stringHeight;
        }

        //finally add the offsets to the center point.

        int targetX = (int) (x + centerX);
        int targetY = (int) (centerY - y);

        // These loops pull the label back inside the chart area one pixel at a time; text wider
        // than the area can leave the loops fighting, ending on the right-edge limit.
        while (targetX < 0){
            targetX++;
        }
        while (targetX > (chartAreaLimits.width+chartAreaLimits.x)-stringWidth) {
            targetX--;
        }
        while (targetY - stringHeight < 0) {
            targetY++;
        }
        while (targetY > chartAreaLimits.height+chartAreaLimits.y) {
            targetY--;
        }
        //now that we have all the data paint the text.

        g.drawString(text, targetX, targetY);
    }


}
