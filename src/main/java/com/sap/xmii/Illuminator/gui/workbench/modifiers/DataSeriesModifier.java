package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class DataSeriesModifier implements IStatusModifier {
	/**
	 * Method that returns the tab visibility state based on whether the chart
	 * type is either Custom or Pie
	 * @param template This holds all attributes that are used to type check the state
	 * of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {
		// With no holder there is no chart type to test, so the answer is false.
		if (template == null)
			return false;
		
		String technology = template.getValue("ChartType");
		if (technology != null && technology.length() > 0) {
			// Exact, case-sensitive match on the chart type: "pie" or "PieChart" does not count,
			// and an empty or missing type gives false.
			if (technology.equals("Custom") ||
					technology.equals("Pie"))
				return true;
			else
				return false;
		} else
			return false;
	}

}
