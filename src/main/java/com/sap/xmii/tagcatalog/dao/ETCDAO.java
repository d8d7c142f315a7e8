package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.GroupSearchFilter;
import com.sap.xmii.tagcatalog.objects.PICMapNodeInfo;
import com.sap.xmii.tagcatalog.objects.PermissionMode;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupPropLog;
import com.sap.xmii.tagcatalog.objects.TagMetaData;
import com.sap.xmii.tagcatalog.objects.TagPropLog;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import com.sap.xmii.tagcatalog.util.ETCConstants;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data Access Object class for all database level interaction in MII ETC Application.
 *
 * Static data-access helpers that link tag groups and tags to PIC connections of a resource
 * adapter and read ETC properties and namespaces from the tag catalog tables. Each method opens
 * its own connection and closes it in its finally block.
 *
 * Data access for tag groups and tags in the tag catalog. Every method is static; connections come
 * from XMIIDataSource, and rows are turned into TagGroup and Tag objects that also carry child
 * data (properties, translations, categories).
 *
 * Data access for tag catalog property sets, where-used lookups, sync flags and releasing locks on
 * tags and tag groups. Each method gets and closes its own connection.
 *
 * Data access for tag catalog tags and tag groups. All members are static and each call opens and
 * closes its own connection from XMIIDataSource, except the reset updates, which run inside a
 * JTAHandler transaction.
 */
@SuppressWarnings("nls")
public class ETCDAO {

	private static Logger LOG = new Logger(ETCDAO.class);
	
	/**
	 * Inserts either a tag group or a plain tag on the caller's connection; the caller owns the
	 * transaction and the connection, and only the statement is closed here. Returns the new
	 * sequence id.
	 */
	private static final long insert(Connection conn, long tagGroupId, String name, String description, String namespace, String dataServerName, String tagAlias, String username, boolean isTagGroup ) throws SQLException {

		Timestamp now = new Timestamp( new Date().getTime() );  
		PreparedStatement pstmt = null;
		String sql = null;
		long id;
	
		try {
			
			if(isTagGroup) {
				
				id = SequenceDAO.next(conn, SequenceDAO.TAGGROUPID_SEQUENCE);

				// LOCKEDBY and CREATEDBY both receive the same user, so a newly created group
				// starts locked by its creator.
				sql = "INSERT INTO XMII_TAGGROUP (ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY , CREATED, CREATEDBY) VALUES (?, ?, ?, ? ,?, ?, ?, ?)";
				int count = 0;
				pstmt = conn.prepareStatement(sql);
				pstmt.setLong(++count, id);
				pstmt.setLong(++count, tagGroupId);
				pstmt.setString(++count, name);
				pstmt.setString(++count, description);
				pstmt.setString(++count, namespace);
				pstmt.setString(++count, username);
				pstmt.setTimestamp(++count, now);
				pstmt.setString(++count, username);
				pstmt.executeUpdate();
				
			} else {
				
				id = SequenceDAO.next(conn, SequenceDAO.TAGID_SEQUENCE);
				
				// Empty server name and alias are stored as a single blank rather than an empty
				// string, so the row never holds an empty value in these columns; a null here
				// throws before the insert.
				if(dataServerName.length() == 0 || dataServerName.equals(""))
				{
					dataServerName = " ";
				}
				if(tagAlias.length() == 0 || tagAlias.equals(""))
				{
					tagAlias = " ";
				}

				sql = "INSERT INTO XMII_TAG (ID, TAGGROUPID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY , CREATEDBY, CREATED,TAGALIAS,SERVERNAME) VALUES (?, ?, ?, ?, ?, ? ,?, ?, ?, ?)";
				int count = 0;
				pstmt = conn.prepareStatement(sql);
				pstmt.setLong(++count, id);
				pstmt.setLong(++count, tagGroupId);
				pstmt.setString(++count, name);
				pstmt.setString(++count, description);
				pstmt.setString(++count, namespace);
				pstmt.setString(++count, username);
				pstmt.setString(++count, username);
				pstmt.setTimestamp(++count, now);
				pstmt.setString(++count, tagAlias);
				pstmt.setString(++count, dataServerName);				
				pstmt.executeUpdate();			
			}
			
		} finally {
			XMIIDataSource.close(null, pstmt);
		}
		
        return id;
	}
	
	/**
	 * Wraps the connection-level insert in its own transaction; any SQL failure rolls back and is
	 * rethrown, and connection lookup failures surface as SQLException.
	 */
	public static final long insert(long tagGroupId, String name, String description, String namespace, String dataServerName, String tagAlias, String username, boolean isTagGroup) throws SQLException {
		
		long tagId = -1;
		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		try {
			
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			tagId = insert(conn, tagGroupId, name, description, namespace, dataServerName, tagAlias, username, isTagGroup);
			
			trans.commit();			

		} catch(ServiceLocatorException e) { 
	        throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch(SQLException e) {
	        trans.rollback();    	    
            LOG.error("SQLException occurred in insert", e);
    	    throw e;
        } finally {
        	XMIIDataSource.close(conn);
        }
        
        return tagId;
	}
	
	/**
	 * Inserts a fully described tag with its properties, property sets, logs, translations and
	 * search row in one transaction opened by the private overload.
	 */
	public static final long insertTag(Tag tag, String username) throws SQLException, ETCValidationException {
		
		long tagId = -1;
		Connection conn = null;
		try {
			
			conn = XMIIDataSource.getConnection();
			
			tagId = insertTag( conn, tag, username);
		
		} catch(ServiceLocatorException e) { 
	        throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch(SQLException e) {
        	throw e;
        } finally {
        	XMIIDataSource.close(conn);
        }
        
        return tagId;
	}
	
	@SuppressWarnings("unchecked")
	private static final long insertTag(Connection conn, Tag tag, String username) throws SQLException, ETCValidationException {
		
		long tagId = -1;
		JTAHandler trans = new JTAHandler();
		List<CatalogObjectProperty> tagProperties = new ArrayList<CatalogObjectProperty>();
        // Declared outside the try so the finally block can close it on every path; the connection
        // itself belongs to the caller and is not closed here.
        PreparedStatement pstmt = null;
		
		try {
			
			trans.begin();
			
			if (conn == null){
				conn = XMIIDataSource.getConnection();	
			}
			
			Timestamp now = new Timestamp( new Date().getTime() );   
			
			// The tag id is drawn from the sequence without the passed connection, and is written
			// back into the tag before any child rows are inserted, because the KPI, transaction,
			// property and search rows all key on it.
			tagId = SequenceDAO.next(SequenceDAO.TAGID_SEQUENCE);
			
			tag.setId(tagId);
			
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("INSERT INTO XMII_TAG (ID, TAGGROUPID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY, SERVERNAME, ")
			.append("TAGALIAS, SERVERNAMESPACE, SRCHKEYWORDS, CREATED, CREATEDBY, TAGOPERATION, CHANGELISTID, CATEGORYID, ISCATEGORYSYNC, MAPPINGTYPE, FULL_KPI_PATH,TRX_PATH) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			int count = 0;
			pstmt = conn.prepareStatement(sqlQuery.toString());
			
			pstmt.setLong(++count, tagId);
			pstmt.setLong(++count, tag.getTagGroupId());
			// Validation happens after the statement is prepared and the id is consumed; a
			// rejected tag rolls back but the sequence value is not returned.
			if(StringUtil.isNullOrEmpty(tag.getName())) {
				throw new ETCValidationException("XMSG_INVALID_TAG_NAME");
			}
			pstmt.setString(++count, tag.getName().trim());
			if(!StringUtil.isNullOrEmpty(tag.getDescription())) {
				pstmt.setString(++count, tag.getDescription().trim());
			}else {
				pstmt.setString(++count, null);
			}
			
			if(StringUtil.isNullOrEmpty(tag.getNamespace())) {
				throw new ETCValidationException("XMSG_INVALID_NAMESPACE");
		    } 
			pstmt.setString(++count, tag.getNamespace().trim());
			pstmt.setString(++count, username);
			if(!StringUtil.isNullOrEmpty(tag.getServername())) {
				pstmt.setString(++count, tag.getServername().trim());
			}else {
				pstmt.setString(++count, null);
			}
			if(!StringUtil.isNullOrEmpty(tag.getTagAlias())){
				pstmt.setString(++count, tag.getTagAlias().trim());
			}else{
				pstmt.setString(++count, null);
			}
			
			if(!StringUtil.isNullOrEmpty(tag.getServerNameSpace())) {
				pstmt.setString(++count, tag.getServerNameSpace().trim());
			}else {
				pstmt.setString(++count, null);
			}
			
			if(StringUtil.isNullOrEmpty(tag.getSearchKeywords())){
				tag.setSearchKeywords("");
			}

			// A leading semicolon is always prepended, so an empty or missing keyword list is
			// stored as ";" and a list "a;b" as ";a;b"; the search copy in XMII_TAG_ST uses the
			// same prefix so both stay aligned.
			pstmt.setString(++count, ";"+tag.getSearchKeywords().trim());
			pstmt.setTimestamp(++count, now);
			pstmt.setString(++count, username);
			pstmt.setString(++count, ETCOperations.NEW.getValue());
			pstmt.setLong(++count, tag.getChangeListObj().getChangeListId());
			pstmt.setLong(++count, tag.getCategoryId());
			if(tag.isCategorySynchronized())
				pstmt.setString(++count, "Y");
			else
				pstmt.setString(++count, "N");
			pstmt.setShort(++count, tag.getMappingType());
			String kpiPath = tag.getKpiPath();
			if(!StringUtil.isNullOrEmpty(kpiPath)){
				pstmt.setString(++count, tag.getKpiPath());
				// KPI dimension rows are inserted before the tag row itself is executed, so they
				// rely on the surrounding transaction rather than on the order of statements.
				TagKpiDimDAO.insert(tag.getKpiDimensions(), tagId, tag.getKpiPath());
				// Mapping type 3 additionally stores the virtual expression for the tag.
				if(tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED)
					TagKpiDimDAO.insertExpression(tagId, tag.getVirtualExpression());
			}else{
				pstmt.setString(++count, null);
			}

			String transactionPath = tag.getTransactionPath();
			if(!StringUtil.isNullOrEmpty(transactionPath)){
				pstmt.setString(++count, transactionPath);
				VirtualTagTransactionDAO.insertVirtualTagTransactionParams(tag.getVirtualTagTransactionParameters(),tagId);
			}else{
				pstmt.setString(++count, null);
			}

			
			pstmt.executeUpdate();
			
			tagProperties.addAll(tag.getCustomPropertiesList());
			
			insertTagProperties(conn, tagId, tagProperties);
			
			// Each standard property set is inserted first, then validated against the tag's
			// namespace, and only then are its properties written; a validation failure rolls back
			// everything done so far.
			for(PropertySet tagPropSet : tag.getStandardPropSetList()) {
				insertTagPropSet(conn, tagId, tagPropSet);
				validateStandardPropSetProps(tagPropSet, "Tag", tag.getNamespace());
				insertTagProperties(conn, tagId, (List) tagPropSet.getPropertiesList());
			}			
	    	
			pstmt.close();
			
	    	if(tag.getTranslateMap() != null) {
	    		
	    		// Translations need a base description; a non-empty translation map with a null
	    		// description is rejected. An empty map with no description passes.
	    		if(tag.getTranslateMap().size()>0 && tag.getDescription()==null){
	    			throw new ETCValidationException("XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT");
	    		}
	    		
	    		// Translations are keyed as "Tag:<id>", e.g. "Tag:42".
	    		localizeDescription("Tag", tagId, tag.getTranslateMap());
	    	}
        	if(tag.getLogsList() != null && tag.getLogsList().size() > 0) {
            	insertLogs(conn, tagId, tag.getLogsList(), username);
            }
            
	    	// The upper-cased search copy is written last, after all other inserts succeeded, so
	    	// it only exists for committed tags.
	    	insertTagSearchDeatils(conn, tag);
	    	
	    	trans.commit();			

		} catch(ServiceLocatorException e) { 
	        throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch(ETCValidationException e) {
			trans.rollback();
			throw e;
		} catch(SQLException e) {
	        trans.rollback();    	    
            LOG.error("SQLException occurred in insertTag", e);
    	    throw e;
        } finally {
        	XMIIDataSource.close(null, pstmt);
        }
		
        return tagId;        
	}

	private static final void insertTagSearchDeatils(Connection conn, Tag tag) throws SQLException {

		PreparedStatement pstmt = null;

		try {
			if (conn == null) {
				conn = XMIIDataSource.getConnection();
			}

			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("INSERT INTO XMII_TAG_ST (ID, NAMEUP, DESCRIPTIONUP, NAMESPACEUP, SRCHKEYWORDSUP, FULL_KPI_PATH,TRX_PATH) "
					+ "VALUES (?,?,?,?,?,?,?)");

			int count = 0;
			pstmt = conn.prepareStatement(sqlQuery.toString());

			pstmt.setLong(++count, tag.getId());
			if (!StringUtil.isNullOrEmpty(tag.getName())) {
				// If the name is empty no value is bound and later parameters shift by one;
				// insertTag rejects empty names before reaching this, so callers must keep that
				// check.
				pstmt.setString(++count, tag.getName().trim().toUpperCase(Locale.ENGLISH));
			}
			if (!StringUtil.isNullOrEmpty(tag.getDescription())) {
				pstmt.setString(++count, tag.getDescription().trim().toUpperCase(Locale.ENGLISH));
			} else {
				pstmt.setString(++count, null);
			}

			// Same as for the name: the namespace is relied upon to be non-empty from earlier
			// validation.
			if (!StringUtil.isNullOrEmpty(tag.getNamespace())) {
				pstmt.setString(++count, tag.getNamespace().trim().toUpperCase(Locale.ENGLISH));
			}

			if (StringUtil.isNullOrEmpty(tag.getSearchKeywords())) {
				tag.setSearchKeywords("");
			}
			// Keywords are upper-cased with a fixed English locale so search matching does not
			// vary with the server's default locale.
			pstmt.setString(++count, ";"+tag.getSearchKeywords().trim().toUpperCase(Locale.ENGLISH));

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

	private static boolean deleteTagSearchDetails(Connection conn, long tagId) throws SQLException {

		boolean deleteResult = false;
		PreparedStatement stmt = null;

		try {
			if (conn == null) {
				conn = XMIIDataSource.getConnection();
			}
			stmt = conn.prepareStatement("DELETE FROM XMII_TAG_ST WHERE ID = ?");
			stmt.setLong(1, tagId);

			stmt.executeUpdate();
			deleteResult = true;

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException se) {
			LOG.error("SQLException occurred in deleteTagSearchDetails", se);
			throw se;
		} finally {
			XMIIDataSource.close(null, stmt);
		}
		return deleteResult;
	}

	private static boolean deleteTagGroupSearchDetails(Connection conn,
			String tagGroupNamespace) throws SQLException {

		boolean deleteResult = false;
		PreparedStatement stmt = null;

		try {
			if (conn == null) {
				conn = XMIIDataSource.getConnection();
			}
			stmt = conn.prepareStatement("DELETE FROM XMII_TAGGROUP_ST WHERE NAMESPACEUP like ? OR NAMESPACEUP =?");
			// Two parameters cover both the group itself (exact match) and every nested group
			// below it (prefix plus "/%"), e.g. namespace "Plant" removes "PLANT" and
			// "PLANT/LINE1" but not "PLANTX".
			stmt.setString(1, tagGroupNamespace.toUpperCase(Locale.ENGLISH)+"/"+"%");
			stmt.setString(2, tagGroupNamespace.toUpperCase(Locale.ENGLISH));

			stmt.executeUpdate();
			deleteResult = true;

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException se) {
			LOG.error("SQLException occurred in deleteTagGroupSearchDetails", se);
			throw se;
		} finally {
			XMIIDataSource.close(null, stmt);
		}
		return deleteResult;
	}

	private static boolean deleteTagSearchDetails(Connection conn,
			String tagNameSpaceCondition) throws SQLException {

		boolean deleteResult = false;
		PreparedStatement stmt = null;

		try {
			if (conn == null) {
				conn = XMIIDataSource.getConnection();
			}
			stmt = conn
					.prepareStatement("DELETE FROM XMII_TAG_ST WHERE NAMESPACEUP like ? ");
			// The caller supplies the full LIKE pattern, including any wildcards; it is only
			// upper-cased here, so a value without "%" matches one namespace exactly.
			stmt.setString(1, tagNameSpaceCondition.toUpperCase(Locale.ENGLISH));

			stmt.executeUpdate();
			deleteResult = true;

		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException se) {
			LOG.error("SQLException occurred in deleteTagGroupSearchDetails", se);
			throw se;
		} finally {
			XMIIDataSource.close(null, stmt);
		}
		return deleteResult;
	}
	
	private static void localizeDescription( String objectType, long id, Map<String, String> translateMap ) throws SQLException {
		
		try {
			// Any failure from the localization store is converted to SQLException so callers
			// handle a single exception type and the enclosing transaction is rolled back.
			LocalizationManager.saveTranslations(objectType  + ":" + id, translateMap);
		} catch (Exception exception){
			throw new SQLException( exception.getMessage() );
		}
	}

	/**
	 * Inserts the given properties of a tag in a transaction of its own.
	 * @param tagId
	 * @param propertiesList
	 * @throws SQLException
	 */	
	public static final void insertTagProperties(long tagId, List<CatalogObjectProperty> propertiesList) throws SQLException {

		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		
		try {
			
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			insertTagProperties(conn, tagId, propertiesList);
			
			trans.commit();
			
		} catch(ServiceLocatorException e) { 
	        throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch(SQLException e) {
        	trans.rollback();    	    
    	    throw e;
        }finally {
            XMIIDataSource.close(conn);
        }		
	}
	
	/**
	 * Keeps exactly one row per adapter marked current ("T"): if the current server/client pair
	 * changed, all rows are first set to "F", then the new pair is reactivated or inserted.
	 */
	public static void updatePICJRAInfo(long resourceAdapterID, String sapServerName, String sapClientName) throws SQLException{
		
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		JTAHandler trans = new JTAHandler();
		
		try{
			trans.begin();
			conn = XMIIDataSource.getConnection();
			
			sqlQuery.append("SELECT COUNT(*) FROM XMII_PIC_JRA_CONN WHERE JRA_ID = ?");
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, resourceAdapterID);
			rs = pst.executeQuery();
			// COUNT(*) always returns one row, so next() is not checked.
			rs.next();
			
			if(rs.getInt(1)>0){
				
				// Changed names if records of that jra id exists 
				sqlQuery = new StringBuffer("SELECT SAPSERVER, SAPCLIENT FROM XMII_PIC_JRA_CONN WHERE JRA_ID = ? AND ISCURRENT = ?");
				pst = conn.prepareStatement(sqlQuery.toString());
				pst.setLong(1, resourceAdapterID);
				pst.setString(2, "T");
				rs = pst.executeQuery();
				// Assumes a row flagged "T" exists whenever any row for the adapter exists;
				// otherwise reading the columns fails.
				rs.next();
				if(!(rs.getString(1)).equals(sapServerName) || !(rs.getString(2)).equals(sapClientName)){
					updatePICJRAConntable(conn,resourceAdapterID);
					inserttoPICJRAConntable(conn, resourceAdapterID, sapServerName, sapClientName);					
				}
			}else{
	
				inserttoPICJRAConntable(conn, resourceAdapterID, sapServerName, sapClientName);
	
			}
			trans.commit();
			
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to the datasource", e);
			return;			

		} finally {
			XMIIDataSource.close(conn, pst, rs);
		}
	}
	
	/**
	 * Reuses an existing row for the same adapter, server and client by flagging it current
	 * instead of inserting a duplicate.
	 */
	public static void inserttoPICJRAConntable(Connection conn, long resourceAdapterID, String sapServerName, String sapClientName) throws SQLException{
		
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sqlQuery = new StringBuffer();
		
		try{
			
			if(conn == null){
				conn = XMIIDataSource.getConnection();
			}
			
			sqlQuery.append("SELECT COUNT(*) FROM XMII_PIC_JRA_CONN WHERE JRA_ID = ? AND SAPSERVER = ? AND SAPCLIENT = ?");
			pst = conn.prepareStatement(sqlQuery.toString());
			pst.setLong(1, resourceAdapterID);
			pst.setString(2, sapServerName);
			pst.setString(3, sapClientName);
			rs = pst.executeQuery();
			rs.next();
			
			if(rs.getInt(1)>0){
				
				//mark the sap server as current input if exists
				sqlQuery = new StringBuffer("UPDATE XMII_PIC_JRA_CONN SET ISCURRENT = ? WHERE JRA_ID = ? AND SAPSERVER = ? AND SAPCLIENT = ?");
				pst = conn.prepareStatement(sqlQuery.toString());

				pst.setString(1, "T");
				pst.setLong(2, resourceAdapterID);
				pst.setString(3, sapServerName);
				pst.setString(4, sapClientName);
				pst.executeUpdate();
				
			}else{
				//insert to XMII_PIC_JRA_CONN if not exists
				sqlQuery = new StringBuffer("INSERT INTO XMII_PIC_JRA_CONN (ID, JRA_ID, SAPSERVER, SAPCLIENT, ISCURRENT) VALUES (?, ?, ?, ?, ?)");
				long id = SequenceDAO.next(SequenceDAO.PICJRAID_SEQUENCE);

				pst = conn.prepareStatement(sqlQuery.toString());

				pst.setLong(1, id);
				pst.setLong(2, resourceAdapterID);
				pst.setString(3, sapServerName);
				pst.setString(4, sapClientName);
				pst.setString(5, "T");
				pst.executeUpdate();
				
			}
		}catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e);
			return;			

		} finally {
			XMIIDataSource.close(null, pst, rs);
		}
	}
	
	/**
	 * Clears the current flag on every row of the adapter; callers must insert or reactivate one
	 * afterwards to restore a current entry.
	 */
	public static void updatePICJRAConntable(Connection conn, long resourceAdapterID) throws SQLException{
		
		PreparedStatement pst = null;
		StringBuffer sqlQuery = new StringBuffer();
		
		try{
			
			if(conn == null){
				conn = XMIIDataSource.getConnection();
			}
			//Mark all JraId current states to False
			sqlQuery.append("UPDATE XMII_PIC_JRA_CONN SET ISCURRENT = ? WHERE JRA_ID = ?");
			pst = conn.prepareStatement(sqlQuery.toString());
			
			pst.setString(1, "F");
			pst.setLong(2, resourceAdapterID);
			pst.executeUpdate();

		}catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource", e);
			return;			

		} finally {
			XMIIDataSource.close(null, pst);
		}
	}

    /**
     * This function links the tag group to the current PIC connection of the given resource adapter.
     *
     * @param resourceAdapterID ResourceAdapterID of the database.
     * @throws SQLException
     */
    public static void updateTGMETAINFOTable(Long resourceAdapterID, Long groupID) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();

        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            //Get the corresponding JRAPIC ID for the given Resource Adatper ID
            sqlQuery.append("SELECT ID FROM XMII_PIC_JRA_CONN WHERE JRA_ID = ? AND ISCURRENT = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, resourceAdapterID);
            // Only the connection row flagged "T" in ISCURRENT is used, so the link always follows
            // the adapter's current PIC connection.
            pst.setString(2, "T");
            rs = pst.executeQuery();
            rs.next();
            long jrapicID = rs.getLong(1);

            //Check the entry exist in the XMII_TG_METAINFO table
            sqlQuery = new StringBuffer("SELECT COUNT(*) FROM XMII_TG_METAINFO WHERE TGID = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, groupID);
            rs = pst.executeQuery();
            rs.next();
            // The row is updated if one exists and inserted otherwise, which keeps at most one
            // metainfo row per group ID written by this method.
            if (rs.getInt(1) > 0) {
                sqlQuery = new StringBuffer("UPDATE XMII_TG_METAINFO SET JRA_PIC_ID = ? WHERE TGID = ?");
                pst = conn.prepareStatement(sqlQuery.toString());
                pst.setLong(1, jrapicID);
                pst.setLong(2, groupID);
                pst.executeUpdate();
            } else {
                sqlQuery = new StringBuffer("INSERT INTO XMII_TG_METAINFO (TGID, JRA_PIC_ID) VALUES(?, ?)");
                pst = conn.prepareStatement(sqlQuery.toString());
                pst.setLong(1, groupID);
                pst.setLong(2, jrapicID);
                pst.executeUpdate();
            }
            // The commit covers both the update and the insert path. An SQLException is not caught
            // here, so it propagates to the caller.
            trans.commit();

        } catch (ServiceLocatorException e) {
            // Rollback is done here only when the datasource cannot be located. The error is
            // logged and not rethrown.
            trans.rollback();
            LOG.error("Unable to connect to datasource", e);
        } finally {
            // Connection, statement and result set are closed on every path, including after
            // exceptions.
            XMIIDataSource.close(conn, pst, rs);
        }

    }

    /**
     * This function links the tag to the current PIC connection of the given resource adapter.
     *
     * @param resourceAdapterID ResourceAdapterID of the database.
     * @throws SQLException
     */
    public static void updateTAGMETAINFOTable(Long resourceAdapterID, Long tagID) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();

        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            //Get the corresponding JRAPIC ID for the given Resource Adatper ID
            sqlQuery.append("SELECT ID FROM XMII_PIC_JRA_CONN WHERE JRA_ID = ? AND ISCURRENT = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, resourceAdapterID);
            // Same rule as for groups: only the connection flagged "T" as current is linked.
            pst.setString(2, "T");
            rs = pst.executeQuery();
            rs.next();
            long jrapicID = rs.getLong(1);

            //Check the entry exist in the XMII_TAG_METAINFO table
            sqlQuery = new StringBuffer("SELECT COUNT(*) FROM XMII_TAG_METAINFO WHERE TAGID = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagID);
            rs = pst.executeQuery();
            rs.next();
            // The row is updated if one exists and inserted otherwise, which keeps at most one
            // metainfo row per tag ID written by this method.
            if (rs.getInt(1) > 0) {
                sqlQuery = new StringBuffer("UPDATE XMII_TAG_METAINFO SET JRA_PIC_ID = ? WHERE TAGID = ?");
                pst = conn.prepareStatement(sqlQuery.toString());
                pst.setLong(1, jrapicID);
                pst.setLong(2, tagID);
                pst.executeUpdate();
            } else {
                sqlQuery = new StringBuffer("INSERT INTO XMII_TAG_METAINFO (TAGID, JRA_PIC_ID) VALUES(?, ?)");
                pst = conn.prepareStatement(sqlQuery.toString());
                pst.setLong(1, tagID);
                pst.setLong(2, jrapicID);
                pst.executeUpdate();
            }
            trans.commit();

        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

    }

    /**
     * This function returns the jraID of the mapped parent groups.
     *
     * @param parentNamespaces of the database.
     * @throws SQLException
     */
    public static long getJRAIDOFMappedParentGroups(ArrayList<String> parentNamespaces) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        // -1 is returned when no mapped row is found or when the datasource cannot be located.
        long jraID = -1;
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT PICJRA.JRA_ID  FROM XMII_PIC_JRA_CONN PICJRA, XMII_TG_METAINFO TG, XMII_TAGGROUP GRP ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TGID = GRP.ID AND GRP.NAMESPACE IN (");
            // Builds one placeholder per namespace, separated by commas. For example, three
            // namespaces give "IN (?, ?, ?)". The placeholder count must match the binding loop
            // below.
            for (int i = 0; i < parentNamespaces.size(); i++) {
                sqlQuery.append("?");
                if (i != parentNamespaces.size() - 1) {
                    sqlQuery.append(", ");
                }
            }
            sqlQuery.append(")");

            pst = conn.prepareStatement(sqlQuery.toString());
            // JDBC parameter indexes start at 1, so parameter i takes list element i - 1.
            for (int i = 1; i <= parentNamespaces.size(); i++) {
                pst.setString(i, parentNamespaces.get(i - 1));
            }
            rs = pst.executeQuery();

            // Only the last row's JRA ID is kept. If no parent group is mapped, the method returns
            // -1.
            while (rs.next()) {
                jraID = rs.getLong(1);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return jraID;
    }

    /**
     * This function returns the mapped JRA ID for the child groups of the given group.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static long getJRAIDOFMappedChildGroups(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        long jraID = -1;
        // The trailing "/%" matches only descendants and never the group itself. For example,
        // "A/B" becomes "A/B/%", which matches "A/B/C" but not "A/B" or "A/BC".
        String nameSpacePattern = tagGroupNameSpace + "/%";
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT PICJRA.JRA_ID  FROM XMII_PIC_JRA_CONN PICJRA, XMII_TG_METAINFO TG, XMII_TAGGROUP GRP ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TGID = GRP.ID AND GRP.NAMESPACE LIKE ?");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, nameSpacePattern);
            rs = pst.executeQuery();
            while (rs.next()) {
                jraID = rs.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return jraID;
    }

    /**
     * This function returns the number of Nodes for the the corresponding hierarchy that is represented by tree.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static int getCountOfNodesInHierachy(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        // Stays 0 when the datasource cannot be located.
        int noOfChilderens = 0;
        // The pattern has no slash before "%", so it matches the group's own namespace and any
        // namespace that starts with the same text. For example, "A/B%" matches "A/B", "A/B/C" and
        // "A/BC".
        String nameSpacePattern = tagGroupNameSpace + "%";
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery = new StringBuffer("SELECT count(*) FROM XMII_TAG WHERE NAMESPACE LIKE ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, nameSpacePattern);
            rs = pst.executeQuery();
            // COUNT(*) returns a single row. The result is the tag count plus the tag-group count
            // from the query below. For example, 4 tags and 2 groups return 6.
            while (rs.next()) {
                noOfChilderens = noOfChilderens + rs.getInt(1);
            }

            sqlQuery = new StringBuffer("SELECT count(*) FROM XMII_TAGGROUP WHERE NAMESPACE LIKE ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, nameSpacePattern);
            rs = pst.executeQuery();
            while (rs.next()) {
                noOfChilderens = noOfChilderens + rs.getInt(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return noOfChilderens;
    }

    /**
     * This function returns the mapped JRA ID for the Tags in group.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static long getJRAIDOFMappedTags(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        long jraID = -1;
        // The pattern has no slash, so tags directly in the group, in its subgroups, and in groups
        // whose namespace shares the prefix all match.
        String nameSpacePattern = tagGroupNameSpace + "%";
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT PICJRA.JRA_ID  FROM XMII_PIC_JRA_CONN PICJRA, XMII_TAG_METAINFO TG, XMII_TAG TAG ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TAGID = TAG.ID AND TAG.NAMESPACE LIKE ?");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, nameSpacePattern);

            rs = pst.executeQuery();

            // The last matching row wins. The result is -1 when no tag under the pattern is
            // mapped.
            while (rs.next()) {
                jraID = rs.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return jraID;
    }

    /**
     * This function returns the mapped JRA Name for the given group Name Space.
     *
     * @param tagGroupNameSpace  of the database.
     * @throws SQLException
     */
    public static String getJRANameForGroup(String tagGroupNameSpace) throws SQLException {
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        String jraName = null;

        try {
            conn = XMIIDataSource.getConnection();
            // Joins the group's metainfo link to its PIC connection and then to the JCo server row
            // to obtain the server name.
            sqlQuery.append("SELECT JSERVER.NAME FROM XMII_PIC_JRA_CONN PICJRA, XMII_TG_METAINFO TG, XMII_TAGGROUP GRP, XMII_JCOSERVER JSERVER ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TGID = GRP.ID AND GRP.NAMESPACE = ? AND PICJRA.JRA_ID = JSERVER.ID");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);

            rs = pst.executeQuery();

            // The last row wins. The result is null when the group has no mapped connection.
            while (rs.next()) {
                jraName = rs.getString(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return jraName;
    }

    /**
     * This function returns the mapped JRA Name for the given tag Name Space.
     *
     * @param tagNameSpace of the database.
     * @throws SQLException
     */
    public static String getJRANameForTag(String tagNameSpace) throws SQLException {
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        String jraName = null;

        try {
            conn = XMIIDataSource.getConnection();
            // The alias GRP here refers to the XMII_TAG table. The lookup is by the tag's exact
            // namespace.
            sqlQuery.append("SELECT JSERVER.NAME FROM XMII_PIC_JRA_CONN PICJRA, XMII_TAG_METAINFO TG, XMII_TAG GRP, XMII_JCOSERVER JSERVER ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TAGID = GRP.ID AND GRP.NAMESPACE = ? AND PICJRA.JRA_ID = JSERVER.ID");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagNameSpace);

            rs = pst.executeQuery();

            while (rs.next()) {
                jraName = rs.getString(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return jraName;
    }

    /**
     * This function returns the PLANT ID for the given group Name Space.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static String getPlantID(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        String plantID = null;

        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT DISTINCT TGPROP.PROPSTRINGVALUE from XMII_TG_PROP TGPROP, XMII_TG_PSET TG, XMII_TAGGROUP GRP ");
            sqlQuery.append("WHERE TGPROP.TAGGROUPID = GRP.ID  AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND ");
            // Only the property named 'ID' is read, and the namespace must match exactly.
            sqlQuery.append("TGPROP.PROPERTYNAME = 'ID' AND GRP.NAMESPACE = ? ");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);
            rs = pst.executeQuery();

            // DISTINCT removes duplicate values. If several different values remain, the last one
            // returned is kept. The result is null when there is none.
            while (rs.next()) {
                plantID = rs.getString(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return plantID;
    }

    /**
     * This function returns the PLANT ID & Functional Location  for the given group Name Space.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static Map<String, String> getPlantIDAndFunctionalLocation(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        // The map is returned empty, never null, when nothing matches or the datasource cannot be
        // located.
        Map<String, String> plantidAndFunctionalLocation = new HashMap<String, String>();

        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT DISTINCT TGPROP.PROPERTYNAME, TGPROP.PROPSTRINGVALUE from XMII_TG_PROP TGPROP, XMII_TG_PSET TG, XMII_TAGGROUP GRP ");
            sqlQuery.append("WHERE TGPROP.TAGGROUPID = GRP.ID  AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND ");
            // At most three keys can appear in the result: the property names listed in the IN
            // clause.
            sqlQuery.append("TGPROP.PROPERTYNAME IN ('Maintenance Plant' , 'Functional Location', 'Superior Functional Location') AND GRP.NAMESPACE = ? ");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);
            rs = pst.executeQuery();

            while (rs.next()) {
                String propName = rs.getString("PROPERTYNAME");
                String propValue = rs.getString("PROPSTRINGVALUE");
                // Keys are property names. If one name has several distinct values, the last row
                // overwrites the earlier ones.
                plantidAndFunctionalLocation.put(propName, propValue);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return plantidAndFunctionalLocation;
    }

    /**
     * This function returns the ETC Properties for the children of tree.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static List<PICMapNodeInfo> getUniqueIdentifierNameSpaceNodetype(String tagGroupNameSpace, List<String> uniqueIdentifierList) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        List<PICMapNodeInfo> picNodeInformation = new ArrayList<PICMapNodeInfo>();

        try {
            conn = XMIIDataSource.getConnection();

            //find all nodetype and corresponding top level ID for Equipment & Functional Location Group
            sqlQuery.append("SELECT DISTINCT ETCPSET.NAME, TGPROP.PROPSTRINGVALUE, GRP.NAMESPACE from XMII_ETCPROPSETS ETCPSET, XMII_TG_PROP TGPROP, XMII_TG_PSET TG, XMII_TAGGROUP GRP, XMII_TAGGROUP GRP1 ");
            sqlQuery.append("WHERE TG.TAGGROUPID = GRP.ID AND TGPROP.TAGGROUPID = GRP.ID AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND TGPROP.PROPERTYNAME IN ('ID','Functional Location','Equipment Number') AND ");
            // GRP.PARENTID = GRP1.ID limits the results to immediate child groups of the given
            // namespace, not deeper descendants.
            sqlQuery.append("TG.CATEGORYID = GRP.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND GRP.PARENTID = GRP1.ID AND GRP1.NAMESPACE = ? AND ");
            sqlQuery.append("ETCPSET.NAME IN ('SAP_Plant','SAP_FunctionalLocation','SAP_Equipment')");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);
            rs = pst.executeQuery();

            while (rs.next()) {
                PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();

                String nodeType = rs.getString("NAME");
                String uniqueIdentifier = rs.getString("PROPSTRINGVALUE");
                String grpNameSpace = rs.getString("NAMESPACE");

                picMapNodeInfo.setNodeType(nodeType);
                picMapNodeInfo.setUniqueIdentifier(uniqueIdentifier);
                picMapNodeInfo.setNameSpace(grpNameSpace);

                picNodeInformation.add(picMapNodeInfo);
                // The caller's list is appended to and not cleared. Entries have the form
                // nodeType/identifier, for example "SAP_Plant/1000".
                uniqueIdentifierList.add(nodeType + "/" + uniqueIdentifier);
            }

            //find all nodetype and corresponding top level ID for the tags of the group
            sqlQuery = new StringBuffer("SELECT DISTINCT ETCPSET.NAME, TGPROP.PROPSTRINGVALUE, GRP.NAMESPACE from XMII_ETCPROPSETS ETCPSET, XMII_TAGPROP TGPROP, XMII_TAG_PROPSET TG, XMII_TAG GRP, XMII_TAGGROUP GRP1 ");
            sqlQuery.append("WHERE TG.TAGID = GRP.ID AND TGPROP.TAGID = GRP.ID AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND TGPROP.PROPERTYNAME IN ('ID','Functional Location','Equipment Number', 'Measuring Point') AND ");
            sqlQuery.append("TG.CATEGORYID = GRP.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND GRP.TAGGROUPID = GRP1.ID AND GRP1.NAMESPACE = ? AND ");
            sqlQuery.append("ETCPSET.NAME IN ('SAP_Plant','SAP_FunctionalLocation','SAP_Equipment', 'SAP_MeasurementPoint') ");


            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);
            rs = pst.executeQuery();

            while (rs.next()) {

                PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();

                String nodeType = rs.getString("NAME");
                String uniqueIdentifier = rs.getString("PROPSTRINGVALUE");
                String tagNameSpace = rs.getString("NAMESPACE");

                picMapNodeInfo.setNodeType(nodeType);
                picMapNodeInfo.setUniqueIdentifier(uniqueIdentifier);
                picMapNodeInfo.setNameSpace(tagNameSpace);

                picNodeInformation.add(picMapNodeInfo);
                // Entries from the tag query follow the group entries in both lists, in the same
                // nodeType/identifier format.
                uniqueIdentifierList.add(nodeType + "/" + uniqueIdentifier);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        // Partial results are returned if the datasource cannot be located.
        return picNodeInformation;
    }

    /**
     * This function returns the Group Name Space for the given tag node
     *
     * @param ParentGroupNameSpace
     * @param nodeType
     * @param uniqueIdentifier
     * @throws SQLException
     */
    public static PICMapNodeInfo
    getNameSpaceForNodeTypeAndUniqueIdentifier(String ParentGroupNameSpace,
                                               String nodeType,
                                               String uniqueIdentifier) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        // A new object is always returned, never null, so callers must check its namespace to
        // detect no match.
        PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT GRP.NAMESPACE from XMII_ETCPROPSETS ETCPSET, XMII_TG_PROP TGPROP, XMII_TG_PSET TG, XMII_TAGGROUP GRP, XMII_TAGGROUP GRP1 ");
            sqlQuery.append("WHERE TG.TAGGROUPID = GRP.ID AND TGPROP.TAGGROUPID = GRP.ID AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND TGPROP.PROPERTYNAME IN ('ID','Functional Location','Equipment Number') AND ");
            sqlQuery.append("TG.CATEGORYID = GRP.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND GRP1.ID = GRP.PARENTID AND GRP1.NAMESPACE = ? AND ");
            // The node type is compared with the property set name, and the identifier with the
            // property value.
            sqlQuery.append("ETCPSET.NAME = ? AND  TGPROP.PROPSTRINGVALUE = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, ParentGroupNameSpace);
            pst.setString(2, nodeType);
            pst.setString(3, uniqueIdentifier);
            rs = pst.executeQuery();

            // The last matching row's namespace wins. When no row matches, the returned object has
            // none of its fields set by this method.
            while (rs.next()) {
                String grpNameSpace = rs.getString("NAMESPACE");

                picMapNodeInfo.setNodeType(nodeType);
                picMapNodeInfo.setUniqueIdentifier(uniqueIdentifier);
                picMapNodeInfo.setNameSpace(grpNameSpace);

            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return picMapNodeInfo;
    }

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

    public static final long insertTagGroup(TagGroup tagGroup, String username) throws SQLException,
            ETCValidationException {

        long tagGroupId = -1;

        Connection conn = null;
        try {
            conn = XMIIDataSource.getConnection();
            tagGroupId = insertTagGroup(conn, tagGroup, username);
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            throw t;
        } finally {
            XMIIDataSource.close(conn);
        }

        return tagGroupId;
    }

    private static final long insertTagGroup(Connection conn, TagGroup tagGroup, String username) throws SQLException,
            ETCValidationException {

        long tagGroupId = -1;
        PreparedStatement pstmt = null;

        // The group row, its properties, property sets, translations, search row and logs are
        // written inside one JTA transaction. A validation or SQL failure after this point rolls
        // all of them back together.
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();

            // The public overload always passes a connection, so this lookup runs only when a
            // caller hands in null. A connection obtained here is not closed by this method,
            // because the finally block closes only the statement.
            if (conn == null) {
                conn = XMIIDataSource.getConnection();
            }

            Timestamp now = new Timestamp((new java.util.Date()).getTime());

            // Get the ID from Sequence
            tagGroupId = SequenceDAO.next(SequenceDAO.TAGGROUPID_SEQUENCE);
            tagGroup.setId(tagGroupId);

            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append(
                    "INSERT INTO XMII_TAGGROUP (ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY , CREATED, CREATEDBY, CATEGORYID, ISCATEGORYSYNC,")
                    .append(" TAGGROUPOPERATION, SRCHKEYWORDS, CHANGELISTID, MAPPINGTYPE) VALUES (?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // The placeholder index is incremented before each set call. Every branch below must
            // advance it exactly once so that the 14 values line up with the 14 columns in order.
            int count = 0;
            pstmt = conn.prepareStatement(sqlQuery.toString());
            count++;
            pstmt.setLong(count, tagGroupId);
            count++;
            pstmt.setLong(count, tagGroup.getParentId());
            // The name is checked after two parameters are already bound, but nothing has executed
            // yet, so the throw leaves no row behind and the transaction is rolled back.
            if (StringUtil.isNullOrEmpty(tagGroup.getName())) {
                throw new ETCValidationException("XMSG_INVALID_GROUP_NAME");
            }
            count++;
            pstmt.setString(count, tagGroup.getName().trim());
            if (!StringUtil.isNullOrEmpty(tagGroup.getDescription())) {
                count++;
                pstmt.setString(count, tagGroup.getDescription().trim());
            } else {
                count++;
                pstmt.setString(count, null);
            }

            if (StringUtil.isNullOrEmpty(tagGroup.getNamespace())) {
                throw new ETCValidationException("XMSG_INVALID_NAMESPACE");
            }
            count++;
            pstmt.setString(count, tagGroup.getNamespace().trim());
            count++;
            pstmt.setString(count, username);
            count++;
            pstmt.setTimestamp(count, now);
            count++;
            pstmt.setString(count, username);
            count++;
            pstmt.setLong(count, tagGroup.getTagGroupTypeId());
            if (tagGroup.isCategorySynchronized()) {
                count++;
                pstmt.setString(count, "Y");
            } else {
                count++;
                pstmt.setString(count, "N");
            }
            count++;
            pstmt.setString(count, ETCOperations.NEW.getValue());
            if (StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords())) {
                tagGroup.setSearchKeywords("");
            }
            count++;
            // A ';' is always prepended, even when the keywords are empty, so the stored value is
            // never null. For keywords "pump,valve" the column holds ";pump,valve"; the populate
            // methods strip exactly one leading character when reading.
            pstmt.setString(count, ";" + tagGroup.getSearchKeywords().trim());
            count++;
            // The change list object must be non-null here, or a NullPointerException escapes, and
            // none of the catch blocks handle that exception.
            pstmt.setLong(count, tagGroup.getChangeListObj().getChangeListId());
            count++;
            pstmt.setShort(count, tagGroup.getMappingType());

            pstmt.executeUpdate();

            // insert custom properties
            insertTagGroupProperties(conn, tagGroupId, tagGroup.getCustomPropertiesList());

            // insert property set properties
            for (CatalogObjectPropertySet tagGroupPropSet : tagGroup.getStandardPropSetList()) {
                insertTagGroupPropSet(conn, tagGroupId, tagGroupPropSet);

                // validate standard property sets and properties
                validateStandardPropSetProps(tagGroupPropSet, "Group", tagGroup.getNamespace());

                insertTagGroupProperties(conn, tagGroupId, (List) tagGroupPropSet.getPropertiesList());
            }
            pstmt.close();

            // insert translations
            if (tagGroup.getTranslateMap() != null) {

                // Translations require a description, so a non-empty translate map with a null
                // description is rejected. An empty-string description passes this check, even
                // though it was stored as null above.
                if (tagGroup.getTranslateMap().size() > 0 && tagGroup.getDescription() == null) {
                    throw new ETCValidationException("XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT");
                }

                // Translations are keyed by "Group" plus the new ID. populateTagGroup reads them
                // back with the key "Group:<id>", and only when the description is non-empty.
                localizeDescription("Group", tagGroupId, tagGroup.getTranslateMap());
            }

            insertTagGroupSearchDetails(conn, tagGroup);

            // insert tagGroupLogs
            insertTagGroupLogs(conn, tagGroupId, tagGroup.getLogsList(), username);

            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in insertTagGroup", e);
            throw e;
        } finally {
            XMIIDataSource.close(null, pstmt);
        }

        return tagGroupId;
    }

    private static final void insertTagGroupSearchDetails(Connection conn, TagGroup tagGroup) throws SQLException {

        PreparedStatement pstmt = null;

        try {
            if (conn == null) {
                conn = XMIIDataSource.getConnection();
            }

            String sqlQuery = "INSERT INTO XMII_TAGGROUP_ST (ID, NAMEUP, DESCRIPTIONUP, NAMESPACEUP, SRCHKEYWORDSUP) VALUES (?,?,?,?,?)";

            int count = 0;
            pstmt = conn.prepareStatement(sqlQuery);

            count++;
            pstmt.setLong(count, tagGroup.getId());

            // The placeholder index only advances when the name is non-empty, so an empty name
            // would shift every later value into the wrong column. This is reached only after
            // insertTagGroup has already rejected empty names and namespaces.
            if (!StringUtil.isNullOrEmpty(tagGroup.getName())) {
                count++;
                pstmt.setString(count, tagGroup.getName().trim().toUpperCase(Locale.ENGLISH));

            }
            if (!StringUtil.isNullOrEmpty(tagGroup.getDescription())) {
                count++;
                pstmt.setString(count, tagGroup.getDescription().trim().toUpperCase(Locale.ENGLISH));
            } else {
                count++;
                pstmt.setString(count, null);
            }

            if (!StringUtil.isNullOrEmpty(tagGroup.getNamespace())) {
                count++;
                pstmt.setString(count, tagGroup.getNamespace().trim().toUpperCase(Locale.ENGLISH));

            }

            if (StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords())) {
                tagGroup.setSearchKeywords("");
            }
            count++;
            // This applies the same ';' prefix as the XMII_TAGGROUP insert, upper-cased with
            // Locale.ENGLISH so the result does not depend on the server's default locale. For
            // "pump" the stored value is ";PUMP".
            pstmt.setString(count, ";" + tagGroup.getSearchKeywords().trim().toUpperCase(Locale.ENGLISH));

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
     * This runs a full scan of XMII_TAG and prints one line per row. It returns nothing.
     */
    public static void selectAll() throws SQLException {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            con = XMIIDataSource.getConnection();
            String sqlQuerey = "Select * from XMII_TAG";
            ps = con.prepareStatement(sqlQuerey);
            rs = ps.executeQuery();

            while (rs.next()) {
                System.out.println("In while loop of dao class");
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(con, ps, rs);
        }
    }

    /**
     * Returns every tag group row, each fully populated. Each row triggers further queries for
     * translations, change list, admin, authorization, category and properties.
     */
    public static List<TagGroup> selectAllTagGroups() throws Exception {
        List<TagGroup> tagGroups = new ArrayList<TagGroup>();
        PreparedStatement pstmt = null;
        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();

            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append(
                    "SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, CATEGORYID, ISCATEGORYSYNC, TAGGROUPOPERATION, SRCHKEYWORDS, CHANGELISTID, MAPPINGTYPE FROM XMII_TAGGROUP");

            pstmt = conn.prepareStatement(sqlQuery.toString());
            rs = pstmt.executeQuery();

            while (rs.next()) {
                tagGroups.add(populateTagGroup(rs));
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in selectAllTagGroups", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return tagGroups;
    }

    /**
     * Expects the result columns in the fixed order shown by the trailing comments, 1 through 22.
     * Column 22 is read only when the mapping type is 3.
     */
    private static Tag populateTag(ResultSet rs) throws SQLException {

        Tag tag = new Tag();

        tag.setId(rs.getLong(1)); // ID
        tag.setTagGroupId(rs.getLong(2)); // PARENTID

        tag.setName(rs.getString(3)); // NAME
        tag.setDescription(rs.getString(4)); // DESCRIPTION
        tag.setNamespace(rs.getString(5)); // NAMESPACE

        tag.setLockedBy(rs.getString(6)); // LOCKEDBY

        tag.setServername(rs.getString(7)); // SERVERNAME
        tag.setTagAlias(rs.getString(8)); // TAGALIAS
        tag.setServerNameSpace(rs.getString(9)); // SERVERNAMESPACE

        String srchKeyWords = rs.getString(10); // SRCHKEYWORDS
        // Drops the ';' prefix added on insert. For ";pump" this yields "pump", while null or
        // empty values pass through unchanged.
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1); // Removing first ';' delimiter
        }
        tag.setSearchKeywords(srchKeyWords);

        tag.setCreated(rs.getTimestamp(11)); // CREATED
        tag.setCreatedBy(rs.getString(12)); // CREATEDBY
        tag.setModified(rs.getTimestamp(13)); // MODIFIED
        tag.setModifiedBy(rs.getString(14)); // MODIFIEDBY

        tag.setTagOperation(rs.getString(15)); // TAGOPERATION

        ChangeList changeListObj = ETCChangeListManager.getChangeList(rs.getLong(16));
        tag.setChangeListObj(changeListObj); // CHANGELISTID

        // parseBoolean treats anything other than a case-insensitive "true", including null, as
        // false.
        tag.setInactive(Boolean.parseBoolean(rs.getString(17)));
        tag.setCategoryId(rs.getLong(18)); // CATEGORYID

        if ("Y".equalsIgnoreCase(rs.getString(19))) {
            tag.setCategorySynchronized(true); // ISCATEGORYSYNC
        } else {
            tag.setCategorySynchronized(false); // ISCATEGORYSYNC
        }

        tag.setMappingType(rs.getShort(20));

        String kpiPath = rs.getString(21); // KPI_PATH
        tag.setKpiPath(kpiPath);

        if (!StringUtil.isNullOrEmpty(kpiPath)) {
            tag.setKpiDimensions(TagKpiDimDAO.getAllDimensions(tag.getId()));

            // Mapping type 3 loads the tag ID and virtual expressions, but only when a KPI path is
            // set. The transaction path below is loaded for type 3 regardless of the KPI path.
            if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
                long tagId = tag.getId();
                tag.setTagIdExpression(TagKpiDimDAO.getTagIdExpression(tagId));
                tag.setVirtualExpression(TagKpiDimDAO.getVritualExpression(tagId));
            }
        } else {
            // With no KPI path, both fields are normalized to empty strings rather than left null.
            tag.setKpiPath("");
            tag.setVirtualExpression("");
        }

        if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
            long tagId = tag.getId();
            String transactionPath = rs.getString(22);
            tag.setTransactionPath(transactionPath);
            tag.setVirtualTagTransactionParameters(VirtualTagTransactionDAO.getVirtualTransactionParameters(tagId));
        }

        String tagDesc = tag.getDescription();
        if (!StringUtil.isNullOrEmpty(tagDesc)) {
            tag.setTranslateMap(getTranslations("Tag:" + tag.getId()));
        }

        // Populate category name and icon
        try {
            Category category = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId());
            if (category != null) {
                tag.setCategoryName(category.getName());
                tag.setCategoryIcon(category.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }

        // Populate SAP Server and Client from XMII_PIC_JRA_CONN
        setJRAIDSAPServerAndClientByTAGID(tag);
        // This relies on the tag's JRA ID defaulting to -1 when setJRAIDSAPServerAndClientByTAGID
        // finds no matching row.
        if (tag.getJraID() != -1) {
            tag.setResourceAdapeterName(JCoDAO.getServer(tag.getJraID()).getJcoServerName());
        }
        return tag;
    }

    /**
     * Copies the JRA ID, SAP server and client into the tag from the joined connection row. If
     * several rows match, the last one read wins.
     */
    public static void setJRAIDSAPServerAndClientByTAGID(Tag tag) throws SQLException {
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT PICJRA.JRA_ID, PICJRA.SAPSERVER, PICJRA.SAPCLIENT FROM XMII_PIC_JRA_CONN PICJRA, XMII_TAG_METAINFO TAG ");
            sqlQuery.append("WHERE PICJRA.ID = TAG.JRA_PIC_ID AND TAG.TAGID = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tag.getId());
            rs = pst.executeQuery();
            while (rs.next()) {
                tag.setJraID(rs.getLong(1));
                tag.setSapServer(rs.getString(2));
                tag.setSapClient(rs.getString(3));
            }
        } catch (ServiceLocatorException e) {
            // A connection failure is only logged, not rethrown, so the tag keeps its previous JRA
            // values.
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }

    /**
     * This uses the same column order as populateTag through SERVERNAMESPACE. From column 16
     * onward it is shifted by one because there is no change list column. The transaction path is
     * read by the name TRX_PATH, not by index.
     */
    private static Tag populateTagWithProps(ResultSet rs) throws SQLException {

        Tag tag = new Tag();

        long tagId = rs.getLong(1);
        tag.setId(rs.getLong(1)); // ID
        tag.setTagGroupId(rs.getLong(2)); // PARENTID

        tag.setName(rs.getString(3)); // NAME
        tag.setDescription(rs.getString(4)); // DESCRIPTION
        tag.setNamespace(rs.getString(5)); // NAMESPACE

        tag.setLockedBy(rs.getString(6)); // LOCKEDBY

        tag.setServername(rs.getString(7)); // SERVERNAME
        tag.setTagAlias(rs.getString(8)); // TAGALIAS
        tag.setServerNameSpace(rs.getString(9)); // SERVERNAMESPACE

        String srchKeyWords = rs.getString(10); // SRCHKEYWORDS
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1); // Removing first ';' delimiter
        }
        tag.setSearchKeywords(srchKeyWords);

        tag.setCreated(rs.getTimestamp(11)); // CREATED
        tag.setCreatedBy(rs.getString(12)); // CREATEDBY
        tag.setModified(rs.getTimestamp(13)); // MODIFIED
        tag.setModifiedBy(rs.getString(14)); // MODIFIEDBY

        tag.setTagOperation(rs.getString(15)); // TAGOPERATION
        tag.setInactive(Boolean.valueOf(rs.getString(16)));
        tag.setCategoryId(rs.getLong(17)); // CATEGORYID

        if ("Y".equalsIgnoreCase(rs.getString(18))) {
            tag.setCategorySynchronized(true); // ISCATEGORYSYNC
        } else {
            tag.setCategorySynchronized(false); // ISCATEGORYSYNC
        }

        tag.setMappingType(rs.getShort(19));

        String kpiPath = rs.getString(20); // KPI_PATH
        tag.setKpiPath(kpiPath);

        if (!StringUtil.isNullOrEmpty(kpiPath)) {
            tag.setKpiDimensions(TagKpiDimDAO.getAllDimensions(tag.getId()));

            if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
                tag.setTagIdExpression(TagKpiDimDAO.getTagIdExpression(tagId));
                tag.setVirtualExpression(TagKpiDimDAO.getVritualExpression(tagId));
            }
        } else {
            tag.setKpiPath("");
        }
        if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
            String transactionPath = rs.getString("TRX_PATH");
            tag.setTransactionPath(transactionPath);

            tag.setVirtualTagTransactionParameters(VirtualTagTransactionDAO
                    .getVirtualTransactionParameters(tag.getId()));
        }

        String tagDesc = tag.getDescription();
        // This is equivalent to the null-or-empty check used in populateTag.
        if ((null != tagDesc) && !(tagDesc.equalsIgnoreCase(""))) {
            tag.setTranslateMap(getTranslations("Tag:" + tag.getId()));
        }

        // Populate category name and id
        try {
            Category category = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId());
            if (category != null) {
                tag.setCategoryName(category.getName());
                // Unlike populateTag, this overwrites the category ID with the one returned from
                // the category lookup and does not set the icon.
                tag.setCategoryId(category.getId());
            }
        } catch (SQLException exp) {
            throw exp;
        }

        // read custom properties
        List<CatalogObjectProperty> customProps = getPropertiesForTag(rs.getLong(1),
                ETCTagPropertyType.CUSTOM.getValue());
        tag.setCustomPropertiesList(customProps);

        // read tag property set properties
        List<CatalogObjectPropertySet> tagPropSet = getPropertySetsForTag(rs.getLong(1));
        // Each property set is filled in place with its own properties, which costs one extra
        // query per set.
        Iterator iterator = tagPropSet.iterator();
        while (iterator.hasNext()) {
            CatalogObjectPropertySet cTagPropSet = (CatalogObjectPropertySet) iterator.next();

            List<CatalogObjectProperty> propsForSet = getTagPropertiesForPropertySet(tagId, cTagPropSet.getSetid());
            cTagPropSet.setPropertiesList(propsForSet);
        }
        tag.setStandardPropSetList(tagPropSet);

        // Populate SAP Server and Client from XMII_PIC_JRA_CONN
        setJRAIDSAPServerAndClientByTAGID(tag);
        if (tag.getJraID() != -1) {
            tag.setResourceAdapeterName(JCoDAO.getServer(tag.getJraID()).getJcoServerName());
        }
        return tag;
    }

    /**
     * Expects the 16 columns in the order of the selectAllTagGroups SELECT statement.
     */
    private static TagGroup populateTagGroup(ResultSet rs) throws SQLException {

        TagGroup tagGroup = new TagGroup();

        String desc = rs.getString(4);
        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(desc);
        tagGroup.setNamespace(rs.getString(5));
        tagGroup.setLockedBy(rs.getString(6));
        tagGroup.setCreated(rs.getTimestamp(7));
        tagGroup.setCreatedBy(rs.getString(8));
        tagGroup.setModified(rs.getTimestamp(9));
        tagGroup.setModifiedBy(rs.getString(10));
        tagGroup.setTagGroupTypeId(rs.getLong(11));
        if ("Y".equalsIgnoreCase(rs.getString(12))) {
            tagGroup.setCategorySynchronized(true);
        } else {
            tagGroup.setCategorySynchronized(false);
        }

        tagGroup.setTagGroupOperation(rs.getString(13));

        String srchKeyWords = rs.getString(14);
        // Strips the single ';' that insertTagGroup prepends to the keywords.
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1); // Removing first ';' delimiter
        }
        tagGroup.setSearchKeywords(srchKeyWords);

        // Get Translations
        String tagGrpDesc = tagGroup.getDescription();
        if (!StringUtil.isNullOrEmpty(tagGrpDesc)) {
            tagGroup.setTranslateMap(getTranslations("Group:" + tagGroup.getId()));
        }

        ChangeList changeListObj = ETCChangeListManager.getChangeList(rs.getLong(15));
        tagGroup.setChangeListObj(changeListObj);

        tagGroup.setMappingType(rs.getShort(16));

        tagGroup.setNodeAdmin(NodeAdminDAO.getNodeAdmin(tagGroup.getId()));
        tagGroup.setNodeAuthorization(TagGroupAuthorizationDAO.getTagGroupAuthorization(Long.valueOf(tagGroup.getId())));

        // Populate tagGroupType name and icon
        try {
            Category groupType = CategoryManager.getTagGroupTypeDetails(null, tagGroup.getTagGroupTypeId());
            if (groupType != null) {
                tagGroup.setTagGroupTypeName(groupType.getName());
                tagGroup.setCategoryIcon(groupType.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }
        // read custom properties
        List<CatalogObjectProperty> customProps = getPropertiesForTagGroup(rs.getLong(1),
                ETCTagPropertyType.CUSTOM.getValue());
        tagGroup.setCustomPropertiesList(customProps);

        // read tagGroup property set properties
        List<CatalogObjectPropertySet> tagGroupPropSet = getPropertySetsForTagGroup(rs.getLong(1));
        Iterator iterator = tagGroupPropSet.iterator();

        while (iterator.hasNext()) {
            CatalogObjectPropertySet cTgPropSet = (CatalogObjectPropertySet) iterator.next();

            List<CatalogObjectProperty> propsForSet = getTagGroupPropertiesForPropertySet(rs.getLong(1),
                    cTgPropSet.getSetid());
            cTgPropSet.setPropertiesList(propsForSet);
        }

        tagGroup.setStandardPropSetList(tagGroupPropSet);

        return tagGroup;
    }

	/**
	 * Builds the tag group, then fills in the JRA connection details. The resource adapter name is
	 * looked up only when a JRA ID was found.
	 */
	private static TagGroup populateTagGroup(ResultSet rs, Connection conn) throws SQLException{
		TagGroup tagGroup = populateTagGroup(rs);
		setJRAIDSAPServerAndClientByTGID(tagGroup, conn);
		// -1 means no JRA connection, so the server lookup is skipped.
		if(tagGroup.getJraID()!=-1)
			tagGroup.setResourceAdapeterName(JCoDAO.getServer(tagGroup.getJraID()).getJcoServerName());
		return tagGroup;

	}

	/**
	 * Sets JRA ID, SAP server and SAP client on the tag group from its JRA connection. The caller
	 * owns conn; only the statement and result set are closed here.
	 */
	public  static void setJRAIDSAPServerAndClientByTGID(TagGroup tg,Connection conn
			 ) throws SQLException{

		PreparedStatement pst=null;
	    ResultSet rs = null;
	    StringBuffer sqlQuery= new StringBuffer();
		try{
			sqlQuery.append("SELECT PICJRA.JRA_ID, PICJRA.SAPSERVER, PICJRA.SAPCLIENT FROM XMII_PIC_JRA_CONN PICJRA, XMII_TG_METAINFO TG ");
			   sqlQuery.append( "WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TGID = ?");

               pst = conn.prepareStatement(sqlQuery.toString());
			   pst.setLong(1,tg.getId());
			   rs= pst.executeQuery();
			   // If several rows match, the last one wins. If none match, the tag group is left
			   // unchanged.
			   while(rs.next()){

				  tg.setJraID(rs.getLong(1));
				  tg.setSapServer(rs.getString(2));
				  tg.setSapClient(rs.getString(3));
			   }
		}
    	catch(Exception e)
		{
			// Errors are logged and not rethrown, so callers cannot tell a failure from a missing
			// connection row.
			LOG.error("Unable to connect to datasource", e);
		}
		finally{
			XMIIDataSource.close(null, pst, rs);
		}		  	
	}

	/**
	 * Expects columns in the order ID, TAGID, name, old value, new value, created, created by.
	 * Columns 4 and 5 hold serialized objects, and deserialization errors surface as SQLException.
	 */
	private static TagPropLog populateTagPropertyLog(ResultSet rs)throws SQLException{
		TagPropLog tagPropLog = new TagPropLog();
		try {
			tagPropLog.setId(rs.getLong(1));
			tagPropLog.setTagId(rs.getLong(2));
			tagPropLog.setPropName(rs.getString(3));
			tagPropLog.setPropOldValue(Utils.getSerializedObject(rs.getBytes(4)));
			tagPropLog.setPropValue(Utils.getSerializedObject(rs.getBytes(5)));
			tagPropLog.setCreated(rs.getTimestamp(6));
			tagPropLog.setCreatedBy(rs.getString(7));
		} catch (IOException e) {
			throw new SQLException("Unable to get the Logs "+e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new SQLException("Unable to get the Logs "+e.getMessage());
		}
		return tagPropLog;
	}

	/**
	 * Returns the child tag groups of a catalog node ordered by ID. With authCheckReq, only groups
	 * that have a read permission row are returned.
	 */
	public static List<TagGroup> searchTagGroupsForCatalogNode(long parentId, boolean authCheckReq) throws SQLException{
		List<TagGroup> tagList = new ArrayList<TagGroup>();

		PreparedStatement ps = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer sqlQuerey = new StringBuffer();
			sqlQuerey.append("SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY, CREATED, CREATEDBY, MODIFIED,")
					.append(" MODIFIEDBY, CATEGORYID, ISCATEGORYSYNC, TAGGROUPOPERATION, SRCHKEYWORDS, CHANGELISTID, MAPPINGTYPE FROM XMII_TAGGROUP TG WHERE PARENTID=?");
			// The group string from the user cache is appended directly into the IN list. When it
			// is empty, any group with read permission is enough.
			if (authCheckReq) {
				User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

				sqlQuerey.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = TG.ID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					sqlQuerey.append(" AND USERGROUP IN (").append(grpsAsStr).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				sqlQuerey.append(")");
			}

			sqlQuerey.append(" ORDER BY ID");

			ps = conn.prepareStatement(sqlQuerey.toString());
			ps.setLong(1, parentId);
			rs = ps.executeQuery();
			while (rs.next()) {
				tagList.add(populateTagGroup(rs));
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in searchTagGroupsForCatalogTable", e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, ps, rs);
		}
		return tagList;
	}

	/**
	 * Returns the tags of a tag group ordered by ID, with the same read permission filter as tag
	 * groups, applied on the tag's group.
	 */
	public static List<Tag> searchTagsForCatalogNode(long parentId, boolean authCheckReq) throws SQLException {
		List<Tag> tagList = new ArrayList<Tag>();

		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();

			StringBuffer sqlQuerey = new StringBuffer();
			sqlQuerey.append("SELECT ID, TG.TAGGROUPID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY, SERVERNAME, TAGALIAS, SERVERNAMESPACE")
					.append(", SRCHKEYWORDS, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, TAGOPERATION, ISINACTIVE, CATEGORYID, ISCATEGORYSYNC, MAPPINGTYPE, FULL_KPI_PATH, CHANGELISTID, TRX_PATH  ")
					.append(" FROM XMII_TAG TG WHERE TAGGROUPID = ?");

			if (authCheckReq) {
				User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

				sqlQuerey.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = TG.TAGGROUPID AND READPERM = 'Y' ");
				String grpsAsStr = user.getGroupsAsStr();
				if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
					sqlQuerey.append(" AND USERGROUP IN (").append(grpsAsStr).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				sqlQuerey.append(")");
			}

			sqlQuerey.append(" ORDER BY ID");

			ps = con.prepareStatement(sqlQuerey.toString());
			ps.setLong(1, parentId);
			rs = ps.executeQuery();
			while (rs.next()) {
				Tag tag = populateTagWithProps(rs);
				// Column 21 is CHANGELISTID in the select list above.
				tag.setChangeListObj(ETCChangeListManager.getChangeList(rs.getLong(21)));
				tagList.add(tag);
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			LOG.error("SQLException occurred in searchTagsForCatalogTable", e);
			throw e;
		} finally {
			XMIIDataSource.close(con, ps, rs);
		}

		return tagList;
	}

	/************************* Delete APIs **************************/
	/**
	 * This method deletes all the objects which match namespace string
	 */
	public static boolean delete(String namespace) throws SQLException
    {
		boolean bVal = true;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JTAHandler trans = new JTAHandler();

		try
		{
            trans.begin();
			con = XMIIDataSource.getConnection();
			String sqlQuerey  = null;

			// A null or blank namespace deletes nothing but still commits and returns true.
			if (namespace != null && !namespace.trim().equalsIgnoreCase(""))
			{
				List<Tag> tagList = new ArrayList<Tag>();

				sqlQuerey = "SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,LOCKEDBY,SERVERNAME,TAGALIAS,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,FULL_KPI_PATH FROM XMII_TAG WHERE NAMESPACE like ?";

				try {

					ps = con.prepareStatement(sqlQuerey);
					// The pattern "%ns%" matches every namespace that contains the given text
					// anywhere, not just exact matches or prefixes.
					ps.setString(1, "%"+namespace+"%");
					rs = ps.executeQuery();
					while(rs.next()){
						Tag tag = new Tag();
						tag.setId(rs.getLong(1));
						tag.setName(rs.getString(2));
						tag.setDescription(rs.getString(3));
						tag.setNamespace(rs.getString(4));
						tag.setTagGroupId(rs.getLong(5));
						tag.setLockedBy(rs.getString(6));
						tag.setServername(rs.getString(7));
						tag.setTagAlias(rs.getString(8));
						tag.setCreated(rs.getTimestamp(9));
						tag.setCreatedBy(rs.getString(10));
						tag.setModified(rs.getTimestamp(11));
						tag.setModifiedBy(rs.getString(12));
						tag.setKpiPath(rs.getString(13));
						tagList.add(tag);

					}
				} finally {
					XMIIDataSource.close(null ,ps,rs);
				}


				//Get tag group list
				List<TagGroup> tagGroupList = new ArrayList<TagGroup>();
				sqlQuerey = "SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,SRCHKEYWORDS FROM XMII_TAGGROUP WHERE NAMESPACE like ?";

				try {

					ps = con.prepareStatement(sqlQuerey);
					ps.setString(1, "%"+namespace+"%");
					rs = ps.executeQuery();
					while(rs.next()){
						TagGroup tagGroup = new TagGroup();
						tagGroup.setId(rs.getLong(1));
						tagGroup.setParentId(rs.getLong(2));
						tagGroup.setName(rs.getString(3));
						tagGroup.setDescription(rs.getString(4));
						tagGroup.setNamespace(rs.getString(5));
						tagGroup.setLockedBy(rs.getString(6));
						tagGroup.setCreated(rs.getTimestamp(7));
						tagGroup.setCreatedBy(rs.getString(8));
						tagGroup.setModified(rs.getTimestamp(9));
						tagGroup.setModifiedBy(rs.getString(10));
						tagGroup.setSearchKeywords(rs.getString(11));
						tagGroupList.add(tagGroup);

					}
				} finally {
					XMIIDataSource.close(null,ps,rs);
				}

				// Tags are deleted before tag groups, in the same transaction.
				try{
					//Now Delete
					sqlQuerey ="DELETE FROM XMII_TAG WHERE NAMESPACE like ?";
					ps = con.prepareStatement(sqlQuerey);
					ps.setString(1, "%"+namespace+"%");
					ps.executeUpdate();


				}finally{
					XMIIDataSource.close(null ,ps);
				}

				sqlQuerey ="DELETE FROM XMII_TAGGROUP WHERE NAMESPACE like ?";
				ps = con.prepareStatement(sqlQuerey);
				ps.setString(1, "%"+namespace+"%");
				int i = ps.executeUpdate();
				if(i>0)
					bVal = true;
			}
			trans.commit();

		}catch(ServiceLocatorException e){
            // No rollback is done on this path, since the connection was never obtained.
            bVal = false;
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		}catch(SQLException t){
            bVal = false;
            trans.rollback();
            // The rethrown exception keeps the message and stack trace but not the SQL state,
            // error code or cause.
            SQLException e= new SQLException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        }finally {
			XMIIDataSource.close(con ,ps ,rs);
		}
		return bVal;
     }

	/*************************End Delete APIs **************************/


    public static void markTagGroupForDelete(long id, long dfltChngListId, String username) throws SQLException {
        // A single timestamp is used for the MODIFIED column.
        Timestamp now = new Timestamp((new java.util.Date()).getTime());

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // This is a soft delete: the row stays, with operation DELETE, a lock held by the
            // user, and the default change list.
            stmt = conn.prepareStatement("UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION=?, MODIFIED=?, MODIFIEDBY=?, LOCKEDBY=?, CHANGELISTID=? WHERE ID=? ");
            stmt.setString(1, ETCOperations.DELETE.getValue());
            stmt.setTimestamp(2, now);
            stmt.setString(3, username);
            stmt.setString(4, username);
            stmt.setLong(5, dfltChngListId);
            stmt.setLong(6, id);
            stmt.executeUpdate();
            trans.commit();

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

	/**
	 * Tag counterpart of markTagGroupForDelete, with the same columns and transaction handling.
	 */
	public static void markTagForDelete(long id, long dfltChngListId, String username) throws SQLException { // $JL-USER_EXP$
	    Timestamp now = new Timestamp((new java.util.Date()).getTime());

	    Connection conn = null;
	    PreparedStatement stmt = null; 
	    ResultSet rs = null;
	    JTAHandler trans = new JTAHandler();

	    try {
	        trans.begin();
	        conn = XMIIDataSource.getConnection();
	        stmt = conn.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, MODIFIED=?, MODIFIEDBY=?, LOCKEDBY=?, CHANGELISTID=? WHERE ID=? ");
			stmt.setString(1, ETCOperations.DELETE.getValue());
			stmt.setTimestamp(2, now);
			stmt.setString(3, username);
			stmt.setString(4, username);
			stmt.setLong(5, dfltChngListId);
			stmt.setLong(6, id);
			stmt.executeUpdate();
            trans.commit();

	    } catch (ServiceLocatorException e) {
	        throw new SQLException("Unable to connect to datasource, " + e.getMessage());
	    } catch (SQLException t) {
            trans.rollback();
            throw t;
        } finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/************************* Update APIs **************************/

	public static boolean updateTagDetails(Tag tag, String username) throws SQLException, ETCValidationException
	{
		boolean updated  =false;

		Timestamp now = new Timestamp((new java.util.Date()).getTime());

		Connection conn = null;
		PreparedStatement stmt = null; 
		ResultSet rs = null;
		JTAHandler trans = new JTAHandler();

		StringBuffer sqlQuery = new StringBuffer();

		try
		{
            trans.begin();
			conn = XMIIDataSource.getConnection();

			String namespace = tag.getNamespace();
			int index = namespace.lastIndexOf("/");

			//last namespace segment is replaced with the tag name
			String updatedNamespace = null;
			// The last namespace segment becomes the tag name, so "a/b/old" with name "new" gives
			// "a/b/new". With no "/", index is -1 and the whole namespace is replaced by the name.
			updatedNamespace = namespace.substring(0,index+1)+tag.getName();
			tag.setNamespace(updatedNamespace);

			sqlQuery.append("UPDATE XMII_TAG SET DESCRIPTION=? ,NAMESPACE=? ,MODIFIED=? ,MODIFIEDBY=?, LOCKEDBY=?,")
					.append(" SRCHKEYWORDS=?, SERVERNAME=?, TAGALIAS=?, CHANGELISTID=?, CATEGORYID=?, ISCATEGORYSYNC=?, MAPPINGTYPE=?, FULL_KPI_PATH =?, TRX_PATH =? WHERE ID=?");

			// count is the JDBC parameter index. Each setter must stay in the same order as the 15
			// placeholders in the UPDATE above, with the tag ID last for the WHERE clause.
			int count = 0;
			stmt = conn.prepareStatement(sqlQuery.toString());
			count++;stmt.setString(count, tag.getDescription());
			count++;stmt.setString(count, updatedNamespace);
			count++;stmt.setTimestamp(count, now);
			count++;stmt.setString(count, username);
			count++;stmt.setString(count, tag.getLockedBy());
			if(tag.getSearchKeywords() == null)
				tag.setSearchKeywords("");
			// A ";" is always prepended, so missing keywords are stored as ";" rather than NULL.
			count++;stmt.setString(count, ";"+tag.getSearchKeywords());
			count++;stmt.setString(count, tag.getServername());
			count++;stmt.setString(count, tag.getTagAlias());
			count++;stmt.setLong(count, tag.getChangeListObj().getChangeListId());
			count++;stmt.setLong(count, tag.getCategoryId());
			if(tag.isCategorySynchronized()){
				count++;stmt.setString(count, "Y");
			}else {
				count++;stmt.setString(count, "N");
			}
			count++;stmt.setShort(count, tag.getMappingType());

			String kpiPath = null;
			long tagId = tag.getId();
			// KPI dimensions are always cleared first and re-inserted only when a KPI path is
			// present, so an emptied KPI path also removes the stored dimensions.
			TagKpiDimDAO.deleteAllDimensions(tagId);
			if(!StringUtil.isNullOrEmpty(tag.getKpiPath())) {
				kpiPath = tag.getKpiPath();
				TagKpiDimDAO.insert(tag.getKpiDimensions(), tagId, tag.getKpiPath());
				// Mapping type 3 additionally stores the virtual expression; other mapping types
				// store dimensions only.
				if(tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
					TagKpiDimDAO.insertExpression(tagId,tag.getVirtualExpression());
				}
			}

			// Stays null when the tag has no KPI path, which clears FULL_KPI_PATH.
			count++;stmt.setString(count, kpiPath);

			String transactionPath = null;
			VirtualTagTransactionDAO.deleteVirtualTagTransactionParam(tagId);
			// A transaction path is kept only when there is no KPI path, so a KPI path takes
			// precedence and TRX_PATH is written as null.
			if(!StringUtil.isNullOrEmpty(tag.getTransactionPath()) && StringUtil.isNullOrEmpty(tag.getKpiPath())) {
				transactionPath = tag.getTransactionPath();
				VirtualTagTransactionDAO.insertVirtualTagTransactionParams(tag.getVirtualTagTransactionParameters(),tagId);
			}
			count++;stmt.setString(count, transactionPath);

			count++;stmt.setLong(count, tag.getId());
			stmt.executeUpdate();
			stmt.close();

			//delete custom user properties
			stmt = conn.prepareStatement("DELETE FROM XMII_TAGPROP WHERE TAGID = ? ");
			stmt.setLong(1, tag.getId());
			stmt.executeUpdate();
			stmt.close();
			//delete std property set links
			stmt = conn.prepareStatement("DELETE FROM XMII_TAG_PROPSET WHERE TAGID = ? ");
			stmt.setLong(1, tag.getId());
			stmt.executeUpdate();
			stmt.close();


			//insert all tag custom props
			if(tag.getCustomPropertiesList()!=null && tag.getCustomPropertiesList().size()>0) {
				insertTagProperties(conn, tag.getId(), tag.getCustomPropertiesList());
			}

			//insert all standard property sets and its props if present
			if(tag.getStandardPropSetList() != null && !tag.getStandardPropSetList().isEmpty()) {
				for(PropertySet tagPropSet : tag.getStandardPropSetList()) {
					insertTagPropSet(conn, tag.getId(), tagPropSet);

					// Runs after the set link is inserted but before its properties. A validation
					// failure rolls back the whole update.
					validateStandardPropSetProps(tagPropSet); // Validate props marked for analysis

					insertTagProperties(conn, tag.getId(), (List) tagPropSet.getPropertiesList());
				}
			}

			//Localize Tag description
			if(tag.getTranslateMap() != null){
				// A description is required whenever at least one translation is supplied. An
				// empty map with a null description passes.
				if(tag.getTranslateMap().size()>0 && tag.getDescription()==null)
					throw new ETCValidationException("XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT");
				localizeDescription("Tag",tag.getId(),tag.getTranslateMap());
			}


			//insert user property change logs only if available
			if(tag.getLogsList()!=null && tag.getLogsList().size()>0) {
				insertLogs(conn, tag.getId(), tag.getLogsList(), username);
			}

			//Update cols for search
			updateTagSearchDetails(conn, tag);

			updated = true;
			trans.commit();

		}catch(ServiceLocatorException e) {
			// The tag lock is released on every failure path. This path does not call rollback on
			// the transaction.
			releaseTag(tag.getId());
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}catch (ETCValidationException e) {
			// Validation errors roll back everything written so far, including the main UPDATE and
			// the property deletes.
			releaseTag(tag.getId());
			trans.rollback();
			throw e;
		}catch (SQLException e) {
			releaseTag(tag.getId());
			trans.rollback();
			LOG.error("SQLException occurred in updateTagDetails", e);
			throw e;
		}finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return updated;
	}

	// This method checks prop value length is within limit in case that property is marked for analysis
	private static void validateStandardPropSetProps(PropertySet propSet) throws SQLException, ETCValidationException {
		long psId = propSet.getSetid();

		List<String> propsForAnalysis = PropertySetManager.getPropsMarkedForAnalysis(psId);
		for(String propName : propsForAnalysis) {
			CatalogObjectProperty property = propSet.getProperty(propName);
			// The limit is 50 characters after trimming and applies only to properties marked for
			// analysis. Null values and properties absent from the set are skipped.
			if(property != null && property.getValue() != null && property.getValue().toString().trim().length() > 50) {
				// For the "SAP_PCo Metadata" set, a property with a PCo metadata name is truncated
				// to 50 characters instead of rejected.
				if(propSet.getName().equalsIgnoreCase("SAP_PCo Metadata") && !StringUtil.isNullOrEmpty(property.getPcoMetaDataName()))
					property.setValue(property.getValue().toString().trim().substring(0, 50));
				else
					throw new ETCValidationException("XMSG_INVALID_PROPVAL_LENGTH", new String[]{property.getName(), propSet.getName()});
			}
		}

	}

	/********************* END Update APIs *****************************/

    /**
     * Truncates, in place, every property marked relevant for analysis whose trimmed value is
     * longer than 50 characters. A 60-character value keeps only its first 50 characters after
     * trimming. The propSet passed in is changed, so callers that insert it afterwards store the
     * shortened value.
     */
    private static void validateStandardPropSetProps(PropertySet propSet, String objType, String nameSpace) throws SQLException, ETCValidationException{
    	long psId = propSet.getSetid();
    	List<String> propsForAnalysis = PropertySetManager.getPropsMarkedForAnalysis(psId);
        for (String propName : propsForAnalysis){
        	Property property = propSet.getProperty(propName);
        	// A property named for analysis but absent from this set, or holding a null value, is
        	// skipped and left as it is.
        	if((property != null) && (property.getValue() != null) && (property.getValue().toString().trim().length() > 50)){

        		//For different messages specifies types of Objects
            	property.setValue(property.getValue().toString().trim().substring(0,50));
            	// Only "Tag" and "Group" produce a warning. Any other objType is still truncated,
            	// but nothing is logged.
            	if ("Tag".equals(objType)){
            		LOG.warn("Property {0} of property set {1} is marked Relevant for Analysis. Its value is greater than 50 characters in Tag {2} and is truncated to 50 characters",
            				new String[]{property.getName(), propSet.getName(), nameSpace});
            	}else if ("Group".equals(objType)){
            		LOG.warn("Property {0} of property set {1} is marked Relevant for Analysis. Its value is greater than 50 characters in Tag Group {2} and is truncated to 50 characters",
            				new String[]{property.getName(), propSet.getName(), nameSpace});
            	}
        	}
        }
    }

    /**
     * Writes the upper-cased search columns for a tag. A connection passed in is left open for the
     * caller, since only the statement is closed in finally. The caller's transaction therefore
     * covers this write.
     */
    private static void updateTagSearchDetails(Connection conn, Tag tag) throws SQLException{
        PreparedStatement stmt = null;
        StringBuffer sqlQuery = new StringBuffer();
        try{
            if (conn==null) {
                conn = XMIIDataSource.getConnection();
            }

            sqlQuery.append("UPDATE XMII_TAG_ST SET DESCRIPTIONUP = ?, SRCHKEYWORDSUP = ?, FULL_KPI_PATH = ?, TRX_PATH = ? WHERE ID = ?");
            int count = 0;
            stmt = conn.prepareStatement(sqlQuery.toString());

            // Upper-casing uses Locale.ENGLISH so stored search text does not depend on the
            // server's default locale. A null or empty description is written unchanged.
            if(!StringUtil.isNullOrEmpty(tag.getDescription())){
                stmt.setString(++count, tag.getDescription().toUpperCase(Locale.ENGLISH));
            }else{
                stmt.setString(++count, tag.getDescription());
            }
            if (StringUtil.isNullOrEmpty(tag.getSearchKeywords())) {
                tag.setSearchKeywords("");
            }
            // Keywords always get a leading ';', even when empty, so an empty list is stored as
            // ";". For example, "pump;valve" becomes ";PUMP;VALVE".
            stmt.setString(++count,";"+tag.getSearchKeywords().toUpperCase(Locale.ENGLISH));

            // Empty paths are stored as SQL NULL rather than as an empty string.
            if(!StringUtil.isNullOrEmpty(tag.getKpiPath())){
                stmt.setString(++count, tag.getKpiPath().toUpperCase(Locale.ENGLISH));
            }else{
                stmt.setString(++count, null);
            }

            if(!StringUtil.isNullOrEmpty(tag.getTransactionPath())){
                stmt.setString(++count, tag.getTransactionPath().toUpperCase(Locale.ENGLISH));
            }else{
                stmt.setString(++count, null);
            }

            // The parameter order must match the placeholders above: description, keywords, KPI
            // path, transaction path, then ID.
            stmt.setLong(++count, tag.getId());

            stmt.executeUpdate();
            stmt.close();
        }catch(ServiceLocatorException e){
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        }catch ( SQLException e ) {
            LOG.error("SQLException occurred in updateTagSearchDetails", e);
            throw e;
        }finally{
            XMIIDataSource.close(null, stmt);
        }
    }

    /**
     * Replaces a tag group's row, properties, property sets, translations, search columns and logs
     * inside one transaction. Returns true only when every step finished and the commit ran. On
     * failure the group's lock is released before the exception is rethrown.
     */
    public static boolean updateTagGroup(TagGroup tagGroup, String username) throws SQLException, ETCValidationException{

        boolean updateTGResult = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs=null;
        JTAHandler trans = new JTAHandler();
        CatalogObjectPropertySet tagGroupPropSet;
        StringBuffer sqlQuery = new StringBuffer();
        try{
            trans.begin();
            conn = XMIIDataSource.getConnection();
            Timestamp now = new Timestamp((new Date()).getTime());

            sqlQuery.append("UPDATE XMII_TAGGROUP SET DESCRIPTION=?, SRCHKEYWORDS=?, MODIFIED=?, MODIFIEDBY=?,")
            .append(" LOCKEDBY=?, CHANGELISTID=?, CATEGORYID=?, ISCATEGORYSYNC=?, MAPPINGTYPE=? WHERE ID=?");
            stmt = conn.prepareStatement(sqlQuery.toString());

            stmt.setString(1, tagGroup.getDescription());
            // A null keyword list is replaced on the object itself, so later steps see "" instead
            // of null.
            if (tagGroup.getSearchKeywords() == null) {
                tagGroup.setSearchKeywords("");
            }
            stmt.setString(2, ";"+tagGroup.getSearchKeywords()); //Search keywords are stored with a leading ';'
            stmt.setTimestamp(3, now);
            stmt.setString(4, username);
            stmt.setString(5, tagGroup.getLockedBy());
            stmt.setLong(6, tagGroup.getChangeListObj().getChangeListId());
            stmt.setLong(7, tagGroup.getTagGroupTypeId());
            // The flag is stored as the strings "Y" and "N".
            if(tagGroup.isCategorySynchronized()){
                stmt.setString(8, "Y");
            }else{
                stmt.setString(8, "N");
            }
            //Set Tag Group Mapping Type
            stmt.setShort(9, tagGroup.getMappingType());
            stmt.setLong(10, tagGroup.getId());
            //Update the node admin entry
            NodeAdminDAO.updateNodeAdmin(tagGroup.getNodeAdmin());
            //Update Authorization Details
            TagGroupAuthorizationDAO.updateTagGroupAuthorization(tagGroup.getNodeAuthorization());
           	// Node admin and authorization are updated before this statement runs, so a failure in
           	// either one means the group row is never written.
           	stmt.executeUpdate();
            stmt.close();

            //Remove any records already associated with current Tag Group
            stmt = conn.prepareStatement("DELETE FROM XMII_TG_PROP WHERE TAGGROUPID = ? ");
            stmt.setLong(1, tagGroup.getId());
            stmt.executeUpdate();
            stmt.close();

            //Delete tag group propset entries
            stmt = conn.prepareStatement("DELETE FROM XMII_TG_PSET WHERE TAGGROUPID = ? ");
            stmt.setLong(1, tagGroup.getId());
            stmt.executeUpdate();
            stmt.close();


            //Insert the custom properties
            if(tagGroup.getCustomPropertiesList() != null && tagGroup.getCustomPropertiesList().size()>0){
                // Custom properties go in before the standard property-set properties.
                insertTagGroupProperties(conn, tagGroup.getId(), tagGroup.getCustomPropertiesList());
            }

            if(tagGroup.getStandardPropSetList() != null && !tagGroup.getStandardPropSetList().isEmpty()){
                Iterator<CatalogObjectPropertySet> iterator = tagGroup.getStandardPropSetList().iterator();
                while(iterator.hasNext()){
                    tagGroupPropSet = iterator.next();
                    //update tag group propset entry
                    insertTagGroupPropSet(conn, tagGroup.getId(), tagGroupPropSet);
                    //Add the properties for this property set
                    validateStandardPropSetProps(tagGroupPropSet);
                    // Each standard set is inserted after its values are truncated, so the stored
                    // properties hold at most 50 characters for fields marked for analysis.
                    insertTagGroupProperties(conn, tagGroup.getId(), (List) tagGroupPropSet.getPropertiesList());
                }
            }


            //Insert into Translated Descriptions
            if(tagGroup.getTranslateMap() != null){
                //Description cannot be empty if locale descriptions are present
                if( tagGroup.getTranslateMap().size() > 0 && tagGroup.getDescription() == null){
                    // This check runs after the inserts above, so throwing here depends on the
                    // rollback to undo them.
                    throw new ETCValidationException("XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT");
                }
                localizeDescription("Group", tagGroup.getId(), tagGroup.getTranslateMap());
            }

            // The search columns are refreshed only after keywords have been normalized to a
            // non-null value.
            updateTagGroupSearchDetails(conn, tagGroup);

            //Insert change logs
            insertTagGroupLogs(conn, tagGroup.getId(), tagGroup.getLogsList(), username);
            // The result is set before commit. If commit throws, the method exits with the
            // exception, not with this value.
            updateTGResult = true;
            trans.commit();

        }catch(ServiceLocatorException e){
            //Release lock on Tag Group
            releaseTagGroup(tagGroup.getId());
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        }catch ( ETCValidationException e ) {
            releaseTagGroup(tagGroup.getId());
            trans.rollback();
            throw e;
        }catch ( SQLException e ) {
            releaseTagGroup(tagGroup.getId());
            LOG.error("SQLException occurred in updateTagGroup", e);
            trans.rollback();
            throw e;
        }finally{
            XMIIDataSource.close(conn, stmt, rs);
        }
        return updateTGResult;
    }

    /**
     * Writes the upper-cased description and keywords for a tag group on the caller's connection.
     * Only the statement is closed here.
     */
    private static void updateTagGroupSearchDetails(Connection conn, TagGroup tagGroup) throws SQLException{
        PreparedStatement stmt = null;
        StringBuffer sqlQuery = new StringBuffer();
        try{
            if (conn==null) {
                conn = XMIIDataSource.getConnection();
            }

            sqlQuery.append("UPDATE XMII_TAGGROUP_ST SET DESCRIPTIONUP = ?, SRCHKEYWORDSUP = ? WHERE ID = ?");
            int count = 0;
            stmt = conn.prepareStatement(sqlQuery.toString());

            if(!StringUtil.isNullOrEmpty(tagGroup.getDescription())){
                stmt.setString(++count, tagGroup.getDescription().toUpperCase(Locale.ENGLISH));
            }else{
                stmt.setString(++count, tagGroup.getDescription());
            }
            if (StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords())) {
                tagGroup.setSearchKeywords("");
            }
            // As with tags, keywords are stored with a leading ';' and upper-cased in
            // Locale.ENGLISH. An empty list is stored as ";".
            stmt.setString(++count,";"+tagGroup.getSearchKeywords().toUpperCase(Locale.ENGLISH));
            stmt.setLong(++count, tagGroup.getId());

            stmt.executeUpdate();

        }catch(ServiceLocatorException e){
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        }catch ( SQLException e ) {
            LOG.error("SQLException occurred in updateTagGroupSearchDetails", e);
            throw e;
        }finally{
            XMIIDataSource.close(null, stmt);
        }
    }

    /**
     * Binds a tag to a data server and updates its metadata-bound property values in one
     * transaction. LOCKEDBY is set to the calling user.
     */
    public static boolean mapToDataSource(long tagId, Tag tag, boolean isDataServerChanged, List<TagMetaData> metaDataList, String username) throws SQLException
    {

        boolean mapTagResult = false;
        Timestamp now = new Timestamp((new Date()).getTime());
        Connection conn = null;
        PreparedStatement stmt = null, pst = null;
        JTAHandler trans = new JTAHandler();
        try{

            trans.begin();

            conn = XMIIDataSource.getConnection();

            String sqlQqury = "UPDATE XMII_TAG SET TAGALIAS=?, SERVERNAME=?, SERVERNAMESPACE=?, MODIFIED=?, MODIFIEDBY=?, LOCKEDBY=?, CHANGELISTID=?, TAGOPERATION=?, CATEGORYID=? WHERE ID=?";

            stmt = conn.prepareStatement(sqlQqury);

            stmt.setString(1, tag.getName());
            stmt.setString(2, tag.getServername());
            stmt.setString(3, tag.getServerNameSpace());
            stmt.setTimestamp(4, now);
            stmt.setString(5, username);
            stmt.setString(6, username);
            stmt.setLong(7, tag.getChangeListObj().getChangeListId());
            stmt.setString(8, tag.getTagOperation());
            stmt.setLong(9, tag.getCategoryId());
            stmt.setLong(10, tagId);
            stmt.executeUpdate();

            // When the data server changes, every metadata-bound property of the tag is cleared
            // and unbound by nulling PCOMETADATANAME. Per-item metadata values are ignored in that
            // case.
            if(isDataServerChanged){
                //Clear the metadata bound property values
                stmt.close();
                stmt = conn.prepareStatement("UPDATE XMII_TAGPROP SET PROPERTYVALUE = ?, PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ?, PCOMETADATANAME = ? WHERE TAGID = ? AND PCOMETADATANAME IS NOT NULL");
                // The value column always holds a serialized object, here an empty string, rather
                // than SQL NULL.
                stmt.setBytes(1, Utils.serializeObject(""));
                stmt.setString(2, null);
                stmt.setString(3, null);
                stmt.setString(4, null);
                stmt.setLong(5, tagId);
                stmt.executeUpdate();
            }else{
                if(metaDataList != null && metaDataList.size()>0){
                    Iterator<TagMetaData> iterator = metaDataList.iterator();
                    while(iterator.hasNext()){
                        TagMetaData metaData = iterator.next();
                        stmt.close();
                        stmt = conn.prepareStatement("UPDATE XMII_TAGPROP SET PROPERTYVALUE = ?, PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ? WHERE TAGID = ? AND PCOMETADATANAME = ?");
                        stmt.setBytes(1, Utils.serializeObject(metaData.getMetaDataValue()));
                        // Empty values, and values longer than 999 characters, keep only the
                        // serialized full value. Their searchable string columns are set to NULL.
                        // A 1000-character value is therefore not searchable by text.
                        if(StringUtil.isNullOrEmpty(metaData.getMetaDataValue()) || metaData.getMetaDataValue().length()>999){
                            stmt.setString(2, null);
                            stmt.setString(3, null);
                        }else{
                            stmt.setString(2, metaData.getMetaDataValue().trim());
                            stmt.setString(3, metaData.getMetaDataValue().trim().toUpperCase(Locale.ENGLISH));
                        }
                        stmt.setLong(4, tagId);
                        // Rows are matched by metadata name, so a name with no bound property
                        // updates nothing.
                        stmt.setString(5, metaData.getMetaDataName());
                        stmt.executeUpdate();
                    }
                }

            }

            //Insert change logs
            if(tag.getLogsList() != null && tag.getLogsList().size()>0){
                // Logs are written only when the list is non-empty, and in the same transaction as
                // the mapping.
                insertLogs(conn, tagId, tag.getLogsList(), username);
            }

            trans.commit();

            mapTagResult = true;
        } catch(ServiceLocatorException e){
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in mapToDataSource", e);
            throw e;
        } catch (IOException e) {
            // IOException comes from serializing the property value.
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } finally{
            XMIIDataSource.close(conn, stmt);
            XMIIDataSource.close(null, pst);
        }

        return mapTagResult;
    }

    /**
     * Same per-item metadata update as mapToDataSource, without changing the alias or server. Also
     * stamps modification data and the lock on the tag row.
     */
    public static boolean updateMetadataValuesForTag(Tag tag, List<TagMetaData> metaDataList, String username) throws SQLException
    {

        boolean metaDataValuesrefreshed = false;
        Timestamp now = new Timestamp((new Date()).getTime());
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try{

            trans.begin();

            conn = XMIIDataSource.getConnection();

            String sqlQqury = "UPDATE XMII_TAG SET MODIFIED=?, MODIFIEDBY=?, LOCKEDBY=?, CHANGELISTID=?, TAGOPERATION=? WHERE ID=?";

            stmt = conn.prepareStatement(sqlQqury);

            stmt.setTimestamp(1, now);
            stmt.setString(2, username);
            stmt.setString(3, username);
            stmt.setLong(4, tag.getChangeListObj().getChangeListId());
            stmt.setString(5, tag.getTagOperation());
            stmt.setLong(6, tag.getId());
            stmt.executeUpdate();


            if(metaDataList != null && metaDataList.size()>0){
                Iterator<TagMetaData> iterator = metaDataList.iterator();
                while(iterator.hasNext()){
                    TagMetaData metaData = iterator.next();
                    stmt.close();
                    stmt = conn.prepareStatement("UPDATE XMII_TAGPROP SET PROPERTYVALUE = ?, PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ? WHERE TAGID = ? AND PCOMETADATANAME = ?");
                    stmt.setBytes(1, Utils.serializeObject(metaData.getMetaDataValue()));
                    if(StringUtil.isNullOrEmpty(metaData.getMetaDataValue()) || metaData.getMetaDataValue().length()>999){
                        stmt.setString(2, null);
                        stmt.setString(3, null);
                    }else{
                        stmt.setString(2, metaData.getMetaDataValue().trim());
                        stmt.setString(3, metaData.getMetaDataValue().trim().toUpperCase(Locale.ENGLISH));
                    }
                    stmt.setLong(4, tag.getId());
                    stmt.setString(5, metaData.getMetaDataName());
                    stmt.executeUpdate();
                }
            }

            trans.commit();

            metaDataValuesrefreshed = true;
        } catch(ServiceLocatorException e){
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in mapToDataSource", e);
            throw e;
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } finally{
            XMIIDataSource.close(conn, stmt);
        }

        return metaDataValuesrefreshed;
    }

    /**
     * Clears alias and server fields for each tag and unbinds its metadata-bound properties, all
     * in one transaction.
     */
    public static boolean unmapFromDataSource(ArrayList<Tag> unmapTagsList, String username) throws SQLException
    {

        boolean unmapResult = false;
        Timestamp now = new Timestamp((new Date()).getTime());
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try{
            trans.begin();
            conn = XMIIDataSource.getConnection();

            int rowCount = 0;
            // rowCount is overwritten on each pass. The result therefore reflects only the last
            // tag's update. An empty list commits nothing and returns false.
            for(Tag tag: unmapTagsList){

                stmt = conn.prepareStatement("UPDATE XMII_TAG SET TAGALIAS=?, SERVERNAME=?, SERVERNAMESPACE=?, MODIFIED=?, MODIFIEDBY=?, TAGOPERATION=?, CHANGELISTID=?, LOCKEDBY=? WHERE ID=?");

                stmt.setString(1, null);
                stmt.setString(2, null);
                stmt.setString(3, null);
                stmt.setTimestamp(4, now);
                stmt.setString(5, username);
                stmt.setString(6, tag.getTagOperation());
                stmt.setLong(7, tag.getChangeListObj().getChangeListId());
                stmt.setString(8, tag.getLockedBy());
                stmt.setLong(9, tag.getId());
                rowCount = stmt.executeUpdate();
                stmt.close();

                //Clear the metadata bound property values
                stmt = conn.prepareStatement("UPDATE XMII_TAGPROP SET PROPERTYVALUE = ?, PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ?, PCOMETADATANAME = ? WHERE TAGID = ? AND PCOMETADATANAME IS NOT NULL");

                stmt.setBytes(1, Utils.serializeObject(""));
                stmt.setString(2, null);
                stmt.setString(3, null);
                stmt.setString(4, null);
                stmt.setLong(5, tag.getId());
                stmt.executeUpdate();
            }
            // True only when the last tag's row was found and updated.
            if(rowCount > 0){
                unmapResult = true;
            }
            trans.commit();
        }catch(ServiceLocatorException e){
            unmapResult = false;
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        }catch(SQLException e){
            trans.rollback();
            LOG.error("SQLException occurred in unmapFromDataSource", e);
            throw e;
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        }finally{
            XMIIDataSource.close(conn, stmt);
        }

        return unmapResult;
    }

     /**
	 * Update isInactive(dead) property of the given list of tags in 
	 * <code>XMII_TAG</code> and <code>XMII_TAG_ACT</code> tables.
	 * @param tags List of tags to be marked as dead.
	 * @param username user name of marking tags as dead.
	 * @return <code>true</code> if tags are successfully marked as dead 
	 * in the database, or <code>false</code> otherwise.
	 * @exception SQLException if a database access error occurs
	 */
	public static boolean markTagsAsDead(List<Tag> tags, String username) throws SQLException {

		boolean success = false;
		Timestamp now = new Timestamp((new Date()).getTime());
        Connection conn = null;
		PreparedStatement stmt = null, stmt1 = null;
		JTAHandler trans = new JTAHandler();
        try{
        	trans.begin();
        	conn = XMIIDataSource.getConnection();

        	Iterator<Tag> tagIter = tags.iterator();
        	stmt = conn.prepareStatement("UPDATE XMII_TAG SET ISINACTIVE=?, MODIFIED=?, MODIFIEDBY=? WHERE ID=?");
        	stmt1 = conn.prepareStatement("UPDATE XMII_TAG_ACT SET ISINACTIVE=?, MODIFIED=?, MODIFIEDBY=? WHERE ID=?");
        	while (tagIter.hasNext()) {
        		Tag tag = tagIter.next();
                // The inactive flag is stored as the string "true".
                stmt.setString(1, "true");
                stmt.setTimestamp(2, now);
                stmt.setString(3, username);
                stmt.setLong(4, tag.getId());

                stmt1.setString(1, "true");
                stmt1.setTimestamp(2, now);
                stmt1.setString(3, username);
                stmt1.setLong(4, tag.getId());

                stmt.executeUpdate();
                stmt1.executeUpdate();
			}
        	success = true;
        	trans.commit();
        } catch(ServiceLocatorException e){
            success = false;
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch(SQLException t) {
        	success = false;
        	trans.rollback();
        	// The original exception's stack trace is copied onto the new SQLException that is
        	// rethrown.
        	SQLException e = new SQLException(t.getMessage());
        	e.setStackTrace(t.getStackTrace());
        	throw e;
        } finally{
        	XMIIDataSource.close(conn, stmt);
        	XMIIDataSource.close(conn, stmt1);
        }

		return success;
	}

    /**
     * This method returns the tags config from DB to be enforced on MII nodes
     * Map of Server name has Map of Server Namespace and Map of List of tags.
     * Servername(Key) >> Servernamespace1(Key) >> Tag Alias 1(Key) >> List<Tag> Some tags are same but 
     * created in different namespaces
     * 
     * @return Map<String, Map<String, Map <String, List<Tag>>>>
     */
    public static Map<String, Map<String, Map<String, List<Tag>>>> getMappedTagsWithServers() throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Instantiate JTA Handler
        JTAHandler trans = new JTAHandler();

        Map<String, Map<String, Map<String, List<Tag>>>> mapServerNamespaceTagMap = new HashMap<String, Map<String, Map<String, List<Tag>>>>();

        try {
            // All rows are read inside one JTA transaction. It is committed only after every row
            // has been grouped.
            trans.begin();
            con = XMIIDataSource.getConnection();
            // Rows with a single-blank SERVERNAME are excluded. Rows with a NULL SERVERNAME are
            // also excluded, because in SQL a comparison with NULL is never true.
            String sqlQuery = "SELECT ID, TAGGROUPID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY, SERVERNAME, TAGALIAS, SERVERNAMESPACE, SRCHKEYWORDS, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, TAGOPERATION, CHANGELISTID,ISINACTIVE,CATEGORYID,ISCATEGORYSYNC,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG WHERE SERVERNAME <> ' '";
            ps = con.prepareStatement(sqlQuery);
            rs = ps.executeQuery();
            while (rs.next()) {
                // The tag is built from the whole row first. Columns 7 and 9 are read again here
                // only to key the maps.
                Tag tag = populateTag(rs);
                String serverName = rs.getString(7);
                String SERVERNAMESPACE = rs.getString(9);
                // A tag with no server namespace is grouped under its server name instead. For
                // example, server "S1" with an empty namespace is stored as S1 >> S1 >> alias.
                if (StringUtil.isNullOrEmpty(SERVERNAMESPACE)) {
                    SERVERNAMESPACE = serverName;
                }

                // This builds three nested levels: server, then namespace, then alias, then the
                // list of tags. Two rows with the same server, namespace and alias end up in the
                // same list. For example, rows (S1,N1,A) and (S1,N1,A) give S1 >> N1 >> A >>
                // [tag1, tag2].
                if (mapServerNamespaceTagMap.get(serverName) == null) {
                    Map<String, Map<String, List<Tag>>> mapNamespaceTagMap = new HashMap<String, Map<String, List<Tag>>>();
                    Map<String, List<Tag>> tagMap = new HashMap<String, List<Tag>>();
                    List<Tag> tagList = new ArrayList<Tag>();
                    tagList.add(tag);
                    tagMap.put(tag.getTagAlias(), tagList);
                    mapNamespaceTagMap.put(SERVERNAMESPACE, tagMap);
                    mapServerNamespaceTagMap.put(serverName, mapNamespaceTagMap);
                } else {
                    Map<String, Map<String, List<Tag>>> mapNamespaceTagMap = mapServerNamespaceTagMap
                            .get(serverName);
                    if (!mapNamespaceTagMap.containsKey(SERVERNAMESPACE)) {
                        Map<String, List<Tag>> tagMap = new HashMap<String, List<Tag>>();
                        List<Tag> tagList = new ArrayList<Tag>();
                        tagList.add(tag);
                        tagMap.put(tag.getTagAlias(), tagList);
                        mapNamespaceTagMap.put(SERVERNAMESPACE, tagMap);
                    } else {
                        Map<String, List<Tag>> tagMap = mapNamespaceTagMap.get(SERVERNAMESPACE);
                        if (!tagMap.containsKey(tag.getTagAlias())) {
                            List<Tag> tagList = new ArrayList<Tag>();
                            tagList.add(tag);
                            tagMap.put(tag.getTagAlias(), tagList);
                            mapNamespaceTagMap.put(SERVERNAMESPACE, tagMap);
                        } else {
                            List<Tag> tagList = tagMap.get(tag.getTagAlias());
                            tagList.add(tag);
                            tagMap.put(tag.getTagAlias(), tagList);
                        }
                    }
                    mapServerNamespaceTagMap.put(serverName, mapNamespaceTagMap);
                }
            } trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            // The new exception keeps the message and stack trace of the original. It does not
            // copy the SQLState, the vendor error code or the cause.
            SQLException e = new SQLException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        } finally {
            // Connection, statement and result set are closed on every path, including after a
            // rollback.
            XMIIDataSource.close(con, ps, rs);
        }
        // If no row matches, this returns an empty map, never null.
        return mapServerNamespaceTagMap;
    }

    /**
     * Get the list of propertysets associated with a tag from DB
     * 
     * @param tagId
     * @return List<CatalogObjectPropertySet>
     */
    public static List<CatalogObjectPropertySet> getPropertySetsForTag(long tagId) throws SQLException {

        ArrayList<CatalogObjectPropertySet> propSetList = new ArrayList<CatalogObjectPropertySet>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT a.PROPERTYSETID, b.NAME, b.DESCRIPTION, a.ISSYNC, a.CATEGORYID FROM XMII_TAG_PROPSET a,")
                    .append(" XMII_ETCPROPSETS b where a.PROPERTYSETID=b.ID and a.TAGID= ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagId);
            rs = pst.executeQuery();
            CatalogObjectPropertySet propSet = null;
            while (rs.next()) {
                // Each property set is tagged with owner type "Tag", which separates it from the
                // tag group sets built further down.
                propSet = new CatalogObjectPropertySet("Tag");
                propSet.setSetid(rs.getLong(1));
                propSet.setName(rs.getString(2));
                propSet.setDescription(rs.getString(3));
                String syncStatus = rs.getString(4);
                // Only "Y", in any case, marks a set as synchronized. NULL or any other value
                // counts as not synchronized.
                if ("Y".equalsIgnoreCase(syncStatus)) {
                    propSet.setSynchronized(true);
                } else {
                    propSet.setSynchronized(false);
                }
                // A NULL CATEGORYID is read as 0 by JDBC getLong.
                propSet.setAssociatedCategoryId(rs.getLong(5));
                propSetList.add(propSet);
            }

        } catch (ServiceLocatorException e) {
            // A datasource lookup failure is turned into SQLException, so callers handle a single
            // exception type.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertySetsForTag", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }


        return propSetList;
    }

    /**
     * Get the sync status of the property sets associated with a tag from DB
     * 
     * @param tagId
     * @return true if for all property set sync status is true, false if sync status is false for even one property set
     */
    public static boolean getPropertySetsSyncStatusForTag(long tagId) throws SQLException {
        // This starts as true, so a tag with no property sets reports as synchronized.
        boolean syncStatus = true;

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT ISSYNC FROM XMII_TAG_PROPSET where TAGID= ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagId);
            rs = pst.executeQuery();
            while (rs.next()) {
                String status = rs.getString(1);
                // Only an explicit "N", in any case, makes the result false. NULL or other values
                // leave it true. The loop stops at the first "N".
                if ("N".equalsIgnoreCase(status)) {
                    syncStatus = false;
                    break;
                }
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertySetsSyncStatusForTag", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return syncStatus;
    }

    /**
     * Get the sync status of the property sets associated with a tagGroup from DB
     * 
     * @param tagGroupId
     * @return true if for all property set sync status is true, false if sync status is false for even one property set
     */
    public static boolean getPropertySetsSyncStatusForTagGroup(long tagGroupId) throws SQLException {
        // This starts as true, so a tag group with no property sets reports as synchronized.
        boolean syncStatus = true;

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT ISSYNC FROM XMII_TG_PSET where TAGGROUPID= ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagGroupId);
            rs = pst.executeQuery();
            while (rs.next()) {
                String status = rs.getString(1);
                // The same rule as for tags applies: only "N" clears the status, and reading stops
                // at the first one.
                if ("N".equalsIgnoreCase(status)) {
                    syncStatus = false;
                    break;
                }
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertySetsSyncStatusForTagGroup", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return syncStatus;
    }

    /**
     * Get the list of propertysets associated with a tagGroup from DB
     * 
     * @param tagGroupId
     * @return List<CatalogObjectPropertySet>
     */
    public static List<CatalogObjectPropertySet> getPropertySetsForTagGroup(long tagGroupId)
            throws SQLException {

        List<CatalogObjectPropertySet> propSetList = new ArrayList<CatalogObjectPropertySet>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT a.PROPERTYSETID, b.NAME, b.DESCRIPTION, a.ISSYNC, a.CATEGORYID FROM XMII_TG_PSET a,")
                    .append(" XMII_ETCPROPSETS b where a.PROPERTYSETID=b.ID and a.TAGGROUPID= ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagGroupId);
            rs = pst.executeQuery();
            CatalogObjectPropertySet propSet = null;
            while (rs.next()) {
                // The owner type "TagGroup" separates these sets from tag property sets.
                propSet = new CatalogObjectPropertySet("TagGroup");
                propSet.setSetid(rs.getLong(1));
                propSet.setName(rs.getString(2));
                propSet.setDescription(rs.getString(3));
                String syncStatus = rs.getString(4);
                // Only "Y", in any case, counts as synchronized. NULL or any other value is false.
                if ("Y".equalsIgnoreCase(syncStatus)) {
                    propSet.setSynchronized(true);
                } else {
                    propSet.setSynchronized(false);
                }
                propSet.setAssociatedCategoryId(rs.getLong(5));
                propSetList.add(propSet);
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertySetsForTagGroup", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propSetList;

    }

    /**
     * Get the list of properties associated with a tag and property set from DB
     * 
     * @param tagId
     * @param propSetId
     * @return List<CatalogObjectProperty>
     */
    public static List<CatalogObjectProperty> getTagPropertiesForPropertySet(long tagId, long propSetId)
            throws SQLException {
        List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            // This is filtered by both the tag and the set id, so properties of the same tag in
            // other sets are excluded.
            pst = conn
                    .prepareStatement("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PCOMETADATANAME FROM XMII_TAGPROP where TAGID= ? AND PROPERTYSETID=?");
            pst.setLong(1, tagId);
            pst.setLong(2, propSetId);
            rs = pst.executeQuery();
            CatalogObjectProperty property = null;
            while (rs.next()) {
                property = new CatalogObjectProperty("Tag");
                property.setObjectId(tagId);
                property.setSetid(propSetId);
                property.setName(rs.getString(1));

                // PROPERTYVALUE holds a serialized Java object. A read failure or an unknown class
                // is rethrown as SQLException.
                property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
                property.setPropType(rs.getString(3));
                // A NULL PROPERTYDATATYPE is read as 0 by JDBC getShort before it is mapped to the
                // enum.
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                property.setPcoMetaDataName(rs.getString(5));
                // This runs one more lookup for every returned row, using the property name and
                // set id. Large sets therefore cost one query per property.
                property.setPropertyOldValue(PropertyDAO.getPropertyValue(property.getName(),
                        propSetId));
                propertiesList.add(property);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getTagPropertiesForPropertySet", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propertiesList;
    }

    /**
     * Get the list of properties associated with a tagGroup and property set from DB
     * 
     * @param tagGroupId
     * @param propSetId
     * @return List<CatalogObjectProperty>
     */
    public static List<CatalogObjectProperty> getTagGroupPropertiesForPropertySet(long tagGroupId, long propSetId)
            throws SQLException {
        List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlStatement = new StringBuffer();
            // PCOMETADATANAME is not selected here, so tag group properties never carry it.
            sqlStatement.append("SELECT PROPERTYNAME,PROPERTYVALUE,PROPERTYTYPE,PROPERTYDATATYPE FROM XMII_TG_PROP ");
            sqlStatement.append("WHERE PROPERTYSETID = ? AND TAGGROUPID = ?");
            pst = conn.prepareStatement(sqlStatement.toString());
            // The parameter order is set id first, then tag group id, which matches the WHERE
            // clause.
            pst.setLong(1, propSetId);
            pst.setLong(2, tagGroupId);
            rs = pst.executeQuery();
            CatalogObjectProperty property = null;
            while (rs.next()) {
                property = new CatalogObjectProperty("TagGroup");
                property.setObjectId(tagGroupId);
                property.setSetid(propSetId);
                property.setName(rs.getString(1));
                property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
                property.setPropType(rs.getString(3));
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                // This adds one more lookup per row, the same as for tag properties.
                property.setPropertyOldValue(PropertyDAO.getPropertyValue(property.getName(),
                        propSetId));
                propertiesList.add(property);
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getTagGroupPropertiesForPropertySet", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propertiesList;
    }

    /**
     * Get the properties of the given type, outside any property set, associated with a tag from DB
     * 
     * @param tagId
     * @param propType
     * @return List<CatalogObjectProperty>
     */
    public static List<CatalogObjectProperty> getPropertiesForTag(long tagId, String propType)
            throws SQLException {

        ArrayList<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            pst = conn
                    .prepareStatement("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PCOMETADATANAME FROM XMII_TAGPROP where TAGID= ? AND PROPERTYTYPE=? AND PROPERTYSETID <= ?");
            pst.setLong(1, tagId);
            pst.setString(2, propType);
            // PROPERTYSETID <= 0 selects properties that belong to no property set.
            pst.setLong(3, 0);
            rs = pst.executeQuery();
            CatalogObjectProperty property = null;
            while (rs.next()) {
                property = new CatalogObjectProperty("Tag");
                // No set id is assigned, because these properties belong to no property set.
                property.setObjectId(tagId);
                property.setName(rs.getString(1));
                property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
                property.setPropType(rs.getString(3));
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                property.setPcoMetaDataName(rs.getString(5));
                propertiesList.add(property);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getCommonPropertiesForTag", e);
            throw e;
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propertiesList;
    }

    /**
     * Get the properties associated with a tagGroup from DB
     * 
     * @param tagGroupId
     * @param propType
     * @return List<CatalogObjectProperty>
     */
    public static List<CatalogObjectProperty> getPropertiesForTagGroup(long tagGroupId, String propType)
            throws SQLException {
        List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlStatement = new StringBuffer();
            // Common Properties condition
            if (propType.equalsIgnoreCase(ETCTagPropertyType.STANDARD.getName())) {
                sqlStatement.append("SELECT TGP.PROPERTYNAME, TGP.PROPERTYVALUE, TGP.PROPERTYTYPE, TGP.PROPERTYDATATYPE, PROP.ID from XMII_TG_PROP TGP, XMII_ETCPROPERTIES PROP ");
                // This is an inner join on both name and set id. A tag group property with no
                // matching XMII_ETCPROPERTIES row is left out.
                sqlStatement.append("WHERE TGP.PROPERTYNAME = PROP.PROPERTYNAME AND TGP.PROPERTYSETID = PROP.PROPERTYSETID AND ");
                // Ordering by the definition ID keeps standard properties in their defined order.
                // PROP.ID is used only for this ordering and is not read into the result.
                sqlStatement.append("TGP.TAGGROUPID= ? AND TGP.PROPERTYTYPE=? AND TGP.PROPERTYSETID <= ? ORDER BY ID");
                pst = conn.prepareStatement(sqlStatement.toString());
                pst.setLong(1, tagGroupId);
                pst.setString(2, propType);
                // As for tags, a set id of 0 or below means the property is outside any property
                // set.
                pst.setLong(3, 0);
            }
            // Custom properties condition
            else if (propType.equalsIgnoreCase(ETCTagPropertyType.CUSTOM.getName())) {
                // Custom properties are not filtered by set id, so they are returned from every
                // set.
                sqlStatement.append("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE FROM XMII_TG_PROP ");
                sqlStatement.append("WHERE TAGGROUPID = ? AND PROPERTYTYPE = ?");
                pst = conn.prepareStatement(sqlStatement.toString());
                pst.setLong(1, tagGroupId);
                pst.setString(2, propType);
            }
            // The statement is prepared only in the two branches above.
            rs = pst.executeQuery();
            CatalogObjectProperty property = null;
            while (rs.next()) {
                property = new CatalogObjectProperty("TagGroup");
                property.setObjectId(tagGroupId);
                property.setName(rs.getString(1));
                // The value is deserialized from bytes. A failure surfaces as SQLException.
                property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
                property.setPropType(rs.getString(3));
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                propertiesList.add(property);
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertiesForTagGroup", e);
            throw e;
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propertiesList;
    }

    /**
     * Get the list of tags where the server+tagAlias is used
     * 
     * @param serverName
     * @param tagAlias
     * @return ArrayList<Tag>
     */
    public static ArrayList<Tag> getTagWhereUsedList(String serverName, String tagAlias)
            throws SQLException {
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            pst = conn
                    .prepareStatement("SELECT NAME, NAMESPACE from XMII_TAG WHERE SERVERNAME=? AND TAGALIAS=?");
            pst.setString(1, serverName);
            pst.setString(2, tagAlias);

            rs = pst.executeQuery();
            Tag tag = null;
            while (rs.next()) {
                // Only name and namespace are filled in. The other Tag fields keep their defaults.
                tag = new Tag();
                tag.setName(rs.getString(1));
                tag.setNamespace(rs.getString(2));
                tagList.add(tag);
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getTagWhereUsedList", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        // If the alias is not used anywhere, this returns an empty list.
        return tagList;
    }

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
					return populateTagGroup(rs);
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

	/**
	 * Check if a tag group with the specified namespace already exists
	 * @param tagGroupNewNameSpace
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagGroupDuplicate(String tagGroupNewNameSpace) throws SQLException, ETCValidationException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			String sqlQuery = "SELECT NAME FROM XMII_TAGGROUP WHERE NAMESPACE=?";
			stmt = conn.prepareStatement(sqlQuery);
			stmt.setString(1, tagGroupNewNameSpace);
			rs = stmt.executeQuery();
			// A matching row means a tag group with this namespace already exists
			if (rs.next()) {
				throw new ETCValidationException("XMSG_DUPLICATE_TAGGROUP");
			} // has NEXT Results
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());

		} catch (SQLException e) {
			LOG.error("SQLException occurred in isTagGroupDuplicate", e);
			throw e;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}
		return false;
	} // fn:isTagGroupDuplicate

	/**
	 * Persist the tags and tag groups under the specified element id
	 * @param selectedElementId
	 * @param tagGroup
	 * @param userName
	 * @param assocChangeListObj
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean persistTagGroupAndChildElements(long selectedElementId, TagGroup tagGroup,
				String userName, ChangeList assocChangeListObj) throws SQLException, ETCValidationException {

		boolean result = true;

		long tagGroupId = -1;

		Connection conn = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			recursivelyPersistChildElements(conn,selectedElementId,tagGroup,userName,assocChangeListObj);
			trans.commit();
		} catch ( ServiceLocatorException e) {
			result = false;
			throw new SQLException( "Unable to connect to datasource, "+ e.getMessage());
		} catch (SQLException t) {
			trans.rollback();
			throw t;
		} finally {
			XMIIDataSource.close(conn);
		}
		return result;
	}

	/**
	 * Depth-first walk: each group is inserted before its children so its new id can be handed
	 * down as their parent id. Any exception propagates unchanged to the caller, which owns the
	 * transaction.
	 */
	private static void recursivelyPersistChildElements(Connection conn, long selectedElmntId,
			TagGroup tagGroup, String userName,	ChangeList assocChangeListObj) throws SQLException, ETCValidationException {
		// First insert the tag group
		tagGroup.setParentId(selectedElmntId);
		long currTagGrpId = 0;

		tagGroup.setChangeListObj(assocChangeListObj);

		// The returned id, not tagGroup.getId(), becomes the parent for this group's children.
		currTagGrpId = insertTagGroup(conn,tagGroup,userName);

		// Now get list of children of the current tag group
		// Iterate through each child check if its a tag group if yes recursively call same function
		// along with the current tag group id as the parent id
		// else if its a tag, then make a call to insert tag method
		Collection<Object> tGrpChildren = tagGroup.getChildrenCollection();

		if(null != tGrpChildren)
		{
			Iterator<Object> iterator = tGrpChildren.iterator();
			while(iterator.hasNext())
			{
				Object currElmnt = iterator.next();

				if (currElmnt instanceof TagGroup) {
					TagGroup cTagGroup = (TagGroup) currElmnt;

					recursivelyPersistChildElements(conn,currTagGrpId,cTagGroup,userName,assocChangeListObj);

				} else { // Following done in else to avoid the class cast exception
					// Every child that is not a TagGroup is cast to Tag, so any other element type
					// in the collection throws ClassCastException here.
					Tag cTag = (Tag) currElmnt;
					cTag.setTagGroupId(currTagGrpId);
					cTag.setChangeListObj(assocChangeListObj);
					insertTag(conn,cTag,userName);
				}
			}
		}
	}

	/**
	 * Check if any tag(s) present in locked state for tag group id and user name
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagsPresentInLockedStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException {

		boolean result = true;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int countOfTagsLocked = 0;

		try {

			conn = XMIIDataSource.getConnection();

			String sql = null;
			// Counts tags directly in the given group whose LOCKEDBY differs from currentUser.
			// Rows with a null LOCKEDBY do not satisfy "<>" in SQL and are not counted.
			sql = "select count(*) from XMII_TAG where TAGGROUPID="+selectedElmntId +
				  " and LOCKEDBY <> ?";

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, currentUser);
			rs = stmt.executeQuery();

			// count(*) yields exactly one row, so this loop reads a single value.
			while (rs.next()) {
				countOfTagsLocked =  rs.getInt(1);
			}

			// check if we have anything changes on it. if not return false;
			if (countOfTagsLocked > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (ServiceLocatorException e) {
			String errMsg = "Unable to connect to datasource, "+ e.getMessage();
            LOG.error(errMsg);
			throw new SQLException (errMsg);
		} catch (SQLException t) {
            LOG.error("SQL Exception occured in isTagsPresentInLockedStateForTagGroup");
			throw t;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}

		return result;
	} // fn:isTagsPresentInLockedStateForTagGroup

	/**
	 * Check if any tag is present with its operation set to delete
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagsPresentInDeleteStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException {

		boolean result = true;

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int countOfTagsLocked = 0;

		try {

			conn = XMIIDataSource.getConnection();

			String sql = null;
			// This count covers every tag in the table; neither selectedElmntId nor currentUser is
			// used.
			sql = "select count(*) from XMII_TAG where TAGOPERATION='"+ETCOperations.DELETE.getName()+"'";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				countOfTagsLocked =  rs.getInt(1);
			}

			// check if we have anything changes on it. if not return false;
			if (countOfTagsLocked > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (ServiceLocatorException e) {
			String errorMsg = "Unable to connect to datasource, "+ e.getMessage();
			throw new SQLException (errorMsg);
		} catch (SQLException t) {
            LOG.error("SQLException in isTagsPresentInDeleteStateForTagGroup");
			throw t;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}

		return result;
	} // fn:isTagsPresentInDeleteStateForTagGroup

	/**
	 * Check if any tag group(s) present in locked state under tag group with selectedElmntId for user with currentUser
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagGroupsPresentInLockedStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException {

		boolean result = true;

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int countOfTagsLocked = 0;

		try {

			conn = XMIIDataSource.getConnection();

			String sql = null;
			// Only direct child groups of the given id are checked, not deeper descendants.
			sql = "select count(*) from XMII_TAGGROUP where PARENTID="+selectedElmntId +
				  " and LOCKEDBY <> ?";

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, currentUser);
			rs = stmt.executeQuery();

			while (rs.next()) {
				countOfTagsLocked =  rs.getInt(1);
			}

			// check if we have anything changes on it. if not return false;
			if (countOfTagsLocked > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (ServiceLocatorException e) {
			String errorMsg = "Unable to connect to datasource, "+ e.getMessage();
			throw new SQLException (errorMsg);
		} catch (SQLException t) {
            LOG.error("SQLException in isTagGroupsPresentInLockedStateForTagGroup");
			throw t;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}

		return result;
	} // fn: isTagGroupsPresentInLockedStateForTagGroup

	/**
	 * Check if any tag group is present with its operation set to delete
	 * @param selectedElmntId
	 * @param currentUser
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isTagGroupsPresentInDeleteStateForTagGroup(long selectedElmntId, String currentUser) throws SQLException {

		boolean result = true;

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int countOfTagsLocked = 0;

		try {

			conn = XMIIDataSource.getConnection();

			String sql = null;
			// Counts delete-marked groups across the whole table; the parameters are not used.
			sql = "select count(*) from XMII_TAGGROUP where TAGGROUPOPERATION='"+ETCOperations.DELETE.getName()+"'";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				countOfTagsLocked =  rs.getInt(1);
			}

			// check if we have anything changes on it. if not return false;
			if (countOfTagsLocked > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (ServiceLocatorException e) {
			String errorMsg = "Unable to connect to datasource, "+ e.getMessage();
			throw new SQLException (errorMsg);
		} catch (SQLException t) {
            LOG.error("SQLException in isTagGroupsPresentInLockedStateForTagGroup");
			throw t;
		} finally {
			// close our resultset, statements and connection.
			XMIIDataSource.close(conn,stmt, rs);
		}

		return result;
	} // fn: isTagGroupsPresentInDeleteStateForTagGroup

	/**
	 * Mark the child elements of the tag group with the given namespace for delete
	 * @param selectedTagGrpNameSpace
	 * @param userName
	 * @param dfltChngListId
	 * @param isAuthCheckRequired
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean markChildElementsForDelete(String selectedTagGrpNameSpace,String userName, long dfltChngListId, boolean isAuthCheckRequired) throws SQLException, ETCValidationException {

		boolean result = true;

		JTAHandler trans = new JTAHandler();

		// The map is loaded before the transaction begins, so the read is not part of the
		// rolled-back work; a null map would fail at the next line.
		HashMap<Long,List<Object>> childElmnts = getTagsAndTagGroupsForExport(selectedTagGrpNameSpace,isAuthCheckRequired);
		childElmnts.keySet();

		try {
			trans.begin();

			Collection<List<Object>> allChildElements = childElmnts.values();
			Iterator iterator = allChildElements.iterator();
			while(iterator.hasNext()){
				List<Object> currChildElmntColln = (List<Object>)iterator.next();
				Iterator itr = currChildElmntColln.iterator();
				while(itr.hasNext()){
					Object currChildElmnt = itr.next();
					if (currChildElmnt instanceof TagGroup) {
						TagGroup tagGrp = (TagGroup)currChildElmnt;
						// ROOT node should never be deleted, irrespective of its state
						if(tagGrp.getId() != 1) {
							// mark a tag grp for delete
							if(tagGrp.getStatus(userName) != 0 ) {
								markTagGroupForDelete(tagGrp.getId(),dfltChngListId,userName);
							} else {
								trans.rollback();
								throw new ETCValidationException("Delete cannot be performed since the TagGroup is in checked-out state.");
							}

						}
					} else if (currChildElmnt instanceof Tag) {
						Tag tag = (Tag)currChildElmnt;
						// Mark a tag for delete
						if(tag.getStatus(userName) != 0 ) {
							markTagForDelete(tag.getId(),dfltChngListId,userName);
						} else {
							trans.rollback();
							throw new ETCValidationException("Delete cannot be performed since the Tag is in checked-out state.");
						}
					}
				}
			}
			trans.commit();
		}catch (ServiceLocatorException ex) {
			throw new SQLException (ex.getMessage());
		}catch (SQLException ex) {
			trans.rollback();
			result = false;
			throw ex;
		}

		return result;
	}

	/**
	 * Paste the tags into database
	 * @param con
	 * @param tagsList
	 * @param isPaste
	 * @param username
	 * @throws SQLException
	 */
	private static void pasteTags(Connection con, List<Tag> tagsList, boolean isPaste, String username) throws SQLException, ETCValidationException {
		try {
			String finalNameSpace = null;
			if (tagsList != null && tagsList.size() > 0) {
				List<CatalogObjectPropertySet> tagStandardProperties = null;
				for (Tag tag : tagsList) {

					// With isPaste, custom properties, standard property sets with their
					// properties, and translations are loaded from the stored source tag by its id
					// before the copy is inserted.
					if (isPaste) {
						tag.setCustomPropertiesList(ETCDAO.
								getPropertiesForTag(tag.getId(), ETCTagPropertyType.CUSTOM.getValue()));
						tagStandardProperties = ETCDAO.getPropertySetsForTag(tag.getId());
						int index = 0;
						List<CatalogObjectProperty> properties = null;
						for (CatalogObjectPropertySet propSet : tagStandardProperties) {
							index = tagStandardProperties.indexOf(propSet);
							properties = ETCDAO.getTagPropertiesForPropertySet(tag.getId(), propSet.getSetid());
							propSet.setPropertiesList(properties);
							tagStandardProperties.set(index, propSet);
						}
						tag.setStandardPropSetList(tagStandardProperties);

						if (tag.getDescription() != null) {
							tag.setTranslateMap(ETCDAO.
									getTranslations("Tag:" + tag.getId()));
						}
					}
					finalNameSpace = tag.getNamespace();
					// The parent namespace is everything before the last "/", so "A/B/T" looks up
					// "A/B". A namespace with no "/" makes lastIndexOf return -1 and substring
					// throws StringIndexOutOfBoundsException.
					TagGroup parent = getParentDetails(con, finalNameSpace.
							substring(0,
									  finalNameSpace.lastIndexOf("/")));
					// The parent's getParentId() result, as returned by getParentDetails, is
					// stored as this tag's group id.
					tag.setTagGroupId(parent.getParentId());
					// A tag whose namespace already exists is skipped silently instead of failing
					// the paste.
					if (!isTagDuplicate(tag.getNamespace())) {
						ETCDAO.insertTag(con, tag, username);
					}
				}
			}
		} catch (SQLException e) {
            LOG.error("SQLException occurred in pasteTags", e);
			throw e;
		}
	}

	/**
	 * Paste the tag groups into database
	 * @param con
	 * @param tagGroupList
	 * @param username
	 * @throws SQLException
	 */
	private static void pasteTagGroups(Connection con, List<TagGroup> tagGroupList, String username) throws SQLException, ETCValidationException {
		try {
			String finalNameSpace = null;
			if (tagGroupList != null && tagGroupList.size() > 0) {
				for (TagGroup tagGroup : tagGroupList) {
					finalNameSpace = tagGroup.getNamespace();
					TagGroup parent = getParentDetails(con, finalNameSpace.
						substring(0,
								  finalNameSpace.lastIndexOf("/")));
					LOG.debug("Renaming: " + finalNameSpace + "\n");
					tagGroup.setParentId(parent.getParentId());
					LOG.debug(parent);
					finalNameSpace = null;
					if (tagGroup.getDescription() != null) {
						tagGroup.setTranslateMap(ETCDAO.
								getTranslations("Group:" + tagGroup.getId()));
					}
					// isTagGroupDuplicate never returns true; it throws ETCValidationException for
					// an existing namespace, so one duplicate group aborts and rolls back the
					// whole paste rather than being skipped.
					if (!isTagGroupDuplicate(tagGroup.getNamespace())) {
						insertTagGroup(con, tagGroup, username);
						// Node admin and authorization rows are only written when the group
						// carries a real id after insert; -1 means no id.
						if(tagGroup.getId() != -1) {
							NodeAdminDAO.insertNodeAdmin(tagGroup);
							TagGroupAuthorizationDAO.insertTagGroupAuthorization(tagGroup);
						}
					}
				}
			}
		} catch (SQLException e) {
            LOG.error("SQLException occurred in pasteTagGroups", e);
			throw e;
		}
	}

	/**
	 * Paste the elements into database
	 * @param tagsList
	 * @param tagGroupList
	 * @param isPaste
	 * @param username
	 * @throws SQLException
	 */
	public static boolean pasteElements(List<Tag> tagsList, List<TagGroup> tagGroupList,
										boolean isPaste, String username) throws SQLException, ETCValidationException {
		boolean isPasteSuccessful = false;
		JTAHandler trans = new JTAHandler();
		Connection con = null;
		try {

			trans.begin();

			con = XMIIDataSource.getConnection();
			if (tagGroupList != null && tagGroupList.size() > 0) {
				pasteTagGroups(con, tagGroupList, username);
			}

			if (tagsList != null && tagsList.size() > 0) {
				pasteTags(con, tagsList, isPaste, username);
			}
			isPasteSuccessful = true;
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException(
					"Unable to connect to datasource, "
					+ e.getMessage());
        } catch (ETCValidationException e) {
			trans.rollback();
            throw e;
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(con);
		}

		return isPasteSuccessful;

	}

	/**
	 * Insert the property set into database with the specified tag id
	 * @param conn
	 * @param tagId
	 * @param propSet
	 * @throws SQLException
	 */
	public static final void insertTagPropSet(Connection conn, long tagId, PropertySet propSet)
											  throws SQLException {
		PreparedStatement pstmt = null;
		CatalogObjectPropertySet catPropSet = (CatalogObjectPropertySet)propSet;
		try {

			// prepare a preparedstatement and persist the property set associated with the tag
			pstmt = conn.prepareStatement(
					"INSERT INTO XMII_TAG_PROPSET (TAGID,PROPERTYSETID,ISSYNC,CATEGORYID) VALUES (?,?,?,?)");
			pstmt.setLong(1, tagId);
			pstmt.setLong(2, catPropSet.getSetid());
			// ISSYNC is stored as "Y" or "N", never null.
			if(catPropSet.isSynchronized()){
				// Y indicates the property set is sync, hence should be sync-ed with
				// the assoc property set during pull operation
				pstmt.setString(3, "Y");
			}else {
				// N indicates the property set is NOT sync, hence should not be sync-ed with
				// the assoc property set during pull operation
				pstmt.setString(3, "N");
			}
			pstmt.setLong(4, catPropSet.getAssociatedCategoryId());
			pstmt.executeUpdate();

		} finally {
			XMIIDataSource.close(null, pstmt);
		} // finally
	} // fn:insertTagPropSet

	/**
	 * Runs the insert in its own transaction and rolls back on SQL failure.
	 */
	public static final void insertTagPropSet(long tagId, PropertySet tagPropSet) throws SQLException {
		Connection conn = null;

		//step 1 - begin through JTAHandler
		JTAHandler trans = new JTAHandler();

		try {
			//step2 - begin the transactions
			trans.begin();

			//step 3 - Get the datasource connection
			conn = XMIIDataSource.getConnection();
			insertTagPropSet(conn, tagId, tagPropSet);
			//commit the transaction if the insertTagPropSet call is successful.
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
								   + e.getMessage());
		} catch (SQLException e) {
			//throw the SQLException
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}
	}

	public static final void insertTagGroupPropSet(Connection conn, long tagGroupId, PropertySet propSet)
												   throws SQLException {
		PreparedStatement pstmt = null;
		CatalogObjectPropertySet catPropertySet = null;
		// Unlike the tag variant, a plain PropertySet is accepted and wrapped instead of cast.
		if(propSet instanceof CatalogObjectPropertySet){
			catPropertySet = (CatalogObjectPropertySet)propSet;
		}else{
			catPropertySet = new CatalogObjectPropertySet(propSet);
		}
		try {

			// prepare a preparedstatement and persist the property set associated with the tag group
			pstmt = conn.prepareStatement(
					"INSERT INTO XMII_TG_PSET (TAGGROUPID, PROPERTYSETID, ISSYNC, CATEGORYID) VALUES (?,?,?,?)");
			//step 1 - fill in the tag group id
			pstmt.setLong(1, tagGroupId);
			// step 2- fill in the property set id
			pstmt.setLong(2, catPropertySet.getSetid());
			// step 3 - fill in the synchronization status details.
			if(catPropertySet.isSynchronized()){
				// Y indicates the property set is sync, hence should be sync-ed with
				// the assoc property set during pull operation
				pstmt.setString(3, "Y");
			}else {
				// N indicates the property set is NOT sync, hence should not be sync-ed with
				// the assoc property set during pull operation
				pstmt.setString(3, "N");
			}
			pstmt.setLong(4, catPropertySet.getAssociatedCategoryId());

			//step 4 - Execute the update.
			pstmt.executeUpdate();

		} finally {
			XMIIDataSource.close(null, pstmt);
		} // finally
	} // fn:insertTagGroupPropSet

	public static final void insertTagGroupPropSet(long tagGroupId, PropertySet tagGroupPropSet)
												   throws SQLException {
		Connection conn = null;

		//step 1 - begin through JTAHandler
		JTAHandler trans = new JTAHandler();

		try {
			//step2 - begin the transactions
			trans.begin();

			//step 3 - Get the datasource connection
			conn = XMIIDataSource.getConnection();
			insertTagGroupPropSet(conn, tagGroupId, tagGroupPropSet);
			//commit the transaction if the insertTagGroupPropSet call is successful.
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "
								   + e.getMessage());
		} catch (SQLException e) {
			//throw the SQLException
			trans.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn);
		}
	}

	public static final void deleteTagPropertySet(long tagId,
			PropertySet tagPropSet, boolean isDeleteAllProperties) throws SQLException {

		PreparedStatement pstmt = null;
		Connection conn = null;
        //step 1 - begin through JTAHandler
		JTAHandler trans = new JTAHandler();
		try {
		  //step2 - begin the transactions
		  trans.begin();

		  //step 3 - Get the datasource connection
		  conn = XMIIDataSource.getConnection();
		  pstmt = conn.prepareStatement(
			  "DELETE FROM XMII_TAG_PROPSET WHERE TAGID = ? AND PROPERTYSETID = ?");
		  //step 1 - fill in the tag id
		  pstmt.setLong(1, tagId);
		  // step 2- fill in the property set id
		  pstmt.setLong(2, tagPropSet.getSetid());
		  //step 3 - Execute the update.
		  pstmt.executeUpdate();
		  // The statement is closed early because updateTagPropertySet runs inside the same
		  // transaction; the finally close then acts on an already closed statement.
		  pstmt.close();

		  // A null second argument is passed along with the set's own property list;
		  // isDeleteAllProperties decides how much of that list is removed.
		  updateTagPropertySet(tagId, null, (List<CatalogObjectProperty>) tagPropSet.getPropertiesList(), isDeleteAllProperties);
		  trans.commit();
		}catch (ServiceLocatorException e) {
		  throw new SQLException("Unable to connect to datasource, "
								 + e.getMessage());
		}catch (SQLException e) {
		  //throw the SQLException
		  trans.rollback();
		  throw e;
		}finally {
		  //step 3 - Clean up the JDBC
		  XMIIDataSource.close(conn, pstmt);
		}


	}// fn:deleteTagPropertySet

	public static final void deleteTagGroupPropertySet(long groupID,
			CatalogObjectPropertySet tagGroupPropSet, boolean isDeleteAllProperties)
			throws SQLException {

		PreparedStatement pstmt = null;

        Connection conn = null;
        //step 1 - begin through JTAHandler
        JTAHandler trans = new JTAHandler();
        try {
          //step2 - begin the transactions
          trans.begin();

          //step 3 - Get the datasource connection
          conn = XMIIDataSource.getConnection();
          pstmt = conn.prepareStatement(
              "DELETE FROM XMII_TG_PSET WHERE TAGGROUPID = ? AND PROPERTYSETID = ?");
          //step 1 - fill in the tag group id
          pstmt.setLong(1, groupID);

          // step 2- fill in the property set id
          pstmt.setLong(2, tagGroupPropSet.getSetid());

          //step 3 - Execute the update.
          pstmt.executeUpdate();
          pstmt.close();

          // The trailing false is passed through unchanged; its meaning is defined by
          // updateTagGroupPropertySet.
          updateTagGroupPropertySet(groupID, null, tagGroupPropSet.getPropertiesList(), isDeleteAllProperties,false);

          trans.commit();
        }catch (ServiceLocatorException e) {
          throw new SQLException("Unable to connect to datasource, "
                                 + e.getMessage());
        }catch (SQLException e) {
          //throw the SQLException
          trans.rollback();
          throw e;
        }finally {
          //step 3 - Clean up the JDBC
          XMIIDataSource.close(conn, pstmt);
        } // finally
	} // fn:deleteTagGroupPropertySet

    /**
     * to update the propertyset of the tag; the properties are stored again with their values cleared
     * 
     * @param tag_id
     *            tag_id
     * @param tagPropSet
     *            tagPropSet
     * @throws SQLException
     */
    public static final void updateTagPropertySet(long tag_id, PropertySet tagPropSet,
            List<CatalogObjectProperty> toBeDeletedProperties, boolean isDeleteAllProperties)
            throws SQLException {

        PreparedStatement pstmt = null;
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        try {

            // The transaction is begun before the connection is fetched so that all statements
            // below enlist in it.
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // A null list skips all deletes; an empty list still runs the delete-all branch,
            // unlike the tag group variant, which needs at least one entry.
            if (toBeDeletedProperties != null) {
                if (isDeleteAllProperties) {
                    pstmt = conn
                            .prepareStatement("DELETE FROM XMII_TAGPROP WHERE TAGID = ? AND PROPERTYSETID = ?");
                    pstmt.setLong(1, tag_id);
                    if (toBeDeletedProperties.size() > 0) {
                        // Every entry is assumed to share one property set; only the first entry's
                        // set id selects which rows are wiped.
                        CatalogObjectProperty prop = toBeDeletedProperties.get(0);
                        pstmt.setLong(2, prop.getSetid());
                    } else {
                        // With no explicit properties to delete, the set id falls back to the
                        // property set passed in, so tagPropSet must be non-null on this path or
                        // the call throws.
                        pstmt.setLong(2, tagPropSet.getSetid());
                    }
                    pstmt.executeUpdate();
                    pstmt.close();
                } else {
                    pstmt = conn
                            .prepareStatement("DELETE FROM XMII_TAGPROP WHERE TAGID = ? AND PROPERTYSETID = ? AND PROPERTYNAME = ?");
                    for (Property tagProp : toBeDeletedProperties) {
                        pstmt.setLong(1, tag_id);
                        pstmt.setLong(2, tagProp.getSetid());
                        pstmt.setString(3, tagProp.getName());
                        pstmt.executeUpdate();
                    }
                    pstmt.close();
                }
            }

            if (tagPropSet != null) {
                // The sync flag is stored as "Y" or "N" and is updated before the properties are
                // re-inserted, within the same transaction.
                pstmt = conn.prepareStatement("UPDATE XMII_TAG_PROPSET SET ISSYNC=? WHERE TAGID=? AND PROPERTYSETID=?");
                // The cast requires tagPropSet to be a CatalogObjectPropertySet; any other
                // PropertySet throws ClassCastException, which is not caught here.
                if (((CatalogObjectPropertySet) tagPropSet).isSynchronized()) {
                    pstmt.setString(1, "Y");
                } else {
                    pstmt.setString(1, "N");

                }
                pstmt.setLong(2, tag_id);
                pstmt.setLong(3, tagPropSet.getSetid());
                pstmt.executeUpdate();
                pstmt.close();

                if (tagPropSet.getPropertiesList().size() > 0) {
                    // The unchecked cast assumes the set holds only CatalogObjectProperty entries;
                    // a different element type fails inside the loop.
                    List<CatalogObjectProperty> propList = (List<CatalogObjectProperty>) tagPropSet.getPropertiesList();
                    for (Property property : propList) {
                        // Values are cleared on the caller's own property objects before the
                        // insert, so the caller sees them nulled after this returns, even if the
                        // transaction later rolls back.
                        property.setValue(null);
                    }
                    insertTagProperties(conn, tag_id, (List) tagPropSet.getPropertiesList());
                }
            }

            trans.commit();
        } catch (ServiceLocatorException e) {

            // A lookup failure here is rethrown without a rollback, though the transaction was
            // already begun.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            // Any SQL failure rolls back the deletes, the flag update and the inserts together, so
            // the set is never left half rewritten.
            trans.rollback();
            throw (e);
        } finally {
            // Only the last statement is closed here; earlier ones were closed as each step
            // finished.
            XMIIDataSource.close(conn, pstmt);
        }
    }

    /**
     * to update the tag group property set
     * 
     * @param tag_group_id
     *            tag_group_id
     * @param groupPropSet
     *            groupPropSet
     * @param retainPropertyValue
     * @throws SQLException
     */
    public static final void updateTagGroupPropertySet(long tag_group_id, CatalogObjectPropertySet groupPropSet,
            List<CatalogObjectProperty> toBeDeletedProperties, boolean isDeleteAllProperties, boolean retainPropertyValue)
            throws SQLException {

        PreparedStatement pstmt = null;
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        try {

            trans.begin();
            conn = XMIIDataSource.getConnection();
            // Deletes run only for a non-empty list, so isDeleteAllProperties alone never clears a
            // group's properties; the set id comes from the first entry.
            if ((toBeDeletedProperties != null) && (toBeDeletedProperties.size() > 0)) {
                if (isDeleteAllProperties) {
                    CatalogObjectProperty group = toBeDeletedProperties.get(0);
                    pstmt = conn
                            .prepareStatement("DELETE FROM XMII_TG_PROP WHERE TAGGROUPID = ? AND PROPERTYSETID = ?");
                    pstmt.setLong(1, tag_group_id);
                    pstmt.setLong(2, group.getSetid());
                    pstmt.executeUpdate();
                    pstmt.close();
                } else {
                    pstmt = conn
                            .prepareStatement("DELETE FROM XMII_TG_PROP WHERE TAGGROUPID = ? AND PROPERTYSETID = ? AND PROPERTYNAME = ?");
                    for (CatalogObjectProperty group : toBeDeletedProperties) {
                        pstmt.setLong(1, tag_group_id);
                        pstmt.setLong(2, group.getSetid());
                        pstmt.setString(3, group.getName());
                        pstmt.executeUpdate();
                    }
                    pstmt.close();
                }
            }

            if (groupPropSet != null) {
                pstmt = conn
                        .prepareStatement("UPDATE XMII_TG_PSET SET ISSYNC=? WHERE TAGGROUPID=? AND PROPERTYSETID=?");
                if (groupPropSet.isSynchronized()) {
                    pstmt.setString(1, "Y");
                } else {
                    pstmt.setString(1, "N");
                }
                pstmt.setLong(2, tag_group_id);
                pstmt.setLong(3, groupPropSet.getSetid());
                pstmt.executeUpdate();
                pstmt.close();

                if (groupPropSet.getPropertiesList().size() > 0) {
                    List<CatalogObjectProperty> propList = groupPropSet.getPropertiesList();
                    // When retainPropertyValue is true the current values are written back as they
                    // are; otherwise they are nulled on the caller's objects, as for tags.
                    if (!retainPropertyValue) {
                        for (Property property : propList) {
                            property.setValue(null);
                        }
                    }
                    insertTagGroupProperties(conn, tag_group_id, (List) groupPropSet.getPropertiesList());
                }
            }

            trans.commit();
        } catch (ServiceLocatorException e) {

            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw (e);
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
    }

    /**
     * to check if a category level is used by any tag group
     * @param tagGroupTypeId
     * @return boolean value
     * @throws SQLException
     */
    public static boolean isCategoryLevelUsed(long tagGroupTypeId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isExists = false;
        try {
            conn = XMIIDataSource.getConnection();
            // Only the existence of a row matters, so reading stops at the first match.
            stmt = conn.prepareStatement("SELECT CATEGORYID FROM XMII_TAGGROUP WHERE CATEGORYID=?");
            stmt.setLong(1, tagGroupTypeId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                isExists = true;
            } else {
                isExists = false;
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return isExists;
    }

    /**
     * method to get the where used list of tag/tag group for a given propertyset id
     * @param propertySetId
     * @return returns List<Object> - which can be of type Tag/TagGroup Object
     * @throws SQLException
     */
    public static final List<Object> getPropertySetWhereUsedList(long propertySetId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Object> list = new ArrayList<Object>();

        try {
            conn = XMIIDataSource.getConnection();

            StringBuffer tagSQL = new StringBuffer();
            // Tags come first in the result, followed by tag groups; callers tell them apart with
            // instanceof.
            tagSQL.append("SELECT a.ID, a.NAME, a.NAMESPACE,a.ISINACTIVE,a.LOCKEDBY,a.TAGOPERATION,a.CHANGELISTID  ")
                    .append("FROM XMII_TAG a, XMII_TAG_PROPSET b ").append("WHERE a.ID = b.TAGID AND b.PROPERTYSETID =?");

            stmt = conn.prepareStatement(tagSQL.toString());
            stmt.setLong(1, propertySetId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Tag tag = new Tag();
                tag.setId(rs.getLong(1));
                tag.setName(rs.getString(2));
                tag.setNamespace(rs.getString(3));
                // ISINACTIVE is read with Boolean.parseBoolean, so only the text "true" in any
                // case gives an inactive tag; "Y" or null both give false.
                tag.setInactive(Boolean.parseBoolean(rs.getString(4)));
                tag.setLockedBy(rs.getString(5));
                tag.setTagOperation(rs.getString(6));
                // Each row fetches its change list with a separate call, so a large result means
                // one extra lookup per row.
                ChangeList changeListObj = ETCChangeListManager.getChangeList(rs.getLong(7));
                tag.setChangeListObj(changeListObj);
                list.add(tag);
            }
            // The first statement and result set are closed while the connection is kept open for
            // the tag group query; the finally block then closes the second statement and the
            // connection.
            XMIIDataSource.close(null, stmt, rs);

            StringBuffer tagGroupSQL = new StringBuffer();
            tagGroupSQL
                    .append("SELECT a.ID, a.NAME, a.NAMESPACE, a.LOCKEDBY, a.TAGGROUPOPERATION, a.CHANGELISTID  ")
                    .append("FROM XMII_TAGGROUP a, XMII_TG_PSET b ").append("WHERE a.ID = b.TAGGROUPID AND b.PROPERTYSETID =?");

            stmt = conn.prepareStatement(tagGroupSQL.toString());
            stmt.setLong(1, propertySetId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                TagGroup group = new TagGroup();
                group.setId(rs.getLong(1));
                group.setName(rs.getString(2));
                group.setNamespace(rs.getString(3));
                group.setLockedBy(rs.getString(4));
                group.setTagGroupOperation(rs.getString(5));
                ChangeList changeListObj = ETCChangeListManager.getChangeList(rs.getLong(6));
                group.setChangeListObj(changeListObj);
                list.add(group);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;

    }

    /**
     * method to get the where used list of tag/tag group for a given category id
     * @param categoryID
     * @return  returns List<Object> - which can be of type Tag/TagGroup Object
     * @throws SQLException
     */
    public static final List<Object> getCategoryWhereUsedList(long categoryID) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Object> list = new ArrayList<Object>();

        try {
            conn = XMIIDataSource.getConnection();

            StringBuffer tagSQL = new StringBuffer();
            tagSQL.append("SELECT a.ID, a.NAME, a.NAMESPACE,a.ISINACTIVE,a.LOCKEDBY,a.TAGOPERATION,a.CHANGELISTID  ")
                    .append("FROM XMII_TAG a ").append("WHERE a.CATEGORYID = ?");

            stmt = conn.prepareStatement(tagSQL.toString());
            stmt.setLong(1, categoryID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Tag tag = new Tag();
                tag.setId(rs.getLong(1));
                tag.setName(rs.getString(2));
                tag.setNamespace(rs.getString(3));
                tag.setInactive(Boolean.parseBoolean(rs.getString(4)));
                tag.setLockedBy(rs.getString(5));
                tag.setTagOperation(rs.getString(6));
                ChangeList changeListObj = ETCChangeListManager.getChangeList(rs.getLong(7));
                tag.setChangeListObj(changeListObj);
                list.add(tag);
            }
            // The same close-and-reuse pattern as the property set lookup; the connection stays
            // open for the second query.
            XMIIDataSource.close(null, stmt, rs);

            StringBuffer tagGroupSQL = new StringBuffer();
            tagGroupSQL
                    .append("SELECT a.ID, a.NAME, a.NAMESPACE, a.LOCKEDBY, a.TAGGROUPOPERATION, a.CHANGELISTID  ")
                    .append("FROM XMII_TAGGROUP a ").append("WHERE a.CATEGORYID =?");

            stmt = conn.prepareStatement(tagGroupSQL.toString());
            stmt.setLong(1, categoryID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                TagGroup group = new TagGroup();
                group.setId(rs.getLong(1));
                group.setName(rs.getString(2));
                group.setNamespace(rs.getString(3));
                group.setLockedBy(rs.getString(4));
                group.setTagGroupOperation(rs.getString(5));
                ChangeList changeListObj = ETCChangeListManager.getChangeList(rs.getLong(6));
                group.setChangeListObj(changeListObj);
                list.add(group);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;

    }

    /**
     * Method to update tag when a property set is updated
     * @param tag
     * @param userName
     * @throws SQLException
     */
    public static void updateTagForPropertySetCascading(Tag tag, String userName) throws SQLException {

        Connection conn = null;
        // The modification time is taken when the method starts, before the connection is
        // obtained.
        Timestamp now = new Timestamp((new Date()).getTime());
        PreparedStatement stmt = null;

        try {

            conn = XMIIDataSource.getConnection();
            // This runs without a JTA transaction, so the update commits on its own, outside any
            // batch of cascading updates.
            stmt = conn.prepareStatement("UPDATE XMII_TAG SET CHANGELISTID=?,MODIFIEDBY=?,MODIFIED=?,LOCKEDBY=?,TAGOPERATION=? WHERE ID=?");

            // The tag must already carry a change list, or this line throws NullPointerException.
            stmt.setLong(1, tag.getChangeListObj().getChangeListId());
            stmt.setString(2, userName);
            stmt.setTimestamp(3, now);
            stmt.setString(4, tag.getLockedBy());
            stmt.setString(5, tag.getTagOperation());
            stmt.setLong(6, tag.getId());

            stmt.executeUpdate();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in updateTagForPropertySetCascading", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }

    }

    /**
     * updateTagGroupForPropertySetCascading
     * 
     * @param group
     *            group
     * @param userName
     *            userName
     * @throws SQLException
     */
    public static void updateTagGroupForPropertySetCascading(TagGroup group, String userName) throws SQLException {
        Connection conn = null;
        Timestamp now = new Timestamp((new Date()).getTime());
        PreparedStatement stmt = null;

        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("UPDATE XMII_TAGGROUP SET CHANGELISTID=?,MODIFIEDBY=?,MODIFIED=?,LOCKEDBY=?,TAGGROUPOPERATION=? WHERE ID=?");

            // The group must already carry a change list, or this line throws
            // NullPointerException.
            stmt.setLong(1, group.getChangeListObj().getChangeListId());
            stmt.setString(2, userName);
            stmt.setTimestamp(3, now);
            stmt.setString(4, group.getLockedBy());
            stmt.setString(5, group.getTagGroupOperation());
            stmt.setLong(6, group.getId());

            stmt.executeUpdate();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in updateTagForPropertySetCascading", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Method to update the sync status of a propertyset against a particular tag.
     * @param tagId
     * @param tagProp
     * @throws SQLException
     */
    public static void updateTagSyncStatus(long tagId, PropertySet tagProp) throws SQLException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement("UPDATE XMII_TAG_PROPSET " + "SET ISSYNC = ? " + "WHERE TAGID = ? "
                    + "AND PROPERTYSETID = ?");

            // As above, the property set must be a CatalogObjectPropertySet; the flag is stored as
            // "Y" or "N".
            if (((CatalogObjectPropertySet) tagProp).isSynchronized()) {
                statement.setString(1, "Y");
            } else {
                statement.setString(1, "N");
            }

            statement.setLong(2, tagId);
            statement.setLong(3, tagProp.getSetid());
            statement.executeUpdate();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in updateTagForPropertySetCascading", e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Method to update the sync status of a taggroup against a particular propertyset.
     * @param groupId
     * @param tagProp
     * @throws SQLException
     */
    public static void updateTagGroupSyncStatus(long groupId, PropertySet tagProp) throws SQLException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement("UPDATE XMII_TG_PSET " + "SET ISSYNC = ? "
                    + "WHERE TAGGROUPID = ? " + "AND PROPERTYSETID = ?");

            // The parameter is a tag group's property set despite its name; it is cast the same
            // way as for tags.
            if (((CatalogObjectPropertySet) tagProp).isSynchronized()) {
                statement.setString(1, "Y");
            } else {
                statement.setString(1, "N");
            }

            statement.setLong(2, groupId);
            statement.setLong(3, tagProp.getSetid());
            statement.executeUpdate();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in updateTagForPropertySetCascading", e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Method to update the sync status of tag against it's category.
     * @param tag
     * @throws SQLException
     */
    public static void updateTagCategorySyncStatus(Tag tag) throws SQLException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            // Only the category sync flag changes; lock and change list columns are left as they
            // are.
            statement = connection.prepareStatement("UPDATE XMII_TAG SET ISCATEGORYSYNC = ? " + "WHERE ID = ? ");

            if (tag.isCategorySynchronized()) {
                statement.setString(1, "Y");
            } else {
                statement.setString(1, "N");
            }

            statement.setLong(2, tag.getId());
            statement.executeUpdate();

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in updateTagCategorySyncStatus", e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Method to update the sync status of tag group against it's category.
     * @param tagGroup
     * @throws SQLException
     */
    public static void updateTagGroupCategorySyncStatus(TagGroup tagGroup) throws SQLException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();
            statement = connection.prepareStatement("UPDATE XMII_TAGGROUP SET ISCATEGORYSYNC = ? " + "WHERE ID = ? ");

            if (tagGroup.isCategorySynchronized()) {
                statement.setString(1, "Y");
            } else {
                statement.setString(1, "N");
            }

            statement.setLong(2, tagGroup.getId());
            statement.executeUpdate();

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in updateTagGroupCategorySyncStatus", e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Reset the tag changelist and lockedby info
     * 
     * @param tag_id
     *            tag_id
     * @return Object boolean
     * @exception SQLException
     *                SQLException
     */
    public static boolean releaseTag(long tag_id) throws SQLException {
        boolean releaseTagResult = false;
        // Ids of zero or below return false without touching the database.
        if (tag_id <= 0) {
            return releaseTagResult;
        }
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("UPDATE XMII_TAG SET LOCKEDBY=?, TAGOPERATION=?, MODIFIED=?, MODIFIEDBY=?, CHANGELISTID=? WHERE ID=?")
                    .append(" AND TAGOPERATION IS NOT NULL ");
            stmt = conn.prepareStatement(sqlQuery.toString());
            stmt.setString(1, null);
            stmt.setString(2, null);
            stmt.setTimestamp(3, null);
            stmt.setString(4, null);
            // A change list id of -1 marks the tag as belonging to no change list; lock,
            // operation, modified time and modifier are all cleared to null.
            stmt.setLong(5, -1L);
            stmt.setLong(6, tag_id);

            int i = stmt.executeUpdate();
            // The commit comes before the row count is checked, so a false result still ends the
            // transaction cleanly.
            trans.commit();
            if (i > 0) {
                releaseTagResult = true;
            }
        } catch (ServiceLocatorException e) {
            // A lookup failure leaves the begun transaction without a rollback and is rethrown as
            // SQLException.
            releaseTagResult = false;
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in releaseTag", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }

        return releaseTagResult;
    }

    /**
     * Reset the tag group changelist and lockedby info
     * 
     * @param tag_group_id
     *            tag_group_id
     * @return Object boolean
     * @exception SQLException
     *                SQLException
     */
    public static boolean releaseTagGroup(long tag_group_id) throws SQLException {
        boolean result = false;
        // As for tags, a non-positive id gives false without a query.
        if (tag_group_id <= 0) {
            return result;
        }
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("UPDATE XMII_TAGGROUP SET LOCKEDBY=?, TAGGROUPOPERATION=?, MODIFIED=?, MODIFIEDBY=?, CHANGELISTID=? WHERE ID=?")
                    .append(" AND TAGGROUPOPERATION IS NOT NULL ");
            stmt = conn.prepareStatement(sqlQuery.toString());
            stmt.setString(1, null);
            stmt.setString(2, null);
            stmt.setTimestamp(3, null);
            stmt.setString(4, null);
            // As for tags, -1 detaches the group from any change list and the other columns are
            // nulled.
            stmt.setLong(5, -1L);
            stmt.setLong(6, tag_group_id);

            int i = stmt.executeUpdate();
            trans.commit();
            if (i > 0) {
                result = true;
            }
        } catch (ServiceLocatorException e) {
            result = false;
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in releaseTagGroup", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return result;
    }

	/**
	 * Returns fully populated tags of the change list, optionally filtered by operation; an empty
	 * list when nothing matches.
	 */
	public static ArrayList<Tag> getTagDetails(long ChangeListId,String operation) throws SQLException{
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		ArrayList<Tag> tagList = new ArrayList<Tag>();

		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID,TAGGROUPID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,SERVERNAME,TAGALIAS,SERVERNAMESPACE")
					.append(",SRCHKEYWORDS,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,TAGOPERATION,ISINACTIVE,CATEGORYID,ISCATEGORYSYNC,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG WHERE CHANGELISTID = ?");

			// The operation filter and its second parameter are added together; a null or empty
			// operation returns all tags of the change list.
			if(!StringUtil.isNullOrEmpty(operation))
				sqlQuery.append(" AND TAGOPERATION = ?");

			// Rows come sorted by group ID, highest first.
			sqlQuery.append(" ORDER BY TAGGROUPID DESC");

			ps = con.prepareStatement(sqlQuery.toString());
			ps.setLong(1, ChangeListId);

			// Must match the check that added the second placeholder, or the bind index and the
			// SQL disagree.
			if(!StringUtil.isNullOrEmpty(operation))
				ps.setString(2,operation );

			Tag tag = null;
			rs = ps.executeQuery();
			while (rs.next()) {
				tagList.add(populateTagWithProps(rs));
			}

			} catch (ServiceLocatorException e) {
						// The lookup failure becomes an SQLException so callers handle one
						// exception type; only its message is kept.
						throw new SQLException("Unable to connect to datasource, "
								+ e.getMessage());
			} catch (SQLException e) {
						LOG.error("SQLException occurred in getTagDetails", e);
						throw e;

			} finally{
						XMIIDataSource.close(con, ps, rs);
			}

		return tagList;
	}

	/**
	 * Returns the groups of the change list, optionally filtered by operation; an empty list when
	 * nothing matches.
	 */
	public static ArrayList<TagGroup> getTagGroupDetails(long ChangeListId, String operation) throws SQLException{
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();

		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();

			sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,LOCKEDBY,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY")
					.append(",CATEGORYID,ISCATEGORYSYNC,TAGGROUPOPERATION,SRCHKEYWORDS,CHANGELISTID,MAPPINGTYPE FROM XMII_TAGGROUP WHERE CHANGELISTID = ?");
			// A null or empty operation returns all groups of the change list.
			if(!StringUtil.isNullOrEmpty(operation))
				sqlQuery.append(" AND TAGGROUPOPERATION = ?");

			// Rows come sorted by parent ID, highest first.
			sqlQuery.append(" ORDER BY PARENTID DESC");

			ps = con.prepareStatement(sqlQuery.toString());

			ps.setLong(1, ChangeListId);

			if(!StringUtil.isNullOrEmpty(operation)){
				ps.setString(2,operation );
			}

			rs = ps.executeQuery();
			while (rs.next()) {
				groupList.add(populateTagGroup(rs));
			}
		} catch (ServiceLocatorException e) {
						throw new SQLException("Unable to connect to datasource, "
								+ e.getMessage());
		} catch (SQLException e) {
						LOG.error("SQLException occurred in getTagGroupDetails", e);
						throw e;

		} finally{
						XMIIDataSource.close(con, ps, rs);
		}
		return groupList;
	}

	/**
	 * Deletes the group, all subgroups and all tags under it, with their properties, node admin
	 * and authorization entries, in one transaction.
	 */
	public static boolean hardDeleteGroup(TagGroup group) throws SQLException {

		boolean reset = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		String namespace = group.getNamespace();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();

			// Properties, property sets and localizations are removed before the group and tag
			// rows, since the lookup inside reads those rows by namespace to find the IDs.
			deletePropertiesAndTranslations(namespace, -1);

			stmt = conn
			.prepareStatement("DELETE FROM XMII_TAGGROUP WHERE NAMESPACE like ? OR NAMESPACE =?");

			// The pattern "ns/%" matches only descendants, so the second parameter is needed to
			// delete the group row itself; a plain "ns%" would also hit siblings such as "ns2".
			stmt.setString(1, namespace + "/" + "%");
			stmt.setString(2, namespace);
			stmt.executeUpdate();
			stmt.close();

			stmt = conn.prepareStatement("DELETE FROM XMII_TAG WHERE NAMESPACE LIKE ?");
			// Tags are removed only under the group's path (namespace + "/"), so every tag below
			// the group at any depth goes, and no tag outside it.
			String tagNameSpaceCondition = namespace + "/" + "%";
			stmt.setString(1, tagNameSpaceCondition);
			stmt.executeUpdate();
			stmt.close();
			NodeAdminDAO.deleteNodeAdmin(group.getId());
			TagGroupAuthorizationDAO.deleteTagGroupAuthorization(group.getId());
			// The result is true only when both search-detail deletions report success; the row
			// deletions above still go ahead either way.
			if(deleteTagGroupSearchDetails(conn, namespace) && deleteTagSearchDetails(conn, tagNameSpaceCondition))
				reset = true;

			trans.commit();

		} catch (ServiceLocatorException e) {
					reset = false;
					throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException t) {
					reset = false;
					// The rollback runs only for SQLException; a failed data source lookup
					// rethrows without it.
					trans.rollback();
					throw t;
		} finally {
					XMIIDataSource.close(conn, stmt);
		}

		return reset;
	}

	/**
	 * Deletes one tag by ID with its properties, property set, localization, dimensions and
	 * virtual transaction parameters.
	 */
	public static boolean hardDeleteTag(Tag tag) throws SQLException	
	{	
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		ResultSet rs = null;
		long tagId = tag.getId();
		boolean deleted =false;

		try {
					trans.begin();
					conn = XMIIDataSource.getConnection();
					stmt = conn.prepareStatement("DELETE FROM XMII_TAG WHERE ID = ?");
					stmt.setLong(1, tagId);
					stmt.executeUpdate();
					stmt.close();

					stmt=conn.prepareStatement("DELETE FROM XMII_TAGPROP WHERE TAGID = ? ");
					stmt.setLong(1, tagId);
					stmt.executeUpdate();
					stmt.close();

					stmt=conn.prepareStatement("DELETE FROM XMII_TAG_PROPSET WHERE TAGID = ? ");
					stmt.setLong(1, tagId);
					stmt.executeUpdate();
					stmt.close();
					// Localization keys for tags are "Tag:" followed by the ID, e.g. "Tag:42".
					LocalizationManager.delete("Tag:"+tag.getId());
					TagKpiDimDAO.deleteAllDimensions(tag.getId());

					VirtualTagTransactionDAO.deleteVirtualTagTransactionParam(tagId);

					if(deleteTagSearchDetails(conn, tagId)){
						deleted = true;	
					}
					trans.commit();

				} catch (ServiceLocatorException e) {
						deleted = false;
						throw new SQLException("Unable to connect to datasource, "
								+ e.getMessage());

		} catch (SQLException t) {
					deleted= false;
					trans.rollback();
					throw t;
		} finally {
					XMIIDataSource.close(conn, stmt, rs);
		}

		return deleted;
	}

	/**
	 * Clears the delete mark, lock and change list of the group, its subgroups and its tags.
	 */
	public static boolean resetDeletedGroup(TagGroup group) throws SQLException {

		boolean updated = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
			.prepareStatement("UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE NAMESPACE LIKE ? OR NAMESPACE = ?");

			stmt.setString(1, null);
			stmt.setString(2, null);
			// -1 is the change list value this class writes for rows that belong to no change
			// list.
			stmt.setLong(3, -1);
			// The same descendant pattern plus exact match as in hardDeleteGroup, so the group and
			// every subgroup get cleared.
			stmt.setString(4, group.getNamespace() + "/" + "%");
			stmt.setString(5, group.getNamespace());

			stmt.executeUpdate();
			stmt.close();

			stmt = conn
					.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE NAMESPACE LIKE ?");

			stmt.setString(1, null);
			stmt.setString(2, null);
			stmt.setLong(3, -1);
			// Tags match only by the descendant pattern, since no tag has the group's own
			// namespace.
			stmt.setString(4, group.getNamespace() + "/" + "%");

			stmt.executeUpdate();
			stmt.close();

			updated = true;

		} catch (ServiceLocatorException e) {
				updated = false;
				throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException t) {
			updated = false;
			trans.rollback();
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

		return updated;
	}

	/**
	 * Clears operation, lock and change list of one tag by ID.
	 */
	public static boolean resetDeletedTag(Tag tag) throws SQLException {	
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		boolean updated =false;

		try {
					trans.begin();
					conn = XMIIDataSource.getConnection();
					stmt = conn.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE ID=?");

					stmt.setString(1, null);
					stmt.setString(2, null);
					stmt.setLong(3, -1);
					stmt.setLong(4, tag.getId());

					stmt.executeUpdate();
					stmt.close();

					trans.commit();
					updated=true;

				} catch (ServiceLocatorException e) {
						updated =false;
						throw new SQLException("Unable to connect to datasource, "
								+ e.getMessage());

		} catch (SQLException t) {
					updated = false;
					trans.rollback();
					throw t;
		} finally {
					XMIIDataSource.close(conn, stmt);
		}

		return updated;
	}

	/**
	 * Removes properties, property sets and, where marked, localizations for every tag and group
	 * found by namespace or by change list, in one transaction.
	 */
	private static void deletePropertiesAndTranslations(String namespace , long changeListId) throws SQLException{

				Connection conn = null;
				PreparedStatement stmt = null;
				JTAHandler trans = new JTAHandler();
				ResultSet rs = null;
				ArrayList<Tag> tagList=null;
				ArrayList<TagGroup> groupList=null;

				try {
							trans.begin();
							conn = XMIIDataSource.getConnection();
							// A null namespace switches the lookup to the change list; otherwise
							// changeListId is not read, which is why callers pass -1 with a
							// namespace.
							if(namespace == null){
								tagList = getTagsList(changeListId);
								groupList = getTagGroupsList(changeListId);
							}
							else{
								tagList = getTagsList(namespace, true);
								groupList = getTagGroupsList(namespace, true);
							}

							// Delete all group properties

							if(groupList!=null)
							for(TagGroup group : groupList){
									stmt=conn.prepareStatement("DELETE FROM XMII_TG_PROP WHERE TAGGROUPID = ? ");
									stmt.setLong(1, group.getId());
									stmt.executeUpdate();
									stmt.close();

									stmt=conn.prepareStatement("DELETE FROM XMII_TG_PSET WHERE TAGGROUPID = ? ");
									stmt.setLong(1, group.getId());
									stmt.executeUpdate();
									stmt.close();

									// Group localizations are removed only for groups marked "New"
									// or "Delete"; other groups in the list keep their
									// translations.
									if("New".equals(group.getTagGroupOperation()) || "Delete".equals(group.getTagGroupOperation()))		
										LocalizationManager.delete("Group:"+group.getId());
							}

							//Delete all properties of tags
							if(tagList!=null)
							for(Tag tag : tagList){
									stmt=conn.prepareStatement("DELETE FROM XMII_TAGPROP WHERE TAGID = ? ");
									stmt.setLong(1, tag.getId());
									stmt.executeUpdate();
									stmt.close();

									stmt=conn.prepareStatement("DELETE FROM XMII_TAG_PROPSET WHERE TAGID = ? ");
									stmt.setLong(1, tag.getId());
									stmt.executeUpdate();
									stmt.close();
									// Dimensions are removed only for tags with no KPI path.
									if(StringUtil.isNullOrEmpty(tag.getKpiPath()))
										TagKpiDimDAO.deleteAllDimensions(tag.getId());
									//Delete localizations of tags that are new or marked for delete

									if(tag.getTagOperation().equals("New") || tag.getTagOperation().equals("Delete") )		
										LocalizationManager.delete("Tag:"+tag.getId());
							}

							trans.commit();

				} catch (ServiceLocatorException e) {
							throw new SQLException("Unable to connect to datasource, "
							+ e.getMessage());

				} catch (SQLException t) {
							trans.rollback();
							throw t;
				} finally {
							XMIIDataSource.close(conn, stmt, rs);
				}
	}

	/**
	 * Clears operation, lock and change list of every tag and group in the change list, so all of
	 * them leave it as they are.
	 */
	public static boolean updateObjectStatusOnUpdateChange(long changeListId) throws SQLException{

		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		boolean updated = false;
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();

			// Clear operation, lock and change list of all tags and groups in the change list
			stmt = conn
					.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE CHANGELISTID=?");

				stmt.setString(1, null);
				stmt.setString(2, null);
				// -1 sets the rows to no change list; rows already at -1 are untouched, as long as
				// changeListId is not -1 itself.
				stmt.setLong(3, -1);
				stmt.setLong(4, changeListId);

			stmt.executeUpdate();
			stmt.close();
			stmt = conn
					.prepareStatement("UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE CHANGELISTID=?");

					stmt.setString(1, null);
					stmt.setString(2, null);
					stmt.setLong(3, -1);
					stmt.setLong(4, changeListId);

			stmt.executeUpdate();
			trans.commit();
			updated = true;

		} catch (ServiceLocatorException e) {
			updated = false;
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException t) {
			updated = false;
			trans.rollback();
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
		return updated;
	}

	/**
	 * Removes every tag and group added as "New" in the change list, together with their
	 * properties and localizations.
	 */
	public static boolean resetAllNewGroupAndTags(long changeListId) throws SQLException {
		boolean reset = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();

			// Child rows go first, while the "New" rows are still there to be found by change
			// list.
			deletePropertiesAndTranslations(null, changeListId);

			stmt = conn
			.prepareStatement("DELETE FROM XMII_TAGGROUP WHERE CHANGELISTID = ? AND TAGGROUPOPERATION = ?");

			stmt.setLong(1, changeListId);
			// Only rows added in this change list are deleted; rows with other operations keep
			// their state here.
			stmt.setString(2, "New");

			stmt.executeUpdate();
			stmt.close();

			stmt = conn.prepareStatement("DELETE FROM XMII_TAG WHERE CHANGELISTID = ? AND TAGOPERATION=?");

			stmt.setLong(1, changeListId);
			stmt.setString(2, "New");
			stmt.executeUpdate();
			stmt.close();

			trans.commit();

			reset = true;

		} catch (ServiceLocatorException e) {
					reset = false;
					throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException t) {
					reset = false;
					trans.rollback();
					throw t;
		} finally {
					XMIIDataSource.close(conn, stmt);
		}
		return reset;
	}

	/**
	 * Takes back the pending delete of every group and tag marked "Delete" in the change list.
	 */
	public static boolean resetAllDeletedGroupAndTags(long changeListId) throws SQLException {

		boolean updated = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
			.prepareStatement("UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE CHANGELISTID = ? AND TAGGROUPOPERATION=?");

			stmt.setString(1, null);
			stmt.setString(2, null);
			stmt.setLong(3, -1);
			stmt.setLong(4, changeListId);
			// Only rows marked "Delete" in this change list are restored; -1 as the change list
			// and null lock and operation mark them as in no change list.
			stmt.setString(5, "Delete");

			stmt.executeUpdate();
			stmt.close();

			stmt = conn
			.prepareStatement("UPDATE XMII_TAG SET TAGOPERATION=?, LOCKEDBY=?, CHANGELISTID=? WHERE CHANGELISTID = ? AND TAGOPERATION=?");

			stmt.setString(1, null);
			stmt.setString(2, null);
			stmt.setLong(3, -1);
			stmt.setLong(4, changeListId);
			stmt.setString(5, "Delete");

			stmt.executeUpdate();
			stmt.close();
			updated = true;

		} catch (ServiceLocatorException e) {
				updated = false;
				throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException t) {
			updated = false;
			trans.rollback();
			throw t;
		} finally {
			XMIIDataSource.close(conn, stmt);
		}

		return updated;
	}

	/**
	 * Reads only ID, namespace, description and operation; other fields of the returned tags stay
	 * unset.
	 */
	public static ArrayList<Tag> getTagsList(long changeListId) throws SQLException{

		ArrayList<Tag> tagList = new ArrayList<Tag>();
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID,NAMESPACE, DESCRIPTION, TAGOPERATION FROM XMII_TAG WHERE CHANGELISTID = ?");

			ps = con.prepareStatement(sqlQuery.toString());
			ps.setLong(1, changeListId);

			rs = ps.executeQuery();
			Tag tag = null;
			while (rs.next()) {
				tag = new Tag(); 
				tag.setId(rs.getLong(1));
				tag.setNamespace(rs.getString(2));
				tag.setDescription(rs.getString(3));
				tag.setTagOperation(rs.getString(4));
				tagList.add(tag);
			}
		} catch (ServiceLocatorException e) {
				throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException e) {
				LOG.error("SQLException occurred in getTagDetails", e);
				throw e;
		} finally{
				XMIIDataSource.close(con, ps, rs);
		}
		return tagList;
	}

	/**
	 * Reads only ID, namespace, description and operation; other fields of the returned groups
	 * stay unset.
	 */
	public static ArrayList<TagGroup> getTagGroupsList(long changeListId) throws SQLException{

		ArrayList<TagGroup> tagGroupsList = new ArrayList<TagGroup>();
		PreparedStatement ps = null;
		Connection con = null;
		ResultSet rs = null;
		TagGroup group = null;

		try {
			con = XMIIDataSource.getConnection();
			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("SELECT ID, NAMESPACE, DESCRIPTION, TAGGROUPOPERATION  FROM XMII_TAGGROUP WHERE CHANGELISTID = ?");

			ps = con.prepareStatement(sqlQuery.toString());
			ps.setLong(1, changeListId);

			rs = ps.executeQuery();
			while (rs.next()) {
				group = new TagGroup();
				group.setId(rs.getLong(1));
				group.setNamespace(rs.getString(2));
				group.setDescription(rs.getString(3));
				group.setTagGroupOperation(rs.getString(4));
				tagGroupsList.add(group);
			}
		} catch (ServiceLocatorException e) {
				throw new SQLException("Unable to connect to datasource, "
						+ e.getMessage());
		} catch (SQLException e) {
				LOG.error("SQLException occurred in getTagGroupsList", e);
				throw e;
		} finally{
				XMIIDataSource.close(con, ps, rs);
		}

		return tagGroupsList;
	}

	/**
	 * True only if a group with this ID exists and is marked for delete; a missing group gives
	 * false.
	 */
	public static boolean isParentMarkedForDelete( long parentId) throws SQLException {
				PreparedStatement ps = null;
				Connection con = null;
				ResultSet rs = null;
				boolean parentMarkedForDelete = false;
				try {
		    				con = XMIIDataSource.getConnection();
		    				StringBuffer sqlQuery = new StringBuffer();
		    				sqlQuery.append("SELECT NAME FROM XMII_TAGGROUP WHERE ID = ? AND TAGGROUPOPERATION = ?");
		    				ps = con.prepareStatement(sqlQuery.toString());
		    				ps.setLong(1, parentId);
		    				ps.setString(2, ETCOperations.DELETE.getValue());
		    				rs = ps.executeQuery();
		    				if (rs.next()) {
		    					parentMarkedForDelete = true;
		    				}
				} catch (ServiceLocatorException e) {
		    				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
				} catch (SQLException e) {
		    				LOG.error("SQLException occurred in getTagGroupsList", e);
		    				throw e;
				} finally{
		    			XMIIDataSource.close(con, ps, rs);
				}
				return parentMarkedForDelete;
    }

	/**
	 * This method is used to search the tags based on the search criteria.
	 * 
	 * @param filter Search filter provided by the end user.
	 * @param authCheckRequired whether only tags readable by the logged-in user's groups are returned
	 * @return List of Search Results
	 * @throws SQLException
	 */
	public static ArrayList<Tag> searchTags(TagSearchFilter filter ,boolean authCheckRequired)throws SQLException{

		//A date in the year 2000 (getYear() == 100) is treated as "not set",
		//so the corresponding date filter is dropped.
		if(filter.getLastChangedSince()!=null){
			// getYear() counts from 1900, so 100 is the year 2000.
			if(filter.getLastChangedSince().getYear()==100){
			filter.setLastChangedSince(null);
			}
		}
        if(filter.getCreatedSince()!=null){
		    if(filter.getCreatedSince().getYear()==100){
			filter.setCreatedSince(null);
		    }
        }
		StringBuffer sqlQuery = new StringBuffer();
		List<Long> propertySetIds 					= null;
		List<String> propNames 						= null;
		List<String> propValues 					= null;
		List<Property> propNamesAndValues 			= null;
		boolean useAnd = false;
		//add tag table
		sqlQuery.append("SELECT DISTINCT TAG.ID, TAG.TAGGROUPID, TAG.NAME, TAG.DESCRIPTION, TAG.NAMESPACE, TAG.LOCKEDBY, TAG.SERVERNAME, TAG.TAGALIAS, ");
		sqlQuery.append("TAG.SERVERNAMESPACE, TAG.SRCHKEYWORDS, TAG.CREATED, TAG.CREATEDBY, TAG.MODIFIED, TAG.MODIFIEDBY, ");
		sqlQuery.append("TAG.TAGOPERATION, TAG.CHANGELISTID, TAG.ISINACTIVE, TAG.CATEGORYID, TAG.ISCATEGORYSYNC, TAG.MAPPINGTYPE, TAG.FULL_KPI_PATH,TAG.TRX_PATH FROM XMII_TAG TAG");
		//following parameters can be searched case insensitively
		boolean useTagUPTable = false;
		// The case-insensitive copy table is joined only when a string criterion is present, since
		// all upper-cased comparisons read from it.
		if((!StringUtil.isNullOrEmpty(filter.getTagName())) || (!StringUtil.isNullOrEmpty(filter.getNamespace()))
				||(!StringUtil.isNullOrEmpty(filter.getDescription())) || (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()))
				||(!StringUtil.isNullOrEmpty(filter.getKpiObject()))){
			sqlQuery.append(", XMII_TAG_ST TAGUP");
			/*If user does not want to search string attributes case insensitively
			 * then this flag would be false and no unnecessary join will be made with 
			 * XMII_TAG_ST
			 */
			useTagUPTable = true;
		}

		// add Property Set table
		if(filter.getPropertySets() != null && filter.getPropertySets().size() > 0 && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
			sqlQuery.append(", XMII_TAG_PROPSET TAGPROPSET");
		}

		// add Tag Property
		if(filter.getProperties() != null && filter.getProperties().size() > 0 && !StringUtil.isEmpty(filter.getProperties().get(0))){
			sqlQuery.append(", XMII_TAGPROP TAGPROP");
		}

		//Check for authorization
		if(authCheckRequired){
			// READPERM and USERGROUP come from the authorization table; when the user has no
			// groups, only the READPERM condition restricts the rows.
			sqlQuery.append(", XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND READPERM = 'Y'") ;
			User user =	UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			String grpsAsStr = user.getGroupsAsStr();
			if(!StringUtil.isNullOrEmpty(grpsAsStr)){
				// The group list is inserted into the SQL text directly, not bound, so it consumes
				// no parameter index.
				sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
			}
			useAnd =true;			
		}
		// useAnd tracks whether a WHERE has been written, so each later condition starts with
		// WHERE the first time and AND after that.
		if(useTagUPTable){
			if (useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.ID = TAGUP.ID");
		}
		//tag name
		if(!StringUtil.isNullOrEmpty(filter.getTagName()) && !filter.getTagName().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			// The filter is rewritten in place so the binding pass later sees the same '%' form;
			// "ab*" becomes "ab%" and selects LIKE, while a name without wildcards uses equality.
			filter.setTagName(filter.getTagName().replace("*", "%"));
			if(filter.getTagName().contains("%")){
				sqlQuery.append(" TAGUP.NAMEUP LIKE ?");
			}else{
				sqlQuery.append(" TAGUP.NAMEUP = ?");
			}
		}

		//tag namespace
		if(!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			filter.setNamespace(filter.getNamespace().replace("*", "%"));
			if(filter.getNamespace().contains("%")){
				sqlQuery.append(" TAGUP.NAMESPACEUP LIKE ?");
			}else{
				sqlQuery.append(" TAGUP.NAMESPACEUP = ?");
			}
		}


		//tag description
		if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
			if (useAnd) {
				sqlQuery.append(" AND");
			} else {
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			filter.setDescription(filter.getDescription().replace("*", "%"));
			if (filter.getDescription().contains("%")) {
				// The description can match either a localization key whose text in the user's
				// locale matches, or the stored description itself; this clause therefore binds
				// three parameters, the locale first.
				sqlQuery.append(" (TAGUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE LIKE ?) OR TAGUP.DESCRIPTIONUP LIKE ?)");
	            } else {
				sqlQuery.append(" (TAGUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE = ?) or TAGUP.DESCRIPTIONUP = ?)");
	            }
	       }



		//keyword string
		if(!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			filter.setSearchKeyword(filter.getSearchKeyword().replace("*", "%"));
			// Keyword search always matches anywhere in the keyword string: "pump" becomes
			// "%pump%" and "*pump" becomes "%pump%".
			if((!filter.getSearchKeyword().startsWith("%"))){
				filter.setSearchKeyword("%"+filter.getSearchKeyword());
			}
			if((!filter.getSearchKeyword().endsWith("%"))){
				filter.setSearchKeyword(filter.getSearchKeyword()+"%");				
			} 
			sqlQuery.append(" TAGUP.SRCHKEYWORDSUP LIKE ?");

		}


		//full kpi path
		if(!StringUtil.isNullOrEmpty(filter.getKpiObject()) && !filter.getKpiObject().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}			
			useAnd = true;
			filter.setKpiObject(filter.getKpiObject().replace("*", "%"));
			sqlQuery.append(" TAGUP.FULL_KPI_PATH LIKE ?");
		}



		//created date
		if(filter.getCreatedSince()!=null){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.CREATED >= ?");
		}

		//Last Modified Date
		if(filter.getLastChangedSince()!=null){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.MODIFIED >= ?");
		}


		//In inActive Tags
		if (filter.isInActiveTags() == true) {

				if (useAnd) {
					sqlQuery.append(" AND");
				} else {
					sqlQuery.append(" WHERE");
				}
			useAnd = true;
			sqlQuery.append(" TAG.ISINACTIVE = ?");
		}		

		//Filter virtual tags
		if(filter.isIsVirtualTag() == true){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.MAPPINGTYPE = ?");
		}

		//within category
		if(!StringUtil.isNullOrEmpty(filter.getCategory()) && !filter.getCategory().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.CATEGORYID = ?");
		}


		//Property Set name
		if(filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
			if (useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;

			propertySetIds = new ArrayList<Long>();
			sqlQuery.append(" TAG.ID = TAGPROPSET.TAGID AND TAGPROPSET.PROPERTYSETID IN (");
			// One placeholder per requested property set; names are resolved to ids now and bound
			// in the same order later.
			for(int i=0; i<filter.getPropertySets().size(); i++){
				propertySetIds.add(PropertySetManager.getPropertySetId(filter.getPropertySets().get(i)));
				sqlQuery.append("?");
				if(i != filter.getPropertySets().size()-1){
					sqlQuery.append(", ");
				}
			}
			sqlQuery.append(")");
		}

		//Tag Property Name and Value
		if(filter.getProperties() != null && !filter.getProperties().isEmpty() && !StringUtil.isEmpty(filter.getProperties().get(0))){
			String property = null;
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


			while(itrForProp.hasNext()){				
				property = itrForProp.next();

				if(property.trim().startsWith("[")){
					isPropNameProvided = false;
				}else{
					isPropNameProvided = true;
				}
				// Splits "name=[value]" on the '=' before '[' with optional spaces around it, so
				// "temp = [5*]" yields "temp" and "5*]"; an entry with no "=[" stays a single
				// element.
				List<String> nameValueList = new ArrayList<String>(Arrays.asList(property.split("\\s*=\\s*\\[")));

				if(nameValueList.size()==1){
					if (isPropNameProvided){
						propertyName = nameValueList.get(0);
						if(StringUtil.isNullOrEmpty(propertyName)){
							nameValueList.remove(0);}

					} else {
						propertyValue = nameValueList.get(0);
						if (!StringUtil.isNullOrEmpty(propertyValue)) {
							// A single element starting with '[' is a bare value such as "[abc]";
							// both brackets are stripped to get "abc". The entry must be at least
							// two characters, or substring fails.
							propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
						}
						if(StringUtil.isNullOrEmpty(propertyValue)){
							nameValueList.remove(0);}

					}
				}else if(nameValueList.size()==2){
				propertyName = nameValueList.get(0);
	    		propertyValue = nameValueList.get(1);
				if (!StringUtil.isNullOrEmpty(propertyValue)) {
					// In the two-part form only the trailing ']' remains, because the split
					// consumed the opening '['.
					propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
				}

				// After this block an empty name or empty value drops that half, so the entry
				// falls through to the name-only or value-only handling below; an entry with both
				// empty produces no condition.
				if(StringUtil.isNullOrEmpty(propertyName) && StringUtil.isNullOrEmpty(propertyValue)){ // ""=[]
					nameValueList.clear();;
				}else{							
					if(StringUtil.isNullOrEmpty(propertyName)){ // ""=[value]
						nameValueList.remove(0);
						isPropNameProvided = false;
					}else {
						if(StringUtil.isNullOrEmpty(propertyValue)){//prop=[""]
							nameValueList.remove(1);
							isPropNameProvided =true;
						}}						

				}}
				if(nameValueList.size()==1){
					if (isPropNameProvided){
						propertyName = nameValueList.get(0);

						// A '*' in a property name becomes a LIKE wildcard only when it is not the
						// first character, so "*abc" is matched literally as written.
						if(propertyName.contains("*") && !propertyName.startsWith("*")){
							propNames.add(propertyName.replace("*", "%"));
						}else{
							propNames.add(propertyName);
						}						
					} else {
							propertyValue = nameValueList.get(0);
							if (!StringUtil.isNullOrEmpty(propertyValue)) {
								// The value is stripped of its brackets again here, so the
								// bare-value form relies on the brackets still being present on
								// the list element.
								propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
								}
							if(propertyValue.contains("*")){
								propValues.add(propertyValue.replace("*", "%"));
							}else{
								propValues.add(propertyValue);
							}					
					}
				}else if(nameValueList.size()==2){
	     				propObject = new Property();						
						propertyName = nameValueList.get(0);
		        		propertyValue = nameValueList.get(1);
						if (!StringUtil.isNullOrEmpty(propertyValue)) {
							propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
						}
						if(propertyName.contains("*") && !propertyName.startsWith("*")){
							propObject.setName(propertyName.replace("*", "%"));}						
						else{
							propObject.setName(propertyName);}

						if(propertyValue.contains("*")){
							propObject.setValue(propertyValue.replace("*", "%"));}
						else{
							propObject.setValue(propertyValue);}	

						propNamesAndValues.add(propObject);
				}

			}//end of while
			// Each name, value or name-value pair gets its own XMII_TAGPROP alias in one subquery,
			// and the aliases are chained on TAGID below, so a tag must satisfy every property
			// condition; e.g. one name and one pair give alias_0 and alias_1 joined by
			// alias_0.TAGID=alias_1.TAGID.
			if (propNames.size() > 0 || propValues.size() > 0 || propNamesAndValues.size() > 0) {
				sqlQuery.append(" TAGPROP.TAGID IN (");
				/*generate subquery aliases*/
				int tableIndex = 0;
				String alias = "alias_";
				String tableAlias = null;
				StringBuffer fromPart = new StringBuffer();
				StringBuffer wherePart = new StringBuffer(" WHERE ");
				List<String> aliasList = new ArrayList<String>();
				/*generate XMII_TAGPROP subquery for properties names*/
				for (int i = 0; i < propNames.size(); i++) {
					tableAlias = alias + tableIndex++;
					aliasList.add(tableAlias);
					if (i == 0) {
						sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
					}
					fromPart.append(" XMII_TAGPROP ").append(tableAlias);
					wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ?");
					if(i<propNames.size()-1){
						wherePart.append(" AND ");
						fromPart.append(",");
					}
				}
				/*generate XMII_TAGPROP subquery for properties values*/
				for (int i = 0; i < propValues.size(); i++) {
					tableAlias = alias+tableIndex++;
					aliasList.add(tableAlias);
					if (i == 0) {
						if(propNames.size()>0){
							wherePart.append(" AND ");
							fromPart.append(",");
						}
						else{
							sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
						}						
					}
					fromPart.append(" XMII_TAGPROP ").append(tableAlias);
					wherePart.append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
					if(i<propValues.size()-1){
						wherePart.append(" AND ");
						fromPart.append(",");
					}
				}
				/*generate XMII_TAGPROP subquery for properties names and values*/
				for (int i = 0; i < propNamesAndValues.size(); i++) {
					tableAlias = alias+tableIndex++;
					aliasList.add(tableAlias);
					if (i == 0) {
						if(propNames.size()>0 || propValues.size()>0){
							wherePart.append(" AND ");
							fromPart.append(",");
						}
						else{
							sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
						}						
					}
					fromPart.append(" XMII_TAGPROP ").append(tableAlias);
					wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ?");
					wherePart.append(" AND ").append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
					if(i<propNamesAndValues.size()-1){
						wherePart.append(" AND ");
						fromPart.append(",");
					}
				}
				/*merge together subqueries*/
				if(aliasList.size()>0){
					// Produces " AND a0.TAGID=a1.TAGID AND a1.TAGID=a2.TAGID" after the per-alias
					// conditions; with a single alias nothing is added.
					for (int i = 0; i < aliasList.size(); i++) {
						if(i>0){
							wherePart.append(aliasList.get(i-1)).append(".TAGID=")
								.append(aliasList.get(i)).append(".TAGID");
						}
						if(i<aliasList.size()-1){
							wherePart.append(" AND ");
						}
					}
				}
				/*put XMII_TAGPROP subqueries in main query*/
				sqlQuery.append(fromPart).append(wherePart).append(")");
			}
			// This join is appended even when no property condition was produced, leaving only
			// "TAGPROP.TAGID = TAG.ID" after the AND/WHERE added above.
			sqlQuery.append(" AND TAGPROP.TAGID = TAG.ID");
		}		



		//Change List Id
		if(filter.getChangeListId()>0){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.CHANGELISTID = ?");
		}
		//Add Order
		sqlQuery.append(" ORDER BY ID");

		Connection connection 			= null;
		PreparedStatement statement 	= null ;		
		ResultSet resultSet = null ;	
		int paramIndex = 1;
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		try {
			connection = XMIIDataSource.getConnection();
			// The SQL text and the parameter binding below are built by two separate passes that
			// must stay in lockstep: each condition appended above binds its values here in the
			// same order and under the same test. Adding, reordering or changing the guard of one
			// clause without the other shifts every later parameter index.
			statement = connection.prepareStatement(sqlQuery.toString());
			if(!StringUtil.isNullOrEmpty(filter.getTagName())&& !filter.getTagName().equals("*")){
				statement.setString(paramIndex++, filter.getTagName().toUpperCase(Locale.ENGLISH));
			}
			if(!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")){
				statement.setString(paramIndex++, filter.getNamespace().toUpperCase(Locale.ENGLISH));
			}
			if(!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
				statement.setString(paramIndex++, filter.getUserLocale());
				statement.setString(paramIndex++, filter.getDescription().toUpperCase(Locale.ENGLISH));
				statement.setString(paramIndex++, filter.getDescription().toUpperCase(Locale.ENGLISH));
			}
			if(!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")){
				statement.setString(paramIndex++, filter.getSearchKeyword().toUpperCase(Locale.ENGLISH));
			}
			if(!StringUtil.isNullOrEmpty(filter.getKpiObject()) && !filter.getKpiObject().equals("*")){
				statement.setString(paramIndex++, filter.getKpiObject().toUpperCase(Locale.ENGLISH));	
			}
			if(filter.getCreatedSince()!=null){
				statement.setTimestamp(paramIndex++, filter.getCreatedSince());
			}
			if(filter.getLastChangedSince()!=null){
				statement.setTimestamp(paramIndex++, filter.getLastChangedSince());
			}
			//In active Tags
			if(filter.isInActiveTags() == true){
				// The inactive flag is stored as the text "true".
				statement.setString(paramIndex++,String.valueOf(true));
				}			
			if(filter.isIsVirtualTag()==true){
				// Virtual tags are selected by mapping type 3.
				statement.setShort(paramIndex++,(short)3);
				}
			if(!StringUtil.isNullOrEmpty(filter.getCategory()) && !filter.getCategory().equals("*")){
				long id = CategoryManager.getCategoryId(filter.getCategory());
				statement.setLong(paramIndex++, id);
			}			
			if(filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
				if(propertySetIds != null && propertySetIds.size() > 0){
					for(Long psId : propertySetIds){
						statement.setLong(paramIndex++, psId);
					}
				}				
			}

			if(filter.getProperties() != null && !filter.getProperties().isEmpty() && !StringUtil.isEmpty(filter.getProperties().get(0))){
				if(propNames != null && propNames.size() > 0){
					for(String propertyName : propNames){
						// Names and values are upper-cased to compare against the upper-case
						// columns; patterns keep their '%' wildcards.
						statement.setString(paramIndex++, propertyName.toUpperCase(Locale.ENGLISH));
					}		
				}

				if(propValues != null && propValues.size() > 0){
					for(String propertyName : propValues){
						statement.setString(paramIndex++, propertyName.toUpperCase(Locale.ENGLISH));
					}		
				}

				if(propNamesAndValues != null && propNamesAndValues.size() > 0){
					for(Property propObject : propNamesAndValues){
						statement.setString(paramIndex++, propObject.getName().toUpperCase(Locale.ENGLISH));
						statement.setString(paramIndex++, propObject.getValue().toString().toUpperCase(Locale.ENGLISH));
					}		
				}						
			}			

			if(filter.getChangeListId()>0){
				statement.setLong(paramIndex++, filter.getChangeListId());			
			}
			resultSet = statement.executeQuery();
			while(resultSet.next()){
				Tag tag = populateTag(resultSet);
				// Each found tag is completed with its custom properties and property sets through
				// further lookups, so result size directly drives the number of extra queries.
				tag.setCustomPropertiesList(getPropertiesForTag(tag.getId(), ETCTagPropertyType.CUSTOM.getValue()));
				// The standard property set list is cleared before refilling so only sets read
				// here are kept.
				tag.getStandardPropSetList().clear();
				for(CatalogObjectPropertySet propSet : getPropertySetsForTag(tag.getId())){
					propSet.setPropertiesList(getTagPropertiesForPropertySet(tag.getId(), propSet.getSetid()));
					tag.getStandardPropSetList().add(propSet);					
				}				
				tagList.add(tag);
			}			
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource",e);
			// A failure to obtain a connection is reported to callers as an SQLException.
			throw new SQLException("Unable to connect to datasource",e.getLocalizedMessage());
		}catch(SQLException e){
			LOG.error("SQLException occurred in searchTags, ",e);
			throw e;
		}finally {
			// Connection, statement and result set are closed on every path, including after an
			// exception.
			XMIIDataSource.close(connection, statement, resultSet);
		}
		return tagList;
	}

		/**
	     * Searches for matching {@code TagGroup} and returns them as a list.
	     *
	     * @param filter
	     *            properties and values to filter on
	     * @param authCheckRequired
	     *            whether only groups readable by the logged-in user are returned
	     * @return all matching tag groups
	     *
	     * @throws SQLException, ETCValidationException
	     */
	    public static ArrayList<TagGroup> searchTagGroups(GroupSearchFilter filter, boolean authCheckRequired) throws SQLException, ETCValidationException {
	        ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();

	        // Dates in the year 2000 are treated as not set
	        if (filter.getLastChangedSince() != null && filter.getLastChangedSince().getYear() == 100){
	        	filter.setLastChangedSince(null);
	        }
	        if (filter.getCreatedSince() != null && filter.getCreatedSince().getYear() == 100){
	        	filter.setCreatedSince(null);
	        }

	        StringBuffer sqlQuery = new StringBuffer();
	        List<Long> propertySetIds = null;
	        List<String> propNames = null;
	        List<String> propValues = null;
	        List<Property> propNamesAndValues = null;
	        // useAnd records whether a WHERE has been written yet, so each later clause picks "
	        // WHERE" or " AND".
	        boolean useAnd = false;

	        sqlQuery.append("SELECT DISTINCT TAGGROUP.ID, TAGGROUP.PARENTID, TAGGROUP.NAME, TAGGROUP.DESCRIPTION, TAGGROUP.NAMESPACE, TAGGROUP.LOCKEDBY, TAGGROUP.CREATED, ");
            sqlQuery.append("TAGGROUP.CREATEDBY, TAGGROUP.MODIFIED, TAGGROUP.MODIFIEDBY, TAGGROUP.CATEGORYID, TAGGROUP.ISCATEGORYSYNC, ");
            sqlQuery.append("TAGGROUP.TAGGROUPOPERATION, TAGGROUP.SRCHKEYWORDS, TAGGROUP.CHANGELISTID, TAGGROUP.MAPPINGTYPE FROM XMII_TAGGROUP TAGGROUP");
	        // The upper-case search table XMII_TAGGROUP_ST is joined only when a name, namespace,
	        // description or keyword filter is given, since those clauses read its *UP columns.
	        boolean useGroupUPTable = false;
	        if( !StringUtil.isNullOrEmpty(filter.getGroupName()) || !StringUtil.isNullOrEmpty(filter.getNamespace()) ||
	        		!StringUtil.isNullOrEmpty(filter.getDescription()) || !StringUtil.isNullOrEmpty(filter.getSearchKeyword())){
	        	sqlQuery.append(", XMII_TAGGROUP_ST GROUPUP");
	        	useGroupUPTable = true;
	        }
	        // Property-set and property joins are added only when the list's first entry is
	        // non-empty; the same test guards the matching WHERE clause and parameter binding
	        // below, and all three must stay identical.
	        if(filter.getPropertySets() != null && filter.getPropertySets().size() > 0 && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
	        	sqlQuery.append(", XMII_TG_PSET GROUPPROPSET");
	        }
	        if(filter.getProperties() != null && filter.getProperties().size() > 0 && !StringUtil.isEmpty(filter.getProperties().get(0))){
	        	sqlQuery.append(", XMII_TG_PROP GROUPPROP");
	        }

	        // When the auth check applies, only groups with read permission for one of the user's
	        // groups are returned. If the user has no groups, the USERGROUP restriction is left
	        // out and only READPERM is checked.
	        if(authCheckRequired){
	        	sqlQuery.append(", XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y'");
	        	User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
	        	String grpsAsStr = user.getGroupsAsStr();
	        	if(!StringUtil.isNullOrEmpty(grpsAsStr)){
	        		sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
	        	}
	        	useAnd = true;
	        }
	        if(useGroupUPTable){
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	sqlQuery.append(" TAGGROUP.ID = GROUPUP.ID");
	        }

	        // Find matching groups by category
	        if (!StringUtil.isNullOrEmpty(filter.getCategoryLevel()) && !filter.getCategoryLevel().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
                sqlQuery.append(" TAGGROUP.CATEGORYID = ?");

	        }

	        if (!StringUtil.isNullOrEmpty(filter.getGroupName()) && !filter.getGroupName().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
				// The filter object itself is changed here: "*" becomes "%", and the binding step
				// below reads the updated value back from it.
				filter.setGroupName(filter.getGroupName().replace("*", "%"));

				// A pattern with "%" is matched with LIKE, otherwise with equality. Either way the
				// value is upper-cased with Locale.ENGLISH when it is bound, to match the *UP
				// columns.
				if (filter.getGroupName().contains("%")) {
					// Wild card search matching with like condition.
					// Search is case-insensitive.
		            sqlQuery.append(" GROUPUP.NAMEUP LIKE ?");
				} else {
					//Exact search on the upper-cased name
		            sqlQuery.append(" GROUPUP.NAMEUP = ?");
				}
			}
	        if (!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
				filter.setNamespace(filter.getNamespace().replace("*", "%"));
				if (filter.getNamespace().contains("%")) {
					// Wild card search matching with like condition.
					// Search is case-insensitive.

		            sqlQuery.append(" GROUPUP.NAMESPACEUP LIKE ?");
				} else {
					//Exact search on the upper-cased namespace
		            sqlQuery.append(" GROUPUP.NAMESPACEUP = ?");
				}

			}
	        if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
				filter.setDescription(filter.getDescription().replace("*", "%"));
				if (filter.getDescription().contains("%")) {
					// Wild card search matching with like condition.
					// Search is case-insensitive.

	                sqlQuery.append(" (GROUPUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=?");
	                sqlQuery.append(" AND TEXTVALUE LIKE ?)");
	                sqlQuery.append(" OR GROUPUP.DESCRIPTIONUP LIKE ?)");
				} else {
					//Exact search on the upper-cased description
		            sqlQuery.append(" (GROUPUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=?");
		            sqlQuery.append(" AND TEXTVALUE = ?) or GROUPUP.DESCRIPTIONUP = ?)");
				}
			}
	        if (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
				filter.setSearchKeyword(filter.getSearchKeyword().replace("*", "%"));
				// The keyword is always wrapped in "%" on both sides, so a keyword search is a
				// substring match.
				if(!filter.getSearchKeyword().startsWith("%")){
					filter.setSearchKeyword("%"+filter.getSearchKeyword());
				}
				if(!filter.getSearchKeyword().endsWith("%")){
					filter.setSearchKeyword(filter.getSearchKeyword()+"%");
				}
		        sqlQuery.append(" GROUPUP.SRCHKEYWORDSUP LIKE ?");
			}
	        if (filter.getLastChangedSince() != null) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	sqlQuery.append(" TAGGROUP.MODIFIED >= ?");
			}
	        if (filter.getCreatedSince() != null) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	sqlQuery.append(" TAGGROUP.CREATED >= ?");
			}
	        // A change list id of zero or below means no change list filter.
	        if (filter.getChangeListId() > 0) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	sqlQuery.append(" TAGGROUP.CHANGELISTID = ?");
			}
	        //Search for property sets
	        if(filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	propertySetIds = new ArrayList<Long>();
	            // Each property-set name is resolved to its id while the query is built, with one
	            // placeholder per entry. The ids are kept in propertySetIds so the same list can
	            // be bound later.
	            sqlQuery.append(" TAGGROUP.ID = GROUPPROPSET.TAGGROUPID AND GROUPPROPSET.PROPERTYSETID IN (");
	        	for(int i=0;i<filter.getPropertySets().size();i++){
	        		propertySetIds.add(PropertySetManager.getPropertySetId(filter.getPropertySets().get(i)));
		            sqlQuery.append("?");
	        		if(i!=filter.getPropertySets().size()-1){
	        			sqlQuery.append(", ");
	        		}
	        	}
	            sqlQuery.append(")");
	        }
	        //Search using one or more properties
	        if(filter.getProperties() != null && !filter.getProperties().isEmpty() && !StringUtil.isEmpty(filter.getProperties().get(0))){
	        	String property = null;
	        	propNames = new ArrayList<String>();
	        	propValues = new ArrayList<String>();
	        	propNamesAndValues = new ArrayList<Property>();
	            List<String> nameValueList = null;
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;

	        	//Process each property: "name", "[value]" or "name=[value]"
	        	Iterator<String> itrForProp = filter.getProperties().iterator();
	        	boolean isPropNameProvided = false;
	        	int i=0;
	        	Property propObject = null;
	        	String propertyName = null;
	        	String propertyValue = null;
	    		while(itrForProp.hasNext()){
	    			property = itrForProp.next();
	    			if(property.startsWith("[")){
	    				isPropNameProvided = false;
	    			}else{
	    				isPropNameProvided = true;	
	    			}
	    			// The split consumes the "=[" separator and any whitespace around "=", so
	    			// "Color = [Red]" gives ["Color", "Red]"] and "[Red]" gives one element still
	    			// wrapped in brackets. That is why later code strips only the last character
	    			// for a two-part entry but both ends for a value-only entry.
	    			nameValueList = new ArrayList<String>(Arrays.asList(property.split("\\s*=\\s*\\[")));
	    			if(nameValueList.size() == 1){
	    				if(isPropNameProvided){
	    					propertyName = nameValueList.get(0);
	    					if(StringUtil.isNullOrEmpty(propertyName)){
	    						nameValueList.remove(0);
	    					}
	    				}else{
	    					propertyValue = nameValueList.get(0);
	    					if(!StringUtil.isNullOrEmpty(propertyValue)){
	    					   propertyValue = propertyValue.substring(1, propertyValue.length()-1);
	    					}
	    					if(StringUtil.isNullOrEmpty(propertyValue)){
	    						nameValueList.remove(0);
	    					}
	    				}
	    			}else if(nameValueList.size() == 2){
    					propertyName = nameValueList.get(0);
    					propertyValue = nameValueList.get(1);
    					if(!StringUtil.isNullOrEmpty(propertyValue)){
    					   propertyValue = propertyValue.substring(0, propertyValue.length()-1);
    					}
    					// Normalise the entry so nameValueList holds one element for a name-only
    					// or value-only search, two for a name and value pair, and none when both
    					// parts are empty; empty entries add no condition below.
    					if(StringUtil.isNullOrEmpty(propertyName) && StringUtil.isNullOrEmpty(propertyValue)){
    						nameValueList.clear();
    					}else if(StringUtil.isNullOrEmpty(propertyName)){
    						nameValueList.remove(0);
    						isPropNameProvided = false;
    					}else if(StringUtil.isNullOrEmpty(propertyValue)){
    						nameValueList.remove(1);
    						isPropNameProvided = true;
    					}
	    			}
	    			if(nameValueList.size() == 1){
	    				if(isPropNameProvided){
	    					propertyName = nameValueList.get(0);
	    					// A "*" is turned into the SQL "%" wildcard only when the name does
	    					// not start with "*"; a leading "*" leaves the name as is. Values are
	    					// always converted.
	    					if(propertyName.contains("*") && !propertyName.startsWith("*")){
		    					propNames.add(propertyName.replace("*", "%"));
	    					}else{
	    						propNames.add(propertyName);
	    					}
	    				}else{
	    					propertyValue = nameValueList.get(0);
	    					if(!StringUtil.isNullOrEmpty(propertyValue)){
	    					   propertyValue = propertyValue.substring(1, propertyValue.length()-1);
	    					}
	    					if(propertyValue.contains("*")){
		    					propValues.add(propertyValue.replace("*", "%"));	    						
	    					}else{
	    						propValues.add(propertyValue);
	    					}
	    				}
	    			}else if(nameValueList.size() == 2){
    					propObject = new Property();
    					propertyName = nameValueList.get(0);
    					propertyValue = nameValueList.get(1);
    					if(!StringUtil.isNullOrEmpty(propertyValue)){
    					   propertyValue = propertyValue.substring(0, propertyValue.length()-1);
    					}
    					if(propertyName.contains("*") && !propertyName.startsWith("*")){
	    					propObject.setName(propertyName.replace("*", "%"));
    					}else{
        					propObject.setName(propertyName);
    					}
    					if(propertyValue.contains("*")){
    						propObject.setValue(propertyValue.replace("*", "%"));
    					}else{
        					propObject.setValue(propertyValue);
    					}
    					propNamesAndValues.add(propObject);
	    			}
	    		}
		        // The property search is a single subquery that self-joins XMII_TG_PROP once per
		        // condition, so a group matches only when it has every requested name, value and
		        // name/value pair. Example: one name and one pair give aliases alias_0 and alias_1
		        // with three LIKE placeholders and the join alias_0.TAGGROUPID=alias_1.TAGGROUPID.
		        if(propNames.size() > 0 || propValues.size() > 0 || propNamesAndValues.size() > 0){
			        sqlQuery.append(" GROUPPROP.TAGGROUPID IN (");
			    	i = 0;
			    	String alias = "alias_";
			    	int aliasIndex = 0;
			    	String tableAlias = null; 
			    	StringBuffer fromPart = new StringBuffer();
			    	StringBuffer wherePart = new StringBuffer(" WHERE ");
			    	List<String> aliasList = new ArrayList<String>();
			    	for(i=0;i<propNames.size();i++){
			    		tableAlias = alias+(aliasIndex++);
			    		aliasList.add(tableAlias);
			    		if(i==0){
					        sqlQuery.append("SELECT ").append(tableAlias).append(".TAGGROUPID FROM ");
			    		}
				    	fromPart.append(" XMII_TG_PROP ").append(tableAlias);
				    	wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ?");
				    	if(i < propNames.size()-1){
				    		wherePart.append(" AND ");
				    		fromPart.append(",");
				    	}
			    	}
			    	for(i=0;i<propValues.size();i++){
			    		tableAlias = alias+(aliasIndex++);
			    		aliasList.add(tableAlias);
			    		if(i==0){
			    			if(propNames.size() > 0){
					    		wherePart.append(" AND ");
					    		fromPart.append(",");
			    			}else{
						        sqlQuery.append("SELECT ").append(tableAlias).append(".TAGGROUPID FROM ");
			    			}
			    		}
				    	fromPart.append(" XMII_TG_PROP ").append(tableAlias);
				    	wherePart.append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
				    	if(i < propValues.size()-1){
				    		wherePart.append(" AND ");
				    		fromPart.append(",");
				    	}
			    	}
			    	for(i=0;i<propNamesAndValues.size();i++){
			    		tableAlias = alias+(aliasIndex++);
			    		aliasList.add(tableAlias);
			    		if(i==0){
			    			if(propNames.size() > 0 || propValues.size() > 0){
					    		wherePart.append(" AND ");
					    		fromPart.append(",");
			    			}else{
						        sqlQuery.append("SELECT ").append(tableAlias).append(".TAGGROUPID FROM ");
			    			}
			    		}
				    	fromPart.append(" XMII_TG_PROP ").append(tableAlias);
				    	wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ? AND ").append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
				    	if(i < propNamesAndValues.size()-1){
				    		wherePart.append(" AND ");
				    		fromPart.append(",");
				    	}
			    	}
			    	// Join all property table aliases on the same tag group
			    	if(aliasList.size() > 0){
			    		for(i = 0;i < aliasList.size();i++){
			    			if(i > 0){
			    				wherePart.append(aliasList.get(i-1)).append(".TAGGROUPID=").append(aliasList.get(i)).append(".TAGGROUPID");
			    			}
				    		if(i < aliasList.size()-1){
				    			wherePart.append(" AND ");
				    		}
			    		}
			    	}
			    	sqlQuery.append(fromPart).append(wherePart).append(")");
		        }	        	
		        // This is appended whenever the properties filter passed its check, even if every
		        // entry was empty and no subquery was written, so the WHERE or AND before it must
		        // stay in step with this branch.
		        sqlQuery.append(" AND GROUPPROP.TAGGROUPID = TAGGROUP.ID");

	        }
	        // The columns are selected with DISTINCT because the joined property and auth tables
	        // can return the same group on more than one row.
	        sqlQuery.append(" ORDER BY ID");

	        Connection connection = null;
	        PreparedStatement statement = null;
	        ResultSet resultSet = null;
	        TagGroup group = null;
	        int paramIndex = 1;

	        try {
	            connection = XMIIDataSource.getConnection();
	            // Every placeholder is bound in the same order as its clause was appended to
	            // sqlQuery: category, name, namespace, description (3), keyword, last changed,
	            // created, change list, property sets, then properties. Adding or reordering a
	            // clause above means changing this block to match, or values land in the wrong
	            // parameters.
	            statement = connection.prepareStatement(sqlQuery.toString());

	            if (!StringUtil.isNullOrEmpty(filter.getCategoryLevel()) && !filter.getCategoryLevel().equals("*")) {
					long id = CategoryManager.getCategoryId(filter.getCategoryLevel());
					statement.setLong(paramIndex++, id);
	            }
		        if (!StringUtil.isNullOrEmpty(filter.getGroupName()) && !filter.getGroupName().equals("*") ) {
					statement.setString(paramIndex++ ,filter.getGroupName().toUpperCase(Locale.ENGLISH));
	            }
		        if (!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*") ) {
					statement.setString(paramIndex++ ,filter.getNamespace().toUpperCase(Locale.ENGLISH));
	            }
		        if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*") ) {
			        statement.setString(paramIndex++ , filter.getUserLocale());
					statement.setString(paramIndex++ , filter.getDescription().toUpperCase(Locale.ENGLISH));
					statement.setString(paramIndex++ , filter.getDescription().toUpperCase(Locale.ENGLISH));
				}
		        if (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")) {
					statement.setString(paramIndex++ , filter.getSearchKeyword().toUpperCase(Locale.ENGLISH));
		        }
		        if (filter.getLastChangedSince() != null) {
					statement.setTimestamp(paramIndex++ , filter.getLastChangedSince());
				}
		        if (filter.getCreatedSince() != null) {
					statement.setTimestamp(paramIndex++ , filter.getCreatedSince());
				}
		        if (filter.getChangeListId() > 0) {
					statement.setLong(paramIndex++, filter.getChangeListId());
				}
		        //Search for property sets
		        if(filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
		        	if(propertySetIds != null && propertySetIds.size() > 0){
		        		for(long psId:propertySetIds){
		        			statement.setLong(paramIndex++ , psId);
		        		}
		        	}
		        }
		        //Search using one or more properties
		        if(filter.getProperties() != null && !filter.getProperties().isEmpty() && !StringUtil.isEmpty(filter.getProperties().get(0))){
		        	if(propNames != null && propNames.size() > 0){
		        		for(String propertyName:propNames){
			        		statement.setString(paramIndex++ , propertyName.toUpperCase(Locale.ENGLISH));
		        		}
		        	}
		        	if(propValues != null && propValues.size() > 0){
		        		for(String propertyName:propValues){
			        		statement.setString(paramIndex++ , propertyName.toUpperCase(Locale.ENGLISH));
		        		}
		        	}
		        	if(propNamesAndValues != null && propNamesAndValues.size() > 0){
		        		for(Property propObject:propNamesAndValues){
			        		statement.setString(paramIndex++ , propObject.getName().toUpperCase(Locale.ENGLISH));
			        		statement.setString(paramIndex++ , propObject.getValue().toString().toUpperCase(Locale.ENGLISH));
		        		}
		        	}
		        }
	            resultSet = statement.executeQuery();
	            while (resultSet.next()) {
		            // The same connection is passed on so populateTagGroup can run any further
		            // reads before the finally block closes it.
		            group = populateTagGroup(resultSet, connection);
		            groupList.add(group);
		        }	
	        } catch (ServiceLocatorException e) {
	            LOG.error("Unable to connect to datasource, ", e);
	            // Connection lookup failures are rethrown as SQLException so callers deal with a
	            // single database error type.
	            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
	        } catch (SQLException e) {
	        	LOG.error("SQLException occurred in searchTagGroups, ", e);
	            throw e;
	        } finally {
	            // Close JDBC objects
	        	XMIIDataSource.close(connection, statement, resultSet);
	        }
	        return groupList;
	    }

    public static long getTagGroupId(String tagGroupName, String namespace) throws ServiceLocatorException, SQLException {
        Connection conn = null;
        StringBuffer query = new StringBuffer();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        long groupId = -1;

        try {
            conn = XMIIDataSource.getConnection();

            query.append("SELECT ID FROM XMII_TAGGROUP_ST WHERE ");

            // When both name and namespace are null or empty, 1 is returned without querying,
            // whereas getTagId returns -1 for the same input. Callers must not treat the two
            // methods' empty results alike.
            if (StringUtil.isNullOrEmpty(tagGroupName) && StringUtil.isNullOrEmpty(namespace)) {
                return 1;
            } else if (!StringUtil.isNullOrEmpty(tagGroupName) && StringUtil.isNullOrEmpty(namespace)) {
                query.append("NAMEUP = ?");
            } else if (StringUtil.isNullOrEmpty(tagGroupName) && !StringUtil.isNullOrEmpty(namespace)) {
                query.append("NAMESPACEUP = ?");
            } else {
                // The two fragments are joined with no space between "?" and "AND". The resulting
                // text is "NAMEUP = ?AND NAMESPACEUP = ?".
                query.append("NAMEUP = ?");
                query.append("AND NAMESPACEUP = ?");
            }

            statement = conn.prepareStatement(query.toString());

            // The binding branches must mirror the WHERE branches above, so the parameter count
            // matches the placeholders. Both-empty never reaches this point because of the early
            // return.
            if (!StringUtil.isNullOrEmpty(tagGroupName) && StringUtil.isNullOrEmpty(namespace)) {
                // Matching is case-insensitive against the upper-cased column. Locale.ENGLISH
                // keeps the upper-casing independent of the default locale, so "i" becomes "I"
                // even under a Turkish default.
                statement.setString(1, tagGroupName.toUpperCase(Locale.ENGLISH));
            } else if (StringUtil.isNullOrEmpty(tagGroupName) && !StringUtil.isNullOrEmpty(namespace)) {
                statement.setString(1, namespace.toUpperCase(Locale.ENGLISH));
            } else {
                statement.setString(1, tagGroupName.toUpperCase(Locale.ENGLISH));
                statement.setString(2, namespace.toUpperCase(Locale.ENGLISH));
            }

            resultSet = statement.executeQuery();
            // Only the first matching row is read. If no row matches, -1 is returned.
            if (resultSet.next()) {
                groupId = resultSet.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } catch (SQLException e) {
            LOG.error(e.getMessage() + ", ", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, statement, resultSet);
        }

        return groupId;
    }

    public static long getTagId(String tagName, String namespace) throws ServiceLocatorException, SQLException {
        Connection conn = null;
        StringBuffer query = new StringBuffer();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        long tagId = -1;

        try {
            conn = XMIIDataSource.getConnection();

            query.append("SELECT ID FROM XMII_TAG_ST WHERE ");

            if (StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace)) {
                // -1 is the "not found" value here, the same as when the query returns no rows.
                return -1;
            } else if (!StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace)) {
                query.append("NAMEUP = ?");
            } else if (StringUtil.isNullOrEmpty(tagName) && !StringUtil.isNullOrEmpty(namespace)) {
                query.append("NAMESPACEUP = ?");
            } else {
                query.append("NAMEUP = ?");
                query.append("AND NAMESPACEUP = ?");
            }

            statement = conn.prepareStatement(query.toString());

            if (!StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace)) {
                statement.setString(1, tagName.toUpperCase(Locale.ENGLISH));
            } else if (StringUtil.isNullOrEmpty(tagName) && !StringUtil.isNullOrEmpty(namespace)) {
                statement.setString(1, namespace.toUpperCase(Locale.ENGLISH));
            } else {
                statement.setString(1, tagName.toUpperCase(Locale.ENGLISH));
                statement.setString(2, namespace.toUpperCase(Locale.ENGLISH));
            }

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                tagId = resultSet.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } catch (SQLException e) {
            LOG.error(e.getMessage() + ", ", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, statement, resultSet);
        }

        return tagId;
    }

    // The property value is stored as a serialized object
    public static List<CatalogObjectProperty> getPropertyValueForTag(String propertyName, long tagId) throws SQLException, ServiceLocatorException {
        PreparedStatement statement = null;
        Connection conn = null;

        List<CatalogObjectProperty> propertyList = new ArrayList<CatalogObjectProperty>();
        try {
            conn = XMIIDataSource.getConnection();

            statement = conn.prepareStatement("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYSETID, PROPERTYDATATYPE, PCOMETADATANAME FROM XMII_TAGPROP  where PROPERTYNAMEUP = ? AND TAGID = ?");

            // propertyName must not be null, or toUpperCase throws NullPointerException. The match
            // ignores case via PROPERTYNAMEUP.
            statement.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
            statement.setLong(2, tagId);

            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                CatalogObjectProperty property = new CatalogObjectProperty("Tag");
                property.setName(resultSet.getString(1));
                // PROPERTYVALUE is read as bytes and deserialized. IOException and
                // ClassNotFoundException from this step are rethrown as SQLException carrying only
                // the message.
                property.setValue(Utils.getSerializedObject(resultSet.getBytes(2)));
                property.setPropType(resultSet.getString(3));
                long propSetId = resultSet.getLong(4);
                // A PROPERTYSETID of 0 means the property belongs to no set. In that case the set
                // name and the old value are left unset.
                if (propSetId != 0) {
                    PropertySet propertySet = PropertySetManager.getPropertySet(propSetId);
                    if (propertySet != null) {
                        property.setPropSetName(propertySet.getName());
                    }
                    property.setPropertyOldValue(PropertyDAO.getPropertyValue(property.getName(), propSetId));
                }
                property.setType(PropertyType.getEnumValue(resultSet.getShort(5)));
                property.setPcoMetaDataName(resultSet.getString(6));
                propertyList.add(property);
            }
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } finally {
            // The ResultSet is not passed here, so it is left to closing the statement and
            // connection.
            XMIIDataSource.close(conn, statement);
        }

        return propertyList;
    }

    public static String getPropertyValue(long tagId, long propertySetId, String propertyName) throws SQLException,
                                                                                                     ServiceLocatorException {
        PreparedStatement statement = null;
        Connection conn = null;
        ResultSet resultSet = null;
        // The empty string is returned when no row matches. Unlike getPropertyValueForTag, the
        // value is read with getString and is not deserialized.
        String propertyValue = "";
        try {
            conn = XMIIDataSource.getConnection();

            statement = conn.prepareStatement("SELECT PROPERTYVALUE FROM XMII_TAGPROP  where PROPERTYNAMEUP = ? AND TAGID = ? AND PROPERTYSETID = ?");

            statement.setString(1, propertyName.toUpperCase(Locale.ENGLISH));
            statement.setLong(2, tagId);
            statement.setLong(3, propertySetId);

            resultSet = statement.executeQuery();

            if (resultSet.next()) {
                propertyValue = resultSet.getString(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, statement, resultSet);
        }

        return propertyValue;
    }

    /**
     * Method Name : getDuplicateElements
     *
     * param TagGroup tagGroup
     *
     * Traverses over the tagGroup arg and finds duplicate elements (Tag or Tag Group)
     * if present. Returns the list of duplicate elements found.
     */
    public static ArrayList<Object> getDuplicateElements(TagGroup tagGroup) throws SQLException {
        ArrayList<Object> duplicateElements = new ArrayList<Object>();
        // Retrieve details of the root group element and check for duplicates
        try {
            // A duplicate is signalled by isTagGroupDuplicate throwing ETCValidationException, so
            // the catch is the detection path, not an error path.
            isTagGroupDuplicate(tagGroup.getNamespace());
        } catch (ETCValidationException ex) {
            duplicateElements.add(tagGroup);
        }
        // iterate over all the elements and check for duplicates
        Collection<Object> childElmntsOfTagGroup = tagGroup.getChildrenCollection();
        if (null != childElmntsOfTagGroup) {
            Iterator iterator = childElmntsOfTagGroup.iterator();
            while (iterator.hasNext()) {
                Object cElmnt = iterator.next();
                if (cElmnt instanceof TagGroup) {
                    TagGroup cTagGroup = (TagGroup)cElmnt;
                    try {
                        isTagGroupDuplicate(cTagGroup.getNamespace());
                    } catch (ETCValidationException ex) {
                        duplicateElements.add(cTagGroup);
                    }
                    Collection<Object> childElements = cTagGroup.getChildrenCollection();
                    if (null != childElements && childElements.size() > 0) {
                        // The list returned by the recursive call is discarded. Duplicates found
                        // deeper than the direct children of this group are therefore not added to
                        // the result.
                        getDuplicateElements(cTagGroup);
                    }
                } else if (cElmnt instanceof Tag) {
                    Tag cTag = (Tag)cElmnt;
                    try {
                        isTagDuplicate(cTag.getNamespace());
                    } catch (ETCValidationException ex) {
                        duplicateElements.add(cTag);
                    }

                }
            }
        }
        return duplicateElements;
    }

    /**
     * Rewrites a tag's row, properties, property sets, KPI dimensions, transaction parameters,
     * translations, logs and search details in one JTA transaction. It returns true only after
     * commit.
     */
    public static boolean updateTagDetailsOnReset(Tag tag, String username) throws SQLException, ETCValidationException {
        boolean updated = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        new Timestamp(new Date().getTime());
        JTAHandler trans = new JTAHandler();
        StringBuffer sqlQuery = new StringBuffer();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // execute the TAG SQL
            String namespace = tag.getNamespace();
            // When the namespace has no "/", index is -1 and the new namespace is just the tag
            // name. For example, "A/B/old" with name "new" gives "A/B/new". A null namespace
            // throws NullPointerException.
            int index = namespace.lastIndexOf("/");
            String updatedNamespace = namespace.substring(0, index + 1) + tag.getName();
            sqlQuery.append("UPDATE XMII_TAG SET DESCRIPTION=? ,NAMESPACE=? ,MODIFIED=? ,MODIFIEDBY=?, LOCKEDBY=?,").append(" SRCHKEYWORDS=?, SERVERNAME=?, TAGALIAS=?, CHANGELISTID=?, TAGOPERATION=?, CATEGORYID=?, ISCATEGORYSYNC=?, MAPPINGTYPE=?, FULL_KPI_PATH=?, TRX_PATH=? WHERE ID=?");

            stmt = conn.prepareStatement(sqlQuery.toString());
            stmt.setString(1, tag.getDescription());
            stmt.setString(2, updatedNamespace);
            stmt.setTimestamp(3, tag.getModified());
            stmt.setString(4, tag.getModifiedBy());
            stmt.setString(5, tag.getLockedBy());
            if (tag.getSearchKeywords() == null) {
                tag.setSearchKeywords("");
            }
            // The stored keywords always start with ";". Null keywords become "", which is stored
            // as ";", and the tag object itself is modified.
            stmt.setString(6, ";" + tag.getSearchKeywords());
            stmt.setString(7, tag.getServername());
            stmt.setString(8, tag.getTagAlias());
            // add change list id
            stmt.setLong(9, tag.getChangeListObj().getChangeListId());
            stmt.setString(10, null); // at the time of updation tag operation should be null.
            //add catgory id
            stmt.setLong(11, tag.getCategoryId());
            //add isCategorysync
            if (tag.isCategorySynchronized()) {
                stmt.setString(12, "Y");
            } else {
                stmt.setString(12, "N");
            }
            //add mappingtype
            stmt.setShort(13, tag.getMappingType());

            //update full kpi and transaction path
            String kpiPath = tag.getKpiPath();
            //first remove old Dimensions
            TagKpiDimDAO.deleteAllDimensions(tag.getId());
            if (!StringUtil.isNullOrEmpty(kpiPath)) {
                kpiPath = tag.getKpiPath();
                stmt.setString(14, kpiPath);
                //insert Dimensions
                TagKpiDimDAO.insert(tag.getKpiDimensions(), tag.getId(), tag.getKpiPath());
                if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
                    // Mapping type 3 also stores the virtual expression alongside the dimensions.
                    TagKpiDimDAO.insertExpression(tag.getId(), tag.getVirtualExpression());
                }
            } else {
                // set null for this value if kpi path is null or empty
                stmt.setString(14, null);
            }

            //update trx params
            String transactionPath = tag.getTransactionPath();
            VirtualTagTransactionDAO.deleteVirtualTagTransactionParam(tag.getId());
            // A KPI path takes precedence. The transaction path is stored only when no KPI path is
            // set, but the old transaction parameters are deleted in every case.
            if (!StringUtil.isNullOrEmpty(transactionPath) && StringUtil.isNullOrEmpty(kpiPath)) {
                stmt.setString(15, transactionPath);
                VirtualTagTransactionDAO.insertVirtualTagTransactionParams(tag.getVirtualTagTransactionParameters(),
                                                                           tag.getId());
            } else {
                // set null for this value if transaction path is empty or kpi path is set
                stmt.setString(15, null);
            }
            stmt.setLong(16, tag.getId());
            stmt.executeUpdate();
            stmt.close();

            // Delete older properties from XMII_TAGPROP
            stmt = conn.prepareStatement("DELETE FROM XMII_TAGPROP WHERE TAGID = ? ");
            stmt.setLong(1, tag.getId());
            stmt.executeUpdate();
            stmt.close();

            // Delete older property sets from XMII_TAG_PROPSET
            stmt = conn.prepareStatement("DELETE FROM XMII_TAG_PROPSET WHERE TAGID = ? ");
            stmt.setLong(1, tag.getId());
            stmt.executeUpdate();
            stmt.close();

            if (tag.getCustomPropertiesList() != null && tag.getCustomPropertiesList().size() > 0) {
                //insert the properties for the tag
                insertTagProperties(conn, tag.getId(), tag.getCustomPropertiesList());
            }
            if (tag.getStandardPropSetList() != null && !tag.getStandardPropSetList().isEmpty()) {
                for (PropertySet tagPropSet : tag.getStandardPropSetList()) {
                    insertTagPropSet(conn, tag.getId(), tagPropSet);
                    // Each set's properties are inserted after the set row itself.
                    insertTagProperties(conn, tag.getId(), (List) tagPropSet.getPropertiesList());
                }
            }
            if (tag.getTranslateMap() != null) {
                // This check runs after the deletes and inserts above. Throwing here relies on the
                // rollback in the catch to undo them.
                if (tag.getTranslateMap().size() > 0 && tag.getDescription() == null) {
                    throw new ETCValidationException("XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT");
                }
                localizeDescription("Tag", tag.getId(), tag.getTranslateMap());
            }


            if (tag.getLogsList() != null && tag.getLogsList().size() > 0) {
                insertLogs(conn, tag.getId(), tag.getLogsList(), username);
            }

            updateTagSearchDetails(conn, tag);

            updated = true;
            trans.commit();
        } catch (ServiceLocatorException e) {
            // No rollback happens on this path, although the transaction has already begun by the
            // time getConnection fails.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in updateTagDetails", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return updated;
    }

    /**
     * The tag-group counterpart of updateTagDetailsOnReset. Here MODIFIED is set to the current
     * time and MODIFIEDBY to username, rather than taking them from the object.
     */
    public static boolean updateTagGroupOnReset(TagGroup tagGroup,
                                                String username) throws SQLException, ETCValidationException {
        boolean updateTGResult = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        StringBuffer sqlQuery = new StringBuffer();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            Timestamp now = new Timestamp(new Date().getTime());

            sqlQuery.append("UPDATE XMII_TAGGROUP SET DESCRIPTION=?, SRCHKEYWORDS=?, MODIFIED=?, MODIFIEDBY=?,").append(" LOCKEDBY=?, CHANGELISTID=?, TAGGROUPOPERATION=?, CATEGORYID=?, ISCATEGORYSYNC=?, MAPPINGTYPE=? WHERE ID=?");

            stmt = conn.prepareStatement(sqlQuery.toString());

            stmt.setString(1, tagGroup.getDescription());
            // Empty keywords are stored as ";", and the group object is updated to match.
            if (StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords())) {
                tagGroup.setSearchKeywords(";");
            }
            stmt.setString(2, tagGroup.getSearchKeywords());
            stmt.setTimestamp(3, now);
            stmt.setString(4, username);
            stmt.setString(5, tagGroup.getLockedBy());
            stmt.setLong(6, tagGroup.getChangeListObj().getChangeListId());
            stmt.setString(7, null); // first set to null in case of updation operation
            // The CATEGORYID column receives getTagGroupTypeId.
            stmt.setLong(8, tagGroup.getTagGroupTypeId());
            //add isCategorysync
            if (tagGroup.isCategorySynchronized()) {
                stmt.setString(9, "Y");
            } else {
                stmt.setString(9, "N");
            }
            //add mappingtype
            stmt.setShort(10, tagGroup.getMappingType());

            stmt.setLong(11, tagGroup.getId());
            // update NodeAdmin
            NodeAdminDAO.updateNodeAdmin(tagGroup.getNodeAdmin());
            // update TagGroupAuthorization
            TagGroupAuthorizationDAO.updateTagGroupAuthorization(tagGroup.getNodeAuthorization());

            stmt.executeUpdate();
            stmt.close();

            // Delete older properties from XMII_TG_PROP
            stmt = conn.prepareStatement("DELETE FROM XMII_TG_PROP WHERE TAGGROUPID = ? ");
            stmt.setLong(1, tagGroup.getId());
            stmt.executeUpdate();
            stmt.close();

            // Delete older property sets from XMII_TG_PSET
            stmt = conn.prepareStatement("DELETE FROM XMII_TG_PSET WHERE TAGGROUPID = ? ");
            stmt.setLong(1, tagGroup.getId());
            stmt.executeUpdate();
            stmt.close();

            if (tagGroup.getCustomPropertiesList() != null && tagGroup.getCustomPropertiesList().size() > 0) {

                insertTagGroupProperties(conn, tagGroup.getId(), tagGroup.getCustomPropertiesList());
            }
            if (tagGroup.getStandardPropSetList() != null && !tagGroup.getStandardPropSetList().isEmpty()) {
                for (PropertySet tagGroupPropSet : tagGroup.getStandardPropSetList()) {
                    insertTagGroupPropSet(conn, tagGroup.getId(), tagGroupPropSet);
                    insertTagGroupProperties(conn, tagGroup.getId(), (List) tagGroupPropSet.getPropertiesList());
                }
            }
            if (tagGroup.getTranslateMap() != null) {
                if (tagGroup.getTranslateMap().size() > 0 && tagGroup.getDescription() == null) {
                    throw new ETCValidationException("XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT");
                }
                localizeDescription("Group", tagGroup.getId(),
                                    tagGroup.getTranslateMap());
            }
            // Unlike the tag path, logs are passed through without a null or empty check.
            insertTagGroupLogs(conn, tagGroup.getId(), tagGroup.getLogsList(),
                               username);

            updateTagGroupSearchDetails(conn, tagGroup);

            updateTGResult = true;
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        } catch (SQLException e) {
            // No rollback is issued on SQLException here, unlike updateTagDetailsOnReset.
            LOG.error("SQLException occurred in updateTagGroup", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return updateTGResult;
    }

    /**
     * Delete old tag property log entries from XMII_TAGPROP_LOG table before the
     * specified date/time.
     *
     * @param timestamp
     * @throws SQLException
     */
    public static void deleteOldLogs(Timestamp timestamp) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = XMIIDataSource.getConnection();

            statement =
                    connection.prepareStatement("DELETE FROM XMII_TAGPROP_LOG WHERE CREATED < ?");
            // Rows strictly older than the timestamp are deleted. Rows created exactly at the
            // timestamp remain.
            statement.setTimestamp(1, timestamp);
            statement.execute();
            statement.close();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } catch (SQLException e) {
            LOG.error("SQL Exception, ", e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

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

    /**
     * Deletes each listed property of one tag in a single transaction. If any delete fails, all
     * deletes made so far are rolled back. Names that match no row are skipped without an error.
     */
    public static void deleteTagProperties(long tagId, List<CatalogObjectProperty> propertiesToDelete) throws SQLException {
        PreparedStatement pstmt = null;
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            pstmt = conn.prepareStatement(
                    "DELETE FROM XMII_TAGPROP WHERE TAGID = ? AND PROPERTYSETID = ? AND PROPERTYNAME = ?");
            // One prepared statement is reused, and all three parameters are set again for each
            // property.
            for (Property tagProp : propertiesToDelete) {
                pstmt.setLong(1, tagId);
                pstmt.setLong(2, tagProp.getSetid());
                pstmt.setString(3, tagProp.getName());
                pstmt.executeUpdate();
            }
            pstmt.close();
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
    }

    /**
     * Same contract as deleteTagProperties, applied to the tag group property table.
     */
    public static void deleteGroupProperties(long groupId, List<CatalogObjectProperty> propertiesToDelete) throws SQLException {
        PreparedStatement pstmt = null;
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            pstmt = conn.prepareStatement(
                    "DELETE FROM XMII_TG_PROP WHERE TAGGROUPID = ? AND PROPERTYSETID = ? AND PROPERTYNAME = ?");
            for (Property groupProp : propertiesToDelete) {
                pstmt.setLong(1, groupId);
                pstmt.setLong(2, groupProp.getSetid());
                pstmt.setString(3, groupProp.getName());
                pstmt.executeUpdate();
            }
            pstmt.close();
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
    }

    /**
     * Returns true only when every tag group and tag either has no pending operation or is marked
     * for delete. Any other pending operation makes the result false.
     */
    public static boolean isETCInOpenOrMarkedForDeleteState() throws SQLException, ServiceLocatorException {
        PreparedStatement stmt = null;
        Connection conn = XMIIDataSource.getConnection();
        ResultSet rs = null;
        try {
            //check for objects in Taggroup table
            stmt = conn.prepareStatement(
                    "SELECT COUNT(*) FROM XMII_TAGGROUP WHERE TAGGROUPOPERATION is not null AND TAGGROUPOPERATION <> ?");
            stmt.setString(1, ETCOperations.DELETE.getValue());
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0)
                    return false;
            }
            // The connection is kept open here, because the second query reuses it. Only the first
            // statement and its result set are closed.
            XMIIDataSource.close(null, stmt, rs);
            //check for objects in Tag table
            stmt = conn.prepareStatement(
                    "SELECT COUNT(*) FROM XMII_TAG WHERE TAGOPERATION is not null AND TAGOPERATION <> ?");
            stmt.setString(1, ETCOperations.DELETE.getValue());
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0)
                    return false;
            }
        } catch (SQLException e) {
            // A query failure is reported as false, the same as "not in that state", rather than
            // being thrown to the caller.
            LOG.error("SQL Exception:" + e.getStackTrace());
            return false;
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return true;
    }

    /**
     * Marks every group and tag that has no pending operation for delete, locked by the given user
     * and assigned to the given change list. Rows that already have an operation keep it.
     */
    public static void updateETCToMarkedForDeleteState(String user, long dfltChngListId)
            throws SQLException, ServiceLocatorException {
        PreparedStatement stmt = null;
        Connection conn = XMIIDataSource.getConnection();
        JTAHandler trans = new JTAHandler();
        // One timestamp is shared by both updates, so groups and tags marked together carry the
        // same MODIFIED value.
        Timestamp now = new Timestamp((new Date()).getTime());
        try {
            trans.begin();
            stmt = conn.prepareStatement(
                    "UPDATE XMII_TAGGROUP SET TAGGROUPOPERATION = ?, MODIFIED=?, MODIFIEDBY=?, LOCKEDBY=?, CHANGELISTID=? WHERE TAGGROUPOPERATION is null AND ID <> 1");
            stmt.setString(1, ETCOperations.DELETE.getValue());
            stmt.setTimestamp(2, now);
            stmt.setString(3, user);
            stmt.setString(4, user);
            stmt.setLong(5, dfltChngListId);
            stmt.executeUpdate();
            stmt.close();
            stmt = conn.prepareStatement(
                    "UPDATE XMII_TAG SET TAGOPERATION = ?, MODIFIED=?, MODIFIEDBY=?, LOCKEDBY=?, CHANGELISTID=? WHERE TAGOPERATION is null");
            stmt.setString(1, ETCOperations.DELETE.getValue());
            stmt.setTimestamp(2, now);
            stmt.setString(3, user);
            stmt.setString(4, user);
            stmt.setLong(5, dfltChngListId);
            stmt.executeUpdate();
            // Both table updates commit together, or both are rolled back on an SQLException.
            trans.commit();
        } catch (SQLException sqe) {
            trans.rollback();
            LOG.error("Unable to mark groups and tags in Catalog as MarkedForDelete" + sqe.getStackTrace());
            throw sqe;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Returns null both when the group does not exist and when it has no pending operation.
     */
    public static String getTagGroupOperation(long grpId) throws SQLException, ETCValidationException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String operation = null;
        try {
            conn = XMIIDataSource.getConnection();
            String sqlQuery = "SELECT TAGGROUPOPERATION FROM XMII_TAGGROUP WHERE ID=?";
            stmt = conn.prepareStatement(sqlQuery);
            stmt.setLong(1, grpId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                operation = rs.getString(1);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in isTagGroupDeleted", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return operation;
    }

    /**
     * isTag selects the tag table or the group table. Setting an id that matches no row updates
     * nothing and raises no error.
     */
    public static void setChangeListForObject(ChangeList changeList, long objectId, boolean isTag) throws SQLException {
        String sqlQuery = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = null;
        if (isTag)
            sqlQuery = "UPDATE XMII_TAG SET CHANGELISTID = ? WHERE ID = ?";
        else
            sqlQuery = "UPDATE XMII_TAGGROUP SET CHANGELISTID = ? WHERE ID = ?";
        try {
            // The handler is created inside the try block, so the rollback in the SQLException
            // handler always has a non-null handler to act on.
            trans = new JTAHandler();
            conn = XMIIDataSource.getConnection();
            trans.begin();
            stmt = conn.prepareStatement(sqlQuery);
            stmt.setLong(1, changeList.getChangeListId());
            stmt.setLong(2, objectId);
            stmt.executeUpdate();
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in setChangeListForObject", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * isTag selects XMII_TAG_PROPSET or XMII_TG_PSET. The row is found by the object id together
     * with the property set id.
     */
    public static void updateCategoryForPropertySet(long objectId, long propertySetId, boolean isTag, long categoryId) throws SQLException {
        String sqlQuery = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = null;
        if (isTag)
            sqlQuery = "UPDATE XMII_TAG_PROPSET SET CATEGORYID = ? WHERE TAGID = ? AND PROPERTYSETID = ?";
        else
            sqlQuery = "UPDATE XMII_TG_PSET SET CATEGORYID = ? WHERE TAGGROUPID = ? AND PROPERTYSETID = ?";
        try {
            trans = new JTAHandler();
            conn = XMIIDataSource.getConnection();
            trans.begin();
            stmt = conn.prepareStatement(sqlQuery);
            stmt.setLong(1, categoryId);
            stmt.setLong(2, objectId);
            stmt.setLong(3, propertySetId);
            stmt.executeUpdate();
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in setChangeListForObject", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Updates every property of every given set for one tag or group inside one transaction. Any
     * SQL, lookup or serialization failure rolls back all updates made so far and is rethrown.
     */
    public static void updatePropertySetsForObject(long objectId,
                                                   List<CatalogObjectPropertySet> updatePropertySets, boolean isTag)
            throws SQLException, ServiceLocatorException, IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            connection = XMIIDataSource.getConnection();
            // A null or empty list, or sets with no properties, still begin and commit an empty
            // transaction.
            if (updatePropertySets != null && updatePropertySets.size() > 0) {
                for (CatalogObjectPropertySet propSet : updatePropertySets) {
                    if (propSet.getPropertiesList() != null
                            && propSet.getPropertiesList().size() > 0) {
                        // The 999-character limit applies to the trimmed text, so a value of 1,005
                        // characters with 10 surrounding blanks (995 after trimming) is still
                        // stored in PROPSTRINGVALUE. Null, empty or longer values leave both
                        // string columns null, and only the serialized PROPERTYVALUE keeps them.
                        for (CatalogObjectProperty property : (List<CatalogObjectProperty>) (List) propSet.getPropertiesList()) {

                            // PROPSTRINGVALUE is only filled for values of at most 999 characters.
                            if (isTag)
                            {
                                // A new statement is prepared for every property and closed after
                                // its update, so no statement is left open when the loop moves on.
                                // The tag table also carries PCOMETADATANAME, so its parameter
                                // positions differ from the group branch below.
                                statement = connection
                                        .prepareStatement(
                                        "UPDATE XMII_TAGPROP SET PROPERTYVALUE = ?, PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ?, PCOMETADATANAME = ? WHERE TAGID = ? AND PROPERTYSETID = ? AND PROPERTYNAME = ?");

                                statement.setBytes(1,
                                        Utils.serializeObject(property.getValue()));

                                // A value that is not null but whose toString() is empty is
                                // treated like null, so both string columns are cleared while the
                                // serialized bytes are still written.
                                if (property.getValue() == null
                                        || StringUtil.isNullOrEmpty(property.getValue().toString()) || property.getValue().toString().trim().length()>999) {
                                    statement.setString(2, null);
                                    statement.setString(3, null);
                                } else {
                                    statement
                                            .setString(2, property.getValue().toString().trim());
                                    // The upper-case copy uses Locale.ENGLISH so that case mapping
                                    // does not depend on the server's default locale. For example,
                                    // "Pump-a1 " becomes "PUMP-A1", while PROPSTRINGVALUE holds
                                    // "Pump-a1".
                                    statement.setString(3, property.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
                                }
                                statement.setString(4, property.getPcoMetaDataName());
                                statement.setLong(5, objectId);
                                statement.setLong(6, propSet.getSetid());
                                statement.setString(7, property.getName());
                            }
                            else
                            {
                                // This statement has no PCOMETADATANAME column, so the key
                                // parameters here are 4 to 6, not 5 to 7 as in the tag branch.
                                statement = connection
                                        .prepareStatement(
                                        "UPDATE XMII_TG_PROP SET PROPERTYVALUE = ?, PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ? WHERE TAGGROUPID = ? AND PROPERTYSETID = ? AND PROPERTYNAME = ?");

                                statement.setBytes(1,
                                        Utils.serializeObject(property.getValue()));

                                if (property.getValue() == null
                                        || StringUtil.isNullOrEmpty(property.getValue().toString()) || property.getValue().toString().trim().length()>999) {
                                    statement.setString(2, null);
                                    statement.setString(3, null);
                                } else {
                                    statement
                                            .setString(2, property.getValue().toString().trim());
                                    statement.setString(3, property.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
                                }

                                statement.setLong(4, objectId);
                                statement.setLong(5, propSet.getSetid());
                                statement.setString(6, property.getName());
                            }
                            statement.executeUpdate();
                            statement.close();
                        }
                    }
                }
            }
            trans.commit();
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in updatePropertySetsForObject",
                    e);
            throw e;
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error(
                    "ServiceLocatorException occurred in updatePropertySetsForObject",
                    e);
            throw e;
        } catch (IOException e) {
            trans.rollback();
            LOG.error("IOException occurred in updatePropertySetsForObject", e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Sets MAPPINGTYPE to 1 and assigns the category and change list. When lockObject is true, it
     * also locks the tag for the user and records an EDIT operation with a modified timestamp.
     * This update runs without a JTAHandler transaction.
     */
    public static void updateCategoryAndLockTagForERPMapping(long tagId, long categoryId, long changelistId,
                                                             String userName, boolean lockObject) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = XMIIDataSource.getConnection();
            if (lockObject) {
                statement = connection
                        .prepareStatement("UPDATE XMII_TAG SET CATEGORYID=?, CHANGELISTID=?, LOCKEDBY=?, TAGOPERATION=?, MODIFIED=?, MODIFIEDBY=?, MAPPINGTYPE=? WHERE ID=?");
                statement.setLong(1, categoryId);
                statement.setLong(2, changelistId);
                statement.setString(3, userName);
                statement.setString(4, ETCOperations.EDIT.getValue());
                statement.setTimestamp(5, new Timestamp((new Date()).getTime()));
                statement.setString(6, userName);
                statement.setShort(7, (short) 1);
                statement.setLong(8, tagId);
            } else {
                statement = connection
                        .prepareStatement("UPDATE XMII_TAG SET CATEGORYID=?, CHANGELISTID=?, MAPPINGTYPE=? WHERE ID=?");
                statement.setLong(1, categoryId);
                statement.setLong(2, changelistId);
                statement.setShort(3, (short) 1);
                statement.setLong(4, tagId);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            LOG.error("SQLException occurred in updatePropertySetsForObject", e);
            throw e;
        } catch (ServiceLocatorException e) {
            LOG.error("ServiceLocatorException occurred in updatePropertySetsForObject", e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement);
        }
    }

    /**
     * Returns only the name and namespace of groups whose property in the given set matches
     * propertyValue exactly. Other fields of each TagGroup stay at their defaults.
     */
    public static List<TagGroup> getGroupMappedToERPObject(short mappingType, long propertySetId,
                                                           String propertyName, String propertyValue) throws ServiceLocatorException, SQLException,
            IOException, ClassNotFoundException {
        List<TagGroup> listOfGroups = new ArrayList<TagGroup>();

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        try {
            connection = XMIIDataSource.getConnection();
            String sqlQuery = "SELECT XMII_TAGGROUP.NAME, XMII_TAGGROUP.NAMESPACE, XMII_TG_PROP.PROPERTYVALUE FROM "
                    + "XMII_TAGGROUP, XMII_TG_PROP WHERE XMII_TAGGROUP.MAPPINGTYPE=? AND XMII_TAGGROUP.ID = XMII_TG_PROP.TAGGROUPID AND "
                    + "XMII_TG_PROP.PROPERTYSETID=? AND XMII_TG_PROP.PROPERTYNAME=?";
            statement = connection.prepareStatement(sqlQuery);
            statement.setShort(1, mappingType);
            statement.setLong(2, propertySetId);
            statement.setString(3, propertyName);
            resultset = statement.executeQuery();
            while (resultset.next()) {
                String name = resultset.getString(1);
                String namespace = resultset.getString(2);
                // PROPERTYVALUE is stored as serialized bytes, so the match on the value cannot
                // happen in SQL. The rows are filtered here after deserializing, and the stored
                // object must be a String for this cast to succeed.
                String value = (String) Utils.getSerializedObject(resultset.getBytes(3));
                if (value.equals(propertyValue)) {
                    TagGroup grp = new TagGroup();
                    grp.setName(name);
                    grp.setNamespace(namespace);
                    listOfGroups.add(grp);
                }
            }
        } catch (ServiceLocatorException e) {
            LOG.error(
                    "ServiceLocatorException occurred while searching for mapped PIC Objects for ERP Object",
                    e);
            throw e;
        } catch (SQLException e) {
            LOG.error(
                    "SQLException occurred while searching for mapped PIC Objects for ERP Object",
                    e);
            throw e;
        } catch (IOException e) {
            LOG.error(
                    "IOException occurred while searching for mapped PIC Objects for ERP Object",
                    e);
            throw e;
        } catch (ClassNotFoundException e) {
            LOG.error(
                    "ClassNotFoundException occurred while searching for mapped PIC Objects for ERP Object",
                    e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return listOfGroups;
    }

    /**
     * Returns only the name and namespace of tags whose property in the given set matches
     * propertyValue exactly.
     */
    public static List<Tag> getTagMappedToERPObject(short mappingType, long propertySetId,
                                                    String propertyName, String propertyValue) throws ServiceLocatorException, SQLException,
            IOException, ClassNotFoundException {
        List<Tag> listOfTags = new ArrayList<Tag>();

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        try {
            connection = XMIIDataSource.getConnection();
            String sqlQuery = "SELECT XMII_TAG.NAME, XMII_TAG.NAMESPACE, XMII_TAGPROP.PROPERTYVALUE FROM "
                    + "XMII_TAG, XMII_TAGPROP WHERE XMII_TAG.MAPPINGTYPE=? AND XMII_TAG.ID = XMII_TAGPROP.TAGID AND "
                    + "XMII_TAGPROP.PROPERTYSETID=? AND XMII_TAGPROP.PROPERTYNAME=?";
            statement = connection.prepareStatement(sqlQuery);
            statement.setShort(1, mappingType);
            statement.setLong(2, propertySetId);
            statement.setString(3, propertyName);
            resultset = statement.executeQuery();
            while (resultset.next()) {
                String name = resultset.getString(1);
                String namespace = resultset.getString(2);
                // As in the group lookup, the value comparison happens after deserializing the
                // bytes, and a non-String stored value fails at this cast.
                String value = (String) Utils.getSerializedObject(resultset.getBytes(3));
                if (value.equals(propertyValue)) {
                    Tag tag = new Tag();
                    tag.setName(name);
                    tag.setNamespace(namespace);
                    listOfTags.add(tag);
                }
            }
        } catch (ServiceLocatorException e) {
            LOG.error(
                    "ServiceLocatorException occurred while searching for mapped PIC Objects for ERP Object",
                    e);
            throw e;
        } catch (SQLException e) {
            LOG.error(
                    "SQLException occurred while searching for mapped PIC Objects for ERP Object",
                    e);
            throw e;
        } catch (IOException e) {
            LOG.error(
                    "IOException occurred while searching for mapped PIC Objects for ERP Object",
                    e);
            throw e;
        } catch (ClassNotFoundException e) {
            LOG.error(
                    "ClassNotFoundException occurred while searching for mapped PIC Objects for ERP Object",
                    e);
            throw e;
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return listOfTags;
    }

    /**
     * Returns null for a missing parent as well as for a parent without an operation, so callers
     * cannot tell these cases apart.
     */
    public static String getParentOperation(long parentId) throws SQLException {
        PreparedStatement ps = null;
        Connection con = null;
        ResultSet rs = null;
        try {
            con = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT TAGGROUPOPERATION FROM XMII_TAGGROUP WHERE ID=?");

            ps = con.prepareStatement(sqlQuery.toString());
            ps.setLong(1, parentId);

            rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getString(1);
            }
            return null;
        } catch (ServiceLocatorException e) {
            String msg = "Unable to connect to datasource, " + e.getMessage();
            throw new SQLException(msg);
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getParentOperation", e);
            throw e;
        } finally {
            XMIIDataSource.close(con, ps, rs);
        }
    }

    /**
     * Checks whether any row of XMII_TAGPROP has an upper-case string value set.
     * Returns false if there is no such row.
     */
    public static boolean isPropertyStringValuesInitialized() throws SQLException {
        PreparedStatement ps = null;
        Connection con = null;
        ResultSet rs = null;
        try {
            con = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT COUNT(DISTINCT PROPSTRINGVALUEUP) FROM XMII_TAGPROP WHERE PROPSTRINGVALUEUP IS NOT NULL");
            ps = con.prepareStatement(sqlQuery.toString());
            rs = ps.executeQuery();

            // COUNT always returns exactly one row, so the result depends only on whether the
            // count is greater than zero.
            if (rs.next()) {
                int count = rs.getInt(1);
                if (count != 0)
                    return true;
            }
            return false;
        } catch (ServiceLocatorException e) {
            String msg = "Unable to connect to datasource, " + e.getMessage();
            throw new SQLException(msg);
        } catch (SQLException e) {
            LOG.error("SQLException occurred in isPropertyStringValuesInitialized", e);
            throw e;
        } finally {
            XMIIDataSource.close(con, ps, rs);
        }
    }

    /**
     * Expects the result set columns in this order: object id, set id, property name, and
     * serialized value. The cursor must already be on a row.
     */
    public static CatalogObjectProperty populateProperty(ResultSet rs)
            throws SQLException, IOException, ClassNotFoundException {
        CatalogObjectProperty property = new CatalogObjectProperty();
        property.setObjectId(rs.getLong(1));
        property.setSetid(rs.getLong(2));
        property.setName(rs.getString(3));
        property.setValue(Utils.getSerializedObject(rs.getBytes(4)));
        return property;
    }

	private  static List<CatalogObjectProperty> getAllPropertiesForTable(String tableName) throws SQLException{
		List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
		PreparedStatement pst = null; 
		Connection conn = null; 
		ResultSet rs = null;
		try	{
			StringBuffer query = new StringBuffer();
			query.append("SELECT ");
			// The first selected column is the owning object's id. It is TAGID for the tag
			// property tables and TAGGROUPID for the group ones.
			if(tableName.equalsIgnoreCase("XMII_TAGPROP")|| tableName.equalsIgnoreCase("XMII_TAGPROP_ACT")){
				query.append("TAGID,");
			}else{
				query.append("TAGGROUPID,");
			}
			query.append("PROPERTYSETID, PROPERTYNAME, PROPERTYVALUE FROM "+tableName);
			conn = XMIIDataSource.getConnection();
			pst = conn.prepareStatement(query.toString());
			rs = pst.executeQuery();
			while(rs.next()){
				propertiesList.add(populateProperty(rs));
			}

		}catch(ServiceLocatorException e){
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		}catch(SQLException e){
			LOG.error("SQLException occurred in getAllPropertiesForTable",e);
			throw e;
		}catch(IOException e){
			throw new SQLException("Unable to get Properties for "+tableName+e.getMessage());
		}catch(ClassNotFoundException e){
			throw new SQLException("Unable to get Properties for "+tableName+e.getMessage());
		}finally{
			XMIIDataSource.close(conn,pst,rs);
		}
		return  propertiesList;
	}

	public static void initializePropertyStringValues() throws SQLException{
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer query = null;
		JTAHandler trans = new JTAHandler();
		try{
			// All four tables are updated inside one JTA transaction, so a failure on any row
			// rolls back the whole run.
			trans.begin();
			connection = XMIIDataSource.getConnection();
			// Tag tables are keyed by TAGID and tag group tables by TAGGROUPID. The key column
			// chosen below must follow this split, as it does in getAllPropertiesForTable.
			String[] tablesToBeUpdated = {"XMII_TAGPROP", "XMII_TAGPROP_ACT", "XMII_TG_PROP", "XMII_TG_PROP_ACT"};
			for(String tableName : tablesToBeUpdated){
				List<CatalogObjectProperty> propertiesList = getAllPropertiesForTable(tableName); 
				for(CatalogObjectProperty property: propertiesList){
					// Only non-empty values whose trimmed length is at most 999 are copied. Longer
					// or empty values keep whatever PROPSTRINGVALUE they already had.
					if(StringUtil.isNullOrEmpty(property.getValue().toString()) == false 
							&& property.getValue().toString().trim().length() <= 999) {
						// Set propstringvalue and propstringvalueUp only if length of property values is less than 1000
						query = new StringBuffer();
						query.append("UPDATE "+tableName+ " SET PROPSTRINGVALUE = ?, PROPSTRINGVALUEUP = ? WHERE ");
						if(tableName.equalsIgnoreCase("XMII_TAGPROP")|| 
								tableName.equalsIgnoreCase("XMII_TAGPROP_ACT")){
							query.append("TAGID = ? AND ");
						}else{
							query.append("TAGGROUPID = ? AND ");
						}
						query.append("PROPERTYSETID = ? AND PROPERTYNAME = ?");

						statement = connection.prepareStatement(query.toString());
						statement.setString(1, property.getValue().toString().trim());
						// Uppercasing with Locale.ENGLISH keeps the result independent of the
						// server's default locale, where for example 'i' can uppercase
						// differently. This matches the uppercased lookups elsewhere, such as
						// NAMESPACEUP.
						statement.setString(2, property.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
						statement.setLong(3, property.getObjectId());
						statement.setLong(4, property.getSetid());
						statement.setString(5, property.getName());
						statement.executeUpdate();
					}
				}
			}
			trans.commit();
		}catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, "+ e.getMessage());
		}catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in initializePropertyStringValues", e);
			throw e;
		} finally {
			XMIIDataSource.close(connection, statement);
		}
	}

	private static boolean removeKpiInTag(Connection conn, String nameSpace) throws SQLException{
		boolean deleteResult = false;
		PreparedStatement pst = null;
		try	{
			StringBuffer sql = new StringBuffer();
			// The namespace is matched with LIKE, so the caller can pass SQL wildcards such as
			// "ns/%" to clear a whole subtree.
			sql.append("UPDATE XMII_TAG SET FULL_KPI_PATH = NULL WHERE NAMESPACE LIKE ?");
			pst = conn.prepareStatement(sql.toString());
			pst.setString(1, nameSpace);
			pst.executeUpdate();
			pst.close();
			// XMII_TAG_ST is matched on its uppercase column, so the pattern is uppercased with
			// Locale.ENGLISH to match.
			sql = new StringBuffer("UPDATE XMII_TAG_ST SET FULL_KPI_PATH = NULL WHERE NAMESPACEUP LIKE ?");
			pst = conn.prepareStatement(sql.toString());
			pst.setString(1, nameSpace.toUpperCase(Locale.ENGLISH));
			pst.executeUpdate();
			pst.close();
			// Set only after both updates succeed. Any SQLException propagates instead of
			// returning false.
			deleteResult = true;

		}catch(SQLException e){
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		}finally{
			// Only the statement is closed here. The connection belongs to the caller and is
			// closed by the public overload.
			XMIIDataSource.close(null,pst);
		}
		return deleteResult;
	}

	public static void removeKpiInTag(String nameSpace) throws SQLException
	{
		Connection conn = null;
		try {
			conn = XMIIDataSource.getConnection();
			removeKpiInTag(conn,	nameSpace);
		} catch (SQLException e) {
			throw e;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		} finally {
			XMIIDataSource.close(conn);
		}

	}

	/* Checks if the namespace is used by any taggroup or tag
	 * Returns true if they are, otherwise false.
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean isDuplicateNamespace(String namespace) throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean namespaceExists = false;
		try {
			conn = XMIIDataSource.getConnection();
			// The match is exact and case-sensitive as stored. Tags are checked first, and tag
			// groups only when no tag uses the namespace.
			stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_TAG WHERE NAMESPACE = ?");
			stmt.setString(1, namespace);
			rs = stmt.executeQuery();
			rs.next();
			if (rs.getInt(1) > 0) {
				namespaceExists = true;
			} else {
				stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_TAGGROUP WHERE NAMESPACE = ?");
				stmt.setString(1, namespace);
				rs = stmt.executeQuery();
				rs.next();
				if (rs.getInt(1) > 0) {
					namespaceExists = true;
				}
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return namespaceExists;
	}

	/* Copies the translations found for each tag and tag group description
	 * to localization entries keyed by "Tag:<id>" and "Group:<id>".
	 * @throws SQLException
	 */
	public static void migrateTranslations() throws SQLException
	{
		Connection conn = null;
		PreparedStatement pst = null; 
		ResultSet rs = null;
		ResultSet rs1 = null;
		JTAHandler trans = new JTAHandler();
		try	{
			// Both the tag and the group copies run in one transaction. A failure in either rolls
			// back every inserted row.
			trans.begin();
			conn = XMIIDataSource.getConnection();
			/* Getting Tag descriptions */
			String sqlQuery = "SELECT ID, DESCRIPTION FROM XMII_TAG WHERE DESCRIPTION  <> ' ' OR (DESCRIPTION IS NOT null)";
			pst = conn.prepareStatement(sqlQuery);
			rs = pst.executeQuery();
			/* Processing each tag description */
			while (rs.next()) {
				long tagId = rs.getLong(1);
				String desc = rs.getString(2);
				sqlQuery = "SELECT LOCALE, TEXTVALUE FROM XMII_LOCALIZATION WHERE KEYNAME = ?";
				pst = conn.prepareStatement(sqlQuery);
				/*	Only the first 60 characters of the description are used
					to look up translations in localization.					*/
				if (desc.length() > 60) {
					desc = desc.substring(0, 60);
				}
				pst.setString(1, desc);
				rs1 = pst.executeQuery();
				/* Retrieving translations for each of the tag description */
				while (rs1.next()) {
					sqlQuery = "INSERT INTO XMII_LOCALIZATION (KEYNAME, LOCALE, TEXTVALUE) VALUES (?, ?, ?)";
					pst = conn.prepareStatement(sqlQuery);
					pst.setString(1, "Tag:" + tagId);
					pst.setString(2, rs1.getString(1));
					pst.setString(3, rs1.getString(2));
					pst.executeUpdate();
				}
			}
			/* Working on the same lines for Tag Group description translations */
			sqlQuery = "SELECT ID, DESCRIPTION FROM XMII_TAGGROUP WHERE DESCRIPTION  <> ' ' OR (DESCRIPTION IS NOT null)";
			pst = conn.prepareStatement(sqlQuery);
			rs = pst.executeQuery();
			while (rs.next()) {
				long tagGroupId = rs.getLong(1);
				String desc = rs.getString(2);
				sqlQuery = "SELECT LOCALE, TEXTVALUE FROM XMII_LOCALIZATION WHERE KEYNAME = ?";
				pst = conn.prepareStatement(sqlQuery);
				if (desc.length() > 60) {
					desc = desc.substring(0, 60);
				}
				pst.setString(1, desc);
				rs1 = pst.executeQuery();
				while (rs1.next()) {
					sqlQuery = "INSERT INTO XMII_LOCALIZATION (KEYNAME, LOCALE, TEXTVALUE) VALUES (?, ?, ?)";
					pst = conn.prepareStatement(sqlQuery);
					// Group translations get the "Group:" prefix so they cannot collide with tag
					// keys that carry the same numeric id.
					pst.setString(1, "Group:" + tagGroupId);
					pst.setString(2, rs1.getString(1));
					pst.setString(3, rs1.getString(2));
					pst.executeUpdate();
				}
			}
			trans.commit();
		}catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to datasource, ", e);
			throw new SQLException("Unable to connect to datasource, "+ e.getMessage());
		}catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in migrateTranslations", e);
			throw e;
		} finally {
			// rs is closed separately because the connection and statement were already released
			// in the call above.
			XMIIDataSource.close(conn, pst, rs1);
			XMIIDataSource.close(null, null, rs);
		}
	}

    /**
	 * @param tagId is the id of the tag.
	 * @return Namespace for the tag as a String
	 */
	public static String getTagNameSpace(long tagId) throws SQLException{
		String namespace = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The value -1 marks an invalid tag. It skips the query and yields null, as an unknown id
		// does. If several rows match, the last one wins.
		if(tagId != -1){
			/* Checking if the tagId is valid or not. For an invalid tag, tagId = -1
			 * If the tag is invalid, then getting namespace value returns NULL
			 */
			try{
				conn = XMIIDataSource.getConnection();
				StringBuffer statement = new StringBuffer("SELECT NAMESPACE FROM XMII_TAG WHERE ID = ? ");
				pstmt = conn.prepareStatement(statement.toString());
				pstmt.setLong(1,tagId);
				rs = pstmt.executeQuery();
				while(rs.next()){
					namespace = rs.getString(1);
				}	
			}catch (ServiceLocatorException e)	{
				LOG.error("Unable to connect to dataSource", e);
				throw new SQLException("Unable to connect to datasource, "+ e.getMessage());
			}catch (SQLException t) 	{
				LOG.error("Error while getting tag "+t);
				throw t;
			}finally{
				XMIIDataSource.close(conn,pstmt,rs);
			}
		}
		return namespace;
	}

	/**
	 * @param tagGroupId is the tag group id.
	 * @return string which holds the namespace of the tag group.
	 */
	public static String getTagGroupNameSpace(long tagGroupId) throws SQLException{
		String namespace = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The value -1 marks an invalid group. It skips the query and yields null, as an unknown
		// id does.
		if(tagGroupId != -1){
			/* Checking if the tagGroupID is valid or not. For invalid tagGroup id, tagGroupId = -1
			 * If the tagGroup is invalid, then getting namespace value returns NULL
			 */
			try{
				conn = XMIIDataSource.getConnection();
				StringBuffer statement = new StringBuffer("SELECT NAMESPACE FROM XMII_TAGGROUP WHERE ID = ? ");
				pstmt = conn.prepareStatement(statement.toString());
				pstmt.setLong(1,tagGroupId);
				rs = pstmt.executeQuery();
				while(rs.next()){
					namespace = rs.getString(1);
				}	
			}catch (ServiceLocatorException e)	{
				LOG.error("Unable to connect to dataSource", e);
				throw new SQLException("Unable to connect to datasource, "+ e.getMessage());
			}catch (SQLException t) 	{
				LOG.error("Error while getting tag "+t);
				throw t;
			}finally{
				XMIIDataSource.close(conn,pstmt,rs);
			}
		}
		return namespace;
	}

	/* Function for permission checking
	 *	On the node whose id is provided, Logged in user
	 * 	should have the permission provided else false is returned
	 */
	public static boolean checkPermissionAtNode(long id, String perm) throws SQLException{

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// An id of -1 skips the query and returns false, as does a query that returns no row.
		if(id != -1){
			try	{
				conn = XMIIDataSource.getConnection();
				StringBuffer statement = new StringBuffer("SELECT COUNT(*) FROM XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = ?");
				// Permission modes 0 to 4 map to the read, write, delete, transport and execute
				// flags. Any other value adds no flag condition, so any auth row for the group
				// counts.
				switch(PermissionMode.getEnumValue(perm).getNumericalValue()){
				case 0:	
					statement.append(" AND READPERM = 'Y'");
					break;

				case 1:	
					statement.append(" AND WRITEPERM = 'Y'");
					break;

				case 2:
					statement.append(" AND DELETEPERM = 'Y'");
					break;

				case 3:
					statement.append(" AND TRANSPORTPERM = 'Y'");
					break;

				case 4:
					statement.append(" AND EXECUTEPERM = 'Y'");
					break;
				}
				User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				String grpsAsStr = user.getGroupsAsStr();
				// Same group filter as in checkDeletePermissionAtNode. With no groups the count
				// covers every user group of the node.
				if( !( StringUtil.isNullOrEmpty( grpsAsStr )) )	{
					statement.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}				
				pstmt = conn.prepareStatement(statement.toString());
				pstmt.setLong(1,id);	
				rs = pstmt.executeQuery();
				if(rs.next())	{
					if(rs.getInt(1) <=0){
						return false;
					}else{
						return true;
					}
				}
			}
			catch (SQLException sqe) {
				LOG.error("Error while checking permission for node "+sqe);
				throw sqe;
			}
			catch (ServiceLocatorException e) 	{
				LOG.error("Unable to connect to dataSource", e);
				throw new SQLException("Unable to connect to datasource, "+ e.getMessage());
			}
			finally{
				XMIIDataSource.close(conn,pstmt,rs);
			}
		}
		return false;
	}

	/** This function will be called any time for deleting a tag or taggroup.
	 *	It checks if the logged in user has deleteperm for all the nodes provided as input
	 * 	to the query.
	 */
	public static boolean checkDeletePermissionAtNode(String idsAsStr, boolean isTagGroup, boolean isId) throws SQLException{

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if( !( StringUtil.isNullOrEmpty( idsAsStr )) ){
			try	{
				// numIds counts the raw comma-separated pieces, before trimming or unquoting, so
				// it matches inValues.size().
				int numIds = 0;
				if(!idsAsStr.toString().isEmpty())
					numIds = idsAsStr.toString().split(",").length;

				conn = XMIIDataSource.getConnection();				
				StringBuilder statement = null;

				List<String> inValues = splitInList(idsAsStr);
				StringBuilder placeholders = new StringBuilder();
				for (int i = 0; i < inValues.size(); i++) {
					if (i > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
				}

				if(isTagGroup){
					statement = new StringBuilder("SELECT COUNT(DISTINCT TG.ID) FROM XMII_TAGGROUP TG, XMII_TAGG_AUTH TGA WHERE ");
					if(isId)		statement = statement.append("TG.ID in (").append(placeholders).append(") AND TG.ID = TGA.TAGGROUPID AND DELETEPERM = 'Y'");
					else			statement = statement.append("TG.NAMESPACE in (").append(placeholders).append(") AND TG.ID = TGA.TAGGROUPID AND DELETEPERM = 'Y'");
				}
				else{
					// For tags selected by id, the values are compared with TAG.TAGGROUPID, so the
					// caller passes tag group ids here, not tag ids.
					if(isId)	{
						statement = new StringBuilder("SELECT COUNT(DISTINCT TAG.TAGGROUPID) FROM XMII_TAG TAG, XMII_TAGG_AUTH TGA WHERE ");
						statement = statement.append("TAG.TAGGROUPID in (").append(placeholders).append(") AND TAG.TAGGROUPID = TGA.TAGGROUPID AND DELETEPERM = 'Y'");
					}
					else	{
						statement = new StringBuilder("SELECT COUNT(DISTINCT TAG.ID) FROM XMII_TAG TAG, XMII_TAGG_AUTH TGA WHERE ");
						statement = statement.append("TAG.NAMESPACE in (").append(placeholders).append(") AND TAG.TAGGROUPID = TGA.TAGGROUPID AND DELETEPERM = 'Y'");
					}
				}


				User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
				String grpsAsStr = user.getGroupsAsStr();
				// When the user has no groups, no USERGROUP filter is added, and any group's
				// DELETEPERM row for the node satisfies the check.
				if( !( StringUtil.isNullOrEmpty( grpsAsStr )) )	{
					statement.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
				}				

				pstmt = conn.prepareStatement(statement.toString());
				for (int i = 0; i < inValues.size(); i++) {
					// With isId each value must parse as a long. A value such as "'abc'" fails and
					// is reported as an SQLException instead of a NumberFormatException.
					if (isId) {
						try {
							pstmt.setLong(i + 1, Long.parseLong(inValues.get(i)));
						} catch (NumberFormatException nfe) {
							throw new SQLException("Invalid id " + inValues.get(i));
						}
					} else {
						pstmt.setString(i + 1, inValues.get(i));
					}
				}
				rs = pstmt.executeQuery();
				if(rs.next())	{
					// Permission holds only when the distinct count of matching nodes equals the
					// number of comma-separated entries. A repeated entry such as "5,5" gives 2
					// entries but a distinct count of 1, so it returns false.
					if(rs.getInt(1) != numIds ){
						return false;
					}else{
						return true;
					}
				}
			}
			catch (SQLException sqe) {
				LOG.error("Error while checking permission for node "+sqe);
				throw sqe;
			}
			catch (ServiceLocatorException e) 	{
				LOG.error("Unable to connect to dataSource", e);
				throw new SQLException("Unable to connect to datasource, "+ e.getMessage());
			}
			finally{
				XMIIDataSource.close(conn,pstmt,rs);
			}
		}
		// Reached when idsAsStr is null or empty, so an empty selection counts as permitted. It is
		// also reached if the count query returns no row.
		return true;
	}

	/**
	 * Splits a comma-separated list into bind values. Each piece is trimmed, and if it is wrapped
	 * in single quotes the quotes are removed and doubled quotes become one: "'a''b', 7" gives
	 * ["a'b", "7"]. An empty piece is kept as an empty string.
	 */
	private static List<String> splitInList(String values) {
		List<String> result = new ArrayList<String>();
		for (String value : values.split(",")) {
			String v = value.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			}
			result.add(v);
		}
		return result;
	}

	public static long getTagGroupIdForTag(long tagId) throws ServiceLocatorException, 
	SQLException {
		Connection conn = null;
		StringBuffer query = new StringBuffer();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// Returns -1 when no tag has this id.
		long tagGrpId = -1;
		try {
			conn = XMIIDataSource.getConnection();
			query.append("SELECT TAGGROUPID FROM XMII_TAG WHERE ID = ?");
			statement = conn.prepareStatement(query.toString());
			statement.setLong(1, tagId);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				return resultSet.getLong(1);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource, ", e);
			throw e;
		} catch (SQLException e) {
			LOG.error(e.getMessage()+", ", e);
			throw e;
		} finally {
			XMIIDataSource.close(conn, statement, resultSet);
		}
		return tagGrpId;
	}

    public static long getTagGroupIdForTag(String tagName, String namespace)
        throws ServiceLocatorException, SQLException
    {
        Connection conn = null;
        StringBuffer query = new StringBuffer();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        long groupId = -1L;
        try
        {
            conn = XMIIDataSource.getConnection();
            query.append("SELECT TAGGROUPID FROM XMII_TAG WHERE ");
            // When both the name and the namespace are empty, 1 is returned without querying. The
            // finally block still closes the connection that was already opened.
            if(StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace))
                return 1L;
            if(!StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace))
                query.append("NAME = ?");
            else
            if(StringUtil.isNullOrEmpty(tagName) && !StringUtil.isNullOrEmpty(namespace))
                query.append("NAMESPACE = ?");
            else
            {
                // With both criteria given, both must match.
                query.append("NAME = ?");
                query.append("AND NAMESPACE = ?");
            }
            statement = conn.prepareStatement(query.toString());
            if(!StringUtil.isNullOrEmpty(tagName) && StringUtil.isNullOrEmpty(namespace))
                statement.setString(1, tagName);
            else
            if(StringUtil.isNullOrEmpty(tagName) && !StringUtil.isNullOrEmpty(namespace))
                statement.setString(1, namespace);
            else
            {
                statement.setString(1, tagName);
                statement.setString(2, namespace);
            }
            resultSet = statement.executeQuery();
            // Only the first matching row is used. If nothing matches, -1 is returned.
            if(resultSet.next())
                groupId = resultSet.getLong(1);
        }
        catch(ServiceLocatorException e)
        {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        }
        catch(SQLException e)
        {
            LOG.error((new StringBuilder(String.valueOf(e.getMessage()))).append(", ").toString(), e);
            throw e;
        }
        finally
        {
            XMIIDataSource.close(conn, statement, resultSet);
        }
        return groupId;
    }
}
