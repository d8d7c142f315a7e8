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
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ETCLiveDAO {

	private static Logger LOG = new Logger(ETCLiveDAO.class);

	/**
	 * Loads every property row for this set and tag group and replaces the set's property list
	 * with them. The connection belongs to the caller: only the statement and result set are
	 * closed here. No matching rows gives an empty list, not null.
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
				byte[] bytes = rs.getBytes(3);
				// A null or zero-length value column leaves the value unset instead of being
				// deserialized, so such rows produce a property with no value.
				if (bytes != null && bytes.length != 0)
					property.setValue(Utils.getSerializedObject(bytes));
				property.setPropType(rs.getString(4));
				// The stored type is a short code that PropertyType.getEnumValue maps back to the
				// enum; changing how the type is written means changing this read as well.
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

			// A result of zero or less means the group was not found. The list then stays null, so
			// callers can tell "no group" (null) from "group with no properties" (empty list).
			groupID = getTagGroupId(name, namespace);

			if (groupID > 0L) {

				customPropertyList = new ArrayList<CatalogObjectProperty>();
				conn = XMIIDataSource.getConnection();

				StringBuffer getPropertyListSQL = new StringBuffer();
				getPropertyListSQL.append("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE ")
						.append("FROM XMII_TG_PROP_ACT WHERE TAGGROUPID = ? ").append("AND PROPERTYSETID = ?");

				stmt = conn.prepareStatement(getPropertyListSQL.toString());
				stmt.setLong(1, groupID);
				// Any non-positive set id is queried as 0.
				stmt.setLong(2, (propertySetId > 0) ? propertySetId : 0L);
				rs = stmt.executeQuery();

				while (rs.next()) {
					CatalogObjectProperty property = new CatalogObjectProperty("TagGroup");
					property.setName(rs.getString(1));
					property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
					property.setPropType(rs.getString(3));
					property.setType(PropertyType.getEnumValue(rs.getShort(4)));
					// The previous value is looked up only when a positive set id was given.
					// Otherwise the old value stays unset.
					if (propertySetId > 0L) {
						property.setPropertyOldValue(PropertyDAO.getPropertyValue(property.getName(), propertySetId));
					}
					customPropertyList.add(property);
				}

			}
		} catch (ServiceLocatorException e) {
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
			// A null or empty input returns an empty map without opening a connection.
			if (tagNameSpaces != null && tagNameSpaces.size() > 0) {
				connection = XMIIDataSource.getConnection();
				Iterator<String> itr1 = tagNameSpaces.iterator();
				while (itr1.hasNext()) {
					String tagNamespace = itr1.next();
					statement = connection.prepareStatement("SELECT SERVERNAME FROM XMII_TAG_ACT WHERE NAMESPACE = ?");
					statement.setString(1, tagNamespace);
					resultset = statement.executeQuery();
					// Only the first matching row is used for each namespace. Namespaces with no
					// match are left out of the map, so callers must handle missing keys.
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
				// Builds one placeholder per namespace. For example, three namespaces give "IN (?,
				// ?, ?)". An empty list never gets here, because "IN ()" is not valid SQL.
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
					statement.setString(paramIndex++, tagNameSpace);
				}
				resultset = statement.executeQuery();

				// Results come back in database order, not input order. Unmatched namespaces add
				// nothing, so the output can be shorter than the input.
				while (resultset.next()) {
					String serverNamespace = resultset.getString(1);
					String tagName = resultset.getString(2);
					String serverName = resultset.getString(3);
					if (!StringUtil.isNullOrEmpty(serverNamespace)) {
						// Unlike getPCoNameSpaceForTag, the server name is never prefixed here.
						// With server "S" and alias "T": PCo namespace "S" gives "T", "N" gives
						// "N/T", and an empty namespace gives "T".
						if (serverName.equals(serverNamespace))
							serverNamespace = tagName;
						else
							serverNamespace += "/" + tagName;
					} else
						serverNamespace = tagName;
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
			if (!StringUtil.isNullOrEmpty(tagNamespace)) {
				connection = XMIIDataSource.getConnection();
				StringBuffer query = new StringBuffer();
				query.append("SELECT SRCHTAGNAMESPACE, TAGALIAS, SERVERNAME FROM XMII_TAG_ACT TAG ")
						.append("WHERE NAMESPACE = ?");

				// When the check is required, the tag's group must have an authorization row
				// granting the permission. "execute" checks EXECUTEPERM; any other value checks
				// READPERM.
				if (authCheckReq) {
					User user = UserCache.getInstance()
							.getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
					query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND ");
					if (permission.equals("execute"))
						query.append("EXECUTEPERM = 'Y' ");
					else
						query.append("READPERM = 'Y' ");

					String grpsAsStr = user.getGroupsAsStr();

					// If the user's group string is null or empty, the group restriction is left
					// out and only the permission flag is checked.
					if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
						query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
					}
					// Closes the EXISTS subquery opened above, whether or not the group clause was
					// added.
					query.append(")");
				}

				statement = connection.prepareStatement(query.toString());
				statement.setString(1, tagNamespace);
				resultset = statement.executeQuery();

				// Only the first matching row is used.
				if (resultset.next()) {
					String serverNamespace = resultset.getString(1);
					String tagName = resultset.getString(2);
					String serverName = resultset.getString(3);

					// An empty server name leaves the result null. With server "S" and alias "T":
					// namespace "N" gives "S/N/T", while namespace "S" or an empty namespace gives
					// "S/T".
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
				// The old value is looked up only for a nonzero set id. This check is
				// stricter-free compared with the positive-only check in
				// getPropertiesForGroupNode: negative ids are also looked up here.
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
				property = new CatalogObjectProperty("Group");
				property.setName(resultset.getString(1));
				property.setValue(Utils.getSerializedObject(resultset.getBytes(2)));
				property.setType(PropertyType.getEnumValue(resultset.getShort(3)));
				// Same rule as for tags: the previous value is read only when the set id is
				// nonzero.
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

			// Reads custom properties across all tag groups, not just one. The result is not
			// narrowed to any group or property set.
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
			// Only the message of the data source failure is kept, not the cause.
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			// Deserialization failures are reported as validation errors, and the original cause
			// is not attached.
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
			// The name is matched against the upper-cased column, so lookup ignores case. The
			// English locale keeps upper-casing independent of the server locale.
			pst.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
			pst.setLong(2, tagGroupId);
			ResultSet rs = pst.executeQuery();
			// A group can have the same property in several sets, so one row, and one entry, is
			// returned per set.
			while (rs.next()) {
				CatalogObjectProperty property = new CatalogObjectProperty("TagGroup");
				property.setName(rs.getString(1));

				property.setValue(Utils.getSerializedObject(rs.getBytes(2)));

				property.setPropType(rs.getString(3));
				property.setType(PropertyType.getEnumValue(rs.getShort(4)));
				property.setObjectId(tagGroupId);

				// The set name stays null when the set id does not resolve to a known set.
				if (PropertySetManager.getPropertySet(rs.getLong(5)) != null) {
					property.setPropSetName(PropertySetManager.getPropertySet(rs.getLong(5)).getName());
				} else {
					property.setPropSetName(null);
				}

				// The old value is looked up with the name as passed by the caller, not the stored
				// name, which can differ in case.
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
			query.append("SELECT TGD.PROPERTYNAME, TGD.PROPERTYVALUE, TGD.PROPERTYDATATYPE, PSTS.NAME, PSTS.ID ")
					.append("FROM XMII_TAGPROP_ACT TGD ").append("LEFT OUTER JOIN XMII_ETCPROPSETS PSTS ")
					.append("ON TGD.PROPERTYSETID = PSTS.ID ").append("WHERE TGD.TAGID=?");

			if (!ignoreDatatype)
				query.append(" AND TGD.PROPERTYDATATYPE=?");

			statement = connection.prepareStatement(query.toString());
			statement.setLong(1, tagId);

			if (!ignoreDatatype) {
				// A null or empty data type filters on STRING. This rule is shared by the tag, tag
				// group and custom-property readers.
				if (StringUtil.isNullOrEmpty(dataType)) {
					statement.setShort(2, PropertyType.STRING.getNumericalValue());
				} else {
					statement.setShort(2, PropertyType.getEnumValue(dataType).getNumericalValue());
				}
			}

			resultset = statement.executeQuery();
			while (resultset.next()) {
				// The master definition is found by the joined set id and the property name. The
				// set id is read as a long, so a row with no matching set is passed as 0.
				Property masterProperty = PropertyDAO.getPropertyDetails(resultset.getLong(5), resultset.getString(1));
				property = new CatalogObjectProperty("Tag");
				property.setName(resultset.getString(1));
				Object propValue = Utils.getSerializedObject(resultset.getBytes(2));
				// A stored null value falls back to the master property's value.
				if (propValue == null) {
					propValue = masterProperty.getValue();
				}
				property.setValue(propValue);
				property.setType(PropertyType.getEnumValue(resultset.getShort(3)));
				property.setPropSetName(resultset.getString(4));
				// The description always comes from the master definition, not from the tag row.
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
			query.append("SELECT TGD.PROPERTYNAME, TGD.PROPERTYVALUE, TGD.PROPERTYDATATYPE, PSTS.NAME, PSTS.ID ")
					.append("FROM XMII_TG_PROP_ACT TGD ").append("LEFT OUTER JOIN XMII_ETCPROPSETS PSTS ")
					.append("ON TGD.PROPERTYSETID = PSTS.ID ").append("WHERE TGD.TAGGROUPID=?");

			if (!ignoreDatatype)
				query.append(" AND TGD.PROPERTYDATATYPE=?");

			statement = connection.prepareStatement(query.toString());
			statement.setLong(1, tagGroupId);

			if (!ignoreDatatype) {
				if (StringUtil.isNullOrEmpty(dataType)) {
					statement.setShort(2, PropertyType.STRING.getNumericalValue());
				} else {
					statement.setShort(2, PropertyType.getEnumValue(dataType).getNumericalValue());
				}
			}

			resultset = statement.executeQuery();
			while (resultset.next()) {
				// Same lookup as for tags: set id from the outer join plus the property name.
				Property masterProperty = PropertyDAO.getPropertyDetails(resultset.getLong(5), resultset.getString(1));
				property = new CatalogObjectProperty("Tag");
				property.setName(resultset.getString(1));
				Object propValue = Utils.getSerializedObject(resultset.getBytes(2));
				// A group row without its own value inherits the master value.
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
			// All three filters apply: the tag, the custom kind, and exactly one data type.
			String sql = "SELECT PROPERTYNAME, PROPERTYDATATYPE,PROPERTYVALUE FROM "
					+ "XMII_TAGPROP_ACT WHERE TAGID = ? AND PROPERTYTYPE = ? AND PROPERTYDATATYPE = ?";
			statement = conn.prepareStatement(sql);
			statement.setLong(1, tagId);
			statement.setString(2, ETCTagPropertyType.CUSTOM.getValue());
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
				// The set name is filled with the custom type's value, not a real property set
				// name.
				customProperty.setPropSetName(ETCTagPropertyType.CUSTOM.getValue());
				customPropertyList.add(customProperty);
			}

		} catch (Exception e) {
			throw new SQLException("Unable fetch properties, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, statement, rs);
		}
		return customPropertyList;
	}

}
