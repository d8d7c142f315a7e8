/*
 * Holds the text of the four SQL statements that ProfileDAO runs by index, and hands each one out
 * as a prepared object that is built on first request and then reused.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class ProfileDAO_SJStatements {

	static private String[] stmtText = new String[] {
			"SELECT profiletype, name, xmldata, created, createdby, modified, modifiedby FROM XMII_PROFILES ",
			"SELECT XMLData FROM XMII_PROFILES WHERE ProfileType =  ?  and Name =  ?  ",
			"UPDATE XMII_PROFILES SET XMLData =  ? , Modified =  ? , ModifiedBy =  ?  WHERE ProfileType =  ?  and Name =  ?  ",
			"INSERT INTO XMII_PROFILES (ProfileType, Name, XMLData, Created, CreatedBy) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ) " };
	/**
	 * Has one slot per entry of stmtText, each null until getSqlStatement fills it. stmtText,
	 * sqlStatement and sourceLine share indexes 0 to 3, so a new statement needs an entry in all
	 * three.
	 */
	static private Object[] sqlStatement = new Object[] { null, null, null,
			null };
	static private int[] sourceLine = new int[] { 33, 68, 99, 121 };

	public static final String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\ProfileDAO.sqlj";
	public static final long timestamp = 1194536824152L;

	static public Object getSqlStatement(ConnectionContext context,
			int stmtNum) throws SQLException {
		// Locking the cache array makes the null check and the preparation one step, so two
		// callers cannot both prepare the same index.
		synchronized (sqlStatement) {
			if (sqlStatement[stmtNum] == null)
				sqlStatement[stmtNum] = StatementAnalyzer
						.preprepareStatement(context, stmtText[stmtNum],
								ProfileDAO_SJStatements.source,
								sourceLine[stmtNum],
								ProfileDAO_SJStatements.timestamp);
		}
		return sqlStatement[stmtNum];
	}
}
