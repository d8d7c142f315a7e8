package com.sap.xmii.migration;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles the additional properties for dynamic query related
 * changes for mdo and sqlquery data servers
 *
 */
public class DynamicQueryMigrator {
  private final static Logger LOG = new Logger(DynamicQueryMigrator.class);
  
  /**
   * Execute the migration of connector parameters
   */
  public static final void migrateConnectorsAndDataServers() throws Exception
  {
    LOG.system("Migrate Connectors and Data Servers with AllowDynamicQuery parameter" );
    migrateDynamicQueryParam();
  }
  /**
   * Migrate the connectors defined to add AllowDynamicQuery parameter
   */
  private static void migrateDynamicQueryParam() throws Exception
  {
    Connection conn = null; PreparedStatement pst = null; 
    StringBuffer stmt = new StringBuffer();
    ResultSet rs = null;
    JTAHandler trans = new JTAHandler();
    
    try {
      trans.begin();
      conn = com.sap.xmii.dao.XMIIDataSource.getConnection();
      
      pst = conn.prepareStatement("SELECT CONNECTORID, PROPNAME FROM XMII_CONNECTORPROP WHERE PROPNAME = ?");
      pst.setString(1, "AllowDynamicQuery");
      rs = pst.executeQuery();
      // The mere presence of one AllowDynamicQuery row on any connector selects this branch. This
      // makes the method safe to run again: a second run only prunes and resets values and does
      // not insert duplicates.
      if(rs.next()){
       // AllowDynamicQuery parameter exists, 
       // Set appropriate values
       // Remove AllowDynamicQuery parameter from all connectors, where connectortype is not 2,8,11
       stmt.append("DELETE FROM XMII_CONNECTORPROP WHERE PROPNAME = ? AND CONNECTORID NOT IN ");
       // Connector types 2, 8 and 11 keep the parameter; every other connector loses it.
       stmt.append("(SELECT ID FROM XMII_CONNECTORS WHERE CONNECTORTYPEID IN (?,?,?))");
       pst = conn.prepareStatement(stmt.toString());
       pst.setString(1, "AllowDynamicQuery");
       pst.setInt(2, 2);
       pst.setInt(3, 8);
       pst.setInt(4, 11);
       pst.executeUpdate();
       // Remove AllowDynamicQuery parameter from all servers, where connectortype is not 2,8,11
       stmt = new StringBuffer();
       stmt.append("DELETE FROM XMII_SERVERPROP WHERE PROPNAME = ? AND SERVERNAME NOT IN ");
       stmt.append("(SELECT NAME FROM XMII_SERVERS WHERE CONNECTORID IN ");
       stmt.append("(SELECT ID FROM XMII_CONNECTORS WHERE CONNECTORTYPEID IN (?,?,?)))");
       pst = conn.prepareStatement(stmt.toString());
       pst.setString(1, "AllowDynamicQuery");
       pst.setInt(2, 2);
       pst.setInt(3, 8);
       pst.setInt(4, 11);
       pst.executeUpdate();
       // Servers which belong to a connector of connectortype 2,8 get the value 
       // of AllowDynamicQuery set to true
       stmt = new StringBuffer();
       // Only servers under connector types 2 and 8 are forced to "true"; servers under type 11
       // keep whatever value they already have.
       stmt.append("UPDATE XMII_SERVERPROP SET PROPVALUE = ? WHERE PROPNAME = ? AND SERVERNAME IN ");
       stmt.append("(SELECT NAME FROM XMII_SERVERS WHERE CONNECTORID IN ");
       stmt.append("(SELECT ID FROM XMII_CONNECTORS WHERE CONNECTORTYPEID IN (?,?)))");
       pst = conn.prepareStatement(stmt.toString());
       pst.setString(1, "true");
       pst.setString(2, "AllowDynamicQuery");
       pst.setInt(3, 2);
       pst.setInt(4, 8);
       pst.executeUpdate();
          
    }else{
      // For connectors of connectortype 2,8,11 add a new parameter called AllowDynamicQuery  
      
      pst = conn.prepareStatement("SELECT ID FROM XMII_CONNECTORS WHERE CONNECTORTYPEID IN (?,?,?)");
      pst.setInt(1, 2);
      pst.setInt(2, 8);
      pst.setInt(3, 11);
      rs = pst.executeQuery();
      // pst is reassigned inside the loop while rs still iterates the earlier query; each pass
      // prepares a new statement.
      while(rs.next()){
        // Connector default is "false"; servers of types 2 and 8 are then given "true" explicitly
        // below.
        pst = conn.prepareStatement("INSERT INTO XMII_CONNECTORPROP(CONNECTORID, PROPNAME, PROPDEFAULTVALUE) VALUES (?,?,?)");
        pst.setLong(1, rs.getLong(1));
        pst.setString(2, "AllowDynamicQuery");
        pst.setString(3, "false");
        pst.executeUpdate();
      }
      // search the servers that belong to connectortype 2,8 and set the value true.
      stmt.append("SELECT NAME FROM XMII_SERVERS WHERE CONNECTORID IN ");
      stmt.append("(SELECT ID FROM XMII_CONNECTORS WHERE CONNECTORTYPEID IN (?,?))");
      pst = conn.prepareStatement(stmt.toString());
      pst.setInt(1, 2);
      pst.setInt(2, 8);
      rs = pst.executeQuery();
      while(rs.next()){
        pst = conn.prepareStatement("INSERT INTO XMII_SERVERPROP(SERVERNAME, PROPNAME, PROPVALUE) VALUES (?,?,?)");
        pst.setString(1, rs.getString(1));
        pst.setString(2, "AllowDynamicQuery");
        pst.setString(3, "true");
        pst.executeUpdate();
      }
    }
    trans.commit();
    LOG.system("Successfully added AllowDynamicQuery parameter to connectors and servers");
    }catch(Exception e){
      // Errors are logged and not rethrown, so the caller goes on even when this step was rolled
      // back.
      trans.rollback();
      LOG.error("Unable to migrate Dynamic Query changes on the Data Servers", e);
    }finally{
      XMIIDataSource.close(conn, pst, rs);
    }
  }
  
  /**
   * Migrate the Data Server definitions to add AllowDynamicQuery parameter
   * 
   * @param serverProp Map containing the properties of the Data Server
   */
  @SuppressWarnings("unchecked")
  public static void migrateDataServer( Map serverProp, Document doc)
  {
    // ConnectorType, when present, decides by category; older definitions without it fall back to
    // the Connector name below.
    if((!(serverProp.get("ConnectorType") == null)))
    {
      if(serverProp.get("ConnectorType").equals("SQL") || serverProp.get("ConnectorType").equals("MDO"))
      {
        Element root = doc.getDocumentElement();
        VersionInfo version = MigrationUtils.parseVersion(root);
        // Only definitions exported before version 14 get the default; newer ones are left as they
        // are.
        if(version.compareTo(MigrationUtils.VERSION_14_0_0_0) < 0)// migration is from version less than 14
        {
          // An existing value is never overwritten, so running this twice is harmless.
          if(!serverProp.containsKey("AllowDynamicQuery"))
          {
            // Data Server has no parameter called AllowDynamicQuery yet
            serverProp.put("AllowDynamicQuery", "T");
          }
        }
      }
    }else // no ConnectorType set, decide by the Connector name
    {
      // This branch needs "Connector" to be present; a map with neither key throws a
      // NullPointerException here.
      if(serverProp.get("Connector").equals("IDBC") || serverProp.get("Connector").equals("OLEDB") || serverProp.get("Connector").equals("DataSource")
          ||serverProp.get("Connector").equals("VirtualIDBC") || serverProp.get("Connector").equals("MDOConnector") || serverProp.get("Connector").equals("VirtualMDO"))
      {
        Element root = doc.getDocumentElement();
        VersionInfo version = MigrationUtils.parseVersion(root);
        if(version.compareTo(MigrationUtils.VERSION_14_0_0_0) < 0)// migration is from version less than 14 
        {
          if(!serverProp.containsKey("AllowDynamicQuery"))
          {
            // Data Server has no parameter called AllowDynamicQuery yet
            serverProp.put("AllowDynamicQuery", "T");
          }
        }
      }
    }
  }  
}
