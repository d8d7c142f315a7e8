/*
 * Holds a pair of LHDataset objects, one for x values and one for y values.
 */
package com.sap.xmii.applet.chart;

public class LHTag
{
	public LHDataset xDatasets;
	public LHDataset yDatasets;
	
	public LHTag()
	{
		super();
		// Each dataset starts with a null tag name and no value array.
		xDatasets = new LHDataset();
		yDatasets = new LHDataset();
	}
}
