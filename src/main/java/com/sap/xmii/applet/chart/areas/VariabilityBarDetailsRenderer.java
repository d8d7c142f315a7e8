package com.sap.xmii.applet.chart.areas;

import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;

/**
 * This class is responsible for rendering the data on the plot area of a 
 * variability bar chart.
 * 
 * @see com.sap.xmii.applet.chart.areas.FloatingBarDetailsRenderer
 */
public class VariabilityBarDetailsRenderer extends FloatingBarDetailsRenderer
{
    /**
     * Each logical point takes two raw values, the average followed by the standard deviation.
     */
    public VariabilityBarDetailsRenderer(ChartComponent chart, LHChartArea chartArea)
    {
        super(chart, chartArea);
        NUM_STATISTICAL_CALCULATIONS = 2;
    }

	protected double getSdvValue(int tag, int i)
	{
		// Point i reads raw index 2i+1 for the deviation; the average is at index 2i.
		return chart.getRawYDataValueAt(tag, i*NUM_STATISTICAL_CALCULATIONS+1);
	}
    
	protected double getMaxValue(int tag, int i)
	{ 
		// The bar spans the average plus or minus three standard deviations, e.g. an average of 10
		// with a deviation of 2 gives 4 to 16.
		return getAveValue(tag, i)+3.0*getSdvValue(tag, i); 
	}
		
	protected double getAveValue(int tag, int i)
	{
		return chart.getRawYDataValueAt(tag, i*NUM_STATISTICAL_CALCULATIONS);
	}
	
	protected double getMinValue(int tag, int i)
	{
		return getAveValue(tag, i)-3.0*getSdvValue(tag, i);
	}
}
