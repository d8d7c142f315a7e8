/*
 * Holds the SQL texts for the system permission table and its role mapping table, and hands out
 * prepared forms of them by index. stmtText, sqlStatement and sourceLine are parallel arrays:
 * index n names one statement's text, its cached prepared object and the position passed along
 * when it is prepared.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class SystemPermissionDAO_SJStatements {
    private static String[] stmtText = new String[]{"SELECT Name, Description, Listable FROM XMII_SYSPRM ", "SELECT SysPrmName, RoleName FROM XMII_SYSPRMMAP ", "SELECT RoleName FROM XMII_SYSPRMMAP WHERE SysPrmName =  ?  ", "SELECT SysPrmName FROM XMII_SYSPRMMAP WHERE RoleName =  ?  ", "DELETE FROM XMII_SYSPRMMAP WHERE SysPrmName =  ?  ", "INSERT INTO XMII_SYSPRMMAP (SysPrmName, RoleName) VALUES ( ? ,  ? ) ", "SELECT DISTINCT RoleName FROM XMII_SYSPRMMAP ORDER BY RoleName ", "DELETE FROM XMII_SYSPRMMAP WHERE RoleName =  ?  "};
    /**
     * All slots start null; each is filled on first request and never reset.
     */
    private static Object[] sqlStatement = new Object[]{null, null, null, null, null, null, null, null};
    private static int[] sourceLine = new int[]{38, 70, 114, 145, 178, 184, 214, 242};
    public static final String source = "C:\\Documents and Settings\\user01\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\SystemPermissionDAO.sqlj";
    public static final long timestamp = 1194536825027L;

    // Prepares each statement once and caches it by index
    public static Object getSqlStatement(ConnectionContext context, int stmtNum) throws SQLException {
        // Locking the shared array makes the null check and fill atomic, so concurrent callers
        // never prepare the same index twice; an index outside 0..7 throws
        // ArrayIndexOutOfBoundsException.
        synchronized(sqlStatement) {
            if (sqlStatement[stmtNum] == null) {
                // The first caller's context prepares the entry; later callers get that same
                // object whatever context they pass.
                sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(context, stmtText[stmtNum], "C:\\Documents and Settings\\user01\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\SystemPermissionDAO.sqlj", sourceLine[stmtNum], 1194536825027L);
            }

            return sqlStatement[stmtNum];
        }
    }

    SystemPermissionDAO_SJStatements() {
    }
}
