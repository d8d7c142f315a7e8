/*
 * Returns the shared empty list, which enables the filling properties, only for an i5Chart gauge
 * chart whose ChartShape is "Vertical Rectangle" or "Horizontal Rectangle". Every other holder,
 * including null, gets null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class FillingPopulator implements IPopulator {
	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws Exception {

		return holder == null
				|| !holder.getValue("DocType").equalsIgnoreCase("i5Chart")
				// For rectangle gauge charts we need to enable the filing properties
				|| !holder.getValue("ChartType").equalsIgnoreCase("Gauge")
				|| !(holder.getValue("ChartShape").equalsIgnoreCase("Vertical Rectangle")
				|| holder.getValue("ChartShape").equalsIgnoreCase("Horizontal Rectangle")) ? null
				: WorkbenchUtils.emptyList;

	}
}
