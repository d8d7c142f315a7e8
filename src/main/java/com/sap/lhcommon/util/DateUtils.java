package com.sap.lhcommon.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for dates and calendars: clearing the time of day, offsets, conversions and
 * formatting of date-like objects.
 */
public class DateUtils
{
    private static final long MS_PER_DAY = 24L * 60L * 60L * 1000L;

    private DateUtils()
    {
    }

    /**
     * Sets the calendar to midnight at the start of its day.
     */
    public static void clearCalendarTime(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets the timestamp to local midnight at the start of its day.
     */
    public static void clearTime(Timestamp date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        clearCalendarTime(cal);
        date.setTime(cal.getTimeInMillis());
    }

    /**
     * Moves the date by an offset written as a signed number and a unit: s (seconds), m (minutes),
     * h (hours), D or d (days), W or w (weeks), M (months), Y or y (years); for example "-7D" or "+12h".
     *
     * @throws IllegalArgumentException when the offset is not of that form
     */
    public static Date dateOffset(Date date, String offset)
    {
        if (offset == null || offset.trim().length() < 2)
        {
            throw new IllegalArgumentException("Invalid date offset '" + offset + "'");
        }
        String text = offset.trim();
        char unit = text.charAt(text.length() - 1);
        String number = text.substring(0, text.length() - 1);
        if (number.startsWith("+"))
        {
            number = number.substring(1);
        }
        int amount;
        try
        {
            amount = Integer.parseInt(number);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid date offset '" + offset + "'", e);
        }
        int field;
        switch (unit)
        {
            case 's':
            case 'S':
                field = Calendar.SECOND;
                break;
            case 'm':
                field = Calendar.MINUTE;
                break;
            case 'h':
            case 'H':
                field = Calendar.HOUR_OF_DAY;
                break;
            case 'd':
            case 'D':
                field = Calendar.DAY_OF_MONTH;
                break;
            case 'w':
            case 'W':
                field = Calendar.WEEK_OF_YEAR;
                break;
            case 'M':
                field = Calendar.MONTH;
                break;
            case 'y':
            case 'Y':
                field = Calendar.YEAR;
                break;
            default:
                throw new IllegalArgumentException("Invalid date offset unit in '" + offset + "'");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    /**
     * Whole days from the first date to the second, counted between their local midnights.
     */
    public static long getDaysBetween(Date from, Date to)
    {
        Calendar c1 = new GregorianCalendar();
        c1.setTime(from);
        clearCalendarTime(c1);
        Calendar c2 = new GregorianCalendar();
        c2.setTime(to);
        clearCalendarTime(c2);
        // rounding absorbs the hour that a daylight saving change adds or removes
        return Math.round((double) (c2.getTimeInMillis() - c1.getTimeInMillis()) / MS_PER_DAY);
    }

    /**
     * The current time of this server in milliseconds since 1970.
     */
    public static long getSystemDateTimeInMilliseconds()
    {
        return System.currentTimeMillis();
    }

    public static Calendar convertTimestampToCalendar(Timestamp date)
    {
        return convertUtilDateToCalendar(date);
    }

    /**
     * A calendar in the default time zone at the date; null gives null.
     */
    public static Calendar convertUtilDateToCalendar(Date date)
    {
        if (date == null)
        {
            return null;
        }
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal;
    }

    /**
     * Reads the text with the pattern into a calendar in the default time zone.
     *
     * @throws IllegalArgumentException when the text does not match the pattern
     */
    public static Calendar convertStringToCalendar(String date, String pattern)
    {
        return convertUtilDateToCalendar(TimeUtil.stringToDate(date, pattern));
    }

    /**
     * Writes the calendar with the pattern in its own time zone; null gives "".
     */
    public static String convertCalendarToString(Calendar cal, String pattern)
    {
        return TimeUtil.calendarToStringFormatted(cal, pattern);
    }

    /**
     * Formats a date-like object (Date, Calendar, or a Number of milliseconds since 1970) with the
     * default date and time format of the locale; null gives "" and other objects their text.
     */
    public static String formatDateObject(Object value)
    {
        return formatDateObject(value, DateFormat.getDateTimeInstance());
    }

    /**
     * Formats a date-like object with the pattern in the default time zone, or in a Calendar's own zone.
     */
    public static String formatDateObject(Object value, String pattern)
    {
        DateFormat format = new SimpleDateFormat(pattern);
        if (value instanceof Calendar)
        {
            format.setTimeZone(((Calendar) value).getTimeZone());
        }
        return formatDateObject(value, format);
    }

    /**
     * Formats a timestamp with the pattern for the locale, in the time zone.
     */
    public static String formatDateObject(Timestamp value, Locale locale, TimeZone zone, String pattern)
    {
        DateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(zone);
        return formatDateObject(value, format);
    }

    /**
     * Formats a date-like object (Date, Calendar, or a Number of milliseconds since 1970) with the
     * formatter; null gives "" and other objects their text.
     */
    public static String formatDateObject(Object value, DateFormat format)
    {
        if (value == null)
        {
            return "";
        }
        if (value instanceof Date)
        {
            return format.format((Date) value);
        }
        if (value instanceof Calendar)
        {
            return format.format(((Calendar) value).getTime());
        }
        if (value instanceof Number)
        {
            return format.format(new Date(((Number) value).longValue()));
        }
        return value.toString();
    }
}
