/*
 * Keeps the SQL text for the query cache table in an array indexed by statement number.
 * getSqlStatement asks the SQLJ StatementAnalyzer to pre-prepare a statement the first time its
 * number is requested, then hands the cached result to every later caller. The stmtText,
 * sqlStatement and sourceLine arrays run in parallel, so index n in each refers to the same
 * statement.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class QueryCachingDAO_SJStatements 
{

  /**
   * Callers address entries only by position, so reordering or inserting an entry changes the
   * number each caller must pass.
   */
  private static String[] stmtText =
  {
    "SELECT ID, Created, Expiration, Params FROM XMII_QUERYCACHE WHERE ID = " + 
    " ? " + 
    " ",
  	"SELECT ID FROM XMII_QUERYCACHE WHERE Expiration < " + 
  	" ? " + 
  	"",
  	"DELETE FROM XMII_QUERYCACHE WHERE ID = " + 
  	" ? " + 
  	" ",
  	"INSERT INTO XMII_QUERYCACHE (ID, Created, Expiration, Params) VALUES (" + 
  	" ? " + 
  	", " + 
  	" ? " + 
  	", " + 
  	" ? " + 
  	", " + 
  	" ? " + 
  	") ",
  	"DELETE FROM XMII_QUERYCACHE WHERE ID = " + 
  	" ? " + 
  	" ",
  	"DELETE FROM XMII_QUERYCACHE " 
  };

  private static Object[] sqlStatement = 
  {
    null, null, null, null, null, null
  };

  private static int[] sourceLine = 
  {
    39, 66, 111, 112, 131, 146
  };

  /**
   * The path for the corresponding source sqlj file.
   */
  public static final String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\QueryCachingDAO.sqlj";

  /**
   * The timestamp for the corresponding sqlj file.
   */
  public static final long timestamp = 1194536824214L;
 
  public static Object getSqlStatement (ConnectionContext context, int stmtNum) throws SQLException
  {
    synchronized(sqlStatement) 
    {
     // Null marks a slot that has not been prepared yet. The lock is held while the slot is
     // checked and filled, so two threads never both prepare the same statement.
     if (sqlStatement[stmtNum]==null) 
     {
      sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(context, stmtText[stmtNum],source,sourceLine[stmtNum],timestamp);
     }
    }
    return sqlStatement[stmtNum];
  }

}
