package com.sap.xmii.Illuminator.time;

import java.util.Calendar;

/**
 * This class defines Previous Month
 */

public class PreviousMonth extends TimePeriod
{
    protected PreviousMonth()
    {
        super("PreviousMonth", "Previous month");
    }

    /**
     * Midnight of the first day of last month, in the server's time zone.
     */
    @Override
    public long getStartTime()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getEndTime());
        cal.add(Calendar.MONTH, -1);
        return cal.getTimeInMillis();
    }

    /**
     * Midnight of the first day of this month, where the previous month ends.
     */
    @Override
    public long getEndTime()
    {
        Calendar cal = Calendar.getInstance();
        CurrentYear.truncateToDay(cal);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }
}
