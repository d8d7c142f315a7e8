/*
 * Draws a radar chart inside the plot area's bounds: spokes, concentric tick rings, category
 * labels, value labels along the upward spoke, then one closed polyline per assigned tag. Every
 * polar position comes from one center and one radius, starting at 90 degrees (straight up) and
 * stepping clockwise by 360 divided by the point count of dataset 1. Screen y is the center minus
 * the sine term because screen y grows downward. If no pen is selected, pen 1 is chosen without a
 * repaint, and drawing stops after the spokes when the chart has no tags.
 */
package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHAxis;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.chart.LHLabelAxis;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This class is responsible for rendering the data on the plot area of a radar chart.
 * 
 * @see com.sap.xmii.applet.chart.areas.AbstractDetailsRenderer
 */
public class RadarDetailsRenderer extends AbstractDetailsRenderer
{
    public RadarDetailsRenderer(ChartComponent chart, LHChartArea chartArea)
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
    public void drawChartDetails(Graphics g, Shape originalShape, int nMaxRowCount) throws Exception
    {
        LHAxis axis = chart.getYAxis();
        Rectangle rectLimits = chartArea.getBounds();
		// The margin is 4 pixels plus two y-axis font heights; it is taken off both sides
		// horizontally but only once vertically, and the radius is half the smaller remaining
		// side, so the web fits both ways.
		int nBarMarginSpacing = 4 + 2*GUIUtilities.getMaxFontHeight(axis.getFont()); 
        final int nAvailableWidth = rectLimits.width - nBarMarginSpacing*2;
		final int nAvailableHeight = rectLimits.height - nBarMarginSpacing;
        final int LABEL_SPACING = 2;
        final double dRadius = Math.min(nAvailableHeight, nAvailableWidth)/2.0;
        int nItems = chart.getYDataset(1).getNumberOfDataPoints();
        // A negative step turns clockwise: with 4 items the spokes point at 90, 0, -90 and -180
        // degrees, that is up, right, down and left.
        final double dSpacing = -360.0/nItems; // clockwise
        double dAngle = 90.0;
		final int iCenterX = rectLimits.x + rectLimits.width/2;
		final int iCenterY = rectLimits.y + rectLimits.height/2;
		    
        for(int item=1; item <= nItems; item++)
        {
            int iX = (int)(iCenterX + dRadius * Math.cos(dAngle*Math.PI/180.0));
            int iY = (int)(iCenterY - dRadius * Math.sin(dAngle*Math.PI/180.0));
            g.setColor(chart.getXAxisTickColor());
            g.drawLine(iCenterX, iCenterY, iX, iY);
            dAngle += dSpacing;
        }
        
        g.setColor(chart.getYAxisTickColor());

        int iLastX=0, iLastY=0;
        int iFirstX=0, iFirstY=0;
		int nMajorTickCount = chart.getYAxisMajorTickCount();
		int nTicksPerLabel = chart.getYAxisTicksPerLabel();

        int selectedPen = chart.getSelectedPen();
        // A pen index below 1 means none is selected; pen 1 is chosen so the labels below have a
        // dataset, decimals and a colour to use.
        if( selectedPen < 1)
        {
            if (chart.getTagCount() == 0)
            {
                chart.getLogger().error("No Tags To Draw"); 
				return;
            }

            chart.setSelectedPen(1, false); // Notify No Repaint
            selectedPen = 1;
        }
		
		for(int j=1; j <= nMajorTickCount; j++)
		{
    	    dAngle = 90.0;
            boolean bInitialValue = true;
            for(int item=1; item <= nItems; item++)
            {
    	        // Ring j sits at j/nMajorTickCount of the full radius: with 4 ticks and a radius
    	        // of 100 the rings are at 25, 50, 75 and 100 pixels.
    	        double dEffectiveRadius = dRadius*j/nMajorTickCount;
                int iX = (int)(iCenterX + dEffectiveRadius * Math.cos(dAngle*Math.PI/180.0));
                int iY = (int)(iCenterY - dEffectiveRadius * Math.sin(dAngle*Math.PI/180.0));
				if(!bInitialValue)
				{
					g.drawLine(iX, iY, iLastX, iLastY);
				}
				else
				{
					// The first vertex is kept so the ring can be closed back to it after the last
					// item.
					iFirstX = iX;
					iFirstY = iY;
					bInitialValue = false;
				}
				iLastX = iX;
				iLastY = iY;

				dAngle += dSpacing;
            }
            g.drawLine(iLastX, iLastY, iFirstX, iFirstY);
        }

        dAngle = 90.0;
        if(chart.isXAxisShowLabels())
        {
            g.setColor(chart.getXAxisLabelColor());
            g.setFont(chart.getXAxisFont());
            
            if(chart.getAxisLabelColumnCount() > 0)
			{
				for(int item=1; item <= nItems; item++)
				{
					String strLabel = chart.getYDataset(selectedPen).getAxisLabelValue(item);
					int iX = (int)(iCenterX + dRadius * Math.cos(dAngle*Math.PI/180.0));
					int iY = (int)(iCenterY - dRadius * Math.sin(dAngle*Math.PI/180.0));
					// Labels left of center are shifted left by their own width so they end just
					// before the spoke tip; labels in the lower half move down one font height so
					// the text sits below the tip rather than across it.
					if(iX < iCenterX) iX = iX - AppletUIUtilities.getStringWidth(chart.getXAxisFont(), strLabel) - LABEL_SPACING;
					else iX += LABEL_SPACING;
					if(iY < iCenterY) iY -= LABEL_SPACING;
					else iY += GUIUtilities.getMaxFontHeight(chart.getXAxisFont()) + LABEL_SPACING;
					g.drawString(strLabel, iX, iY);
					dAngle += dSpacing;
				}
			}
			else
			{
				for(int item=1; item <= nItems; item++)
				{
					// Without axis label columns the labels come from the x axis's custom labels,
					// so the x axis must be an LHLabelAxis or the cast throws.
					LHLabelAxis xAxis = (LHLabelAxis)chart.getXAxis();
					String strLabel = xAxis.getCustomLabel(item);
					int iX = (int)(iCenterX + dRadius * Math.cos(dAngle*Math.PI/180.0));
					int iY = (int)(iCenterY - dRadius * Math.sin(dAngle*Math.PI/180.0));
					if(iX < iCenterX) iX = iX - AppletUIUtilities.getStringWidth(chart.getXAxisFont(), strLabel) - LABEL_SPACING;
					else iX += LABEL_SPACING;
					if(iY < iCenterY) iY -= LABEL_SPACING;
					else iY += GUIUtilities.getMaxFontHeight(chart.getXAxisFont()) + LABEL_SPACING;
					g.drawString(strLabel, iX, iY);
					dAngle += dSpacing;
				}
			}
			
        }
        
		if(axis.isShowLabels())
		{
			NumberFormat nf = chart.getNumberFormatInstance();
			// An empty y-axis pattern means the selected pen's decimal count fixes the fraction
			// digits; otherwise the pattern is applied to a decimal format instance.
			if ( chart.getYAxisNumberFormat().equals("") )
			{
				nf.setMinimumFractionDigits(chart.getDecimals(selectedPen));
				nf.setMaximumFractionDigits(chart.getDecimals(selectedPen));
			}
			else
			{
				nf = chart.getDecimalFormatInstance();
				((DecimalFormat)nf).applyPattern( chart.getYAxisNumberFormat() );
			}

			if(chart.isYAxisUsePenColor())
			{
				g.setColor(chart.getPenColor(selectedPen));
			}
			else
			{
				g.setColor(chart.getYAxisLabelColor());
			}
			
			g.setFont(axis.getFont());
			for(int i=1; i <= nMajorTickCount+1; i++)
			{
				// Labels go at the center, at the outer ring and at every nTicksPerLabel-th ring
				// between: with 4 ticks, 2 ticks per label, min 0 and span 100, the values 0, 50
				// and 100 are drawn at zero, half and full radius.
				if((i == 1) || (i == nMajorTickCount+1) || ((i-1)%nTicksPerLabel) == 0)
				{
					double dPct = (i-1)/(double)nMajorTickCount;
					double dValue = chart.getTransformer().getMinY(selectedPen) + dPct*chart.getTransformer().getSpanY(selectedPen);
   					String strValue = nf.format(dValue);
					// Value text ends 4 pixels left of the center line and is lowered by half a
					// font height so it is vertically centered on its ring level.
					g.drawString(strValue, iCenterX-AppletUIUtilities.getStringWidth(chart.getYAxis().getFont(), strValue)-4, (int)(iCenterY - dPct*dRadius + GUIUtilities.getMaxFontHeight(axis.getFont())/2));
                }
            }
        }
		//iterate through 32 tags to draw details
        for (int nTag=1; nTag <= 32; nTag++)
        {
            if(chart.isTagAssigned(nTag))
            {
				boolean bFirst = true, bInitialValue = true;
                iFirstX = iFirstY = iLastX = iLastY = 0;
				int iX=0, iY=0;
                g.setColor(chart.getPenColor(nTag));
                int nItemCount = chart.getNumberOfDataPoints(nTag);
                dAngle = 90.0;

                for (int i=0; i < nItemCount; i++)
                {
                    double dYValue = chart.getRawYDataValueAt(nTag, i);
					// Double.MIN_VALUE marks a missing value; it sets bFirst so the next present
					// value starts a new run instead of being joined to the point before the gap.
					if(dYValue==Double.MIN_VALUE) bFirst = true;
				    
				    if(bFirst)
				    {
 					    if( dYValue!=Double.MIN_VALUE )
						{
				            // The transformed value is used as a percentage of the radius: a
				            // result of 50 places the vertex halfway out along its spoke.
				            double dEffectiveRadius = (dRadius*chart.getTransformer().transformRawY(nTag, dYValue)/100.0);
				            iX = (int)(iCenterX + dEffectiveRadius * Math.cos(dAngle*Math.PI/180.0));
				            iY = (int)(iCenterY - dEffectiveRadius * Math.sin(dAngle*Math.PI/180.0));
                       
						    iLastX = iX;
						    iLastY = iY;

						    bFirst = false;
						}
					}
				    else if( dYValue!=Double.MIN_VALUE )
					{
			            double dEffectiveRadius = (dRadius*chart.getTransformer().transformRawY(nTag, dYValue)/100.0);
			            iX = (int)(iCenterX + dEffectiveRadius * Math.cos(dAngle*Math.PI/180.0));
			            iY = (int)(iCenterY - dEffectiveRadius * Math.sin(dAngle*Math.PI/180.0));
						g.drawLine(iLastX, iLastY, iX, iY);

						iLastX = iX;
						iLastY = iY;
					}
					// The first vertex is recorded at the first item that is not missing.
					if(bInitialValue && dYValue!=Double.MIN_VALUE)
					{
						iFirstX = iX;
						iFirstY = iY;
						bInitialValue = false;
					}
					// The angle advances for missing items too, so every item stays on its own
					// spoke.
					dAngle += dSpacing;
				}
				// Closes the shape from the last drawn vertex back to the first present one, even
				// when gaps split the run.
				g.drawLine(iLastX, iLastY, iFirstX, iFirstY);
            }
        }
    }
}
