package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ETCDAO {

	private static Logger LOG = new Logger(ETCDAO.class);
	

	/**
	 * This method is used to mark the given tag groups for delete, locking
	 * them for the given user.
	 * @param tagGroupsList - tag groups to be marked for delete.
	 * @param username - user requesting the delete.
	 * @return true if all tag groups were marked.
	 * @throws SQLException
	 */
	public static boolean markTagGroupsForDelete(
			ArrayList<TagGroup> tagGroupsList, String username)
			throws SQLException {

		// flag indicating success or failure.
		boolean isDeleteTagGroupsSuccessful = false;

		Timestamp now = new Timestamp((new Date()).getTime());

		// Initialize JDBC resources to null.
		Connection conn = null;
		PreparedStatement stmt = null;
		
		// All updates below run in one JTA transaction, so either every group is marked or none
		// are.
		JTAHandler trans = new JTAHandler(); 
		try {
			trans.begin();
			
			// Build the connection object.
			conn = XMIIDataSource.getConnection();

			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION=?, MODIFIED=?, MODIFIEDBY=?, LOCKEDBY=?, CHANGELISTID=? WHERE ID=?"); 								

			// Build the statement.
			stmt = conn.prepareStatement(sqlQuery.toString());

			TagGroup tagGroup = null;
			// Build the prepared statement to mark the selected tag
			// groups for Delete.
			for (Iterator<TagGroup> tagGroupIterator = tagGroupsList.iterator(); tagGroupIterator
					.hasNext();) {
				tagGroup = tagGroupIterator.next();

				stmt.setString(1, ETCOperations.DELETE.getValue());
				stmt.setTimestamp(2, now);
				stmt.setString(3, username);
				stmt.setString(4, username);
				stmt.setLong(5, tagGroup.getChangeListObj().getChangeListId());
				stmt.setLong(6, tagGroup.getId());

				// The update count is ignored. An id that matches no row still counts as success.
				stmt.executeUpdate();

			}

			// flag denoting the success of the delete operation.
			isDeleteTagGroupsSuccessful = true; 
			
			// Success is set before the commit. If the commit throws, the exception propagates and
			// the true value is never returned.
			trans.commit();
			
		} catch (ServiceLocatorException e) {

			// This path throws without a rollback, even though the transaction has already begun.
			isDeleteTagGroupsSuccessful = false; 

			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			// Roll Back if transaction failed
			trans.rollback();
			
			LOG.error("SQLException occurred in markTagGroupsForDelete", e);

			throw e;

		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt);
		}

		// An empty list commits an empty transaction and returns true.
		return isDeleteTagGroupsSuccessful;

	}

	
	/**
	 * This method gets the tags under a tag group and the hierarchy of the tag
	 * group from XMII_TAGGROUP table
	 * 
	 * @param tagGrpNameSpace - namespace of the tag groups and tags to export.
	 * @param isAuthCheckRequired - whether the transport permission is checked.
	 * @return map of tag group id to its child tag groups and tags.
	 */
	public static HashMap<Long, List<Object>> getTagsAndTagGroupsForExport(
			String tagGrpNameSpace, boolean isAuthCheckRequired)
			throws SQLException {
		Connection conn = null;
		List<Tag> tags = new ArrayList<Tag>();
		List<TagGroup> tagGroupList = new ArrayList<TagGroup>();
		TagGroup parentObj = null;
		TagGroup childObj = null;
		HashMap<Long, List<Object>> childrenMap = new HashMap<Long, List<Object>>();

		List<Object> list = null;
		PreparedStatement ps = null;
		ResultSet rs2 = null;

		try {
			conn = XMIIDataSource.getConnection();

			// get the list of tag groups
			tagGroupList = ETCDAO.getTagGroupsList(tagGrpNameSpace, true,
					"transport", isAuthCheckRequired);

			// With a null or empty namespace no tags are read, so the map holds only
			// group-to-group links.
			if (!StringUtil.isNullOrEmpty(tagGrpNameSpace)) {
				StringBuffer sqlQuery = new StringBuffer();
				sqlQuery.append("SELECT ID, TAGGROUPID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY, SERVERNAME," +
						"TAGALIAS, SERVERNAMESPACE, SRCHKEYWORDS, CREATED, CREATEDBY,MODIFIED,MODIFIEDBY,TAGOPERATION,ISINACTIVE," +
						"CATEGORYID,ISCATEGORYSYNC,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG TAG WHERE NAMESPACE like ?");

				// check for authorization
				if(isAuthCheckRequired){
					// Auth is checked against the user logged in at call time, not against any
					// user passed in by the caller.
					User user = UserCache.getInstance().getUserFromCache(
							UMFactory.getLogonAuthenticator().getLoggedInUser()
									.getUniqueName());
					// Limits tags to groups where some XMII_TAGG_AUTH row grants transport
					// permission. When the user has groups, that row must also belong to one of
					// them. The bracket opened here is closed below whatever branch is taken.
					sqlQuery.append(
							" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID"
									+ " AND TGA.TRANSPORTPERM = 'Y' ");
					String grpsAsStr = user.getGroupsAsStr();
					if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
						// The group list is pasted into the SQL text, not bound as a parameter.
						// Its format has to be a valid IN list exactly as getGroupsAsStr returns
						// it.
						sqlQuery.append(" AND USERGROUP IN (").append(
								grpsAsStr).append(")");
					}
					sqlQuery.append(")");
					
				}
				
				// other tags from the given namespace
				ps = conn.prepareStatement(sqlQuery.toString());
				// The trailing "%" turns the namespace into a prefix match for LIKE. For example,
				// "Plant1" matches "Plant1", "Plant1/Line2" and also "Plant10". Any "%" or "_"
				// inside the namespace itself also acts as a wildcard.
				ps.setString(1, tagGrpNameSpace + "%");
				Tag tag = null;
				rs2=ps.executeQuery();
				while (rs2.next()) {
					tag = populateTagWithProps(rs2);
					tags.add(tag);
				}
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException t) {
			throw t;
		} finally {
			// The connection is closed here, before the tree is assembled. The loops below work
			// only on the lists already in memory.
			XMIIDataSource.close(conn, ps, rs2);
		}

		// Builds each group's child list by scanning only the entries after it, so a child group
		// is picked up only when it comes later in tagGroupList than its parent. For example, with
		// groups [A(id 1), B(id 2, parent 1), C(id 3, parent 2)], A gets [B], B gets [C] and C
		// gets an empty list. A child listed before its parent would be left out of the map
		// values.
		for (int i = 0; i < tagGroupList.size(); i++) {
			parentObj = tagGroupList.get(i);

			list = new ArrayList<Object>();
			for (int j = i + 1; j <= tagGroupList.size() - 1; j++) {
				childObj = tagGroupList.get(j);
				if (childObj.getParentId() == parentObj.getId()) {
					list.add(childObj);
				}
			}

			// Now add the tags of this tag group
			for (Tag tagchild : tags) {
				// Tags are matched to every group by TAGGROUPID. The tag query above uses a
				// namespace prefix, so tags whose group is not in tagGroupList end up in no list
				// at all.
				if (tagchild.getTagGroupId() == parentObj.getId()) {
					list.add(tagchild);
				}
			}

			// Every group in tagGroupList gets a key, even when it has no children or tags, so a
			// caller can expect a non-null list for any listed group id.
			childrenMap.put(parentObj.getId(), list);
		}
		return childrenMap;
	}
	

	/**
	 * Locks the tag for the user and sets its operation and change list.
	 * 
	 * @param tagId
	 * @param operation
	 * @param username
	 * @param changeListID
	 * @return true if the tag was updated.
	 * @throws SQLException
	 */
	public static boolean lockTagWithChangeListID(long tagId, String operation,
			String username, long changeListID) throws SQLException {
		boolean success = false;
		// Ids of zero or below are rejected with no database access and no transaction.
		if(tagId <= 0) return success;
		Timestamp now = new Timestamp((new Date()).getTime());
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("UPDATE XMII_TAG SET LOCKEDBY=?, TAGOPERATION=?, MODIFIED=?, MODIFIEDBY=?, CHANGELISTID=? WHERE ID=?");

			stmt.setString(1, username);
			stmt.setString(2, operation);
			stmt.setTimestamp(3, now);
			stmt.setString(4, username);
			stmt.setLong(5, changeListID);
			stmt.setLong(6, tagId);
			// Returns true only when at least one row was updated. A missing id gives false after
			// a commit that changed nothing.
			int i = stmt.executeUpdate();
			trans.commit();
			if (i > 0)
				success = true;
		} catch (ServiceLocatorException e) {
			success = false;
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			// Roll Back if transaction failed
			trans.rollback();
			LOG.error("SQLException occurred in lockTag", e);
			throw e;
		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt);
		}
		
		return success;
	}
	
	
	/**
	 * Locks the tag for the user and sets its operation.
	 * 
	 * @param tagId
	 * @param operation
	 * @param username
	 * @return true if the tag was updated.
	 * @throws SQLException
	 */
	public static boolean lockTag(long tagId, String operation,
			String username) throws SQLException {
		boolean success = false;
		// Same guard as the change-list variant. This variant leaves CHANGELISTID untouched.
		if(tagId <= 0) return success;
		Timestamp now = new Timestamp((new Date()).getTime());
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("UPDATE XMII_TAG SET LOCKEDBY=?, TAGOPERATION=?, MODIFIED=?, MODIFIEDBY=? WHERE ID=?");

			stmt.setString(1, username);
			stmt.setString(2, operation);
			stmt.setTimestamp(3, now);
			stmt.setString(4, username);
			stmt.setLong(5, tagId);
			int i = stmt.executeUpdate();
			trans.commit();
			if (i > 0)
				success = true;
		} catch (ServiceLocatorException e) {
			success = false;
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			// Roll Back if transaction failed
			trans.rollback();
			LOG.error("SQLException occurred in lockTag", e);
			throw e;
		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt);
		}
		
		return success;
	}

	
	/**
	 * Locks the tag group for the user and sets its operation and change list.
	 * 
	 * @param tagGroupId
	 * @param operation
	 * @param username
	 * @param changeListID
	 * @return true if the tag group was updated.
	 * @throws SQLException
	 */
	public static boolean lockTagGroupWithChangeListID(long tagGroupId, String operation,
			String username, long changeListID) throws SQLException {
		boolean success = false;
		// Ids of zero or below return false with no database access.
		if(tagGroupId <= 0) return success;
		Timestamp now = new Timestamp((new Date()).getTime());
	    
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("UPDATE XMII_TAGGROUP SET LOCKEDBY=?, TAGGROUPOPERATION=?, " +
							"MODIFIED=?, MODIFIEDBY=?, CHANGELISTID=? WHERE ID=?");
			
			stmt.setString(1, username);
			stmt.setString(2, operation);
			stmt.setTimestamp(3, now);
			stmt.setString(4, username);
			stmt.setLong(5, changeListID);
			stmt.setLong(6, tagGroupId);
			int i = stmt.executeUpdate();
			trans.commit();
			if (i > 0)
				success = true;
		} catch (ServiceLocatorException e) {
			success = false;
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			// Roll Back if transaction failed
			trans.rollback();
			LOG.error("SQLException occurred in lockTagGroup", e);
			throw e;
		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt);
		}
		
		return success;
	}
	

	/**
	 * Locks the tag group for the user and sets its operation.
	 * 
	 * @param tagGroupId
	 * @param operation
	 * @param username
	 * @return true if the tag group was updated.
	 * @throws SQLException
	 */
	public static boolean lockTagGroup(long tagGroupId, String operation,
			String username) throws SQLException {
		boolean success = false;
		// Ids of zero or below return false. This variant leaves CHANGELISTID untouched.
		if(tagGroupId <= 0) return success;
		Timestamp now = new Timestamp((new Date()).getTime());
	    
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("UPDATE XMII_TAGGROUP SET LOCKEDBY=?, TAGGROUPOPERATION=?, " +
							"MODIFIED=?, MODIFIEDBY=? WHERE ID=?");
			
			stmt.setString(1, username);
			stmt.setString(2, operation);
			stmt.setTimestamp(3, now);
			stmt.setString(4, username);
			stmt.setLong(5, tagGroupId);
			int i = stmt.executeUpdate();
			trans.commit();
			if (i > 0)
				success = true;
		} catch (ServiceLocatorException e) {
			success = false;
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			// Roll Back if transaction failed
			trans.rollback();
			LOG.error("SQLException occurred in lockTagGroup", e);
			throw e;
		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt);
		}
		
		return success;
	}
	
	
	/**
	 * Locks the tag group for the user and sets its operation and change list.
	 * 
	 * @param tagGroupId
	 * @param operation
	 * @param username
	 * @param changelistid
	 * @return true if the tag group was updated.
	 * @throws SQLException
	 */
	public static boolean lockTagGroupWithChangeList(long tagGroupId, String operation,
			String username, long changelistid) throws SQLException {
		boolean success = false;
		// Performs the same update as lockTagGroupWithChangeListID.
		if(tagGroupId <= 0) return success;
		Timestamp now = new Timestamp((new Date()).getTime());
	    
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("UPDATE XMII_TAGGROUP SET LOCKEDBY=?, TAGGROUPOPERATION=?, " +
							"MODIFIED=?, MODIFIEDBY=?, CHANGELISTID=? WHERE ID=?");
			
			stmt.setString(1, username);
			stmt.setString(2, operation);
			stmt.setTimestamp(3, now);
			stmt.setString(4, username);
			stmt.setLong(5, changelistid);
			stmt.setLong(6, tagGroupId);
			int i = stmt.executeUpdate();
			trans.commit();
			if (i > 0)
				success = true;
		} catch (ServiceLocatorException e) {
			success = false;
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			// Roll Back if transaction failed
			trans.rollback();
			LOG.error("SQLException occurred in lockTagGroup", e);
			throw e;
		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt);
		}
		
		return success;
	}
	
	
	

	/**
	 * Creates a new tag group
	 * 
	 * @param parentGrpId
	 * @param name
	 * @param description
	 * @param nameSpace
	 * @param username
	 * @param tagGrpTypeId
	 * @return id of the new tag group.
	 * @throws SQLException
	 */
	public static long insertTagGroup(long parentGrpId, String name,
			String description, String nameSpace, String username, long tagGrpTypeId)
			throws SQLException {
		long tagGroupId = -1;
		Connection conn = null;
		PreparedStatement pstmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			Timestamp now = new Timestamp((new Date()).getTime());
			
			// get new tagGroupId
			tagGroupId = SequenceDAO.next(SequenceDAO.TAGGROUPID_SEQUENCE);
			
			// Build Insert Statement
			String sql = null;

			// New groups start locked by their creator, with operation NEW. Nothing is written to
			// MODIFIED or MODIFIEDBY.
			sql = "INSERT INTO XMII_TAGGROUP (ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY " +
					", CREATED, CREATEDBY, CATEGORYID, TAGGROUPOPERATION) VALUES (?, ?, ?, ? ,?, ?, ?, ?, ?, ?)";
			// The index is advanced before each set, so the bindings run from 1 to 10 in the same
			// order as the column list.
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			count++;
			pstmt.setLong(count, tagGroupId);
			count++;
			pstmt.setLong(count, parentGrpId);
			count++;
			pstmt.setString(count, name);
			count++;
			pstmt.setString(count, description);
			count++;
			pstmt.setString(count, nameSpace);
			count++;
			pstmt.setString(count, username);
			count++;
			pstmt.setTimestamp(count, now);
			count++;
			pstmt.setString(count, username);
			count++;
			pstmt.setLong(count, tagGrpTypeId);
			count++;
		    pstmt.setString(count, ETCOperations.NEW.getValue());
									
			pstmt.executeUpdate();
			trans.commit();
			
		} catch (ServiceLocatorException e) {
			// Neither failure path rolls back the transaction begun above. The caller sees -1 only
			// if the sequence call itself throws first.
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException t) {
			throw t;
		} finally {
			// Close connection and statement
			XMIIDataSource.close(conn, pstmt);
		}
		return tagGroupId;
	}
	
	
	/**
	 * This method checks whether the tag is locked by another user.
	 * 
	 * @param tagId - id of tag to be posted for changes.
	 * @param userName - user requested for changes.
	 * @return false if the tag is not locked by others.
	 * @throws SQLException
	 * @throws ETCValidationException if the tag is locked by others.
	 */
	public static boolean isTagLocked(long tagId, String userName)
			throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Build the connection object.
			conn = XMIIDataSource.getConnection();
			
			// Build the query.
			String sqlQuery = "SELECT NAME FROM XMII_TAG WHERE ID =? AND LOCKEDBY <> ?"; 

			// Build the statement.
			stmt = conn.prepareStatement(sqlQuery);

			stmt.setLong(1, tagId);
			stmt.setString(2, userName);

			// Execute the query
			rs = stmt.executeQuery();

			// Signals a lock held by others by throwing, never by returning true. The method
			// returns only false.
			if (rs.next()) {
				throw new ETCValidationException(
						"XMSG_TAG_LOCKED_BY_OTHERS", "Locked");
			}

		} catch (ServiceLocatorException e) {

			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagLocked", e);

			throw e;

		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt, rs);
		}

		return false;
	}

	
	
	/**
	 * This method checks whether the tag group is locked by another user.
	 * 
	 * @param tagGroupId - tag group id which is to be checked.
	 * @param userName - current user requested for update.
	 * @return false if not locked by others.
	 * @throws SQLException
	 * @throws ETCValidationException if the tag group is locked by others.
	 */
	public static boolean isTagGroupLocked(long tagGroupId, String userName)
			throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Build the connection object.
			conn = XMIIDataSource.getConnection();
			

			// Build the query.
			String sqlQuery = "SELECT NAME FROM XMII_TAGGROUP WHERE ID =? AND LOCKEDBY <> ?"; 

			// Build the statement.
			stmt = conn.prepareStatement(sqlQuery);

			stmt.setLong(1, tagGroupId);
			stmt.setString(2, userName);

			// Execute the query
			rs = stmt.executeQuery();

			if (rs.next()) {
				throw new ETCValidationException(
						"XMSG_TAGGROUP_LOCKED_BY_OTHERS");
			}

		} catch (ServiceLocatorException e) {

			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagGroupLocked", e);

			throw e;

		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt, rs);
		}

		return false;
	}
	
	
	
	/**
	 * This method checks whether the tag group is locked by others with its name space.
	 * 
	 * @param tagGroupNameSpace - namespace of tag group.
	 * @param userName - current user.
	 * @return - false if not locked by others.
	 * @throws SQLException
	 * @throws ETCValidationException if the tag group is locked by others.
	 */
	public static boolean isTagGroupLocked(String tagGroupNameSpace, String userName)
			throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Build the connection object.
			conn = XMIIDataSource.getConnection();

			// Build the query.
			String sqlQuery = "SELECT NAME FROM XMII_TAGGROUP WHERE NAMESPACE=? AND LOCKEDBY <> ?";
			
			// Build the statement.
			stmt = conn.prepareStatement(sqlQuery);

			stmt.setString(1, tagGroupNameSpace);
			stmt.setString(2, userName);

			// Execute the query
			rs = stmt.executeQuery();

			if (rs.next()) {
				throw new ETCValidationException("XMSG_TAGGROUP_LOCKED_BY_OTHERS", "Locked");
			}

		} catch (ServiceLocatorException e) {

			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagGroupLocked", e);

			throw e;

		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt, rs);
		}

		return false;
	}

	
	/**
	 * This method checks whether the tag is marked for deletion.
	 * 
	 * @param tagId - id of tag to be posted for changes.
	 * @return false if the tag is not marked for delete.
	 * @throws SQLException
	 * @throws ETCValidationException if the tag is marked for delete.
	 */
	public static boolean isTagDeleted(long tagId)
			throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Build the connection object.
			conn = XMIIDataSource.getConnection();
			
			// Build the query.
			String sqlQuery = "SELECT NAME FROM XMII_TAG WHERE ID=? AND TAGOPERATION=?";

			// Build the statement.
			stmt = conn.prepareStatement(sqlQuery);

			stmt.setLong(1, tagId);
			stmt.setString(2, ETCOperations.DELETE.getValue());

			// Execute the query
			rs = stmt.executeQuery();


			/* If the record exists then throw validation exception 
			 * because it is already marked for delete. 
			 */
			if (rs.next()) {
				throw new ETCValidationException(
						"XMSG_TAG_MARKED_FOR_DELETE", "Delete");
			}

		} catch (ServiceLocatorException e) {

			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagDeleted", e);

			throw e;

		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt, rs);
		}

		return false;
	}
	
	
	/**
	 * Checks whether the tag group exists and marked for deletion. 
	 * 
	 * @param tagGroupId - tag group id to be checked.
	 * @return false if it is not marked for delete.
	 * @throws SQLException
	 * @throws ETCValidationException if the tag group is marked for delete.
	 */
	public static boolean isTagGroupDeleted(long tagGroupId)
			throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Build the connection object.
			conn = XMIIDataSource.getConnection();
			

			// Build the query.
			String sqlQuery = "SELECT NAME FROM XMII_TAGGROUP WHERE ID=? AND TAGGROUPOPERATION=?"; 

			// Build the statement.
			stmt = conn.prepareStatement(sqlQuery);

			stmt.setLong(1, tagGroupId);
			stmt.setString(2, ETCOperations.DELETE.getValue());

			// Execute the query
			rs = stmt.executeQuery();


			/* If the record exists then throw validation exception 
			 * because it is already marked for delete. 
			 */
			if (rs.next()) {
				throw new ETCValidationException(
						"XMSG_TAGGROUP_MARKED_FOR_DELETE");
			}

		} catch (ServiceLocatorException e) {

			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagGroupDeleted", e);

			throw e;

		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt, rs);
		}

		return false;
	}
	
	
	/**
	 * This method checks whether the tag group exists and marked for deletion.
	 * @param tagGroupNewNameSpace
	 * @return false if it is not marked for delete.
	 * @throws SQLException
	 * @throws ETCValidationException if the tag group is marked for delete.
	 */
	public static boolean isTagGroupDeleted(String tagGroupNewNameSpace)
			throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Build the connection object.
			conn = XMIIDataSource.getConnection();
			
			// Build the query.
			String sqlQuery = "SELECT NAME FROM XMII_TAGGROUP WHERE NAMESPACE=? AND TAGGROUPOPERATION=?";

			// Build the statement.
			stmt = conn.prepareStatement(sqlQuery);

			stmt.setString(1, tagGroupNewNameSpace);
			stmt.setString(2, ETCOperations.DELETE.getValue());

			// Execute the query
			rs = stmt.executeQuery();

			/* If the record exists then throw validation exception 
			 * because it is already marked for delete. 
			 */
			if (rs.next()) {
				throw new ETCValidationException("XMSG_TAGGROUP_MARKED_FOR_DELETE", "Delete");
			}

		} catch (ServiceLocatorException e) {

			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagGroupDeleted", e);

			throw e;

		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt, rs);
		}

		return false;
	}

	
	
	/**
	 * This method checks whether there is an existing tag with the same name space
	 * 
	 * @param tagNewNameSpace
	 * @return false if no such tag exists.
	 * @throws SQLException 
	 * @throws ETCValidationException if such a tag exists.
	 */
	public static boolean isTagDuplicate(String tagNewNameSpace) throws SQLException, ETCValidationException {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Build the connection object.
			conn = XMIIDataSource.getConnection();
			
			// Build the query.
			String sqlQuery = "SELECT NAME FROM XMII_TAG WHERE NAMESPACE=?";

			// Build the statement.
			stmt = conn.prepareStatement(sqlQuery);

			stmt.setString(1, tagNewNameSpace);

			// Execute the query
			rs = stmt.executeQuery();

			if (rs.next()) {
				throw new ETCValidationException("XMSG_DUPLICATE_TAG");
			}
 
		} catch (ServiceLocatorException e) {

			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagDuplicate", e);

			throw e;

		} finally {
			// Return resources in a finally clause
			XMIIDataSource.close(conn, stmt, rs);
		}
		
		return false;
	}
}
