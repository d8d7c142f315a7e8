/*
 * Offers the item selection choices None, Single and Multiple, keyed "0" to "2". A null holder and
 * every chart except an i5Chart gauge get the list. Gauge charts get null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.applet.dialogs.DescribedItem;

import java.util.Map;

public class HChartItemSelectionPopulator implements IPopulator {
	public final static DescribedItem[] itemSelectionList = new DescribedItem[] {
			new DescribedItem("0", "None"), new DescribedItem("1", "Single"),
			new DescribedItem("2", "Multiple") };

	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws StatusCodeException {
		return holder == null
				|| !holder.getValue("DocType").equalsIgnoreCase("i5Chart")
				|| !holder.getValue("ChartType").equalsIgnoreCase("Gauge") ? itemSelectionList
				: null;
	}
}
