package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ETCLiveDAO {

	private static Logger LOG = new Logger(ETCLiveDAO.class);
	
	/**
	 * Returns every active row for this tag whose property name matches case-insensitively; the
	 * list is empty when nothing matches. propertyName must not be null because it is uppercased.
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
			pst.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
			pst.setLong(2, tagId);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				property = new CatalogObjectProperty("Tag");
				property.setName(rs.getString(1));
				// The stored value is a serialized object. ClassNotFoundException and IOException
				// from deserializing it become ETCValidationException below.
				property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
				property.setPropType(rs.getString(3));
				property.setType(PropertyType.getEnumValue(rs.getShort(4)));
				// The property set name is left null when the set id does not resolve to a known
				// set.
				if (PropertySetManager.getPropertySet(rs.getLong(5)) != null)
					property.setPropSetName(PropertySetManager.getPropertySet(rs.getLong(5)).getName());
				else
					property.setPropSetName(null);
				// The old value is the value of the same-named property in the property set,
				// looked up by the set id.
				property.setPropertyOldValue(PropertyDAO.getPropertyValue(propertyName, rs.getLong(5)));
				property.setPcoMetaDataName(rs.getString(6));
				propertyList.add(property);
			}

		} catch (ServiceLocatorException e) {

			// Connection lookup failures are surfaced to callers as SQLException.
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
			sql.append("SELECT a.ID,a.PARENTID,a.NAME,a.DESCRIPTION,a.NAMESPACE,a.CATEGORYID, a.SRCHKEYWORDS, a.CREATED, a.CREATEDBY, a.MODIFIED, a.MODIFIEDBY, a.APPROVEDON, a.APPROVEDBY, a.APPLIEDON, a.APPLIEDBY, a.MAPPINGTYPE");
			sql.append(" FROM XMII_TAGGROUP_ACT a, XMII_TAGGRP_ACT_ST b WHERE a.ID = b.ID AND ");
			// If the namespace is empty, only the name is matched. If the name is empty, only the
			// namespace is matched. Otherwise both are matched.
			if (StringUtil.isNullOrEmpty(namespace)) {
				sql.append("b.NAMEUP = ?");
			} else if (StringUtil.isNullOrEmpty(groupName)) {
				sql.append("b.NAMESPACEUP = ?");
			} else {
				sql.append("b.NAMEUP = ? AND b.NAMESPACEUP = ?");
			}

			// The EXISTS clause keeps a group only if an authorization row grants READPERM on it.
			// It is narrowed to the user's groups only when the user has a non-empty group string.
			if (authCheckReq) {
				User user = UserCache.getInstance()
						.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				sql.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = a.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				sql.append(")");
			}
			ps = conn.prepareStatement(sql.toString());

			// Binding mirrors the WHERE branches above. The name is always bound before the
			// namespace when both are present.
			if ((!StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				// The *UP columns are matched against uppercased input, which makes lookups
				// case-insensitive. Locale.ENGLISH keeps the uppercasing independent of the
				// server's default locale.
				ps.setString(1, groupName.toUpperCase(Locale.ENGLISH));
				ps.setString(2, namespace.toUpperCase(Locale.ENGLISH));

			} else if (!StringUtil.isNullOrEmpty(groupName)) {
				ps.setString(1, groupName.toUpperCase(Locale.ENGLISH));
			} else {
				ps.setString(1, namespace.toUpperCase(Locale.ENGLISH));
			}
			rs = ps.executeQuery();
			// If several rows match, the last one wins, and its property sets and custom
			// properties are then loaded.
			while (rs.next()) {
				tagGroup = populateGroupDetails(rs);
			} // end of resultset

			// Property lookups use the name and namespace stored on the row, not the caller's
			// input, so they reflect the stored values.
			if (tagGroup != null) {
				setList = getPropertySetsForGroupNode(tagGroup.getName(), tagGroup.getNamespace());
				customPropertiesList = getPropertiesForGroupNode(tagGroup.getName(), tagGroup.getNamespace(), 0);

				// Empty or null lists leave the group's existing lists untouched.
				if (null != setList && setList.size() > 0) {
					tagGroup.setStandardPropSetList(setList);
				}
				if (null != customPropertiesList && customPropertiesList.size() > 0) {
					tagGroup.setCustomPropertiesList(customPropertiesList);
				}

			}
		} catch (SQLException e) {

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

			// Same name/namespace branching as the group lookup; the join to the search table is
			// appended after the filter.
			if (StringUtil.isNullOrEmpty(namespace)) {
				sqlQuery.append("b.NAMEUP = ?");
			} else if (StringUtil.isNullOrEmpty(tagName)) {
				sqlQuery.append("b.NAMESPACEUP = ?");
			} else {
				sqlQuery.append("b.NAMEUP = ? AND b.NAMESPACEUP = ?");
			}

			sqlQuery.append(" AND a.ID = b.ID");
			// Authorization is checked on the tag's owning group, using the column named by the
			// permission argument ("execute" or "read").
			if (authCheckReq) {
				User user = UserCache.getInstance()
						.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				sqlQuery.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = a.TAGGROUPID AND ");
				if (permission.equals("execute")) {
					sqlQuery.append("EXECUTEPERM = 'Y' ");
				} else if (permission.equals("read")) {
					sqlQuery.append("READPERM = 'Y' ");
				}
				String grpsAsStr = null;
				// A user missing from the cache yields no group filter rather than an exception
				// here.
				if (null != user) {
					grpsAsStr = user.getGroupsAsStr();
				}
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}
				sqlQuery.append(")");
			}
			stmt = conn.prepareStatement(sqlQuery.toString());

			// Binding follows the WHERE branches; the name is bound before the namespace.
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
	 * Loads a tag by id, with its standard property sets (each filled with its standard
	 * properties) and its custom properties.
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
			// Authorization uses READPERM on the tag's group, restricted to the user's groups when
			// they are known.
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

			stmt.setLong(1, id);
			rs = stmt.executeQuery();

			// retrieving tag basic and main details
			while (rs.next()) {
				tag = populateTag(rs);
				tag.setId(id);

			}

			if (tag != null) {
				// Each set's property list is extended in place with its standard properties.
				setList = getPropertySetsForTag(tag.getName(), tag.getNamespace());
				if (null != setList && setList.size() > 0) {
					// retrieving standard properties for each tag property set
					for (PropertySet set : setList) {
						standardPropertiesList = getStandardPropertiesForTag(tag.getName(), tag.getNamespace(),
								set.getName());
						set.getPropertiesList().addAll(standardPropertiesList);
					}
				}
				customPropertiesList = getPropertiesForTag(tag.getName(), tag.getNamespace(),
						ETCTagPropertyType.CUSTOM.getName());
				// Both lists are assigned even when empty or null, unlike the group lookup, which
				// skips empty lists.
				tag.setStandardPropSetList(setList);
				tag.setCustomPropertiesList(customPropertiesList);
			}
		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} catch (ClassNotFoundException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} catch (IOException e) {
			throw new ETCValidationException("Error occured while getting property data");
		} finally {
			// Closing is skipped for a mock connection so the shared connection stays usable
			// across calls.
			if (!XMIIDataSource.isMockConnection()) {
				XMIIDataSource.close(conn, stmt, rs);
			}
		}

		return tag;
	}

	public static long getTagId(String tagName, String namespace) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// -1 is returned when no row matches or when both name and namespace are empty.
		long tagId = -1;
		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer statement = new StringBuffer();

			// The namespace column holds the full path including the tag's own name, so the name
			// is appended unless it is already the last part. For example, "Plant/Area" with tag
			// "Temp" becomes "Plant/Area/Temp", while "Plant/Area/Temp" stays as is.
			if ((tagName != null) && (!StringUtil.isNullOrEmpty(namespace))
					&& (!namespace.endsWith(tagName)))
				namespace += "/" + tagName;

			// With nothing to filter on, no query is run and -1 is returned; the connection
			// already opened is still released in the finally block.
			if (StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace)) {
				return tagId;
			}

			statement.append("SELECT ID FROM XMII_TAG_ACT_ST WHERE ");

			if ((!StringUtil.isNullOrEmpty(tagName)) && (StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMEUP = ?");
			} else if ((StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMESPACEUP = ?");
			} else if ((!StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				statement.append("NAMEUP = ?");
				statement.append(" AND NAMESPACEUP = ?");
			}

			stmt = conn.prepareStatement(statement.toString());

			// Parameter binding must follow the same branch order as the WHERE text above, with
			// the name first and then the namespace, or values land on the wrong placeholder.
			if ((!StringUtil.isNullOrEmpty(tagName)) && (StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, tagName.toUpperCase(Locale.ENGLISH));

			} else if ((StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, namespace.toUpperCase(Locale.ENGLISH));

			} else if ((!StringUtil.isNullOrEmpty(tagName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, tagName.toUpperCase(Locale.ENGLISH));
				stmt.setString(2, namespace.toUpperCase(Locale.ENGLISH));
			}

			rs = stmt.executeQuery();

			if (rs.next()) {
				tagId = rs.getLong(1);
			}

		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			if (!XMIIDataSource.isMockConnection()) {
				XMIIDataSource.close(conn, stmt, rs);
			}
		}

		return tagId;
	}
	
	/**
	 * Returns the first matching group id, or -1 when none matches or when both arguments are
	 * empty.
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

			// With nothing to filter on, -1 is returned before a statement is prepared; the
			// finally block still releases the connection.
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
			// Binding follows the WHERE branches; the name is bound before the namespace.
			if ((!StringUtil.isNullOrEmpty(groupName)) && (StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, groupName.toUpperCase(Locale.ENGLISH));
			} else if ((StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, namespace.toUpperCase(Locale.ENGLISH));
			} else if ((!StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(namespace))) {
				stmt.setString(1, groupName.toUpperCase(Locale.ENGLISH));
				stmt.setString(2, namespace.toUpperCase(Locale.ENGLISH));
			}

			rs = stmt.executeQuery();
			if (rs.next()) {
				groupId = rs.getLong(1);
			}
		} catch (ServiceLocatorException e) {

			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
		} finally {
			// Closing is skipped for a mock connection so the shared connection stays usable
			// across calls.
			if (!XMIIDataSource.isMockConnection()) {
				XMIIDataSource.close(conn, stmt, rs);
			}
		}
		return groupId;
	}
}
