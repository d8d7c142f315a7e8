/*
 * Supplies the five schedule-table statements: select all, select by Name, update, insert, and
 * delete by Name. getSqlStatement prepares each one through StatementAnalyzer the first time its
 * index is requested. The prepared objects are cached in a static array that every caller shares,
 * and a lock on that array guards it.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class ScheduleDAO_SJStatements 
{

  /**
   * The number of ? markers here must match the values the caller binds. The update takes five,
   * with Name last in its WHERE clause, and the insert takes six.
   */
  private static String[] stmtText =
  {
    "SELECT DisplayName, Description, TimePeriods, Created, CreatedBy, Modified, ModifiedBy FROM XMII_SCHEDULES " 
    + 
      "",
  	"SELECT DisplayName, Description, TimePeriods, Created, CreatedBy, Modified, ModifiedBy FROM XMII_SCHEDULES WHERE Name = " + 
  	" ? " + 
  	" ",
  	"UPDATE XMII_SCHEDULES SET Description = " + 
  	" ? " + 
  	", TimePeriods = " + 
  	" ? " + 
  	", Modified = " + 
  	" ? " + 
  	", ModifiedBy = " + 
  	" ? " + 
  	" WHERE Name = " + 
  	" ? " + 
  	" ",
    "INSERT INTO XMII_SCHEDULES (Name, DisplayName, Description, TimePeriods, Created, CreatedBy) VALUES (" 
    + 
      " ? " + 
      ", " + 
      " ? " + 
      ", " + 
      " ? " +
      ", " +
      " ? " +
      ", " +
      " ? " +
      ", " +
      " ? " +
      ") ",
  	"DELETE FROM XMII_SCHEDULES WHERE Name = " + 
  	" ? " + 
  	" " 
  };

  private static Object[] sqlStatement = 
  {
    null, null, null, null, null
  };

  private static int[] sourceLine = 
  {
    33, 68, 100, 130, 154
  };

  /**
   * The path for the corresponding source sqlj file.
   */
  public static final String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\ScheduleDAO.sqlj";

  /**
   * The timestamp for the corresponding sqlj file.
   */
  public static final long timestamp = 1194536824558L;
 
  public static Object getSqlStatement (ConnectionContext context, int stmtNum) throws SQLException
  {
    synchronized(sqlStatement) 
    {
     if (sqlStatement[stmtNum]==null) 
     {
      sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(context, stmtText[stmtNum],source,sourceLine[stmtNum],timestamp);
     }
    }
    return sqlStatement[stmtNum];
  }

}
