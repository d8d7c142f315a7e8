/*
 * Holds two help-link queries, one for all links and one for a single link by key. Each is
 * prepared through StatementAnalyzer on its first request, and later requests for that index
 * return the cached object.
 */
package com.sap.xmii.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

// SQLJ statements for HelpLinkDAO
class HelpLinkDAO_SJStatements {
    private static String[] _sJStmtText = { "SELECT KeyName, LinkValue FROM XMII_HelpLinks",
                                            "SELECT LinkValue FROM XMII_HelpLinks WHERE KeyName =  ? " };
    private static Object[] _sJStmtObj  = { null, null };
    private static int[] _sJStmtLine = { 37, 62 };
    public final static String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\sqlj\\HelpLinkDAO.sqlj";
    public final static long timestamp = 1194536828542L;
    
    public static Object getSqlStatement(ConnectionContext connCtx, int stmtNum) throws SQLException {
        synchronized(_sJStmtObj) {
            // The check runs under the lock, so each index is prepared only once, using the first
            // caller's context.
            if (_sJStmtObj[stmtNum] == null) {
                _sJStmtObj[stmtNum] = StatementAnalyzer.preprepareStatement(connCtx, _sJStmtText[stmtNum], source, _sJStmtLine[stmtNum], timestamp);
                }
            }
        return _sJStmtObj[stmtNum];
        }
    
    }
