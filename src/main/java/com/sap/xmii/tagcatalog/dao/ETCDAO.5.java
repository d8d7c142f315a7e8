package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagPropLog;
import com.sap.xmii.tagcatalog.util.ETCOperations;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ETCDAO {

	private static Logger LOG = new Logger(ETCDAO.class);
	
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
				if(tag.getMappingType() == 3) {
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

}
