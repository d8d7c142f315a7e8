package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.PICMapNodeInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("nls")
public class ETCDAO {

	private static Logger LOG = new Logger(ETCDAO.class);

	/**
	 * Returns an empty PICMapNodeInfo, not null, when no tag matches or the datasource cannot be
	 * reached. If several rows match, the namespace from the last row wins.
	 */
	public static PICMapNodeInfo getNameSpaceForNodeTypeAndUniqueIdentifierForTag(String ParentGroupNameSpace, String nodeType, String uniqueIdentifier) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();

		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT TAG.NAMESPACE from XMII_ETCPROPSETS ETCPSET, XMII_TAGPROP TGPROP, ")
			.append("XMII_TAG_PROPSET TG, XMII_TAG TAG, XMII_TAGGROUP GRP WHERE ")
			.append("TG.TAGID = TAG.ID AND TGPROP.TAGID = TAG.ID AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND ")
			.append("TGPROP.PROPERTYNAME IN ('Measuring Point') AND ")
			.append("TG.CATEGORYID = TAG.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND ")
			.append("GRP.ID = TAG.TAGGROUPID AND GRP.NAMESPACE = ? AND ETCPSET.NAME = ? AND  TGPROP.PROPSTRINGVALUE = ? ");

			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setString(1, ParentGroupNameSpace);
			pst.setString(2, nodeType);
			pst.setString(3, uniqueIdentifier);


			rs = pst.executeQuery();

			// All three setters run for each row, so the fields are only filled in when at least
			// one row is returned.
			while (rs.next()) {
				String grpNameSpace = rs.getString("NAMESPACE");
				picMapNodeInfo.setNodeType(nodeType);
				picMapNodeInfo.setUniqueIdentifier(uniqueIdentifier);
				picMapNodeInfo.setNameSpace(grpNameSpace);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return picMapNodeInfo;
	}

	/**
	 * Returns property name to value for the group. If a name has several distinct values, the row
	 * read last overwrites the earlier ones. A datasource failure is only logged and produces an
	 * empty map.
	 */
	public static Map<String, String> getPlantIdForEquipementNumber(String tagGroupNameSpace) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		Map<String, String> plantidAndEquipmentNumber = new HashMap<String, String>();

		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT DISTINCT TGPROP.PROPERTYNAME, TGPROP.PROPSTRINGVALUE from XMII_TG_PROP TGPROP, XMII_TG_PSET TG, ")
			.append("XMII_TAGGROUP GRP ")
			.append("WHERE TGPROP.TAGGROUPID = GRP.ID  AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID ")
			.append("AND TGPROP.PROPERTYNAME IN ('Equipment Number' , 'Maintenance Plant', " +
					"'Superior Functional Location' , 'Superordinate Equipment') AND GRP.NAMESPACE = ? ");

			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setString(1, tagGroupNameSpace);
			rs = pst.executeQuery();
			while (rs.next()) {
				String propName = rs.getString("PROPERTYNAME");
				String propValue = rs.getString("PROPSTRINGVALUE");
				plantidAndEquipmentNumber.put(propName, propValue);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return plantidAndEquipmentNumber;
	}

	/**
	 * Returns null when nothing matches. When several values match, the one read last is returned,
	 * and the order of the rows is not fixed by the query.
	 */
	public static String getMeasurmentPoints(String tagGroupNameSpace) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		String equipement = null;

		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT DISTINCT TGPROP.PROPSTRINGVALUE from XMII_TAGPROP TGPROP, XMII_TAG_PROPSET TG, ")
			.append("XMII_TAG GRP ")
			.append("WHERE TGPROP.TAGID = GRP.ID  AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID ")
			.append("AND TGPROP.PROPERTYNAME = 'Measuring Point' AND GRP.NAMESPACE = ? ");

			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setString(1, tagGroupNameSpace);
			rs = pst.executeQuery();
			while (rs.next()) {
				equipement = rs.getString(1);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return equipement;
	}


	public static List<String> getListOfnameSpacesOfMappedChildGroups(String tagGroupNameSpace) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		List<String> listOfMappedChildGroups = new ArrayList<String>();
		// A trailing % matches every namespace that starts with the given one, including the
		// namespace itself. Any % or _ already inside the namespace also acts as a wildcard.
		String nameSpacePattern = tagGroupNameSpace + "%";

		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT DISTINCT GRP.NAMESPACE FROM XMII_PIC_JRA_CONN PICJRA, ")
			.append("XMII_TG_METAINFO TG, XMII_TAGGROUP GRP ")
			.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TGID = GRP.ID AND GRP.NAMESPACE LIKE ?");
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setString(1, nameSpacePattern);
			rs = pst.executeQuery();
			while (rs.next()) {
				listOfMappedChildGroups.add(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return listOfMappedChildGroups;
	}

	public static List<String> getListOfnameSpacesOfMappedChildTags(String tagGroupNameSpace) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		List<String> listOfMappedChildTags = new ArrayList<String>();
		String nameSpacePattern = tagGroupNameSpace + "%";

		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT DISTINCT GRP.NAMESPACE FROM XMII_PIC_JRA_CONN PICJRA, ")
			.append("XMII_TAG_METAINFO TG, XMII_TAG GRP ")
			.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TAGID = GRP.ID AND GRP.NAMESPACE LIKE ? AND PICJRA.ISCURRENT = ? ");
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setString(1, nameSpacePattern);
			// Only connections flagged "T" as current count here. The group query above does not
			// apply this filter.
			pst.setString(2, "T");
			rs = pst.executeQuery();

			while (rs.next()) {
				listOfMappedChildTags.add(rs.getString(1));
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return listOfMappedChildTags;
	}

	/**
	 * Returns the one matching SAP set name, or null when there is none. If more than one matches,
	 * the row read last wins.
	 */
	public static String getTypeOfNodeForGroup(String tagGroupNameSpace) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		String typeOfNode = null;

		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT DISTINCT ETCPSET.NAME from XMII_ETCPROPSETS ETCPSET, XMII_TG_PSET TG, ")
			.append("XMII_TAGGROUP GRP ")
			.append("WHERE TG.TAGGROUPID = GRP.ID AND TG.CATEGORYID = GRP.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND ")
			.append("GRP.NAMESPACE = ? AND ETCPSET.NAME IN ('SAP_Plant','SAP_FunctionalLocation','SAP_Equipment')");

			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setString(1, tagGroupNameSpace);
			rs = pst.executeQuery();
			while (rs.next()) {
				typeOfNode = rs.getString(1);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return typeOfNode;
	}

	/**
	 * True if any row with this namespace has MAPPINGTYPE 1. It is false when there are no rows or
	 * when the datasource cannot be reached.
	 */
	public static boolean isTagGroupMapped(String tagGroupNameSpace) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		boolean tagGroupMapped = false;

		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT GRP.MAPPINGTYPE from  XMII_TAGGROUP GRP ")
			.append("WHERE GRP.NAMESPACE = ?");

			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setString(1, tagGroupNameSpace);
			rs = pst.executeQuery();
			while (rs.next()) {
				if(rs.getInt(1)==1){
					tagGroupMapped = true;
				}
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return tagGroupMapped;
	}

	public static String getTypeOfNodeForTag(String tagGroupNameSpace) throws SQLException {
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		String typeOfNode = null;

		try {
			conn = XMIIDataSource.getConnection();

			sqlQuery.append("SELECT DISTINCT ETCPSET.NAME from XMII_ETCPROPSETS ETCPSET, XMII_TAG_PROPSET TG,  ")
			.append("XMII_TAG GRP ")
			.append("WHERE TG.TAGID = GRP.ID AND TG.CATEGORYID = GRP.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND ")
			.append("GRP.NAMESPACE = ? AND ETCPSET.NAME IN ('SAP_MeasurementPoint')");

			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setString(1, tagGroupNameSpace);
			rs = pst.executeQuery();
			while (rs.next()) {
				typeOfNode = rs.getString(1);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return typeOfNode;
	}


	/**
	 * Inserts one XMII_TAGPROP row per property on the caller's connection, so the caller owns the
	 * transaction and the connection's lifetime. A null list inserts nothing. A blank name or prop
	 * type throws in the middle of the loop, after the earlier rows have already been executed.
	 */
	private static void insertTagProperties(Connection conn, long tagId, List<CatalogObjectProperty> propertiesList) throws SQLException {
		PreparedStatement pst = null;
		try {
			if (propertiesList != null) {
				pst = conn.prepareStatement(
						"INSERT INTO XMII_TAGPROP (TAGID, PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PROPERTYSETID, PROPERTYNAMEUP, PROPERTYTYPEUP, PCOMETADATANAME, PROPSTRINGVALUE, PROPSTRINGVALUEUP) " //$NON-NLS-1$
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"); //$NON-NLS-1$

				for (CatalogObjectProperty catProp: propertiesList) {
					pst.setLong(1, tagId);
					if (!StringUtil.isNullOrEmpty(catProp.getName())) {
						pst.setString(2, catProp.getName().trim());
					} else {
						throw new SQLException("XMSG_INVALID_PROPERTY_NAME");//$NON-NLS-1$
					}
					// A null value is stored as the serialized empty string, so PROPERTYVALUE is
					// never null.
					if (catProp.getValue() == null) {
						pst.setBytes(3, Utils.serializeObject("")); //$NON-NLS-1$
					} else {
						pst.setBytes(3, Utils.serializeObject(catProp.getValue()));
					}
					if (!StringUtil.isNullOrEmpty(catProp.getPropType())) {
						pst.setString(4, catProp.getPropType().trim());
					} else {
						throw new SQLException("XMSG_INVALID_PROPERTY_TYPE");//$NON-NLS-1$
					}
					pst.setShort(5, catProp.getType().getNumericalValue());
					pst.setLong(6, catProp.getSetid());
					// The upper-case copies use Locale.ENGLISH, so the stored value does not
					// depend on the server's default locale.
					pst.setString(7, catProp.getName().trim().toUpperCase(Locale.ENGLISH));
					pst.setString(8, catProp.getPropType().trim().toUpperCase(Locale.ENGLISH));

					//PCO meta data name
					if (!StringUtil.isNullOrEmpty(catProp.getPcoMetaDataName())) {
						pst.setString(9, catProp.getPcoMetaDataName());
					} else {
						pst.setString(9, null);
					}

					/* We set the string value and the upper case string value of the property;
					 if the value is missing, empty or its trimmed string is longer than 999, we update null */
					if (catProp.getValue() != null && !StringUtil.isNullOrEmpty(catProp.getValue().toString()) //$NON-NLS-1$
							&& catProp.getValue().toString().trim().length() <= 999) { //$NON-NLS-1$
						pst.setString(10, catProp.getValue().toString().trim());
						pst.setString(11, catProp.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
					} else {
						pst.setString(10, null);
						pst.setString(11, null);
					}

					pst.executeUpdate();
				}
			}
		} catch (IOException e) {
			throw new SQLException("Unable to get the Property Value " + e.getMessage()); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(null, pst);
		}
	}

	/**
	 * Runs the group-property insert inside one JTA transaction, so a failure on any property
	 * rolls back the rows already inserted for the earlier ones. A ServiceLocatorException is
	 * turned into an SQLException without calling rollback.
	 */
	public static final void insertTagGroupProperties(long tagGroupId,	List<CatalogObjectProperty> propertiesList) throws SQLException {
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			insertTagGroupProperties(conn, tagGroupId, propertiesList);
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage()); //$NON-NLS-1$
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}
	}

	/**
	 * This differs from the tag version: the prop type is not taken from the property. A set id
	 * greater than zero is stored as STANDARD and zero or below as CUSTOM.
	 */
	private static void insertTagGroupProperties(Connection conn, long tagGroupId, List<CatalogObjectProperty> propertiesList) throws SQLException {
		PreparedStatement pst = null;
		try {
			if (propertiesList != null) {
				pst = conn.prepareStatement(
						"INSERT INTO XMII_TG_PROP (TAGGROUPID, PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PROPERTYSETID, PROPERTYNAMEUP, PROPERTYTYPEUP, PROPSTRINGVALUE, PROPSTRINGVALUEUP) " //$NON-NLS-1$
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"); //$NON-NLS-1$

				for (CatalogObjectProperty catProp: propertiesList) {
					pst.setLong(1, tagGroupId);
					if (!StringUtil.isNullOrEmpty(catProp.getName())) {
						pst.setString(2, catProp.getName().trim());
					} else {
						throw new SQLException("XMSG_INVALID_PROPERTY_NAME");//$NON-NLS-1$
					}
					if (catProp.getValue() == null) {
						pst.setBytes(3, Utils.serializeObject("")); //$NON-NLS-1$
					} else {
						pst.setBytes(3, Utils.serializeObject(catProp.getValue()));
					}

					if (catProp.getSetid() > 0) {
						pst.setString(4, ETCTagPropertyType.STANDARD.getName());
					} else {
						pst.setString(4, ETCTagPropertyType.CUSTOM.getName());
					}

					pst.setShort(5, catProp.getType().getNumericalValue());
					pst.setLong(6, catProp.getSetid());

					// If the name is blank, the check above has already thrown, so parameter 7 is
					// always set here. Parameter 8 is only set when a prop type is present.
					// Otherwise it keeps the value bound for the previous row, or stays unbound
					// for the first row.
					if (!StringUtil.isNullOrEmpty(catProp.getName())) {
						pst.setString(7, catProp.getName().trim().toUpperCase(Locale.ENGLISH));
					}

					if (!StringUtil.isNullOrEmpty(catProp.getPropType())) {
						pst.setString(8, catProp.getPropType().trim().toUpperCase(Locale.ENGLISH));
					}

					/* We set the string value and the upper case string value of the property;
					 if the value is missing, empty or its trimmed string is longer than 999, we update null */
					if (catProp.getValue() != null && !StringUtil.isNullOrEmpty(catProp.getValue().toString()) //$NON-NLS-1$
							&& catProp.getValue().toString().trim().length() <= 999) { //$NON-NLS-1$
						pst.setString(9, catProp.getValue().toString().trim());
						pst.setString(10, catProp.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
					} else {
						pst.setString(9, null);
						pst.setString(10, null);
					}
					pst.executeUpdate();
				}
			}
		} catch (IOException e) {
			throw new SQLException("Unable to get the Property Value " + e.getMessage()); //$NON-NLS-1$
		} finally {
			XMIIDataSource.close(null, pst);
		}
	}

	/**
	 * Writes one log row per entry, each with its own sequence id. All rows in a call share the
	 * same CREATED timestamp, which is taken once before the loop. A null list throws a
	 * NullPointerException.
	 */
	private static void insertLogs(Connection conn, long tagId, List<TagPropLog>  logsList, String username) throws SQLException{
		PreparedStatement pst = null;
		Timestamp now = new Timestamp(new Date().getTime());
		StringBuffer sqlQuery = new StringBuffer();
		try {
			sqlQuery.append("INSERT INTO XMII_TAGPROP_LOG (ID, TAGID, PROPERTYNAME, PROPERTYOLDVALUE, PROPCURRENTVALUE, CREATED, CREATEDBY) ")
			.append("VALUES (?, ?, ?, ?, ?, ?, ?)");
			pst = conn.prepareStatement(sqlQuery.toString());
			for(TagPropLog tagPropLog: logsList){
				long id = SequenceDAO.next(SequenceDAO.TAGPROPLOGID_SEQUENCE);
				pst.setLong(1, id);
				pst.setLong(2, tagId);
				pst.setString(3, tagPropLog.getPropName());
				if (tagPropLog.getPropOldValue() == null) {
					pst.setBytes(4, Utils.serializeObject("")); //$NON-NLS-1$
				} else {
					pst.setBytes(4, Utils.serializeObject(tagPropLog.getPropOldValue()));
				}
				if (tagPropLog.getPropValue() == null) {
					pst.setBytes(5, Utils.serializeObject("")); //$NON-NLS-1$
				} else {
					pst.setBytes(5, Utils.serializeObject(tagPropLog.getPropValue()));
				}
				pst.setTimestamp(6, now);
				pst.setString(7, username);
				pst.executeUpdate();
			}
		} catch (IOException e) {
			throw new SQLException("Unable to get the Property Value " + e.getMessage()); //$NON-NLS-1$
		}finally {
			XMIIDataSource.close(null, pst);
		}
	}

	/**
	 * Same result as getLogsForTagProperty: every log entry for the tag, newest first.
	 */
	public static List<TagPropLog> getLogsForTag(long tagId) throws SQLException {
		return getLogsForTagProperty(tagId);
	}

	/**
	 * Unlike the lookup methods above, a datasource failure here is rethrown as an SQLException
	 * rather than logged and swallowed.
	 */
	public static List<TagPropLog> getLogsForTagProperty(long tagId) throws SQLException {
		List<TagPropLog> tagPropLogList = new ArrayList<TagPropLog>();
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID, TAGID, PROPERTYNAME, PROPERTYOLDVALUE, PROPCURRENTVALUE, CREATED, CREATEDBY") //$NON-NLS-1$
			.append(" FROM XMII_TAGPROP_LOG WHERE TAGID = ? ORDER BY CREATED DESC"); //$NON-NLS-1$

			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, tagId);
			rs = pst.executeQuery();

			while (rs.next()) {
				tagPropLogList.add(populateTagPropertyLog(rs));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage()); //$NON-NLS-1$
		}catch (SQLException e) {
			LOG.error("SQLException occurred in getLogsForTagProperty", e); //$NON-NLS-1$
			throw e;
		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return tagPropLogList;
	}

	/**
	 * Returns the translations for the given key
	 * @param key the key to look up translations for
	 * @throws SQLException
	 */
	public static Map<String,String> getTranslations(String key) throws SQLException {
		return LocalizationManager.getTranslations(key);
	}
}
