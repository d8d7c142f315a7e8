/*
 * Holds the SQL text of the seven statements FontsDAO runs and caches, per index, the object
 * StatementAnalyzer.preprepareStatement returns for each. The three private arrays are parallel:
 * index n in each describes the same statement, and the index FontsDAO passes selects it.
 */
package com.sap.xmii.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

// SQLJ statements for FontsDAO
class FontsDAO_SJStatements {
    /**
     * Entries 2 and 4 hold the same delete; insert uses index 2 and delete uses index 4.
     */
    private static String[] _sJStmtText = { "SELECT CONFIGNAME, FONTNAME, ENCODING, EMBEDDED, CREATED, CREATEDBY FROM XMII_PDF_FONTS WHERE CONFIGNAME =  ?  ",
                                            "SELECT CONFIGNAME, FONTNAME, ENCODING, EMBEDDED, CREATED, CREATEDBY FROM XMII_PDF_FONTS ",
                                            "DELETE FROM XMII_PDF_FONTS WHERE CONFIGNAME =  ?  ",
                                            "INSERT INTO XMII_PDF_FONTS (ConfigName, FontName, Encoding, Embedded, FontFile, Created, CreatedBy) VALUES ( ? ,  ? , 'Unicode (Horizontal)',  ? ,  ? ,  ? ,  ? )",
                                            "DELETE FROM XMII_PDF_FONTS WHERE CONFIGNAME =  ?  ",
                                            "SELECT CONFIGNAME FROM XMII_PDF_FONTS ",
                                            "SELECT FONTFILE FROM XMII_PDF_FONTS WHERE CONFIGNAME =  ?  " };
    private static Object[] _sJStmtObj  = { null, null, null, null, null, null, null };
    private static int[] _sJStmtLine = { 40, 66, 101, 106, 129, 149, 174 };
    public final static String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\sqlj\\FontsDAO.sqlj";
    public final static long timestamp = 1194536828448L;
    
    public static Object getSqlStatement(ConnectionContext connCtx, int stmtNum) throws SQLException {
        synchronized(_sJStmtObj) {
            // Each index is prepared once, under a lock on the cache array, so concurrent first
            // calls do not both prepare it. The first caller's connection context is used, and
            // later calls get the cached object whatever context they pass. A stmtNum outside 0 to
            // 6 throws ArrayIndexOutOfBoundsException.
            if (_sJStmtObj[stmtNum] == null) {
                _sJStmtObj[stmtNum] = StatementAnalyzer.preprepareStatement(connCtx, _sJStmtText[stmtNum], source, _sJStmtLine[stmtNum], timestamp);
                }
            }
        return _sJStmtObj[stmtNum];
        }
    
    }
