package com.sap.xmii.bobj.crystal.util;

import java.sql.Types;

public class ResultSetUtil
{

    // Tells whether the value is the placeholder MII uses for a missing value of the given type
    static public boolean isMIINullValue(int internalSQLType, String retval)
    {
        // Types without a case, and values that do not match their placeholder exactly, are never
        // treated as missing.
        switch (internalSQLType)
        {
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.DOUBLE:
        case Types.BOOLEAN:
            // retval must not be null, or equals throws NullPointerException.
            if (retval.equals("NA"))
                return true;
            break;
        case Types.CHAR:
            if (retval.equals("---"))
                return true;
            break;
        case Types.TIMESTAMP:
            if (retval.equals("No Time Available"))
                return true;
            break;
        }

        return false;
    }

}
