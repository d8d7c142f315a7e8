/*
 * Maps each breakpoint kind to a short code and looks kinds up by code or by case-insensitive
 * name; any lookup with no match returns UNKNOWN.
 */
package com.sap.xmii.bls.engine.debugging;

public enum BreakpointType
{
	UNKNOWN((short)-1),
	DISABLED((short)0),
	ALWAYS((short)1),
	ON_TRUE((short)2),
	ON_CHANGE((short)3);

	private final short numaricalValue;

	private BreakpointType(final short numericalValue)
	{
		this.numaricalValue = numericalValue;
	}

	/**
	 * @return the numaricalValue
	 */
	public short getNumericalValue()
	{
		return numaricalValue;
	}


	/**
	 * For example, code 3 yields ON_CHANGE and code 7 yields UNKNOWN.
	 */
	public static BreakpointType getTypeFromNumericalValue(final short type)
	{
		for (BreakpointType bpt : BreakpointType.values())
		{
			if (bpt != null && bpt.getNumericalValue() == type)
			{
				return bpt;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Compares against the constant names, so "on_true" yields ON_TRUE; a null string matches
	 * nothing and yields UNKNOWN.
	 */
	public static BreakpointType getTypeFromString(final String type)
	{
		for (BreakpointType bpt : BreakpointType.values())
		{
			if (bpt != null && bpt.toString().equalsIgnoreCase(type))
			{
				return bpt;
			}
		}
		return UNKNOWN;
	}
}
