/*
 * Offers the fixed angles 0, 30, 45, 60 and 90, but returns null when CompatibilityMode is true or
 * ChartType is Gauge, Pie, Scatter, HorizontalBar, HorizontalGroupBar, Bubble or Donut.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class RotationAnglePopulator implements IPopulator
{
	public static final String[] rotationAngle = {"0","30","45","60","90"};
	
	public Object[] get( ValueHolder holder, Map populatorArgs, boolean hasDescription)
	{
		if(holder != null && ((holder.getValue("CompatibilityMode").equalsIgnoreCase("true")) || (holder.getValue("ChartType").equalsIgnoreCase("Gauge")) || (holder.getValue("ChartType").equalsIgnoreCase("Pie")) || (holder.getValue("ChartType").equalsIgnoreCase("Scatter")) || (holder.getValue("ChartType").equalsIgnoreCase("HorizontalBar")) || (holder.getValue("ChartType").equalsIgnoreCase("HorizontalGroupBar")) || (holder.getValue("ChartType").equalsIgnoreCase("Bubble")) || (holder.getValue("ChartType").equalsIgnoreCase("Donut"))))
			return null;
		// Each call returns this one shared array, and a null holder gets it too.
		return rotationAngle;
	}
}
