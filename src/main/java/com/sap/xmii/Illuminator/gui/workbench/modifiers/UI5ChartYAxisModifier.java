package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * Disables the Y Axis tab for the Gauge.
 */
public class UI5ChartYAxisModifier implements IStatusModifier
{

	/**
	 * This method returns 'false' if the holder is null or ChartType is "Gauge". 
	 */
	public boolean checkStatusModifier(ValueHolder file)
	{
		// A null holder always disables the Y Axis tab.
		if (file == null)
			return false;
		
		String chartType = file.getValue("ChartType");
		
		// Only an exact "Gauge" disables the tab; any other value, or none at all, leaves it
		// enabled.
		if (!StringUtil.isNullOrEmpty(chartType) && chartType.equals("Gauge"))
			return false;
		
		return true;
	}
}
