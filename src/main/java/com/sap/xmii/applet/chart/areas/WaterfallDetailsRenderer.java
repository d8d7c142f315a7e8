package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This class is responsible for rendering the data on the plot area of a waterfall chart.
 * 
 * @see com.sap.xmii.applet.chart.areas.AbstractDetailsRenderer
 */
public class WaterfallDetailsRenderer extends AbstractDetailsRenderer
{
    public WaterfallDetailsRenderer(ChartComponent chart, LHChartArea chartArea)
    {
        super(chart, chartArea);
    }

    /**
     * Draws the plot area details.
     * @param g The device graphics context.
     * @param originalShape Defines the original shape used for a clipping boundary.
     * @param nMaxRowCount The maximum number of data values for the assigned datasets.
     * @throws Exception Thrown if any errors occur during the drawing.
     */    
    public void drawChartDetails(Graphics g, 
        Shape originalShape, 
        int nMaxRowCount)
        throws Exception
    {
        Rectangle rectLimits = chartArea.getBounds();
        int nBarMarginSpacing = chartArea.getBarMarginSpacing();
        int nBarGroupSpacing = chartArea.getBarGroupSpacing();
        int nBarSpacing = chartArea.getBarSpacing();
        int nTagCount = chart.getTagCount();
        
        int nAvailableWidth = rectLimits.width - 2*nBarMarginSpacing;
        int iLabelX = 0;
        int iLabelY = 0;
        nAvailableWidth = rectLimits.width - 2*nBarMarginSpacing;
        // If the chart is using a 3D, then subtract the approximate offset.
        if(chart.isThreeD())
            nAvailableWidth -= 32;
                
        // Draw one bar group for each tag.
        int nGroupWidth = nAvailableWidth / nTagCount;
        // Increment the max row count because there is one extra bar to draw:
        // The ending total.
		nMaxRowCount++;

        // Calculate the bar width based on the margin, spacing, etc.
        int nWidth = (nGroupWidth - nBarGroupSpacing) / nMaxRowCount;
        if (nWidth < 1) nWidth = 1;
        int nBarWidth = nWidth - nBarSpacing;
        if (nBarWidth < 1) nBarWidth = 1;
        
        //iterate through 32 tags to draw bar series for each tag; a tag's group is its rank
        //among the assigned tags, so the groups stay within the width they were split over
        int nGroup = 0;
        for(int nTag = 1; nTag <= 32; nTag++)
        {
            double dTotalValue = 0;
            double dPreviousTotalValue = 0;
            double dInitialValue = 0;
            
            NumberFormat nf = chart.getNumberFormatInstance();
            // With no X axis pattern set, the tag's decimal count fixes both the minimum and
            // maximum fraction digits.
            if (chart.getXAxisNumberFormat().length() == 0)
			{
				nf.setMinimumFractionDigits(chart.getDecimals(nTag));
				nf.setMaximumFractionDigits(chart.getDecimals(nTag));
			}
			else
			{
				nf = chart.getDecimalFormatInstance();
				((DecimalFormat)nf).applyPattern( chart.getXAxisNumberFormat() );
			}
			
			Font font = chart.getXAxis().getFont();
            int nLabelHeight = GUIUtilities.getMaxFontHeight(font);
		    
            if(chart.isTagAssigned(nTag))
            {
                nGroup++;
                int nDataItems = chart.getYDataset(nTag).getNumberOfDataPoints();
                
                //iterate through each row to be drawn
                int i;
                for(i=0; i < nDataItems; i++)
                {
                    int iX=0;
                    int iY=0;
                    double dYValue = chart.getRawYDataValueAt(nTag, i);

                    // Remember the initial value.
                    if(i == 0)
                        dInitialValue = dYValue;

                    iX = nBarMarginSpacing + 
                        (nGroup-1)*nGroupWidth +
                        i*nWidth + 
                        nBarGroupSpacing/2 + nBarSpacing/2; 
                     
                    int iBarX = rectLimits.x + iX + 1;

                    if(dYValue != Double.MIN_VALUE)
                    {
                        // Each bar floats from the previous running total to the new one, e.g.
                        // totals 10 then 10+(-3) draw a bar from 10 down to 7.
                        dPreviousTotalValue = dTotalValue;
                    
                        dTotalValue += dYValue; 
                    
                        int iBarHeight = 
                            chart.getTransformer().transformY(nTag, dTotalValue) -
                            chart.getTransformer().transformY(nTag, dPreviousTotalValue);
                    
                        iY = chart.getTransformer().transformY(nTag, dTotalValue);
                        int iBarY = rectLimits.y + rectLimits.height - iY;
                        
                        // Use the width that has been computed previously.
                        int iBarWidth = nBarWidth;
                        
                        if(iBarHeight == 0) iBarHeight = 1;
                        if(iBarWidth == 0) iBarWidth = 1;
                        Rectangle r = null;

                        // If this is the first data point draw the initial bar.
                        if(i == 0)
                        {
                            r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, 1,
                                dYValue, chart.getPenColor(1), true);
                        }
                        // If this is a positive value, draw the delta increase bar.
                        else if ( dYValue >= 0 )
                        {
                            r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, 4,
                                dYValue, chart.getPenColor(4), true);
                        }
                        // If this is a negative value, draw the delta decrease bar.
                        else
                        {
                            r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, 3,
                                dYValue, chart.getPenColor(3), true);
                        }

                        if(chart.isEnableItemSelection())
                            chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag),
                                r, nTag, i+1));
                                
                        String strBarValue = nf.format(dYValue);
						
						// Draw the value label.
						g.setFont(font);
                        iLabelX = iBarX+nBarWidth/2-AppletUIUtilities.getStringWidth(font, strBarValue)/2;
						
                        // Positive labels sit above the bar top, while negative labels sit below
                        // it.
                        if(dYValue >= 0) iLabelY = iBarY-nLabelHeight+4;
                        else iLabelY = iBarY+4+nLabelHeight;
						
                        g.setColor(chart.getXAxis().getLabelColor());
                        // The clip is widened to the original shape so labels can extend past the
                        // plot; it is then narrowed back to the plot plus 1 pixel before the next
                        // bar.
                        g.setClip(originalShape);
                        g.drawString(strBarValue, iLabelX+1, iLabelY);
                        g.clipRect(rectLimits.x, rectLimits.y, rectLimits.width+1, rectLimits.height+1);
                    }
                }
            
                // Draw the final "total" bar after the data bars.
                int iX=0;
                // After the loop, i equals nDataItems, so the total bar lands in the extra slot.
                int iY=0;

                iX = nBarMarginSpacing + 
                    (nGroup-1)*nGroupWidth + 
                    i*nWidth + 
                    nBarGroupSpacing/2 + nBarSpacing/2; 
             
                int iBarX = rectLimits.x + iX + 1;

                // Reset the total value to zero. This is the last value.
                dPreviousTotalValue = dTotalValue;
                // The total bar runs from zero up to the final running total.
                dTotalValue = 0;
            
                int iBarHeight = 
                    chart.getTransformer().transformY(nTag, dTotalValue) -
                    chart.getTransformer().transformY(nTag, dPreviousTotalValue);
            
                iY = chart.getTransformer().transformY(nTag, dTotalValue);
                int iBarY = rectLimits.y + rectLimits.height - iY;
                
                // Use the width that has been computed previously.
                int iBarWidth = nBarWidth;
                
                chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, 2,
                    dTotalValue, chart.getPenColor(2), true);

                // The label shows the final total and is placed at that total's height rather than
                // at zero.
                String strBarValue = nf.format(dPreviousTotalValue);
				
				// Draw the value label.
				g.setFont(font);
				iY = chart.getTransformer().transformY(nTag, dPreviousTotalValue);
				iBarY = rectLimits.y + rectLimits.height - iY;
                iLabelX = iBarX+nBarWidth/2-AppletUIUtilities.getStringWidth(font, strBarValue)/2;
				
                if(dPreviousTotalValue >= 0) iLabelY = iBarY+4-nLabelHeight;
                else iLabelY = iBarY+4+nLabelHeight;
				
                g.setColor(chart.getXAxis().getLabelColor());
                g.setClip(originalShape);
                g.drawString(strBarValue, iLabelX+1, iLabelY);
                g.clipRect(rectLimits.x, rectLimits.y, rectLimits.width+1, rectLimits.height+1);
			}

			// Draw the center line if it is set.			
			if (chart.isZeroBasedCenterline())
			{
				// Draw the horizontal line at level 0 for each tag.
				g.setColor( chart.getHorizontalGridColor() );
				// The zero line is transformed per tag, so tags with different scales draw it at
				// different heights.
				double dZeroYValue = chart.getTransformer().transformY(nTag, 0);					
				g.drawLine(rectLimits.x, 
					rectLimits.y + rectLimits.height - (int)dZeroYValue,
					rectLimits.x + rectLimits.width, 
					rectLimits.y + rectLimits.height - (int)dZeroYValue);
			}          
        }
    }
}
