package com.sap.lhcommon.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Static helpers that format and parse times (milliseconds since 1970, Date and Calendar) with
 * SimpleDateFormat patterns. The XML format yyyy-MM-dd'T'HH:mm:ss is the default. Text that does not
 * match its pattern raises an IllegalArgumentException.
 */
public class TimeUtil
{
    /** The date format of XML documents. */
    public static final String XML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private TimeUtil()
    {
    }

    /**
     * A new (not shared, so thread-safe) formatter for the pattern in the default time zone.
     */
    public static DateFormat getSimpleDateFormat(String pattern)
    {
        return new SimpleDateFormat(pattern);
    }

    /**
     * Formats the time with the pattern in the default time zone.
     */
    public static String timeToFormattedString(long time, String pattern)
    {
        return timeToFormattedString(time, getSimpleDateFormat(pattern));
    }

    /**
     * Formats the time with the given formatter.
     */
    public static String timeToFormattedString(long time, DateFormat format)
    {
        return format.format(new Date(time));
    }

    /**
     * Reads the date text with the pattern and writes the same instant with the same pattern in the
     * given time zone.
     */
    public static String timeToFormattedString(String date, String pattern, TimeZone zone)
    {
        return timeToZoneFormattedString(stringToTime(date, pattern), pattern, zone);
    }

    /**
     * Formats the time with the pattern in the given time zone (the default zone when null).
     */
    public static String timeToZoneFormattedString(long time, String pattern, TimeZone zone)
    {
        DateFormat format = getSimpleDateFormat(pattern);
        if (zone != null)
        {
            format.setTimeZone(zone);
        }
        return format.format(new Date(time));
    }

    /**
     * Reads the date text with the pattern in the default time zone. An empty text, such as the
     * value of a timestamp column that is not configured, gives 0.
     *
     * @throws IllegalArgumentException when the text is null or does not match the pattern
     */
    public static long stringToTime(String date, String pattern)
    {
        if (date != null && date.trim().length() == 0)
        {
            return 0;
        }
        return stringToDate(date, pattern).getTime();
    }

    /**
     * Reads the date text with the pattern in the default time zone. The whole text must match;
     * text that does not is still read when it is in the JDBC timestamp form
     * (yyyy-MM-dd HH:mm:ss[.f...]), which some callers pass whatever their pattern.
     *
     * @throws IllegalArgumentException when the text is null or matches neither
     */
    public static Date stringToDate(String date, String pattern)
    {
        try
        {
            return parse(date, getSimpleDateFormat(pattern));
        }
        catch (IllegalArgumentException e)
        {
            if (date == null)
            {
                throw e;
            }
            try
            {
                return new Date(java.sql.Timestamp.valueOf(date.trim()).getTime());
            }
            catch (IllegalArgumentException notJdbc)
            {
                throw e;
            }
        }
    }

    private static Date parse(String date, DateFormat format)
    {
        if (date == null)
        {
            throw new IllegalArgumentException("No date given");
        }
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        String text = date.trim();
        Date d = format.parse(text, pos);
        if (d == null || pos.getIndex() != text.length())
        {
            throw new IllegalArgumentException("Invalid date '" + date + "'");
        }
        return d;
    }

    /**
     * Converts a date text from one pattern to another.
     */
    public static String stringToFormattedTimeString(String date, String fromPattern, String toPattern)
    {
        return timeToFormattedString(stringToTime(date, fromPattern), toPattern);
    }

    /**
     * Milliseconds from the first date to the second (negative when the second is earlier).
     */
    public static long getTimeDifference(String date1, String date2, String pattern)
    {
        return stringToTime(date2, pattern) - stringToTime(date1, pattern);
    }

    /**
     * The time of day of the instant, in milliseconds since local midnight.
     */
    public static long getTimePart(long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return ((cal.get(Calendar.HOUR_OF_DAY) * 60L + cal.get(Calendar.MINUTE)) * 60L
                + cal.get(Calendar.SECOND)) * 1000L + cal.get(Calendar.MILLISECOND);
    }

    /**
     * Splits the range from start to end into count equal intervals; each row is {start, end}, and
     * the last interval ends exactly at end.
     */
    public static long[][] getTimeIntervals(long start, long end, int count)
    {
        if (count < 1)
        {
            count = 1;
        }
        long[][] intervals = new long[count][2];
        long step = (end - start) / count;
        for (int i = 0; i < count; i++)
        {
            intervals[i][0] = start + i * step;
            intervals[i][1] = (i == count - 1) ? end : start + (i + 1) * step;
        }
        return intervals;
    }

    /**
     * Writes the calendar in the XML format, in the calendar's own time zone; null gives "".
     */
    public static String calendarToString(Calendar cal)
    {
        return calendarToStringFormatted(cal, XML_DATE_FORMAT);
    }

    /**
     * Writes the calendar with the pattern, in the calendar's own time zone; null gives "".
     */
    public static String calendarToStringFormatted(Calendar cal, String pattern)
    {
        if (cal == null)
        {
            return "";
        }
        DateFormat format = getSimpleDateFormat(pattern);
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }

    /**
     * Reads a date in the XML format into a calendar, in UTC when utc is set and else in the default
     * time zone. Null or empty text gives null.
     *
     * @throws IllegalArgumentException when the text is not in the XML format
     */
    public static Calendar stringToCalendar(String date, boolean utc)
    {
        if (StringUtil.isNullOrEmpty(date))
        {
            return null;
        }
        DateFormat format = getSimpleDateFormat(XML_DATE_FORMAT);
        Calendar cal;
        if (utc)
        {
            TimeZone zone = TimeZone.getTimeZone("UTC");
            format.setTimeZone(zone);
            cal = new GregorianCalendar(zone);
        }
        else
        {
            cal = new GregorianCalendar();
        }
        cal.setTime(parse(date, format));
        return cal;
    }

    /**
     * A calendar in the default time zone set to the given seconds since 1970.
     */
    public static Calendar secondsToCalendar(int seconds)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(seconds * 1000L);
        return cal;
    }

    /**
     * The number of seconds in one of the duration units: S(econds), M(inutes), H(ours), D(ays) or
     * W(eeks), by the first letter in any case. Anything else (None, empty, null) gives 0.
     */
    public static long convertUnitsToVal(String units)
    {
        if (units == null || units.trim().length() == 0)
        {
            return 0;
        }
        switch (Character.toUpperCase(units.trim().charAt(0)))
        {
            case 'S':
                return 1L;
            case 'M':
                return 60L;
            case 'H':
                return 3600L;
            case 'D':
                return 86400L;
            case 'W':
                return 7L * 86400L;
            default:
                return 0;
        }
    }

    /**
     * Writes a number of seconds as H:mm:ss (hours are not limited to a day), e.g. 3725 gives 1:02:05.
     */
    public static String SecondsToString(int seconds)
    {
        int s = Math.abs(seconds);
        String text = (s / 3600) + ":" + pad(s / 60 % 60) + ":" + pad(s % 60);
        return seconds < 0 ? "-" + text : text;
    }

    /**
     * Writes a number of seconds in words, e.g. 90061 gives "1 days, 1 hours, 1 minutes, 1 seconds".
     */
    public static String SecondsToLongString(int seconds)
    {
        long s = Math.abs((long) seconds);
        return (s / 86400) + " days, " + (s / 3600 % 24) + " hours, " + (s / 60 % 60) + " minutes, "
                + (s % 60) + " seconds";
    }

    private static String pad(int n)
    {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Reads a time of day "H:m:s" (or "H:m", seconds 0) into {hours, minutes, seconds}. Text that is
     * no such time gives an empty array.
     */
    public static int[] parseHMSstring(String time)
    {
        if (StringUtil.isNullOrEmpty(time))
        {
            return new int[0];
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2 || parts.length > 3)
        {
            return new int[0];
        }
        int[] hms = new int[3];
        try
        {
            for (int i = 0; i < parts.length; i++)
            {
                hms[i] = Integer.parseInt(parts[i].trim());
            }
        }
        catch (NumberFormatException e)
        {
            return new int[0];
        }
        if (hms[0] < 0 || hms[0] > 23 || hms[1] < 0 || hms[1] > 59 || hms[2] < 0 || hms[2] > 59)
        {
            return new int[0];
        }
        return hms;
    }
}
