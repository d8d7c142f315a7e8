package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * A modifier which disables the Pen Details tab for a Gauge.
 */
public class UI5ChartPenDetailsModifier implements IStatusModifier
{

	/**
	 * This method returns 'false' if the holder is null or ChartType is "Gauge". 
	 */
	public boolean checkStatusModifier(ValueHolder file)
	{
		// A null holder always disables the tab.
		if (file == null)
			return false;
		
		String chartType = file.getValue("ChartType");
		
		// The match is case-sensitive, so "gauge" keeps the Pen Details tab enabled; a missing or
		// empty ChartType keeps it enabled too.
		if (!StringUtil.isNullOrEmpty(chartType) && chartType.equals("Gauge"))
			return false;
		
		return true;
	}
}
