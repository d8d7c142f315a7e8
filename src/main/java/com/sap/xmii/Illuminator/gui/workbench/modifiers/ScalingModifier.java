package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class ScalingModifier implements IStatusModifier {

	/**
	 * Method that checks if a scaling mode is needed 
	 * @param template This holds all attributes that are used to type check the state
	 * of the element that this modifier acts upon.
	 * @return a boolean indicating whether scaling has to be enabled or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {
		// Without a holder the answer is false.
		if (template == null)
			return false;
		
		String technology = template.getValue("ChartType");
		if (technology != null && technology.length() > 0) {
			// Every non-empty chart type except "Pie" and "Donut" enables scaling; a missing type
			// disables it.
			if (technology.equals("Pie") ||
					technology.equals("Donut"))
				return false;
			else
				return true;
		} else
			return false;
	}
}
