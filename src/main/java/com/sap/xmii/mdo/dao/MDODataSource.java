/*
 * Lazily looks up the JNDI data source named by XMII_MDO_DATASOURCE through ServiceLocator and
 * caches it in one private instance. getDataSource and getConnection both go through that
 * instance, and the close overloads release JDBC resources for callers.
 */
package com.sap.xmii.mdo.dao;

import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.monitor.MDODataSourceWatcher;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class MDODataSource {
  public static Logger                LOG                   = new Logger(MDODataSource.class);
  private static String               XMII_MDO_DATASOURCE   = "jdbc/XMIIMDOQUERYDS";
  private static final MDODataSource  instance              = new MDODataSource();
  private DataSource                  ds                    = null;
  
  private MDODataSource() {}
  
  private void init() {
    try {
    	if(LOG.isDebugEnabled()){
    		LOG.debug("Finding XMII MDO Query DataSource through JNDI..");
    	}
      // If the lookup throws, the error is only logged and ds stays null, so the next
      // getCachedDataSource call tries the lookup again.
      ds = ServiceLocator.getInstance().getDataSource(XMII_MDO_DATASOURCE);
      if(LOG.isDebugEnabled()){
    	  LOG.debug("Finding XMII MDO Query XMIIDataSource through JNDI.. Succeeded.");
      }
    } catch (ServiceLocatorException e) {
    	LOG.error(e);
    }
  }
  
  private DataSource getCachedDataSource() throws ServiceLocatorException {
    if (ds == null)
      init();
    return ds;
  }
  
  public final static String getDataSourceName()
  {
    return XMII_MDO_DATASOURCE;
  }
  
  public final static DataSource getDataSource() throws MDORuntimeException {
    try {
      return instance.getCachedDataSource();
    } catch (Exception e) {
    	 // Any exception while fetching marks the cached data source as unavailable in
    	 // MDODataSourceWatcher before it is wrapped in an MDORuntimeException.
    	 MDODataSourceWatcher.setCachedDataSourceStatus(false);
       throw new MDORuntimeException("COULD_NOT_ACCESS_MDO_DATA_SOURCE", e);
    }
  }
  
  public final static Connection getConnection() throws SQLException,MDORuntimeException {
    return getDataSource().getConnection();
  }
  
  public static final void close(Connection conn, Statement pstmt, ResultSet rs) {
    // Closes the result set, then the statement, then the connection. Each close swallows its own
    // exception so a failure never stops the later ones, and null arguments are skipped.
    if (rs != null)  try { rs.close(); } catch (Exception e) {};
    if (pstmt != null) try { pstmt.close(); } catch (Exception e) {};
    if (conn != null) try { conn.close(); } catch (Exception e) {};
  }
  
  public static final void close(Connection conn) {
    close(conn, null, null);
  }
  
  public static final void close(Connection conn, Statement pstmt) {
     close(conn, pstmt, null);
  }
}
