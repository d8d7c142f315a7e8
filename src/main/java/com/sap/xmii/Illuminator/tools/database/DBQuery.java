package com.sap.xmii.Illuminator.tools.database;

import com.sap.xmii.Illuminator.templates.PreparedStatementTokenReplacer;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class which provides basic query support for text queries. It also
 * provides execute support.
 *  
 */
public final class DBQuery {
	/**
	 * Logging interface.
	 * 
	 */
   private static final Logger LOG = new Logger(DBQuery.class, LogCategory.ILLUMINATOR);
   
   /**
    * Reference to a database statement instance.
    * 
    */
   private Statement stmt = null;

   /**
    * Reference to a JDBC result set.
    * 
    */
   private ResultSet rs = null;
   
   /**
    * Internal query time out interval in seconds.
    * 
    */
   private int iqueryTimeOut = 3600;
   
   /**
    * Auto commit flag for new connection.
    * 
    */
   private boolean bAutoCommit = true;
   
   /**
    * Reference to attribute value map for use in JDBC prepared statements.
    * 
    */
   private Map<String, String> values = new HashMap<String, String>();

   /**
    * Default constructor.
    * 
    */
   public DBQuery() {}

   /**
    * Constructor with timeout interval.
    * 
    */
   public DBQuery(int TimeOutSeconds) {
      if (TimeOutSeconds > 0)
         iqueryTimeOut = TimeOutSeconds;
   }

   /**
    * Sets the timeout for queries.
    * 
    * @param seconds
    *           query timeout in seconds
    */
   public void setTimeOut(int seconds) {
      if (seconds > 0)
         iqueryTimeOut = seconds;
   }

   /**
    * Set the autocommit status for a new connection
    * 
    * @param value
    *           true to set autocommit and false to disable
    */
   public void setAutoCommit(boolean value) {
      this.bAutoCommit = value;
   }

   /**
    * Closes the opened result set and statement.
    * 
    */
   public void close() {
      try {
         if (rs != null) {
            rs.close();
         }
      } catch (Throwable t) {
         LOG.error("Error closing result set, " + t);

      }
      try {
         if (stmt != null) {
            stmt.close();
         }
      } catch (Throwable t) {
         LOG.error("Error closing statement, " + t);
      }
      rs = null;
      stmt = null;
   }

   /**
    * Checks the status of result set and statement.
    * 
    */
   private boolean checkStatus() {
      boolean okay = true;
      if ((rs != null) || (stmt != null)) {
         close();
         okay = false;
      }
      return okay;
   }


   /**
    * Executes the specified SQL query, returns result set.
    * 
    * @param query
    *           query string
    */
   public ResultSet query(String query, Connection con) throws SQLException {
      checkStatus();
      if (con != null && query != null) {
         try {
             con.setAutoCommit(bAutoCommit);
         }catch(Exception e){

         };
   
         stmt = con.createStatement();
         try {

        	  stmt.setQueryTimeout(iqueryTimeOut);             // Not all drivers support this
         }catch(Exception e){

         };
   
      
         stmt.setMaxRows(0);
         LOG.info("Executing Query: " + query);
         rs = stmt.executeQuery(query);
      }
      return rs;
   }

   /**
    * Executes the specified SQL query, returns result set with max number of
    * rows specified.
    * 
    * @param query
    *           query string
    * @param RowCount
    *           max number of rows returned.
    */
   public ResultSet query(String query, Connection con, int RowCount) throws SQLException {
      checkStatus();
      if (con != null && query != null) {
         try {
             con.setAutoCommit(bAutoCommit);
         }catch(Exception e){

         };

         int rows = RowCount;
         stmt = con.createStatement();
         stmt.setMaxRows(0);
         try {
        	  stmt.setQueryTimeout(iqueryTimeOut);             // Not all drivers support this
         }catch(Exception e){

         };
         try {
            stmt.setMaxRows(rows); // Not all drivers support this
         } catch (Exception e) {
            LOG.error(e.getMessage());
         }
         LOG.info("Executing Query: " + query);
         rs = stmt.executeQuery(query);
      }
      return rs;
   }

   /**
    * Executes the specified SQL query with the values bound to its "?" in order,
    * returns result set with max number of rows specified.
    * 
    * @param query
    *           query string
    * @param RowCount
    *           max number of rows returned.
    * @param values
    *           values of the query's parameters.
    */
   public ResultSet query(String query, Connection con, int RowCount, String[] values) throws SQLException {
      checkStatus();
      if (con != null && query != null) {
         try {
             con.setAutoCommit(bAutoCommit);
         }catch(Exception e){

         };

         PreparedStatement pstmt = con.prepareStatement(query);
         stmt = pstmt;
         for (int i = 0; i < values.length; i++) {
            pstmt.setString(i + 1, values[i]);
         }
         try {
        	  pstmt.setQueryTimeout(iqueryTimeOut);             // Not all drivers support this
         }catch(Exception e){

         };
         try {
            pstmt.setMaxRows(RowCount); // Not all drivers support this
         } catch (Exception e) {
            LOG.error(e.getMessage());
         }
         LOG.info("Executing Query: " + query);
         rs = pstmt.executeQuery();
      }
      return rs;
   }

   /**
    * Executes the specified SQL query, returns result set with max number of
    * rows specified.
    * 
    * @param query
    *           query string
    * @param RowCount
    *           max number of rows returned.
    */
   public ResultSet queryWithOutput(String query, Connection con, int RowCount) throws SQLException {
      checkStatus();
      if (con != null && query != null) {
         try {
            con.setAutoCommit(bAutoCommit);
         }catch(Exception e){

         };
    
         int rows = RowCount;
         java.sql.CallableStatement cstmt = con.prepareCall(query);
         // vendor specific cursor type for the result set output parameter
         cstmt.registerOutParameter(1, -10);
         
         cstmt.setMaxRows(0);
         try {
        	 cstmt.setQueryTimeout(iqueryTimeOut);             // Not all drivers support this
         }catch(Exception e){

         };
      
         try {
            cstmt.setMaxRows(rows); // Not all drivers support this
         } catch (Exception e) {
            LOG.error(e.getMessage());
         }
         LOG.info("Executing Query: " + query);
         stmt = cstmt;
         cstmt.execute();
         rs = (ResultSet) cstmt.getObject(1);
      }
      return rs;
   }

   /**
    * Executes the specified SQL statement.
    * 
    * @param query
    *           query string
    */
   public boolean execute(String query, Connection con) throws SQLException {
      checkStatus();
      boolean isSuccess = false;

	  try{
		  con.setAutoCommit(bAutoCommit);
	  }catch(Exception e){}
	   
      if (con != null && query != null) {
         stmt = con.createStatement();
         try {
        	    stmt.setQueryTimeout(iqueryTimeOut); // Not all drivers support this
         }catch(Exception e){

         };
         LOG.info("Executing Command: " + query);
         int nAffectedRecords = stmt.executeUpdate(query);
         LOG.info(nAffectedRecords + " Records Affected");
         stmt.close();
         isSuccess = true;

      }
      return isSuccess;
   }
   
   /**
    * This operation is not supported.
    *
    */
   @Override
   public final Object clone() throws CloneNotSupportedException {
       throw new CloneNotSupportedException();
   }
   
   /**
    * Executes a JDBC query using Prepared Statement with attribute value
    * support.
    * 
    * @param conn
    *            JDBC connection
    * @param sql
    *            query string
    * @param rowCount
    *            number of rows to be returned
    * @return result set
    * @throws SQLException
    *             if an error occurs
    */
   public ResultSet executeQuery(Connection conn, String sql, int rowCount) throws SQLException {
       close();
       PreparedStatement pstmt = prepareStatement(conn, sql, rowCount, false);
       stmt = pstmt;
       rs = pstmt.executeQuery();
       return rs;
   }

   /**
    * Executes a JDBC query which returns one implicit result by representing
    * one the a previously registered output parameters.
    * 
    * @param conn
    *            JDBC connection
    * @param sql
    *            query string
    * @param rowCount
    *           number of rows to be returned
    * @return result set
    * @throws SQLException
    *             if an error occurs
    */
   public ResultSet executeWithOutput(Connection conn, String sql, int rowCount) throws SQLException {
       close();
       CallableStatement cstmt = (CallableStatement) prepareStatement(conn, sql, rowCount, true);
       stmt = cstmt;
       cstmt.execute();
       rs = (ResultSet) cstmt.getObject(1);
       return rs;
   }

   /**
    * Prepares a statement based on a JDBC connection.
    * 
    * @param conn
    *            JDBC connection
    * @param sql
    *            query string
    * @param rowcount
    *            maximum result row count
    * @param callable
    *            to create a callable statement
    * @return prepared statement
    * @throws SQLException
    *            if a failure occurs
    */
   private PreparedStatement prepareStatement(Connection conn, String sql, int rowcount, boolean callable) throws SQLException {
       if (LOG.isInfoEnabled()) {
           LOG.info("Processing SQL statement: " + sql);
       }
       List<String> tokens = null;
       if (values.size() > 0) {
           PreparedStatementTokenReplacer replacer = new PreparedStatementTokenReplacer(values, null);
           sql = replacer.parse(sql);
           if (LOG.isDebugEnabled()) {
               LOG.debug("Token Value Map: " + values);
               LOG.debug("Prepared Statement with place holders: " + sql);
           }
           tokens = replacer.getReplacedTokenList();            
       }

     
       PreparedStatement pstmt = null;
       if (callable) {
           CallableStatement cstmt = conn.prepareCall(sql);
           // vendor specific cursor type for the result set output parameter
           cstmt.registerOutParameter(1, -10);
           pstmt = cstmt;
       } else {
           pstmt = conn.prepareStatement(sql);
       }
       if (tokens != null) {
           int p = 1;
           for (String name : tokens) {
               String value = values.get(name);
               pstmt.setObject(p++, value);
           }
       }
       if (iqueryTimeOut > 0) {
           try {
               if (LOG.isDebugEnabled()) {
                   LOG.debug("Set query timeout to " + iqueryTimeOut);
               }
               pstmt.setQueryTimeout(iqueryTimeOut);
           } catch (Exception e) {
               LOG.info("Unable to set query timeout" + e.getLocalizedMessage());
           }
       }
       if (rowcount > 0) {
           try {
               if (LOG.isDebugEnabled()) {
                   LOG.debug("Set max rows to " + rowcount);
               }
               pstmt.setMaxRows(rowcount);
           } catch (Exception e) {
               LOG.warn("Unable to set max row count to " + rowcount + ", " + e.getMessage());
           }
       }
       return pstmt;
   }

   /**
    * Sets a value.
    * 
    * @param key
    *            parameter name
    * @param value
    *            parameter value
    */
   public void setValue(String key, String value) {
       values.put(key, value);
   }
}
