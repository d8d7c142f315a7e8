package com.sap.xmii.applet.util.context.rules.numeric;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.applet.util.context.ContextRuleException;

import java.awt.Color;

/**
 * A ContextRule implementation for long tests.
 */
public class LongContextRule extends NumericContextRule
{
	// range of values that matches
	private long min;
	private long max;

	/**
	 * @param value		 a number that matches
	 * @param matchColor the color to be used if a match is detected
	 */
	public LongContextRule(long value, Color matchColor)
	{
		min = value;
		max = value;

		color = matchColor;
	}

	/**
	 * @param min		 the min value that matches
	 * @param max		 the max value that matches
	 * @param matchColor the color to be used if a match is detected
	 */
	public LongContextRule(long min, long max, Color matchColor)
	{
		this.min = min;
		this.max = max;

		color = matchColor;
	}

    /**
     * @return Returns the max.
     */
    public long getMax()
    {
        return max;
    }

    /**
     * @param max The max to set.
     */
    public void setMax(long max)
    {
        this.max = max;
    }

    /**
     * @return Returns the min.
     */
    public long getMin()
    {
        return min;
    }

    /**
     * @param min The min to set.
     */
    public void setMin(long min)
    {
        this.min = min;
    }

	/**
	 * Matches the value against the range of this rule.
	 * Values that are neither a Number nor a parsable String
	 * do not match.
	 */
	public boolean matches(Object value) throws ContextRuleException
	{
		long v;

		// check if value is a String or it is an instance of Number
		if (value instanceof String)
		{
			try
			{
				// Text with a fraction or text beyond the long range fails to parse and gives no
				// match.
				v = Long.parseLong((String)value);
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else if (value instanceof Number)
		{
			Number val = (Number)value;
			// longValue truncates fractions, so a Double 7.9 is compared as 7.
			v = val.longValue();
		}
		else
		{
			return false;
		}

		// Both bounds are inclusive, and a rule whose min exceeds its max never matches.
		return (v >= min && v <= max);
	}

	/**
	 * @return string representation of this rule
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("RULE:LongContextRule min=").append(getMin())
			.append(" max=").append(getMax());
		
		if (getColor() != null)
		{
			buf.append(" color=").append(LHUtilFunctions.colorToString(getColor()));
		}
		
		return buf.toString();
	}	
}
