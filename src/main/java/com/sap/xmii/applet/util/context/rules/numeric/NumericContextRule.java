package com.sap.xmii.applet.util.context.rules.numeric;

import com.sap.xmii.applet.util.context.ContextRule;

/** 
 * An abstract base class for all rules that do certain matching
 * against numbers.
 */
public abstract class NumericContextRule extends ContextRule
{
	/**
	 * Match type codes. The numeric rule classes shown here do not read these codes; they always
	 * test an inclusive range.
	 */
	public static final int UNDEFINED_TYPE = -1;
	public static final int EXACT_MATCH = 0;
	public static final int LESS_THAN_MATCH = 1;
	public static final int GREATER_THAN_MATCH = 2;
	public static final int IN_BETWEEN_MATCH = 3;

	/**
	 * Null means no rounding. Only DoubleContextRule reads this value.
	 */
	private String numberFormat;

	/**
	 * @param format the number format for the given values
	 */
	public void setNumberFormat(String format)
	{
		numberFormat = format;
	}

	/**
	 * @return the number format for the given values
	 */
	public String getNumberFormat()
	{
		return numberFormat;
	}
}
