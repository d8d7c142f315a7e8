package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.common.LHSelectionTarget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * This class is responsible for calculation and rendering of the Horizontal grouped bar chart.
 */
public class HorizontalGroupBarDetailsRenderer extends AbstractDetailsRenderer {

    public HorizontalGroupBarDetailsRenderer(ChartComponent chart, LHChartArea parent) {
        super(chart, parent);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.xmii.applet.chart.areas.IDetailsRenderer#drawChartDetails(java.awt.Graphics, java.awt.Shape, int)
     */
    @Override
    public void drawChartDetails(Graphics g, Shape originalShape, int maxRowCount) throws Exception {
        // Axes are swapped here: group width is measured along the chart height and bar lengths
        // along x, so a group's position becomes y and its value length becomes x.
        Rectangle rectLimits = chartArea.getBounds();
        
        // Draw the grouped bar chart itself
        int nBarMarginSpacing = chartArea.getBarMarginSpacing();
        int nBarGroupSpacing = chartArea.getBarGroupSpacing();
        int nBarSpacing = chartArea.getBarSpacing();
        
        int nTagCount = chart.getTagCount();

        // Determine the group width
        int nAvailableWidth = rectLimits.height - (2 * nBarMarginSpacing);
        if(chart.isThreeD()) {
            //  Extra margin for the 3D effect
            int ROTATION_MARGIN = 32;
            nAvailableWidth -= ROTATION_MARGIN;     
        }
        
        // Throws ArithmeticException when no pen is assigned (nTagCount is 0). Example: height
        // 400, margin 10, 2D gives 380; with 4 tags each group is 95 pixels.
        int nGroupWidth = nAvailableWidth/nTagCount;

        // Determine the width for each bar
        int nWidth = (nGroupWidth - nBarGroupSpacing)/maxRowCount;
        if(nWidth<1) nWidth = 1;
        
        // The slot is clamped to at least 1 pixel, and the bar inside it is clamped again after
        // spacing, so bars never disappear entirely.
        int nBarWidth = nWidth - nBarSpacing;
        if(nBarWidth < 1) nBarWidth = 1;
        
        Rectangle r = null;
        // Pens are numbered 1..32. As they run down from 32, nGroup counts down from the number
        // assigned and holds the pen's 0-based rank among the assigned pens.
        int nGroup = 0;
        for(int nTag=1; nTag<=32; nTag++) {
            if(chart.isTagAssigned(nTag)) nGroup++;
        }
        for(int nTag=32; nTag>=1; nTag--) {
            if(!chart.isTagAssigned(nTag)) 
                continue;
            nGroup--;
            
            int nDataItems = chart.getYDataset(nTag).getNumberOfDataPoints();    
            for(int i = nDataItems - 1; i>=0; i--) {
                int iX = 0;
                int iY = 0;        
                double dYValue = chart.getRawYDataValueAt(nTag, i);                               
                // Offset along the group axis: margin, then the group index times the group width,
                // then the row slot, then half of each spacing so the bar is centred in its slot.
                // The group index is the pen's rank among the assigned pens, so the groups stay
                // within the height they were split over.
                iX = nBarMarginSpacing + nGroup*nGroupWidth + i * nWidth + nBarGroupSpacing/2 + nBarSpacing/2;             
                
                if(chart.isThreeD()) {
                    //  Consider Extra margins as a result of 3D rotation
                    iX += 32;
                }
                
                // The x-style offset is added to rectLimits.y because this offset runs vertically
                // in the horizontal layout; the +1 keeps bars off the border.
                int iBarX = rectLimits.y + iX + 1;  
                // Double.MIN_VALUE marks a point with no value, and no bar or selection target is
                // created for it.
                if(dYValue != Double.MIN_VALUE){
                    // Get the bar height 
                    int iBarHeight = chart.getTransformer().transformYHeightRotated(nTag, dYValue, chart.isZeroBasedCenterline());
                    if(chart.isZeroBasedCenterline()) {
                        // With a zero-based centerline, negative bars start at their value and
                        // extend to zero, so the start is the transformed value and the length is
                        // flipped to positive.
                        if(dYValue<0) {
                            iY = rectLimits.x + chart.getTransformer().transformYRotated(nTag, dYValue);
                            iBarHeight *= -1;
                        }
                        else {
                            iY = rectLimits.x + chart.getTransformer().transformYRotated(nTag, 0);
                        }
                    }
                    else {
                        iY = rectLimits.x;             
                    } 
                    int iBarY = iY;
                    int iBarWidth = nBarWidth;    
                    // Arguments are passed as (y-offset, x-offset), which matches the swapped axes
                    // of the horizontal layout.
                    r = chartArea.drawBar(g, iBarY, iBarX, nBarWidth, iBarHeight, nTag, dYValue,chart.getPenColor(nTag), true);
                   
                    //	Initialize selection data
                    if(chart.isEnableItemSelection())
                        chart.addSelectionTarget(new LHSelectionTarget(chart.getYDataset(nTag), r, nTag, i+1));
                }
            }
        }
    }
}
