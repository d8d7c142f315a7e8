package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
				if(tag.getMappingType() == 3)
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
}
