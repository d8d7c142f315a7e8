/*
 * Maps AspenTech column type strings either to a display label, by substring, or to a numeric
 * code, by an exact case-insensitive match against two index-paired arrays.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

public final class ColumnType
{

    private static final String ANALOG_INDICATOR = "ANALOG";
    private static final String DISCRETE_INDICATOR = "DISCRETE";
    private static final String TEXT_INDICATOR = "TEXT";
    private static int ANALOG_INDICATOR_VALUE = 0;
    private static int DISCRETE_INDICATOR_VALUE = 1;
    private static int TEXT_INDICATOR_VALUE = 2;

    /**
     * Index-paired with values: the code at position i belongs to the indicator at position i, so
     * reordering one array means reordering the other.
     */
    private static String[] types =
    {
        ANALOG_INDICATOR, DISCRETE_INDICATOR, TEXT_INDICATOR
    };

    private static int[] values =
    {
        ANALOG_INDICATOR_VALUE,
        DISCRETE_INDICATOR_VALUE,
        TEXT_INDICATOR_VALUE
    };

    /**
     * Checks run in a fixed order, so a string containing both ANALOG and TEXT yields "Analog". A
     * string matching none also yields "Analog", and TEXT is labelled "String".
     */
    public static String getTypeDesc(String sType)
    {
        if (sType.indexOf(ANALOG_INDICATOR) >= 0)
        {
            return "Analog";

        }
        else if (sType.indexOf(DISCRETE_INDICATOR) >= 0)
        {
            return "Discrete";

        }
        else if (sType.indexOf(TEXT_INDICATOR) >= 0)
        {
            return "String";
        }

        // default is analog
        return "Analog";
    }

    /**
     * Requires the whole string to equal an indicator, ignoring case, e.g. "discrete" gives 1,
     * while "DISCRETE_X" gives -1.
     */
    public static int getTypeValue(String sType)
    {
        int value = -1;

        for (int i = 0; i < types.length; i++)
        {
            String curType = types[i];

            if (curType.equalsIgnoreCase(sType))
            {
                value = values[i];
                break;
            }
        }

        return value;

    }
}
