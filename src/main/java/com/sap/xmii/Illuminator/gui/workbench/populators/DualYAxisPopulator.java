/*
 * Decides whether the dual Y axis option is offered from ChartType, CompatibilityMode and
 * TimeSeries. It returns either the shared one-element dualYAxis array or null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class DualYAxisPopulator implements IPopulator {
	public static final String dualYAxis[] = { null };

	public Object[] get(ValueHolder vholder, Map args, boolean hasDescription) {
		// Outside compatibility mode, a Custom chart gets the option unless TimeSeries is "false".
		// For example, Custom with "false" and "true" falls through to the final return.
		if (vholder.getValue("ChartType").equalsIgnoreCase("Custom")) {
			if (vholder != null && vholder.getValue("CompatibilityMode").equalsIgnoreCase("true")) {
				return null;
			}
			if (vholder.getValue("TimeSeries").equalsIgnoreCase("false")) {
				return null;
			}
		} else {
			if ((vholder.getValue("ChartType").equalsIgnoreCase("GroupBar")
					|| vholder.getValue("ChartType").equalsIgnoreCase("StackedBar")
					|| vholder.getValue("ChartType").equalsIgnoreCase("HorizontalBar") || vholder.getValue("ChartType")
						.equalsIgnoreCase("HorizontalGroupBar"))
					&& vholder.getValue("TimeSeries").equalsIgnoreCase("true")
					&& vholder.getValue("CompatibilityMode").equalsIgnoreCase("false")) {
				// Bar types with TimeSeries "true" outside compatibility mode return here, before
				// the test below rejects TimeSeries "true".
				return dualYAxis;
			}

			// For example, a Line chart with CompatibilityMode "false" and TimeSeries "false"
			// matches nothing here and reaches the final return.
			if ((vholder != null && vholder.getValue("CompatibilityMode").equalsIgnoreCase("true"))
					|| vholder.getValue("TimeSeries").equalsIgnoreCase("true")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Pie")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Gauge")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Scatter")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Bubble")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Donut")) {
				return null;
			}
		}
		return dualYAxis;

	}

}
