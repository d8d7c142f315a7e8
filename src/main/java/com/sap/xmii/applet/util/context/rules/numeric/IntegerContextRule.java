package com.sap.xmii.applet.util.context.rules.numeric;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.applet.util.context.ContextRuleException;

import java.awt.Color;

/**
 * A ContextRule implementation for integers
 */
public class IntegerContextRule extends NumericContextRule
{
	// range of values that matches
	private int min;
	private int max;

	/**
	 * @param num a number that matches
	 * @param matchColor the color to be used if a match is detected
	 */
	public IntegerContextRule(int num, Color matchColor)
	{
		min = num;
		max = num;

		color = matchColor;
	}

	/**
	 * @param min the min value that matches
	 * @param max the max value that matches
	 * @param matchColor the color to be used if a match is detected
	 */
	public IntegerContextRule(int min, int max, Color matchColor)
	{
		this.min = min;
		this.max = max;

		color = matchColor;
	}

    /**
     * @return Returns the max.
     */
    public int getMax()
    {
        return max;
    }

    /**
     * @param max The max to set.
     */
    public void setMax(int max)
    {
        this.max = max;
    }

    /**
     * @return Returns the min.
     */
    public int getMin()
    {
        return min;
    }

    /**
     * @param min The min to set.
     */
    public void setMin(int min)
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
		int v;

		// check if value is a String or it is an instance of Number
		if (value instanceof String)
		{
			try
			{
				// Text with a fraction such as "3.5", or text outside the int range, fails to
				// parse and gives no match.
				v = Integer.parseInt((String)value);
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else if (value instanceof Number)
		{
			Number val = (Number)value;

			// intValue truncates fractions and wraps large longs. For example, 3.9 becomes 3, and
			// 2^32+1 as a Long becomes 1, which can then fall inside the range.
			v = val.intValue();
		}
		else
		{
			return false;
		}

		// Both bounds are inclusive and min is not checked against max. A rule with min above max
		// matches nothing.
		return (v >= min && v <= max);
	}

	/**
	 * @return string representation of this rule
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("RULE:IntegerContextRule min=").append(getMin())
			.append(" max=").append(getMax());
		
		if (getColor() != null)
		{
			buf.append(" color=").append(LHUtilFunctions.colorToString(getColor()));
		}
		
		return buf.toString();
	}	
}
