/*
 * Enables zoom by returning a one-element array (its single slot is null) when the holder's
 * ChartType is Line, Bar or Custom and its CompatibilityMode is "false". Otherwise, including for
 * a null holder, it returns null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class EnableZoomPopulator implements IPopulator {
	public final static String[] enableZoom = new String[] { null };

	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) {
		/*
		 * Enable zoom only for Line, Bar and Custom charts
		 */
		return (holder != null && (holder.getValue("ChartType").equalsIgnoreCase("Line")
				|| holder.getValue("ChartType").equalsIgnoreCase("Bar") || holder
				.getValue("ChartType").equalsIgnoreCase("Custom"))
				&& holder.getValue("CompatibilityMode")
				.equalsIgnoreCase("false")) ? enableZoom : null;
	}
}
