/*
 * Returns the date-only formats from DateFormatConstants, cached on the first call, or null for
 * Gauge charts in i5Chart documents.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.common.DateFormatConstants;

import java.util.Map;

public class DateOnlyFormatPopulator implements IPopulator {
	private Object[] list = null;

	public Object[] get(ValueHolder template, Map args, boolean hasDescription) throws Exception {
		if (this.list == null) {
			// Stores the returned array as is, with no leading empty entry.
			this.list = DateFormatConstants.getDateFormats();
		}
		if (template != null && template.getValue("DocType").equalsIgnoreCase("i5Chart")) {
			if (template.getValue("ChartType").equalsIgnoreCase("Gauge")) {
				return null;
			}
		}

		return this.list;
	}
}
