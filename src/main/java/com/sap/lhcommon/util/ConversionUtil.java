package com.sap.lhcommon.util;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;

/**
 * Static conversions between text and the primitive types, calendars, lists, maps and XML. Text that
 * cannot be read as the asked type raises a DataConversionException.
 */
public class ConversionUtil
{
    private ConversionUtil()
    {
    }

    /**
     * Reads "true" or "false", the database flags "T" or "F" and "Y" or "N" (any case, surrounding
     * blanks ignored), or "1" or "0".
     */
    public static boolean stringToBoolean(String value) throws DataConversionException
    {
        if (value != null)
        {
            String v = value.trim();
            if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("T") || v.equalsIgnoreCase("Y") || v.equals("1"))
            {
                return true;
            }
            if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("F") || v.equalsIgnoreCase("N") || v.equals("0"))
            {
                return false;
            }
        }
        throw new DataConversionException("Cannot convert '" + value + "' to a boolean");
    }

    /**
     * Reads a boolean as {@link #stringToBoolean(String)} does, giving the default for anything else.
     */
    public static boolean safeStringToBoolean(String value, boolean defaultValue)
    {
        try
        {
            return stringToBoolean(value);
        }
        catch (DataConversionException e)
        {
            return defaultValue;
        }
    }

    public static String booleanToString(boolean value)
    {
        return value ? "true" : "false";
    }

    public static int booleanToInteger(boolean value)
    {
        return value ? 1 : 0;
    }

    /** Any number but zero is true. */
    public static boolean intToBoolean(Integer value)
    {
        return value != null && value.intValue() != 0;
    }

    /** Any number but zero is true. */
    public static boolean longToBoolean(Long value)
    {
        return value != null && value.longValue() != 0L;
    }

    /** Any number but zero is true. */
    public static boolean floatToBoolean(Float value)
    {
        return value != null && value.floatValue() != 0f;
    }

    /** Any number but zero is true. */
    public static boolean doubleToBoolean(Double value)
    {
        return value != null && value.doubleValue() != 0d;
    }

    public static String intToString(int value)
    {
        return String.valueOf(value);
    }

    public static String doubleToString(double value)
    {
        return String.valueOf(value);
    }

    public static byte stringToByte(String value) throws DataConversionException
    {
        try
        {
            return Byte.parseByte(trim(value));
        }
        catch (NumberFormatException e)
        {
            throw failed(value, "byte", e);
        }
    }

    public static short stringToShort(String value) throws DataConversionException
    {
        try
        {
            return Short.parseShort(trim(value));
        }
        catch (NumberFormatException e)
        {
            throw failed(value, "short", e);
        }
    }

    public static int stringToInteger(String value) throws DataConversionException
    {
        try
        {
            return Integer.parseInt(trim(value));
        }
        catch (NumberFormatException e)
        {
            throw failed(value, "integer", e);
        }
    }

    public static long stringToLong(String value) throws DataConversionException
    {
        try
        {
            return Long.parseLong(trim(value));
        }
        catch (NumberFormatException e)
        {
            throw failed(value, "long", e);
        }
    }

    public static float stringToFloat(String value) throws DataConversionException
    {
        try
        {
            return Float.parseFloat(trim(value));
        }
        catch (NumberFormatException e)
        {
            throw failed(value, "float", e);
        }
        catch (NullPointerException e)
        {
            throw failed(value, "float", e);
        }
    }

    public static double stringToDouble(String value) throws DataConversionException
    {
        try
        {
            return Double.parseDouble(trim(value));
        }
        catch (NumberFormatException e)
        {
            throw failed(value, "double", e);
        }
        catch (NullPointerException e)
        {
            throw failed(value, "double", e);
        }
    }

    /**
     * Writes the calendar in the XML date format; null gives "".
     */
    public static String calendarToString(Calendar value)
    {
        return TimeUtil.calendarToString(value);
    }

    /**
     * Reads a date in the XML date format (yyyy-MM-dd'T'HH:mm:ss) in the default time zone.
     */
    public static Calendar stringToCalendar(String value) throws DataConversionException
    {
        try
        {
            Calendar cal = TimeUtil.stringToCalendar(value, false);
            if (cal == null)
            {
                throw new DataConversionException("Cannot convert an empty value to a date");
            }
            return cal;
        }
        catch (IllegalArgumentException e)
        {
            throw failed(value, "date", e);
        }
    }

    /**
     * Writes the XML as text with an XML declaration; null or empty XML gives "".
     */
    public static String xmlToString(XMLDataType value) throws DataConversionException
    {
        if (value == null)
        {
            return "";
        }
        try
        {
            return value.toString();
        }
        catch (RuntimeException e)
        {
            throw new DataConversionException("Cannot write the XML as text: " + e.getMessage(), e);
        }
    }

    /**
     * Parses XML text.
     */
    public static XMLDataType stringToXml(String value) throws DataConversionException
    {
        try
        {
            return new XMLDataType(value);
        }
        catch (IllegalArgumentException e)
        {
            throw new DataConversionException("Cannot convert the text to XML: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the items joined by commas.
     */
    public static String listToString(List<?> list)
    {
        return StringUtil.expandList(list, ",");
    }

    /**
     * Writes the entries as name=value pairs joined by commas.
     */
    public static String mapToString(Map<?, ?> map)
    {
        StringBuilder sb = new StringBuilder();
        if (map != null)
        {
            Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<?, ?> entry = it.next();
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return sb.toString();
    }

    private static String trim(String value)
    {
        return value == null ? null : value.trim();
    }

    private static DataConversionException failed(String value, String type, Exception cause)
    {
        return new DataConversionException("Cannot convert '" + value + "' to a " + type, cause);
    }
}
