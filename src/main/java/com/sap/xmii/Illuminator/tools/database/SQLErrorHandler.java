package com.sap.xmii.Illuminator.tools.database;

import com.sap.xmii.Illuminator.logging.LHException;

import java.sql.Connection;

/**
 * This class implements an procedure to handle SQL (JDBC) errors.
 *
 */
public class SQLErrorHandler {


   /**
    * Handles an a given SQL error.
    * 
    * @param ex   
    *           the SQL that is throw due to a problem
    * @param holder
    *           a connection bucket from which the connection was allocated
    * @param con
    *           the connection that was taken from the system
    */
   public static void handleError(LHException ex, ConnectionHolder holder, Connection con) {
      if (holder != null) {
       if (ex.isFatal()) {
          holder.close(con);
          }
       else {
          holder.releaseConnection(con);
          }
      }
   }
}
