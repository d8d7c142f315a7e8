/*
 * Builds the date/time format choices on the first call and caches them in list for later calls.
 * The contents depend on the DocType seen on that first call. PCoQuery templates get only the
 * empty entry, the date-time formats and one ISO-style pattern, while other templates also get
 * date-only and time-only formats. Gauge charts in i5Chart documents receive null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.common.DateFormatConstants;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Generate list of date formats to show on format
 * 
 */
public class DateFormatPopulator implements IPopulator {
	/**
	 * Stays null until the first get and is not rebuilt afterwards, even when a later template has
	 * another DocType.
	 */
	private Object[] list = null;

	public Object[] get(ValueHolder template, Map args, boolean hasDescription) throws StatusCodeException {
		TemplateInfo tmplt = (TemplateInfo) template;
		String docType = tmplt.getDocType();
		if (this.list == null) {
			ArrayList allFormats = new ArrayList();
			// add empty string. so user can delete the format
			allFormats.add("");
			// add the date-time formats
			String[] dateTimeFormats = DateFormatConstants.getDateTimeFormats();
			for (int x = 0; x < dateTimeFormats.length; x++) {
				allFormats.add(dateTimeFormats[x]);
			}

			// Appended after the date-time formats as a fixed ISO-style local timestamp pattern.
			allFormats.add("yyyy-MM-dd'T'HH:mm:ss");

			if (!"PCoQuery".equals(docType)) {
				// add the date formats
				String[] dateFormats = DateFormatConstants.getDateFormats();
				for (int x = 0; x < dateFormats.length; x++) {
					allFormats.add(dateFormats[x]);
				}
				// add the time formats
				String[] timeFormats = DateFormatConstants.getTimeFormats();
				for (int x = 0; x < timeFormats.length; x++) {
					allFormats.add(timeFormats[x]);
				}
			}

			// Built as a String[], so the runtime array type is String[] even though the field is
			// typed Object[].
			this.list = allFormats.toArray(new String[allFormats.size()]);
		}

		// The Gauge check runs on every call after caching, so the cached list is still returned
		// for later non-Gauge templates.
		if (template != null && template.getValue("DocType").equalsIgnoreCase("i5Chart")) {
			if (template.getValue("ChartType").equalsIgnoreCase("Gauge")) {
				return null;
			}
		}
		return this.list;
	}
}
