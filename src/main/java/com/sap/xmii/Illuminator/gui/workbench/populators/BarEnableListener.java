package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class BarEnableListener implements IPopulator
{
	/*
	 * This method returns an empty list if the chart type contains
	 * the String "Bar" or is "Custom"; otherwise it returns null.
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws Exception
	{
		// Both the holder and its ChartType must be non-null. Any name containing "Bar" counts,
		// for example "HorizontalGroupBar" or "FloatingBar".
		String chartType = holder.getValue("ChartType");

		boolean enabled = false;
		if (chartType.indexOf("Bar") > -1) enabled = true;
				else if (chartType.equals("Custom"))
					enabled = true;
		if (enabled)
			return WorkbenchUtils.emptyList;
		else
			return null;
	}
}
