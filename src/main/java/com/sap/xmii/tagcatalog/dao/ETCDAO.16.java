package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.TagGroupPropLog;
import com.sap.xmii.tagcatalog.objects.TagPropLog;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ETCDAO {

	private static Logger LOG = new Logger(ETCDAO.class);

	/**
	 * Returns the group's properties with the given name, matched without regard to case. The list
	 * is empty when no row matches. Deserialization failures are rethrown as SQLException.
	 */
	public static List<CatalogObjectProperty> getPropertyValueForGroup(String propertyName, long groupId) throws SQLException, ServiceLocatorException {
		PreparedStatement statement = null, propTypestatement = null;
		ResultSet propTyperesultSet = null,resultSet = null;
		Connection conn = null;
		StringBuffer propTypesqlStatement = null, sqlStatement = null;
		String propType;
		List<CatalogObjectProperty> propertyList = new ArrayList<CatalogObjectProperty>();
		try {
			conn = XMIIDataSource.getConnection();

			propTypesqlStatement = new StringBuffer();
			propTypesqlStatement.append("SELECT PROPERTYNAME, PROPERTYTYPE from XMII_TG_PROP ");
			propTypesqlStatement.append("WHERE PROPERTYNAMEUP = ? AND TAGGROUPID = ?");
			propTypestatement = conn.prepareStatement(propTypesqlStatement.toString());
			// Names are matched through the upper-cased column PROPERTYNAMEUP, so the lookup
			// ignores case. Locale.ENGLISH keeps upper-casing the same on every default locale,
			// e.g. "title" always becomes "TITLE".
			propTypestatement.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
			propTypestatement.setLong(2, groupId);
			propTyperesultSet = propTypestatement.executeQuery();

			// Each property-type row found for the name runs a second query for that type, so a
			// name with both a STANDARD and a CUSTOM row adds both kinds to one list.
			while (propTyperesultSet.next()) {
				propType = propTyperesultSet.getString(2);
				if (propType.equalsIgnoreCase(ETCTagPropertyType.STANDARD.getName())) {
					sqlStatement = new StringBuffer();
					// STANDARD rows are joined to XMII_ETCPROPERTIES on name and set id, so a
					// group row with no matching set property is left out. Rows come back ordered
					// by the set property's ID.
					sqlStatement.append("SELECT TGP.PROPERTYNAME, TGP.PROPERTYVALUE, TGP.PROPERTYTYPE, " + 
										"TGP.PROPERTYSETID, TGP.PROPERTYDATATYPE, PROP.ID, PROP.PROPERTYVALUE from XMII_TG_PROP TGP, XMII_ETCPROPERTIES PROP ");
					sqlStatement.append("WHERE TGP.PROPERTYNAME = PROP.PROPERTYNAME AND TGP.PROPERTYSETID = PROP.PROPERTYSETID AND ");
					sqlStatement.append("TGP.PROPERTYNAMEUP = ? AND TGP.TAGGROUPID = ? ORDER BY ID");
					statement = conn.prepareStatement(sqlStatement.toString());
					statement.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
					statement.setLong(2, groupId);
					resultSet = statement.executeQuery();
					CatalogObjectProperty property;
					while (resultSet.next()) {
						property = new CatalogObjectProperty("TagGroup");
						property.setName(resultSet.getString(1));
						property.setValue(Utils.getSerializedObject(resultSet.getBytes(2)));
						property.setPropType(resultSet.getString(3));
						long propSetId = resultSet.getLong(4);
						// getLong returns 0 for SQL NULL, so 0 here means the property belongs to
						// no set and no set lookup is done.
						if (propSetId != 0) {
							PropertySet ps = PropertySetManager.getPropertySet(propSetId);
							if (ps != null) {
								property.setPropSetName(ps.getName());
							}
						}
						property.setType(PropertyType.getEnumValue(resultSet.getShort(5)));
						// Column 7 is the set's own PROPERTYVALUE. It becomes the old value only
						// when it is present.
						byte[] returnByte = resultSet.getBytes(7);
						if (returnByte != null) {
							property.setPropertyOldValue(Utils.getSerializedObject(returnByte));
						}
						propertyList.add(property);
					}
				} else if (propType.equalsIgnoreCase(ETCTagPropertyType.CUSTOM.getName())) {
					sqlStatement = new StringBuffer();
					sqlStatement.append("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, " + 
										"PROPERTYSETID, PROPERTYDATATYPE from XMII_TG_PROP ");
					sqlStatement.append("WHERE PROPERTYNAMEUP = ? AND TAGGROUPID = ? AND PROPERTYTYPE = ?");
					statement = conn.prepareStatement(sqlStatement.toString());
					statement.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
					statement.setLong(2, groupId);
					statement.setString(3, propType);
					resultSet = statement.executeQuery();
					CatalogObjectProperty property;
					while (resultSet.next()) {
						property = new CatalogObjectProperty("TagGroup");
						property.setName(resultSet.getString(1));
						property.setValue(Utils.getSerializedObject(resultSet.getBytes(2)));
						property.setPropType(resultSet.getString(3));
						long propSetId = resultSet.getLong(4);
						if (propSetId != 0) {
							PropertySet ps = PropertySetManager.getPropertySet(propSetId);
							if (ps != null) {
								property.setPropSetName(ps.getName());
							}
						}
						property.setType(PropertyType.getEnumValue(resultSet.getShort(5)));
						propertyList.add(property);
					}
				}
			}// close while statement

		} catch (IOException e) {
			throw new SQLException("Unable to get the Property Value "+e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new SQLException("Unable to get the Property Value "+e.getMessage());
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ",e);
			throw e;
		} finally {
			if (propTypestatement != null) {
				try {
					propTypestatement.close();
				} catch (Exception ignore) {
				}
			}
			if (propTyperesultSet != null) {
				try {
					propTyperesultSet.close();
				} catch (Exception ignore) {
				}
			}
			XMIIDataSource.close(conn,statement, resultSet);
		}// close for finally block
		return propertyList;
	}

	/**
	 * Writes tag and tag-group property values in one JTA transaction. Returns true only when at
	 * least one row actually changed. Either list may be null and is then skipped.
	 */
	public static boolean updateProperties(List<CatalogObjectProperty> tagProperties, List<CatalogObjectProperty> tagGroupProperties) throws SQLException {
		boolean updateResult = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		StringBuffer updateSql = new StringBuffer();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			int tagRowCount = 0, updated = 0, groupRowCount = 0;
			if (tagProperties != null) {
				for (Property tagProp : tagProperties) {
					if (!StringUtil.isNullOrEmpty(tagProp.getValue().toString())) {
						// The extra condition leaves rows whose stored string already equals the
						// trimmed new value untouched. executeUpdate then counts only real
						// changes, and that count drives the return value.
						stmt = conn.prepareStatement("UPDATE XMII_TAGPROP SET PROPERTYVALUE = ?, "
								+ "PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ?, PROPERTYDATATYPE = ?, "
								+ "PCOMETADATANAME = ? " + " WHERE TAGID = ? AND PROPERTYSETID = ? AND PROPERTYTYPE = ? " +
								"AND PROPERTYNAME = ? AND (PROPSTRINGVALUE <> ? or PROPSTRINGVALUE IS NULL)");
						stmt.setString(10, tagProp.getValue().toString().trim());
					} else {
						// For an empty value, only rows that still hold a string are updated. A
						// row whose string is already NULL counts as unchanged.
						stmt = conn.prepareStatement("UPDATE XMII_TAGPROP SET PROPERTYVALUE = ?, "
								+ "PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ?, PROPERTYDATATYPE = ?, "
								+ "PCOMETADATANAME = ? " + " WHERE TAGID = ? AND PROPERTYSETID = ? AND PROPERTYTYPE = ? " +
								"AND PROPERTYNAME = ? AND PROPSTRINGVALUE IS NOT NULL");
					}
					stmt.setBytes(1, Utils.serializeObject(tagProp.getValue()));
					// Only values of at most 999 characters after trimming are copied into the
					// string columns. A 1000-character value is stored serialized in PROPERTYVALUE
					// alone, with both string columns set to NULL.
					if (tagProp.getValue() != null && !StringUtil.isNullOrEmpty(tagProp.getValue().toString()) && tagProp.getValue().toString().trim().length() <= 999) {
						stmt.setString(2, tagProp.getValue().toString().trim());
						// PROPSTRINGVALUEUP holds the upper-cased copy for case-insensitive
						// search. It must be set together with PROPSTRINGVALUE.
						stmt.setString(3, tagProp.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
					} else {
						stmt.setString(2, null);
						stmt.setString(3, null);
					}
					stmt.setShort(4, tagProp.getType().getNumericalValue());
					stmt.setString(5, ((CatalogObjectProperty) tagProp).getPcoMetaDataName());
					stmt.setLong(6, ((CatalogObjectProperty) tagProp).getObjectId());
					stmt.setLong(7, tagProp.getSetid());
					stmt.setString(8, ((CatalogObjectProperty) tagProp).getPropType());
					stmt.setString(9, tagProp.getName());
					tagRowCount = stmt.executeUpdate();
					// Counts properties that changed, not rows. A property matching several rows
					// still adds one.
					if (tagRowCount > 0) {
						updated = updated + 1;
					}
					stmt.close();
				}
			}

			if (tagGroupProperties != null) {
				for (Property tagGroupProp : tagGroupProperties) {
					// The group table has no PCo metadata column, so the parameters are numbered
					// one lower than in the tag update.
					if (!StringUtil.isNullOrEmpty(tagGroupProp.getValue().toString())) {
						stmt = conn.prepareStatement("UPDATE XMII_TG_PROP SET PROPERTYVALUE = ?, "
								+ "PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ?, PROPERTYDATATYPE = ?" + " WHERE TAGGROUPID = ? " +
										"AND PROPERTYSETID = ? AND PROPERTYTYPE = ? AND PROPERTYNAME = ? AND (PROPSTRINGVALUE <> ? or PROPSTRINGVALUE IS NULL)");
						stmt.setString(9, tagGroupProp.getValue().toString().trim());
					} else {
						stmt = conn.prepareStatement("UPDATE XMII_TG_PROP SET PROPERTYVALUE = ?, "
								+ "PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ?, PROPERTYDATATYPE = ?"+ " WHERE TAGGROUPID = ? " +
										"AND PROPERTYSETID = ? AND PROPERTYTYPE = ? AND PROPERTYNAME = ? AND PROPSTRINGVALUE IS NOT NULL");
					}
					stmt.setBytes(1, Utils.serializeObject(tagGroupProp.getValue()));
					if (tagGroupProp.getValue() != null && !StringUtil.isNullOrEmpty(tagGroupProp.getValue().toString()) && tagGroupProp.getValue().toString().trim().length() <= 999) {
						stmt.setString(2, tagGroupProp.getValue().toString().trim());
						stmt.setString(3, tagGroupProp.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
					} else {
						stmt.setString(2, null);
						stmt.setString(3, null);
					}
					stmt.setShort(4, tagGroupProp.getType().getNumericalValue());
					stmt.setLong(5, ((CatalogObjectProperty) tagGroupProp).getObjectId());
					stmt.setLong(6, tagGroupProp.getSetid());
					stmt.setString(7, ((CatalogObjectProperty) tagGroupProp).getPropType());
					stmt.setString(8, tagGroupProp.getName());
					groupRowCount = stmt.executeUpdate();
					if (groupRowCount > 0) {
						updated = updated + 1;
					}
					stmt.close();
				}
			}
			// Any single changed tag or group property makes the result true.
			if (updated > 0) {
				updateResult = true;
			}
			// Commit comes only after both lists are written, so a failure on any property rolls
			// back every update made in this call.
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			updateResult = false;
			LOG.error("ServiceLocatorException  occurred in updateProperties",e);
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			updateResult = false;
			LOG.error("SQLException occurred in unmapFromDataSource",e);
			throw e;
		} catch (IOException e) {
			trans.rollback();
			updateResult = false;
			throw new SQLException("Unable to get the update the properties "+e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
		return updateResult;
	}

	/**
	 * Writes the tag's log rows through insertLogs inside a JTA transaction. An SQLException rolls
	 * the transaction back and is rethrown.
	 */
	public static final void insertLogsForTag(long tagId, List<TagPropLog> logsList, String username) throws SQLException {
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			insertLogs(conn, tagId, logsList, username);
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}

	}

	/**
	 * Uses the caller's connection and transaction. Only the statement is closed here, and the
	 * connection stays open for the caller.
	 */
	private static void insertTagGroupLogs(Connection conn, long tagGroupId, List<TagGroupPropLog> logsList, String username) throws SQLException {
		PreparedStatement pst = null;
		TagGroupPropLog tagGroupPropLog = null;
		long id;
		// One timestamp is taken before the loop, so all log rows from a single call share the
		// same CREATED value.
		Timestamp now = new Timestamp((new Date()).getTime());
		StringBuffer sqlQuery = new StringBuffer();
		try {
			sqlQuery
			.append("INSERT INTO XMII_TG_PROP_LOG (ID, TAGGROUPID, PROPERTYNAME, PROPERTYOLDVALUE, PROPCURRENTVALUE, CREATED, CREATEDBY) ")
			.append("VALUES (?, ?, ?, ?, ?, ?, ?)");
			pst = conn.prepareStatement(sqlQuery.toString());
			// The statement is prepared once and reused for every log entry. All seven parameters
			// are bound again on each pass.
			for (Iterator iterator = logsList.iterator(); iterator.hasNext();) {
				tagGroupPropLog = (TagGroupPropLog) iterator.next();
				// Each log row draws its own ID from the tag group log sequence.
				id = SequenceDAO.next(SequenceDAO.TAGGROUPPROPLOGID_SEQUENCE);
				pst.setLong(1, id);
				pst.setLong(2, tagGroupId);
				if (!StringUtil.isNullOrEmpty(tagGroupPropLog.getPropName())) {
					pst.setString(3, tagGroupPropLog.getPropName().trim());
				}
				// A null old or new value is stored as a serialized empty string, so the value
				// columns are never set to NULL.
				if(tagGroupPropLog.getPropOldValue() == null){
					pst.setBytes(4,Utils.serializeObject(""));
				}else{
					pst.setBytes(4, Utils.serializeObject(tagGroupPropLog.getPropOldValue()));
				}
				if(tagGroupPropLog.getPropValue() == null){
					pst.setBytes(5,Utils.serializeObject(""));
				}else{
					pst.setBytes(5, Utils.serializeObject(tagGroupPropLog.getPropValue()));
				}
				pst.setTimestamp(6, now);
				pst.setString(7, username);
				pst.executeUpdate();
			}
		} catch (IOException e) {
			throw new SQLException("Unable to get the Property Value "+e.getMessage());
		} finally {
			XMIIDataSource.close(null, pst);
		}
	}

	/**
	 * Writes the group's log rows in one JTA transaction. An SQLException rolls back all rows of
	 * the call.
	 */
	public static final void insertLogsForGroup(long tagGroupId, List<TagGroupPropLog> logsList, String username) throws SQLException {
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			insertTagGroupLogs(conn, tagGroupId, logsList, username);
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}

	}

	/**
	 * Returns the group's log entries newest first. The list is empty when none exist.
	 */
	public static final List<TagGroupPropLog> getLogsForTagGroup(long tagGroupId) throws SQLException {
		List<TagGroupPropLog> tagGroupPropLogList = new ArrayList<TagGroupPropLog>();
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = null;
		try {
			conn = XMIIDataSource.getConnection();
			sqlQuery = new StringBuffer();
			sqlQuery
			.append("SELECT ID, TAGGROUPID, PROPERTYNAME, PROPERTYOLDVALUE, PROPCURRENTVALUE, CREATED, CREATEDBY")
			.append(" FROM XMII_TG_PROP_LOG WHERE TAGGROUPID = ? ORDER BY CREATED DESC");
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, tagGroupId);
			rs = pst.executeQuery();
			while (rs.next()) {
				tagGroupPropLogList.add(populateTagGroupLogs(rs));
			}
		}catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getLogsForTagGroup",e);
			throw e;
		}finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return tagGroupPropLogList;
	}

	/**
	 * Reads one log row. Both value columns are deserialized, and a deserialization failure
	 * surfaces as SQLException.
	 */
	private static TagGroupPropLog populateTagGroupLogs(ResultSet rs) throws SQLException {
		TagGroupPropLog tagGroupPropLog = new TagGroupPropLog();
		try {
			tagGroupPropLog.setId(rs.getLong(1));
			tagGroupPropLog.setTagGroupId(rs.getLong(2));
			tagGroupPropLog.setPropName(rs.getString(3));
			tagGroupPropLog.setPropOldValue(Utils.getSerializedObject(rs.getBytes(4)));
			tagGroupPropLog.setPropValue(Utils.getSerializedObject(rs.getBytes(5)));
			tagGroupPropLog.setCreated(rs.getTimestamp(6));
			tagGroupPropLog.setCreatedBy(rs.getString(7));
		} catch (IOException e) {
			throw new SQLException("Unable to get the Logs "+e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new SQLException("Unable to get the Logs "+e.getMessage());
		}

		return tagGroupPropLog;
	}

	/**
	 * Returns a fragment that starts with "OR", so it can only be appended after an existing
	 * condition. For "NAME" it gives "OR NAME IS NULL".
	 */
	private static String getNullQuery(String column) {
		StringBuffer nullQuery = new StringBuffer();
		nullQuery.append("OR ").append(column).append(" IS NULL");
		return nullQuery.toString();

	}
	/**
	 * Lists property sets not yet assigned to the tag.
	 */
	public static List<PropertySet> getAssignablePropertySetsForTag(long tagId) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		StringBuffer sqlQuery = new StringBuffer();
		ResultSet rs = null;
		List<PropertySet> propertySetList = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Sets whose names begin with SAP_ are hidden except SAP_Commons and SAP_GeoLocation.
			sqlQuery
			.append("SELECT ID,NAME,DESCRIPTION FROM XMII_ETCPROPSETS WHERE (NAME NOT LIKE 'SAP_%' OR NAME = 'SAP_Commons' OR NAME = 'SAP_GeoLocation') ")
			.append("AND ID NOT IN (SELECT PROPERTYSETID FROM XMII_TAG_PROPSET WHERE TAGID = ?)");
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, tagId);
			rs = pst.executeQuery();
			if (rs != null) {
				propertySetList = populatePropertySetInfo(rs);
			}
		}catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getAssignablePropertySetsForTag",e);
			throw e;
		}finally {
			XMIIDataSource.close(conn, pst, rs);
		}

		return propertySetList;
	}

	/**
	 * Lists property sets not yet assigned to the group.
	 */
	public static List<PropertySet> getAssignablePropertySetsForGroup(long groupId) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		StringBuffer sqlQuery = new StringBuffer();
		ResultSet rs = null;
		List<PropertySet> propertySetList = null;
		try {
			conn = XMIIDataSource.getConnection();
			sqlQuery
			.append("SELECT ID,NAME,DESCRIPTION FROM XMII_ETCPROPSETS WHERE NAME NOT LIKE 'SAP_PCo Metadata'")
			.append("AND ID NOT IN (SELECT PROPERTYSETID FROM XMII_TG_PSET WHERE TAGGROUPID = ?)");
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, groupId);
			rs = pst.executeQuery();
			if (rs != null) {
				propertySetList = populatePropertySetInfo(rs);
			}
		}catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in getAssignablePropertySetsForGroup",e);
			throw e;
		}finally {
			XMIIDataSource.close(conn, pst, rs);
		}

		return propertySetList;
	}

	/**
	 * Maps ID, NAME and DESCRIPTION into PropertySet objects. Returns an empty list, never null,
	 * when there are no rows.
	 */
	private static List<PropertySet> populatePropertySetInfo(ResultSet rs) throws SQLException {
		List<PropertySet> list = new ArrayList<PropertySet>();
		PropertySet set;
		while(rs.next()) {
			set = new PropertySet();
			set.setSetid(rs.getLong(1));
			set.setName(rs.getString(2));
			set.setDescription(rs.getString(3));
			list.add(set);
		}

		return list;
	}

}
