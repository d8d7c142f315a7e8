package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagMetaData;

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

}
