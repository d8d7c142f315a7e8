package com.sap.xmii.Illuminator.time;

/**
 * This class defines Current Value aggregate over last minute
 */

public class CurrentValue extends TimePeriod
{
    /**
     * Declares its own serialVersionUID, so serialized forms stay compatible while the class keeps
     * its shape.
     */
    private static final long serialVersionUID = 4838723999408682229L;
    /**
     * Public name constant, so callers can look up this period by name without a literal.
     */
    public static final String NAME = "CurrentValue";

    public CurrentValue()
    {
        super(NAME, "Current value aggregated over last minute");
    }
}
