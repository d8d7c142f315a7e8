/*
 * Holds the SQL text of SearchDAO's path-prefix file query and prepares it through
 * StatementAnalyzer no more than once.
 */
package com.sap.xmii.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class SearchDAO_SJStatements
{
   
   private static String stmtText[] =
      {"SELECT f.ID, f.NAME, f.DESCRIPTION, f.PATHID, f.MODIFIED, f.MODIFIEDBY, f.CREATED, f.CREATEDBY, f.TEXT FROM XMII_FILES f, XMII_PATHS p WHERE f.PATHID = p.ID AND p.FULLPATH LIKE "
       + " ?  "};
   
   private static Object sqlStatement[] = { null };
   private static int sourceLine[] = { 46 };
   
   public static final long timestamp = 1194447363453L;
   public static final String source = "SearchDAO.sqlj";
   
   /**
    * Prepares statement stmtNum on first use while holding a lock on the cache array, and returns
    * the cached object on later calls; only index 0 exists.
    */
   public static Object getSqlStatement(ConnectionContext context, int stmtNum) throws SQLException{
      synchronized (sqlStatement){
         if (sqlStatement[stmtNum] == null){
            sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(
               context, stmtText[stmtNum], source, sourceLine[stmtNum], timestamp);
         }
      }
         return sqlStatement[stmtNum];
   }
}
