/*
 * Reads and writes the active tag catalog: tag groups in XMII_TAGGROUP_ACT, tags in XMII_TAG_ACT,
 * their property set links and properties, and the uppercase search tables XMII_TAGGRP_ACT_ST and
 * XMII_TAG_ACT_ST that serve the case-insensitive lookups. Most public methods take their own
 * connection from XMIIDataSource, assemble SQL text, bind placeholders in the order the clauses
 * were appended, and close resources in a finally block. Rows are mapped by position through
 * populateTag, populateGroup and their reduced variants, and the full variants run further queries
 * per row for categories, node admin, authorization and properties. Read checks add an EXISTS
 * subquery on XMII_TAGG_AUTH_ACT limited to the groups of the cached logged-in user or of a passed
 * User. The insert, update and delete methods run inside a JTAHandler transaction and hand their
 * connection to private helpers, while getTagId and getTagGroupId return -1 on a miss and many
 * callers branch on that value.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.rpco.PICNode;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeListLog;
import com.sap.xmii.tagcatalog.objects.GroupSearchFilter;
import com.sap.xmii.tagcatalog.objects.PermissionMode;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import com.sap.xmii.tagcatalog.util.ETCConstants;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs read queries for tag groups and tags.
 *
 * Builds the tag search as one dynamic SQL statement. Each optional filter appends a clause and
 * binds its parameter later, so the binding block must check the same conditions in the same order
 * as the clause-building block.
 *
 * Lookups against the active tag and tag group tables. Each query is assembled as SQL text, and
 * its placeholders are then bound in the same order they were appended.
 */
public class ETCLiveDAO {

	/**
	 * Shared logger for the class; datasource lookup failures and SQL errors are logged here
	 * before they are rethrown to the caller as SQLException.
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

		// Starts at -1, the value getTagGroupId returns when no group matches or when both the
		// name and the namespace are empty.
		long groupId = -1;

		try {
			conn = XMIIDataSource.getConnection();

			// The lookup runs before the branch below, so it also runs when both arguments are
			// empty; in that case getTagGroupId returns -1 without preparing any query.
			groupId = getTagGroupId(parentGroupName, namespace);
			
			StringBuffer query = new StringBuffer();
			// With neither a parent name nor a namespace given, the query returns only the group
			// whose ID is 1, bound as a literal below, instead of the children of a resolved
			// parent.
			if ((StringUtil.isNullOrEmpty(parentGroupName) && StringUtil.isNullOrEmpty(namespace))) {
				query.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, CATEGORYID, SRCHKEYWORDS,")
					.append(" APPROVEDON, APPROVEDBY, APPLIEDON, APPLIEDBY, MAPPINGTYPE FROM XMII_TAGGROUP_ACT WHERE ID = ?");
				stmt = conn.prepareStatement(query.toString());
				stmt.setLong(1, 1);
			} else if (groupId < -1) {
				// Reached only when the resolved id is below -1; the unresolved parent name is
				// passed as the message argument of INVALID_GROUP_NAME.
				throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] { parentGroupName });
			} else {
				// Lists the direct children of the resolved group, that is rows whose PARENTID
				// equals the looked-up id, optionally narrowed by the read-permission subquery and
				// always ordered by ID.
				query.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, CATEGORYID, SRCHKEYWORDS,")
					.append(" APPROVEDON, APPROVEDBY, APPLIEDON, APPLIEDBY, MAPPINGTYPE FROM XMII_TAGGROUP_ACT TAGGROUP")
					.append(" WHERE PARENTID = ?");
				
				if(authCheckReq){
					// The unique name of the logged-in user is taken from UMFactory's logon
					// authenticator and resolved through the user cache; the resulting User
					// supplies the groups for the permission filter.
					User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
					// The EXISTS subquery keeps a group only when XMII_TAGG_AUTH_ACT holds a row
					// for that group with READPERM 'Y'; the closing parenthesis is appended after
					// the optional group restriction.
					query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
					// The groups string is placed directly between the parentheses of the IN list,
					// so its text has to form a valid SQL value list; when it is null or empty no
					// USERGROUP restriction is added and any authorization row with READPERM 'Y'
					// counts.
					String grpsAsStr = user.getGroupsAsStr();
					if(!StringUtil.isNullOrEmpty(grpsAsStr)){
						query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
					}
					query.append(")");
				}
				// ORDER BY is appended after the permission clause so it closes the statement in
				// both the checked and unchecked variants.
				query.append(" ORDER BY ID");

				stmt = conn.prepareStatement(query.toString());
				// This branch has exactly one placeholder, because the authorization clause
				// contributes none; the resolved group id fills PARENTID.
				stmt.setLong(1, groupId);
			}

			// Each row is mapped by populateGroup, which also runs queries for category, node
			// admin, authorization and property sets, so a large child list costs several queries
			// per group.
			rs = stmt.executeQuery();
			while (rs.next()) {
				groupList.add(populateGroup(rs));
			}

		} catch (ServiceLocatorException e) {
			// A failure to obtain the datasource is logged and rethrown as SQLException, so
			// callers only see SQLException or ETCValidationException.
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			// Closes connection, statement and result set whichever branch was taken, including
			// when the validation exception left the statement unprepared.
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
			// The twelve columns are in the exact order populateGroup reads by position; adding or
			// moving a column here requires the same change there.
			query.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE,CATEGORYID, SRCHKEYWORDS");
			query.append(",APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE FROM XMII_TAGGROUP_ACT TAGGROUP");
			// Without authCheckReq every group row is returned, with no WHERE clause at all.
			if(authCheckReq){
				User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				// Here the permission subquery opens the WHERE clause, because no other condition
				// precedes it.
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
				// populateGroup sets the namespace from column 5; it is shortened just below
				// before the group is added.
				tagGroup = populateGroup(rs);
				String ns = tagGroup.getNamespace();

				// Drops everything up to and including the first '/', e.g. 'Root/Area/Line'
				// becomes 'Area/Line'; a null namespace or one without '/' is kept unchanged.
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
			// Selects only the five columns populateSimplifiedGroup reads, so no category, admin
			// or property queries run per row, which keeps full listings cheap.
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
			// Sorting is on the stored full NAMESPACE, before the first segment is removed in
			// Java, so groups of one subtree stay together in the result.
			query.append(" ORDER BY NAMESPACE");
			stmt = conn.prepareStatement(query.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				tagGroup = populateSimplifiedGroup(rs);
				String ns = tagGroup.getNamespace();

				// Same shortening as getAllTagGroups: 'Root/Area' becomes 'Area', and a namespace
				// without '/' stays as it is.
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
			// Identical to the other overload, except that the permission groups come from the
			// User argument instead of the logged-in user; with authCheckReq true the user must be
			// non-null because getGroupsAsStr is called on it.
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
				// The first namespace segment is removed here as well, e.g. 'Root/Area/Line' is
				// returned as 'Area/Line'.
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
			// Returns the direct children of the group whose NAMESPACE equals the argument
			// exactly; the scalar subquery supplies that group's ID, so an unknown namespace
			// simply yields no rows.
			query.append("SELECT MT.ID, MT.PARENTID, MT.NAME, MT.DESCRIPTION, MT.NAMESPACE ");
			query.append("FROM XMII_TAGGROUP_ACT MT WHERE MT.PARENTID = ");
			// The comparison uses the stored NAMESPACE column rather than the uppercase search
			// table, and the argument is bound without case conversion.
			query.append("(SELECT CT.ID FROM XMII_TAGGROUP_ACT CT WHERE CT.NAMESPACE = ?) ");
			if(authCheckReq){
				User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				// MT.ID is each returned child, so read permission is checked per child group
				// rather than on the parent named by the namespace.
				query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = MT.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if(!StringUtil.isNullOrEmpty(grpsAsStr)){
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			// No ORDER BY is appended here, so the order of the returned groups is whatever the
			// database delivers.
			stmt = conn.prepareStatement(query.toString());
			stmt.setString(1, nameSpace);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Only the basic five fields are mapped, and unlike the other simplified listings
				// the namespace is returned in full.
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
		

		// Stays null when no row matches the id or when the permission clause filters the row out.
		String groupName = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("SELECT NAME FROM XMII_TAGGROUP_ACT TAGGROUP WHERE ID =  ?  ");
			// An id of -1 skips the permission clause entirely; the query still runs with ID bound
			// to -1.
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
			// Only the first row is read, taking the NAME from column 1.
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
			// Same as the other overload, with the permission groups taken from the given User
			// instead of the logged-in user; the user is used only when authCheckReq is true and
			// the id is not -1.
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

		// Starts at 1, the group id used by the first branch when neither a group nor a namespace
		// is given.
		long groupId = 1;

		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer query = new StringBuffer();
			// With no group name and no namespace, the tags directly under group 1 are listed, and
			// this branch adds no permission clause even when authCheckReq is true.
			if (StringUtil.isNullOrEmpty(namespace) && StringUtil.isNullOrEmpty(group)) {
				query.append("SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,")
						.append("SRCHKEYWORDS,CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,")
						.append("APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG_ACT WHERE TAGGROUPID = ?");

				// The optional data server clause adds a second placeholder; the binding below
				// tests the same condition, so index 2 is set only when the clause exists.
				if (!StringUtil.isNullOrEmpty(dataServer)) {
					query.append(" AND SERVERNAME = ?");
				}
				query.append(" ORDER BY ID");

				stmt = conn.prepareStatement(query.toString());
				stmt.setLong(1, groupId);

				// Mirrors the clause test above, keeping placeholder index 2 in step with the SQL
				// text.
				if (!StringUtil.isNullOrEmpty(dataServer)) {
					stmt.setString(2, dataServer);
				}
			} else {
				// Resolves the group by name, by namespace, or by both through the uppercase
				// search table.
				groupId = getTagGroupId(group, namespace);
				// A lookup miss (-1) is reported as INVALID_GROUP_NAME with the group name as
				// message argument, before any tag query is prepared.
				if(groupId == -1) {
					throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] { group });
				}
				else {
					query.append("SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,")
							.append("SRCHKEYWORDS,CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,")
							.append("APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG_ACT TAG WHERE TAGGROUPID = ?");

					// The data server clause is appended before the permission subquery, so its
					// placeholder is always index 2 when present.
					if (!StringUtil.isNullOrEmpty(dataServer)) {
						query.append(" AND SERVERNAME = ?");
					}
					if(authCheckReq){
						// The logged-in user is resolved from the user cache only in this branch,
						// so an anonymous call without authCheckReq does not touch the user cache.
						User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
						// The subquery matches the tag's TAGGROUPID, so the permission checked is
						// the one held on the group that owns each tag.
						query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND ");
						// permission selects the flag: 'execute' requires EXECUTEPERM 'Y' and
						// 'read' requires READPERM 'Y'; permission must be non-null when
						// authCheckReq is true, since equals is called on it.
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
					// Group id always takes index 1; the permission subquery has no placeholders,
					// so the data server keeps index 2.
					stmt.setLong(1, groupId);
		
					if (!StringUtil.isNullOrEmpty(dataServer)) {
						stmt.setString(2, dataServer);
					}
				}
			}

				// Executed for both branches; each row is mapped by populateTag, which runs
				// further queries per tag.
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
			// The 22 columns are in the order populateTag reads by position; every query handed to
			// populateTag in this class selects them in this same order.
			query.append("SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,SRCHKEYWORDS");
			query.append(",CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG_ACT TAG");
			// Without authCheckReq the query has no WHERE clause and no ORDER BY, returning every
			// active tag.
			if(authCheckReq){
				User user= UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				// The permission subquery starts the WHERE clause here and checks the group that
				// owns each tag.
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

    /**
     * Finds tags whose uppercase name or uppercase description matches searchInput with LIKE,
     * optionally on one data server and optionally filtered by read permission on the owning
     * group. searchInput is bound unchanged to both LIKE placeholders, so the caller supplies any
     * '%' wildcards and the uppercase form, e.g. '%PUMP%' matches names containing PUMP.
     */
    public static List<Tag> searchTagsForDataserver(String searchInput, String dataServer, boolean authCheckReq)
            throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Tag> tagList = new ArrayList<>();
        StringBuffer query = new StringBuffer();

        try {
            conn = XMIIDataSource.getConnection();

            query.append(
                    "SELECT A.ID, A.NAME, A.DESCRIPTION, A.NAMESPACE, A.TAGGROUPID, A.SERVERNAME, A.TAGALIAS, A.SRCHTAGNAMESPACE, A.SRCHKEYWORDS, ");
            query.append(
                    "A.CATEGORYID, A.CREATED, A.CREATEDBY, A.MODIFIED, A.MODIFIEDBY, A.ISINACTIVE, A.APPROVEDON, A.APPROVEDBY, ");
            query.append("A.APPLIEDON, A.APPLIEDBY, A.MAPPINGTYPE, A.FULL_KPI_PATH, A.TRX_PATH ");
            // B is the uppercase search table joined on ID; the parentheses keep the OR of name
            // and description from absorbing the conditions appended after it.
            query.append(
                    "FROM XMII_TAG_ACT A, XMII_TAG_ACT_ST B WHERE (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) AND A.ID = B.ID");
            // The optional data server clause compares the stored SERVERNAME exactly and adds
            // placeholder 3.
            if (!StringUtil.isNullOrEmpty(dataServer)) {
                query.append(" AND A.SERVERNAME = ?");
            }

            if (authCheckReq) {
                User user = UserCache.getInstance().getUserFromCache(
                        UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
                // A.TAGGROUPID links each tag to the authorization rows of its owning group.
                query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = A.TAGGROUPID AND READPERM = 'Y' ");
                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                query.append(")");
            }

            stmt = conn.prepareStatement(query.toString());
            // The same input fills both the name and the description pattern.
            stmt.setString(1, searchInput);
            stmt.setString(2, searchInput);

            // Index 3 is bound only when the SERVERNAME clause was appended above, under the same
            // condition.
            if (!StringUtil.isNullOrEmpty(dataServer)) {
                stmt.setString(3, dataServer);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Each matching row is mapped by populateTag with its further per-tag queries.
                tagList.add(populateTag(rs));
            }
        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return tagList;
    }

    /**
     * Finds tag groups whose uppercase name or uppercase description matches searchInput with
     * LIKE, optionally limited to groups the logged-in user may read; the input is bound as given
     * to both placeholders, so the caller provides wildcards and the uppercase form.
     */
    public static List<TagGroup> searchTagGroups(String searchInput, boolean authCheckReq) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<TagGroup> tagGroupList = new ArrayList<>();
        StringBuffer query = new StringBuffer();

        try {
            conn = XMIIDataSource.getConnection();
            query.append("SELECT A.ID, A.PARENTID, A.NAME, A.DESCRIPTION, A.NAMESPACE, ");
            query.append(
                    "A.CATEGORYID, A.SRCHKEYWORDS, A.APPROVEDON, A.APPROVEDBY, A.APPLIEDON, A.APPLIEDBY, A.MAPPINGTYPE ");
            // The uppercase search table is joined on ID, and the parentheses keep the OR separate
            // from the join and permission conditions.
            query.append(
                    "FROM XMII_TAGGROUP_ACT A, XMII_TAGGRP_ACT_ST B WHERE (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) AND A.ID = B.ID");

            if (authCheckReq) {
                User user = UserCache.getInstance().getUserFromCache(
                        UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
                // Here the permission row is matched against the group's own ID rather than a
                // parent or owning group.
                query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = A.ID AND READPERM = 'Y' ");
                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                query.append(")");
            }

            stmt = conn.prepareStatement(query.toString());
            stmt.setString(1, searchInput);
            stmt.setString(2, searchInput);

            rs = stmt.executeQuery();

            while (rs.next()) {
                // Each row is mapped by populateGroup, which issues further queries for category,
                // admin, authorization and properties.
                tagGroupList.add(populateGroup(rs));
            }
        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return tagGroupList;
    }

    /**
     * This method populates tag details.
     * 
     * @param rs
     *            ResultSet positioned on the tag row
     * @return {@link Tag}
     * @throws SQLException
     */
    private static Tag populateTag(ResultSet rs) throws SQLException {
        // Maps the current row by column position; callers must have selected the 22 tag columns
        // in the order used by getAllTags and must leave the cursor on the row.
        Tag tag = new Tag();
        // Columns 1 to 8 are the id, name, description, namespace, owning group id, server name,
        // alias and server namespace.
        tag.setId(rs.getLong(1));
        tag.setName(rs.getString(2));
        tag.setDescription(rs.getString(3));
        tag.setNamespace(rs.getString(4));
        tag.setTagGroupId(rs.getLong(5));
        tag.setServername(rs.getString(6));
        tag.setTagAlias(rs.getString(7));
        tag.setServerNameSpace(rs.getString(8));
        // Stored keywords begin with the ';' that insertTag prepends, so the first character is
        // dropped; e.g. ';pump;valve' becomes 'pump;valve', and null or empty values are left as
        // they are.
        String srchKeyWords = rs.getString(9);
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1);
        }
        tag.setSearchKeywords(srchKeyWords);
        tag.setCategoryId(rs.getLong(10));
        try {
            // The category is looked up with a null first argument and the tag's category id; when
            // a category is found, its name and icon path are copied onto the tag.
            Category tagType = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId());
            if (tagType != null) {
                tag.setCategoryName(tagType.getName());
                tag.setCategoryIcon(tagType.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }
        tag.setCreated(rs.getTimestamp(11));
        tag.setCreatedBy((rs.getString(12)));
        tag.setModified(rs.getTimestamp(13));
        tag.setModifiedBy((rs.getString(14)));
        // ISINACTIVE is stored as text and read through Boolean.parseBoolean, so only 'true' in
        // any letter case gives true and null or other text gives false.
        tag.setInactive(Boolean.parseBoolean(rs.getString(15)));
        tag.setApprovedOn(rs.getTimestamp(16));
        tag.setApprovedBy((rs.getString(17)));
        tag.setAppliedOn(rs.getTimestamp(18));
        tag.setAppliedBy((rs.getString(19)));
        // MAPPINGTYPE is read as a short and compared below with ETCConstants.VIRTUAL_METER_MAPPED
        // to decide which extra data to load.
        tag.setMappingType(rs.getShort(20));

        // A non-empty KPI path triggers dimension and expression lookups in TagKpiDimLiveDAO keyed
        // by tag id; a null or empty path is normalized to the empty string.
        String kpiPath = rs.getString(21);
        if (!StringUtil.isNullOrEmpty(kpiPath)) {
            tag.setKpiPath(kpiPath);
            long tagId = tag.getId();
            tag.setKpiDimensions(TagKpiDimLiveDAO.getAllDimensions(tagId));
            // The tag id expression is loaded only for virtual meter mapped tags, while the
            // virtual expression on the next line is loaded for every tag that has a KPI path.
            if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
                tag.setTagIdExpression(TagKpiDimLiveDAO.getTagIdExpression(tagId));
            }
            tag.setVirtualExpression(TagKpiDimLiveDAO.getVritualExpression(tagId));
        } else {
            tag.setKpiPath("");
        }
        // The transaction path and its parameters are read only for virtual meter mapped tags; for
        // other mapping types column 22 is not read and the transaction path keeps the Tag's
        // default.
        if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
            long tagId = tag.getId();
            // TRX_PATH is column 22, the last one of the standard tag layout.
            String transactionPath = rs.getString(22);

            if (!StringUtil.isNullOrEmpty(transactionPath)) {
                tag.setTransactionPath(transactionPath);
                tag.setVirtualTagTransactionParameters(VirtualTagTransactionLiveDAO.getVirtualTransactionParameters(tagId));
            } else {
                tag.setTransactionPath("");
            }
        }
        // Keeps the description as loaded so later code can compare an edited description against
        // it.
        tag.setPreviousDesc(tag.getDescription());
        try {
            // Custom properties are loaded by name and namespace, which resolves the tag id again
            // through getTagId; the CUSTOM name is the only property type that method accepts.
            tag.setCustomPropertiesList(getPropertiesForTag(tag.getName(), tag.getNamespace(),
                    ETCTagPropertyType.CUSTOM.getName()));
        // The list is cleared before filling, so the standard property sets are replaced rather
        // than appended to whatever the new Tag already held.
        tag.getStandardPropSetList().clear();
            // For each property set linked to the tag, its properties are loaded by set name; this
            // costs one getTagId, one set-id lookup and one property query per set.
            for (CatalogObjectPropertySet propertyset : getPropertySetsForTag(tag.getName(), tag.getNamespace())) {
            propertyset.setPropertiesList(getStandardPropertiesForTag(tag.getName(), tag.getNamespace(),
                        propertyset.getName()));
            tag.getStandardPropSetList().add(propertyset);
        }
        } catch (ETCValidationException e) {
            // Property loading failures are logged and rethrown as SQLException; the second
            // constructor argument is the SQL state, so the original message is reachable through
            // getSQLState.
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        } catch (IOException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        }

        return tag;
    }

    /**
     * This method retrieves details of a specified tagGroup
     * 
     * @param tagGroupId
     * @return {@link TagGroup}
     * @throws SQLException
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws ETCValidationException
     */
    public static TagGroup getTagGroupDetails(long tagGroupId)
            throws SQLException, ETCValidationException, IOException, ClassNotFoundException {
        // Only the connection is handed to close in finally; the statement and result set are
        // local to the try block.
        Connection con = null;
        TagGroup tagGroup = null;
        try {
            con = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            // Twelve columns in the order populateGroup reads them by position.
            sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,CATEGORYID, SRCHKEYWORDS,")
                    .append("APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE ")
                    .append("FROM XMII_TAGGROUP_ACT WHERE ID = ?");

            PreparedStatement ps = con.prepareStatement(sqlQuery.toString());
            ps.setLong(1, tagGroupId);

            ResultSet rs = ps.executeQuery();
            // Leaves the result null when no group has this id; at most the first row is mapped.
            if (rs.next()) {
                tagGroup = populateGroup(rs);
            }

        } catch (ServiceLocatorException e) {
            // Datasource failures become SQLException, while the property-related exceptions
            // declared by the method pass through from populateGroup's callees.
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(con);
        }
        return tagGroup;
    }

    /**
     * This method populates TagGroup.
     * 
     * @param rs
     *            ResultSet
     * @return {@link TagGroup}
     * @throws SQLException
     */
    private static TagGroup populateGroup(ResultSet rs) throws SQLException {
        // Maps the current row by position; callers must select the twelve group columns in the
        // order used by getAllTagGroups.
        TagGroup tagGroup = new TagGroup();

        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(rs.getString(4));
        tagGroup.setNamespace(rs.getString(5));
        // Column 6 is CATEGORYID, kept as the group type id and used in the category lookup that
        // follows.
        tagGroup.setTagGroupTypeId(rs.getLong(6));
        try {
            // When a category exists for the id, its name becomes the group type name and its icon
            // path the category icon.
            Category groupType = CategoryManager.getTagGroupTypeDetails(null, tagGroup.getTagGroupTypeId());
            if (groupType != null) {
                tagGroup.setTagGroupTypeName(groupType.getName());
                tagGroup.setCategoryIcon(groupType.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }
        // The leading ';' written on insert is removed, as in populateTag; e.g. ';area;line'
        // becomes 'area;line'.
        String srchKeyWords = rs.getString(7);
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1);
        }
        tagGroup.setSearchKeywords(srchKeyWords);
        tagGroup.setApprovedOn(rs.getTimestamp(8));
        tagGroup.setApprovedBy((rs.getString(9)));
        tagGroup.setAppliedOn(rs.getTimestamp(10));
        tagGroup.setAppliedBy((rs.getString(11)));
        // Column 12 is the mapping type, the last column of this layout.
        tagGroup.setMappingType(rs.getShort(12));

        // Node admin and authorization come from their own DAOs, adding two queries for every
        // group mapped.
        tagGroup.setNodeAdmin(NodeAdminLiveDAO.getNodeAdmin(tagGroup.getId()));
        tagGroup.setNodeAuthorization(TagGroupAuthorizationLiveDAO.getTagGroupAuthorization(tagGroup.getId()));
        try {
            // Property set id 0 selects the group's custom properties, those stored without a set.
            tagGroup.setCustomPropertiesList(getPropertiesForGroupNode(tagGroup.getName(), tagGroup.getNamespace(), 0));
        // Cleared first so the sets loaded below replace, rather than add to, the list the new
        // TagGroup holds.
        tagGroup.getStandardPropSetList().clear();
            // getPropertySetsForGroupNode already fills each set through
            // populateSetWithProperties; setPropertiesList then replaces that list with the one
            // from getPropertiesForGroupNode, which also carries old values from PropertyDAO.
            for (CatalogObjectPropertySet propertyset : getPropertySetsForGroupNode(tagGroup.getName(), tagGroup.getNamespace())) {
            propertyset.setPropertiesList(getPropertiesForGroupNode(tagGroup.getName(), tagGroup.getNamespace(),
                        propertyset.getSetid()));
            tagGroup.getStandardPropSetList().add(propertyset);
        }
        } catch (IOException e) {
            // Property loading failures are logged and rethrown as SQLException with the original
            // message passed as the SQL state argument.
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        }
        return tagGroup;
    }

    /**
     * This method populates the basic fields of a TagGroup.
     * 
     * @param rs
     *            ResultSet
     * @return {@link TagGroup}
     * @throws SQLException
     */
    private static TagGroup populateSimplifiedGroup(ResultSet rs) throws SQLException {
        // Sets only id, parent id, name, description and namespace from the first five columns and
        // runs no further queries, which suits large listings.
        TagGroup tagGroup = new TagGroup();

        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(rs.getString(4));
        tagGroup.setNamespace(rs.getString(5));

        return tagGroup;
    }

    /**
     * This method populates TagGroup details.
     * 
     * @param rs
     *            ResultSet
     * @return {@link TagGroup}
     * @throws SQLException
     */
    private static TagGroup populateGroupDetails(ResultSet rs) throws SQLException {
        // Reads a sixteen-column layout that differs from populateGroup's; it matches only the
        // query in getTagGroupDetails(String, String, boolean).
        TagGroup tagGroup = new TagGroup();

        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(rs.getString(4));
        tagGroup.setNamespace(rs.getString(5));
        // Category lookup as in populateGroup: name and icon are copied when a category exists for
        // the id.
        tagGroup.setTagGroupTypeId(rs.getLong(6));
        try {
            Category groupType = CategoryManager.getTagGroupTypeDetails(null, tagGroup.getTagGroupTypeId());
            if (groupType != null) {
                tagGroup.setTagGroupTypeName(groupType.getName());
                tagGroup.setCategoryIcon(groupType.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }
        // The leading ';' added on insert is stripped from the keywords.
        String srchKeyWords = rs.getString(7);
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1);
        }
        tagGroup.setSearchKeywords(srchKeyWords);
        // Columns 8 to 11 hold CREATED, CREATEDBY, MODIFIED and MODIFIEDBY, which shifts approval,
        // apply data and mapping type to columns 12 to 16 compared with populateGroup.
        tagGroup.setCreated(rs.getTimestamp(8));
        tagGroup.setCreatedBy((rs.getString(9)));
        tagGroup.setModified(rs.getTimestamp(10));
        tagGroup.setModifiedBy((rs.getString(11)));
        tagGroup.setApprovedOn(rs.getTimestamp(12));
        tagGroup.setApprovedBy((rs.getString(13)));
        tagGroup.setAppliedOn(rs.getTimestamp(14));
        tagGroup.setAppliedBy((rs.getString(15)));
        tagGroup.setMappingType(rs.getShort(16));
        // Remembers the description as loaded so an edit can be compared against it later.
        tagGroup.setPreviousDesc(tagGroup.getDescription());

        // Node admin and authorization are loaded here, but properties are not; the calling method
        // attaches property sets and custom properties afterwards.
        tagGroup.setNodeAdmin(NodeAdminLiveDAO.getNodeAdmin(tagGroup.getId()));
        tagGroup.setNodeAuthorization(TagGroupAuthorizationLiveDAO.getTagGroupAuthorization(tagGroup.getId()));
        return tagGroup;
    }

    /**
     * This method returns property sets associated with a tag
     * 
     * @param tagName
     *            Tag Name
     * @param namespace
     *            Namespace of the tag
     * @return {@link List} property sets of the tag, empty if the tag is not found
     * 
     * @throws SQLException
     */
    public static List<CatalogObjectPropertySet> getPropertySetsForTag(String tagName, String namespace)
            throws SQLException {
        // Returned empty when the tag is unknown or has no linked sets.
        List<CatalogObjectPropertySet> propSetList = new ArrayList<>();
        PreparedStatement pst = null;
        Connection conn = null;
        // Set from getTagId below; -1 there means the name and namespace did not resolve to a tag.
        long tagId = 0;

        try {
            // The connection is taken before the tag lookup, which opens a connection of its own.
            conn = XMIIDataSource.getConnection();
            // get the tag id from name
            tagId = ETCLiveDAO.getTagId(tagName, namespace);

            // An unknown tag gives an empty list instead of an error; the connection opened above
            // is still closed in finally.
            if (tagId == -1) {
                return propSetList;
            }
            // get the property Sets which are associated with the tag
            pst = conn.prepareStatement(
                    "SELECT a.PROPERTYSETID, b.NAME, b.DESCRIPTION, a.CATEGORYID FROM XMII_TAG_PSET_ACT a, XMII_ETCPROPSETS b where a.PROPERTYSETID=b.ID and a.TAGID= ?");
            // Links in XMII_TAG_PSET_ACT are joined to the set definitions in XMII_ETCPROPSETS to
            // obtain each set's name and description.
            pst.setLong(1, tagId);
            ResultSet rs = pst.executeQuery();
            CatalogObjectPropertySet propSet = null;
            while (rs.next()) {
                // Each set is created with owner type 'Tag' and carries the category id stored on
                // the link; its properties are not loaded here.
                propSet = new CatalogObjectPropertySet("Tag");

                propSet.setSetid(rs.getLong(1));
                propSet.setName(rs.getString(2));
                propSet.setDescription(rs.getString(3));
                propSet.setAssociatedCategoryId(rs.getLong(4));
                propSetList.add(propSet);
            }
        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            // Only the connection is handed to close in finally.
            XMIIDataSource.close(conn);
        }
        return propSetList;
    }

    /**
     * This method returns properties of a specified tag.
     * 
     * @param tagName
     *            Name of tag
     * @param namespace
     *            Namespace of the tag
     * @param propertyType
     *            type of properties to be fetched
     * @return {@link List} list of properties of the tag
     * @throws SQLException
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws ETCValidationException
     */
    public static List<CatalogObjectProperty> getPropertiesForTag(String tagName, String namespace,
            String propertyType) throws SQLException, ETCValidationException, IOException, ClassNotFoundException {
        // Returned empty when the tag is unknown or holds no custom properties.
        List<CatalogObjectProperty> propertiesList = new ArrayList<>();
        PreparedStatement pst = null;
        // propSetId stays 0 for every property returned, the set id that custom properties carry.
        long tagId = 0;
        long propSetId = 0;
        Connection conn = null;

        try {
            // The tag is resolved before any connection is opened here.
            tagId = ETCLiveDAO.getTagId(tagName, namespace);
            // An unknown tag (-1) returns the empty list without opening a connection.
            if (tagId != -1) {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer();
                statement.append(
                        "SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE,PCOMETADATANAME FROM XMII_TAGPROP_ACT where TAGID= ?");

                // Only the CUSTOM type name is accepted; any other value throws
                // INVALID_PROPERTY_TYPE after the connection was opened, and finally still closes
                // it. propertyType must be non-null.
                if (!propertyType.equals(ETCTagPropertyType.CUSTOM.getName())) {
                    throw new ETCValidationException("INVALID_PROPERTY_TYPE", new Object[] { propertyType });
                }
                // The type condition is appended only after the check above, so the statement
                // always has exactly two placeholders.
                statement.append(" AND PROPERTYTYPE=?");
                pst = conn.prepareStatement(statement.toString());
                pst.setLong(1, tagId);
                pst.setString(2, propertyType);

                ResultSet rs = pst.executeQuery();
                CatalogObjectProperty property = null;
                while (rs.next()) {
                    property = new CatalogObjectProperty("Tag");

                    property.setObjectId(tagId);
                    property.setSetid(propSetId);
                    property.setName(rs.getString(1));
                    // PROPERTYVALUE holds serialized bytes; Utils.getSerializedObject turns them
                    // back into an object and may throw IOException or ClassNotFoundException to
                    // the caller.
                    Object value = Utils.getSerializedObject(rs.getBytes(2));
                    property.setValue(value);
                    property.setPropType(rs.getString(3));
                    // The stored data type number is mapped back to its PropertyType through
                    // getEnumValue.
                    short type = rs.getShort(4);
                    property.setType(PropertyType.getEnumValue(type));
                    property.setPcoMetaDataName(rs.getString(5));

                    propertiesList.add(property);
                }
            }

        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            // With a mock connection nothing is closed here; otherwise the connection and
            // statement are closed, and the result set is not passed.
            if (!XMIIDataSource.isMockConnection()) {
                XMIIDataSource.close(conn, pst);
            }
        }
        return propertiesList;
    }

    /**
     * This method returns properties of specified tag corresponding to a specific propertySet.
     * 
     * @param tagName
     *            Name of tag
     * @param namespace
     *            Namespace of the tag
     * @param propSetName
     *            name of Propertyset
     * @return {@link List}
     * @throws SQLException
     * @throws ETCValidationException
     */
    public static List<CatalogObjectProperty> getStandardPropertiesForTag(String tagName, String namespace,
            String propSetName) throws SQLException, ETCValidationException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CatalogObjectProperty> propertyList = new ArrayList<>();
        long tagId = 0;
        Connection conn = null;
        CatalogObjectProperty property = null;
        // Starts at -1, the value PropertySetManager's lookup is compared against below.
        long propertySetId = -1;

        try {
            // Both ids are resolved before a connection is opened: the tag by name and namespace,
            // the property set by its name.
            tagId = ETCLiveDAO.getTagId(tagName, namespace);
            propertySetId = PropertySetManager.getPropertySetId(propSetName);
            StringBuffer sqlQuery = new StringBuffer();

            // Either lookup returning -1 raises a validation exception instead of producing an
            // empty list.
            if (tagId == -1 || propertySetId == -1) {
                throw new ETCValidationException("SOME OF THE PARAMETERS ARE NOT DEFINED");
            }

            conn = XMIIDataSource.getConnection();
            // Column 7 is the set name, taken from the joined set definition table.
            sqlQuery.append(
                    "SELECT a.PROPERTYNAME, a.PROPERTYVALUE, a.PROPERTYTYPE, b.ID, a.PROPERTYDATATYPE, a.PCOMETADATANAME, b.NAME FROM ")
                    .append("XMII_TAGPROP_ACT a, XMII_ETCPROPSETS b WHERE a.TAGID = ? ");

            // b.ID = ? picks the requested set and a.PROPERTYSETID = b.ID ties each property row
            // to it, so only that set's properties are returned.
            sqlQuery.append("AND b.ID = ? AND a.PROPERTYSETID = b.ID");

            ps = conn.prepareStatement(sqlQuery.toString());
            ps.setLong(1, tagId);
            ps.setLong(2, propertySetId);
            rs = ps.executeQuery();

            while (rs.next()) {
                property = new CatalogObjectProperty("Tag");

                property.setObjectId(tagId);
                property.setName(rs.getString(1));
                // The value bytes are deserialized; failures are turned into
                // ETCValidationException further down.
                Object value = Utils.getSerializedObject(rs.getBytes(2));
                property.setValue(value);
                property.setPropType(rs.getString(3));
                property.setSetid(rs.getLong(4));
                property.setType(PropertyType.getEnumValue(rs.getShort(5)));
                property.setPcoMetaDataName(rs.getString(6));
                property.setPropSetName(rs.getString(7));
                // The old value is filled from PropertyDAO using the property's stored name and
                // its set id.
                property.setPropertyOldValue(
                        PropertyDAO.getPropertyValue(property.getName(), property.getSetid()));
                propertyList.add(property);
            }
        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            // Deserialization failures are reported with a fixed message and without the original
            // exception.
            throw new ETCValidationException("Error occured while getting property data");
        } catch (IOException e) {
            throw new ETCValidationException("Error occured while getting property data");
        } finally {
            // The result set is not passed to close; the connection and statement are.
            XMIIDataSource.close(conn, ps);
        }
        return propertyList;
    }

	/**
	 * Returns every property of the tag whose name matches propertyName regardless of letter case,
	 * across all its property sets, with each row's set name and old value filled in.
	 */
	public static List<CatalogObjectProperty> getPropertyValueForTag(String propertyName, long tagId)
			throws SQLException, ETCValidationException {
		PreparedStatement pst = null;
		Connection conn = null;
		List<CatalogObjectProperty> propertyList = new ArrayList<>();
		CatalogObjectProperty property;
		try {
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PROPERTYSETID,PCOMETADATANAME FROM XMII_TAGPROP_ACT  where PROPERTYNAMEUP = ? AND TAGID = ?");
			// Compared against PROPERTYNAMEUP, so the name is uppercased with the English locale,
			// which keeps the conversion independent of the server's default locale.
			pst.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
			pst.setLong(2, tagId);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				property = new CatalogObjectProperty("Tag");
				property.setName(rs.getString(1));
				property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
				property.setPropType(rs.getString(3));
				property.setType(PropertyType.getEnumValue(rs.getShort(4)));
				// The set is fetched twice when it exists; when getPropertySet returns null the
				// set name stays null.
				if (PropertySetManager.getPropertySet(rs.getLong(5)) != null)
					property.setPropSetName(PropertySetManager.getPropertySet(rs.getLong(5)).getName());
				else
					property.setPropSetName(null);
				// The old value lookup uses the caller's propertyName as given rather than the
				// stored name from column 1.
				property.setPropertyOldValue(PropertyDAO.getPropertyValue(propertyName, rs.getLong(5)));
				property.setPcoMetaDataName(rs.getString(6));
				propertyList.add(property);
			}

		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} catch (ClassNotFoundException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} catch (IOException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} finally {
			// Only the connection is handed to close; the statement and result set are local.
			XMIIDataSource.close(conn);

		}
		return propertyList;
	}

	/**
	 * Loads one tag group by name, namespace or both through the uppercase search table, including
	 * created and modified data, and attaches its property sets and custom properties. Returns
	 * null when nothing matches or the permission filter removes every match.
	 */
	public static TagGroup getTagGroupDetails(String groupName, String namespace, boolean authCheckReq)
			throws SQLException, IOException, ClassNotFoundException {
		TagGroup tagGroup = null;
		StringBuffer sql = new StringBuffer();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<CatalogObjectPropertySet> setList = null;
		List<CatalogObjectProperty> standardPropertiesList = null;
		List<CatalogObjectProperty> customPropertiesList = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Sixteen columns in the layout populateGroupDetails reads by position.
			sql.append("SELECT a.ID,a.PARENTID,a.NAME,a.DESCRIPTION,a.NAMESPACE,a.CATEGORYID, a.SRCHKEYWORDS, a.CREATED, a.CREATEDBY, a.MODIFIED, a.MODIFIEDBY, a.APPROVEDON, a.APPROVEDBY, a.APPLIEDON, a.APPLIEDBY, a.MAPPINGTYPE");
			sql.append(" FROM XMII_TAGGROUP_ACT a, XMII_TAGGRP_ACT_ST b WHERE a.ID = b.ID AND ");
			// An empty namespace compares only the name, an empty name compares only the
			// namespace, and otherwise both are compared; the binding block below follows the same
			// three cases.
			if (StringUtil.isNullOrEmpty(namespace)) {
				sql.append("b.NAMEUP = ?");
			} else if (StringUtil.isNullOrEmpty(groupName)) {
				sql.append("b.NAMESPACEUP = ?");
			} else {
				sql.append("b.NAMEUP = ? AND b.NAMESPACEUP = ?");
			}

			if (authCheckReq) {
				User user = UserCache.getInstance()
						.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				// The permission subquery checks READPERM on the group's own ID.
				sql.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = a.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				sql.append(")");
			}
			ps = conn.prepareStatement(sql.toString());

			// Name and namespace bind as two parameters; a single name or namespace binds as one;
			// all are uppercased with the English locale to match the uppercase columns.
			if ((!StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				ps.setString(1, groupName.toUpperCase(Locale.ENGLISH));
				ps.setString(2, namespace.toUpperCase(Locale.ENGLISH));

			} else if (!StringUtil.isNullOrEmpty(groupName)) {
				ps.setString(1, groupName.toUpperCase(Locale.ENGLISH));
			} else {
				ps.setString(1, namespace.toUpperCase(Locale.ENGLISH));
			}
			rs = ps.executeQuery();
			// If several groups match, each is mapped and only the last one is kept.
			while (rs.next()) {
				tagGroup = populateGroupDetails(rs);
			} // end of resultset

			if (tagGroup != null) {
				// Property sets come back with properties already filled by
				// populateSetWithProperties; custom properties use set id 0.
				setList = getPropertySetsForGroupNode(tagGroup.getName(), tagGroup.getNamespace());
				customPropertiesList = getPropertiesForGroupNode(tagGroup.getName(), tagGroup.getNamespace(), 0);

				// The lists replace the group's existing ones only when non-empty, so a group
				// without sets or custom properties keeps the lists it was created with.
				if (null != setList && setList.size() > 0) {
					tagGroup.setStandardPropSetList(setList);
				}
				if (null != customPropertiesList && customPropertiesList.size() > 0) {
					tagGroup.setCustomPropertiesList(customPropertiesList);
				}

			}
		} catch (SQLException e) {

			// Every SQLException, including those from the nested lookups, is logged and rethrown
			// with the 'Unable to connect' prefix.
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {

			XMIIDataSource.close(conn, ps, rs);

		}
		return tagGroup;
	}

	/**
	 * Loads the first tag matching name, namespace or both, compared in uppercase through
	 * XMII_TAG_ACT_ST, optionally requiring read or execute permission on the tag's group. Returns
	 * null when nothing matches; the tag comes back with its custom and standard properties
	 * already loaded by populateTag.
	 */
	public static Tag getTagDetails(String tagName, String namespace, boolean authCheckReq, String permission)
			throws SQLException {
		Tag tag = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT a.ID,a.NAME,a.DESCRIPTION,a.NAMESPACE,a.TAGGROUPID,a.SERVERNAME,a.TAGALIAS,a.SRCHTAGNAMESPACE,a.SRCHKEYWORDS, a.CATEGORYID, a.CREATED,a.CREATEDBY,a.MODIFIED,a.MODIFIEDBY,a.ISINACTIVE,a.APPROVEDON,a.APPROVEDBY,a.APPLIEDON,a.APPLIEDBY,a.MAPPINGTYPE,a.FULL_KPI_PATH,a.TRX_PATH FROM XMII_TAG_ACT a, XMII_TAG_ACT_ST b WHERE ");

			// An empty namespace compares only the name, an empty name only the namespace,
			// otherwise both; the binding block repeats these tests so the placeholder count
			// matches.
			if (StringUtil.isNullOrEmpty(namespace)) {
				sqlQuery.append("b.NAMEUP = ?");
			} else if (StringUtil.isNullOrEmpty(tagName)) {
				sqlQuery.append("b.NAMESPACEUP = ?");
			} else {
				sqlQuery.append("b.NAMEUP = ? AND b.NAMESPACEUP = ?");
			}

			// The join condition follows the name conditions and precedes the permission clause,
			// which begins with AND.
			sqlQuery.append(" AND a.ID = b.ID");
			if (authCheckReq) {
				User user = UserCache.getInstance()
						.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				sqlQuery.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = a.TAGGROUPID AND ");
				// 'execute' requires EXECUTEPERM and 'read' requires READPERM; permission must be
				// non-null when authCheckReq is true.
				if (permission.equals("execute")) {
					sqlQuery.append("EXECUTEPERM = 'Y' ");
				} else if (permission.equals("read")) {
					sqlQuery.append("READPERM = 'Y' ");
				}
				// Unlike most methods here, a user missing from the cache is tolerated and only
				// the group restriction is left out.
				String grpsAsStr = null;
				if (null != user) {
					grpsAsStr = user.getGroupsAsStr();
				}
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				sqlQuery.append(")");
			}
			stmt = conn.prepareStatement(sqlQuery.toString());

			// Values are uppercased with the English locale to match the uppercase columns of the
			// search table.
			if ((!StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, tagName.toUpperCase(Locale.ENGLISH));
				stmt.setString(2, namespace.toUpperCase(Locale.ENGLISH));

			} else if (!StringUtil.isNullOrEmpty(tagName)) {
				stmt.setString(1, tagName.toUpperCase(Locale.ENGLISH));
			} else {
				stmt.setString(1, namespace.toUpperCase(Locale.ENGLISH));
			}
			rs = stmt.executeQuery();

			// retrieving tag basic and main details
			if (rs.next()) {
				// Only the first matching row is mapped; populateTag also loads the tag's custom
				// properties and property sets.
				tag = populateTag(rs);

			}
		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {

			XMIIDataSource.close(conn, stmt, rs);
		}
		return tag;
	}

	/**
	 * Loads a tag by id, optionally filtered by read permission on its group, then reloads its
	 * property sets and custom properties. Returns null when no tag has the id or permission
	 * filters it out.
	 */
	public static Tag getTagDetails(long id, boolean authCheckReq) throws SQLException, ETCValidationException {
		Tag tag = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();

		List<CatalogObjectPropertySet> setList = null;
		List<CatalogObjectProperty> standardPropertiesList = null;
		List<CatalogObjectProperty> customPropertiesList = null;
		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,")
					.append("SRCHKEYWORDS, CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH")
					.append(" FROM XMII_TAG_ACT TAG WHERE ID = ?");
			if (authCheckReq) {
				User user = UserCache.getInstance()
						.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				sqlQuery.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND READPERM = 'Y' ");
				String grpsAsStr = null;
				if (null != user) {
					grpsAsStr = user.getGroupsAsStr();
				}
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				sqlQuery.append(")");
			}

			stmt = conn.prepareStatement(sqlQuery.toString());

			// The id is the only placeholder; the permission clause adds none.
			stmt.setLong(1, id);
			rs = stmt.executeQuery();

			// retrieving tag basic and main details
			while (rs.next()) {
				// populateTag already loads custom properties and property sets, which are
				// replaced below.
				tag = populateTag(rs);
				// Sets the id from the argument again after population.
				tag.setId(id);

			}

			if (tag != null) {
				// getPropertySetsForTag returns sets without properties, so each set's list is
				// extended below with that set's standard properties.
				setList = getPropertySetsForTag(tag.getName(), tag.getNamespace());
				if (null != setList && setList.size() > 0) {
					// retrieving standard properties for each tag property set
					for (CatalogObjectPropertySet set : setList) {
						standardPropertiesList = getStandardPropertiesForTag(tag.getName(), tag.getNamespace(),
								set.getName());
						// addAll appends to the list the set returns from getPropertiesList, so
						// that list must be non-null for every set.
						set.getPropertiesList().addAll(standardPropertiesList);
					}
				}
				customPropertiesList = getPropertiesForTag(tag.getName(), tag.getNamespace(),
						ETCTagPropertyType.CUSTOM.getName());
				// These replace the sets and custom properties populateTag attached, with the same
				// content loaded a second time.
				tag.setStandardPropSetList(setList);
				tag.setCustomPropertiesList(customPropertiesList);
			}
		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} catch (ClassNotFoundException e) {
			// Deserialization failures become ETCValidationException with a fixed message.
			throw new ETCValidationException("Error occured while getting property data");
		} catch (IOException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} finally {
			// With a mock connection the resources are left open; otherwise connection, statement
			// and result set are closed.
			if (!XMIIDataSource.isMockConnection()) {
				XMIIDataSource.close(conn, stmt, rs);
			}
		}

		return tag;
	}

	/**
	 * Resolves a tag id from the uppercase search table by name, full namespace or both; returns
	 * -1 when both are empty or nothing matches.
	 */
	public static long getTagId(String tagName, String namespace) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long tagId = -1;
		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer statement = new StringBuffer();

			// A namespace that does not already end with the tag name gets '/' and the name
			// appended, e.g. 'Plant/Line' with tag 'T1' is looked up as 'Plant/Line/T1'; the test
			// is plain text, so 'Plant/XT1' with 'T1' stays unchanged.
			if ((tagName != null) && (!StringUtil.isNullOrEmpty(namespace))
					&& (!namespace.endsWith(tagName)))
				namespace += "/" + tagName;

			// Returns -1 before any query, after a connection has been taken; the finally block
			// still closes it.
			if (StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace)) {
				return tagId;
			}

			statement.append("SELECT ID FROM XMII_TAG_ACT_ST WHERE ");

			// Three cases build the WHERE clause; the binding block below repeats the same tests
			// so placeholder indexes line up.
			if ((!StringUtil.isNullOrEmpty(tagName)) && (StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMEUP = ?");
			} else if ((StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMESPACEUP = ?");
			} else if ((!StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMEUP = ?");
				statement.append(" AND NAMESPACEUP = ?");
			}

			stmt = conn.prepareStatement(statement.toString());

			if ((!StringUtil.isNullOrEmpty(tagName)) && (StringUtil.isNullOrEmpty(namespace))) {
				// Name alone: one parameter, uppercased with the English locale.
				stmt.setString(1, tagName.toUpperCase(Locale.ENGLISH));

			} else if ((StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, namespace.toUpperCase(Locale.ENGLISH));

			} else if ((!StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				// Both given: name at index 1 and full namespace at index 2, both uppercased.
				stmt.setString(1, tagName.toUpperCase(Locale.ENGLISH));
				stmt.setString(2, namespace.toUpperCase(Locale.ENGLISH));
			}

			rs = stmt.executeQuery();

			// Only the first row is used when several tags share the name.
			if (rs.next()) {
				tagId = rs.getLong(1);
			}

		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			// With a mock connection the resources are left open; otherwise all three are closed.
			if (!XMIIDataSource.isMockConnection()) {
				XMIIDataSource.close(conn, stmt, rs);
			}
		}

		return tagId;
	}

	/**
	 * Resolves a tag group id from XMII_TAGGRP_ACT_ST by name, namespace or both, compared in
	 * uppercase; returns -1 when both are empty or no row matches.
	 */
	public static long getTagGroupId(String groupName, String namespace) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long groupId = -1;
		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer statement = new StringBuffer();

			statement.append("SELECT ID FROM XMII_TAGGRP_ACT_ST WHERE ");

			// Both empty: -1 is returned without a query, and finally closes the connection taken
			// above.
			if (StringUtil.isNullOrEmpty(groupName) && StringUtil.isNullOrEmpty(namespace)) {
				return groupId;
			} else if ((!StringUtil.isNullOrEmpty(groupName)) && (StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMEUP = ?");
			} else if ((StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMESPACEUP = ?");
			} else if ((!StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMEUP = ?");
				statement.append("AND NAMESPACEUP = ?");
			}

			stmt = conn.prepareStatement(statement.toString());
			// The binding repeats the three clause cases so the number of bound values matches the
			// placeholders.
			if ((!StringUtil.isNullOrEmpty(groupName)) && (StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, groupName.toUpperCase(Locale.ENGLISH));
			} else if ((StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, namespace.toUpperCase(Locale.ENGLISH));
			} else if ((!StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, groupName.toUpperCase(Locale.ENGLISH));
				stmt.setString(2, namespace.toUpperCase(Locale.ENGLISH));
			}

			rs = stmt.executeQuery();
			// The first matching row wins; a name-only lookup with repeated group names returns
			// whichever row comes first.
			if (rs.next()) {
				groupId = rs.getLong(1);
			}
		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			// As in getTagId, a mock connection is not closed.
			if (!XMIIDataSource.isMockConnection()) {
				XMIIDataSource.close(conn, stmt, rs);
			}
		}
		return groupId;
	}

	/**
	 * Builds a map from each tag group id to its direct child groups and tags, covering the
	 * requested group and every group and tag whose namespace lies below its namespace. Returns
	 * an empty map when the group is not found or, with authCheckReq, when the logged-in user
	 * lacks a matching transport permission.
	 */
	public static HashMap<Long,List<Object>> getTagsAndTagGroupsForExport(long tagGroupId, boolean authCheckReq) throws SQLException, ETCValidationException
	{
		Connection conn =  null;
		// The reads run inside a JTA transaction that is committed after both queries and rolled
		// back on SQLException.
		JTAHandler trans = new JTAHandler();
		List<Tag> tags = new ArrayList<Tag>();
		List<TagGroup> tagGroupList = new ArrayList<TagGroup>();
		TagGroup parentObj = null;
		TagGroup childObj = null;
		HashMap<Long,List<Object>> childrenMap = new HashMap<Long,List<Object>>();
		List<Object> list = null;
		String localizedDesc = null;
		try
		{
			trans.begin();
			conn = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			// First the namespace of the requested group is read; with authCheckReq the group must
			// grant TRANSPORTPERM rather than READPERM.
			query.append("select NAMESPACE from XMII_TAGGROUP_ACT TAGGROUP where ID=?");
			if(authCheckReq)
			{
				User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				// TRANSPORTPERM is checked on the requested group only, not on each group below
				// it.
				query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND TGA.TRANSPORTPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if (!StringUtil.isNullOrEmpty(grpsAsStr))
				{
					query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				query.append(")");
			}
			PreparedStatement pst = conn.prepareStatement(query.toString());
			pst.setLong(1,tagGroupId);
			ResultSet rs = pst.executeQuery();
			String nameSpace = null;
			// The namespace stays null when the group is missing or filtered out, which skips all
			// loading and leaves the map empty.
			while(rs.next())
			{
				nameSpace = rs.getString(1);
			}
			// Everything below runs only with a namespace, including the tag query that depends on
			// it.
			if(!StringUtil.isNullOrEmpty(nameSpace))
			{
			// The group's namespace is matched exactly and with "/%" appended, so the requested
			// group itself and all groups below it in the namespace are returned, ordered by ID
			// for the child pass below.
			String sqlQuery = ("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, CATEGORYID FROM XMII_TAGGROUP_ACT WHERE (NAMESPACE = ? OR NAMESPACE like ?)" + " ORDER BY ID");
			PreparedStatement ps = conn.prepareStatement(sqlQuery);
			// The same namespace is bound exactly and with '/%' appended, e.g. 'A/B' and 'A/B/%'.
			ps.setString(1, nameSpace);
			ps.setString(2, nameSpace + "/%");
			ResultSet rs1 = ps.executeQuery();
			TagGroup tagGroup = null;
			while (rs1.next())
			{
				tagGroup = new TagGroup();
				tagGroup.setId(rs1.getLong(1));
				tagGroup.setParentId(rs1.getLong(2));
				tagGroup.setName(rs1.getString(3));
				// for description in different language
				localizedDesc = ETCLiveManager.getLocalizedDescription(rs1.getString(4));
				// getLocalizedDescription maps the stored description to its localized text; when
				// it returns null the stored description is kept.
				if (localizedDesc != null)
				{
					tagGroup.setDescription(localizedDesc);
				}
				else
				{
					tagGroup.setDescription(rs1.getString(4));
				}
				String ns = rs1.getString(5);
				tagGroup.setNamespace(ns);
				tagGroup.setTagGroupTypeId(rs1.getLong(6));
				// The category name is looked up by id through CategoryManager.
				tagGroup.setTagGroupTypeName(CategoryManager.getCategoryName(rs1.getLong(6)));
				// Property sets and custom properties replace the group's defaults only when the
				// lookups return non-empty lists.
				List<CatalogObjectPropertySet> setList = ETCLiveDAO.getPropertySetsForGroupNode(tagGroup.getName(), tagGroup.getNamespace());
				if (setList != null && setList.size() > 0)
				{
					tagGroup.setStandardPropSetList(setList);
				}
				List<CatalogObjectProperty> customPropertiesList = ETCLiveDAO.getPropertiesForGroupNode(tagGroup.getName(), tagGroup.getNamespace(), 0L);
				if (customPropertiesList != null && customPropertiesList.size() > 0)
				{
					tagGroup.setCustomPropertiesList(customPropertiesList);
				}
				// Translations keyed as 'Group:' plus the id, e.g. 'Group:42', are attached only
				// when the group has a description.
				if (tagGroup.getDescription() != null)
				{
					tagGroup.setTranslateMap(ETCDAO.getTranslations("Group:" + tagGroup.getId()));
				}
				// These come from NodeAdminDAO and TagGroupAuthorizationDAO, not from the Live
				// variants that populateGroup uses.
				tagGroup.setNodeAdmin(NodeAdminDAO.getNodeAdmin(tagGroup.getId()));
				tagGroup.setNodeAuthorization(TagGroupAuthorizationDAO.getTagGroupAuthorization(Long.valueOf(tagGroup
						.getId())));
				tagGroupList.add(tagGroup);
			}
			// Tags are taken only by the 'ns/%' pattern; a tag's namespace ends with its own name,
			// so direct and nested tags below the group all match. The fourteen columns form a
			// layout of their own and are read by index below.
			sqlQuery = "SELECT NAME, DESCRIPTION, NAMESPACE, SERVERNAME, TAGALIAS, SRCHTAGNAMESPACE, CATEGORYID,ISINACTIVE,ID,TAGGROUPID,SRCHKEYWORDS,FULL_KPI_PATH,MAPPINGTYPE,TRX_PATH FROM XMII_TAG_ACT WHERE NAMESPACE LIKE ?";
			ps = conn.prepareStatement(sqlQuery);
			// Only '/%' is bound here; a tag never has exactly the group's namespace.
			ps.setString(1, nameSpace + "/%");
			Tag tag = null;
			ResultSet rs2 = ps.executeQuery();
			while (rs2.next())
			{
				tag = new Tag();
				String tagName = rs2.getString(1);
				tag.setName(tagName);
				String desc = rs2.getString(2);
				// Reset for each row so that a tag without a description does not inherit the
				// previous tag's localized text.
				localizedDesc = null;
				if(!StringUtil.isNullOrEmpty(desc))
				{
				localizedDesc = ETCLiveManager.getLocalizedDescription(desc);
				}
				if (localizedDesc != null)
				{
					tag.setDescription(localizedDesc);
				}
				else
				{
					tag.setDescription(rs2.getString(2));
				}
				String tagNameSpace = rs2.getString(3);
				tag.setNamespace(tagNameSpace);
				tag.setServername(rs2.getString(4));
				tag.setTagAlias(rs2.getString(5));
				tag.setServerNameSpace(rs2.getString(6));
				tag.setCategoryId(rs2.getLong(7));
				tag.setCategoryName(CategoryManager.getCategoryName(rs2.getLong(7)));
				tag.setInactive(Boolean.parseBoolean(rs2.getString(8)));
				tag.setId(rs2.getLong(9));
				tag.setTagGroupId(rs2.getLong(10));
				String srchKeyWords = rs2.getString(11);
				// The leading ';' added on insert is stripped when the keyword column is not null.
				if(!StringUtil.isNull(srchKeyWords)){
					srchKeyWords = srchKeyWords.substring(1);
				}
				tag.setSearchKeywords(srchKeyWords);
				String kpiPath = rs2.getString(12);
				// The mapping type is read before the KPI branch because the branch tests it.
				tag.setMappingType(rs2.getShort(13));
				// Unlike populateTag, the virtual expression is loaded here only for virtual meter
				// mapped tags.
				if (!StringUtil.isNullOrEmpty(kpiPath))
				{
					tag.setKpiPath(kpiPath);
					tag.setKpiDimensions(TagKpiDimLiveDAO.getAllDimensions(tag.getId()));
					if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED)
					{
						long tagId = tag.getId();
						tag.setTagIdExpression(TagKpiDimLiveDAO.getTagIdExpression(tagId));
						tag.setVirtualExpression(TagKpiDimLiveDAO.getVritualExpression(tagId));
					}
				}
				else
				{
					tag.setKpiPath("");
				}
				// Transaction path and parameters are loaded only for virtual meter mapped tags,
				// as in populateTag.
				if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED)
				{
					long tagId = tag.getId();
					String transactionPath = rs2.getString(14);
					if (!StringUtil.isNullOrEmpty(transactionPath))
					{
						tag.setTransactionPath(transactionPath);
						tag.setVirtualTagTransactionParameters(VirtualTagTransactionLiveDAO
								.getVirtualTransactionParameters(tagId));
					}
					else
					{
						tag.setTransactionPath("");
					}
				}
				try
				{
					// When getTagGroupTypeDetails finds the category, its name overrides the one
					// set from getCategoryName above.
					Category category = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId());
					if (category != null)
					{
						tag.setCategoryName(category.getName());
					}
				}
				catch(SQLException exp)
				{
					throw exp;
				}

				// Custom properties are loaded first, then each linked set is filled with its
				// standard properties, as populateTag does.
				List<CatalogObjectProperty> customProps = getPropertiesForTag(tagName, tagNameSpace,ETCTagPropertyType.CUSTOM.getValue());
				tag.setCustomPropertiesList(customProps);
				List<CatalogObjectPropertySet> tagPropSet = getPropertySetsForTag(tagName, tagNameSpace);
				for (CatalogObjectPropertySet cTagPropSet : tagPropSet)
				{
					List<CatalogObjectProperty> propsForSet = getStandardPropertiesForTag(tagName, tagNameSpace,cTagPropSet.getName());
					cTagPropSet.setPropertiesList(propsForSet);
				}
				tag.setStandardPropSetList(tagPropSet);
				// Translations keyed as 'Tag:' plus the id are attached only when the tag has a
				// description.
				if (tag.getDescription() != null)
				{
					tag.setTranslateMap(ETCDAO.getTranslations("Tag:" + tag.getId()));
				}
				tags.add(tag);
			}
			}
			// Committed after both result sets were processed; no writes happen in this
			// transaction.
			trans.commit();
		}
		catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException t)
		{
			// SQL errors roll back and are rethrown as a new SQLException that keeps the message
			// and stack trace but not the SQL state or vendor code.
			trans.rollback();
			SQLException e = new SQLException(t.getMessage());
			e.setStackTrace(t.getStackTrace());
			throw e;
		}
		catch (ClassNotFoundException e)
		{
			throw new ETCValidationException("Error occured while getting property data");
		}
		catch (IOException e)
		{
			throw new ETCValidationException("Error occured while getting property data");
		}
		finally
		{
			XMIIDataSource.close(conn);
		}
		// map each group id to its child groups and tags
		for(int i=0;i<tagGroupList.size();i++){
			// Each group becomes a map key, and every key gets a list, possibly empty.
			parentObj = tagGroupList.get(i);
			list = new ArrayList<Object>();
			// Children are searched only among later entries of the ID-ordered list, so a child is
			// found when its ID is greater than its parent's; e.g. groups 5, 8 and 9 with 8 and 9
			// under 5 give 5 -> [8, 9] plus the tags of 5.
			for(int j=i+1;j<=tagGroupList.size()-1;j++)
			{
				childObj = tagGroupList.get(j);
				if(childObj.getParentId() == parentObj.getId())
					list.add(childObj);
			}
			// All tags are scanned for every group, so the work grows with the number of groups
			// times the number of tags.
			for(Tag tagchild : tags)
			{
				if(tagchild.getTagGroupId() == parentObj.getId())
					list.add(tagchild);
			}
			// Tags are only values in the lists; only group ids are keys.
			childrenMap.put(parentObj.getId(), list);
		}

		return childrenMap;
	}

  /**
   * This method will search for the tags depending on the filter object passed.
   *
   * @param filter
   *          The filter object.
   * @param authCheckReq
   *          Whether it is required to check auth before returning list of tags
   * @return <code>ArrayList</code> of {@link Tag} objects.
   * @throws SQLException
   *           When any error occurs in executing the SQL query like missing
   *           tables or invalid columns.
   * @see Tag
   * @see TagSearchFilter
   * @throws ETCValidationException
   */
  public static ArrayList<Tag> searchTags(TagSearchFilter filter, boolean authCheckReq) throws SQLException,
      ETCValidationException {
    // The filter is changed in place: the year-2000 dates are cleared and '*' wildcards are
    // rewritten to '%', so the caller's filter holds the rewritten values afterwards.
    ArrayList<Tag> tagList = new ArrayList<Tag>();
    // Dates in the year 2000 are treated as not set
    if (filter.getLastChangedSince() != null && filter.getLastChangedSince().getYear() == 100)
      filter.setLastChangedSince(null);
    if (filter.getCreatedSince() != null && filter.getCreatedSince().getYear() == 100)
      filter.setCreatedSince(null);
    if (filter.getAppliedOn() != null && filter.getAppliedOn().getYear() == 100)
      filter.setAppliedOn(null);
    if (filter.getApprovedOn() != null && filter.getApprovedOn().getYear() == 100)
      filter.setApprovedOn(null);
    StringBuffer sqlQuery = new StringBuffer();
    // These lists are filled only by the property set and property branches; the binding block
    // reads them back in the same order.
    List<Long> propertySetIds = null;
    List<String> propNames = null;
    List<String> propValues = null;
    List<Property> propNamesAndValues = null;

    // Records whether a WHERE has been written, so each later condition starts with AND or with
    // WHERE.
    boolean useAnd = false;

    // SELECT part of the query
    sqlQuery
        .append("SELECT DISTINCT TAG.ID, TAG.NAME, TAG.DESCRIPTION, TAG.NAMESPACE, TAG.TAGGROUPID, TAG.SERVERNAME, TAG.TAGALIAS, TAG.SRCHTAGNAMESPACE, ");
    sqlQuery
        .append("TAG.SRCHKEYWORDS, TAG.CATEGORYID, TAG.CREATED, TAG.CREATEDBY, TAG.MODIFIED, TAG.MODIFIEDBY, TAG.ISINACTIVE, ");
    sqlQuery
        .append("TAG.APPROVEDON, TAG.APPROVEDBY, TAG.APPLIEDON, TAG.APPLIEDBY, TAG.MAPPINGTYPE, TAG.FULL_KPI_PATH,TAG.TRX_PATH FROM XMII_TAG_ACT TAG");
    // FROM part of the query
    boolean useTagUPTable = false;
    // The uppercase search table TAGUP is joined whenever a text filter is given, because those
    // filters compare against its uppercase columns.
    if (!StringUtil.isNullOrEmpty(filter.getTagName()) || !StringUtil.isNullOrEmpty(filter.getNamespace())
        || !StringUtil.isNullOrEmpty(filter.getDescription())
        || !StringUtil.isNullOrEmpty(filter.getSearchKeyword()) || !StringUtil.isNullOrEmpty(filter.getApprovedBy())
        || !StringUtil.isNullOrEmpty(filter.getAppliedBy()) || !StringUtil.isNullOrEmpty(filter.getKpiObject())) {
      sqlQuery.append(", XMII_TAG_ACT_ST TAGUP");
      useTagUPTable = true;
    }
    // Property set and property tables enter FROM only when the first list entry is non-empty;
    // their join conditions are added in the later branches.
    if (filter.getPropertySets() != null && filter.getPropertySets().size() > 0 &&
        !StringUtil.isEmpty(filter.getPropertySets().get(0))) {
      sqlQuery.append(", XMII_TAG_PSET_ACT TAGPROPSET");
    }
    if (filter.getProperties() != null && filter.getProperties().size() > 0 &&
        !StringUtil.isEmpty(filter.getProperties().get(0))) {
      sqlQuery.append(", XMII_TAGPROP_ACT TAGPROP");
    }

    // WHERE part of the query
    if (useTagUPTable) {
      // The join to TAGUP is always the first WHERE term when that table is used.
      sqlQuery.append(" WHERE TAG.ID = TAGUP.ID");
      useAnd = true;
    }
    // A bare '*' means no restriction; otherwise '*' becomes '%' and switches = to LIKE, e.g.
    // 'pump*' is bound as 'PUMP%' against NAMEUP.
    if (!StringUtil.isNullOrEmpty(filter.getTagName()) && !filter.getTagName().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // The rewritten value is stored back in the filter, which is what the binding block later
      // reads and uppercases.
      filter.setTagName(filter.getTagName().replace("*", "%"));
      if (filter.getTagName().contains("%")) {
        sqlQuery.append(" TAGUP.NAMEUP LIKE ?");
      } else {
        sqlQuery.append(" TAGUP.NAMEUP = ?");
      }
    }
    if (!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // Same wildcard handling for the namespace, compared against the uppercase NAMESPACEUP
      // column.
      filter.setNamespace(filter.getNamespace().replace("*", "%"));
      if (filter.getNamespace().contains("%")) {
        sqlQuery.append(" TAGUP.NAMESPACEUP LIKE ?");
      } else {
        sqlQuery.append(" TAGUP.NAMESPACEUP = ?");
      }
    }

    // The description is matched both against the localized texts of the user's locale
    // and against the stored description itself.
    if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      filter.setDescription(filter.getDescription().replace("*", "%"));
      // Three placeholders: the user's locale and the text for the localization lookup, then the
      // text again for the direct comparison.
      if (filter.getDescription().contains("%")) {
        sqlQuery
            .append(" (TAGUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE LIKE ?) OR TAGUP.DESCRIPTIONUP LIKE ?)");
      } else {
        sqlQuery
            .append(" (TAGUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE = ?) or TAGUP.DESCRIPTIONUP = ?)");
      }
    }
    if (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // The keyword is always used with LIKE and wrapped in '%', e.g. 'valve' becomes '%valve%',
      // so it matches anywhere in the ';'-separated keyword string.
      filter.setSearchKeyword(filter.getSearchKeyword().replace("*", "%"));
      if (!filter.getSearchKeyword().startsWith("%"))
        filter.setSearchKeyword("%" + filter.getSearchKeyword());
      if (!filter.getSearchKeyword().endsWith("%"))
        filter.setSearchKeyword(filter.getSearchKeyword() + "%");
      sqlQuery.append(" TAGUP.SRCHKEYWORDSUP LIKE ?");
    }
    if (!StringUtil.isNullOrEmpty(filter.getKpiObject()) && !filter.getKpiObject().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // The KPI filter is always compared with LIKE, and its value is uppercased at bind time.
      filter.setKpiObject(filter.getKpiObject().replace("*", "%"));
      sqlQuery.append(" TAGUP.FULL_KPI_PATH LIKE ?");
    }
    if (filter.getCreatedSince() != null) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // Date filters compare with >=, so the given instant is included.
      sqlQuery.append(" TAG.CREATED >= ?");
    }
    if (filter.getLastChangedSince() != null) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.MODIFIED >= ?");
    }
    // Added only when the flag is true; the value bound below is the string 'true', the text
    // populateTag parses back as true.
    if (filter.isInActiveTags()) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.ISINACTIVE = ?");
    }
    // Added only when the flag is set; the value bound for MAPPINGTYPE is a fixed short literal in
    // the binding block.
    if (filter.isIsVirtualTag()) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.MAPPINGTYPE = ?");
    }
    if (filter.getApprovedOn() != null) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // Approval date is inclusive, like the other date filters.
      sqlQuery.append(" TAG.APPROVEDON >= ?");
    }
    if (!StringUtil.isNullOrEmpty(filter.getApprovedBy())) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // '*' becomes '%'; a value containing '%' uses LIKE, otherwise exact equality against
      // APPROVEDBYUP.
      filter.setApprovedBy(filter.getApprovedBy().replace("*", "%"));
      if (filter.getApprovedBy().contains("%")) {
        sqlQuery.append(" TAGUP.APPROVEDBYUP LIKE ?");
      } else {
        sqlQuery.append(" TAGUP.APPROVEDBYUP = ?");
      }
    }
    if (filter.getAppliedOn() != null) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.APPLIEDON >= ?");
    }

    if (!StringUtil.isNullOrEmpty(filter.getAppliedBy())) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // Same wildcard handling for the applier, compared against APPLIEDBYUP.
      filter.setAppliedBy(filter.getAppliedBy().replace("*", "%"));
      if (filter.getAppliedBy().contains("%")) {
        sqlQuery.append(" TAGUP.APPLIEDBYUP LIKE ?");
      } else {
        sqlQuery.append(" TAGUP.APPLIEDBYUP = ?");
      }
    }

    if (!StringUtil.isNullOrEmpty(filter.getCategory()) && !filter.getCategory().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // Only the placeholder is written here; the category name is converted to its id at bind
      // time.
      sqlQuery.append(" TAG.CATEGORYID = ?");
    }

    if (filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && 
        !StringUtil.isEmpty(filter.getPropertySets().get(0))) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // Set ids are resolved now by name through PropertySetManager and bound later in the same
      // order.
      propertySetIds = new ArrayList<Long>();
      // Joins the tag to its property set links and keeps tags linked to any of the listed sets.
      sqlQuery.append(" TAG.ID = TAGPROPSET.TAGID AND TAGPROPSET.PROPERTYSETID IN (");
      // One '?' per requested set, e.g. two sets produce 'PROPERTYSETID IN (?, ?)'.
      for (int i = 0; i < filter.getPropertySets().size(); i++) {
        propertySetIds.add(PropertySetManager.getPropertySetId(filter.getPropertySets().get(i)));
        sqlQuery.append("?");
        if (i != (filter.getPropertySets().size() - 1)) {
          sqlQuery.append(", ");
        }
      }
      sqlQuery.append(")");
    }
    if (filter.getProperties() != null && !filter.getProperties().isEmpty() && 
        !StringUtil.isEmpty(filter.getProperties().get(0))) {
      String property = null;
      // Names only, values only and name/value pairs are collected separately, because each kind
      // produces a different condition.
      propNames = new ArrayList<String>();
      propValues = new ArrayList<String>();
      propNamesAndValues = new ArrayList<Property>();
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      Iterator<String> itrForProp = filter.getProperties().iterator();
      boolean isPropNameProvided = false;
      Property propObject = null;
      String propertyName = null;
      String propertyValue = null;

      // Each property is given as "name", "[value]" or "name=[value]"
      while (itrForProp.hasNext()) {
        property = itrForProp.next();

        // A leading '[' marks a value-only entry; anything else is taken to start with a name.
        if (property.startsWith("[")) {
          isPropNameProvided = false;
        } else {
          isPropNameProvided = true;
        }

        // Splitting on '=[' with optional spaces around '=' gives one part for 'name' or '[value]'
        // and two parts for 'name=[value]', where the second part keeps its closing ']'; e.g.
        // 'use*=[*val]' gives 'use*' and '*val]'.
        List<String> nameValueList = new ArrayList<String>(Arrays.asList(property.split("\\s*=\\s*\\[")));
        if (nameValueList.size() == 1) {
          if (isPropNameProvided) {
            propertyName = nameValueList.get(0);
            if (StringUtil.isNullOrEmpty(propertyName)) {
              nameValueList.remove(0);
              // empty property name -> nothing to search, so ignore such property
            }
          } else {
            propertyValue = nameValueList.get(0);
            if (!StringUtil.isNullOrEmpty(propertyValue)) {
              // A lone value still has both brackets, so the first and last characters are cut:
              // '[abc]' becomes 'abc'.
              propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
            }
            if (StringUtil.isNullOrEmpty(propertyValue)) {
              nameValueList.remove(0);
              // empty property value -> ignore this property
            }
          }
        } else if (nameValueList.size() == 2) {
          propertyName = nameValueList.get(0);
          propertyValue = nameValueList.get(1);
          if (!StringUtil.isNullOrEmpty(propertyValue)) {
            // After the split only the trailing ']' remains on the value part, so one character is
            // cut from the end.
            propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
          }
          if (StringUtil.isNullOrEmpty(propertyName) && StringUtil.isNullOrEmpty(propertyValue)) {
            nameValueList.clear();
            // neither property name nor value given -> ignore this property
          } else if (StringUtil.isNullOrEmpty(propertyName)) {

            nameValueList.remove(0);
            isPropNameProvided = false;

          } else if (StringUtil.isNullOrEmpty(propertyValue)) {
            nameValueList.remove(1);
            isPropNameProvided = true;
          }
        }
        // Second pass over the cleaned list: one entry goes to the names or the values, two
        // entries become a name/value Property.
        if (nameValueList.size() == 1) {
          if (isPropNameProvided) {
            propertyName = nameValueList.get(0);
            // '*' becomes '%' only when it is not the first character; e.g. 'use*' becomes 'use%',
            // while '*use' is kept unchanged.
            if (propertyName.contains("*") && !propertyName.startsWith("*")) {
              propNames.add(propertyName.replace("*", "%"));
            } else {
              propNames.add(propertyName);
            }
          } else {
            // The value-only entry is stripped of its brackets again, since nameValueList still
            // holds the raw text.
            propertyValue = nameValueList.get(0);
            if (!StringUtil.isNullOrEmpty(propertyValue)) {
              propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
            }
            if (propertyValue.contains("*")) {
              propValues.add(propertyValue.replace("*", "%"));
            } else {
              propValues.add(propertyValue);
            }
          }
        } else if (nameValueList.size() == 2) {
          // A pair becomes one Property whose name and value are both bound later with LIKE.
          propObject = new Property();
          propertyName = nameValueList.get(0);
          propertyValue = nameValueList.get(1);
          if (!StringUtil.isNullOrEmpty(propertyValue)) {
            propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
          }
          // Same name rule as above: an inner or trailing '*' becomes '%', a leading '*' is kept.
          if (propertyName.contains("*") && !propertyName.startsWith("*")) {
            propObject.setName(propertyName.replace("*", "%"));
          } else {
            propObject.setName(propertyName);
          }
          // Any '*' in the value becomes '%'.
          if (propertyValue.contains("*")) {
            propObject.setValue(propertyValue.replace("*", "%"));
          } else {
            propObject.setValue(propertyValue);
          }
          propNamesAndValues.add(propObject);
        }
      }
      // Without any usable entry no subquery is written, and only the TAGPROP join below follows
      // the WHERE or AND.
      if (propNames.size() > 0 || propValues.size() > 0 || propNamesAndValues.size() > 0) {
        // Self-join of the property table, one alias per property condition
        sqlQuery.append(" TAGPROP.TAGID IN (");

        // tableIndex numbers the aliases across all three loops, so each condition gets a distinct
        // alias such as alias_0, alias_1.
        int tableIndex = 0;
        String alias = "alias_";
        String tableAlias = null;
        StringBuffer fromPart = new StringBuffer();
        StringBuffer wherePart = new StringBuffer(" WHERE ");
        List<String> aliasList = new ArrayList<String>();

        // Each name gets its own alias of XMII_TAGPROP_ACT; the first alias of the whole subquery
        // starts the SELECT.
        for (int i = 0; i < propNames.size(); i++) {
          tableAlias = alias + (tableIndex++);
          aliasList.add(tableAlias);
          if (i == 0) {
            sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
          }
          fromPart.append(" XMII_TAGPROP_ACT ").append(tableAlias);

          wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ?");
          if (i < propNames.size() - 1) {
            wherePart.append(" AND ");

            fromPart.append(",");
          }
        }

        // When names came first, the value aliases are joined with ',' and ' AND '; otherwise the
        // first value alias starts the SELECT.
        for (int i = 0; i < propValues.size(); i++) {
          tableAlias = alias + (tableIndex++);
          aliasList.add(tableAlias);
          if (i == 0) {
            if (propNames.size() > 0) {
              wherePart.append(" AND ");

              fromPart.append(",");
            } else {
              sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
            }
          }
          fromPart.append(" XMII_TAGPROP_ACT ").append(tableAlias);

          wherePart.append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
          if (i < propValues.size() - 1) {
            wherePart.append(" AND ");

            fromPart.append(",");
          }
        }

        // Each pair needs name and value on the same alias, so both LIKE conditions use one row.
        for (int i = 0; i < propNamesAndValues.size(); i++) {
          tableAlias = alias + (tableIndex++);
          aliasList.add(tableAlias);
          if (i == 0) {
            // The separator is needed only when name or value conditions were already written.
            if (propNames.size() > 0 || propValues.size() > 0) {
              wherePart.append(" AND ");

              fromPart.append(",");
            } else {
              sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
            }
          }
          fromPart.append(" XMII_TAGPROP_ACT ").append(tableAlias);

          wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ? AND ").append(tableAlias)
              .append(".PROPSTRINGVALUEUP LIKE ?");
          if (i < propNamesAndValues.size() - 1) {
            wherePart.append(" AND ");

            fromPart.append(",");
          }
        }

        // Chains consecutive aliases on TAGID so a tag must satisfy every condition; e.g. three
        // aliases add ' AND alias_0.TAGID=alias_1.TAGID AND alias_1.TAGID=alias_2.TAGID', while a
        // single alias adds nothing.
        if (aliasList.size() > 0) {
          for (int i = 0; i < aliasList.size(); i++) {

            if (i > 0) {
              wherePart.append(aliasList.get(i - 1)).append(".TAGID=").append(aliasList.get(i)).append(".TAGID");
            }
            if (i < aliasList.size() - 1) {
              wherePart.append(" AND ");
            }

          }
        }

        // Completes the subquery as SELECT alias_0.TAGID FROM the aliased tables WHERE the
        // conditions and chain, then closes the IN list.
        sqlQuery.append(fromPart).append(wherePart).append(")");

      }
      // Ties TAGPROP rows to the tag; the DISTINCT in the SELECT removes the duplicate tag rows
      // this join produces.
      sqlQuery.append(" AND TAGPROP.TAGID = TAG.ID");
    }

    if (authCheckReq) {
      // The logged-in user is resolved from the cache only when the permission clause is needed.
      User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      sqlQuery
          .append(" EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND READPERM = 'Y' ");
      String grpsAsStr = user.getGroupsAsStr();
      if (!StringUtil.isNullOrEmpty(grpsAsStr))
        sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
      sqlQuery.append(")");
    }

    // ORDER BY closes the statement after any permission clause.
    sqlQuery.append(" ORDER BY ID");
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    // Walks the placeholders in the same order the clauses were appended; every condition test
    // below must match its counterpart above exactly.
    int paramIndex = 1;
    try {
      connection = XMIIDataSource.getConnection();
      statement = connection.prepareStatement(sqlQuery.toString());
      // The stored filter now holds '%' in place of '*', and the value is uppercased for the
      // uppercase columns.
      if (!StringUtil.isNullOrEmpty(filter.getTagName()) && !filter.getTagName().equals("*")) {
        statement.setString(paramIndex++, filter.getTagName().toUpperCase(Locale.ENGLISH));
      }
      if (!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")) {
        statement.setString(paramIndex++, filter.getNamespace().toUpperCase(Locale.ENGLISH));
      }
      // The locale goes first, then the description for the localization text and for the direct
      // comparison.
      if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
        statement.setString(paramIndex++, filter.getUserLocale());
        statement.setString(paramIndex++, filter.getDescription().toUpperCase(Locale.ENGLISH));
        statement.setString(paramIndex++, filter.getDescription().toUpperCase(Locale.ENGLISH));
      }
      if (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")) {
        statement.setString(paramIndex++, filter.getSearchKeyword().toUpperCase(Locale.ENGLISH));
      }
      if (!StringUtil.isNullOrEmpty(filter.getKpiObject()) && !filter.getKpiObject().equals("*")) {
        statement.setString(paramIndex++, filter.getKpiObject().toUpperCase(Locale.ENGLISH));
      }
      if (filter.getCreatedSince() != null) {
        statement.setTimestamp(paramIndex++, filter.getCreatedSince());
      }
      if (filter.getLastChangedSince() != null) {
        statement.setTimestamp(paramIndex++, filter.getLastChangedSince());
      }
      if (filter.isInActiveTags()) {
        // Bound as the string 'true' to match the textual ISINACTIVE column.
        statement.setString(paramIndex++, String.valueOf(true));
      }
      if (filter.isIsVirtualTag()) {
        // The literal bound here is the fixed mapping type value for the virtual tag filter.
        statement.setShort(paramIndex++, (short) 3);
      }
      if (filter.getApprovedOn() != null) {
        statement.setTimestamp(paramIndex++, filter.getApprovedOn());
      }
      if (!StringUtil.isNullOrEmpty(filter.getApprovedBy()) && !filter.getApprovedBy().equals("*")) {
        statement.setString(paramIndex, filter.getApprovedBy().toUpperCase(Locale.ENGLISH));
        paramIndex++;
      }
      if (filter.getAppliedOn() != null) {
        statement.setTimestamp(paramIndex++, filter.getAppliedOn());
      }
      if (!StringUtil.isNullOrEmpty(filter.getAppliedBy()) && !filter.getAppliedBy().equals("*")) {
        statement.setString(paramIndex, filter.getAppliedBy().toUpperCase(Locale.ENGLISH));
        paramIndex++;
      }
      //tag->categoryid=filter->categoryid
      if (!StringUtil.isNullOrEmpty(filter.getCategory()) && !filter.getCategory().equals("*")) {
        // CategoryManager.getCategoryId converts the category name into the id bound for
        // TAG.CATEGORYID.
        long id = CategoryManager.getCategoryId(filter.getCategory());
        statement.setLong(paramIndex++, id);
      }
      // Set ids are bound in the order they were resolved, one per '?' in the IN list.
      if (filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() &&
          !StringUtil.isEmpty(filter.getPropertySets().get(0)) && propertySetIds != null && propertySetIds.size() > 0) {
        for (Long psId : propertySetIds) {
          statement.setLong(paramIndex++, psId);
        }
      }
      // Names, then values, then name/value pairs, matching the order of the alias loops; each
      // value is uppercased for the uppercase columns.
      if (filter.getProperties() != null && !filter.getProperties().isEmpty() && 
          !StringUtil.isEmpty(filter.getProperties().get(0))) {
        if (propNames != null && propNames.size() > 0) {
          for (String propertyName : propNames) {
            statement.setString(paramIndex++, propertyName.toUpperCase(Locale.ENGLISH));
          }
        }
        if (propValues != null && propValues.size() > 0) {
          for (String propertyName : propValues) {
            statement.setString(paramIndex++, propertyName.toUpperCase(Locale.ENGLISH));
          }
        }
        if (propNamesAndValues != null && propNamesAndValues.size() > 0) {
          for (Property propObject : propNamesAndValues) {
            statement.setString(paramIndex++, propObject.getName().toUpperCase(Locale.ENGLISH));
            // The pair value was stored as a String, so toString returns it unchanged before
            // uppercasing.
            statement.setString(paramIndex++, propObject.getValue().toString().toUpperCase(Locale.ENGLISH));
          }
        }
      }
      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        // Each row is mapped by populateTag with its further queries for properties and KPI data.
        Tag tagObject = populateTag(resultSet);
        tagList.add(tagObject);
      }

    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource", e);
      // A datasource failure is logged and rethrown as SQLException with the original message as
      // SQL state argument.
      throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
    } catch (SQLException e) {
      // SQL errors are logged under this method's name and rethrown unchanged.
      LOG.error("SQLException occurred in searchTags, ", e);
      throw e;
    } finally {
      XMIIDataSource.close(connection, statement, resultSet);
    }
    return tagList;
  }

    /**
     * Get the direct child tags of the tag group identified by name and namespace
     */
    public static List<Tag> searchTags(String groupName, String namespace, String tagNameExpression,
            boolean authCheckReq)
            throws SQLException, ServiceLocatorException, ETCValidationException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();
            // Runs only when a group name and a non-null namespace are given; otherwise the empty
            // list is returned.
            if (!StringUtil.isNullOrEmpty(groupName) && !StringUtil.isNull(namespace)) {
                // The namespace is lowercased before the lookup; getTagGroupId uppercases it
                // again, so the case change does not alter the match.
                long groupId = ETCLiveDAO.getTagGroupId(groupName, namespace.toLowerCase(Locale.ENGLISH));
                if (groupId == 0) {
                    throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] { groupName });
                }

                sql.append(
                        "SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,");
                sql.append(
                        "SRCHKEYWORDS,CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH ");
                sql.append("FROM XMII_TAG_ACT TAG WHERE TAGGROUPID = ?");

                // Both branches compare with LIKE; only when '*' is present is it rewritten to
                // '%', so a name without wildcards behaves as equality unless it contains '_' or
                // '%'.
                if (!StringUtil.isNullOrEmpty(tagNameExpression)) {
                    if (tagNameExpression.indexOf("*") != -1) {
                        tagNameExpression = tagNameExpression.replace("*", "%");
                        sql.append("  AND NAME LIKE ?");
                    } else {
                        sql.append(" AND NAME LIKE ?");
                    }
                }

                if (authCheckReq) {
                    User user;
                    user = UserCache.getInstance()
                            .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                    sql.append(
                            " AND EXISTS("
                                    + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                    + " WHERE TGA.TAGGROUPID = TAG.TAGGROUPID"
                                    + " AND READPERM = 'Y' ");

                    // The user's groups restrict the authorization rows exactly as in the other
                    // search methods.
                    String grpsAsStr = user.getGroupsAsStr();
                    if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                        sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                    }
                    sql.append(")");
                }
                sql.append(" ORDER BY ID");
                statement = connection.prepareStatement(sql.toString());
                // The group id is index 1 and the optional name pattern index 2; the permission
                // clause adds no parameters.
                statement.setLong(1, groupId);

                if (!StringUtil.isNullOrEmpty(tagNameExpression)) {
                    statement.setString(2, tagNameExpression);
                }

                resultset = statement.executeQuery();

                while (resultset.next()) {
                    // Each direct child tag is mapped by populateTag.
                    tagList.add(ETCLiveDAO.populateTag(resultset));
                }
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagList;
    }

    /**
     * Get only direct child tags of tag group of a tag group tree
     */
    public static List<Tag> searchTags(String groupName, String tagNameExpression, boolean authCheckReq)
            throws SQLException, ServiceLocatorException, ETCValidationException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();
            // The group is resolved by name alone, so when several groups share the name the first
            // row returned by the lookup is used.
            if (!StringUtil.isNullOrEmpty(groupName)) {
                long groupId = ETCLiveDAO.getTagGroupId(groupName, null);
                if (groupId == 0) {
                    throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] { groupName });
                }

                sql.append(
                        "SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,");
                sql.append(
                        "SRCHKEYWORDS,CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH ");
                sql.append("FROM XMII_TAG_ACT TAG WHERE TAGGROUPID = ?");

                // Here a pattern without '*' is compared with '=' instead of LIKE, and the
                // comparison is on the stored NAME column.
                if (!StringUtil.isNullOrEmpty(tagNameExpression)) {
                    if (tagNameExpression.indexOf("*") != -1) {
                        tagNameExpression = tagNameExpression.replace("*", "%");
                        sql.append("  AND NAME LIKE ?");
                    } else {
                        sql.append(" AND NAME = ?");
                    }
                }

                if (authCheckReq) {
                    User user;
                    user = UserCache.getInstance()
                            .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                    sql.append(
                            " AND EXISTS("
                                    + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                    + " WHERE TGA.TAGGROUPID = TAG.TAGGROUPID"
                                    + " AND READPERM = 'Y' ");

                    String grpsAsStr = user.getGroupsAsStr();
                    if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                        sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                    }
                    sql.append(")");
                }
                sql.append(" ORDER BY ID");

                statement = connection.prepareStatement(sql.toString());
                statement.setLong(1, groupId);

                if (!StringUtil.isNullOrEmpty(tagNameExpression)) {
                    // Bound only when the name clause was appended, under the same condition.
                    statement.setString(2, tagNameExpression);
                }

                resultset = statement.executeQuery();

                while (resultset.next()) {
                    tagList.add(ETCLiveDAO.populateTag(resultset));
                }
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagList;
    }

    /**
     * Get tags for the whole tag group tree
     */
    public static List<Tag> searchTagsInGroupAndSubGroups(String namespace, String tagSearchExpression,
            boolean authCheckReq)
            throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();

            sql.append(
                    "SELECT A.ID, A.NAME, A.DESCRIPTION, A.NAMESPACE, A.TAGGROUPID, A.SERVERNAME, A.TAGALIAS, A.SRCHTAGNAMESPACE, ");
            sql.append(
                    "A.SRCHKEYWORDS, A.CATEGORYID, A.CREATED, A.CREATEDBY, A.MODIFIED, A.MODIFIEDBY, A.ISINACTIVE, A.APPROVEDON, A.APPROVEDBY, A.APPLIEDON, ");
            sql.append("A.APPLIEDBY, A.MAPPINGTYPE, A.FULL_KPI_PATH, A.TRX_PATH ");
            // Only NAMESPACEUP LIKE 'ns/%' selects the tags, so every tag anywhere below the group
            // matches; the caller's namespace is bound as given, without uppercasing, against the
            // uppercase column.
            sql.append(
                    "FROM XMII_TAG_ACT A, XMII_TAG_ACT_ST B WHERE B.NAMESPACEUP LIKE ? ");

            // The optional search expression is matched against uppercase name or description,
            // grouped in parentheses.
            if (!StringUtil.isNullOrEmpty(tagSearchExpression)) {
                sql.append(" AND (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) ");
            }
            sql.append("AND A.ID = B.ID");
            if (authCheckReq) {
                User user;
                user = UserCache.getInstance()
                        .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                sql.append(
                        " AND EXISTS("
                                + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                + " WHERE TGA.TAGGROUPID = A.TAGGROUPID"
                                + " AND READPERM = 'Y' ");

                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                sql.append(")");
            }
            sql.append(" ORDER BY ID");
            statement = connection.prepareStatement(sql.toString());
            // The '/%' suffix makes the pattern cover the whole subtree, e.g. 'A/B' becomes
            // 'A/B/%'.
            statement.setString(1, namespace + "/%");

            if (!StringUtil.isNullOrEmpty(tagSearchExpression)) {
                // The same expression fills both the name and the description placeholder.
                statement.setString(2, tagSearchExpression);
                statement.setString(3, tagSearchExpression);
            }

            resultset = statement.executeQuery();

            while (resultset.next()) {
                tagList.add(ETCLiveDAO.populateTag(resultset));
            }

        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagList;
    }

    /**
     * Get tag group tree below the given namespace, without the group itself
     */
    public static List<TagGroup> searchTagGroupsInGroupAndSubGroupsExcludeCurrent(String namespace,
            String searchExpression,
            boolean authCheckReq)
            throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        List<TagGroup> tagGroupList = new ArrayList<TagGroup>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();

            sql.append("SELECT A.ID, A.PARENTID, A.NAME, A.DESCRIPTION, A.NAMESPACE, ");
            sql.append("A.CATEGORYID, A.SRCHKEYWORDS, A.APPROVEDON, A.APPROVEDBY, A.APPLIEDON, A.APPLIEDBY, A.MAPPINGTYPE ");
            // Only LIKE 'ns/%' is used, so the group named by the namespace is not returned, only
            // its descendants.
            sql.append(
                    "FROM XMII_TAGGROUP_ACT A, XMII_TAGGRP_ACT_ST B WHERE B.NAMESPACEUP LIKE ? ");

            if (!StringUtil.isNullOrEmpty(searchExpression)) {
                sql.append(" AND (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) ");
            }
            sql.append("AND A.ID = B.ID");
            if (authCheckReq) {
                User user;
                user = UserCache.getInstance()
                        .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                sql.append(
                        " AND EXISTS("
                                + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                + " WHERE TGA.TAGGROUPID = A.ID"
                                + " AND READPERM = 'Y' ");

                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                sql.append(")");
            }
            sql.append(" ORDER BY ID");
            statement = connection.prepareStatement(sql.toString());

            namespace += "/%";
            // The '/%' suffix was appended to the parameter just above before binding.
            statement.setString(1, namespace);

            // Expression placeholders are 2 and 3 because the namespace takes only one.
            if (!StringUtil.isNullOrEmpty(searchExpression)) {
                statement.setString(2, searchExpression);
                statement.setString(3, searchExpression);
            }
            resultset = statement.executeQuery();

            while (resultset.next()) {
                // Each group is mapped by populateGroup with its per-row queries.
                tagGroupList.add(populateGroup(resultset));
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagGroupList;

    }

    /**
     * Get tag group tree including the group with the given namespace
     */
    public static List<TagGroup> searchTagGroupsInGroupAndSubGroupsIncludeCurrent(String namespace,
            String searchExpression, boolean authCheckReq) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        List<TagGroup> tagGroupList = new ArrayList<TagGroup>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();

            sql.append("SELECT A.ID, A.PARENTID, A.NAME, A.DESCRIPTION, A.NAMESPACE, ");
            sql.append("A.CATEGORYID, A.SRCHKEYWORDS, A.APPROVEDON, A.APPROVEDBY, A.APPLIEDON, A.APPLIEDBY, A.MAPPINGTYPE ");
            // The '=' term returns the group itself and the LIKE term its descendants; e.g. 'A/B'
            // matches 'A/B' and 'A/B/C' but not 'A/BC'.
            sql.append(
                    "FROM XMII_TAGGROUP_ACT A, XMII_TAGGRP_ACT_ST B WHERE (B.NAMESPACEUP = ? OR B.NAMESPACEUP LIKE ?) ");
            if (!StringUtil.isNullOrEmpty(searchExpression)) {
                sql.append(" AND (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) ");
            }
            sql.append("AND A.ID = B.ID");
            if (authCheckReq) {
                User user;
                user = UserCache.getInstance()
                        .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                sql.append(
                        " AND EXISTS("
                                + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                + " WHERE TGA.TAGGROUPID = A.ID"
                                + " AND READPERM = 'Y' ");

                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                sql.append(")");
            }
            sql.append(" ORDER BY ID");
            statement = connection.prepareStatement(sql.toString());

            // The namespace is bound twice, exactly and with '/%', without uppercasing.
            statement.setString(1, namespace);
            statement.setString(2, namespace + "/%");
            // The expression uses indexes 3 and 4 because the namespace takes two placeholders
            // here.
            if (!StringUtil.isNullOrEmpty(searchExpression)) {
                statement.setString(3, searchExpression);
                statement.setString(4, searchExpression);
            }
            resultset = statement.executeQuery();

            while (resultset.next()) {
                tagGroupList.add(populateGroup(resultset));
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagGroupList;

    }

	/**
	 * Group counterpart of searchTags(TagSearchFilter): builds one SELECT DISTINCT over
	 * XMII_TAGGROUP_ACT, adds joins per filter and binds the parameters afterwards in the same
	 * order. The filter object is changed in place by the date clearing and the wildcard rewrites.
	 */
	public static ArrayList<TagGroup> searchTagGroups(GroupSearchFilter p_rFilter, boolean bAuthCheckReq) throws SQLException, ETCValidationException
	{
		ArrayList<TagGroup> vGroups = new ArrayList<TagGroup>();
		StringBuffer sSQL = new StringBuffer();
		List<Long> oPropertySetIds = null;
		List<String> oStaticPropNames = null, oStaticPropValues = null;
    	List<Property> oStaticPropNamesAndValues = null;
		// Records whether a WHERE has been written, so each later condition is prefixed with AND
		// or WHERE.
		boolean bUseAnd =false;
		//A date in the year 2000 (year 100 since 1900) is treated as not set
		if (p_rFilter.getLastChangedSince() != null && p_rFilter.getLastChangedSince().getYear()==100)
			p_rFilter.setLastChangedSince(null);
		if (p_rFilter.getCreatedSince() != null && p_rFilter.getCreatedSince().getYear()==100)
			p_rFilter.setCreatedSince(null);
		if (p_rFilter.getAppliedOn() != null && p_rFilter.getAppliedOn().getYear() == 100)
			p_rFilter.setAppliedOn(null);
		if (p_rFilter.getApprovedOn() != null && p_rFilter.getApprovedOn().getYear() == 100)
			p_rFilter.setApprovedOn(null);


		sSQL.append("SELECT DISTINCT TAGGROUP.ID, TAGGROUP.PARENTID, TAGGROUP.NAME, TAGGROUP.DESCRIPTION, TAGGROUP.NAMESPACE, TAGGROUP.CATEGORYID, ");
		sSQL.append("TAGGROUP.SRCHKEYWORDS, TAGGROUP.APPROVEDON, TAGGROUP.APPROVEDBY, TAGGROUP.APPLIEDON, TAGGROUP.APPLIEDBY, TAGGROUP.MAPPINGTYPE ");
	    sSQL.append(" FROM  XMII_TAGGROUP_ACT TAGGROUP");
	    // Marks that the uppercase search table GROUPUP was joined and its join condition must
	    // open the WHERE clause.
	    boolean bUseBaseTable = false;
	    //Check if we need to join to the tag group uppercase table
 		//The category level is not checked here since its column has no uppercase equivalent.
		if(!StringUtil.isNullOrEmpty(p_rFilter.getGroupName())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getNamespace())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getDescription())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getSearchKeyword())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getApprovedBy())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getAppliedBy()))
	    {
			sSQL.append(", XMII_TAGGRP_ACT_ST GROUPUP");
			bUseBaseTable = true;
	    }

		//check if property set table needs a join
	    if(p_rFilter.getPropertySets() != null && p_rFilter.getPropertySets().size() > 0 && !StringUtil.isEmpty(p_rFilter.getPropertySets().get(0)))
	    		sSQL.append(", XMII_TG_PSET_ACT GROUPPROPSET");

	    //check if property table needs a join
	    if(p_rFilter.getProperties() != null && p_rFilter.getProperties().size() > 0 && !StringUtil.isEmpty(p_rFilter.getProperties().get(0)))
    		sSQL.append(", XMII_TG_PROP_ACT GROUPPROP");

	    //Join if needed
	    if(bUseBaseTable) {
	    		sSQL.append(" WHERE TAGGROUP.ID = GROUPUP.ID");
	    		bUseAnd = true;
	    }

	    // The category level is the first condition and, in the binding block, the first
	    // parameter; its name is converted to an id only at bind time.
	    if(!StringUtil.isNullOrEmpty(p_rFilter.getCategoryLevel()) && !p_rFilter.getCategoryLevel().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;
	    	sSQL.append(" TAGGROUP.CATEGORYID = ?");
	    }

	    if(!StringUtil.isNullOrEmpty(p_rFilter.getGroupName()) && !p_rFilter.getGroupName().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	// '*' becomes '%', and a '%' in the result switches the comparison from = to LIKE.
	    	p_rFilter.setGroupName(p_rFilter.getGroupName().replace("*", "%"));
	    	if(p_rFilter.getGroupName().contains("%"))
	    		sSQL.append(" GROUPUP.NAMEUP LIKE ?");
	    	else
	    		sSQL.append(" GROUPUP.NAMEUP = ?");
	    }

	    if(!StringUtil.isNullOrEmpty(p_rFilter.getNamespace()) && !p_rFilter.getNamespace().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	// Same wildcard handling for the namespace against NAMESPACEUP.
	    	p_rFilter.setNamespace(p_rFilter.getNamespace().replace("*", "%"));
	    	if(p_rFilter.getNamespace().contains("%"))
	    		sSQL.append(" GROUPUP.NAMESPACEUP LIKE ?");
	    	else
	    		sSQL.append(" GROUPUP.NAMESPACEUP = ?");
	    }

		if(!StringUtil.isNullOrEmpty(p_rFilter.getDescription()) && !p_rFilter.getDescription().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	p_rFilter.setDescription(p_rFilter.getDescription().replace("*", "%"));
	    	//Match either the localized text of the description key or the description itself
	    	if(p_rFilter.getDescription().contains("%"))
	    		sSQL.append(" (GROUPUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE LIKE ?) OR GROUPUP.DESCRIPTIONUP LIKE ?)");
	    	else
	    		sSQL.append(" (GROUPUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE = ?) or GROUPUP.DESCRIPTIONUP = ?)");
	    }

	    if(!StringUtil.isNullOrEmpty(p_rFilter.getSearchKeyword()) && !p_rFilter.getSearchKeyword().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	p_rFilter.setSearchKeyword(p_rFilter.getSearchKeyword().replace("*", "%"));
	    	// The empty statements leave a keyword that already starts or ends with '%' unchanged;
	    	// otherwise '%' is added, e.g. 'line' becomes '%line%'.
	    	if(p_rFilter.getSearchKeyword().startsWith("%"));
	    	else
	    		p_rFilter.setSearchKeyword("%" + p_rFilter.getSearchKeyword());
	    	if(p_rFilter.getSearchKeyword().endsWith("%"));
	    	else
	    		p_rFilter.setSearchKeyword(p_rFilter.getSearchKeyword() + "%");

	    	sSQL.append(" GROUPUP.SRCHKEYWORDSUP LIKE ?");
	    }

	    // The date order here is modified, created, approved on, which differs from the tag
	    // search; the binding block follows this same order.
	    if(p_rFilter.getLastChangedSince() != null)
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	sSQL.append(" TAGGROUP.MODIFIED >= ?");
	    }

	    if(p_rFilter.getCreatedSince() != null)
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	sSQL.append(" TAGGROUP.CREATED >= ?");
	    }

	    if(p_rFilter.getApprovedOn() != null)
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	sSQL.append(" TAGGROUP.APPROVEDON >= ?");
	    }

	    if(!StringUtil.isNullOrEmpty(p_rFilter.getApprovedBy()))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	// '*' becomes '%' and switches the comparison to LIKE against APPROVEDBYUP.
	    	p_rFilter.setApprovedBy(p_rFilter.getApprovedBy().replace("*", "%"));
	    	if(p_rFilter.getApprovedBy().contains("%"))
	    		sSQL.append(" GROUPUP.APPROVEDBYUP LIKE ?");
	    	else
	    		sSQL.append(" GROUPUP.APPROVEDBYUP = ?");
	    }

	    if(p_rFilter.getAppliedOn() != null)
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	sSQL.append(" TAGGROUP.APPLIEDON >= ?");
	    }

	    if(!StringUtil.isNullOrEmpty(p_rFilter.getAppliedBy()))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	// Same rule for the applier against APPLIEDBYUP.
	    	p_rFilter.setAppliedBy(p_rFilter.getAppliedBy().replace("*", "%"));
	    	if(p_rFilter.getAppliedBy().contains("%"))
	    		sSQL.append(" GROUPUP.APPLIEDBYUP LIKE ?");
	    	else
	    		sSQL.append(" GROUPUP.APPLIEDBYUP = ?");
	    }

	    if(p_rFilter.getPropertySets() != null && !p_rFilter.getPropertySets().isEmpty() && !StringUtil.isEmpty(p_rFilter.getPropertySets().get(0)))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");

	    	bUseAnd = true;

	    	// Set ids are resolved by name now and bound later in the same order, one per '?'.
	    	oPropertySetIds = new ArrayList<Long>();

	    	// Joins the group to its property set links and keeps groups linked to any listed set.
	    	sSQL.append(" TAGGROUP.ID = GROUPPROPSET.TAGGROUPID AND GROUPPROPSET.PROPERTYSETID IN (");
	    	for(int iCount = 0; iCount < p_rFilter.getPropertySets().size(); iCount++)
	    	{	    		
	    		oPropertySetIds.add(PropertySetManager.getPropertySetId(p_rFilter.getPropertySets().get(iCount)));
	    		sSQL.append("?");
	    		if(iCount != p_rFilter.getPropertySets().size() - 1)
		    			sSQL.append(", ");
	    	}
	    	sSQL.append(")");
	    }

	    //Each property filter is a name ("name"), a value in brackets ("[value]") or both ("name=[value]").
	    //A "*" acts as wildcard.
	    if(p_rFilter.getProperties() != null && !p_rFilter.getProperties().isEmpty() && !StringUtil.isEmpty(p_rFilter.getProperties().get(0)))
	    {        	
        	String sProperty = null;

        	// Names only, values only and name/value pairs are collected separately, as in the tag
        	// search.
        	oStaticPropNames = new ArrayList<String>();
        	oStaticPropValues = new ArrayList<String>();
        	oStaticPropNamesAndValues = new ArrayList<Property>();

        	if(bUseAnd)
        		sSQL.append(" AND");
        	else
        		sSQL.append(" WHERE");
        	bUseAnd = true;

        	Iterator<String> itrForProp = p_rFilter.getProperties().iterator();
        	boolean bPropNamePassedIn = false;
        	Property propObj = null;

        	String sPropertyName=null;
        	String sPropertyValue=null;

        	while (itrForProp.hasNext()) {
        		sProperty = itrForProp.next();

        		// verify if property name is provided
        		if (sProperty.startsWith("["))
        			bPropNamePassedIn = false;
        		else 
        			bPropNamePassedIn = true;

        		// Split on "=[" into property name and value
        		List<String> oSplitList = new ArrayList<String>(Arrays.asList(sProperty.split("\\s*=\\s*\\[")));
        		// Property name only, example "use*"
        		// Property value only, example "[*]"
        		// Property name and value, example "use*=[*val]"
        		if (oSplitList.size()==1) {
        			// Property name cannot be null or empty if name is provided.
        			if (bPropNamePassedIn) {
    					sPropertyName = oSplitList.get(0);
        				if (StringUtil.isNullOrEmpty(sPropertyName))
        					oSplitList.remove(0);

        			} else {
    					// A lone value still carries both brackets, so the first and last
    					// characters are cut, e.g. '[abc]' becomes 'abc'.
    					sPropertyValue = oSplitList.get(0);
        				if (!StringUtil.isNullOrEmpty(sPropertyValue))
    		    			sPropertyValue = sPropertyValue.substring(1,sPropertyValue.length()-1);
        				if (StringUtil.isNullOrEmpty(sPropertyValue))
        					oSplitList.remove(0);
        			}
        		}
        		else if (oSplitList.size()==2) {
    				sPropertyName = oSplitList.get(0);
    				sPropertyValue = oSplitList.get(1);
    				// The split consumed the '[', so only the trailing ']' is cut from the value
    				// part.
    				if (!StringUtil.isNullOrEmpty(sPropertyValue))
    					sPropertyValue = sPropertyValue.substring(0,sPropertyValue.length()-1);
    				// Drop empty parts; keep whichever of name and value is left
    				if (StringUtil.isNullOrEmpty(sPropertyName) && StringUtil.isNullOrEmpty(sPropertyValue))
    					oSplitList.clear();
    				else if (StringUtil.isNullOrEmpty(sPropertyName)) {
    					oSplitList.remove(0);
    					bPropNamePassedIn = false;
    				}
    				else if (StringUtil.isNullOrEmpty(sPropertyValue)) {
    					oSplitList.remove(1);
    					bPropNamePassedIn = true;
    				}
        		}

        		// The list can be empty here if all parts were empty.
        		if (oSplitList.size() == 1) {
        			if(bPropNamePassedIn) {
    					sPropertyName = oSplitList.get(0);
    					// '*' becomes '%' only when it is not the first character; a name starting
    					// with '*' is kept as given.
    					if (sPropertyName.contains("*") && !sPropertyName.startsWith("*"))
    						oStaticPropNames.add(sPropertyName.replace("*", "%"));
    					else
    						oStaticPropNames.add(sPropertyName);
        			}else {
    					// The value-only entry is stripped of its brackets again from the raw list
    					// text.
    					sPropertyValue = oSplitList.get(0);
    					if (!StringUtil.isNullOrEmpty(sPropertyValue))
    		    			sPropertyValue = sPropertyValue.substring(1,sPropertyValue.length()-1);
    					if (sPropertyValue.contains("*"))
        		    		oStaticPropValues.add(sPropertyValue.replace("*", "%"));
        		    	else 
        		    		oStaticPropValues.add(sPropertyValue);
        			}	
        		}
        		else if (oSplitList.size() == 2) {
        			// A pair becomes one Property whose name and value are matched on the same
        			// alias row.
        			propObj = new Property();
    		    	sPropertyName = oSplitList.get(0);
    				sPropertyValue = oSplitList.get(1);
    				if (!StringUtil.isNullOrEmpty(sPropertyValue))
    		    		sPropertyValue = sPropertyValue.substring(0,sPropertyValue.length()-1);
    		    	if (sPropertyName.contains("*") && !sPropertyName.startsWith("*"))
    		    		propObj.setName(sPropertyName.replace("*", "%"));
    		    	else
    		    		propObj.setName(sPropertyName);
    		    	if (sPropertyValue.contains("*"))
    		    		propObj.setValue(sPropertyValue.replace("*", "%"));
    		    	else
    		    		propObj.setValue(sPropertyValue);
    		    	oStaticPropNamesAndValues.add(propObj);
        		}
            }

        	// Without any usable entry no subquery is written and only the GROUPPROP join follows.
        	if(oStaticPropNames.size() > 0 || oStaticPropValues.size() > 0 || oStaticPropNamesAndValues.size() > 0)
            {
            	// The subquery selects group ids from self-joined aliases of XMII_TG_PROP_ACT, one
            	// alias per condition.
            	sSQL.append(" GROUPPROP.TAGGROUPID IN (");

            	int iTableCount = 0;
            	String sAlias = "alias_", sNewAlias = null;
            	StringBuffer sTablesPart = new StringBuffer();
            	StringBuffer sWherePart = new StringBuffer(" WHERE ");
            	List<String> oAliasesFormed = new ArrayList<String>();

            	//For each property name search
            	for(int iCount = 0; iCount < oStaticPropNames.size(); iCount++)
                {
            		sNewAlias = sAlias + iTableCount++;
            		oAliasesFormed.add(sNewAlias);

            		if(iCount == 0)
            			sSQL.append("SELECT ").append(sNewAlias).append(".TAGGROUPID FROM ");

	            	sTablesPart.append(" XMII_TG_PROP_ACT ").append(sNewAlias);
	            	sWherePart.append(sNewAlias).append(".PROPERTYNAMEUP LIKE ?");
                    if (iCount < oStaticPropNames.size() - 1)
                    	{
                    		sWherePart.append(" AND ");
                    		sTablesPart.append(",");
                    	}
                }

            	//For each property value search
            	for(int iCount = 0; iCount < oStaticPropValues.size(); iCount++)
                {
            		sNewAlias = sAlias + iTableCount++;
            		oAliasesFormed.add(sNewAlias);

            		if(iCount == 0)
            		{
            			// The first value alias continues an existing subquery when names were
            			// written, otherwise it starts the SELECT.
            			if(oStaticPropNames.size() > 0)
            			{
            				sWherePart.append(" AND ");
                    		sTablesPart.append(",");
            			}
            			else
            				sSQL.append("SELECT ").append(sNewAlias).append(".TAGGROUPID FROM ");
            		}

	            	sTablesPart.append(" XMII_TG_PROP_ACT ").append(sNewAlias);
	            	sWherePart.append(sNewAlias).append(".PROPSTRINGVALUEUP LIKE ?");
                    if (iCount < oStaticPropValues.size() - 1)
                    	{
                    		sWherePart.append(" AND ");
                    		sTablesPart.append(",");
                    	}
                }

            	//For each name and value pair search
            	for(int iCount = 0; iCount < oStaticPropNamesAndValues.size(); iCount++)
                {         
            		sNewAlias = sAlias + iTableCount++;
            		oAliasesFormed.add(sNewAlias);

                	if(iCount == 0)
                	{
                		// The separator is needed only when name or value conditions were already
                		// written.
                		if(oStaticPropNames.size() > 0 || oStaticPropValues.size() > 0)
                		{
                			sWherePart.append(" AND ");
                    		sTablesPart.append(",");
                		}
                		else
                			sSQL.append("SELECT ").append(sNewAlias).append(".TAGGROUPID FROM ");
                	}

                	sTablesPart.append(" XMII_TG_PROP_ACT ").append(sNewAlias);
                	sWherePart.append(sNewAlias).append(".PROPERTYNAMEUP LIKE ? AND ").append(sNewAlias).append(".PROPSTRINGVALUEUP LIKE ?");
                    if (iCount < oStaticPropNamesAndValues.size() - 1)
                    {
                    	sWherePart.append(" AND ");
                    	sTablesPart.append(",");
                    }
                }

            	// With three aliases the chain adds ' AND alias_0.TAGGROUPID=alias_1.TAGGROUPID
            	// AND alias_1.TAGGROUPID=alias_2.TAGGROUPID'; a single alias adds nothing.
            	if(oAliasesFormed.size() > 0)
            	{
            		for (int iCount = 0; iCount < oAliasesFormed.size(); iCount++)
            		{
            			//join each alias to the previous one
            			if(iCount > 0)
            				sWherePart.append(oAliasesFormed.get(iCount - 1)).append(".TAGGROUPID=").append(oAliasesFormed.get(iCount)).append(".TAGGROUPID");
            			if(iCount < oAliasesFormed.size() - 1)
            				sWherePart.append(" AND ");
            		}
            	}

            	// Completes the subquery and closes the IN list.
            	sSQL.append(sTablesPart).append(sWherePart).append(")");
            }

        	// Ties the joined property rows to the group; DISTINCT in the SELECT removes the
        	// duplicate group rows this join creates.
        	sSQL.append(" AND GROUPPROP.TAGGROUPID = TAGGROUP.ID");
	    }

	    if(bAuthCheckReq)
	    {
	    	// Get cached user object.
	    	User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

	    	// check group permissions 
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	// The permission subquery checks READPERM on each group's own ID.
	    	sSQL.append(" EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
	    	String strGroupAscStr = user.getGroupsAsStr();
			// if user belongs to atleast one group
			if(!StringUtil.isNullOrEmpty(strGroupAscStr))
				sSQL.append(" AND USERGROUP IN (").append(strGroupAscStr).append(")");
			sSQL.append(")");
	    }

	    sSQL.append(" ORDER BY ID");

	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    // Walks the placeholders in the order the clauses were appended; each test below mirrors
	    // its clause test above.
	    int paramIndex = 1;
	    try
	    {
	    	conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement(sSQL.toString());

			// Category level binds first, matching its position as the first condition after the
			// GROUPUP join.
			if(!StringUtil.isNullOrEmpty(p_rFilter.getCategoryLevel()) && !p_rFilter.getCategoryLevel().equals("*"))
		    {
		    	long lCategoryId = CategoryManager.getCategoryId(p_rFilter.getCategoryLevel());
		    	pstmt.setLong(paramIndex++,lCategoryId);
		    }

			if(!StringUtil.isNullOrEmpty(p_rFilter.getGroupName()) && !p_rFilter.getGroupName().equals("*"))
			{			
				// The stored filter now holds '%' instead of '*', uppercased for the uppercase
				// column.
				pstmt.setString(paramIndex++, p_rFilter.getGroupName().toUpperCase(Locale.ENGLISH));
			}

		    if(!StringUtil.isNullOrEmpty(p_rFilter.getNamespace()) && !p_rFilter.getNamespace().equals("*"))
			{			
				pstmt.setString(paramIndex++, p_rFilter.getNamespace().toUpperCase(Locale.ENGLISH));
			}

		    if (!StringUtil.isNullOrEmpty(p_rFilter.getDescription()) && !p_rFilter.getDescription().equals("*"))
			{		    	
		    	// locale of the localized text, then the description for both comparisons
		    	pstmt.setString(paramIndex++, p_rFilter.getUserLocale());
			    pstmt.setString(paramIndex++, p_rFilter.getDescription().toUpperCase(Locale.ENGLISH));
			    pstmt.setString(paramIndex++, p_rFilter.getDescription().toUpperCase(Locale.ENGLISH));
			}

		    if(!StringUtil.isNullOrEmpty(p_rFilter.getSearchKeyword()) && !p_rFilter.getSearchKeyword().equals("*"))		
		    {			
		    	pstmt.setString(paramIndex++, p_rFilter.getSearchKeyword().toUpperCase(Locale.ENGLISH));
		    }

		    // Dates bind in the order modified, created, approved on, as the clauses were written.
		    if(p_rFilter.getLastChangedSince() != null)		
		    {			
		    	pstmt.setTimestamp(paramIndex++, p_rFilter.getLastChangedSince());
		    }

		    if(p_rFilter.getCreatedSince() != null)		
		    {			
		    	pstmt.setTimestamp(paramIndex++, p_rFilter.getCreatedSince());
		    }

		    if(p_rFilter.getApprovedOn() != null)
		    {
		    	pstmt.setTimestamp(paramIndex++, p_rFilter.getApprovedOn());
		    }

	    	if(!StringUtil.isNullOrEmpty(p_rFilter.getApprovedBy()) && !p_rFilter.getApprovedBy().equals("*"))
	    		pstmt.setString(paramIndex++, p_rFilter.getApprovedBy().toUpperCase(Locale.ENGLISH));

	    	if(p_rFilter.getAppliedOn() != null)
	    	{
	    		pstmt.setTimestamp(paramIndex++, p_rFilter.getAppliedOn());
	    	}

	    	if(!StringUtil.isNullOrEmpty(p_rFilter.getAppliedBy()) && !p_rFilter.getAppliedBy().equals("*"))
	    	{
	    		pstmt.setString(paramIndex++, p_rFilter.getAppliedBy().toUpperCase(Locale.ENGLISH));
	    	}

	    	// Set ids bind in resolution order, one per '?' in the IN list.
	    	if(p_rFilter.getPropertySets() != null && !p_rFilter.getPropertySets().isEmpty() && !StringUtil.isEmpty(p_rFilter.getPropertySets().get(0)))
		    {
			    	if(oPropertySetIds != null && oPropertySetIds.size() > 0)
			    	{
			    		for(long lSetId : oPropertySetIds)
			    		{
			    			pstmt.setLong(paramIndex++, lSetId);
			    		}
			    	}
		    }

			// Names, then values, then name/value pairs, matching the alias loop order; each is
			// uppercased.
			if(p_rFilter.getProperties() != null && !p_rFilter.getProperties().isEmpty() && !StringUtil.isEmpty(p_rFilter.getProperties().get(0)))
			{
				if(oStaticPropNames != null && oStaticPropNames.size() > 0)
		    	{
					for(String sPropName : oStaticPropNames)
					{
						pstmt.setString(paramIndex++, sPropName.toUpperCase(Locale.ENGLISH));
					}
		    	}

				if(oStaticPropValues != null && oStaticPropValues.size() > 0)
		    	{
					for(String sPropName : oStaticPropValues)
					{
						pstmt.setString(paramIndex++, sPropName.toUpperCase(Locale.ENGLISH));
					}
		    	}

				if(oStaticPropNamesAndValues != null && oStaticPropNamesAndValues.size() > 0)
		    	{
					for(Property propObj : oStaticPropNamesAndValues)
					{
						pstmt.setString(paramIndex++, propObj.getName().toUpperCase(Locale.ENGLISH));
						pstmt.setString(paramIndex++, propObj.getValue().toString().toUpperCase(Locale.ENGLISH));
					}
		    	}
			}

			rs = pstmt.executeQuery();

	    	while(rs.next())
	    	{	    		
	    		// Each row is mapped by populateGroup with its per-row queries.
	    		TagGroup oGroup = populateGroup(rs);
	    		vGroups.add(oGroup);
	    	}
	    }
	    catch(ServiceLocatorException se)
	    {
	    	LOG.error("Unable to connect to datasource, ", se);
	    	throw new SQLException("Unable to connect to datasource, " + se.getLocalizedMessage());
	    }
	    catch(SQLException e)
	    {
	    	// SQL errors are logged under this method's name and rethrown unchanged.
	    	LOG.error("SQLException occurred in searchTagGroups, ", e);
	    	throw e;
	    }
	    finally
	    {
	    	XMIIDataSource.close(conn, pstmt, rs);
	    }

		return vGroups;
	}

	/**
	 * Inserts a tag into the active tables within one JTA transaction: the main row, KPI
	 * dimensions and KPI record when a KPI path is set, transaction parameters when a transaction
	 * path is set, custom and standard properties, property set links and the uppercase search
	 * row. The tag's own id is used, so it must be assigned before the call.
	 */
	public static void insertTag(Tag tag, ChangeListLog approvedLogEntry, String username)
			throws SQLException, ETCValidationException {
		long tagId = -1;
		JTAHandler trans = new JTAHandler();
		Connection conn = null;
		PreparedStatement pstmt = null;
		List<CatalogObjectProperty> pList = new ArrayList<CatalogObjectProperty>();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			// One timestamp serves as both CREATED and APPLIEDON, so the two are equal for a new
			// tag.
			Timestamp now = new Timestamp((new Date()).getTime());
			tagId = tag.getId();

			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append(
					"INSERT INTO XMII_TAG_ACT (ID, TAGGROUPID, NAME, DESCRIPTION, NAMESPACE, SERVERNAME, ")
					.append("TAGALIAS, SRCHTAGNAMESPACE, SRCHKEYWORDS, CATEGORYID, CREATED, CREATEDBY, APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			// Pre-incremented before each bind, so the indexes run from 1 to 19 in the column
			// order of the INSERT.
			int count = 0;
			pstmt = conn.prepareStatement(sqlQuery.toString());
			pstmt.setLong(++count, tagId);
			pstmt.setLong(++count, tag.getTagGroupId());
			// Name and namespace are trimmed before storing; both must be non-null because trim is
			// called on them.
			pstmt.setString(++count, tag.getName().trim());
			pstmt.setString(++count, tag.getDescription());
			pstmt.setString(++count, tag.getNamespace().trim());
			pstmt.setString(++count, tag.getServername());
			pstmt.setString(++count, tag.getTagAlias());
			pstmt.setString(++count, tag.getServerNameSpace());
			// Keywords are stored with a leading ';', which populateTag strips when reading; e.g.
			// 'pump;valve' is stored as ';pump;valve'.
			pstmt.setString(++count, ";" + tag.getSearchKeywords());
			pstmt.setLong(++count, tag.getCategoryId());
			pstmt.setTimestamp(++count, now);
			// CREATEDBY takes the tag's lockedBy value.
			pstmt.setString(++count, tag.getLockedBy());
			// Approval date and approver come from the change list entry; APPLIEDBY takes the
			// username argument.
			pstmt.setTimestamp(++count, approvedLogEntry.getDate());
			pstmt.setString(++count, approvedLogEntry.getUserId());
			pstmt.setTimestamp(++count, now);
			pstmt.setString(++count, username);
			pstmt.setShort(++count, tag.getMappingType());

			// KPI path is bound at index 18; the KPI helper writes happen before the tag row
			// itself is executed.
			if (!StringUtil.isNullOrEmpty(tag.getKpiPath())) {
				pstmt.setString(++count, tag.getKpiPath());
				// Existing dimensions for the id are deleted before the new ones are inserted, so
				// a repeated insert does not duplicate them.
				TagKpiDimLiveDAO.deleteAllDimensions(tagId);
				TagKpiDimLiveDAO.insert(tag.getKpiDimensions(), tagId, tag.getKpiPath());
				if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED)
					TagKpiDimLiveDAO.insertExpression(tagId, tag.getTagIdExpression());
				// The KPI table is updated with the tag and its KPI path.
				ETCLiveKpiDAO.updateTable(tag, tag.getKpiPath());
			} else {
				pstmt.setString(++count, null);
			}

			// Transaction path is bound at index 19; existing parameters for the id are deleted
			// before the new ones are inserted.
			if (!StringUtil.isNullOrEmpty(tag.getTransactionPath())) {
				pstmt.setString(++count, tag.getTransactionPath());
				VirtualTagTransactionLiveDAO.deleteVirtualTagTransactionParam(tagId);
				VirtualTagTransactionLiveDAO
						.insertVirtualTagTransactionParams(tag.getVirtualTagTransactionParameters(), tagId);
			} else {
				pstmt.setString(++count, null);
			}
			// The main row is written only after both optional paths were bound.
			pstmt.executeUpdate();

			// set custom properties
			pList.addAll(tag.getCustomPropertiesList());

			// Custom properties are written with their own set ids on the shared connection.
			insertTagProperties(conn, tagId, pList);

			// set standard Tag Property Set
			for (CatalogObjectPropertySet tagPropSet : tag.getStandardPropSetList()) {
				// Each standard set gets a link row and then its properties; the raw List cast
				// passes the set's property list as CatalogObjectProperty elements.
				insertTagPropSet(conn, tagId, tagPropSet);
				insertTagProperties(conn, tagId, (List) tagPropSet.getPropertiesList());
			}

			// The search row is written last, with the approver from the change list entry and the
			// username as applier.
			insertTagSearchDeatils(conn, tag, approvedLogEntry.getUserId(), username);
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			// SQL errors roll back the JTA transaction before being logged and rethrown.
			trans.rollback();
			LOG.error("SQLException occurred in insertTag", e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}

	}

	/**
	 * Writes the uppercase search row of a tag into XMII_TAG_ACT_ST, the table that getTagId and
	 * the searches query; it uses the caller's connection and takes one only when the argument is
	 * null.
	 */
	private static final void insertTagSearchDeatils(Connection conn, Tag tag, String approvedBy, String appliedBy)
			throws SQLException {
		PreparedStatement pstmt = null;
		try {
			if (conn == null) {
				conn = XMIIDataSource.getConnection();
			}
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append(
					"INSERT INTO XMII_TAG_ACT_ST (ID, NAMEUP, DESCRIPTIONUP, NAMESPACEUP, SRCHKEYWORDSUP, APPROVEDBYUP, APPLIEDBYUP, FULL_KPI_PATH, TRX_PATH) VALUES (?,?,?,?,?,?,?,?,?)");

			int count = 0;
			pstmt = conn.prepareStatement(sqlQuery.toString());
			pstmt.setLong(++count, tag.getId());
			if (!StringUtil.isNullOrEmpty(tag.getName())) {
				// Name and namespace are trimmed and uppercased with the English locale, matching
				// how getTagId uppercases its arguments.
				pstmt.setString(++count, tag.getName().trim().toUpperCase(Locale.ENGLISH));
			}
			if (!StringUtil.isNullOrEmpty(tag.getDescription())) {
				pstmt.setString(++count, tag.getDescription().toUpperCase(Locale.ENGLISH));
			} else {
				pstmt.setString(++count, tag.getDescription());
			}
			if (!StringUtil.isNullOrEmpty(tag.getNamespace())) {
				pstmt.setString(++count, tag.getNamespace().trim().toUpperCase(Locale.ENGLISH));
			}
			// A null or empty keyword list is replaced by '' on the Tag object itself, then stored
			// as ';' plus the uppercased keywords.
			if (StringUtil.isNullOrEmpty(tag.getSearchKeywords())) {
				tag.setSearchKeywords("");
			}
			pstmt.setString(++count, ";" + tag.getSearchKeywords().toUpperCase(Locale.ENGLISH));
			// approvedBy and appliedBy must be non-null, since both are uppercased.
			pstmt.setString(++count, approvedBy.toUpperCase(Locale.ENGLISH));
			pstmt.setString(++count, appliedBy.toUpperCase(Locale.ENGLISH));

			if (!StringUtil.isNullOrEmpty(tag.getKpiPath())) {
				// KPI and transaction paths are stored uppercased, or null when absent.
				pstmt.setString(++count, tag.getKpiPath().toUpperCase(Locale.ENGLISH));
			} else {
				pstmt.setString(++count, null);
			}
			if (!StringUtil.isNullOrEmpty(tag.getTransactionPath())) {
				pstmt.setString(++count, tag.getTransactionPath().toUpperCase(Locale.ENGLISH));
			} else {
				pstmt.setString(++count, null);
			}
			pstmt.executeUpdate();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in insertTagSearchDeatils", e);
			throw e;
		} finally {
			// Only the statement is closed; the connection belongs to the caller's transaction.
			XMIIDataSource.close(null, pstmt);
		}
	}

	/**
	 * Inserts a tag group with node admin and authorization updates, custom and standard
	 * properties, property set links and its search row inside one JTA transaction, and returns
	 * the group's own id.
	 */
	public static final long insertTagGroup(TagGroup tagGroup, ChangeListLog approvedLogEntry, String username)
			throws SQLException, ETCValidationException {
		long tagGroupId = -1;
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		List<CatalogObjectProperty> properties = new ArrayList<CatalogObjectProperty>();
		PreparedStatement pstmt = null;
		try {
			trans.begin();
			// conn is always null at this point, so a connection is always taken.
			if (conn == null) {
				conn = XMIIDataSource.getConnection();
			}
			Timestamp now = new Timestamp((new Date()).getTime());
			tagGroupId = tagGroup.getId();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("INSERT INTO XMII_TAGGROUP_ACT (ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, CREATED, "
					+ "CREATEDBY, CATEGORYID," + " SRCHKEYWORDS, APPROVEDON, APPROVEDBY, APPLIEDON, APPLIEDBY, MAPPINGTYPE) VALUES (?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			int count = 0;
			pstmt = conn.prepareStatement(sqlQuery.toString());
			pstmt.setLong(++count, tagGroupId);
			pstmt.setLong(++count, tagGroup.getParentId());
			// Name and namespace are trimmed and must be non-null.
			pstmt.setString(++count, tagGroup.getName().trim());
			pstmt.setString(++count, tagGroup.getDescription());
			pstmt.setString(++count, tagGroup.getNamespace().trim());
			pstmt.setTimestamp(++count, now);
			// CREATEDBY takes the group's lockedBy value.
			pstmt.setString(++count, tagGroup.getLockedBy());
			pstmt.setLong(++count, tagGroup.getTagGroupTypeId());
			// Keywords are stored with a leading ';' that populateGroup strips on read.
			pstmt.setString(++count, ";" + tagGroup.getSearchKeywords());
			pstmt.setTimestamp(++count, approvedLogEntry.getDate());
			pstmt.setString(++count, approvedLogEntry.getUserId());
			pstmt.setTimestamp(++count, now);
			pstmt.setString(++count, username);
			pstmt.setShort(++count, tagGroup.getMappingType());

			// Node admin and authorization are updated before the group row is executed.
			NodeAdminLiveDAO.updateNodeAdmin(tagGroup.getNodeAdmin());
			TagGroupAuthorizationLiveDAO.updateTagGroupAuthorization(tagGroup.getNodeAuthorization());
			pstmt.executeUpdate();

			properties.addAll(tagGroup.getCustomPropertiesList());
			// Custom properties are inserted first, then each standard set's link and properties.
			insertTagGroupProperties(conn, tagGroup.getId(), properties);

			for (CatalogObjectPropertySet tgPropSet : tagGroup.getStandardPropSetList()) {
				insertTagGroupPropSet(conn, tagGroup.getId(), tgPropSet);
				insertTagGroupProperties(conn, tagGroup.getId(),
						(List) tgPropSet.getPropertiesList());
			}
			// The search row is written last, with the change list entry's approver and the
			// username as applier.
			insertTagGroupSearchDetails(conn, tagGroup, approvedLogEntry.getUserId(), username);
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in insertTagGroup", e);
			throw e;
		} catch(Exception e) {
			// Any other exception also rolls back and is rewrapped as SQLException with the cause
			// attached.
			trans.rollback();
			LOG.error("Exception occurred in insertTagGroup", e);
			throw new SQLException("Exception occurred in insertTagGroup, " + e.getMessage(), e);

		}finally {
			XMIIDataSource.close(conn, pstmt);
		}
		return tagGroupId;
	}

	/**
	 * Writes the uppercase search row of a tag group into XMII_TAGGRP_ACT_ST on the caller's
	 * connection, taking one only when the argument is null.
	 */
	private static final void insertTagGroupSearchDetails(Connection conn, TagGroup tagGroup, String approvedBy, String appliedBy)
			throws SQLException {
		PreparedStatement pstmt = null;
		try {
			if (conn == null) {
				conn = XMIIDataSource.getConnection();
			}
			String sqlQuery="INSERT INTO XMII_TAGGRP_ACT_ST (ID, NAMEUP, DESCRIPTIONUP, NAMESPACEUP, SRCHKEYWORDSUP, APPROVEDBYUP, APPLIEDBYUP)"
					+ " VALUES (?,?,?,?,?,?,?)";

			int count = 0;
			pstmt = conn.prepareStatement(sqlQuery);
			pstmt.setLong(++count, tagGroup.getId());
			if (!StringUtil.isNullOrEmpty(tagGroup.getName())) {
				// Name and namespace are trimmed and uppercased with the English locale, matching
				// getTagGroupId's lookup.
				pstmt.setString(++count, tagGroup.getName().trim().toUpperCase(Locale.ENGLISH));
			}
			if (!StringUtil.isNullOrEmpty(tagGroup.getDescription())) {
				pstmt.setString(++count, tagGroup.getDescription().toUpperCase(Locale.ENGLISH));
			} else {
				pstmt.setString(++count, tagGroup.getDescription());
			}
			if (!StringUtil.isNullOrEmpty(tagGroup.getNamespace())) {
				pstmt.setString(++count, tagGroup.getNamespace().trim().toUpperCase(Locale.ENGLISH));
			}
			// A null or empty keyword list is replaced by '' on the TagGroup itself before being
			// stored as ';' plus the uppercased keywords.
			if (StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords())) {
				tagGroup.setSearchKeywords("");
			}

			pstmt.setString(++count, ";" + tagGroup.getSearchKeywords().toUpperCase(Locale.ENGLISH));
			// approvedBy and appliedBy must be non-null, since both are uppercased.
			pstmt.setString(++count, approvedBy.toUpperCase(Locale.ENGLISH));
			pstmt.setString(++count, appliedBy.toUpperCase(Locale.ENGLISH));
			pstmt.executeUpdate();

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in insertTagGroupSearchDetails", e);
			throw e;
		} finally {
			// Only the statement is closed; the connection stays with the caller.
			XMIIDataSource.close(null, pstmt);
		}
	}

	/**
	 * Updates a tag's main row, replaces its KPI dimensions, KPI record, transaction parameters,
	 * properties and property set links, and rewrites its search row, all in one JTA transaction.
	 * Returns true when the search row update ran.
	 */
	public static boolean updateTagDetails(Tag tag, ChangeListLog approvedLogEntry, String username)
			throws SQLException, ETCValidationException {
		boolean updated = false;
		Timestamp now = new Timestamp((new Date()).getTime());
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		StringBuffer sqlQuery = new StringBuffer();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			String namespace = tag.getNamespace();
			int index = namespace.lastIndexOf("/");
			// The last namespace segment is replaced by the current name, e.g. 'Plant/Line/Old'
			// with name 'New' becomes 'Plant/Line/New'; a namespace without '/' becomes just the
			// name.
			String updatedNamespace = namespace.substring(0, index + 1) + tag.getName();
			sqlQuery.append("UPDATE XMII_TAG_ACT SET DESCRIPTION=? ,NAMESPACE=? ,MODIFIED=? ,MODIFIEDBY=?")
			.append(" , SRCHKEYWORDS=?, SERVERNAME=?, TAGALIAS=?, CATEGORYID=?, SRCHTAGNAMESPACE = ?")
			.append(" , APPROVEDON=?, APPROVEDBY=?, APPLIEDON=?, APPLIEDBY=?, MAPPINGTYPE=?, FULL_KPI_PATH=?, TRX_PATH=? WHERE ID=?");


			int count = 0;			
			stmt = conn.prepareStatement(sqlQuery.toString());
			stmt.setString(++count, tag.getDescription());
			stmt.setString(++count, updatedNamespace);
			stmt.setTimestamp(++count, now);
			// MODIFIEDBY takes the tag's lockedBy value.
			stmt.setString(++count, tag.getLockedBy());
			// Keywords are stored with the leading ';' that populateTag removes on read.
			stmt.setString(++count, ";" + tag.getSearchKeywords());
			stmt.setString(++count, tag.getServername());
			stmt.setString(++count, tag.getTagAlias());
			stmt.setLong(++count, tag.getCategoryId());
			stmt.setString(++count, tag.getServerNameSpace());
			stmt.setTimestamp(++count, approvedLogEntry.getDate());
			stmt.setString(++count, approvedLogEntry.getUserId());
			stmt.setTimestamp(++count, now);
			stmt.setString(++count, username);
			stmt.setShort(++count, tag.getMappingType());

			String kpiPath = null;			
			// All KPI dimensions are deleted before any new ones are inserted, whether or not a
			// KPI path remains.
			TagKpiDimLiveDAO.deleteAllDimensions(tag.getId());

			// The KPI path still stored for the tag is read first, through its own connection, so
			// the old KPI record can be removed before the new one is written.
			String currentKpiPath = getOldKpiPath(tag.getId());
			if(!StringUtil.isNullOrEmpty(currentKpiPath)) {
				ETCLiveKpiDAO.deleteRecord(tag, currentKpiPath);
			}
			// With a KPI path, new dimensions and the KPI record are written, and the id
			// expression too for virtual meter mapped tags.
			if(!StringUtil.isNullOrEmpty(tag.getKpiPath())) {
				kpiPath = tag.getKpiPath();
				long tagId = tag.getId();
				TagKpiDimLiveDAO.insert(tag.getKpiDimensions(), tagId, tag.getKpiPath());
				ETCLiveKpiDAO.updateTable(tag, tag.getKpiPath());
				if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) 
					TagKpiDimLiveDAO.insertExpression(tagId, tag.getTagIdExpression());				
			}
			// kpiPath stays null when the tag has no KPI path, which clears FULL_KPI_PATH.
			stmt.setString(++count, kpiPath);

			long tagId = tag.getId();
			// Transaction parameters are always deleted and reinserted only when a transaction
			// path is present.
			VirtualTagTransactionLiveDAO.deleteVirtualTagTransactionParam(tag.getId());
			if(!StringUtil.isNullOrEmpty(tag.getTransactionPath())) {
				VirtualTagTransactionLiveDAO.insertVirtualTagTransactionParams(tag.getVirtualTagTransactionParameters(), tagId);
				stmt.setString(++count, tag.getTransactionPath());
			}else {
				stmt.setString(++count, null);
			}			
			// The tag id is the last placeholder, in the WHERE clause.
			stmt.setLong(++count, tag.getId());
			stmt.executeUpdate();
			stmt.close();
			// Properties and set links are deleted and then reinserted from the Tag, not compared
			// row by row.
			stmt = conn.prepareStatement("DELETE FROM XMII_TAGPROP_ACT WHERE TAGID = ? ");
			stmt.setLong(1,  tag.getId());
			stmt.executeUpdate();
			stmt.close();

			stmt = conn.prepareStatement("DELETE FROM XMII_TAG_PSET_ACT WHERE TAGID = ? ");
			stmt.setLong(1, tag.getId());
			stmt.executeUpdate();
			stmt.close();

			// Custom properties are reinserted only when the list is non-empty.
			if (tag.getCustomPropertiesList() != null && tag.getCustomPropertiesList().size() > 0) {
				insertTagProperties(conn, tag.getId(), tag.getCustomPropertiesList());

			}
			// Each standard set gets a new link row and its properties.
			if ((tag.getStandardPropSetList() != null) && !tag.getStandardPropSetList().isEmpty()) {
				for (PropertySet tagPropSet : tag.getStandardPropSetList()) {
					insertTagPropSet(conn, tag.getId(), tagPropSet);
					insertTagProperties(conn, tag.getId(), (List) tagPropSet.getPropertiesList());
				}
			}

			// The result reports whether the search row update ran.
			if(updateTagSearchDetails(conn, tag, approvedLogEntry.getUserId(), username)){
				updated = true;
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in updateTagDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
		return updated;
	}

	/**
	 * Rewrites description, keywords, approver, applier and the two paths of a tag's search row;
	 * NAMEUP and NAMESPACEUP are not part of the SET list.
	 */
	private static boolean updateTagSearchDetails(Connection conn, Tag tag, String approvedBy, String appliedBy) throws SQLException {
		PreparedStatement stmt = null;
		StringBuffer sqlQuery = new StringBuffer();
		boolean updated = false;
		try {
			if (conn == null) {
				conn = XMIIDataSource.getConnection();
			}
			sqlQuery.append("UPDATE XMII_TAG_ACT_ST SET DESCRIPTIONUP = ?, SRCHKEYWORDSUP = ?, APPROVEDBYUP = ?, APPLIEDBYUP = ?, FULL_KPI_PATH = ?, TRX_PATH = ? WHERE ID = ?");		
			int count = 0;
			stmt = conn.prepareStatement(sqlQuery.toString());						
			if (!StringUtil.isNullOrEmpty(tag.getDescription())) {
				stmt.setString(++count, tag.getDescription().toUpperCase(Locale.ENGLISH));
			} else {
				stmt.setString(++count, tag.getDescription());
			}
			// A null or empty keyword list is replaced by '' on the Tag before the ';' prefix is
			// added.
			if(StringUtil.isNullOrEmpty(tag.getSearchKeywords())) {
				tag.setSearchKeywords("");
			}
			stmt.setString(++count, ";" + tag.getSearchKeywords().toUpperCase(Locale.ENGLISH));
			// approvedBy and appliedBy must be non-null, since both are uppercased.
			stmt.setString(++count, approvedBy.toUpperCase(Locale.ENGLISH));
			stmt.setString(++count, appliedBy.toUpperCase(Locale.ENGLISH));

			if(!StringUtil.isNullOrEmpty(tag.getKpiPath())) {
				stmt.setString(++count, tag.getKpiPath().toUpperCase(Locale.ENGLISH));
			} else {
				stmt.setString(++count, null);
			}
			if(!StringUtil.isNullOrEmpty(tag.getTransactionPath())) {
				stmt.setString(++count, tag.getTransactionPath().toUpperCase(Locale.ENGLISH));
			} else {
				stmt.setString(++count, null);
			}
			stmt.setLong(++count, tag.getId());
			stmt.executeUpdate();
			// Set to true once executeUpdate returns, whatever the number of rows changed.
			updated = true;
			stmt.close();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in updateTagSearchDetails", e);
			throw e;
		} finally {
			// Only the statement is closed; the connection belongs to the caller.
			XMIIDataSource.close(null, stmt);
		}
		return updated;
	}

	/**
	 * Links one property set to a tag group on the caller's connection; the set must be a
	 * CatalogObjectPropertySet because the category id is read through a cast.
	 */
	public static final void insertTagGroupPropSet(Connection conn,long tagGroupId,
			PropertySet tagGroupPropSet) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("INSERT INTO XMII_TG_PSET_ACT (TAGGROUPID, PROPERTYSETID,CATEGORYID) VALUES (?,?,?)");
			pstmt.setLong(1, tagGroupId);
			pstmt.setLong(2, tagGroupPropSet.getSetid());
			pstmt.setLong(3, ((CatalogObjectPropertySet) tagGroupPropSet).getAssociatedCategoryId());
			pstmt.executeUpdate();
		} finally {
			// Only the statement is closed; the connection remains with the caller.
			XMIIDataSource.close(null, pstmt);
		}
	}

	/**
	 * Inserts the given properties of a tag group into the active tag group property table.
	 * 
	 * @param conn
	 *            database connection
	 * @param tagGroupId
	 *            id of the tag group
	 * @param propertiesList
	 *            properties to insert
	 * @throws SQLException
	 *             database error or error serializing a property value
	 */
	private static void insertTagGroupProperties(Connection conn, long tagGroupId,
			List<CatalogObjectProperty> propertiesList) throws SQLException
	{
		PreparedStatement pst = null;
		try
		{
			// A new statement is prepared for each property and closed at the end of the
			// iteration.
			for (CatalogObjectProperty property : propertiesList)
			{
				pst = conn.prepareStatement("INSERT INTO XMII_TG_PROP_ACT (TAGGROUPID, PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PROPERTYSETID, PROPERTYNAMEUP, PROPERTYTYPEUP, PROPSTRINGVALUE, PROPSTRINGVALUEUP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				pst.setLong(1, tagGroupId);
				pst.setString(2, property.getName());
				// A null value is stored as the serialized empty string.
				if (property.getValue() == null)
				{
					pst.setBytes(3, Utils.serializeObject(""));
				}
				else
				{
					pst.setBytes(3, Utils.serializeObject(property.getValue()));
				}
				pst.setString(4, property.getPropType());
				// The property type must be non-null, since its numerical value is read.
				pst.setShort(5, property.getType().getNumericalValue());
				pst.setLong(6, property.getSetid());
				// Uppercase copies of name and type feed the uppercase searches.
				pst.setString(7, property.getName().toUpperCase(Locale.ENGLISH));
				pst.setString(8, property.getPropType().toUpperCase(Locale.ENGLISH));
				// the plain string value is stored only for non-empty values of at most 999 characters
				if (property.getValue() != null && !StringUtil.isNullOrEmpty(property.getValue().toString())
						&& property.getValue().toString().trim().length() <= 999)
				{
					pst.setString(9, property.getValue().toString().trim());
					pst.setString(10, property.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
				}
				else
				{
					pst.setString(9, null);
					pst.setString(10, null);
				}
				pst.executeUpdate();
				pst.close();
			}
		}
		catch (IOException e)
		{
			// Serialization failures are turned into SQLException so callers handle a single
			// exception type.
			throw new SQLException("Unable to get the Property Value " + e.getMessage());
		}
		finally
		{
			// Closes the last statement again when the loop ended through an exception.
			XMIIDataSource.close(null, pst);
		}
	}

	/**
	 * Links a property set to a tag in the active tag property set table.
	 * 
	 * @param conn
	 *            database connection
	 * @param tagId
	 *            id of the tag
	 * @param propSet
	 *            property set to link
	 * @throws SQLException
	 *             database error
	 */
	private static final void insertTagPropSet(Connection conn, long tagId, PropertySet propSet) throws SQLException
	{
		PreparedStatement pstmt = null;
		// The cast requires the passed set to be a CatalogObjectPropertySet.
		CatalogObjectPropertySet tagPropSet = (CatalogObjectPropertySet) propSet;
		try
		{
			pstmt = conn.prepareStatement("INSERT INTO XMII_TAG_PSET_ACT (TAGID,PROPERTYSETID,CATEGORYID) VALUES (?,?,?)");
			pstmt.setLong(1, tagId);
			pstmt.setLong(2, tagPropSet.getSetid());
			pstmt.setLong(3, tagPropSet.getAssociatedCategoryId());
			pstmt.executeUpdate();
		}
		finally
		{
			XMIIDataSource.close(null, pstmt);
		}
	}

	/**
	 * Inserts the given properties of a tag into the active tag property table.
	 * 
	 * @param conn
	 *            database connection
	 * @param tagId
	 *            id of the tag
	 * @param propertiesList
	 *            properties to insert
	 * @throws SQLException
	 *             database error or error serializing a property value
	 */
	private static void insertTagProperties(Connection conn, long tagId, List<CatalogObjectProperty> propertiesList)
			throws SQLException
	{
		PreparedStatement pst = null;
		try
		{
			// Elements are read as Property and cast to CatalogObjectProperty, so raw lists passed
			// by the callers must hold that subtype.
			for (Property property : propertiesList)
			{
				CatalogObjectProperty catProp = (CatalogObjectProperty) property;
				// A new statement is prepared for each property and closed after its update.
				pst = conn.prepareStatement("INSERT INTO XMII_TAGPROP_ACT (TAGID, PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PROPERTYSETID,PROPERTYNAMEUP,PROPERTYTYPEUP,PCOMETADATANAME,PROPSTRINGVALUE, PROPSTRINGVALUEUP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				pst.setLong(1, tagId);
				pst.setString(2, catProp.getName());
				// The value is serialized as given, with no replacement for null.
				pst.setBytes(3, Utils.serializeObject(catProp.getValue()));
				pst.setString(4, catProp.getPropType());
				pst.setShort(5, catProp.getType().getNumericalValue());
				pst.setLong(6, catProp.getSetid());
				pst.setString(7, catProp.getName().toUpperCase(Locale.ENGLISH));
				pst.setString(8, catProp.getPropType().toUpperCase(Locale.ENGLISH));
				// Column 9 holds the metadata name of the property.
				pst.setString(9, catProp.getPcoMetaDataName());
				// the plain string value is stored only for non-empty values of at most 999 characters
				if (catProp.getValue() != null && !StringUtil.isNullOrEmpty(catProp.getValue().toString())
						&& catProp.getValue().toString().trim().length() <= 999)
				{
					pst.setString(10, catProp.getValue().toString().trim());
					pst.setString(11, catProp.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
				}
				else
				{
					pst.setString(10, null);
					pst.setString(11, null);
				}
				pst.executeUpdate();
				pst.close();
			}
		}
		catch (IOException e)
		{
			// Serialization failures are turned into SQLException.
			throw new SQLException("Unable to get the Property Value " + e.getMessage());
		}
		finally
		{
			XMIIDataSource.close(null, pst);
		}
	}

	/**
	 * Updates the information of tag group 
	 * 
	 * @param tagGroup
	 *            instance of tag group
	 * @param approvedLogEntry
	 *            object of logEntry for approval
	 * @param username
	 *            name of user performing update
	 * @return true if the search details were updated
	 * @throws SQLException
	 *             database exception
	 * @throws ETCValidationException
	 *             user defined exception
	 */
	public static boolean updateTagGroup(TagGroup tagGroup, ChangeListLog approvedLogEntry, String username)
			throws SQLException, ETCValidationException
	{
		// Becomes true only when the search row update reports success.
		boolean updateTGResult = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		StringBuffer sqlQuery = new StringBuffer();
		try
		{
			// Every statement below runs inside this transaction; on SQLException it is rolled
			// back here, as in the delete methods.
			trans.begin();
			conn = XMIIDataSource.getConnection();

			Timestamp now = new Timestamp((new Date()).getTime());
			sqlQuery.append("UPDATE XMII_TAGGROUP_ACT SET DESCRIPTION=?, SRCHKEYWORDS=?, MODIFIED=?, MODIFIEDBY=?,CATEGORYID=?, APPROVEDON=?, APPROVEDBY=?, APPLIEDON=?, APPLIEDBY=?,")
			.append(" MAPPINGTYPE=?")
			.append(" WHERE ID=?");
			int count = 0;
			// update structure data with current details of the tag group
			stmt = conn.prepareStatement(sqlQuery.toString());
			// Incremented before each bind, so the indexes run 1 to 11 in SET order with the id
			// last.
			count++;
			stmt.setString(count, tagGroup.getDescription());
			count++;
			stmt.setString(count, ";" + tagGroup.getSearchKeywords());
			count++;
			stmt.setTimestamp(count, now);
			count++;
			stmt.setString(count, tagGroup.getLockedBy());
			count++;
			stmt.setLong(count, tagGroup.getTagGroupTypeId()); //CATEGORYID
			count++;
			stmt.setTimestamp(count, approvedLogEntry.getDate());
			count++;
			stmt.setString(count, approvedLogEntry.getUserId());
			count++;
			stmt.setTimestamp(count, now);
			count++;
			stmt.setString(count, username);
			count++;
			stmt.setShort(count, tagGroup.getMappingType());
			count++;
			stmt.setLong(count, tagGroup.getId());

			// update node administration details
			NodeAdminLiveDAO.updateNodeAdmin(tagGroup.getNodeAdmin());

			// update tag group authorization details
			TagGroupAuthorizationLiveDAO.updateTagGroupAuthorization(tagGroup.getNodeAuthorization());

			// The main row is written after node admin and authorization updates.
			stmt.executeUpdate();
				stmt.close();
				// Properties and set links are deleted and then reinserted from the TagGroup.
				stmt = conn.prepareStatement("DELETE FROM XMII_TG_PROP_ACT WHERE TAGGROUPID = ? ");
				stmt.setLong(1, tagGroup.getId());
				stmt.executeUpdate();
				stmt.close();

				stmt = conn.prepareStatement("DELETE FROM XMII_TG_PSET_ACT WHERE TAGGROUPID = ? ");
				stmt.setLong(1, tagGroup.getId());
				stmt.executeUpdate();
				stmt.close();
				// Custom properties are reinserted only when the list is non-empty.
				if (tagGroup.getCustomPropertiesList() != null && tagGroup.getCustomPropertiesList().size() > 0)
				{
					insertTagGroupProperties(conn,tagGroup.getId(),tagGroup.getCustomPropertiesList());
				}
				// Each standard set gets a new link row and its properties.
				if (tagGroup.getStandardPropSetList() != null && !tagGroup.getStandardPropSetList().isEmpty())
				{
					for (PropertySet tagGroupPropSet : tagGroup.getStandardPropSetList())
					{
						insertTagGroupPropSet(conn, tagGroup.getId(), tagGroupPropSet);
						insertTagGroupProperties(conn, tagGroup.getId(), (List) tagGroupPropSet.getPropertiesList());
					}
				}
				//updates search details.
				if (updateTagGroupSearchDetails(conn, tagGroup, approvedLogEntry.getUserId(), username))
					updateTGResult = true;
			// Committed only after the search row update, so a failure there rolls back the whole
			// update.
			trans.commit();
		} catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			trans.rollback();
			LOG.error("SQLException occurred in updateTagGroup", e);
			throw e;
		} 
		finally
		{
			XMIIDataSource.close(conn, stmt);
		}
		return updateTGResult;
	}

	/**
	 * Updates the searach details of tag groups
	 * 
	 * @param conn
	 *            database connection
	 * @param tagGroup
	 *            instance of tag group
	 * @param approvedBy
	 *            name of user who approved the change
	 * @param appliedBy
	 *            name of user performing update.
	 * @return true if the update was executed
	 * @throws SQLException
	 *             database error
	 */
	private static boolean updateTagGroupSearchDetails(Connection conn, TagGroup tagGroup, String approvedBy,
			String appliedBy) throws SQLException
			{
		PreparedStatement stmt = null;
		StringBuffer sqlQuery = new StringBuffer();
		boolean updateTGResult = false;
		try
		{
			if (conn == null)
				conn = XMIIDataSource.getConnection();

			// Updates description, keywords, approver and applier of the search row; name and
			// namespace are not in the SET list.
			sqlQuery.append("UPDATE XMII_TAGGRP_ACT_ST SET DESCRIPTIONUP = ?, SRCHKEYWORDSUP = ?, APPROVEDBYUP = ?, APPLIEDBYUP = ? WHERE ID = ?");

			int count = 0;
			// update search data with current details of the tag group
			stmt = conn.prepareStatement(sqlQuery.toString());
			if (!StringUtil.isNullOrEmpty(tagGroup.getDescription()))
			{
				count++;
				stmt.setString(count, tagGroup.getDescription().toUpperCase(Locale.ENGLISH));
			}
			else
			{
				count++;
				stmt.setString(count, tagGroup.getDescription());
			}
			// A null or empty keyword list is replaced by '' on the TagGroup before storing.
			if(StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords()))
			{
				tagGroup.setSearchKeywords("");
			}
			count++;
			stmt.setString(count, ";" + tagGroup.getSearchKeywords().toUpperCase(Locale.ENGLISH));
			count++;
			stmt.setString(count, approvedBy.toUpperCase(Locale.ENGLISH));
			count++;
			stmt.setString(count, appliedBy.toUpperCase(Locale.ENGLISH));
			count++;
			stmt.setLong(count, tagGroup.getId());
			// update data in table takes place from here
			stmt.executeUpdate();
			// Set once executeUpdate returns, regardless of the number of rows changed.
			updateTGResult = true;

		} catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e)
		{
			LOG.error("SQLException occurred in updateTagGroupSearchDetails", e);
			throw e;
		} finally
		{
			XMIIDataSource.close(null, stmt);
		}
		return updateTGResult;
			}

    /**
     * Deletes a group together with all groups and tags below its namespace, their properties and
     * set links, the node admin and authorization of the group itself, and the matching group
     * search rows, in one JTA transaction. Returns true once committed.
     */
    public static boolean hardDeleteGroupFromActiveVersion(TagGroup group) throws SQLException{

    	boolean reset = false;
    	Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        String namespace = group.getNamespace();

        try {

        	trans.begin();
        	conn = XMIIDataSource.getConnection();
            // Delete the group and its sub groups from the table
            stmt = conn.prepareStatement("DELETE FROM XMII_TAGGROUP_ACT WHERE NAMESPACE LIKE ? OR NAMESPACE = ?");
            // 'ns/%' catches the descendants and the '=' term the group itself; e.g. 'A/B' removes
            // 'A/B' and 'A/B/C' but leaves 'A/BC'.
            stmt.setString(1, namespace + "/" + "%");
            stmt.setString(2, namespace);
            stmt.executeUpdate();
            stmt.close();

            // Delete the tags below the group
            stmt = conn.prepareStatement("DELETE FROM XMII_TAG_ACT WHERE NAMESPACE LIKE ?");
            // Tags are removed by the 'ns/%' pattern only; a tag's namespace ends with its own
            // name, so every tag below the group matches.
            stmt.setString(1, namespace + "/" + "%");
            stmt.executeUpdate();

            stmt.close();

            // Node admin and authorization are removed only for the top group's id.
            NodeAdminLiveDAO.deleteNodeAdmin(group.getId());
            TagGroupAuthorizationLiveDAO.deleteTagGroupAuthorization(group.getId());
            // Property cleanup runs after the group and tag rows were deleted, through its own
            // JTAHandler and connection, using ETCManager to list the tags and groups under the
            // namespace.
            deletePropertiesAndTranslations(namespace);

            // The returned flag is not used; failures reach the caller as exceptions.
            if(deleteTagGroupSearchDetails(conn, namespace))
            {
            }
            // Set before commit; the catch blocks reset it, though they also rethrow.
            reset = true;
            trans.commit();
        } catch (ServiceLocatorException e) {
            reset = false;
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t){
            reset = false;
            // SQL errors roll back the transaction and are rethrown unchanged.
            trans.rollback();
            throw t;
        }
        finally {
            XMIIDataSource.close(conn);
        }
        return reset;
    }

	/**
	 * This API deletes the records in XMII_TAGGRP_ACT_ST table
	 * 
	 * @param conn
	 *            Connection variable
	 * @param tagGroupNamespace
	 *            Name space of the tag Group
	 * 
	 * @return delete result
	 * @throws SQLException
	 *             it is thrown for both SQL errors and datasource errors
	 */
	private static boolean deleteTagGroupSearchDetails(Connection conn, String tagGroupNamespace) throws SQLException
	{
		boolean deleteResult = false;
		PreparedStatement stmt = null;

		try
		{

			// Uses the caller's connection; a new one is taken only when null.
			if (conn == null)
				conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("DELETE FROM XMII_TAGGRP_ACT_ST WHERE NAMESPACEUP like ? OR NAMESPACEUP =?");

			// Same pattern as the group delete, with the namespace uppercased to match the
			// uppercase column.
			stmt.setString(1, tagGroupNamespace.toUpperCase(Locale.ENGLISH) + "/" + "%");
			stmt.setString(2, tagGroupNamespace.toUpperCase(Locale.ENGLISH));
			stmt.executeUpdate();
			stmt.close();

			deleteResult = true;
		} catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException se)
		{
			LOG.error("SQLException occurred in deleteTagGroupSearchDetails", se);
			throw se;
		}
		return deleteResult;
	}

	/**
	 * This method is used to delete a tag from the active version tables in one transaction.
	 * @param tag Tag
	 * @throws SQLException thrown in case database call generates error.
	 */
    public static void hardDeleteTagFromActiveVersion(Tag tag) throws SQLException{

    	Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        ResultSet rs = null;

        // The tag id drives every delete below.
        long tagId = tag.getId(); 

        try {

        	trans.begin();
            conn = XMIIDataSource.getConnection();
            // Delete the tag from the live tables

            //Delete tag from XMII_TAG_ACT
            stmt = conn.prepareStatement("DELETE FROM XMII_TAG_ACT WHERE ID = ?");
            // The main row is deleted first, then properties, set links and KPI data.
            stmt.setLong(1,tagId);
            stmt.executeUpdate();
            stmt.close();

            //Delete Tag from XMII_TAGPROP_ACT
            stmt = conn.prepareStatement("DELETE FROM XMII_TAGPROP_ACT WHERE TAGID = ? ");
            // Removes all properties of the tag, custom and standard alike.
            stmt.setLong(1,tagId);
            stmt.executeUpdate();
            stmt.close();

            //delete the tag from XMII_TAG_PSET_ACT table
            stmt = conn.prepareStatement("DELETE FROM XMII_TAG_PSET_ACT WHERE TAGID = ? ");
            // Removes the tag's links to property sets.
            stmt.setLong(1, tagId);
            stmt.executeUpdate();
            stmt.close();

            // delete the KPI dimensions of the tag
            TagKpiDimLiveDAO.deleteAllDimensions(tag.getId());

            // The KPI record is removed with the path held on the Tag object, not the stored one.
            if (!StringUtil.isNullOrEmpty(tag.getKpiPath()))
            {
                ETCLiveKpiDAO.deleteRecord(tag, tag.getKpiPath());


            }
            // Delete the virtual tag transaction parameters
            if (!StringUtil.isNullOrEmpty(tag.getTransactionPath()))
            {
            	// Transaction parameters are deleted only when the Tag object carries a
            	// transaction path.
            	VirtualTagTransactionLiveDAO.deleteVirtualTagTransactionParam(tagId);

            }

            // The search row is deleted on the same connection inside the transaction.
            deleteTagSearchDetails(conn, tagId);


            trans.commit();
        }
        catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
	    catch (SQLException t){
	        // SQL errors roll back the transaction and are rethrown unchanged.
	        trans.rollback();
	        throw t;
	    }
        finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

	/**
	 * This API deletes the records in XMII_TAG_ACT_ST table
	 * 
	 * @param conn database connection
	 * @param tagId
	 *            Id of the tag
	 * 
	 * @return delete result
	 * @throws SQLException
	 *             it is thrown for both SQL errors and datasource errors
	 */
	private static boolean deleteTagSearchDetails(Connection conn, long tagId) throws SQLException
	{
		boolean deleteResult = false;
		PreparedStatement stmt = null;
		try
		{
			if (conn == null)
				conn = XMIIDataSource.getConnection();
			// Deletes the uppercase search row with the tag's id.
			stmt = conn.prepareStatement("DELETE FROM XMII_TAG_ACT_ST WHERE ID = ?");
			stmt.setLong(1, tagId);
			stmt.executeUpdate();
			stmt.close();
			deleteResult = true;
		}
		catch (ServiceLocatorException e)
		{
			// rethrow the caught exception
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException se)
		{
			LOG.error("SQLException occurred in deleteTagSearchDetails", se);
			throw se;
		}
		return deleteResult;
	}

    /**
     * Deletes the property rows and property set links of every group and tag that ETCManager
     * lists under the namespace; only property and property set rows are touched here.
     */
    private static void deletePropertiesAndTranslations(String namespace) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        ResultSet rs = null;

        try {

        	trans.begin();
            conn = XMIIDataSource.getConnection();

            // Both lists come from ETCManager with false as second argument; a null list is
            // skipped.
            ArrayList<Tag> tagList = ETCManager.getTagsList(namespace, false);
            ArrayList<TagGroup> groupList = ETCManager.getTagGroupsList(namespace, false);
            if(groupList != null) {
                for(TagGroup group : groupList) {
                	// Statements are prepared and closed per id, two deletes for each group and
                	// two for each tag.
                	stmt = conn.prepareStatement("DELETE FROM XMII_TG_PROP_ACT WHERE TAGGROUPID = ? ");
                	stmt.setLong(1,group.getId());
                	stmt.executeUpdate();
                	stmt.close();


                	stmt = conn.prepareStatement("DELETE FROM XMII_TG_PSET_ACT WHERE TAGGROUPID = ? ");
                	stmt.setLong(1,group.getId());
                	stmt.executeUpdate();
                	stmt.close();

                }
            }

            if(tagList != null) {
                for(Tag tag : tagList) {
                	stmt = conn.prepareStatement("DELETE FROM XMII_TAGPROP_ACT WHERE TAGID = ? ");
                	stmt.setLong(1,tag.getId());
                	stmt.executeUpdate();
                	stmt.close();

                	stmt = conn.prepareStatement("DELETE FROM XMII_TAG_PSET_ACT WHERE TAGID = ? ");
                	stmt.setLong(1,tag.getId());
                	stmt.executeUpdate();
                	stmt.close();

                }
            }

            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
        	// SQL errors roll back this method's transaction before being rethrown.
        	trans.rollback();
            throw t; 
        }
        finally
        {

            XMIIDataSource.close(conn, stmt, rs);
        }
    }

   /**
    * Retrieves the custom properties of tags from the active tag property
    * table.
    * 
    * @return a List of Properties.
    * @throws SQLException
    *           if an error occurs in performing the database action.
    * @throws ETCValidationException
    *           if an error occurs processing and converting the retrieved data.
    */ 
	public static final List<Property> getCustomPropertiesForTag() throws SQLException, ETCValidationException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Property> customPropertyList = new ArrayList<Property>();

		try
		{
			conn = XMIIDataSource.getConnection();

			// Returns the custom properties of all tags together, not of one tag; rows are neither
			// grouped by tag nor de-duplicated.
			String sql = "SELECT PROPERTYNAME, PROPERTYDATATYPE,PROPERTYVALUE FROM XMII_TAGPROP_ACT WHERE PROPERTYTYPE = ?";

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, ETCTagPropertyType.CUSTOM.getValue());
			rs = stmt.executeQuery();

			while (rs.next())
			{
				CatalogObjectProperty customProperty = new CatalogObjectProperty("Tag");
				customProperty.setName(rs.getString(1));
				customProperty.setType(PropertyType.getEnumValue(rs.getShort(2)));
				// The value bytes are deserialized; failures become ETCValidationException.
				customProperty.setValue(Utils.getSerializedObject(rs.getBytes(3)));
				customPropertyList.add(customProperty);
			}
		}
		catch (ServiceLocatorException e)
		{
			// rethrow the caught exception
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			// rethrow the caught exception
			throw e;
		}
		catch (ClassNotFoundException e)
		{
			throw new ETCValidationException("Error occured while getting property data" );
		}
		catch(IOException e)
		{
			throw new ETCValidationException("Error occured while getting property data" );
			}
		finally
		{
			XMIIDataSource.close(conn, stmt, rs);
		}

		return customPropertyList;
	}

   /**
    * Retrieves the available Property Sets for a Tag Group from the Property Sets
    * table.
    * @param name Name of the folder
    * @param namespace Namespace of the folder
    * @return a List of Property Sets.
    * @throws SQLException
    *           if an error occurs in performing the database action.
    * @throws IOException
    *           if an error occurs reading the property data.
    * @throws ClassNotFoundException
    *           if an error occurs reading the property data.
    */	
	public static List<CatalogObjectPropertySet> getPropertySetsForGroupNode(String name, String namespace) throws SQLException, IOException, ClassNotFoundException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<CatalogObjectPropertySet> propertySetList = new ArrayList<CatalogObjectPropertySet>();
		int paramIndex = 1;
		try
		{
			conn = XMIIDataSource.getConnection();

			StringBuffer getListSQL = new StringBuffer();
			// The group id is resolved once and passed to populateSetWithProperties for every set
			// found.
			long tagGroupID = getTagGroupId(name, namespace);
			// Joins set definitions, group links and groups; the name and namespace conditions are
			// added only when given, so with both empty the links of every group are returned.
			getListSQL.append( "SELECT a.ID, a.NAME, a.DESCRIPTION, b.CATEGORYID FROM XMII_ETCPROPSETS a, XMII_TG_PSET_ACT b")
				   .append( ", XMII_TAGGROUP_ACT c WHERE a.ID = b.PROPERTYSETID");			   		    

				if(!StringUtil.isNullOrEmpty(name))
				{
					getListSQL.append(" AND c.NAME = ?");
				}
				if(!StringUtil.isNullOrEmpty(namespace))
				{
					getListSQL.append(" AND c.NAMESPACE = ?");
				}
				getListSQL.append( " AND c.ID = b.TAGGROUPID");	

				stmt = conn.prepareStatement(getListSQL.toString());

				// paramIndex keeps the binding aligned with whichever of the two conditions were
				// appended.
				if(!StringUtil.isNullOrEmpty(name))
				{
					stmt.setString(paramIndex++, name);
				}
				if(!StringUtil.isNullOrEmpty(namespace))
				{
				  stmt.setString(paramIndex++, namespace);
				}			

			rs = stmt.executeQuery();


			while (rs.next())
			{
				CatalogObjectPropertySet propertySet = new CatalogObjectPropertySet("TagGroup");
				propertySet.setSetid(rs.getLong(1));
				propertySet.setName(rs.getString(2));
				propertySet.setDescription(rs.getString(3));
				propertySet.setAssociatedCategoryId(rs.getLong(4));
				// Each set's properties are loaded on the same connection before the set is added.
				populateSetWithProperties(conn, propertySet,tagGroupID);
				propertySetList.add(propertySet);

			}
		}
		catch (ServiceLocatorException e)
		{
			// rethrow the caught exception
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			// rethrow the caught exception
			throw e;
		}
		finally
		{
			XMIIDataSource.close(conn, stmt, rs);
		}

		return propertySetList;
	}

	/**
	 * Fills the property set with the properties the given group holds for it and returns the same
	 * set object; it uses the caller's connection.
	 */
	private static PropertySet populateSetWithProperties(Connection conn, PropertySet propertySet, long tagGroupId)
			throws SQLException, IOException, ClassNotFoundException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Property> propertyList = null;
		try {
			propertyList = new ArrayList<Property>();

			StringBuffer getPropertiesSQL = new StringBuffer();
			getPropertiesSQL.append("SELECT a.TAGGROUPID, a.PROPERTYNAME, a.PROPERTYVALUE, a.PROPERTYTYPE, a.PROPERTYDATATYPE ")
					.append("FROM XMII_TG_PROP_ACT a ").append("WHERE a.PROPERTYSETID = ? ")
					.append("AND TAGGROUPID = ?");
			stmt = conn.prepareStatement(getPropertiesSQL.toString());
			stmt.setLong(1, propertySet.getSetid());
			stmt.setLong(2, tagGroupId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CatalogObjectProperty property = new CatalogObjectProperty("TagGroup");
				property.setSetid(propertySet.getSetid());
				property.setObjectId(rs.getLong(1));
				property.setName(rs.getString(2));
				// Null or empty value bytes leave the value unset instead of being deserialized.
				byte[] bytes = rs.getBytes(3);
				if (bytes != null && bytes.length != 0)
					property.setValue(Utils.getSerializedObject(bytes));
				property.setPropType(rs.getString(4));
				property.setType(PropertyType.getEnumValue(rs.getShort(5)));
				propertyList.add(property);
			}
			propertySet.setPropertiesList(propertyList);
		} finally {
			// the connection belongs to the caller and stays open
			XMIIDataSource.close(null, stmt, rs);
		}
		return propertySet;
	}

	/**
	 * Finds the properties registered on the specified tag group name and
	 * namespace for the given property set. Returns null if the tag group is
	 * not found.
	 *
	 * @param name
	 *            the name of the tag group.
	 * @param namespace
	 *            the namespace of the tag group.
	 * @param propertySetId
	 * @return a possibly empty list of properties, or null.
	 * @throws ClassNotFoundException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static List<CatalogObjectProperty> getPropertiesForGroupNode(String name, String namespace,
			long propertySetId) throws SQLException, IOException, ClassNotFoundException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CatalogObjectProperty> customPropertyList = null;

		// Get the tag group ID first.
		long groupID = 0;

		try {

			// The group is resolved by name and namespace through the uppercase search table.
			groupID = getTagGroupId(name, namespace);

			// Any id of 0 or below, including the -1 miss, returns null rather than an empty list.
			if (groupID > 0L) {

				customPropertyList = new ArrayList<CatalogObjectProperty>();
				conn = XMIIDataSource.getConnection();

				StringBuffer getPropertyListSQL = new StringBuffer();
				getPropertyListSQL.append("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE ")
						.append("FROM XMII_TG_PROP_ACT WHERE TAGGROUPID = ? ").append("AND PROPERTYSETID = ?");

				stmt = conn.prepareStatement(getPropertyListSQL.toString());
				stmt.setLong(1, groupID);
				// A negative set id falls back to 0, the set id of custom properties.
				stmt.setLong(2, (propertySetId > 0) ? propertySetId : 0L);
				rs = stmt.executeQuery();

				while (rs.next()) {
					CatalogObjectProperty property = new CatalogObjectProperty("TagGroup");
					property.setName(rs.getString(1));
					property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
					property.setPropType(rs.getString(3));
					property.setType(PropertyType.getEnumValue(rs.getShort(4)));
					// Old values are looked up only for real sets, not for custom properties.
					if (propertySetId > 0L) {
						property.setPropertyOldValue(PropertyDAO.getPropertyValue(property.getName(), propertySetId));
					}
					customPropertyList.add(property);
				}

			}
		} catch (ServiceLocatorException e) {
			// The datasource failure is chained as the cause.
			throw new SQLException("Unable to connect to Data source", e);
		}

		finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return customPropertyList;
	}

	/**
	 * Return the mapped server names for a list of local PCo namespaces
	 * 
	 * @param tagNameSpaces
	 *            - List or Namespaces for which the server name has to be found
	 * @return a map of key-value pairs with keys being the list of input
	 *         namespace.
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static Map<String, String> getMappedServerNamesforTags(List<String> tagNameSpaces)
			throws SQLException, ServiceLocatorException {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		Map<String, String> returnMap = new HashMap<String, String>();
		try {
			// Null or empty input gives an empty map without taking a connection.
			if (tagNameSpaces != null && tagNameSpaces.size() > 0) {
				connection = XMIIDataSource.getConnection();
				Iterator<String> itr1 = tagNameSpaces.iterator();
				while (itr1.hasNext()) {
					String tagNamespace = itr1.next();
					// One query per namespace; only the first row's server name is kept, and
					// namespaces without a tag do not appear in the map.
					statement = connection.prepareStatement("SELECT SERVERNAME FROM XMII_TAG_ACT WHERE NAMESPACE = ?");
					statement.setString(1, tagNamespace);
					resultset = statement.executeQuery();
					if (resultset.next()) {
						returnMap.put(tagNamespace, resultset.getString(1));
					}
				}
			}
		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}
		return returnMap;
	}

	/**
	 * Method to fetch the PCo namesspaces for the list of MII namespaces
	 * provided. If the PCo namespace of a tag is empty or equals its server
	 * name, only the tag alias is returned for it.
	 * 
	 * @param tagNameSpaces
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<String> getPCoNamespacesForTags(List<String> tagNameSpaces)
			throws SQLException, ServiceLocatorException {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		List<String> tagAliases = new ArrayList<String>();

		try {
			if (tagNameSpaces != null && tagNameSpaces.size() > 0) {

				StringBuffer sqlQuery = new StringBuffer();
				int paramIndex = 1;

				sqlQuery.append("SELECT SRCHTAGNAMESPACE, TAGALIAS, SERVERNAME FROM XMII_TAG_ACT ")
						.append("WHERE NAMESPACE IN (");
				// One '?' per namespace, e.g. three namespaces give 'IN (?, ?, ?)'.
				for (int i = 0; i < tagNameSpaces.size(); i++) {
					sqlQuery.append("?");
					if (i < tagNameSpaces.size() - 1)
						sqlQuery.append(", ");
				}
				sqlQuery.append(")");

				connection = XMIIDataSource.getConnection();
				statement = connection.prepareStatement(sqlQuery.toString());

				// set the parameters from the list of tag namespaces
				for (String tagNameSpace : tagNameSpaces) {
					// Namespaces are bound in list order, one per placeholder.
					statement.setString(paramIndex++, tagNameSpace);
				}
				resultset = statement.executeQuery();

				while (resultset.next()) {
					String serverNamespace = resultset.getString(1);
					String tagName = resultset.getString(2);
					String serverName = resultset.getString(3);
					// Each row yields its path: the alias alone when the stored namespace is empty
					// or equals the server name, otherwise namespace, '/' and alias; e.g. 'Line1'
					// and 'T1' give 'Line1/T1'.
					if (!StringUtil.isNullOrEmpty(serverNamespace)) {
						if (serverName.equals(serverNamespace))
							serverNamespace = tagName;
						else
							serverNamespace += "/" + tagName;
					} else
						serverNamespace = tagName;
					// Entries follow the database's row order, not the input order, and unknown
					// namespaces contribute nothing.
					tagAliases.add(serverNamespace);
				}
			}
		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}
		return tagAliases;
	}

	/**
	 * Method to fetch the PCo Namespace of a tag defined by an MII tag
	 * namespace, prefixed with the server name. If the PCo namespace is
	 * empty/null or equals the server name, the server name and the tag alias
	 * are returned. Returns null if no results are found or the server name is
	 * empty.
	 * 
	 * @param tagNamespace
	 * @param permission
	 * @param authCheckReq
	 * @return the PCo Namespace or null
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static String getPCoNameSpaceForTag(String tagNamespace, String permission, boolean authCheckReq)
			throws SQLException, ServiceLocatorException {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;
		String pcoNamespace = null;
		try {
			// An empty namespace returns null without a query.
			if (!StringUtil.isNullOrEmpty(tagNamespace)) {
				connection = XMIIDataSource.getConnection();
				StringBuffer query = new StringBuffer();
				query.append("SELECT SRCHTAGNAMESPACE, TAGALIAS, SERVERNAME FROM XMII_TAG_ACT TAG ")
						.append("WHERE NAMESPACE = ?");

				if (authCheckReq) {
					User user = UserCache.getInstance()
							.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
					query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND ");
					// Any permission other than 'execute' checks READPERM; permission must be
					// non-null when authCheckReq is true.
					if (permission.equals("execute"))
						query.append("EXECUTEPERM = 'Y' ");
					else
						query.append("READPERM = 'Y' ");

					String grpsAsStr = user.getGroupsAsStr();

					if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
						query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
					}
					query.append(")");
				}

				statement = connection.prepareStatement(query.toString());
				statement.setString(1, tagNamespace);
				resultset = statement.executeQuery();

				if (resultset.next()) {
					String serverNamespace = resultset.getString(1);
					String tagName = resultset.getString(2);
					String serverName = resultset.getString(3);

					// The server name prefixes every result, e.g. server 'S1', namespace 'Area',
					// alias 'T1' give 'S1/Area/T1'; an empty namespace or one equal to 'S1' gives
					// 'S1/T1', and an empty server name leaves the result null.
					if (!StringUtil.isNullOrEmpty(serverName)) {
						if (!StringUtil.isNullOrEmpty(serverNamespace)) {
							if (serverName.equals(serverNamespace)) {
								pcoNamespace = serverName + "/" + tagName;
							} else
								pcoNamespace = serverName + "/" + serverNamespace + "/" + tagName;
						} else {
							pcoNamespace = serverName + "/" + tagName;
						}
					}
				}
			}
		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}
		return pcoNamespace;
	}

	/**
	 * Method to get an individual property based on id of the tag, the
	 * property set and the property name
	 * 
	 * @param tagId
	 * @param propertySetId
	 * @param propertyName
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static CatalogObjectProperty getPropertyForTag(long tagId, long propertySetId, String propertyName)
			throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException {

		CatalogObjectProperty property = null;

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;

		try {
			connection = XMIIDataSource.getConnection();
			// The name is compared with the stored PROPERTYNAME, not with the uppercase column.
			statement = connection.prepareStatement(
					"SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYDATATYPE FROM XMII_TAGPROP_ACT WHERE TAGID= ? AND PROPERTYSETID= ? AND PROPERTYNAME= ?");
			statement.setLong(1, tagId);
			statement.setLong(2, propertySetId);
			statement.setString(3, propertyName);

			resultset = statement.executeQuery();

			if (resultset.next()) {
				property = new CatalogObjectProperty("Tag");
				property.setName(resultset.getString(1));
				property.setValue(Utils.getSerializedObject(resultset.getBytes(2)));
				property.setType(PropertyType.getEnumValue(resultset.getShort(3)));
				// Set id 0, the id used for custom properties, skips the old value lookup.
				if (propertySetId != 0L) {
					property.setPropertyOldValue(PropertyDAO.getPropertyValue(propertyName, propertySetId));
				}
			}

		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}

		return property;
	}

	/**
	 * Method to get an individual property for the tag group
	 * 
	 * @param tagGroupId
	 * @param propertySetId
	 * @param propertyName
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static CatalogObjectProperty getPropertyForTagGroup(long tagGroupId, long propertySetId, String propertyName)
			throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException {

		CatalogObjectProperty property = null;

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;

		try {
			connection = XMIIDataSource.getConnection();
			statement = connection.prepareStatement(
					"SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYDATATYPE FROM XMII_TG_PROP_ACT WHERE TAGGROUPID= ? AND PROPERTYSETID= ? AND PROPERTYNAME= ?");
			statement.setLong(1, tagGroupId);
			statement.setLong(2, propertySetId);
			statement.setString(3, propertyName);

			resultset = statement.executeQuery();

			if (resultset.next()) {
				// The owner type here is 'Group', while the other group methods use 'TagGroup'.
				property = new CatalogObjectProperty("Group");
				property.setName(resultset.getString(1));
				property.setValue(Utils.getSerializedObject(resultset.getBytes(2)));
				property.setType(PropertyType.getEnumValue(resultset.getShort(3)));
				if (propertySetId != 0L) {
					property.setPropertyOldValue(PropertyDAO.getPropertyValue(propertyName, propertySetId));
				}
			}

		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}

		return property;
	}

	/**
	 * Method to get all the custom properties for the tag group
	 * 
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static final List<Property> getCustomPropertiesForTagGroup() throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<Property> customPropertyList = new ArrayList<Property>();

		try {
			conn = XMIIDataSource.getConnection();

			// Returns the custom properties of all tag groups together, not of one group.
			String sql = "SELECT PROPERTYNAME, PROPERTYDATATYPE,PROPERTYVALUE FROM XMII_TG_PROP_ACT WHERE PROPERTYTYPE = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, ETCTagPropertyType.CUSTOM.getValue());
			rs = stmt.executeQuery();

			while (rs.next()) {
				CatalogObjectProperty customProperty = new CatalogObjectProperty("TagGroup");
				customProperty.setName(rs.getString(1));
				customProperty.setType(PropertyType.getEnumValue(rs.getShort(2)));
				customProperty.setValue(Utils.getSerializedObject(rs.getBytes(3)));
				customPropertyList.add(customProperty);
			}

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} catch (IOException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return customPropertyList;
	}

	/**
	 * Method to get property value for tag group
	 * 
	 * @param propertyName
	 * @param tagGroupId
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static List<CatalogObjectProperty> getPropertyValueForTagGroup(String propertyName, long tagGroupId)
			throws SQLException, ETCValidationException {

		PreparedStatement pst = null;
		Connection conn = null;
		List<CatalogObjectProperty> propertyList = new ArrayList<CatalogObjectProperty>();
		try {
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(
					"SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PROPERTYSETID FROM XMII_TG_PROP_ACT "
							+ " where PROPERTYNAMEUP = ? AND TAGGROUPID = ?");
			// Compared against PROPERTYNAMEUP, so the name is uppercased with the English locale.
			pst.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
			pst.setLong(2, tagGroupId);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				CatalogObjectProperty property = new CatalogObjectProperty("TagGroup");
				property.setName(rs.getString(1));

				property.setValue(Utils.getSerializedObject(rs.getBytes(2)));

				property.setPropType(rs.getString(3));
				property.setType(PropertyType.getEnumValue(rs.getShort(4)));
				property.setObjectId(tagGroupId);

				// The set is fetched twice when it exists; a null result leaves the set name null.
				if (PropertySetManager.getPropertySet(rs.getLong(5)) != null) {
					property.setPropSetName(PropertySetManager.getPropertySet(rs.getLong(5)).getName());
				} else {
					property.setPropSetName(null);
				}

				// The old value lookup uses the caller's propertyName and the row's set id.
				property.setPropertyOldValue(PropertyDAO.getPropertyValue(propertyName, rs.getLong(5)));
				propertyList.add(property);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} catch (ClassNotFoundException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} catch (IOException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} finally {
			XMIIDataSource.close(conn);
		}

		return propertyList;
	}

	/**
	 * Method to get all properties associated with a tag, optionally limited
	 * to a given data type (string if none is given)
	 * 
	 * @param tagId
	 * @param dataType
	 * @param ignoreDatatype
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static List<CatalogObjectProperty> getAllPropertiesForTag(long tagId, String dataType, boolean ignoreDatatype)
			throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException {

		CatalogObjectProperty property = null;

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;

		List<CatalogObjectProperty> properties = new ArrayList<CatalogObjectProperty>();

		try {
			connection = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			// The LEFT OUTER JOIN keeps properties whose set id has no definition row; for those
			// the set name is null and the set id reads as 0.
			query.append("SELECT TGD.PROPERTYNAME, TGD.PROPERTYVALUE, TGD.PROPERTYDATATYPE, PSTS.NAME, PSTS.ID ")
					.append("FROM XMII_TAGPROP_ACT TGD ").append("LEFT OUTER JOIN XMII_ETCPROPSETS PSTS ")
					.append("ON TGD.PROPERTYSETID = PSTS.ID ").append("WHERE TGD.TAGID=?");

			if (!ignoreDatatype)
				query.append(" AND TGD.PROPERTYDATATYPE=?");

			statement = connection.prepareStatement(query.toString());
			statement.setLong(1, tagId);

			// When the data type is not ignored, an empty dataType means STRING; otherwise the
			// name is mapped through PropertyType.getEnumValue.
			if (!ignoreDatatype) {
				if (StringUtil.isNullOrEmpty(dataType)) {
					statement.setShort(2, PropertyType.STRING.getNumericalValue());
				} else {
					statement.setShort(2, PropertyType.getEnumValue(dataType).getNumericalValue());
				}
			}

			resultset = statement.executeQuery();
			while (resultset.next()) {
				// The master definition is fetched by set id and name for every row; it supplies
				// the description and, when the stored value deserializes to null, the value.
				Property masterProperty = PropertyDAO.getPropertyDetails(resultset.getLong(5), resultset.getString(1));
				property = new CatalogObjectProperty("Tag");
				property.setName(resultset.getString(1));
				Object propValue = Utils.getSerializedObject(resultset.getBytes(2));
				if (propValue == null) {
					propValue = masterProperty.getValue();
				}
				property.setValue(propValue);
				property.setType(PropertyType.getEnumValue(resultset.getShort(3)));
				property.setPropSetName(resultset.getString(4));
				property.setDescription(masterProperty.getDescription());
				properties.add(property);
			}

		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}

		return properties;
	}

	/**
	 * Method to get all properties associated with a tag group, optionally
	 * limited to a given data type (string if none is given)
	 * 
	 * @param tagGroupId
	 * @param dataType
	 * @param ignoreDatatype
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static List<CatalogObjectProperty> getAllPropertiesForTagGroup(long tagGroupId, String dataType,
			boolean ignoreDatatype) throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException {

		CatalogObjectProperty property = null;

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultset = null;

		List<CatalogObjectProperty> properties = new ArrayList<CatalogObjectProperty>();

		try {
			connection = XMIIDataSource.getConnection();
			StringBuffer query = new StringBuffer();
			// Same as the tag variant but over XMII_TG_PROP_ACT, keyed by TAGGROUPID.
			query.append("SELECT TGD.PROPERTYNAME, TGD.PROPERTYVALUE, TGD.PROPERTYDATATYPE, PSTS.NAME, PSTS.ID ")
					.append("FROM XMII_TG_PROP_ACT TGD ").append("LEFT OUTER JOIN XMII_ETCPROPSETS PSTS ")
					.append("ON TGD.PROPERTYSETID = PSTS.ID ").append("WHERE TGD.TAGGROUPID=?");

			if (!ignoreDatatype)
				query.append(" AND TGD.PROPERTYDATATYPE=?");

			statement = connection.prepareStatement(query.toString());
			statement.setLong(1, tagGroupId);

			// The data type filter follows the same rule: empty means STRING, otherwise the named
			// type.
			if (!ignoreDatatype) {
				if (StringUtil.isNullOrEmpty(dataType)) {
					statement.setShort(2, PropertyType.STRING.getNumericalValue());
				} else {
					statement.setShort(2, PropertyType.getEnumValue(dataType).getNumericalValue());
				}
			}

			resultset = statement.executeQuery();
			while (resultset.next()) {
				Property masterProperty = PropertyDAO.getPropertyDetails(resultset.getLong(5), resultset.getString(1));
				property = new CatalogObjectProperty("Tag");
				property.setName(resultset.getString(1));
				Object propValue = Utils.getSerializedObject(resultset.getBytes(2));
				if (propValue == null) {
					propValue = masterProperty.getValue();
				}
				property.setValue(propValue);
				property.setType(PropertyType.getEnumValue(resultset.getShort(3)));
				property.setPropSetName(resultset.getString(4));
				property.setDescription(masterProperty.getDescription());
				properties.add(property);
			}

		} finally {
			XMIIDataSource.close(connection, statement, resultset);
		}

		return properties;
	}

	/**
	 * Method to get all the custom properties of the given data type
	 * associated with a tag.
	 * 
	 * @param tagId
	 * @param dataType
	 * @return
	 * @throws SQLException
	 */
	public static List<CatalogObjectProperty> getCustomPropertiesForTagByDataType(long tagId, String dataType)
			throws SQLException {
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<CatalogObjectProperty> customPropertyList = new ArrayList<CatalogObjectProperty>();
		try {
			conn = XMIIDataSource.getConnection();
			// Restricts to one tag, the CUSTOM type and one data type, giving three placeholders.
			String sql = "SELECT PROPERTYNAME, PROPERTYDATATYPE,PROPERTYVALUE FROM "
					+ "XMII_TAGPROP_ACT WHERE TAGID = ? AND PROPERTYTYPE = ? AND PROPERTYDATATYPE = ?";
			statement = conn.prepareStatement(sql);
			statement.setLong(1, tagId);
			statement.setString(2, ETCTagPropertyType.CUSTOM.getValue());
			// An empty dataType selects STRING properties.
			if (StringUtil.isNullOrEmpty(dataType)) {
				statement.setShort(3, PropertyType.STRING.getNumericalValue());
			} else {
				statement.setShort(3, PropertyType.getEnumValue(dataType).getNumericalValue());
			}
			rs = statement.executeQuery();
			while (rs.next()) {
				CatalogObjectProperty customProperty = new CatalogObjectProperty("Tag");
				customProperty.setName(rs.getString(1));
				customProperty.setType(PropertyType.getEnumValue(rs.getShort(2)));
				customProperty.setValue(Utils.getSerializedObject(rs.getBytes(3)));
				// The set name reports the CUSTOM value, since custom properties belong to no set.
				customProperty.setPropSetName(ETCTagPropertyType.CUSTOM.getValue());
				customPropertyList.add(customProperty);
			}

		} catch (Exception e) {
			// Every failure, including deserialization, is turned into SQLException.
			throw new SQLException("Unable fetch properties, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, statement, rs);
		}
		return customPropertyList;
	}

    /**
     * Method to get list of tags that are mapped to the given data server,
     * or to any data server when no name is given.
     */
    public static List<PICNode> getMappedTagsForDataServer(String connectionName) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PICNode> tagList = new ArrayList<PICNode>();
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append(
                    "SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,TAGALIAS,SRCHTAGNAMESPACE,").append(
                    "CATEGORYID,ISINACTIVE,SERVERNAME FROM XMII_TAG_ACT");
            // Without a connection name every tag with a non-null SERVERNAME is returned;
            // otherwise only tags on that server.
            if (StringUtil.isNullOrEmpty(connectionName)) {
                sqlQuery.append(" WHERE SERVERNAME IS NOT NULL");
            } else {
                sqlQuery.append(" WHERE SERVERNAME = ?");
            }
            stmt = conn.prepareStatement(sqlQuery.toString());
            // The parameter is bound only when the '?' was appended, under the same condition.
            if (!StringUtil.isNullOrEmpty(connectionName)) {
                stmt.setString(1, connectionName);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                tagList.add(populateMappedTagDetails(rs));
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
     * Maps the ten-column row of getMappedTagsForDataServer to a PICNode of type 'Tag', using the
     * owning group id as parent id and SERVERNAME as data server.
     */
    private static PICNode populateMappedTagDetails(ResultSet rs) throws SQLException {
        PICNode tag = new PICNode();
        tag.setId(rs.getLong(1));
        tag.setName(rs.getString(2));
        tag.setDescription(rs.getString(3));
        tag.setNamespace(rs.getString(4));
        tag.setParentId(rs.getLong(5));
        tag.setTagAlias(rs.getString(6));
        tag.setServerNameSpace(rs.getString(7));
        try {
            Category tagType = CategoryManager.getTagGroupTypeDetails(null, rs.getLong(8));
            if (tagType != null) tag.setCategoryName(tagType.getName());
        } catch (SQLException exp) {
            throw exp;
        }
        tag.setInactive(Boolean.parseBoolean(rs.getString(9)));
        tag.setDataServer(rs.getString(10));
        tag.setObjectType("Tag");

        return tag;
    }

    /**
     * Returns the group with this id as a PICNode of type 'TagGroup', or null when no row matches;
     * finally closes the resources in both cases.
     */
    public static PICNode getParentDetails(long tagGroupId) throws
            SQLException, ETCValidationException, IOException, ClassNotFoundException {
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        PICNode tagGroup = null;
        try {
            con = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,CATEGORYID")
                    .append(" FROM XMII_TAGGROUP_ACT WHERE ID = ?");
            ps = con.prepareStatement(sqlQuery.toString());
            ps.setLong(1, tagGroupId);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return tagGroup;
            }
            return populateParentDetails(rs);
        }
        catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        }
        finally {
            XMIIDataSource.close(con, ps, rs);
        }
    }

    /**
     * Maps id, parent, name, description and namespace, and the category name when the category
     * exists.
     */
    private static PICNode populateParentDetails(ResultSet rs) throws SQLException {
        PICNode tagGroup = new PICNode();
        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(rs.getString(4));
        tagGroup.setNamespace(rs.getString(5));
        try {
            Category groupType = CategoryManager.getTagGroupTypeDetails(null, rs.getLong(6));
            if (groupType != null) tagGroup.setCategoryName(groupType.getName());
        } catch (SQLException exp) {
            throw exp;
        }
        tagGroup.setObjectType("TagGroup");
        return tagGroup;
    }

    /**
     * Classifies each namespace as 'Group' or 'Tag' by counting rows in the two uppercase search
     * tables; a namespace found in neither is left out, and null or empty input returns null.
     */
    public static Map<String, String> searchTagsAndGroupsByNamespaces(List<String> namespaces) throws
            SQLException, ServiceLocatorException {
        if (namespaces == null || namespaces.isEmpty()) {
            return null;
        }
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        String sql = null;
        Map<String, String> nmspaceIdentifierMap = new HashMap<String, String>();

        try {
            connection = XMIIDataSource.getConnection();
            for (Iterator<String> iterator = namespaces.iterator(); iterator.hasNext(); ) {
                String namespace = iterator.next();

                sql = "SELECT COUNT(*) FROM XMII_TAGGRP_ACT_ST WHERE NAMESPACEUP = ?";
                statement = connection.prepareStatement(sql);
                // Namespaces are uppercased with the English locale to match NAMESPACEUP.
                statement.setString(1, namespace.toUpperCase(Locale.ENGLISH));
                resultset = statement.executeQuery();
                while (resultset.next()) {
                    // The group count is checked first, so a namespace present in both tables is
                    // reported as 'Group'.
                    if (resultset.getInt(1) > 0) {
                        nmspaceIdentifierMap.put(namespace, "Group");
                    } else {
                        sql = "SELECT COUNT(*) FROM XMII_TAG_ACT_ST WHERE NAMESPACEUP = ?";
                        statement = connection.prepareStatement(sql);
                        statement.setString(1, namespace.toUpperCase(Locale.ENGLISH));
                        resultset = statement.executeQuery();
                        while (resultset.next()) {
                            if (resultset.getInt(1) > 0) {
                                nmspaceIdentifierMap.put(namespace, "Tag");
                            }
                        }
                    }
                }
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return nmspaceIdentifierMap;
    }

    /**
     * Returns true when XMII_TAG_ETC holds at least one row with this KPI id.
     */
    public static boolean isKpiObjectBeUsed(long kpiId) throws SQLException {
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT * FROM XMII_TAG_ETC WHERE KPIID = ? ");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, kpiId);
            rs = pst.executeQuery();
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            // SQL errors are rewrapped with the datasource message prefix.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }

    /**
     * Reads the stored FULL_KPI_PATH of the tag whose ID equals the argument; returns null when no
     * row exists.
     */
    private static String getOldKpiPath(long kpiId) throws SQLException {
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String kpiPath = null;
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT FULL_KPI_PATH FROM XMII_TAG_ACT WHERE ID = ? ");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, kpiId);
            rs = pst.executeQuery();
            if (rs.next()) {
                kpiPath = rs.getString(1);
            }
        } catch (SQLException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return kpiPath;
    }

    /**
     * For each property name in turn, looks for stored string values longer than 50 characters in
     * four tables: active tag properties, active group properties, then XMII_TAGPROP and
     * XMII_TG_PROP joined to their tag and group tables. The first table with any such value ends
     * the search and returns the name followed by the owning namespaces; null when nothing
     * qualifies, the list is empty or the set id is not positive.
     */
    public static StringBuilder getPropertyNotEligibleForAnalysis(long propSetId, List<String> propNameList) throws
            SQLException {
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        if (propSetId <= 0 || propNameList == null || propNameList.isEmpty()) {
            return null;
        }
        StringBuilder propNamespace = null;
        try {
            conn = XMIIDataSource.getConnection();
            String sqlQuery = null;
            for (String propName : propNameList) {
                // Rows with a null PROPSTRINGVALUE fail the IS NOT NULL term; the length test is
                // done in Java.
                sqlQuery =
                        "SELECT PROP.PROPSTRINGVALUE, TAG.NAMESPACE FROM XMII_TAGPROP_ACT PROP LEFT OUTER JOIN XMII_TAG_ACT TAG ON PROP.TAGID = TAG.ID WHERE PROP.PROPERTYSETID = ? AND PROP.PROPERTYNAME = ? AND (PROP.PROPSTRINGVALUE  <> ' ' OR (PROP.PROPSTRINGVALUE IS NOT null))";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, propSetId);
                pst.setString(2, propName);
                rs = pst.executeQuery();
                int count = 0;
                // Builds the result, e.g. for 'Desc' with long values on tags 'A/T1' and 'A/T2'
                // the builder becomes 'Desc,A/T1,A/T2'.
                while (rs.next()) {
                    if (rs.getString(1).length() > 50) {
                        if (count == 0) {
                            propNamespace = new StringBuilder(propName);
                        }
                        count++;
                        propNamespace.append("," + rs.getString(2));
                    }
                }
                // Returns as soon as one table produced a match, so later tables and later names
                // are not checked.
                if (propNamespace != null) {
                    return propNamespace;
                }
                sqlQuery =
                        "SELECT PROP.PROPSTRINGVALUE, TG.NAMESPACE FROM XMII_TG_PROP_ACT PROP LEFT OUTER JOIN XMII_TAGGROUP_ACT TG ON PROP.TAGGROUPID = TG.ID WHERE PROP.PROPERTYSETID = ? AND PROP.PROPERTYNAME = ? AND (PROP.PROPSTRINGVALUE  <> ' ' OR (PROP.PROPSTRINGVALUE IS NOT null))";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, propSetId);
                pst.setString(2, propName);
                rs = pst.executeQuery();
                count = 0;
                while (rs.next()) {
                    if (rs.getString(1).length() > 50) {
                        if (count == 0) {
                            propNamespace = new StringBuilder(propName);
                        }
                        count++;
                        propNamespace.append("," + rs.getString(2));
                    }
                }
                if (propNamespace != null) {
                    return propNamespace;
                }
                sqlQuery =
                        "SELECT PROP.PROPSTRINGVALUE, TAG.NAMESPACE FROM XMII_TAGPROP PROP LEFT OUTER JOIN XMII_TAG TAG ON PROP.TAGID = TAG.ID WHERE PROP.PROPERTYSETID = ? AND PROP.PROPERTYNAME = ? AND (PROP.PROPSTRINGVALUE  <> ' ' OR (PROP.PROPSTRINGVALUE IS NOT null))";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, propSetId);
                pst.setString(2, propName);
                rs = pst.executeQuery();
                count = 0;
                while (rs.next()) {
                    if (rs.getString(1).length() > 50) {
                        if (count == 0) {
                            propNamespace = new StringBuilder(propName);
                        }
                        count++;
                        propNamespace.append("," + rs.getString(2));
                    }
                }
                if (propNamespace != null) {
                    return propNamespace;
                }
                sqlQuery =
                        "SELECT PROP.PROPSTRINGVALUE, TG.NAMESPACE FROM XMII_TG_PROP PROP LEFT OUTER JOIN XMII_TAGGROUP TG ON PROP.TAGGROUPID = TG.ID WHERE PROP.PROPERTYSETID = ? AND PROP.PROPERTYNAME = ? AND (PROP.PROPSTRINGVALUE  <> ' ' OR (PROP.PROPSTRINGVALUE IS NOT null))";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, propSetId);
                pst.setString(2, propName);
                rs = pst.executeQuery();
                count = 0;
                while (rs.next()) {
                    if (rs.getString(1).length() > 50) {
                        if (count == 0) {
                            propNamespace = new StringBuilder(propName);
                        }
                        count++;
                        propNamespace.append("," + rs.getString(2));
                    }
                }
                if (propNamespace != null) {
                    return propNamespace;
                }
            }
        } catch (SQLException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        // No property in any table exceeded the length limit.
        return null;
    }

    /**
     * Returns the namespace of the tag with this id, or null for -1 or when no row matches.
     */
    public static String getTagNameSpace(Long tagId) throws SQLException {
        String namespace = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        if (tagId != -1L) {
            try {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT NAMESPACE FROM XMII_TAG_ACT WHERE ID = ? ");
                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, tagId);

                rs = pstmt.executeQuery();
                // If several rows came back, the last namespace read would be kept.
                while (rs.next()) {
                    namespace = rs.getString(1);
                }
            } catch (ServiceLocatorException e) {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } catch (SQLException t) {
                LOG.error("Error while getting All Dimensions " + t);
                throw t;
            } finally {
                XMIIDataSource.close(conn, pstmt, rs);
            }
        }
        return namespace;
    }

    /**
     * Counts authorization rows of the group with the requested flag set to 'Y' and, when the
     * logged-in user has groups, with USERGROUP among them; true when the count is above zero,
     * false for id -1.
     */
    public static boolean checkPermissionAtNode(long id, String perm) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        if (id != -1L) {

            try {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT COUNT(*) FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = ?");
                // PermissionMode maps the permission name to a number from 0 to 4, each selecting
                // one flag column.
                switch (PermissionMode.getEnumValue(perm).getNumericalValue()) {
                    case 0: // READ
                        statement.append(" AND READPERM = 'Y'");
                        break;
                    case 1: // WRITE
                        statement.append(" AND WRITEPERM = 'Y'");
                        break;
                    case 2: // DELETE
                        statement.append(" AND DELETEPERM = 'Y'");
                        break;
                    case 3: // TRANSPORT
                        statement.append(" AND TRANSPORTPERM = 'Y'");
                        break;
                    case 4: // EXECUTE
                        statement.append(" AND EXECUTEPERM = 'Y'");
                        break;
                }
                User user =
                        UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
                // The groups string is placed directly into the IN list, as in the read queries
                // above.
                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    statement.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }

                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, id);

                rs = pstmt.executeQuery();
                if (rs.next()) {
                    if (rs.getInt(1) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (SQLException sqe) {
                LOG.error("Error while checking permission for node " + sqe);
                throw sqe;
            } catch (ServiceLocatorException e) {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } finally {
                XMIIDataSource.close(conn, pstmt, rs);
            }

        }
        return false;
    }

    /**
     * Same check, with the groups taken from the given User instead of the logged-in user.
     */
    public static boolean checkPermissionAtNode(long id, String perm, User user) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        if (id != -1L) {

            try {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT COUNT(*) FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = ?");
                switch (PermissionMode.getEnumValue(perm).getNumericalValue()) {
                    case 0: // READ
                        statement.append(" AND READPERM = 'Y'");
                        break;
                    case 1: // WRITE
                        statement.append(" AND WRITEPERM = 'Y'");
                        break;
                    case 2: // DELETE
                        statement.append(" AND DELETEPERM = 'Y'");
                        break;
                    case 3: // TRANSPORT
                        statement.append(" AND TRANSPORTPERM = 'Y'");
                        break;
                    case 4: // EXECUTE
                        statement.append(" AND EXECUTEPERM = 'Y'");
                        break;
                }
                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    statement.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, id);

                rs = pstmt.executeQuery();
                if (rs.next()) {
                    if (rs.getInt(1) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (SQLException sqe) {
                LOG.error("Error while checking permission for node " + sqe);
                throw sqe;
            } catch (ServiceLocatorException e) {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } finally {
                XMIIDataSource.close(conn, pstmt, rs);
            }

        }
        return false;
    }

    /**
     * Returns a two-element array of id and TRX_PATH for the tag with exactly this namespace; both
     * elements are null when no tag matches.
     */
    public static Object[] getIdTransactionPathByNameSpace(String tag) throws SQLException {
        Long id = null;
        String trxPath = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer statement = new StringBuffer("SELECT ID, TRX_PATH FROM XMII_TAG_ACT WHERE NAMESPACE = ? ");
            pstmt = conn.prepareStatement(statement.toString());
            pstmt.setString(1, tag);

            rs = pstmt.executeQuery();
            if (rs.next()) {
                // Only the first matching row is used.
                id = rs.getLong(1);
                trxPath = rs.getString(2);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("Error while getting All Dimensions " + e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return new Object[]{id, trxPath};
    }

    /**
     * True when any tag group property in the given set has this string value, compared in
     * uppercase through PROPSTRINGVALUEUP. Values longer than 999 characters were stored with a
     * null PROPSTRINGVALUEUP by insertTagGroupProperties, so they never match.
     */
    public static boolean checkPropertyUsed(String propStringValue, long propertySetId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            String sql = "SELECT PROPERTYNAME, PROPERTYDATATYPE FROM XMII_TG_PROP_ACT WHERE PROPSTRINGVALUEUP = ? and PROPERTYSETID = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, propStringValue.toUpperCase(Locale.ENGLISH));
            stmt.setLong(2, propertySetId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

}
