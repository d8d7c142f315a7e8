/*
 * Decides from the template's ChartType whether the spec limits tab is enabled; a null template,
 * or a missing or empty chart type, disables it.
 */
package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * Enables the Spec Limits tab for Line, Bar and Custom chart types.
 */
public class UI5SpecLimitsModifier implements IStatusModifier
{

	public boolean checkStatusModifier(ValueHolder template)
	{
		if (template == null)
			return false;

		String chartType = template.getValue("ChartType");

		if (chartType == null || chartType.length() == 0)
			return false;

		// Matching is exact and case-sensitive, so "line" or "Pie" disables the tab.
		if (chartType.equals("Line") || chartType.equals("Custom") || chartType.equals("Bar")
				|| chartType.equals("StackedBar")
				|| chartType.equals("GroupBar")
				|| chartType.equals("HorizontalBar")
				|| chartType.equals("HorizontalGroupBar"))
			return true;

		return false;
	}

}
