/*
 * Holds the five SQL texts TimePeriodDAO runs against XMII_TIMEPERIOD and hands out prepared forms
 * of them by index. stmtText, sqlStatement and sourceLine are parallel arrays, so index n
 * identifies one statement's text, its cached prepared object and the position passed when it is
 * prepared. Adding a statement means extending all three arrays together.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class TimePeriodDAO_SJStatements {
    /**
     * The placeholder order in each text defines the parameter positions TimePeriodDAO binds;
     * indexes 1, 2 and 4 filter on Name, the upper-cased key.
     */
    private static String[] stmtText = new String[]{"SELECT DisplayName, Description, Duration, DurationUnit, StartDate, EndDate, StartTime, Format, DayName, Created, CreatedBy, Modified, ModifiedBy FROM XMII_TIMEPERIOD ", "SELECT DisplayName, Description, Duration, DurationUnit, StartDate, EndDate, StartTime, Format, DayName, Created, CreatedBy, Modified, ModifiedBy FROM XMII_TIMEPERIOD WHERE Name =  ? ", "UPDATE XMII_TIMEPERIOD SET Description =  ? , Duration =  ? , DurationUnit =  ? , StartDate =  ? , EndDate =  ? , StartTime =  ? , Format =  ? , DayName =  ? , Modified =  ? , ModifiedBy =  ?  WHERE Name =  ?  ", "INSERT INTO XMII_TIMEPERIOD (Name, DisplayName, Description, Duration, DurationUnit, StartDate, EndDate, StartTime, Format, DayName, Created, CreatedBy) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ) ", "DELETE FROM XMII_TIMEPERIOD WHERE Name =  ?  "};
    private static Object[] sqlStatement = new Object[]{null, null, null, null, null};
    private static int[] sourceLine = new int[]{35, 70, 109, 157, 179};
    public static final String source = "C:\\Documents and Settings\\user01\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\TimePeriodDAO.sqlj";
    public static final long timestamp = 1194536825152L;

    // Prepares each statement once and caches it by index
    public static Object getSqlStatement(ConnectionContext context, int stmtNum) throws SQLException {
        // Locking the shared array makes the null check and fill atomic across threads; an index
        // outside 0..4 throws ArrayIndexOutOfBoundsException.
        synchronized(sqlStatement) {
            if (sqlStatement[stmtNum] == null) {
                // The first caller's context prepares the entry; every later call returns that
                // cached object regardless of the context it passes.
                sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(context, stmtText[stmtNum], "C:\\Documents and Settings\\user01\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\TimePeriodDAO.sqlj", sourceLine[stmtNum], 1194536825152L);
            }

            return sqlStatement[stmtNum];
        }
    }

    TimePeriodDAO_SJStatements() {
    }
}
