package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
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
import java.util.Locale;

public class ETCDAO {

	private static Logger LOG = new Logger(ETCDAO.class);

	/**
	 * Gets the tags below the given namespace from the database
	 * 
	 * @param tagNameSpace
	 * @param allDetailsRequired
	 * @return ArrayList<Tag>
	 * @throws SQLException
	 */
	public static ArrayList<Tag> getTagsList(String tagNameSpace, boolean allDetailsRequired) throws SQLException {
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			if (allDetailsRequired) {
				sqlQuery.append(
								"SELECT ID,TAGGROUPID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,SERVERNAME,TAGALIAS,SERVERNAMESPACE,")
						.append("SRCHKEYWORDS,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,TAGOPERATION,CHANGELISTID,ISINACTIVE,CATEGORYID,ISCATEGORYSYNC,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG WHERE NAMESPACE like ?");
			} else {
				sqlQuery.append("SELECT ID,NAMESPACE, ISINACTIVE, DESCRIPTION FROM XMII_TAG WHERE NAMESPACE like ?");
			}
			ps = con.prepareStatement(sqlQuery.toString());
			// Only tags below the namespace are returned, never a row whose namespace equals the
			// argument. For "A/B" the pattern is "A/B/%".
			ps.setString(1, tagNameSpace + "/" + "%");
			rs = ps.executeQuery();
			Tag tag = null;
			while (rs.next()) {
				if (allDetailsRequired) {
					tagList.add(populateTag(rs));
				} else {
					tag = new Tag();
					tag.setId(rs.getLong(1));
					tag.setNamespace(rs.getString(2));
					// ISINACTIVE is read as a string; only "true" in any case gives true, and null
					// or any other text gives false.
					tag.setInactive(Boolean.parseBoolean(rs.getString(3)));
					tag.setDescription(rs.getString(4));
					tagList.add(tag);
				}
			}

		} catch (ServiceLocatorException e) {
			// A lookup failure of the data source is rethrown as SQLException, so callers handle
			// only one exception type. The original stack trace is not kept.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}

		return tagList;
	}

	/**
	 * Gets the TagGroupsList from the database
	 * 
	 * @param tagGroupNameSpace
	 * @param allDetailsRequired
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList<TagGroup> getTagGroupsList(String tagGroupNameSpace, boolean allDetailsRequired)
			throws SQLException {
		return getTagGroupsList(tagGroupNameSpace, allDetailsRequired, "READ", false);
	}

	/**
	 * Gets the TagGroupsList from the database
	 * 
	 * @param tagGroupNameSpace
	 * @param allDetailsRequired
	 * @param permission
	 * @param isAuthcheckRequired
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList<TagGroup> getTagGroupsList(String tagGroupNameSpace, boolean allDetailsRequired,
			String permission, boolean isAuthcheckRequired) throws SQLException {
		ArrayList<TagGroup> tagGroupsList = new ArrayList<TagGroup>();
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		TagGroup group = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			if (allDetailsRequired) {
				sqlQuery.append(
						"SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,")
						.append("CATEGORYID,ISCATEGORYSYNC,TAGGROUPOPERATION,SRCHKEYWORDS,CHANGELISTID, MAPPINGTYPE FROM XMII_TAGGROUP GROUPS WHERE NAMESPACE like ? OR NAMESPACE = ?");
			} else {
				sqlQuery.append(
						"SELECT ID, NAMESPACE, DESCRIPTION  FROM XMII_TAGGROUP GROUPS WHERE NAMESPACE like ? OR NAMESPACE =?");
			}

			// The auth filter is added only when a check is requested and the permission is READ
			// or TRANSPORT, compared case-insensitively; any other permission value returns the
			// groups unfiltered. The EXISTS subquery refers to the outer alias GROUPS, so both
			// select variants must keep that alias.
			if ("READ".equalsIgnoreCase(permission) && isAuthcheckRequired) {
				User user = UserCache.getInstance()
						.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				sqlQuery.append(
						" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = GROUPS.ID AND TGA.READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					// The group list is concatenated into the SQL text, not bound, so its format
					// must already be a valid IN list. When the user has no groups, the filter on
					// USERGROUP is dropped and any group with READPERM 'Y' qualifies.
					sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				sqlQuery.append(")");
			} else if ("TRANSPORT".equalsIgnoreCase(permission) && isAuthcheckRequired) {
				User user = UserCache.getInstance()
						.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				sqlQuery.append(
						" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = GROUPS.ID AND TGA.TRANSPORTPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					// Same rule as the READ branch, checked against TRANSPORTPERM: the IN clause
					// is added only when the user has at least one group.
					sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				sqlQuery.append(")");
			}

			// ORDER BY must come after the optional EXISTS clause, because it closes the WHERE
			// clause.
			sqlQuery.append(" ORDER BY NAMESPACE"); 
			ps = con.prepareStatement(sqlQuery.toString());
			// The LIKE pattern appends "/%", so it matches descendants only; the second parameter
			// adds the group itself by exact match. For "A/B" the rows are "A/B" plus "A/B/..."
			// but not "A/BC".
			ps.setString(1, tagGroupNameSpace + "/" + "%");
			ps.setString(2, tagGroupNameSpace);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (allDetailsRequired) {
					tagGroupsList.add(populateTagGroup(rs));
				} else {
					group = new TagGroup();
					group.setId(rs.getLong(1));
					group.setNamespace(rs.getString(2));
					group.setDescription(rs.getString(3));
					// These calls run once per row, while this result set is still open, so the
					// summary list costs two extra lookups per group.
					group.setNodeAdmin(NodeAdminDAO.getNodeAdmin(group.getId()));
					group.setNodeAuthorization(TagGroupAuthorizationDAO.getTagGroupAuthorization(group.getId()));
					tagGroupsList.add(group);
				}

			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagGroupsList", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}

		return tagGroupsList;
	}

	/**
	 * Gets the namespaces of the given tag group and the tag groups below it
	 * from the database
	 * 
	 * @param tagGroupNameSpace
	 * @return
	 * @throws SQLException
	 */
	public static ArrayList<String> getTagGroupNameSpaceList(String tagGroupNameSpace) throws SQLException {
		ArrayList<String> tagGroupNameSpaceList = new ArrayList<String>();
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			String sqlQuery = "SELECT NAMESPACE FROM XMII_TAGGROUP WHERE NAMESPACE like ? OR NAMESPACE=?";
			ps = con.prepareStatement(sqlQuery);
			// Same pattern as getTagGroupsList: the exact namespace plus everything below it, with
			// "/" keeping siblings like "A/BC" out of "A/B".
			ps.setString(1, tagGroupNameSpace + "/" + "%");
			ps.setString(2, tagGroupNameSpace);
			rs = ps.executeQuery();
			while (rs.next()) {
				tagGroupNameSpaceList.add(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagGroupNameSpaceList", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}
		return tagGroupNameSpaceList;
	}

	/**
	 * Get the details of TagGroup.
	 * 
	 * @param tagGroupId
	 * @param allDetailsRequired
	 * @return null if no tag group is found
	 * @throws SQLException
	 */
	public static TagGroup getTagGroupDetails(long tagGroupId, boolean allDetailsRequired) throws SQLException {
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			if (allDetailsRequired) {
				sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY")
						.append(",CATEGORYID,ISCATEGORYSYNC,TAGGROUPOPERATION,SRCHKEYWORDS,CHANGELISTID, MAPPINGTYPE FROM XMII_TAGGROUP WHERE ID = ?");
			} else {
				// The short form has no ID column, so the returned group carries only namespace,
				// name, admin and authorization data.
				sqlQuery.append("SELECT NAMESPACE,NAME FROM XMII_TAGGROUP WHERE ID=?");
			}
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setLong(1, tagGroupId);
			rs = ps.executeQuery();
			// Only the first row is used; if no row exists, control falls through to return null.
			if (rs.next()) {
				if (allDetailsRequired) {
					TagGroup tg = populateTagGroup(rs);
					return tg;
				} else {
					TagGroup tagGroup = new TagGroup();
					tagGroup.setNamespace(rs.getString(1));
					tagGroup.setName(rs.getString(2));
					tagGroup.setNodeAdmin(NodeAdminDAO.getNodeAdmin(tagGroupId));
					tagGroup.setNodeAuthorization(TagGroupAuthorizationDAO.getTagGroupAuthorization(tagGroupId));
					return tagGroup;
				}
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagGroupDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}
		return null;
	}

	/**
	 * Get the details of TagGroup.
	 * 
	 * @param tagGroupNewNameSpace
	 * @return null if no tag group is found
	 * @throws SQLException
	 */
	public static TagGroup getTagGroupDetails(String tagGroupNewNameSpace) throws SQLException {
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY")
					.append(",CATEGORYID,ISCATEGORYSYNC,TAGGROUPOPERATION,SRCHKEYWORDS,CHANGELISTID,MAPPINGTYPE FROM XMII_TAGGROUP WHERE NAMESPACE = ?");
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setString(1, tagGroupNewNameSpace);
			rs = ps.executeQuery();
			if (rs.next()) {
				return populateTagGroup(rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagGroupDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}
		return null;
	}

	/**
	 * Get the details of TagGroup.
	 * 
	 * @param tagGroupNewNameSpace
	 * @param changelistId
	 * @return null if no tag group is found
	 * @throws SQLException
	 */
	public static TagGroup getTagGroupDetails(String tagGroupNewNameSpace, long changelistId) throws SQLException {
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY")
					.append(",CATEGORYID,ISCATEGORYSYNC,TAGGROUPOPERATION,SRCHKEYWORDS,CHANGELISTID,MAPPINGTYPE FROM XMII_TAGGROUP WHERE NAMESPACE = ? AND CHANGELISTID = ?");
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setString(1, tagGroupNewNameSpace);
			ps.setLong(2, changelistId);
			rs = ps.executeQuery();
			if (rs.next()) {
				return populateTagGroup(rs);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagGroupDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}
		return null;
	}

	/**
	 * Gets the details of tag.
	 * 
	 * @param tagId
	 * @param allDetailsRequired
	 * @return null if no tag is found
	 * @throws SQLException
	 */
	public static Tag getTagDetails(long tagId, boolean allDetailsRequired) throws SQLException {
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			if (allDetailsRequired) {
				sqlQuery.append(
						"SELECT ID,TAGGROUPID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,SERVERNAME,TAGALIAS,SERVERNAMESPACE")
						.append(",SRCHKEYWORDS,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,TAGOPERATION,CHANGELISTID,ISINACTIVE,CATEGORYID,ISCATEGORYSYNC,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG WHERE ID = ?");
			} else {
				sqlQuery.append("SELECT NAMESPACE, ISINACTIVE FROM XMII_TAG WHERE ID=?");
			}
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setLong(1, tagId);
			Tag tag = null;
			rs = ps.executeQuery();
			if (rs.next()) {
				if (allDetailsRequired) {
					tag = populateTag(rs);
					return tag;
				} else {
					tag = new Tag();
					tag.setNamespace(rs.getString(1));
					// Same string-to-boolean rule as the list query: only "true", ignoring case,
					// marks the tag inactive.
					tag.setInactive(Boolean.parseBoolean(rs.getString(2)));
					return tag;
				}
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}
		return null;
	}

	/**
	 * Gets the details of tag.
	 * 
	 * @param tagNewNameSpace
	 * @return null if no tag is found
	 * @throws SQLException
	 */
	public static Tag getTagDetails(String tagNewNameSpace) throws SQLException {

		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append(
							"SELECT a.ID,a.TAGGROUPID,a.NAME,a.DESCRIPTION,a.NAMESPACE,a.LOCKEDBY,a.SERVERNAME,a.TAGALIAS,a.SERVERNAMESPACE")
					.append(",a.SRCHKEYWORDS,a.CREATED,a.CREATEDBY,a.MODIFIED,a.MODIFIEDBY,a.TAGOPERATION,a.ISINACTIVE,a.CATEGORYID,a.ISCATEGORYSYNC,a.MAPPINGTYPE, a.FULL_KPI_PATH,a.CHANGELISTID,a.TRX_PATH ")
					.append(" FROM XMII_TAG a, XMII_TAG_ST b WHERE a.ID = b.ID AND b.NAMESPACEUP = ?");
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setString(1, tagNewNameSpace.toUpperCase(Locale.ENGLISH));
			rs = ps.executeQuery();
			if (rs.next()) {
				// Tag rows are matched through XMII_TAG_ST, whose NAMESPACEUP is compared against
				// the upper-cased input, so this lookup ignores case. Locale.ENGLISH keeps the
				// upper-casing independent of the server locale; a default-locale call could map
				// letters differently, for example the Turkish dotted i, and miss the row.
				Tag tag = populateTagWithProps(rs);
				// Column 21 is a.CHANGELISTID in this select list, which places FULL_KPI_PATH
				// before CHANGELISTID, unlike populateTag's queries. Reordering the columns here
				// shifts this index as well.
				tag.setChangeListObj(ETCChangeListManager.getChangeList(rs.getLong(21)));
				return tag;
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}
		return null;
	}

	/**
	 * Gets the details of tag.
	 * 
	 * @param tagNewNameSpace
	 * @param changelistId
	 * @return null if no tag is found
	 * @throws SQLException
	 */
	public static Tag getTagDetails(String tagNewNameSpace, long changelistId) throws SQLException {
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append(
							"SELECT a.ID,a.TAGGROUPID,a.NAME,a.DESCRIPTION,a.NAMESPACE,a.LOCKEDBY,a.SERVERNAME,a.TAGALIAS,a.SERVERNAMESPACE")
					.append(",a.SRCHKEYWORDS,a.CREATED,a.CREATEDBY,a.MODIFIED,a.MODIFIEDBY,a.TAGOPERATION,a.ISINACTIVE,a.CATEGORYID,a.ISCATEGORYSYNC,a.MAPPINGTYPE, a.FULL_KPI_PATH,a.CHANGELISTID,a.TRX_PATH ")
					.append(" FROM XMII_TAG a, XMII_TAG_ST b WHERE a.ID = b.ID AND b.NAMESPACEUP = ? AND a.CHANGELISTID = ?");
			ps = con.prepareStatement(sqlQuery.toString());
			ps.setString(1, tagNewNameSpace.toUpperCase(Locale.ENGLISH));
			ps.setLong(2, changelistId);
			rs = ps.executeQuery();
			if (rs.next()) {
				// Column 21 is a.CHANGELISTID in this select list. Keep the index and the column
				// order of the query in step.
				Tag tag = populateTagWithProps(rs);
				tag.setChangeListObj(ETCChangeListManager.getChangeList(rs.getLong(21)));
				return tag;
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getTagDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}
		return null;
	}

	/**
	 * Internal method : gets the parent tag group details.
	 * 
	 * @param conn
	 * @param parentNameSpace
	 * @return parentDetails.
	 * @throws SQLException
	 */
	private static TagGroup getParentDetails(Connection conn, String parentNameSpace) throws SQLException {
		TagGroup parent = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Exact namespace match; returns null when no group has this namespace.
			String sqlQuery = "SELECT ID, CATEGORYID FROM XMII_TAGGROUP WHERE NAMESPACE = ?";
			ps = conn.prepareStatement(sqlQuery);
			ps.setString(1, parentNameSpace);
			rs = ps.executeQuery();
			if (rs.next()) {
				parent = new TagGroup();
				// The matched group's own ID is stored as parentId, and its category as the type
				// ID, so the result describes the parent of a child about to be created, not the
				// group itself.
				parent.setParentId(rs.getLong(1));
				parent.setTagGroupTypeId(rs.getLong(2));
			}
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getParentDetails", e);
			throw e;
		} finally {
			// The connection belongs to the caller and stays open; only the statement and result
			// set are closed here.
			XMIIDataSource.close(null, ps, rs);
		}
		return parent;
	}

	/**
	 * Marks the given tags for deletion in the XMII_Tag table.
	 * Sets the modification and changelist for the tag entry.
	 * 
	 * @param tagsList
	 * @param username
	 * @return boolean success status of marking tags for delete
	 * @throws SQLException
	 */
	public static boolean markTagsForDelete(
			ArrayList<Tag> tagsList,
			String username) throws SQLException {

		boolean isDeleteTagsSuccessful = false;
		Timestamp now = new Timestamp(new Date().getTime());

		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();

		try {
			// The transaction begins before the connection is taken, presumably so the connection
			// enlists in it and all updates commit or roll back together.
			trans.begin();

			conn = XMIIDataSource.getConnection();

			stmt = conn.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, MODIFIED=?, MODIFIEDBY=?, LOCKEDBY=?, CHANGELISTID=? WHERE ID=?");

			// Each tag must carry a change list object; a null one throws a NullPointerException,
			// which neither catch block handles, so no rollback runs here for it. An empty list
			// commits nothing and returns true.
			for (Tag tag : tagsList) {
				stmt.setString(1, ETCOperations.DELETE.getValue());
				stmt.setTimestamp(2, now);
				stmt.setString(3, username);
				// The deleting user becomes both the modifier and the lock holder of each tag.
				stmt.setString(4, username);
				stmt.setLong(5, tag.getChangeListObj().getChangeListId());
				stmt.setLong(6, tag.getId());
				stmt.executeUpdate();
			}

			isDeleteTagsSuccessful = true;
			// The flag is set before commit; if commit throws, the exception propagates and the
			// flag is never returned.
			trans.commit();
		} catch (ServiceLocatorException e) {
			isDeleteTagsSuccessful = false;
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in markTagsForDelete", e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
		return isDeleteTagsSuccessful;
	}

}
