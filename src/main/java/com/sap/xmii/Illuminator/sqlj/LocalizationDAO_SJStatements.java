/*
 * Holds the fixed SQL texts used by LocalizationDAO, addressed by index, and prepares each one
 * lazily through StatementAnalyzer. A prepared statement is cached per index so later calls reuse
 * it. The three arrays are parallel: entry n of stmtText, sqlStatement and sourceLine all describe
 * statement n.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class LocalizationDAO_SJStatements {
  
	private static String[] stmtText = {
		"SELECT Locale FROM XMII_Languages ",
		"SELECT Distinct KeyName FROM XMII_Localization ORDER BY KeyName ",
		"SELECT KeyName, TextValue FROM XMII_Localization WHERE Locale =  ?  ",
		"DELETE FROM XMII_Localization WHERE Locale =  ?  and KeyName =  ?  ",
		"INSERT INTO XMII_Localization (Locale, KeyName, TextValue) VALUES ( ? ,  ? ,  ? ) ",
		"DELETE FROM XMII_Localization WHERE Locale =  ?  and KeyName =  ?  ",
		"DELETE FROM XMII_Localization WHERE KeyName =  ?  "
	};
	
	/**
	 * Cache slots start as null and are filled on first use by getSqlStatement.
	 */
	private	static	Object[]  sqlStatement = { null,null,null,null,null,null,null};
	
	private static int[] sourceLine = { 36, 73, 111, 141, 145, 169, 184
	};

	public static final String source =
	"C:\\Documents and Settings\\user01\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\LocalizationDAO.sqlj";
	public static final long timestamp = 1194536824027L;
	
	/**
	 * Prepares statement stmtNum on first request and returns the cached object afterwards.
	 * Locking on the cache array keeps two threads from preparing the same slot at once. An index
	 * outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	public static Object getSqlStatement(ConnectionContext context,int stmtNum) throws SQLException {
		
		synchronized (sqlStatement) {
			
			if (sqlStatement[stmtNum] == null)
				sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(
							context, 
							stmtText[stmtNum],
							source, 
							sourceLine[stmtNum],
							timestamp);
			}
		 return sqlStatement[stmtNum];
	}
}
