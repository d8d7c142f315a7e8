package com.sap.xmii.applet.util.context.rules.numeric;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.applet.util.context.ContextRuleException;

import java.awt.Color;
import java.text.DecimalFormat;

/**
 * A ContextRule implementation for double matches.
 */
public class DoubleContextRule extends NumericContextRule
{
	// range of values that matches
	private double min;
	private double max;

	/**
	 * @param num		 a number that matches
	 * @param matchColor the color to be used if a match is detected
	 */
	public DoubleContextRule(double num, Color matchColor)
	{
		this(num, num, null, matchColor);
	}

	/**
	 * @param min		 the min value that matches
	 * @param max		 the max value that matches
	 * @param matchColor the color to be used if a match is detected
	 */
	public DoubleContextRule(double min, double max, Color matchColor)
	{
		this(min, max, null, matchColor);
	}

	/**
	 * @param num		   a number that matches
	 * @param numberFormat the format for the given min and max value
	 * @param matchColor   the color to be used if a match is detected
	 */
	public DoubleContextRule(double num, String numberFormat, Color matchColor)
	{
		this(num, num, numberFormat, matchColor);
	}

	/**
	 * @param min		   the min value that matches
	 * @param max		   the max value that matches
	 * @param numberFormat the format for the given min and max value
	 * @param matchColor   the color to be used if a match is detected
	 */
	public DoubleContextRule(double min, double max, String numberFormat, Color matchColor)
	{
		this.min = min;
		this.max = max;

		// A null format turns off the rounding step in matches.
		setNumberFormat(numberFormat);
		color = matchColor;
	}

    /**
     * @return Returns the max.
     */
    public double getMax()
    {
        return max;
    }

    /**
     * @param max The max to set.
     */
    public void setMax(double max)
    {
        this.max = max;
    }

    /**
     * @return Returns the min.
     */
    public double getMin()
    {
        return min;
    }

    /**
     * @param min The min to set.
     */
    public void setMin(double min)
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
		double v;

		// check if value is a String or it is an instance of Number
		if (value instanceof String)
		{
			try
			{
				// Text such as "abc", or a null String, makes the rule report no match rather than
				// throw.
				v = Double.parseDouble((String)value);
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else if (value instanceof Number)
		{
			Number val = (Number)value;
			// Other Number types are widened or narrowed through doubleValue, so a very large long
			// can lose low-order digits.
			v = val.doubleValue();
		}
		else
		{
			return false;
		}

		// check if numberformat is given
		String numFormat = getNumberFormat();
		if (numFormat != null)
		{
			try
			{
				// Formatting and then parsing rounds the value to the precision of the pattern
				// before the range test. For example, with "0.0", 4.96 becomes "5.0" and then 5.0,
				// so it matches a rule of min=5 and max=5.
				DecimalFormat nf = new DecimalFormat(numFormat);

				String temp = nf.format(v);
				v = nf.parse(temp).doubleValue();
			}
			catch (Exception e)
			{
				// ignore this, just fallback to the value without using
				// any specific formatting
			}
		}

		// Both bounds are inclusive and nothing checks that min is at most max, so a rule with min
		// above max never matches. A NaN value fails both comparisons and never matches.
		return (v >= min && v <= max);
	}

	/**
	 * @return string representation of this rule
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("RULE:DoubleContextRule min=").append(getMin())
			.append(" max=").append(getMax());
		
		if (getColor() != null)
		{
			buf.append(" color=").append(LHUtilFunctions.colorToString(getColor()));
		}
		
		return buf.toString();
	}
	
}
