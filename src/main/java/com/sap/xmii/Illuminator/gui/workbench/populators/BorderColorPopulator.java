package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class BorderColorPopulator implements IPopulator {
	/*
	 * This method returns null if the docType is i5Chart and
	 * chart type is Gauge  and chart shape is Horizontal Rectangle or Vertical Rectangle.
	 * Otherwise returns an empty list.
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws Exception {
		// Returns an empty list (enabled) unless the chart is an i5Chart Gauge with a rectangular
		// shape. DocType, ChartType and ChartShape must be non-null.
		if (	holder == null	 ||
				!holder.getValue("DocType").equalsIgnoreCase("i5Chart") ||
				!holder.getValue("ChartType").equalsIgnoreCase("Gauge") ||
				!(holder.getValue("ChartShape").equalsIgnoreCase("Horizontal Rectangle") ||
				holder.getValue("ChartShape").equalsIgnoreCase("Vertical Rectangle") ) )
			return WorkbenchUtils.emptyList;
		
		return null;
	}
}
