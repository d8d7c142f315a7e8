package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

/**
 * <p>Title: ColumnType</p>
 * <p>Description: The ColumnType class simply maps column types in IP21 to descriptions or values.</p>
 */
public final class ColumnType
{
    private final static String ANALOG_INDICATOR = "ANALOG";
    private final static String DISCRETE_INDICATOR = "DISCRETE";
    private final static String TEXT_INDICATOR = "TEXT";

    private static int ANALOG_INDICATOR_VALUE = 0;
    private static int DISCRETE_INDICATOR_VALUE = 1;
    private static int TEXT_INDICATOR_VALUE = 2;
    private static String[] types = {ANALOG_INDICATOR, DISCRETE_INDICATOR, TEXT_INDICATOR};
    private static int[] values = {ANALOG_INDICATOR_VALUE, DISCRETE_INDICATOR_VALUE, TEXT_INDICATOR_VALUE};

    /**
     * Return a description of the column type.  Type is simply Analog, Discrete, or String.
     * For any type not matching these descriptions, the default of Analog is returned.
     * @param sType The type.
     * @return A description of the column type.
     */
    public static String getTypeDesc(String sType)
    {
        // Matching is a case-sensitive substring test, so "ANALOG_IN" counts as analog. The check
        // order decides the result when several indicators appear. Any unmatched type falls back
        // to "Analog". A null sType throws.
        if (sType.indexOf(ANALOG_INDICATOR) >= 0)
            return "Analog";
        else if (sType.indexOf(DISCRETE_INDICATOR) >= 0)
            return "Discrete";
        else if (sType.indexOf(TEXT_INDICATOR) >= 0)
            return "String";
        else
            return "Analog";
    }

    /**
     * Return the value of the column type given a string description.
     * @param sType The description of the column.
     * @return An integer value corresponding to the type.  If the type is not found, -1 is returned.
     */
    public static int getTypeValue(String sType)
    {
        int value = -1;
        // types and values are parallel arrays, so entry i of one pairs with entry i of the other.
        // The match is exact but ignores case: "discrete" gives 1, while "DISCRETE TAG" gives -1.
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
