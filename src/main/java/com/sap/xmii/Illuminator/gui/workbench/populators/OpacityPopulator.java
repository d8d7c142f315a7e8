package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

/**
 * This class populates the opacity options based on other properties.
 */
public class OpacityPopulator implements IPopulator {

	/**
	 * Returns an empty list for i5Chart gauges with a rectangular shape and null otherwise.
	 * DocType, ChartType and ChartShape must be non-null on a non-null holder.
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {

		// DocType == i5Chart
		// ChartType == Gauge
		// ChartShape == Vertical Rectangle || Horizontal Rectangle
		if (holder != null && holder.getValue("DocType").equalsIgnoreCase("i5Chart")
				&& holder.getValue("ChartType").equalsIgnoreCase("Gauge")
				&& (holder.getValue("ChartShape").equalsIgnoreCase("Vertical Rectangle")
				|| holder.getValue("ChartShape").equalsIgnoreCase("Horizontal Rectangle"))) {
			
			return WorkbenchUtils.emptyList;
			
		}

		return null;
	}
}
