package com.sap.xmii.Illuminator.time;

/**
 * This class defines Current Shift to date
 */

public class CurrentShift extends TimePeriod
{
    /**
     * Protected, so only the package or subclasses can create it.
     */
    protected CurrentShift()
    {
        super("CurrentShift", "Current shift to date");
    }
}
