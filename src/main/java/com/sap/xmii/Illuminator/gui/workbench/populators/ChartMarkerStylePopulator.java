/*
 * Supplies a fixed list of chart marker styles, each pairing a numeric code with its display name,
 * whatever holder or arguments are passed.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.applet.dialogs.DescribedItem;

import java.util.Map;

public class ChartMarkerStylePopulator implements IPopulator
{
	/**
	 * The codes run from "0" for None to "6" for Cross, in display order.
	 */
	public static final DescribedItem[] markerStyleList = { 
												new DescribedItem("0", "None"),
												new DescribedItem("1", "Circle"), 
												new DescribedItem("2", "Square"),
												new DescribedItem("3", "Triangle"),
												new DescribedItem("4", "Diamond"),
												new DescribedItem("5", "X"),
												new DescribedItem("6", "Cross")
															};
	/*
	 * This method returns the value in markerStyleList.
	 */
	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws StatusCodeException
	{
		return markerStyleList;
	}
}
