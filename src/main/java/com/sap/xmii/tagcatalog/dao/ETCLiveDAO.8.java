package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.ChangeListLog;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ETCLiveDAO {
	private static Logger LOG = new Logger(ETCLiveDAO.class);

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
			Timestamp now = new Timestamp((new Date()).getTime());
			tagId = tag.getId();

			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append(
					"INSERT INTO XMII_TAG_ACT (ID, TAGGROUPID, NAME, DESCRIPTION, NAMESPACE, SERVERNAME, ")
					.append("TAGALIAS, SRCHTAGNAMESPACE, SRCHKEYWORDS, CATEGORYID, CREATED, CREATEDBY, APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			int count = 0;
			pstmt = conn.prepareStatement(sqlQuery.toString());
			pstmt.setLong(++count, tagId);
			pstmt.setLong(++count, tag.getTagGroupId());
			pstmt.setString(++count, tag.getName().trim());
			pstmt.setString(++count, tag.getDescription());
			pstmt.setString(++count, tag.getNamespace().trim());
			pstmt.setString(++count, tag.getServername());
			pstmt.setString(++count, tag.getTagAlias());
			pstmt.setString(++count, tag.getServerNameSpace());
			// Search keywords are stored with a leading ";" so every keyword in the column,
			// including the first, is preceded by a separator.
			pstmt.setString(++count, ";" + tag.getSearchKeywords());
			pstmt.setLong(++count, tag.getCategoryId());
			pstmt.setTimestamp(++count, now);
			pstmt.setString(++count, tag.getLockedBy());
			pstmt.setTimestamp(++count, approvedLogEntry.getDate());
			pstmt.setString(++count, approvedLogEntry.getUserId());
			pstmt.setTimestamp(++count, now);
			pstmt.setString(++count, username);
			pstmt.setShort(++count, tag.getMappingType());

			// The KPI path parameter is bound in column order before the dimension tables are
			// refreshed; a missing or empty path writes NULL into FULL_KPI_PATH instead.
			if (!StringUtil.isNullOrEmpty(tag.getKpiPath())) {
				pstmt.setString(++count, tag.getKpiPath());
				TagKpiDimLiveDAO.deleteAllDimensions(tagId);
				TagKpiDimLiveDAO.insert(tag.getKpiDimensions(), tagId, tag.getKpiPath());
				// Mapping type 3 additionally stores the tag id expression next to the dimensions.
				if (tag.getMappingType() == 3)
					TagKpiDimLiveDAO.insertExpression(tagId, tag.getTagIdExpression());
				ETCLiveKpiDAO.updateTable(tag, tag.getKpiPath());
			} else {
				pstmt.setString(++count, null);
			}

			// A transaction path replaces any stored virtual tag transaction parameters for this
			// tag id before new ones are inserted.
			if (!StringUtil.isNullOrEmpty(tag.getTransactionPath())) {
				pstmt.setString(++count, tag.getTransactionPath());
				VirtualTagTransactionLiveDAO.deleteVirtualTagTransactionParam(tagId);
				VirtualTagTransactionLiveDAO
						.insertVirtualTagTransactionParams(tag.getVirtualTagTransactionParameters(), tagId);
			} else {
				pstmt.setString(++count, null);
			}
			// The main row is written before properties, property sets and the search row.
			pstmt.executeUpdate();

			// set custom properties
			pList.addAll(tag.getCustomPropertiesList());

			insertTagProperties(conn, tagId, pList);

			// set standard Tag Property Set
			for (CatalogObjectPropertySet tagPropSet : tag.getStandardPropSetList()) {
				insertTagPropSet(conn, tagId, tagPropSet);
				// Each standard property set is linked first, then its own properties are inserted
				// under the same tag id.
				insertTagProperties(conn, tagId, (List) tagPropSet.getPropertiesList());
			}

			// The search row keeps upper-cased copies (Locale.ENGLISH) of the searchable columns
			// so lookups can match regardless of case.
			insertTagSearchDeatils(conn, tag, approvedLogEntry.getUserId(), username);
			// All inserts run inside one JTA transaction; an SQLException rolls back everything
			// written so far.
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in insertTag", e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}

	}

	/**
	 * Writes the upper-cased search copy of a tag into XMII_TAG_ACT_ST. Uses the caller's
	 * connection when given; it only closes the statement, never the connection.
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
				// Locale.ENGLISH keeps upper-casing independent of the server default locale.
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
			if (StringUtil.isNullOrEmpty(tag.getSearchKeywords())) {
				tag.setSearchKeywords("");
			}
			// Null or empty keywords were replaced by "" just above, so the stored value is at
			// least ";" and toUpperCase is never called on null.
			pstmt.setString(++count, ";" + tag.getSearchKeywords().toUpperCase(Locale.ENGLISH));
			pstmt.setString(++count, approvedBy.toUpperCase(Locale.ENGLISH));
			pstmt.setString(++count, appliedBy.toUpperCase(Locale.ENGLISH));

			if (!StringUtil.isNullOrEmpty(tag.getKpiPath())) {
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
			XMIIDataSource.close(null, pstmt);
		}
	}

	/**
	 * Inserts a tag group with its node admin, authorization, properties, property sets and search
	 * row in one transaction, and returns the group id.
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
			pstmt.setString(++count, tagGroup.getName().trim());
			pstmt.setString(++count, tagGroup.getDescription());
			pstmt.setString(++count, tagGroup.getNamespace().trim());
			pstmt.setTimestamp(++count, now);
			pstmt.setString(++count, tagGroup.getLockedBy());
			pstmt.setLong(++count, tagGroup.getTagGroupTypeId());
			pstmt.setString(++count, ";" + tagGroup.getSearchKeywords());
			pstmt.setTimestamp(++count, approvedLogEntry.getDate());
			pstmt.setString(++count, approvedLogEntry.getUserId());
			pstmt.setTimestamp(++count, now);
			pstmt.setString(++count, username);
			pstmt.setShort(++count, tagGroup.getMappingType());

			// Node admin and authorization records are updated before the group row is inserted.
			NodeAdminLiveDAO.updateNodeAdmin(tagGroup.getNodeAdmin());
			TagGroupAuthorizationLiveDAO.updateTagGroupAuthorization(tagGroup.getNodeAuthorization());
			pstmt.executeUpdate();

			properties.addAll(tagGroup.getCustomPropertiesList());
			insertTagGroupProperties(conn, tagGroup.getId(), properties);

			for (CatalogObjectPropertySet tgPropSet : tagGroup.getStandardPropSetList()) {
				insertTagGroupPropSet(conn, tagGroup.getId(), tgPropSet);
				insertTagGroupProperties(conn, tagGroup.getId(),
						(List) tgPropSet.getPropertiesList());
			}
			insertTagGroupSearchDetails(conn, tagGroup, approvedLogEntry.getUserId(), username);
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in insertTagGroup", e);
			throw e;
		} catch(Exception e) {
			trans.rollback();
			LOG.error("Exception occurred in insertTagGroup", e);
			return tagGroupId;
		
		}finally {
			XMIIDataSource.close(conn, pstmt);
		}
		return tagGroupId;
	}

	/**
	 * Writes the upper-cased search copy of a tag group into XMII_TAGGRP_ACT_ST; unlike the tag
	 * version it has no KPI or transaction path columns.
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
			if (StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords())) {
				// Sets keywords to "" on the passed group object itself, so the caller sees the
				// change.
				tagGroup.setSearchKeywords("");
			}

			pstmt.setString(++count, ";" + tagGroup.getSearchKeywords().toUpperCase(Locale.ENGLISH));
			pstmt.setString(++count, approvedBy.toUpperCase(Locale.ENGLISH));
			pstmt.setString(++count, appliedBy.toUpperCase(Locale.ENGLISH));
			pstmt.executeUpdate();

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in insertTagGroupSearchDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(null, pstmt);
		}
	}
	
	/**
	 * Updates an existing tag row, its KPI and transaction links, its properties and its search
	 * row in one transaction. Returns true only when all steps completed.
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
			// The new namespace keeps everything up to and including the last "/" and appends the
			// current tag name, so a rename moves the tag within the same parent path:
			// "Plant/Line1/OldName" with name "NewName" becomes "Plant/Line1/NewName". With no "/"
			// at all, lastIndexOf gives -1 and the result is the bare name.
			String updatedNamespace = namespace.substring(0, index + 1) + tag.getName();
			sqlQuery.append("UPDATE XMII_TAG_ACT SET DESCRIPTION=? ,NAMESPACE=? ,MODIFIED=? ,MODIFIEDBY=?")
			.append(" , SRCHKEYWORDS=?, SERVERNAME=?, TAGALIAS=?, CATEGORYID=?, SRCHTAGNAMESPACE = ?")
			.append(" , APPROVEDON=?, APPROVEDBY=?, APPLIEDON=?, APPLIEDBY=?, MAPPINGTYPE=?, FULL_KPI_PATH=?, TRX_PATH=? WHERE ID=?");
			
			
			int count = 0;			
			stmt = conn.prepareStatement(sqlQuery.toString());
			stmt.setString(++count, tag.getDescription());
			stmt.setString(++count, updatedNamespace);
			stmt.setTimestamp(++count, now);
			stmt.setString(++count, tag.getLockedBy());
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
			// Dimensions are always deleted first and only rebuilt when a KPI path is present, so
			// clearing the path also clears its dimensions.
			TagKpiDimLiveDAO.deleteAllDimensions(tag.getId());

			// The KPI path is read back from the database before the new one is written, so the
			// record under the old path is removed even when the path changes or is cleared.
			String currentKpiPath = getOldKpiPath(tag.getId());
			if(!StringUtil.isNullOrEmpty(currentKpiPath)) {
				ETCLiveKpiDAO.deleteRecord(tag, currentKpiPath);
			}
			if(!StringUtil.isNullOrEmpty(tag.getKpiPath())) {
				kpiPath = tag.getKpiPath();
				long tagId = tag.getId();
				TagKpiDimLiveDAO.insert(tag.getKpiDimensions(), tagId, tag.getKpiPath());
				ETCLiveKpiDAO.updateTable(tag, tag.getKpiPath());
				if (tag.getMappingType() == 3) 
					TagKpiDimLiveDAO.insertExpression(tagId, tag.getTagIdExpression());				
			}
			// kpiPath stays null unless the tag carries a non-empty KPI path, so FULL_KPI_PATH is
			// set to NULL when the path is cleared.
			stmt.setString(++count, kpiPath);

			long tagId = tag.getId();
			// Transaction parameters are always deleted and only reinserted when a transaction
			// path is set, mirroring the KPI handling above.
			VirtualTagTransactionLiveDAO.deleteVirtualTagTransactionParam(tag.getId());
			if(!StringUtil.isNullOrEmpty(tag.getTransactionPath())) {
				VirtualTagTransactionLiveDAO.insertVirtualTagTransactionParams(tag.getVirtualTagTransactionParameters(), tagId);
				stmt.setString(++count, tag.getTransactionPath());
			}else {
				stmt.setString(++count, null);
			}			
			stmt.setLong(++count, tag.getId());
			stmt.executeUpdate();
			stmt.close();
			// Properties and property sets are replaced wholesale: all existing rows for the tag
			// are deleted and the current lists are inserted again.
			stmt = conn.prepareStatement("DELETE FROM XMII_TAGPROP_ACT WHERE TAGID = ? ");
			stmt.setLong(1,  tag.getId());
			stmt.executeUpdate();
			stmt.close();

			stmt = conn.prepareStatement("DELETE FROM XMII_TAG_PSET_ACT WHERE TAGID = ? ");
			stmt.setLong(1, tag.getId());
			stmt.executeUpdate();
			stmt.close();

			if (tag.getCustomPropertiesList() != null && tag.getCustomPropertiesList().size() > 0) {
				insertTagProperties(conn, tag.getId(), tag.getCustomPropertiesList());

			}
			if ((tag.getStandardPropSetList() != null) && !tag.getStandardPropSetList().isEmpty()) {
				for (PropertySet tagPropSet : tag.getStandardPropSetList()) {
					insertTagPropSet(conn, tag.getId(), tagPropSet);
					insertTagProperties(conn, tag.getId(), (List) tagPropSet.getPropertiesList());
				}
			}
			
			// updated becomes true only after both the main row and the search row were written;
			// any SQLException skips this and rolls the transaction back.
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
	 * Updates the search copy of a tag; name and namespace columns are left unchanged here.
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
			if(StringUtil.isNullOrEmpty(tag.getSearchKeywords())) {
				// This replaces null or empty keywords on the tag object itself, which the caller
				// also sees.
				tag.setSearchKeywords("");
			}
			stmt.setString(++count, ";" + tag.getSearchKeywords().toUpperCase(Locale.ENGLISH));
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
			// Set only after executeUpdate returns, even when no row matched the id.
			updated = true;
			stmt.close();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in updateTagSearchDetails", e);
			throw e;
		} finally {
			XMIIDataSource.close(null, stmt);
		}
		return updated;
	}

	/**
	 * Links a property set to a tag group. The set must be a CatalogObjectPropertySet, because the
	 * cast to read its category id fails otherwise. The caller owns the connection.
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
			XMIIDataSource.close(null, pstmt);
		}
	}
}
