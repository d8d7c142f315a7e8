/*
 * Keeps the SQL text of the six statements ContentMapDAO uses, and prepares each one on first
 * request through StatementAnalyzer.preprepareStatement. The prepared object is cached at the same
 * index. The stmtText, sqlStatement and sourceLine arrays are parallel, so the index a DAO method
 * passes must point to the statement whose placeholders it binds.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class ContentMapDAO_SJStatements
{

  /**
   * The check and fill run under the array's lock, so each index is prepared once even with
   * concurrent callers, and later calls return the cached object. stmtNum must lie in 0 to 5.
   */
  public static Object getSqlStatement(ConnectionContext context, int stmtNum) throws SQLException
  {
    synchronized (ContentMapDAO_SJStatements.sqlStatement)
    {
      if (ContentMapDAO_SJStatements.sqlStatement[stmtNum] == null)
      {
        ContentMapDAO_SJStatements.sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(
            context, ContentMapDAO_SJStatements.stmtText[stmtNum], ContentMapDAO_SJStatements.source,
            ContentMapDAO_SJStatements.sourceLine[stmtNum], ContentMapDAO_SJStatements.timestamp);
      }
    }
    return ContentMapDAO_SJStatements.sqlStatement[stmtNum];
  }

  private static String[] stmtText = {
      "SELECT Name, Description, Target, Roles, LastModifiedDate FROM XMII_CONTENTMAPS WHERE Name =  ?  ",
      "SELECT Name, Description, Target, Roles, LastModifiedDate FROM XMII_CONTENTMAPS ",
      "SELECT Name FROM XMII_CONTENTMAPS ORDER BY Name ",
      "INSERT INTO XMII_CONTENTMAPS (Name, Description, Target, Roles, LastModifiedDate) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ) ",
      "UPDATE XMII_CONTENTMAPS SET Description =  ? , Target =  ? , Roles =  ? , LastModifiedDate =  ?  WHERE Name =  ?  ",
      "DELETE FROM XMII_CONTENTMAPS WHERE Name =  ?  ", };

  /**
   * One slot per statement text, null until that statement is prepared.
   */
  private static Object[] sqlStatement = { null, null, null, null, null, null, };

  private static int[] sourceLine = { 36, 67, 101, 134, 163, 185, };

  public static final String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\ContentMapDAO.sqlj";

  public static final long timestamp = 1194536823480L;

}
