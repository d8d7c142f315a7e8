package com.sap.xmii.xacute.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

/*
 ** SQL statements used by QueueDAO, prepared lazily per statement number
 */
class QueueDAO_SJStatements {
	/**
	 * The array index is the statement number that QueueDAO passes to getSqlStatement. Reordering
	 * entries changes which SQL each DAO method runs.
	 */
	private static String[] stmtText = {
			/* SQL for statement 0 */
			"SELECT QUEUENAME FROM XMII_XMLQUEUE WHERE QUEUENAME LIKE " + " ? ",

			/* SQL for statement 1 */
			"SELECT ID, QUEUENAME FROM XMII_XMLQUEUE WHERE QUEUENAME = "
					+ " ? "
					+ " AND ID = " + " ? ",

			/* SQL for statement 2 */
			"INSERT INTO XMII_XMLQUEUE "
					+ "(ID, QUEUENAME, TEXT, MODIFIED, MODIFIEDBY, CREATED, CREATEDBY) "
					+ "VALUES ( ? , " + " ? , " + " ? , " + " ? , " + " ? , " + " ? , " + " ? ) ",

			/* SQL for statement 3 */
			"SELECT ID, QUEUENAME, MODIFIED, MODIFIEDBY, CREATED, CREATEDBY "
					+ "FROM XMII_XMLQUEUE "
					+ "WHERE QUEUENAME LIKE " + " ? " + " ORDER BY MODIFIED ",

			/* SQL for statement 4 */
			"SELECT DISTINCT QUEUENAME " + "FROM XMII_XMLQUEUE "
					+ "ORDER BY QUEUENAME ",

			/* SQL for statement 5 */
			"SELECT ID, QUEUENAME, MODIFIED, TEXT "
					+ "FROM XMII_XMLQUEUE "
					+ "WHERE queueName = " + " ? " + " AND ID = " + " ? ",

			/* SQL for statement 6 */
			"DELETE "
					+ "FROM XMII_XMLQUEUE WHERE QUEUENAME LIKE " + " ? " + " AND ID = " + " ?  " };
	/**
	 * Holds one prepared entry per element of stmtText. Both arrays must keep the same length, or
	 * getSqlStatement fails with an index error.
	 */
	private static Object[] sqlStatement = { null, null, null, null, null, null, null };

	/**
	 * @param context
	 *            Connection context for which the statement is prepared
	 * @param stmtNum
	 *            Statement number
	 *
	 */
	public static Object getSqlStatement(ConnectionContext context, int stmtNum) throws SQLException {
		// Locking on the shared array ensures each statement is prepared at most once, even when
		// several threads ask for it at the same time.
		synchronized (sqlStatement) {
			// A statement is prepared on first use with the context of that call and then reused
			// for every later context.
			if (sqlStatement[stmtNum] == null) {
				sqlStatement[stmtNum] = StatementAnalyzer
						.preprepareStatement(context, stmtText[stmtNum],
								"C:\\Documents and Settings\\developer\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\xacute\\sqlj\\QueueDAO.sqlj",
								sourceLine[stmtNum], timestamp);
			}
		}
		// This read happens outside the lock. The slot is never cleared once set, so it returns
		// the value set under the lock.
		return sqlStatement[stmtNum];
	}

	/* ** Line mapping from input file to SQL statements */
	private static int[] sourceLine = { 42, 69, 97, 123, 156, 182, 205 };
	/**
	 * This is the same path string that is passed to preprepareStatement above.
	 */
	public static final String source = "C:\\Documents and Settings\\developer\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\xacute\\sqlj\\QueueDAO.sqlj";
	public static final long timestamp = 1194536829605L;

}
