/*
 * Returns the time formats from DateFormatConstants, fetched once per instance and then reused,
 * except for i5Chart templates whose ChartType is Gauge.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.common.DateFormatConstants;

import java.util.Map;

public class TimeFormatPopulator implements IPopulator
{
	private Object[] list = null;

	public Object[] get( ValueHolder template, Map populatorArgs, boolean hasDescription) throws StatusCodeException
	{
		if (list == null)
		{
			list = DateFormatConstants.getTimeFormats();
		}
		if(template!=null && 
				template.getValue("DocType").equalsIgnoreCase("i5Chart") && 
				template.getValue("ChartType").equalsIgnoreCase("Gauge"))
		{
			// Gauge charts get no time format list
			return null;
		}
		return list;
	}


}
