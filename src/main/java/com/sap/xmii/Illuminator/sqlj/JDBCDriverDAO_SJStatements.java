/*
 * Holds the five SQL statements for the XMII_JDBCDRIVERS table and hands each out as a prepared
 * object that is built on first request and cached by index.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class JDBCDriverDAO_SJStatements {
    /**
     * Indexes 0 and 2 hold the same delete text, yet each has its own cache slot; JDBCDriverDAO
     * fixes which index each method uses.
     */
    private static String[] stmtText = {
        "DELETE FROM XMII_JDBCDRIVERS WHERE NAME =  ?  ",
        "INSERT INTO XMII_JDBCDRIVERS (Name, Content, Created, CreatedBY) VALUES ( ? ,  ? ,  ? ,  ? )",
        "DELETE FROM XMII_JDBCDRIVERS WHERE NAME =  ?  ",
        "SELECT Name, Created, CreatedBy FROM XMII_JDBCDRIVERS ",
        "SELECT Content FROM XMII_JDBCDRIVERS WHERE Name =  ?  "
    };
    
    private static Object[] sqlStatement = {
        null,
        null,
        null,
        null,
        null
    };
    private static int[] sourceLine = {
        43,
        48,
        70,
        93,
        130
    };
    
    public static final String source = "C:\\Documents and Settings\\user01\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\JDBCDriverDAO.sqlj";
    public static final long timestamp = 1194536823948L;
    
    /**
     * Valid stmtNum values are 0 to 4. connCtx is used only to prepare an empty slot, and a failed
     * preparation leaves the slot null so the next call retries.
     */
    public static Object getSqlStatement(ConnectionContext connCtx, int stmtNum) throws SQLException {
        // each statement is prepared once and then cached
        synchronized (sqlStatement) {
            if (sqlStatement[stmtNum] == null)
                sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(connCtx, stmtText[stmtNum],
                    source, sourceLine[stmtNum], timestamp);
        }
        return sqlStatement[stmtNum];
    }
    
}
