package com.sap.xmii.Illuminator.time;

import java.util.Calendar;

/**
 * This class defines Previous Year
 */

public class PreviousYear extends TimePeriod
{
    protected PreviousYear()
    {
        super("PreviousYear", "Previous year");
    }

    /**
     * Midnight of the first of January of last year, in the server's time zone.
     */
    @Override
    public long getStartTime()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getEndTime());
        cal.add(Calendar.YEAR, -1);
        return cal.getTimeInMillis();
    }

    /**
     * Midnight of the first of January of this year, where the previous year ends.
     */
    @Override
    public long getEndTime()
    {
        Calendar cal = Calendar.getInstance();
        CurrentYear.truncateToDay(cal);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        return cal.getTimeInMillis();
    }
}
