package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

/**
 * AutoRotateLabelsPopulator returns null if the CompatibilityMode checkbox is active or
 *                                       ChartType is Gauge, Pie, Scatter, HorizontalBar,
 *                                       HorizontalGroupBar, Bubble or Donut.
 * Otherwise returns a array with one null value.
 */
public class AutoRotateLabelsPopulator implements IPopulator {

	/**
	 * The values contained in an Autorotate Labels combo box.
	 */
	public static final String[] autoRotateLabels = { null } ;

	/**
	 *
     * This method returns null when the CompatibilityMode checkbox is on or
     * ChartType is one of the listed types; else returns an array with one null value.
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws Exception {

		// && binds tighter than ||, so the null guard covers only the CompatibilityMode test.
		// Every ChartType clause still runs on a null holder, and each getValue result must be
		// non-null.
		if (	holder != null						     	&&
				holder.getValue("CompatibilityMode").equalsIgnoreCase("true")   ||
				holder.getValue("ChartType").equalsIgnoreCase("Gauge") 			||
				holder.getValue("ChartType").equalsIgnoreCase("Pie") 	 		||
				holder.getValue("ChartType").equalsIgnoreCase("Scatter") 		||
				holder.getValue("ChartType").equalsIgnoreCase("HorizontalBar") 	||
				holder.getValue("ChartType").equalsIgnoreCase("HorizontalGroupBar") ||
				holder.getValue("ChartType").equalsIgnoreCase("Bubble")			||
				holder.getValue("ChartType").equalsIgnoreCase("Donut"))
			return null ;

		// A one-element array holding null means enabled; returning null means disabled.
		return autoRotateLabels ;

	}

}
