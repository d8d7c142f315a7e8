package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class SpecificationLimitsModifier implements IStatusModifier {

    /**
     * Method that returns the tab visibility state based on whether the chart
     * type is Line
     * 
     * @param template
     *            This holds all attributes that are used to type check the
     *            state of the element that this modifier acts upon.
     * @return a boolean indicating whether the tab should be modified or not.
     */
    @Override
    public boolean checkStatusModifier(ValueHolder template) {
	// Without a holder the answer is false.
	if (template == null)
	    return false;

	String technology = template.getValue("ChartType");
	if (technology != null && technology.length() > 0) {
	    // Only the exact chart type "Line" returns true; an empty or missing type returns false.
	    if (technology.equals("Line"))
		return true;
	    else
		return false;
	} else
	    return false;
    }
}
