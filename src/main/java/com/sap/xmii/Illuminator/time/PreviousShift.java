package com.sap.xmii.Illuminator.time;

/**
 * This class defines Previous Shift
 */

public class PreviousShift extends TimePeriod
{
    /**
     * Protected like CurrentShift; the name "PreviousShift" is the key for this period.
     */
    protected PreviousShift()
    {
        super("PreviousShift", "Previous shift");
    }
}
