package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * This class is responsible for rendering the data on the plot area of a stacked chart.
 * 
 * @see com.sap.xmii.applet.chart.areas.AbstractDetailsRenderer
 */
public class StackedBarDetailsRenderer extends AbstractDetailsRenderer
{
    /**
     * Each row is a single stacked column holding every assigned tag.
     */
    public StackedBarDetailsRenderer(ChartComponent chart, LHChartArea chartArea)
    {
        super(chart, chartArea);
    }

    /**
     * Draws the plot area details.
     * @param g The device graphics context.
     * @param originalShape Defines the original shape used for a clipping boundary.
     * @param maxRowCount The maximum number of data values for the assigned datasets.
     * @throws Exception Thrown if any errors occur during the drawing.
     */
    public void drawChartDetails(Graphics g, Shape originalShape, int maxRowCount)
        throws Exception
    {
        Rectangle rectLimits = chartArea.getBounds();
        int nBarMarginSpacing = chartArea.getBarMarginSpacing();
        int nBarGroupSpacing = chartArea.getBarGroupSpacing();
        int nBarSpacing = chartArea.getBarSpacing();
        int nAvailableWidth = rectLimits.width - 2*nBarMarginSpacing;
        boolean isThreeD = chart.isThreeD();

        // If the chart is using a 3D, then subtract the approximate offset.
        if(isThreeD)
            nAvailableWidth -= 32;
        
        int nGroupWidth = nAvailableWidth;
        // One column slot per row fills the whole width; the width is clamped to at least 1 pixel
        // so that narrow areas still draw. maxRowCount must be nonzero.
        int nWidth = (nGroupWidth - nBarGroupSpacing) / maxRowCount;
        if(nWidth < 1) nWidth = 1;
        int nBarWidth = nWidth - nBarSpacing;
        if(nBarWidth < 1) nBarWidth = 1;

        // All tags share the Y axis min and max so that stacked segments line up on one scale.
        double dMinRange = chart.getYAxis().getMin();      
        double dMaxRange = chart.getYAxis().getMax();
        
        //iterate through each row to be drawn
        for(int i=0; i < maxRowCount; i++)
        {
            // Positive and negative values stack separately, upward and downward from zero.
            double dTotalValue = 0;
            double dNegativeTotalValue = 0;
            
            //iterate through 32 tags to draw bar for each tag
            for(int nTag = 1; nTag <= 32; nTag++)
            {
                // Tags with fewer points than this row are skipped.
                if(chart.isTagAssigned(nTag) &&
                    (i < chart.getYDataset(nTag).getNumberOfDataPoints()) )
                {
                    int iX=0,iY=0;
                    double dYValue = chart.getRawYDataValueAt(nTag, i);
                    
                    iX = nBarMarginSpacing + i*nWidth + nBarGroupSpacing/2 + nBarSpacing/2;
                    int iBarX = rectLimits.x + iX + 1;
                        
                    // Double.MIN_VALUE marks a missing value; it draws nothing and leaves the
                    // totals unchanged.
                    if(dYValue!=Double.MIN_VALUE)
                    {
                        if(dYValue>=0)
                        {
                            double dTempTotalValue = dTotalValue + dYValue; 
                            iY = chart.getTransformer().transform(dTempTotalValue, dMinRange, dMaxRange);
                            // Segment height is the difference between the transformed running
                            // totals, e.g. totals 10 and 25 give transform(25) minus
                            // transform(10).
                            int iBarHeight = this.chart.getTransformer().transform(dTempTotalValue, dMinRange, dMaxRange) -
                                             this.chart.getTransformer().transform(dTotalValue, dMinRange, dMaxRange);		    		
                            int iBarY = rectLimits.y + rectLimits.height - iY;

                            int iBarWidth = nBarWidth;
                            
                            // A segment is forced to at least 1 pixel so that tiny values stay
                            // visible and selectable.
                            if(iBarHeight == 0) iBarHeight = 1;
                            if(iBarWidth == 0) iBarWidth = 1;
                            
                            Rectangle r = null;
                            // If this is a negative value and not on the first y scale,
                            // then scale the data based on min and max.
                            if(dYValue < 0 && nTag > 1)
                            {
                                r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag,
                                    dYValue, chart.getPenColor(nTag), false);
                            }
                            else
                            {
                                r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag,
                                    dYValue, chart.getPenColor(nTag), true);
                            }
                            
                            if(chart.isEnableItemSelection())
                                chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag),
                                    r, nTag, i+1));
                                
                            dTotalValue += dYValue;
                        }
                        else
                        {
                            double dTempTotalValue = dNegativeTotalValue + dYValue;
                            iY = chart.getTransformer().transform(dTempTotalValue, dMinRange, dMaxRange);
                            // For negatives the difference is negative, so the height passed to
                            // drawBar is negative.
                            int iBarHeight = this.chart.getTransformer().transform(dTempTotalValue,dMinRange,dMaxRange) - 
                                this.chart.getTransformer().transform(dNegativeTotalValue, dMinRange, dMaxRange);		    		
                            int iBarY = rectLimits.y + rectLimits.height - iY;
							
                            int iBarWidth = nBarWidth;
		    				
                            if(iBarHeight == 0) iBarHeight = 1;
                            if(iBarWidth == 0) iBarWidth = 1;
                            Rectangle r = null;
                            
                            // If this is a negative value and not on the first y scale,
                            // then scale the data based on min and max.
                            if(dYValue < 0 && nTag > 1)
                            {
                                r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag,
                                    dYValue, chart.getPenColor(nTag), false);
                            }
                            else
                            {
                                r = chartArea.drawBar(g, iBarX, iBarY, iBarHeight, iBarWidth, nTag,
                                    dYValue, chart.getPenColor(nTag), true);
                            }
                            
                            if(chart.isEnableItemSelection())
                                chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag),
                                    r, nTag, i+1));
		    				
                            dNegativeTotalValue += dYValue;
                        }
                    }
                }
            }
        }
    }
}
