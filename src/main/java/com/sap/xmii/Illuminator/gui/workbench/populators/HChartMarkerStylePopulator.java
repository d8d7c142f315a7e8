/*
 * Offers the marker style choices keyed "0" to "7", each with its display name. A null holder or
 * any document that is not an i5Chart gauge chart gets the shared list. An i5Chart gauge gets
 * null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.applet.dialogs.DescribedItem;

import java.util.Map;

public class HChartMarkerStylePopulator implements IPopulator {
	/**
	 * The keys are the stored values and the names are what is displayed, for example key "6" is
	 * shown as "Cross".
	 */
	public final static DescribedItem[] markerStyleList = new DescribedItem[] {
			new DescribedItem("0", "None"), new DescribedItem("1", "Diamond"),
			new DescribedItem("2", "Circle"),
			new DescribedItem("3", "TriangleLeft"),
			new DescribedItem("4", "TriangleDown"),
			new DescribedItem("5", "TriangleRight"),
			new DescribedItem("6", "Cross"), new DescribedItem("7", "TriangleUp") };

	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws StatusCodeException {
		return holder == null
				|| !holder.getValue("DocType").equalsIgnoreCase("i5Chart")
				|| !holder.getValue("ChartType").equalsIgnoreCase("Gauge") ? markerStyleList
				: null;
	}
}
