/*
 * Defines the integer codes that the InSQL connector compares against the tag table's tagtype
 * column to sort tags by kind, plus a lookup that turns a code into a display name.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

public final class InSQLColumnType
{
    public static final int UNKNOWN_COL_TYPE = 0;
    public static final int ANALOG_COL_TYPE = 1;
    public static final int DISCRETE_COL_TYPE = 2;
    public static final int STRING_COL_TYPE = 3;
    public static final int REAL_COL_TYPE = 4;
    public static final int INTEGER_COL_TYPE = 5;
    public static final int TIMESTAMP_COL_TYPE = 6;

    public static int MAX_DATA_TYPES = 7;

    /**
     *  Get description string for type of datatype.
     *   @param int iType internal data type
     */
    public static String getTypeDesc(int iType)
    {
        String sDesc = null;

        // Codes above this bound are reported as Unknown without reaching the switch.
        if(iType > MAX_DATA_TYPES)
        {
            sDesc = "Unknown";
        }
        else
        {
            // Only codes 1 to 3 get specific names, while 0, 4, 5 and 6 map to Unknown; a code
            // that passes the bound check but matches no case, such as 7 or a negative, leaves the
            // result null.
            switch(iType)
            {
                case UNKNOWN_COL_TYPE:
                    sDesc = "Unknown";
                    break;
                case ANALOG_COL_TYPE:
                    sDesc = "Analog";
                    break;
                case DISCRETE_COL_TYPE:
                    sDesc = "Discrete";
                    break;
                case STRING_COL_TYPE:
                    sDesc = "String";
                    break;
                case REAL_COL_TYPE:
                    sDesc = "Unknown";
                    break;
                case INTEGER_COL_TYPE:
                    sDesc = "Unknown";
                    break;
                case TIMESTAMP_COL_TYPE:
                    sDesc = "Unknown";
                    break;
            }
        }
        return sDesc;
    }
}
