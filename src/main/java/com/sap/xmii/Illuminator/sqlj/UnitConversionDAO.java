/*
 * Reads, writes and looks up unit-to-unit multipliers stored as rows of XMII_UNITCONV (FROMUNIT,
 * TOUNIT, MULTIPLIER), held in memory as a map from source unit to a map of target unit to
 * multiplier. The public load opens a connection and passes it to the private overload, which
 * groups the rows by FROMUNIT. save rewrites each given pair as a delete followed by an insert,
 * while replace empties the table first; both run inside a JTAHandler transaction begun before the
 * connection is taken. getMultiple reads a single pair and reports failures as KPIRuntimeException
 * with a localized message.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UnitConversionDAO {
    
    private static Logger LOG = new Logger(UnitConversionDAO.class);
    
    private static final WorkbenchLocalizer LOCALIZER = Workbench.getLocalizer();
      
    /**
     * Borrows a connection only for the read; the finally block hands it back to XMIIDataSource
     * whether the query succeeds or throws. A ServiceLocatorException from the lookup becomes an
     * SQLException, so callers handle one exception type.
     */
    public static final Map<String,Map<String,Double>> load() throws SQLException{
      Connection conn = null;
      try {         
         conn = XMIIDataSource.getConnection();
         return load(conn);
      } catch (ServiceLocatorException e){
         throw new SQLException("Unable to connect to datasource, "+e.getMessage());
      } finally {
         XMIIDataSource.close(conn);
      } 
    
    }
    /**
     * Builds the nested map in one pass over the result set; the caller owns the connection and
     * closes it, so only the statement and result set are closed here.
     */
    private static final Map load(Connection conn) throws SQLException{
    Map<String,Map<String,Double>> map = new HashMap<String,Map<String,Double>>();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
      try{
      	String sql = "SELECT FROMUNIT, TOUNIT, MULTIPLIER FROM XMII_UNITCONV ";
        pstmt = conn.prepareStatement(sql);
        rs = pstmt.executeQuery();
        
		while(rs.next()) {
			String fromUnit = rs.getString(1);
			String toUnit = rs.getString(2);
      double multiplier = rs.getDouble(3);
      // The inner map is created the first time a FROMUNIT is seen, so rows (kg, g, 1000) and (kg,
      // mg, 1000000) both land in the one inner map under "kg"; a repeated (from, to) pair keeps
      // the last row read.
      Map<String,Double> convert = map.get(fromUnit);
      if(convert==null){
         convert = new HashMap<String,Double>();
         map.put(fromUnit,convert);
      }
      convert.put(toUnit,new Double(multiplier));
	 } 
      }
      finally{
      XMIIDataSource.close(null,pstmt,rs);
      }
      return map;
    }
    
   /**
    * Deletes and reinserts the row for every from/to pair in the map, so pairs absent from the map
    * stay in the table unchanged. All statements share one connection inside the transaction,
    * which is committed only after every pair has been processed.
    */
   public static final void save(Map<String,Map<String,Double>> units) throws SQLException {
      Connection conn = null;      
      PreparedStatement pst = null;
      JTAHandler trans = new JTAHandler();

      try {
         trans.begin();
         conn = XMIIDataSource.getConnection();
          Iterator i=units.entrySet().iterator();
          while(i.hasNext())
           {
              Map.Entry<String,Map<String,Double>> entry = (Map.Entry<String,Map<String,Double>>)i.next();
              String fromUnit = entry.getKey();
              Map<String,Double> convert = entry.getValue();
              Iterator t=convert.entrySet().iterator();
              while(t.hasNext()){
                 Map.Entry<String,Double> e = (Map.Entry<String,Double>)t.next();
                 String toUnit = e.getKey();
                  double multiplier  = e.getValue().doubleValue();
                  // An SQLException for one pair is caught and logged here, so the loop moves on
                  // to the next pair and still reaches the commit.
                  try {
                   // Closes the previous pair's INSERT before preparing the next DELETE, so at
                   // most one statement is open at a time.
                   if (pst != null) {
                      pst.close();
                   }
                   pst = conn.prepareStatement("DELETE FROM XMII_UNITCONV where FROMUNIT =  ?  and TOUNIT =  ?  ");
                   pst.setString(1,fromUnit);
                   pst.setString(2,toUnit);
                   
                   int rc = pst.executeUpdate();
                   if (LOG.isDebugEnabled()) {
                     LOG.debug(rc +" rows removed from XMII_UNITCONV");
                   }
                    // The DELETE statement is closed before pst is reassigned; the last statement
                    // prepared is closed in the finally block.
                    pst.close();
                    pst = conn.prepareStatement("INSERT INTO XMII_UNITCONV (FROMUNIT, TOUNIT, MULTIPLIER) VALUES ( ? ,  ? ,  ? ) ");
                    pst.setString(1,fromUnit);
                    pst.setString(2,toUnit);
                    pst.setDouble(3,multiplier);
                    rc = pst.executeUpdate();
                    if (LOG.isDebugEnabled()) {
                     LOG.debug(rc +" rows inserted into XMII_UNITCONV");
                     }
                  } catch (SQLException ex) {
                     LOG.error("Could not update units "+fromUnit+", "+toUnit+", "+multiplier,ex);
                  }               
                 
              }
          }
         trans.commit();
      } catch(Exception e){
         // Any failure outside the per-pair handling, such as the connection lookup or the commit,
         // rolls the transaction back and reaches the caller as SQLException.
         trans.rollback();
         throw new SQLException("Unable to connect to datasource, " + e.getMessage());
      } finally{
         XMIIDataSource.close(conn, pst);
      }
  }
  
   /**
    * Empties the table and then inserts every pair in the map, so afterwards the table holds
    * exactly the pairs in the map; if any insert fails the whole replace is rolled back.
    */
   public static final void replace(Map<String,Map<String,Double>> units) throws SQLException {
      Connection conn = null;
      
      PreparedStatement pst = null;
      JTAHandler trans = new JTAHandler();
      try {
      	trans.begin();
         conn = XMIIDataSource.getConnection();
          // rc first holds the delete count, then is reset and accumulates inserts over all pairs;
          // three pairs of one row each log "3 rows inserted".
          int rc = 0;
          pst = conn.prepareStatement("DELETE FROM XMII_UNITCONV");
          rc = pst.executeUpdate();
          if (LOG.isDebugEnabled()) {
           LOG.debug(rc +" rows removed from XMII_UNITCONV");
          }
          rc = 0;
          Iterator i=units.entrySet().iterator();
		  while(i.hasNext())
		  {
		     Map.Entry<String,Map<String,Double>> entry = (Map.Entry<String,Map<String,Double>>)i.next();
		     String fromUnit = entry.getKey();
		     Map<String,Double> convert = entry.getValue();
         	 Iterator t=convert.entrySet().iterator();
			while(t.hasNext()){
			     Map.Entry<String,Double> e = (Map.Entry<String,Double>)t.next();
         		 String toUnit = e.getKey();
                 double multiplier  = e.getValue().doubleValue();
                 // Insert failures are logged and rethrown, so the earlier delete is rolled back
                 // together with the inserts.
                 try{
                    // On the first pair pst still holds the DELETE statement, which is closed here
                    // before the first INSERT is prepared.
                    if (pst != null) {
                       pst.close();
                    }
                    pst = conn.prepareStatement("INSERT INTO XMII_UNITCONV (FROMUNIT, TOUNIT, MULTIPLIER) VALUES ( ? ,  ? ,  ? ) ");
                    pst.setString(1,fromUnit);
                    pst.setString(2,toUnit);
                    pst.setDouble(3,multiplier);
                    rc += pst.executeUpdate();
                 	} catch (SQLException ex) {
                    	LOG.error("Could not update units "+fromUnit+", "+toUnit+", "+multiplier,ex);
                    	throw ex;
                 	}               
			}
		  }
	
      	// The insert count is logged only after the commit succeeds.
      	trans.commit();
          if (LOG.isDebugEnabled()) {
            LOG.debug(rc +" rows inserted into XMII_UNITCONV");
          } 
      }catch(ServiceLocatorException e){
         trans.rollback();
         throw new SQLException("Unable to connect to datasource, " + e.getMessage());
      }catch(SQLException e){
         trans.rollback();
         throw e;
      }finally{
         XMIIDataSource.close(conn, pst);
      }
  }
  
  /**
   * Keeps a failing rollback from replacing the exception the caller is about to throw; the
   * rollback error is only logged.
   */
  private static void rollbackQuietly(JTAHandler trans) {
     try {
        trans.rollback();
     } catch (Exception e) {
        LOG.error(e.getMessage(), e);
     }
  }

  /**
   * Looks up the multiplier for one ordered pair inside its own transaction, committed after the
   * read. Any failure is logged, rolled back through rollbackQuietly and rethrown as
   * KPIRuntimeException carrying the localized SQL_ERROR message.
   */
  public static double getMultiple(String fromUnit, String toUnit)  throws KPIRuntimeException {
      Connection conn = null;
      PreparedStatement pst = null;
      ResultSet rs = null;
      JTAHandler trans = new JTAHandler();
      // Starts at 1 but is returned only after a row sets it, since a missing pair throws instead.
      double multiplier = 1;
      try {
      	trans.begin();
         conn = XMIIDataSource.getConnection();        
         pst = conn.prepareStatement("SELECT MULTIPLIER FROM XMII_UNITCONV where FROMUNIT =  ?  and TOUNIT =  ?  ");
         pst.setString(1,fromUnit);
         pst.setString(2,toUnit);
         rs = pst.executeQuery();      
         // Only the first matching row is read; when none exists a NO_UNIT_CONVERSION exception is
         // raised with both unit names as its message arguments.
         if(rs.next()){
            multiplier = rs.getDouble(1);
         } else {
         Object arguments[] = new Object[2];
            arguments[0] = fromUnit;
            arguments[1] = toUnit;
            throw new KPIRuntimeException("NO_UNIT_CONVERSION", arguments);
         }
         trans.commit();
      } catch(SQLException e)  {
         rollbackQuietly(trans);
         LOG.error(e.getMessage(), e);
         throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
      } catch (Exception e) {
         rollbackQuietly(trans);
         LOG.error(e.getMessage(), e);
         throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
      } finally {
         // Connection, statement and result set are released on every path, including the
         // missing-pair throw.
         XMIIDataSource.close(conn, pst, rs);
      }
      
     
      return multiplier;
   }  
}
