package com.sap.lhcommon.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Static helpers for numbers shown to users.
 */
public class NumberUtils
{
    private NumberUtils()
    {
    }

    /**
     * True for a number that can be shown: not null, and for floating point values neither NaN nor
     * infinite. Objects that are no number are not valid.
     */
    public static boolean isValid(Object value)
    {
        if (!(value instanceof Number))
        {
            return false;
        }
        double d = ((Number) value).doubleValue();
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }

    /**
     * Formats the number with the default number format of the default locale.
     */
    public static String formatNumber(Number value)
    {
        return formatNumber(value, NumberFormat.getInstance());
    }

    /**
     * Formats the number with the formatter; null gives "".
     */
    public static String formatNumber(Number value, NumberFormat format)
    {
        return value == null ? "" : format.format(value);
    }

    /**
     * Formats the number with a DecimalFormat pattern in the default locale.
     */
    public static String formatNumber(Number value, String pattern)
    {
        return formatNumber(value, Locale.getDefault(), pattern);
    }

    /**
     * Formats a number with a DecimalFormat pattern, using the decimal and grouping signs of the
     * locale. An empty pattern gives the number's own text; null gives "".
     *
     * @throws IllegalArgumentException when the value is no number or the pattern is invalid
     */
    public static String formatNumber(Object value, Locale locale, String pattern)
    {
        if (value == null)
        {
            return "";
        }
        if (StringUtil.isNullOrEmpty(pattern))
        {
            return value.toString();
        }
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale));
        return format.format(value);
    }
}
