package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs read queries for tag groups and tags.
 */
public class ETCLiveDAO {

	/**
	 * Shared by all the static query methods in this class.
	 */
	private static Logger LOG = new Logger(ETCLiveDAO.class);

	
	/**
	 * This method returns All Tag Groups Under Specified Parent Tag Group
	 * @param parentGroupName
	 * @param namespace
	 * @param authCheckReq
	 * @throws SQLException
	 * @throws ETCValidationException 
	 */
	public static List<TagGroup> getTagGroups(String parentGroupName, String namespace, boolean authCheckReq) throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();

		long groupId = -1;

		try {
			conn = XMIIDataSource.getConnection();

			// The ID is looked up on every call, before the branch, even when both arguments are
			// empty and the root query does not use it.
			groupId = getTagGroupId(parentGroupName, namespace);
			
			StringBuffer query = new StringBuffer();
			// Both parent name and namespace empty means the root group: the query binds ID 1, not
			// a parent ID, so the result is at most the root row itself. The group ID looked up
			// above is ignored in this case.
			if ((StringUtil.isNullOrEmpty(parentGroupName) && StringUtil.isNullOrEmpty(namespace))) {
				query.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, CATEGORYID, SRCHKEYWORDS,")
					.append(" APPROVEDON, APPROVEDBY, APPLIEDON, APPLIEDBY, MAPPINGTYPE FROM XMII_TAGGROUP_ACT WHERE ID = ?");
				stmt = conn.prepareStatement(query.toString());
				stmt.setLong(1, 1);
			} else if (groupId < -1) {
				throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] { parentGroupName });
			} else {
				query.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, CATEGORYID, SRCHKEYWORDS,")
					.append(" APPROVEDON, APPROVEDBY, APPLIEDON, APPLIEDBY, MAPPINGTYPE FROM XMII_TAGGROUP_ACT TAGGROUP")
					.append(" WHERE PARENTID = ?");
				
				if(authCheckReq){
					User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
					// The EXISTS subquery keeps a group only if some authorization row for that
					// group has READPERM = 'Y'. It must correlate on TAGGROUP.ID, the alias given
					// in the FROM clause above.
					query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
					String grpsAsStr = user.getGroupsAsStr();
					if(!StringUtil.isNullOrEmpty(grpsAsStr)){
						// The user's group string is appended into the SQL text itself rather than
						// bound as a parameter, so it must already be a complete, quoted IN list.
						// When it is null or empty the restriction is dropped and any group with
						// read permission matches.
						query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
					}
					query.append(")");
				}
				query.append(" ORDER BY ID");

				stmt = conn.prepareStatement(query.toString());
				stmt.setLong(1, groupId);
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				groupList.add(populateGroup(rs));
			}

		} catch (ServiceLocatorException e) {
			// A lookup failure is rethrown as SQLException carrying only the message, so callers
			// handle a single exception type; the cause is kept only in the log.
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			// Runs on every path, including validation exceptions thrown after the connection was
			// opened. The statement and result set may still be null when it runs.
			XMIIDataSource.close(conn, stmt, rs);
		}

		return groupList;
	}

	/**
	 * This method returns All Tag Groups 
	 * 
	 * @param authCheckReq
	 * @throws SQLException
	 */
	public static List<TagGroup> getAllTagGroups(boolean authCheckReq) throws SQLException {
		TagGroup tagGroup = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();

		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE,CATEGORYID, SRCHKEYWORDS");
			query.append(",APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE FROM XMII_TAGGROUP_ACT TAGGROUP");
			if(authCheckReq){
				User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				query.append(" WHERE EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if(!StringUtil.isNullOrEmpty(grpsAsStr)){
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			query.append(" ORDER BY ID");

			stmt = conn.prepareStatement(query.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				tagGroup = populateGroup(rs);
				String ns = tagGroup.getNamespace();

				// The namespace is cut after its first slash, e.g. "Plant/Line1/Pump" becomes
				// "Line1/Pump". A namespace with no slash or a null namespace is stored unchanged.
				if (ns != null && ns.contains("/")) {
					ns = ns.substring(ns.indexOf("/") + 1);
				}
				tagGroup.setNamespace(ns);
				groupList.add(tagGroup);
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return groupList;
	}

	/**
	 * This method returns All Simplified Tag Groups 
	 * @param authCheckReq
	 * @throws SQLException
	 */
	public static List<TagGroup> getAllSimplifiedTagGroups(boolean authCheckReq) throws SQLException {
		TagGroup tagGroup = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();
		StringBuffer query = new StringBuffer();

		try {
			conn = XMIIDataSource.getConnection();
			query.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE FROM XMII_TAGGROUP_ACT TAGGROUP");
			if(authCheckReq){
				User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				query.append(" WHERE EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if(!StringUtil.isNullOrEmpty(grpsAsStr)){
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			// Rows come back ordered by the full stored namespace, before the prefix is stripped,
			// so the order can differ from a sort on the shortened values.
			query.append(" ORDER BY NAMESPACE");
			stmt = conn.prepareStatement(query.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				tagGroup = populateSimplifiedGroup(rs);
				String ns = tagGroup.getNamespace();

				if (ns != null && ns.contains("/")) {
					ns = ns.substring(ns.indexOf("/") + 1);
				}
				tagGroup.setNamespace(ns);
				groupList.add(tagGroup);
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return groupList;
	}
	
	/**
	 * This method returns All Simplified Tag Groups 
	 * @param authCheckReq
	 * @param user
	 * @throws SQLException
	 */
	public static List<TagGroup> getAllSimplifiedTagGroups(boolean authCheckReq, User user) throws SQLException {
		TagGroup tagGroup = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();
		StringBuffer query = new StringBuffer();

		try {
			conn = XMIIDataSource.getConnection();
			query.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE FROM XMII_TAGGROUP_ACT TAGGROUP");
			if(authCheckReq){
				query.append(" WHERE EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if(!StringUtil.isNullOrEmpty(grpsAsStr)){
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			query.append(" ORDER BY NAMESPACE");
			stmt = conn.prepareStatement(query.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				tagGroup = populateSimplifiedGroup(rs);
				String ns = tagGroup.getNamespace();
				if (ns != null && ns.contains("/")) {
					ns = ns.substring(ns.indexOf("/") + 1);
				}
				tagGroup.setNamespace(ns);
				groupList.add(tagGroup);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return groupList;
	}

	/**
	 * This method returns Simplified Tag Groups by Parent Tag Group Name (namespace)
	 * @param nameSpace
	 * @param authCheckReq
	 * @throws SQLException
	 */
	public static List<TagGroup> getSimplifiedTagGroupsByParentName(String nameSpace, boolean authCheckReq) throws SQLException {
		TagGroup tagGroup = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();

		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("SELECT MT.ID, MT.PARENTID, MT.NAME, MT.DESCRIPTION, MT.NAMESPACE ");
			query.append("FROM XMII_TAGGROUP_ACT MT WHERE MT.PARENTID = ");
			// The scalar subquery must match at most one row; a namespace shared by several groups
			// makes the database reject the statement. No match yields NULL, so PARENTID = NULL
			// selects nothing and the list is empty.
			query.append("(SELECT CT.ID FROM XMII_TAGGROUP_ACT CT WHERE CT.NAMESPACE = ?) ");
			if(authCheckReq){
				User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = MT.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if(!StringUtil.isNullOrEmpty(grpsAsStr)){
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			stmt = conn.prepareStatement(query.toString());
			stmt.setString(1, nameSpace);
			rs = stmt.executeQuery();
			// Namespaces are returned as stored, unlike the whole-catalog methods which strip the
			// first path segment.
			while (rs.next()) {
				tagGroup = populateSimplifiedGroup(rs);
				groupList.add(tagGroup);
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return groupList;
	}
	
	/**
	 * This method returns string group name for given tag group id and boolean
	 * variable set to true if user needs to be validated.
	 * 
	 * @param tagGroupId
	 * @param authCheckReq
	 * @return string group name
	 * @throws SQLException
	 */
	public static String getGroupName(long tagGroupId, boolean authCheckReq) throws SQLException {
		

		String groupName = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("SELECT NAME FROM XMII_TAGGROUP_ACT TAGGROUP WHERE ID =  ?  ");
			// An ID of -1 skips the authorization clause, so the lookup then runs without any
			// permission filter.
			if(authCheckReq && tagGroupId != -1) {
				User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if(!StringUtil.isNullOrEmpty(grpsAsStr)){
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			stmt = conn.prepareStatement(query.toString());
			stmt.setLong(1, tagGroupId);
			rs = stmt.executeQuery();
			// Returns null when no row matches or when the user lacks read permission; the two
			// cases cannot be told apart.
			if (rs.next()) {
				groupName = rs.getString(1);
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return groupName;
	}
	
	/**
	 * This method returns string group name for given tag group id and boolean
	 * variable set to true if user needs to be validated. The check uses the
	 * groups of the given user.
	 * @param tagGroupId
	 * @param authCheckReq
	 * @param user
	 * @throws SQLException
	 */
	public static String getGroupName(long tagGroupId, boolean authCheckReq, User user) throws SQLException {
		
		String groupName = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("SELECT NAME FROM XMII_TAGGROUP_ACT TAGGROUP WHERE ID =  ?  ");
			// Same as the variant above, except the authorization groups come from the user
			// argument.
			if(authCheckReq && tagGroupId != -1) {
				query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if(!StringUtil.isNullOrEmpty(grpsAsStr)){
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			stmt = conn.prepareStatement(query.toString());
			stmt.setLong(1, tagGroupId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				groupName = rs.getString(1);
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return groupName;
	}
	/**
	 * This method returns all Tags for a Tag Group
	 * 
	 * @param group
	 * @param namespace
	 * @param dataServer
	 * @param authCheckReq
	 * @param permission
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static List<Tag> getTags(String group, String namespace, String dataServer, boolean authCheckReq, String permission) throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Tag> tagList = new ArrayList<Tag>();

		// The default of 1 is the root group; it is used as is only when both group and namespace
		// are empty.
		long groupId = 1;

		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer query = new StringBuffer();
			// The root branch applies no authorization check even when authCheckReq is true; only
			// the data server filter is added.
			if (StringUtil.isNullOrEmpty(namespace) && StringUtil.isNullOrEmpty(group)) {
				query.append("SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,")
						.append("SRCHKEYWORDS,CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,")
						.append("APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG_ACT WHERE TAGGROUPID = ?");

				// SERVERNAME is always parameter 2, because it is the only placeholder added after
				// TAGGROUPID.
				if (!StringUtil.isNullOrEmpty(dataServer)) {
					query.append(" AND SERVERNAME = ?");
				}
				query.append(" ORDER BY ID");

				stmt = conn.prepareStatement(query.toString());
				stmt.setLong(1, groupId);

				if (!StringUtil.isNullOrEmpty(dataServer)) {
					stmt.setString(2, dataServer);
				}
			} else {
				groupId = getTagGroupId(group, namespace);
				// Unlike getTagGroups, this method rejects exactly -1 as an unknown group.
				if(groupId == -1) {
					throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] { group });
				}
				else {
					query.append("SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,")
							.append("SRCHKEYWORDS,CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,")
							.append("APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG_ACT TAG WHERE TAGGROUPID = ?");

					if (!StringUtil.isNullOrEmpty(dataServer)) {
						query.append(" AND SERVERNAME = ?");
					}
					if(authCheckReq){
						User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
						// The permission is checked on the tag's own group through TAG.TAGGROUPID,
						// not on any parent group.
						query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND ");
						// Any permission value other than "execute" or "read" leaves the clause
						// ending in "AND " followed by the group filter or ")", which makes
						// invalid SQL. A null permission throws NullPointerException while
						// authCheckReq is true.
						if(permission.equals("execute")){
							query.append("EXECUTEPERM = 'Y' ");
						}else if(permission.equals("read")){
							query.append("READPERM = 'Y' ");
						}
						String grpsAsStr = user.getGroupsAsStr();
						if(!StringUtil.isNullOrEmpty(grpsAsStr)){
							query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
						}
						query.append(")");
					}
					query.append(" ORDER BY ID");
		
					stmt = conn.prepareStatement(query.toString());
					stmt.setLong(1, groupId);
		
					if (!StringUtil.isNullOrEmpty(dataServer)) {
						stmt.setString(2, dataServer);
					}
				}
			}

				rs = stmt.executeQuery();
				while (rs.next()) {
					tagList.add(populateTag(rs));
				}
			

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return tagList;
	}
	
	/**
	 * This method returns All Tags
	 * @param authCheckReq
	 * @throws SQLException
	 */
	public static List<Tag> getAllTags(boolean authCheckReq) throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		StringBuffer query = new StringBuffer();
		try {
			conn = XMIIDataSource.getConnection();
			query.append("SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,SRCHKEYWORDS");
			// No ORDER BY is added, so the row order is whatever the database returns.
			query.append(",CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG_ACT TAG");
			if(authCheckReq){
				User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				query.append(" WHERE EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if(!StringUtil.isNullOrEmpty(grpsAsStr)){
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}

			stmt = conn.prepareStatement(query.toString());

			rs = stmt.executeQuery();

			while (rs.next()) {
				tagList.add(populateTag(rs));
			}

		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return tagList;
	}

}
