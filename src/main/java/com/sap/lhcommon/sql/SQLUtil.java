package com.sap.lhcommon.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Static helpers for building and running SQL.
 */
public class SQLUtil
{
    private SQLUtil()
    {
    }

    /**
     * Builds a condition that the column equals one of the values, with a leading blank, e.g.
     * " (tagname='A' OR tagname='B')". Quotes in the values are doubled. When nested is set the
     * statement is itself written inside a quoted string (an OPENQUERY of a linked server), so every
     * quote is doubled once more: " (tagname=''A'')". No values give null.
     */
    public static String buildORSeparatedEqualString(String[] values, String column, boolean nested)
    {
        if (values == null || values.length == 0)
        {
            return null;
        }
        String quote = nested ? "''" : "'";
        StringBuilder sb = new StringBuilder(" (");
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                sb.append(" OR ");
            }
            String value = String.valueOf(values[i]).replace("'", "''");
            if (nested)
            {
                value = value.replace("'", "''");
            }
            sb.append(column).append('=').append(quote).append(value).append(quote);
        }
        return sb.append(')').toString();
    }

    /**
     * Closes the connection, ignoring null and any error on closing.
     */
    public static void close(Connection connection)
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (SQLException e)
            {
                // a connection that fails to close is given up
            }
        }
    }
}
