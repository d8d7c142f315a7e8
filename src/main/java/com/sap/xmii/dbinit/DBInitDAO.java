/*
 * Stores string properties as name/value rows in the XMII_INIT table. Each public or protected
 * method takes its own connection from XMIIDataSource and hands it back to XMIIDataSource.close in
 * a finally block. Writes replace a property by deleting its row and inserting a new one inside
 * one transaction. The DSTATUS row serves as a lock-guarded flag: a caller that finds it missing
 * or INITIALISE moves it to INPROGRESS and is told to run initialisation, while a caller finding
 * INPROGRESS or SUCCESS is told not to.
 */
package com.sap.xmii.dbinit;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DBInitDAO
{

    /**
     * Written to only by the DSTATUS check.
     */
    private static final Logger LOG = new Logger(DBInitDAO.class);

    /**
     * Gets the property with the given name.
     *
     * @param name Name of the property
     * @return the stored value, null if the property does not exist
     * @throws SQLException
     */
    public static String get(String name) throws SQLException {
        // Stays null when no row has this name.
        String value = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();
            pstmt = conn.prepareStatement(
                    "SELECT PROP_VALUE FROM XMII_INIT WHERE PROP_NAME = ?");
            pstmt.setString(1, name);
            rs = pstmt.executeQuery();
            
            // Only the first matching row is read; any further rows with the same name are
            // ignored.
            if(rs.next()) {
                value = rs.getString(1);
            }
        } catch(ServiceLocatorException e) {
            // Wraps the connection lookup failure so callers handle one exception type;
            // SQLExceptions from the statements propagate unchanged.
            throw new SQLException(
                "Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        
        return value;
    }

    /**
     * Sets the value for the property with the given name. 
     *
     * @param name Name of the property
     * @param value the Value for the property
     * @throws SQLException
     */
    public static void set(String name, String value)
        throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = XMIIDataSource.getConnection();
            // Auto-commit is off so the delete and the insert are committed together at the commit
            // below; otherwise a failed insert could leave the property already deleted.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(
                    "DELETE FROM XMII_INIT WHERE PROP_NAME = ?");
            pstmt.setString(1, name);
            pstmt.executeUpdate();
            // The delete statement is closed before the variable is reused, so the finally block
            // only has to close the insert statement.
            pstmt.close();

                // The insert runs even for a null value, storing a row with a null PROP_VALUE,
                // whereas setAll removes the property in that case.
                pstmt = conn.prepareStatement(
                        "INSERT INTO XMII_INIT(PROP_NAME, PROP_VALUE) "
                        + "values (?, ?)");
                pstmt.setString(1, name);
                pstmt.setString(2, value);
                pstmt.executeUpdate();
                pstmt.close();
            
            conn.commit();
        } catch(ServiceLocatorException e) {
            // conn is null when getConnection itself failed, so this check avoids calling rollback
            // on null.
            if (conn != null) {
                conn.rollback();
            }
            throw new SQLException(
                "Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
    }

    
    /**
     * Gets all the properties 
     *
     * @return a map containing the properties and values
     * @throws SQLException
     */
    protected static Map<String, String> getAll() throws SQLException
    {
      Map<String, String> map = new HashMap<String, String>();
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      
      try {
          conn = XMIIDataSource.getConnection();
          stmt = conn.createStatement();
          rs = stmt.executeQuery("SELECT PROP_NAME, PROP_VALUE FROM XMII_INIT");

          while(rs.next()) {
              // If several rows share a PROP_NAME, the last one read wins in the map.
              map.put(rs.getString(1), rs.getString(2));
          }
      } catch(ServiceLocatorException e) {
          throw new SQLException(
              "Unable to connect to datasource, " + e.getMessage());
      } finally {
          XMIIDataSource.close(conn, stmt, rs);
      }
      
      return map;
    }

    /**
     * Sets values for a set of properties 
     *
     * @param map a map containing property names and values
     * @throws SQLException
     */
    protected static void setAll(Map<String, String> map)
        throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = XMIIDataSource.getConnection();
            // All entries go into one transaction, committed only after the whole loop.
            conn.setAutoCommit(false);
            for(Map.Entry<String, String> entry : map.entrySet()) {
                pstmt = conn.prepareStatement(
                        "DELETE FROM XMII_INIT WHERE PROP_NAME = ?");
                pstmt.setString(1, entry.getKey());
                pstmt.executeUpdate();
                // Each statement is closed before the next is prepared, so only the last one is
                // left for the finally block.
                pstmt.close();
                
                // A null or empty value deletes the property. For example, {"A"->"", "B"->"x"}
                // removes A's row and leaves B with a single row holding "x".
                if(!StringUtil.isNullOrEmpty(entry.getValue())) {
                    pstmt = conn.prepareStatement(
                        "INSERT INTO XMII_INIT(PROP_NAME, PROP_VALUE) "
                        + "values (?, ?)");
                    pstmt.setString(1,  entry.getKey());
                    pstmt.setString(2, entry.getValue());
                    pstmt.executeUpdate();
                    pstmt.close();
                }
            }
            conn.commit();
        } catch(ServiceLocatorException e) {
            if (conn != null) {
                conn.rollback();
            }
            throw new SQLException(
                "Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
    }
    
    
    
    /**
     * Locks the DSTATUS row and marks it INPROGRESS if it is missing or INITIALISE.
     *
     * @return true if the caller should run the application initialisation
     * @throws SQLException
     */
    protected static boolean isApplicationInitialisationNeeded() throws SQLException {
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      String dStatus = null;
      boolean result = false;

      try {
          conn = XMIIDataSource.getConnection();
          conn.setAutoCommit(false);   
          // FOR UPDATE locks the matching row until this transaction commits or rolls back, so
          // concurrent callers wait here for one another.
          pstmt = conn.prepareStatement(
                  "SELECT PROP_VALUE FROM XMII_INIT WHERE PROP_NAME = ? FOR UPDATE");
          
          pstmt.setString(1, "DSTATUS");
          rs = pstmt.executeQuery();
          // If several DSTATUS rows exist, the value of the last one read is used.
          while(rs.next()) {
              dStatus = rs.getString(1);
          }                
          if(StringUtil.isNullOrEmpty(dStatus)) {
              // If the insert fails, it is rolled back and false is returned rather than the
              // exception being thrown.
              try {
                  setWithoutDelete("DSTATUS", "INPROGRESS", conn);                
                  conn.commit();
                  result = true;
                  LOG.system("Didnt Found the DSTATUS hence inserted");  
              } catch (SQLException e) {
                  LOG.system("Didnt Found the DSTATUS, got exception while trying to insert");  
                  conn.rollback();
                  result = false;
              }              
          }
          else if(dStatus.equals("INITIALISE")) {
              // Runs on the same connection so the change stays inside the locked transaction; it
              // is committed once result has been set.
              update("DSTATUS", "INPROGRESS", conn);
              LOG.system("Found DSTATUS and set it to Inprogress");  
              result = true; 
              conn.commit();
          }
          else if(dStatus.equals("INPROGRESS") || dStatus.equals("SUCCESS")) {
              LOG.system("Found DSTATUS and found it in inprogress");  
              result = false;   
              conn.commit();
          }
      } catch(ServiceLocatorException e) {
          if (conn != null) {
              conn.rollback();
          }
          throw new SQLException(
                  "Unable to connect to datasource, " + e.getMessage());
      } finally {
          XMIIDataSource.close(conn, pstmt, rs);
      }
      return result;
      
    }
    
    
    /**
     * Runs on the caller's connection and transaction and does not commit; the caller must commit
     * or roll back.
     */
    private static void update(String propName, String propValue, Connection conn) throws SQLException
    {
      PreparedStatement pstmt = null;
      try{
          pstmt = conn.prepareStatement("UPDATE XMII_INIT SET PROP_VALUE = ? WHERE PROP_NAME = ?");        
          pstmt.setString(1, propValue);
          pstmt.setString(2, propName);
          pstmt.executeUpdate();
      }finally{
        // Errors while closing are ignored, so they do not replace an exception thrown by the
        // update.
        try{pstmt.close();}
        catch(Exception e){}
      }  
    }   
    
    /**
     * A plain insert on the caller's transaction with no preceding delete, so it expects that no
     * DSTATUS row exists yet.
     */
    private static void setWithoutDelete(String propName, String propValue, Connection conn) throws SQLException
    {
      PreparedStatement pstmt = null;
      try{
          pstmt = conn.prepareStatement("INSERT INTO XMII_INIT(PROP_NAME, PROP_VALUE) VALUES(?, ?)");        
          pstmt.setString(1, propName);
          pstmt.setString(2, propValue);
          pstmt.executeUpdate();
      }finally{
        try{pstmt.close();}
        catch(Exception e){}
      }  
    }
    
    /**
     * No auto-commit change or commit call here, so the delete follows the connection's default
     * commit mode.
     */
    public static void deleteProperty(String propertyName) throws SQLException{
      Connection conn = null;
      PreparedStatement pstmt = null;;

      try {
        conn = XMIIDataSource.getConnection();        
      
        pstmt = conn.prepareStatement(
                   "DELETE FROM XMII_INIT WHERE PROP_NAME = ?");
         pstmt.setString(1,propertyName);
         pstmt.executeUpdate();  
         pstmt.close();
      }
      catch(ServiceLocatorException e){
        // A connection lookup failure returns silently instead of throwing, unlike the other
        // methods.
        return;
      }
      finally {
        XMIIDataSource.close(conn, pstmt);
      }
    }

}
