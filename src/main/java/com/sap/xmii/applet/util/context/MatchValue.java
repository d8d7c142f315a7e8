/*
 * Describes one value that a context rule compares against: a string, a single number or a numeric
 * range. An integer match type tags it, with codes 0 string, 1 char, 2 float, 3 int and 4 long,
 * per the case labels below. getValueString renders the value part, and toString puts type names
 * from ContextParserUtils in front of it. The fields are package-visible, so code in this package
 * can set them without the setters.
 */
package com.sap.xmii.applet.util.context;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.util.context.rules.ContextParserUtils;

public class MatchValue
{
    /**
     * Stays -1 until set; it also chooses the number formatting in getValueString.
     */
    int matchType = -1;
    /**
     * Also read as the numeric comparison code when chartType is "i5Grid" and the type is numeric.
     */
    int stringMatchType;
    String value;
    /**
     * When true, min and max are printed and num is ignored; when false, num or value is printed.
     */
    boolean hasRange;
    boolean hasError = false;
    double num;
    double min;
    double max;
    /**
     * Only the value "i5Grid" changes what toString produces.
     */
    private String chartType = null;
    
    public String getChartType()
    {
        return chartType;
    }

    public void setChartType(String chartType)
    {
        this.chartType = chartType;
    }
    public int getMatchType()
    {
        return matchType;
    }

    public void setMatchType(int matchType)
    {
        this.matchType = matchType;
    }

    public int getStringMatchType()
    {
        return stringMatchType;
    }

    public void setStringMatchType(int stringMatchType)
    {
        this.stringMatchType = stringMatchType;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean isHasRange()
    {
        return hasRange;
    }

    public void setHasRange(boolean hasRange)
    {
        this.hasRange = hasRange;
    }

    public double getNum()
    {
        return num;
    }

    public void setNum(double num)
    {
        this.num = num;
    }

    public double getMin()
    {
        return min;
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    public double getMax()
    {
        return max;
    }

    public void setMax(double max)
    {
        this.max = max;
    }

    public String getValueString()
    {
        return getValueString(null);
    }

    /**
     * Appends to buf when one is given, otherwise to a new buffer, and returns the whole content,
     * so a caller's prefix is kept. Ranges print as min-max, with MIN or MAX standing for a bound
     * equal to that type's sentinel. An int range from 5 to Integer.MAX_VALUE gives "5-MAX", and a
     * float range from -Double.MAX_VALUE to 2.5 gives "MIN-2.5".
     */
    public String getValueString(StringBuffer buf)
    {
        if (buf == null) buf = new StringBuffer();
        if (hasRange)
        {
            switch (matchType)
            {
                case 4:	// long range
                    // The double min is compared with Long.MIN_VALUE widened to double, so only a
                    // min stored as exactly that value prints MIN.
                    if (min == Long.MIN_VALUE)
                    {
                        buf.append("MIN");
                    } else
                    {
                        // The cast drops any fraction, so 7.9 prints as 7.
                        buf.append((long)min);
                    }
                    buf.append("-");
                    if (max == Long.MAX_VALUE)
                    {
                        buf.append("MAX");
                    } else
                    {
                        buf.append((long)max);
                    }
                    break;
                case 3: 	// int range
                    if (min == -Integer.MAX_VALUE)
                    {
                        buf.append("MIN");
                    } else
                    {
                        buf.append((int)min);
                    }
                    buf.append("-");
                    if (max == Integer.MAX_VALUE)
                    {
                        buf.append("MAX");
                    } else
                    {
                        buf.append((int)max);
                    }
                    break;
                case 2: // float range
                    if (min == -Double.MAX_VALUE)
                    {
                        buf.append("MIN");
                    } else
                    {
                        buf.append(min);
                    }
                    buf.append("-");
                    if (max == Double.MAX_VALUE)
                    {
                        buf.append("MAX");
                    } else
                    {
                        buf.append(max);
                    }
                    break;
                // A range whose match type is 0 or 1 appends nothing.
                default:	break;
            }
        }
        else
        {
            switch (matchType)
            {
                case 4: 	// long
                    buf.append((long)num);
                    break;
                case 3:		// int
                    buf.append((int)num);
                    break;
                case 1:		// char
                    buf.append(value);
                    break;	
                case 0:	// string
                    buf.append(value);
                    break;
                // Float values and any other type print num as a double, so 3 prints as 3.0.
                default:
                    buf.append(num);
                    break;
            }
        }
        return buf.toString();
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(ContextParserUtils.translateString(matchType));
        buf.append(":");
        // String rules also carry their string match kind.
        if (matchType == 0)
        {
            buf.append(ContextParserUtils.getStringMatchConstant(stringMatchType));
            buf.append(":");
        }
        // For i5Grid charts, numeric rules also carry a number match kind, which reuses
        // stringMatchType as its code.
        if (!StringUtil.isNullOrEmpty(chartType) && chartType.equals("i5Grid") && (matchType == 2 || 
         		  matchType == 3 || matchType == 4)) 
        {
        	buf.append(ContextParserUtils.getNumberMatchConstant(stringMatchType));
        	buf.append(":");
        }	
        return getValueString(buf);
    }

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}
}
