/*
 * Holds an aggregation name, which defaults to the SUM name from KPIAggregation, together with a
 * map from names to aggregation names. The constructor overwrites both defaults, and the map is
 * stored and returned by reference, so callers share any changes to it.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.bls.sdk.KPIAggregation;

import java.util.HashMap;
import java.util.Map;

public class MultiSelectAggregationInfo
{
	private String value = KPIAggregation.SUM.getName();
	
	private Map<String, String> selectedCatAggMap = new HashMap<String, String>();
	
	public MultiSelectAggregationInfo(String value, Map<String, String> selectedCatAggMap)
	{
		this.value = value;
		this.selectedCatAggMap = selectedCatAggMap;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public Map<String, String> getSelectedCatAggMap()
	{
		return selectedCatAggMap;
	}

	public void setSelectedCatAggMap(Map<String, String> selectedCatAggMap)
	{
		this.selectedCatAggMap = selectedCatAggMap;
	}
}
