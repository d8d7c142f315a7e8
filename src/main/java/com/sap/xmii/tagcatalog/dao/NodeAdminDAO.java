/*
 * Reads and writes the admin-group rows of XMII_Node_Admin, keyed by node id, and seeds default
 * authorization rows for every tag group. Each method gets its own connection from XMIIDataSource,
 * runs one prepared statement (batched for lists) and closes in finally, so the methods share no
 * state beyond the static logger. updateNodeAdmin calls deleteNodeAdmin(Long) and then
 * insertNodeAdmin(List) between a JTAHandler begin and commit; the delete must come first so the
 * node's rows are replaced rather than added to. Depending on the method, a connection lookup
 * failure (ServiceLocatorException) is either wrapped in an SQLException or only logged.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * UI Authorization Data Access Object Class.<br>
 * Contains Methods related to XMII_NODE_ADMIN Table.<br>
 *
 */
public class NodeAdminDAO {

  private static Logger LOG = new Logger(NodeAdminDAO.class);
  
  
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
    // Returned empty, not null, when no row matches the id.
    List <NodeAdmin> nodeAdmin = new ArrayList<>();
    NodeAdmin admin = null;
    try {
      conn = XMIIDataSource.getConnection();
      sqlQuery = new StringBuffer(
          "SELECT NODE_ID, ADMIN_GROUP, ISINHERITED FROM XMII_Node_Admin WHERE NODE_ID = ?");
      pst = conn.prepareStatement(sqlQuery.toString());
      // A null tagGroupId is unboxed here and throws NullPointerException before any query runs.
      pst.setLong(1, tagGroupId);
      rs = pst.executeQuery();
      while (rs.next()) {
        admin = new NodeAdmin();
        // Per JDBC, getLong returns 0 for a SQL NULL column.
        admin.setNodeId(rs.getLong("NODE_ID"));
        admin.setAdminGroup(rs.getString("ADMIN_GROUP"));
        admin.setIsInherited(rs.getString("ISINHERITED"));
        nodeAdmin.add(admin);
      }
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource", e);
      // Wrapped so callers only have to handle SQLException; the lookup failure is kept as the
      // cause.
      throw new SQLException("Unable to connect to datasource", e);
    } finally{
      // Runs on both success and failure, releasing the connection, statement and result set.
      XMIIDataSource.close(conn, pst, rs);
    }
    return nodeAdmin;
  }
  
  /**
   * Method to insert Admin Group Authorization to XMII_NODE_ADMIN Table.
   * @param nodeAdminGroups
   * @throws SQLException
   */
  public static void insertNodeAdmin(List<NodeAdmin> nodeAdminGroups) throws SQLException {
   
    // A null or empty list does nothing and opens no connection.
    if (nodeAdminGroups != null && nodeAdminGroups.size() > 0) {

      PreparedStatement pst = null;
      Connection conn = null;
      StringBuffer sqlQuery = new StringBuffer();
      try {
        conn = XMIIDataSource.getConnection();
        sqlQuery = new StringBuffer(
            "INSERT INTO XMII_Node_Admin (NODE_ID, ADMIN_GROUP, ISINHERITED) VALUES(?, ?, ?)");
        pst = conn.prepareStatement(sqlQuery.toString());
        for (NodeAdmin admingroup : nodeAdminGroups) {
          // Each row takes the entry's own node id, so one call can insert rows for several nodes.
          pst.setLong(1, admingroup.getNodeId());
          pst.setString(2, admingroup.getAdminGroup());
          pst.setString(3, admingroup.getIsInherited());
          pst.addBatch();
        }
        // Sends all the rows to the database in a single batch.
        pst.executeBatch();

      } catch (ServiceLocatorException e) {
        LOG.error("Unable to connect to datasource", e);
        throw new SQLException("Unable to connect to datasource", e);
      } finally{
        XMIIDataSource.close(conn, pst, null);
      }
    }
  }

  /**
   * Method to delete Admin Group Authorization for specified Node Id from
   * XMII_NODE_ADMIN Table.
   * @param NodeId
   * @throws SQLException
   */
  public static void deleteNodeAdmin(Long NodeId) throws SQLException {

    PreparedStatement pst = null;
    Connection conn = null;
    StringBuffer sqlQuery = new StringBuffer();
    try {
      conn = XMIIDataSource.getConnection();
      // Removes every admin-group row of the node; a node with no rows affects zero rows and does
      // not fail.
      sqlQuery = new StringBuffer("DELETE FROM XMII_Node_Admin WHERE NODE_ID = ?");
      pst = conn.prepareStatement(sqlQuery.toString());
      pst.setLong(1, NodeId);
      pst.executeUpdate();
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource", e);
      throw new SQLException("Unable to connect to datasource", e);
    } finally{
      XMIIDataSource.close(conn, pst, null);
    }
  }

  /**
   * Method to delete Admin Group Authorization for specified Node Id and admin
   * groups from XMII_NODE_ADMIN Table.
   * @param NodeId
   * @param adminGroups
   * @throws SQLException
   */
  public static void deleteNodeAdmin(Long NodeId, List<String> adminGroups) throws SQLException {
  
    // A null or empty group list returns at once.
    if (adminGroups != null && adminGroups.size() > 0) {

      PreparedStatement pst = null;
      Connection conn = null;
      StringBuffer sqlQuery = new StringBuffer();
      // Begun before the connection is fetched and committed after the batch. An SQLException
      // rolls back and is rethrown. A connection lookup failure rolls back and is only logged, so
      // the method returns normally.
      JTAHandler transaction = new JTAHandler();
      try {
        transaction.begin();
        conn = XMIIDataSource.getConnection();
        sqlQuery = new StringBuffer(
            "DELETE FROM XMII_Node_Admin WHERE NODE_ID = ? and ADMIN_GROUP = ?");
        pst = conn.prepareStatement(sqlQuery.toString());
        for (String adminGroupName : adminGroups) {
          // The node id is the same for every batch entry and only the group name varies, so each
          // entry removes the rows of one (node, group) pair. A group that has no row deletes
          // nothing.
          pst.setLong(1, NodeId);
          pst.setString(2, adminGroupName);
          pst.addBatch();
        }
        pst.executeBatch();
        transaction.commit();

      } catch (SQLException e) {
        transaction.rollback();
        LOG.error("SQLException occured ",e);
        throw e;
      } catch (ServiceLocatorException e) {
        transaction.rollback();
        LOG.error("Unable to connect to datasource", e);
      } finally{
        XMIIDataSource.close(conn, pst, null);
      }
    }

  }

  /**
   * Method to update Admin Group Authorization for specified Node Id to/from
   * XMII_NODE_ADMIN Table.
   * 
   * @param nodeAdminGroups
   * @throws SQLException
   */
  public static void updateNodeAdmin(List<NodeAdmin> nodeAdminGroups)
      throws SQLException, ETCValidationException {
    
    // Unlike the insert and delete methods, this rejects a null or empty list with a message key
    // instead of ignoring it.
    if (nodeAdminGroups == null || nodeAdminGroups.size() <= 0) {
      throw new ETCValidationException("XMSG_NODEADMINGRP_NOT_PRESENT");
    }
      
    JTAHandler transaction = new JTAHandler();
    try {
      transaction.begin();
      
      // The node to clear comes from the first element only. For example, three groups for node 42
      // delete every node-42 row and then insert those three rows. An element with a different
      // node id is inserted, but that node's old rows are not deleted.
      deleteNodeAdmin(Long.valueOf(nodeAdminGroups.get(0).getNodeId()));
      insertNodeAdmin(nodeAdminGroups);
      transaction.commit();
    } catch (ServiceLocatorException e) {
      // A connection lookup failure rolls back and is logged, and the caller gets no exception.
      transaction.rollback();
      LOG.error("Unable to connect to datasource", e);
    } catch (SQLException e){
      transaction.rollback();
      LOG.error("SQLException in updateNodeAdmin", e);
      throw e;
    } 
  }

  /**
   * Inserts one XMII_Node_Admin row for each entry in the group's admin list, always using
   * tagGroup.getId() as NODE_ID, so the entries' own node ids are not read. A null or empty list
   * does nothing. An SQLException, including a wrapped connection failure, is logged and rethrown,
   * while any other exception is only logged.
   */
  public static void insertNodeAdmin(TagGroup tagGroup) throws SQLException {

    List<NodeAdmin> nodeAdminList = tagGroup.getNodeAdmin();
    if(nodeAdminList != null){
      try {
          if (nodeAdminList != null && nodeAdminList.size() > 0) {
                
                PreparedStatement pst = null;
                Connection conn = null;
                StringBuffer sqlQuery = new StringBuffer();
                try {
                      conn = XMIIDataSource.getConnection();
                      sqlQuery = new StringBuffer(
                                  "INSERT INTO XMII_Node_Admin (NODE_ID, ADMIN_GROUP, ISINHERITED) VALUES(?, ?, ?)");
                      pst = conn.prepareStatement(sqlQuery.toString());
                      for (NodeAdmin admingroup : nodeAdminList) {
                            pst.setLong(1, tagGroup.getId());
                            pst.setString(2, admingroup.getAdminGroup());
                            pst.setString(3, admingroup.getIsInherited());
                            pst.addBatch();
                      }
                      pst.executeBatch();

                } catch (ServiceLocatorException e) {
                      LOG.error("Unable to connect to datasource", e);
                      throw new SQLException("Unable to connect to datasource", e);
                } finally{
                  XMIIDataSource.close(conn, pst, null);
                }
          }
        } catch (SQLException e) {
          LOG.error("SQLException in insertNodeAdmin", e);
          throw e;
        } catch (Exception e) {
          LOG.error("Unable to connect to datasource", e);
        }
      }
  }

  /**
   * Checks whether any node under the given namespace has an open authorization task.
   * @param nameSpaceofStratNode
   * @return true if an open task exists
   */
  public static boolean isHierarchynodesAreinOpenChangeList(String nameSpaceofStratNode) throws SQLException {

    boolean isHierarchyNodeInOpenChangeList = false;

    PreparedStatement pst = null;
    Connection conn = null;
    StringBuffer sqlQuery = new StringBuffer();
    JTAHandler transaction = new JTAHandler();
    ResultSet rs = null;
    int count = 0;
    // The trailing % turns LIKE into a prefix match: "A.B" matches "A.B" itself, "A.B.C" and also
    // "A.BC". A null argument becomes the pattern "null%".
    String nameSpacePattern = nameSpaceofStratNode + "%";
    try {
      conn = XMIIDataSource.getConnection();
      sqlQuery = new StringBuffer(
          "SELECT DISTINCT COUNT(*) FROM XMII_TG_AUTH_TASK WHERE NAMESPACE LIKE ? AND STATUS='I'");
      pst = conn.prepareStatement(sqlQuery.toString());
      pst.setString(1, nameSpacePattern);
      rs = pst.executeQuery();
      
      // COUNT(*) yields exactly one row, so the loop reads a single value; the result is true only
      // when that value is above zero.
      while (rs.next()) {
        count = rs.getInt(1);
        if ((count) > 0) {
          isHierarchyNodeInOpenChangeList = true;
          break;
        }
      }
    } catch (ServiceLocatorException e) {
      // A connection lookup failure is logged and the method returns false.
      LOG.error("Unable to connect to datasource", e);
    } finally{
      XMIIDataSource.close(conn, pst, rs);
    }

    return isHierarchyNodeInOpenChangeList;

  }
  
  /**
   * Initializing Node Admin and Tagroup Authorization Tables from Tag Group 
   * @throws SQLException 
   * @throws ServiceLocatorException 
   */
  public static void initializeAuthorization() throws SQLException, ServiceLocatorException {
    Connection conn = null;
    Statement stmt = null;
    JTAHandler transam = new JTAHandler();
    // Each of the four statements copies every tag group id into a row for the group 'Everyone'.
    // The node-admin rows are marked inherited 'Y', and the permission rows grant read, write,
    // delete, transport, execute and propagate as 'Y'.
    String nodeAdminsql = "INSERT INTO XMII_NODE_ADMIN "
        + "(NODE_ID, ADMIN_GROUP, ISINHERITED) "
        + "SELECT ID as NODE_ID, 'Everyone' as  ADMIN_GROUP, 'Y' as ISINHERITED FROM XMII_TAGGROUP ";
               
    String nodeAdminActSql = "INSERT INTO XMII_NodeAdmin_ACT "
        + "(NODE_ID, ADMIN_GROUP, ISINHERITED) "
        + "SELECT ID as NODE_ID, 'Everyone' as  ADMIN_GROUP, 'Y' as ISINHERITED FROM XMII_TAGGROUP_ACT ";
    
    String tagGAuthSql = "INSERT INTO XMII_TAGG_AUTH "
        + "(TAGGROUPID, USERGROUP, READPERM, WRITEPERM, DELETEPERM, TRANSPORTPERM, EXECUTEPERM, PROPAGATE ) "
        + "SELECT ID as TAGGROUPID, 'Everyone' as  USERGROUP, 'Y' as READPERM, 'Y' as WRITEPERM, 'Y' as DELETEPERM,"
        + " 'Y' as TRANSPORTPERM, 'Y' as EXECUTEPERM, 'Y' as PROPAGATE FROM XMII_TAGGROUP";
    
    // This live-table copy selects from XMII_TAGGROUP_ACT, like the node admin live insert above
    // it.
    String tagGAuthActSql = "INSERT INTO XMII_TAGG_AUTH_ACT "
        + "(TAGGROUPID, USERGROUP, READPERM, WRITEPERM, DELETEPERM, TRANSPORTPERM, EXECUTEPERM, PROPAGATE ) "
        + "SELECT ID as TAGGROUPID, 'Everyone' as  USERGROUP, 'Y' as READPERM, 'Y' as WRITEPERM, 'Y' as DELETEPERM, 'Y'"
        + " as TRANSPORTPERM, 'Y' as EXECUTEPERM, 'Y' as PROPAGATE FROM XMII_TAGGROUP_ACT";
    
    try {
        // All four inserts run between begin and commit; either exception type rolls back and is
        // rethrown to the caller.
        transam.begin();
        conn = XMIIDataSource.getConnection();
        stmt = conn.createStatement();
        stmt.execute(nodeAdminsql);
        stmt.execute(nodeAdminActSql);
        stmt.execute(tagGAuthSql);
        stmt.execute(tagGAuthActSql);
        transam.commit();
    } catch (ServiceLocatorException  ex) {
      transam.rollback();
      throw ex;
    } catch (SQLException ex) {
      transam.rollback();
      throw ex;
    } finally{
      // Uses the two-argument close overload, since there is no result set here.
      XMIIDataSource.close(conn, stmt);
    }
  }
}
