/*
 * Offers the duration units None, seconds, minutes, hours and days, but only when the
 * EnableListener base get returns non-null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.applet.dialogs.DescribedItem;

import java.util.Map;

/**
 * Shows the units for duration timefilter i.e. Seconds, Minutes, Hours or Days
 */
@SuppressWarnings("rawtypes")
public class DurationUnitPopulator extends EnableListener {
	/**
	 * Labels are fetched from the Workbench localizer once, when the class initializes, and stay
	 * fixed afterwards. Only the None entry uses the three-argument constructor.
	 */
	public static final DescribedItem[] items =
		{ new DescribedItem("None", Workbench.getLocalizer().getLabel("XLST_NONE"), "None"),
			new DescribedItem("S", Workbench.getLocalizer().getLabel("XLST_SECONDS")),
			new DescribedItem("M", Workbench.getLocalizer().getLabel("XFLD_MINUTES")),
			new DescribedItem("H", Workbench.getLocalizer().getLabel("XLST_HOURS")),
			new DescribedItem("D", Workbench.getLocalizer().getLabel("XLST_DAYS")) };

	public Object[] get(ValueHolder vh, Map args, boolean hasDescription) throws Exception {
		// The base result only gates the outcome: any non-null array is replaced by items, and
		// null is passed through.
		Object[] ret = super.get(vh, args, hasDescription);
		if (ret != null) {
			ret = items;
		}
		return ret;
	}
}
