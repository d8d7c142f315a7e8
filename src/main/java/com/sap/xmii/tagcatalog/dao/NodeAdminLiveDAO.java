/*
 * Performs the same node-admin reads and writes on the live table XMII_NodeAdmin_ACT. Each static
 * method gets its own connection from XMIIDataSource and passes only the connection to close in
 * finally. updateNodeAdmin deletes the node's live rows and re-inserts the given list between
 * JTAHandler begin and commit. Unlike the XMII_Node_Admin variant, it silently skips a null or
 * empty list instead of raising a validation error. The single-statement methods wrap connection
 * lookup failures in SQLException, while the transactional methods only log them.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * UI Authorization Data Access Object Class.<br>
 * Contains Methods related to XMII_NodeAdmin_ACT Table.<br>
 *
 */
public class NodeAdminLiveDAO {

  private static Logger LOG = new Logger(NodeAdminLiveDAO.class);
  
  
  /**
   * Query to get the Node Admin.
   * @param tagGroupId
   * @return the admin groups of the node
   * @throws SQLException
   */
  public static List <NodeAdmin> getNodeAdmin(Long tagGroupId) throws SQLException {
  
    PreparedStatement pst = null;
    Connection conn = null;
    ResultSet rs = null;
    StringBuffer sqlQuery = new StringBuffer();
    // Returned empty, not null, when the node has no live rows.
    List <NodeAdmin> nodeAdmin = new ArrayList<>();
    NodeAdmin admin = null;
    try {
      conn = XMIIDataSource.getConnection();
      sqlQuery = new StringBuffer(
          "SELECT NODE_ID, ADMIN_GROUP, ISINHERITED FROM XMII_NodeAdmin_ACT WHERE NODE_ID = ?");
      pst = conn.prepareStatement(sqlQuery.toString());
      pst.setLong(1, tagGroupId);
      rs = pst.executeQuery();
      while (rs.next()) {
        admin = new NodeAdmin();
        admin.setNodeId(rs.getLong("NODE_ID"));
        admin.setAdminGroup(rs.getString("ADMIN_GROUP"));
        admin.setIsInherited(rs.getString("ISINHERITED"));
        nodeAdmin.add(admin);
      }
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource", e);
      throw new SQLException("Unable to connect to datasource", e);
    } finally{
      // Only the connection is handed to close; the statement and result set are not passed.
      XMIIDataSource.close(conn);
    }
    return nodeAdmin;
  }
  
  /**
   * Method to insert Admin Group Authorization to XMII_NodeAdmin_ACT Table.
   * @param nodeAdmin
   * @throws SQLException
   */
  public static void insertNodeAdmin(List<NodeAdmin> nodeAdmin) throws SQLException {
   
    // A null or empty list does nothing and opens no connection.
    if (nodeAdmin != null && nodeAdmin.size() > 0) {

      PreparedStatement pst = null;
      Connection conn = null;
      StringBuffer sqlQuery = new StringBuffer();
      try {
        conn = XMIIDataSource.getConnection();
        sqlQuery = new StringBuffer(
            "INSERT INTO XMII_NodeAdmin_ACT (NODE_ID, ADMIN_GROUP, ISINHERITED) VALUES(?, ?, ?)");
        pst = conn.prepareStatement(sqlQuery.toString());
        for (NodeAdmin admingroup : nodeAdmin) {
          // Each row takes the entry's own node id, not a shared one.
          pst.setLong(1, admingroup.getNodeId());
          pst.setString(2, admingroup.getAdminGroup());
          pst.setString(3, admingroup.getIsInherited());
          pst.addBatch();
        }
        pst.executeBatch();

      } catch (ServiceLocatorException e) {
        LOG.error("Unable to connect to datasource", e);
        throw new SQLException("Unable to connect to datasource", e);
      } finally{
        XMIIDataSource.close(conn);
      }
    }
  }
  
  /**
   * Method to delete Admin Group Authorization for specified Node Id from
   * XMII_NodeAdmin_ACT Table.
   * @param NodeId
   * @throws SQLException
   */
  public static void deleteNodeAdmin(Long NodeId) throws SQLException {

    PreparedStatement pst = null;
    Connection conn = null;
    StringBuffer sqlQuery = new StringBuffer();
    try {
      conn = XMIIDataSource.getConnection();
      // Removes every live row of the node; if the node has none, nothing is deleted and no error
      // is raised.
      sqlQuery = new StringBuffer("DELETE FROM XMII_NodeAdmin_ACT WHERE NODE_ID = ?");
      pst = conn.prepareStatement(sqlQuery.toString());
      pst.setLong(1, NodeId);
      pst.executeUpdate();
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource", e);
      throw new SQLException("Unable to connect to datasource", e);
    } finally{
      XMIIDataSource.close(conn);
    }
  }
  
  /**
   * Method to update Admin Group Authorization for specified Node Id to/from
   * XMII_NodeAdmin_ACT Table.
   * @param nodeAdmin
   * @throws SQLException
   */
  public static void updateNodeAdmin(List<NodeAdmin> nodeAdmin)
      throws SQLException, ETCValidationException {
    // A null or empty list skips the update without any exception.
    if (nodeAdmin != null && nodeAdmin.size() > 0) {
      JTAHandler transam = new JTAHandler();
      try {
        transam.begin();
        // The node to clear comes from the first element. For example, two groups for node 7
        // remove all node-7 live rows and then insert those two rows.
        deleteNodeAdmin(Long.valueOf(nodeAdmin.get(0).getNodeId()));
        insertNodeAdmin(nodeAdmin);
        transam.commit();
      } catch (ServiceLocatorException e) {
        // A connection lookup failure rolls back and is logged, and the caller sees a normal
        // return.
        transam.rollback();
        LOG.error("Unable to connect to datasource", e);
      } catch (SQLException e) {
        transam.rollback();
        throw e;
      }
    }

  }
  
  /**
   * Method to delete Admin Group Authorization for specified Node Id and admin
   * groups from XMII_NodeAdmin_ACT Table.
   * @param NodeId
   * @param adminGroups
   * @throws SQLException
   */
  public static void deleteNodeAdmin(Long NodeId, List<String> adminGroups) throws SQLException {
  
    if (adminGroups != null && adminGroups.size() > 0) {

      PreparedStatement pst = null;
      Connection conn = null;
      StringBuffer sqlQuery = new StringBuffer();
      // An SQLException rolls back and is rethrown. A connection lookup failure rolls back and is
      // only logged.
      JTAHandler transam = new JTAHandler();
      try {
        transam.begin();
        conn = XMIIDataSource.getConnection();
        sqlQuery = new StringBuffer(
            "DELETE FROM XMII_NodeAdmin_ACT WHERE NODE_ID = ? and ADMIN_GROUP = ?");
        pst = conn.prepareStatement(sqlQuery.toString());
        for (String adminGroupName : adminGroups) {
          // The node id is repeated for every entry, so each batch entry deletes only the rows of
          // one (node, group) pair.
          pst.setLong(1, NodeId);
          pst.setString(2, adminGroupName);
          pst.addBatch();
        }
        pst.executeBatch();
        transam.commit();

      }  catch (ServiceLocatorException e) {
        transam.rollback();
        LOG.error("Unable to connect to datasource", e);
      } catch (SQLException e) {
        transam.rollback();
        throw e;
      } finally{
        XMIIDataSource.close(conn);
      }
    }

  }
}
