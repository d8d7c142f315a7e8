package com.sap.xmii.Illuminator.util;

import com.sap.lhcommon.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NLDate
{

    /**
     * Provided a text day such as "Monday", a time, a duration, a unit and a
     * TimeZone, returns long[0] = start time, long[1] = end time.
     * 
     * @param Day
     *            One of: Sunday, Monday, Tuesday, Wednesday, Thursday, Friday,
     *            Saturday, Today or Yesterday
     * @param sTime
     *            The time of day the period starts
     * @param Duration
     *            The duration of the period, in units
     * @param Unit
     *            The Unit of the period
     * @param tz
     *            If null, uses the default TimeZone. Otherwise, uses this
     *            TimeZone.
     * @return If day or time are not valid, null is returned. Otherwise the
     *         array contains long millisecond representations of (0) Start
     *         Time and (1) Finish Time.
     */

    public static long[] getTimePeriod( String Day, String sTime,
            int Duration, String Unit )
    {
        return setTimes( Day, sTime, Duration, Unit, null );
    }

    public static long[] getTimePeriod( String Day, String sTime,
            int Duration, String Unit, TimeZone tz )
    {
        return setTimes( Day, sTime, Duration, Unit, tz );
    }

    /**
     * Finds the most recent given weekday at sTime and adds Duration units; returns null for an
     * unknown day or unparsed time.
     */
    private static long[] setTimes( String Day, String sTime, int Duration,
            String Unit, TimeZone tz )
    {
        long[] time = null;
        int[] starttime = TimeUtil.parseHMSstring( sTime );

        // Named weekdays are tried first; only if none matches are Today and Yesterday tried.
        int iDow = getDayofWeek( Day );
        if (iDow == -1) // Not absolute day specified, try relative to now.
            iDow = getRelativeDayofWeek( Day, tz );

        // convertUnitsToVal is in seconds, so Unit of hours with Duration 2 gives 3600*1000*2 =
        // 7200000 ms.
        long lDur = TimeUtil.convertUnitsToVal( Unit ) * 1000L * Duration;

        if (( iDow > -1 ) && ( starttime.length == 3 ))
        {
            // Get today's weekday and the last instance of the specified day
            // of the week
            Calendar cal = null;
            if (tz != null)
                cal = Calendar.getInstance( tz );
            else
                cal = Calendar.getInstance();

            int Hournow = cal.get( Calendar.HOUR_OF_DAY );
            // DAY_OF_WEEK runs 1 (Sunday) to 7, e.g. today Wednesday (4) and day Monday (2) gives
            // 2 days back.
            int days = ( cal.get( Calendar.DAY_OF_WEEK )) - iDow;
            if (days < 0)
                days = 7 + days; // Move the day back to last week

            // If the named day is today but its start time is still ahead, it goes back a full
            // week; Today is exempt.
            if (( days == 0 ) && ( Hournow < starttime[0] )
                    && !Day.equalsIgnoreCase( "Today" ))
                days = 7 + days; // Move the day back older than last week, so
                                 // that it falls in the Previous Day, Weekly,
                                 // or Hourly range

            long partialweek = 24L * 60L * 60L * 1000L * days;

            // Subtracts whole days as milliseconds, then sets the clock fields on that date.
            long now = cal.getTime().getTime();
            long timediff = now - partialweek;
            Date interim = new Date( timediff );
            cal.setTime( interim );

            // Set the start time on the chosen day
            cal.set( Calendar.HOUR_OF_DAY, starttime[0] );
            cal.set( Calendar.MINUTE, starttime[1] );
            cal.set( Calendar.SECOND, starttime[2] );

            long lbegin = cal.getTime().getTime();
            long lend = ( lbegin ) + lDur;

            time = new long[2];

            // A negative duration ends the period at the start time, so time[0] is always the
            // earlier value.
            if ( lDur < 0)
            {
                time[0] = lend; // End time known.
                time[1] = lbegin;
            }
            else
            {
                time[0] = lbegin; // START time known.
                time[1] = lend;
            }
        }
        return time;
    }

    private static int getDayofWeek( String day )
    {
        int dow = -1;
        if (day.equalsIgnoreCase( "Sunday" ))
        {
            dow = Calendar.SUNDAY;
        } else if (day.equalsIgnoreCase( "Monday" ))
        {
            dow = Calendar.MONDAY;
        } else if (day.equalsIgnoreCase( "Tuesday" ))
        {
            dow = Calendar.TUESDAY;
        } else if (day.equalsIgnoreCase( "Wednesday" ))
        {
            dow = Calendar.WEDNESDAY;
        } else if (day.equalsIgnoreCase( "Thursday" ))
        {
            dow = Calendar.THURSDAY;
        } else if (day.equalsIgnoreCase( "Friday" ))
        {
            dow = Calendar.FRIDAY;
        } else if (day.equalsIgnoreCase( "Saturday" ))
        {
            dow = Calendar.SATURDAY;
        }
        return dow;
    }

    /**
     * Takes the weekday in tz, or in the default time zone if tz is null.
     */
    private static int getRelativeDayofWeek( String day, TimeZone tz )
    {
        int dow = -1;
        Calendar cal = ( tz != null ) ? Calendar.getInstance( tz ) : Calendar.getInstance();

        if (day.equalsIgnoreCase( "Today" ))
        {
            dow = cal.get( Calendar.DAY_OF_WEEK );
        } else if (day.equalsIgnoreCase( "Yesterday" ))
        {
            int today = cal.get( Calendar.DAY_OF_WEEK );
            // Yesterday of Sunday wraps to Saturday.
            if (today != Calendar.SUNDAY)
                dow = today - 1;
            else
                dow = Calendar.SATURDAY;
        }
        return dow;
    }

}
