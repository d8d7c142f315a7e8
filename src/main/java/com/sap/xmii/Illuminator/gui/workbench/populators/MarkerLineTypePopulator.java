/*
 * Offers the solid and dashed vertical marker line types as a fixed list of DescribedItem entries.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.applet.chart.verticalmarker.VerticalMarker;
import com.sap.xmii.applet.dialogs.DescribedItem;

import java.util.Map;

/**
 * This class populates the vertical marker line type.  Solid and Dashed.
 * 
 */
public class MarkerLineTypePopulator implements IPopulator
{
	/**
	 * Built once when the class loads; each entry holds the localized label for the type's name,
	 * an empty string and the type's ID as text, so labels reflect the localizer in effect at that
	 * moment.
	 */
	public static final DescribedItem[] markerLineTypeList = {
		new DescribedItem(Workbench.getLocalizer().getLabel(VerticalMarker.VerticalMarkerLineType.SOLID.getName()), "", String.valueOf(VerticalMarker.VerticalMarkerLineType.SOLID.getID())),
		new DescribedItem(Workbench.getLocalizer().getLabel(VerticalMarker.VerticalMarkerLineType.DASHED.getName()), "", String.valueOf(VerticalMarker.VerticalMarkerLineType.DASHED.getID())) };

	/**
	 * Ignores all arguments and returns the same shared array on every call.
	 */
	public Object[] get(ValueHolder template, Map populatorArgs, boolean hasDescription) throws StatusCodeException {
		return markerLineTypeList;
	}
}
