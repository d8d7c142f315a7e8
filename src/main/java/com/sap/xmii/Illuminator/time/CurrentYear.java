package com.sap.xmii.Illuminator.time;

import java.util.Calendar;

/**
 * This class defines Current Year to date
 */

public class CurrentYear extends TimePeriod
{
    protected CurrentYear()
    {
        super("CurrentYear", "Current year to date");
    }

    /**
     * Midnight of the first of January of this year, in the server's time zone.
     */
    @Override
    public long getStartTime()
    {
        Calendar cal = Calendar.getInstance();
        truncateToDay(cal);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        return cal.getTimeInMillis();
    }

    /**
     * The current time.
     */
    @Override
    public long getEndTime()
    {
        return System.currentTimeMillis();
    }

    /**
     * Sets the calendar to midnight of its day; the month and year periods count from there.
     */
    static void truncateToDay(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
