/*
 * Holds the SQL text of the statements ClientPropertiesDAO runs, and prepares each one once
 * through StatementAnalyzer.preprepareStatement, caching the result by index. stmtText,
 * sqlStatement and sourceLine are parallel arrays of four entries read with the same stmtNum.
 * Adding a statement means extending all three in step.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

/**
 * Class for holding SQLJ-related meta data.
 * 
 */
class ClientPropertiesDAO_SJStatements
{

  /**
   * Synchronizing on the cache array makes the null check and the preparation one step, so
   * concurrent first callers prepare a given index only once. A stmtNum outside 0 to 3 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Object getSqlStatement(ConnectionContext context, int stmtNum) throws SQLException
  {
    synchronized (ClientPropertiesDAO_SJStatements.sqlStatement)
    {
      if (ClientPropertiesDAO_SJStatements.sqlStatement[stmtNum] == null)
      {
        ClientPropertiesDAO_SJStatements.sqlStatement[stmtNum] = StatementAnalyzer
            .preprepareStatement(context, ClientPropertiesDAO_SJStatements.stmtText[stmtNum],
                ClientPropertiesDAO_SJStatements.source,
                ClientPropertiesDAO_SJStatements.sourceLine[stmtNum],
                ClientPropertiesDAO_SJStatements.timestamp);
      }
    }
    return ClientPropertiesDAO_SJStatements.sqlStatement[stmtNum];
  }

  private static String[] stmtText = { "SELECT Device, Token, MimeType, HeaderField, HeaderFieldValue FROM XMII_CLIENTINI ",
      "SELECT Device, Token, MimeType, HeaderField, HeaderFieldValue FROM XMII_CLIENTINI WHERE Device =  ?  ",
      "INSERT INTO XMII_CLIENTINI (Device, Token, MimeType, HeaderField, HeaderFieldValue) VALUES ( ? ,  ? ,  ? ,  ? ,  ?  ) ",
      "UPDATE XMII_CLIENTINI SET Token =  ? , MimeType =  ? , HeaderField =  ? , HeaderFieldValue =  ?  WHERE Device =  ?  ", };

  /**
   * Cache of prepared statements, each slot null until first requested.
   */
  private static Object[] sqlStatement = { null, null, null, null, };

  private static int[] sourceLine = { 37, 68, 95, 114, };

  public static final String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\ClientPropertiesDAO.sqlj";

  public static final long timestamp = 1194536823370L;
}
