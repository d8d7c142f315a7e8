/*
 * Keeps the seven SQL statements for the server-permission table, from whole-table and filtered
 * selects to the per-role delete. getSqlStatement prepares each one through StatementAnalyzer on
 * its first request. The result is cached in a static array that every caller shares.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class ServerPermissionDAO_SJStatements 
{

  private static String[] stmtText =
  {
    "SELECT ServerName, RoleName FROM XMII_SERVERPRMMAP " +
  	"",
  	"SELECT RoleName FROM XMII_SERVERPRMMAP WHERE ServerName = " + 
  	" ? " + 
  	" ",
  	"SELECT ServerName FROM XMII_SERVERPRMMAP WHERE RoleName = " + 
  	" ? " + 
  	" ",
  	"DELETE FROM XMII_SERVERPRMMAP WHERE ServerName = " + 
  	" ? " + 
  	" ",
  	"INSERT INTO XMII_SERVERPRMMAP (ServerName, RoleName) VALUES (" + 
  	" ? " + 
  	", " + 
  	" ? " + 
  	") ",
  	"SELECT DISTINCT RoleName FROM XMII_SERVERPRMMAP ORDER BY RoleName " + 
  	"",
  	"DELETE FROM XMII_SERVERPRMMAP WHERE RoleName = " + 
  	" ? " + 
  	" " 
  };

  private static Object[] sqlStatement = 
  {
    null, null, null, null, null, null, null
  };

  /**
   * Runs parallel to stmtText and sqlStatement: entry n is passed to preprepareStatement together
   * with statement n, so all three arrays must stay the same length.
   */
  private static int[] sourceLine = 
  {
    37, 81, 112, 145, 151, 181, 209
  };

  /**
   * The path for the corresponding source sqlj file.
   */
  public static final String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\ServerPermissionDAO.sqlj";

  /**
   * The timestamp for the corresponding sqlj file.
   */
  public static final long timestamp = 1194536824933L;
 
  public static Object getSqlStatement (ConnectionContext context, int stmtNum) throws SQLException
  {
    synchronized(sqlStatement) 
    {
     // Null means the slot is not prepared yet. Holding the lock while checking and filling means
     // two threads never both prepare the same slot.
     if (sqlStatement[stmtNum]==null) 
     {
      sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(context, stmtText[stmtNum],source,sourceLine[stmtNum],timestamp);
     }
    }
    return sqlStatement[stmtNum];
  }

}
