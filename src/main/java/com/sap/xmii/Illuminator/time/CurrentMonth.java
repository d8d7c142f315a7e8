package com.sap.xmii.Illuminator.time;

import java.util.Calendar;

/**
 * This class defines Current Month to date
 */

public class CurrentMonth extends TimePeriod
{
    protected CurrentMonth()
    {
        super("CurrentMonth", "Current month to date");
    }

    /**
     * Midnight of the first day of this month, in the server's time zone.
     */
    @Override
    public long getStartTime()
    {
        Calendar cal = Calendar.getInstance();
        CurrentYear.truncateToDay(cal);
        cal.set(Calendar.DAY_OF_MONTH, 1);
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
}
