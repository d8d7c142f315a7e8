/*
 * Decides whether a chart offers the data-mapping choice by reading ChartType, CompatibilityMode,
 * DualYAxis and TimeSeries from the ValueHolder. The result is either null or the shared
 * dataMapping array. Custom charts and all other chart types follow separate rule sets.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class DataMappingPopualator implements IPopulator {
	/**
	 * Holds one null element, so a non-null result carries no concrete value. The reference is
	 * final, but its single slot can still be assigned.
	 */
	public static final String dataMapping[] = { null };

	public Object[] get(ValueHolder vholder, Map args, boolean hasDescription) {
		// Outside compatibility mode, Custom charts get the array only when DualYAxis and
		// TimeSeries are both "true". For example, Custom with "false", "true", "true" returns
		// dataMapping, while Custom with TimeSeries "false" returns null.
		if (vholder.getValue("ChartType").equalsIgnoreCase("Custom")) {
			if (vholder != null && vholder.getValue("CompatibilityMode").equalsIgnoreCase("true")) {
				return null;
			}

			if (vholder != null && vholder.getValue("DualYAxis").equalsIgnoreCase("true")
					&& vholder.getValue("TimeSeries").equalsIgnoreCase("true"))
			{
				return dataMapping;
			} else if (vholder != null && vholder.getValue("TimeSeries").equalsIgnoreCase("true")) {
				return null;
			}
			return null;
		} else {
			// bar charts with dual Y axis outside compatibility mode always get the mapping

			if ((vholder.getValue("ChartType").equalsIgnoreCase("GroupBar")
					|| vholder.getValue("ChartType").equalsIgnoreCase("StackedBar")
					|| vholder.getValue("ChartType").equalsIgnoreCase("HorizontalBar") || vholder.getValue("ChartType")
						.equalsIgnoreCase("HorizontalGroupBar"))
					&& vholder.getValue("CompatibilityMode").equalsIgnoreCase("false")
					&& vholder.getValue("DualYAxis").equalsIgnoreCase("true")) {
				// This return comes before the exclusion test below. So a GroupBar with TimeSeries
				// "true" still gets the array, while a Line chart with the same values gets null.
				return dataMapping;
			}

			// Any single match returns null. For example, ChartType "Line", CompatibilityMode
			// "false", DualYAxis "true" and TimeSeries "false" fail every test and reach
			// dataMapping.
			if ((vholder != null && vholder.getValue("CompatibilityMode").equalsIgnoreCase("true"))
					|| vholder.getValue("DualYAxis").equalsIgnoreCase("false")
					|| vholder.getValue("TimeSeries").equalsIgnoreCase("true")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Custom")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Pie")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Gauge")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Scatter")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Bubble")
					|| vholder.getValue("ChartType").equalsIgnoreCase("Donut")) {
				return null;
			} else {
				return dataMapping;
			}
		}
	}

}
