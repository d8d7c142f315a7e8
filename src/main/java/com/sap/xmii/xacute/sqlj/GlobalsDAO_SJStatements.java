/*
 * Holds the SQL text for each GlobalsDAO operation and prepares each statement lazily the first
 * time it is requested. The prepared object is cached per index so later calls reuse it. The
 * indices are 0 for the existence lookup, 1 for the full select, 2 for insert, 3 for update, 4 for
 * delete by name and 5 for delete all.
 */
package com.sap.xmii.xacute.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class GlobalsDAO_SJStatements {

	/**
	 * Array positions are the indices callers pass, and the order of each statement's placeholders
	 * fixes the bind positions.
	 */
	private static String[] stmtText = {
		"SELECT NAME FROM XMII_GLOBALS WHERE NAME =  ?  ",

		"SELECT NAME, DESCRIPTION, MINRANGE, MAXRANGE, READONLY, ROWVALUE, ROWTYPE FROM XMII_GLOBALS ",

		"INSERT INTO XMII_GLOBALS (Name, Description, MinRange, MaxRange, ReadOnly, RowType, RowValue) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ) ",

		"UPDATE XMII_GLOBALS SET Description =  ? , MinRange =  ? , MaxRange =  ? , ReadOnly =  ? , RowType =  ? , RowValue =  ?  WHERE NAME =  ?  ",

		"DELETE FROM XMII_GLOBALS WHERE NAME =  ?  ",

		"DELETE FROM XMII_GLOBALS "
	};

	/**
	 * One slot per statement text; null means not yet prepared.
	 */
	private static Object[] sqlStatement = new Object[]{null, null, null, null, null, null};

	/**
	 * One entry per statement, passed with its text to preprepareStatement.
	 */
	private static int[] sourceLine = new int[]{43, 72, 167, 228, 262, 286};
	public final static String source =
		"C:\\Documents and Settings\\user01\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\xacute\\sqlj\\GlobalsDAO.sqlj";
	public final static long timestamp = 1194536829495L;

	public static Object getSqlStatement(
		ConnectionContext context,
		int stmtNum)
		throws SQLException {
		// Locking the cache array keeps two threads from preparing the same slot at once.
		synchronized (sqlStatement) {
			// Only the first call for an index prepares, using that caller's context; later calls
			// get the cached object whatever context they pass. An index outside 0–5 throws
			// ArrayIndexOutOfBoundsException.
			if (sqlStatement[stmtNum] == null)
				sqlStatement[stmtNum] =
					StatementAnalyzer.preprepareStatement(
						context,
						stmtText[stmtNum],
						source,
						sourceLine[stmtNum],
						timestamp);
		}
		return sqlStatement[stmtNum];
	}
}
