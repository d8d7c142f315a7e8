/*
 * Lists the figures a statistics memory exposes as variables, each with a name fragment and a
 * default that seeds its helper: Count defaults to 0L, Reset to false, the rest to 0.0.
 */
package com.sap.xmii.bls.executables.actions.misc;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;

public enum StatisticMemoryHelperType
{
	MINIMUM("Min",new PrimitiveVariantData(0.0)),MAXIMUM("Max",new PrimitiveVariantData(0.0)),AVERAGE("Average",new PrimitiveVariantData(0.0)),STANDARD_DEV("StdDev",new PrimitiveVariantData(0.0)),TOTAL("Total",new PrimitiveVariantData(0.0)),COUNT("Count",new PrimitiveVariantData(0L)),RESET("Reset",new PrimitiveVariantData(false)),VALUE("DataValue",new PrimitiveVariantData(0.0));
	private final String fragment;
	private final PrimitiveVariantData defaultValue;
	private StatisticMemoryHelperType(String fragment, PrimitiveVariantData defaultValue)
	{
		this.fragment = fragment;
		this.defaultValue = defaultValue;
	}
	
	public String getFragment()
	{
		return this.fragment;
	}
	
	/**
	 * For a memory named Stats1 the MINIMUM entry yields Stats1.Min.
	 */
	public String getName(StatisticsMemory parent)
	{
		return parent.getName() + "." + this.getFragment();
	}
	
	public PrimitiveVariantData getDefaultValue() throws DataConversionException
	{
		// Returns a new instance on each call, so helpers never share the stored default object.
		return new PrimitiveVariantData(this.defaultValue);
	}
}
