package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.ChangeListLog;
import com.sap.xmii.tagcatalog.objects.Property;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ETCLiveDAO
{
	private static Logger LOG = new Logger(ETCLiveDAO.class);

	/**
	 * Inserts the given properties of a tag group into the active tag group property table.
	 * 
	 * @param conn
	 *            database connection
	 * @param tagGroupId
	 *            id of the tag group
	 * @param propertiesList
	 *            properties to insert
	 * @throws SQLException
	 *             database error or error serializing a property value
	 */
	private static void insertTagGroupProperties(Connection conn, long tagGroupId,
			List<CatalogObjectProperty> propertiesList) throws SQLException
	{
		PreparedStatement pst = null;
		try
		{
			// An empty list inserts nothing; a null list throws NullPointerException.
			for (CatalogObjectProperty property : propertiesList)
			{
				// A new statement is prepared for every property and closed at the end of the loop
				// body; the finally block then closes only the statement of the last iteration, or
				// the one that failed.
				pst = conn.prepareStatement("INSERT INTO XMII_TG_PROP_ACT (TAGGROUPID, PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PROPERTYSETID, PROPERTYNAMEUP, PROPERTYTYPEUP, PROPSTRINGVALUE, PROPSTRINGVALUEUP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				pst.setLong(1, tagGroupId);
				pst.setString(2, property.getName());
				if (property.getValue() == null)
				{
					// A null value is stored as a serialized empty string, so PROPERTYVALUE is
					// never SQL NULL for tag group properties.
					pst.setBytes(3, Utils.serializeObject(""));
				}
				else
				{
					pst.setBytes(3, Utils.serializeObject(property.getValue()));
				}
				pst.setString(4, property.getPropType());
				pst.setShort(5, property.getType().getNumericalValue());
				pst.setLong(6, property.getSetid());
				// Upper-cased copies of name and type are kept in the *UP columns; Locale.ENGLISH
				// keeps the case mapping independent of the server locale, e.g. "title" always
				// becomes "TITLE".
				pst.setString(7, property.getName().toUpperCase(Locale.ENGLISH));
				pst.setString(8, property.getPropType().toUpperCase(Locale.ENGLISH));
				// the plain string value is stored only for non-empty values of at most 999 characters
				if (property.getValue() != null && !StringUtil.isNullOrEmpty(property.getValue().toString())
						&& property.getValue().toString().trim().length() <= 999)
				{
					pst.setString(9, property.getValue().toString().trim());
					pst.setString(10, property.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
				}
				else
				{
					pst.setString(9, null);
					pst.setString(10, null);
				}
				pst.executeUpdate();
				pst.close();
			}
		}
		catch (IOException e)
		{
			// Only serialization failures land here; the IOException is rethrown as an
			// SQLException so callers handle a single exception type, and the original stack trace
			// is not kept.
			throw new SQLException("Unable to get the Property Value " + e.getMessage());
		}
		finally
		{
			XMIIDataSource.close(null, pst);
		}
	}

	/**
	 * Links a property set to a tag in the active tag property set table.
	 * 
	 * @param conn
	 *            database connection
	 * @param tagId
	 *            id of the tag
	 * @param propSet
	 *            property set to link
	 * @throws SQLException
	 *             database error
	 */
	private static final void insertTagPropSet(Connection conn, long tagId, PropertySet propSet) throws SQLException
	{
		PreparedStatement pstmt = null;
		// The cast requires the set to be a CatalogObjectPropertySet; any other PropertySet fails
		// with ClassCastException before anything is written.
		CatalogObjectPropertySet tagPropSet = (CatalogObjectPropertySet) propSet;
		try
		{
			pstmt = conn.prepareStatement("INSERT INTO XMII_TAG_PSET_ACT (TAGID,PROPERTYSETID,CATEGORYID) VALUES (?,?,?)");
			pstmt.setLong(1, tagId);
			pstmt.setLong(2, tagPropSet.getSetid());
			pstmt.setLong(3, tagPropSet.getAssociatedCategoryId());
			pstmt.executeUpdate();
		}
		finally
		{
			XMIIDataSource.close(null, pstmt);
		}
	}

	/**
	 * Inserts the given properties of a tag into the active tag property table.
	 * 
	 * @param conn
	 *            database connection
	 * @param tagId
	 *            id of the tag
	 * @param propertiesList
	 *            properties to insert
	 * @throws SQLException
	 *             database error or error serializing a property value
	 */
	private static void insertTagProperties(Connection conn, long tagId, List<CatalogObjectProperty> propertiesList)
			throws SQLException
	{
		PreparedStatement pst = null;
		try
		{
			// Each element is cast back to CatalogObjectProperty; the list type already guarantees
			// this.
			for (Property property : propertiesList)
			{
				CatalogObjectProperty catProp = (CatalogObjectProperty) property;
				pst = conn.prepareStatement("INSERT INTO XMII_TAGPROP_ACT (TAGID, PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PROPERTYSETID,PROPERTYNAMEUP,PROPERTYTYPEUP,PCOMETADATANAME,PROPSTRINGVALUE, PROPSTRINGVALUEUP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				pst.setLong(1, tagId);
				pst.setString(2, catProp.getName());
				// Unlike the tag group variant, a null value is passed straight to serialization
				// here.
				pst.setBytes(3, Utils.serializeObject(catProp.getValue()));
				pst.setString(4, catProp.getPropType());
				pst.setShort(5, catProp.getType().getNumericalValue());
				pst.setLong(6, catProp.getSetid());
				pst.setString(7, catProp.getName().toUpperCase(Locale.ENGLISH));
				pst.setString(8, catProp.getPropType().toUpperCase(Locale.ENGLISH));
				// The tag table has an extra PCOMETADATANAME column, so the string value columns
				// shift to indexes 10 and 11.
				pst.setString(9, catProp.getPcoMetaDataName());
				// the plain string value is stored only for non-empty values of at most 999 characters
				if (catProp.getValue() != null && !StringUtil.isNullOrEmpty(catProp.getValue().toString())
						&& catProp.getValue().toString().trim().length() <= 999)
				{
					pst.setString(10, catProp.getValue().toString().trim());
					pst.setString(11, catProp.getValue().toString().trim().toUpperCase(Locale.ENGLISH));
				}
				else
				{
					pst.setString(10, null);
					pst.setString(11, null);
				}
				pst.executeUpdate();
				pst.close();
			}
		}
		catch (IOException e)
		{
			throw new SQLException("Unable to get the Property Value " + e.getMessage());
		}
		finally
		{
			XMIIDataSource.close(null, pst);
		}
	}

	/**
	 * Updates the information of tag group 
	 * 
	 * @param tagGroup
	 *            instance of tag group
	 * @param approvedLogEntry
	 *            object of logEntry for approval
	 * @param username
	 *            name of user performing update
	 * @return true if the search details were updated
	 * @throws SQLException
	 *             database exception
	 * @throws ETCValidationException
	 *             user defined exception
	 */
	public static boolean updateTagGroup(TagGroup tagGroup, ChangeListLog approvedLogEntry, String username)
			throws SQLException, ETCValidationException
	{
		boolean updateTGResult = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		JTAHandler trans = new JTAHandler();
		StringBuffer sqlQuery = new StringBuffer();
		try
		{
			// Every statement below runs inside this transaction; on SQLException it is not rolled
			// back here, unlike in the delete methods.
			trans.begin();
			conn = XMIIDataSource.getConnection();

			Timestamp now = new Timestamp((new Date()).getTime());
			sqlQuery.append("UPDATE XMII_TAGGROUP_ACT SET DESCRIPTION=?, SRCHKEYWORDS=?, MODIFIED=?, MODIFIEDBY=?,CATEGORYID=?, APPROVEDON=?, APPROVEDBY=?, APPLIEDON=?, APPLIEDBY=?,")
			.append(" MAPPINGTYPE=?")
			.append(" WHERE ID=?");
			int count = 0;
			// update structure data with current details of the tag group
			stmt = conn.prepareStatement(sqlQuery.toString());
			// The counter tracks the parameter index and must follow the placeholder order of the
			// SQL text; adding a column means inserting a set call at the matching position.
			count++;
			stmt.setString(count, tagGroup.getDescription());
			count++;
			// Keywords are stored with a leading ';', e.g. "a;b" becomes ";a;b", presumably so
			// searches can match on a separator; a null keyword list is written as ";null".
			stmt.setString(count, ";" + tagGroup.getSearchKeywords());
			count++;
			stmt.setTimestamp(count, now);
			count++;
			// MODIFIEDBY takes the lock holder of the group, not the username argument, which goes
			// to APPLIEDBY.
			stmt.setString(count, tagGroup.getLockedBy());
			count++;
			// The tag group type id is written into the CATEGORYID column.
			stmt.setLong(count, tagGroup.getTagGroupTypeId()); //CATEGORYID
			count++;
			stmt.setTimestamp(count, approvedLogEntry.getDate());
			count++;
			stmt.setString(count, approvedLogEntry.getUserId());
			count++;
			stmt.setTimestamp(count, now);
			count++;
			stmt.setString(count, username);
			count++;
			stmt.setShort(count, tagGroup.getMappingType());
			count++;
			stmt.setLong(count, tagGroup.getId());

			// update node administration details
			NodeAdminLiveDAO.updateNodeAdmin(tagGroup.getNodeAdmin());

			// update tag group authorization details
			TagGroupAuthorizationLiveDAO.updateTagGroupAuthorization(tagGroup.getNodeAuthorization());

			stmt.executeUpdate();
				stmt.close();
				// Properties and property set links are replaced wholesale: all existing rows for
				// the group are deleted and the current lists are reinserted.
				stmt = conn.prepareStatement("DELETE FROM XMII_TG_PROP_ACT WHERE TAGGROUPID = ? ");
				stmt.setLong(1, tagGroup.getId());
				stmt.executeUpdate();
				stmt.close();
				
				stmt = conn.prepareStatement("DELETE FROM XMII_TG_PSET_ACT WHERE TAGGROUPID = ? ");
				stmt.setLong(1, tagGroup.getId());
				stmt.executeUpdate();
				stmt.close();
				if (tagGroup.getCustomPropertiesList() != null && tagGroup.getCustomPropertiesList().size() > 0)
				{
					insertTagGroupProperties(conn,tagGroup.getId(),tagGroup.getCustomPropertiesList());
				}
				if (tagGroup.getStandardPropSetList() != null && !tagGroup.getStandardPropSetList().isEmpty())
				{
					for (PropertySet tagGroupPropSet : tagGroup.getStandardPropSetList())
					{
						// The set link is inserted before its properties, and each set's
						// properties carry that set's id through getSetid.
						insertTagGroupPropSet(conn, tagGroup.getId(), tagGroupPropSet);
						insertTagGroupProperties(conn, tagGroup.getId(), (List) tagGroupPropSet.getPropertiesList());
					}
				}
				//updates search details.
				if (updateTagGroupSearchDetails(conn, tagGroup, approvedLogEntry.getUserId(), username))
					updateTGResult = true;
			trans.commit();
		} catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			LOG.error("SQLException occurred in updateTagGroup", e);
			throw e;
		} 
		finally
		{
			XMIIDataSource.close(conn, stmt);
		}
		return updateTGResult;
	}
	
	/**
	 * Updates the searach details of tag groups
	 * 
	 * @param conn
	 *            database connection
	 * @param tagGroup
	 *            instance of tag group
	 * @param approvedBy
	 *            name of user who approved the change
	 * @param appliedBy
	 *            name of user performing update.
	 * @return true if the update was executed
	 * @throws SQLException
	 *             database error
	 */
	private static boolean updateTagGroupSearchDetails(Connection conn, TagGroup tagGroup, String approvedBy,
			String appliedBy) throws SQLException
			{
		PreparedStatement stmt = null;
		StringBuffer sqlQuery = new StringBuffer();
		boolean updateTGResult = false;
		try
		{
			// When no connection is passed, one is obtained here, but it is never closed by this
			// method.
			if (conn == null)
				conn = XMIIDataSource.getConnection();

			sqlQuery.append("UPDATE XMII_TAGGRP_ACT_ST SET DESCRIPTIONUP = ?, SRCHKEYWORDSUP = ?, APPROVEDBYUP = ?, APPLIEDBYUP = ? WHERE ID = ?");

			int count = 0;
			// update search data with current details of the tag group
			stmt = conn.prepareStatement(sqlQuery.toString());
			// Both branches bind the description; only a non-empty one is upper-cased, so null
			// stays null and "" stays "".
			if (!StringUtil.isNullOrEmpty(tagGroup.getDescription()))
			{
				count++;
				stmt.setString(count, tagGroup.getDescription().toUpperCase(Locale.ENGLISH));
			}
			else
			{
				count++;
				stmt.setString(count, tagGroup.getDescription());
			}
			if(StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords()))
			{
				// This mutates the passed tag group so the upper-casing below cannot hit null; it
				// then stores just ";".
				tagGroup.setSearchKeywords("");
			}
			count++;
			stmt.setString(count, ";" + tagGroup.getSearchKeywords().toUpperCase(Locale.ENGLISH));
			count++;
			// approvedBy and appliedBy must be non-null or upper-casing throws
			// NullPointerException.
			stmt.setString(count, approvedBy.toUpperCase(Locale.ENGLISH));
			count++;
			stmt.setString(count, appliedBy.toUpperCase(Locale.ENGLISH));
			count++;
			stmt.setLong(count, tagGroup.getId());
			// update data in table takes place from here
			stmt.executeUpdate();
			updateTGResult = true;

		} catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e)
		{
			LOG.error("SQLException occurred in updateTagGroupSearchDetails", e);
			throw e;
		} finally
		{
			XMIIDataSource.close(null, stmt);
		}
		return updateTGResult;
			}


	
    public static boolean hardDeleteGroupFromActiveVersion(TagGroup group) throws SQLException{
        
    	boolean reset = false;
    	Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        String namespace = group.getNamespace();
        
        try {
        	
        	trans.begin();
        	conn = XMIIDataSource.getConnection();
            // Delete the group and its sub groups from the table
            stmt = conn.prepareStatement("DELETE FROM XMII_TAGGROUP_ACT WHERE NAMESPACE LIKE ? OR NAMESPACE = ?");
            // The LIKE pattern "ns/%" matches all descendants and the equality matches the group
            // itself; a sibling such as "ns2" is not matched because of the slash.
            stmt.setString(1, namespace + "/" + "%");
            stmt.setString(2, namespace);
            stmt.executeUpdate();
            stmt.close();
            
            // Delete the tags below the group
            stmt = conn.prepareStatement("DELETE FROM XMII_TAG_ACT WHERE NAMESPACE LIKE ?");
            stmt.setString(1, namespace + "/" + "%");
            stmt.executeUpdate();
            
            stmt.close();
            
            NodeAdminLiveDAO.deleteNodeAdmin(group.getId());
            TagGroupAuthorizationLiveDAO.deleteTagGroupAuthorization(group.getId());
            // This runs its own transaction and connection and uses ETCManager lookups after the
            // group and tag rows were already deleted in the outer transaction.
            deletePropertiesAndTranslations(namespace);
            
            // The result is ignored; failure surfaces only as a thrown exception.
            if(deleteTagGroupSearchDetails(conn, namespace))
            {
            }
            reset = true;
            trans.commit();
        } catch (ServiceLocatorException e) {
            reset = false;
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t){
            reset = false;
            // Rollback happens only for SQLException; a ServiceLocatorException leaves the
            // transaction begun without rollback.
            trans.rollback();
            throw t;
        }
        finally {
            // Only the connection is closed here; statements were closed after each use.
            XMIIDataSource.close(conn);
        }
        return reset;
    }
    
	/**
	 * This API deletes the records in XMII_TAGGRP_ACT_ST table
	 * 
	 * @param conn
	 *            Connection variable
	 * @param tagGroupNamespace
	 *            Name space of the tag Group
	 * 
	 * @return delete result
	 * @throws SQLException
	 *             it is thrown for both SQL errors and datasource errors
	 */
	private static boolean deleteTagGroupSearchDetails(Connection conn, String tagGroupNamespace) throws SQLException
	{
		boolean deleteResult = false;
		PreparedStatement stmt = null;
		
		try
		{
			
			if (conn == null)
				conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("DELETE FROM XMII_TAGGRP_ACT_ST WHERE NAMESPACEUP like ? OR NAMESPACEUP =?");

			// Search rows keep upper-cased namespaces, so both patterns are upper-cased with
			// Locale.ENGLISH to match.
			stmt.setString(1, tagGroupNamespace.toUpperCase(Locale.ENGLISH) + "/" + "%");
			stmt.setString(2, tagGroupNamespace.toUpperCase(Locale.ENGLISH));
			stmt.executeUpdate();
			stmt.close();

			deleteResult = true;
		} catch (ServiceLocatorException e)
		{
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException se)
		{
			LOG.error("SQLException occurred in deleteTagGroupSearchDetails", se);
			throw se;
		}
		return deleteResult;
	}
	/**
	 * This method is used to delete a tag from the active version tables in one transaction.
	 * @param tag Tag
	 * @throws SQLException thrown in case database call generates error.
	 */
    public static void hardDeleteTagFromActiveVersion(Tag tag) throws SQLException{
    	
    	Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        ResultSet rs = null;
        
        long tagId = tag.getId(); 
        
        try {
        	
        	trans.begin();
            conn = XMIIDataSource.getConnection();
            // Delete the tag from the live tables
            
            //Delete tag from XMII_TAG_ACT
            stmt = conn.prepareStatement("DELETE FROM XMII_TAG_ACT WHERE ID = ?");
            stmt.setLong(1,tagId);
            stmt.executeUpdate();
            stmt.close();
            
            //Delete Tag from XMII_TAGPROP_ACT
            stmt = conn.prepareStatement("DELETE FROM XMII_TAGPROP_ACT WHERE TAGID = ? ");
            stmt.setLong(1,tagId);
            stmt.executeUpdate();
            stmt.close();
            
            //delete the tag from XMII_TAG_PSET_ACT table
            stmt = conn.prepareStatement("DELETE FROM XMII_TAG_PSET_ACT WHERE TAGID = ? ");
            stmt.setLong(1, tagId);
            stmt.executeUpdate();
            stmt.close();
            
            // delete the KPI dimensions of the tag
            TagKpiDimLiveDAO.deleteAllDimensions(tag.getId());
            
            if (!StringUtil.isNullOrEmpty(tag.getKpiPath()))
            {
                ETCLiveKpiDAO.deleteRecord(tag, tag.getKpiPath());
                
                
            }
            // Delete the virtual tag transaction parameters
            if (!StringUtil.isNullOrEmpty(tag.getTransactionPath()))
            {
            	VirtualTagTransactionLiveDAO.deleteVirtualTagTransactionParam(tagId);
                
            }
            
            // The shared connection is passed so the search row deletion joins this transaction.
            deleteTagSearchDetails(conn, tagId);
            
            
            trans.commit();
        }
        catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        }
	    catch (SQLException t){
	        // Rollback covers only SQLException; a failed connection lookup is rethrown without
	        // rollback.
	        trans.rollback();
	        throw t;
	    }
        finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }
    
    
	/**
	 * This API deletes the records in XMII_TAG_ACT_ST table
	 * 
	 * @param conn database connection
	 * @param tagId
	 *            Id of the tag
	 * 
	 * @return delete result
	 * @throws SQLException
	 *             it is thrown for both SQL errors and datasource errors
	 */
	private static boolean deleteTagSearchDetails(Connection conn, long tagId) throws SQLException
	{
		boolean deleteResult = false;
		PreparedStatement stmt = null;
		try
		{
			if (conn == null)
				conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("DELETE FROM XMII_TAG_ACT_ST WHERE ID = ?");
			stmt.setLong(1, tagId);
			stmt.executeUpdate();
			stmt.close();
			deleteResult = true;
		}
		catch (ServiceLocatorException e)
		{
			// rethrow the caught exception
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException se)
		{
			LOG.error("SQLException occurred in deleteTagSearchDetails", se);
			throw se;
		}
		return deleteResult;
	}

    private static void deletePropertiesAndTranslations(String namespace) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        ResultSet rs = null;
        
        try {
        	
        	trans.begin();
            conn = XMIIDataSource.getConnection();
            
            // Both lookups pass false; the lists determine whose property and property set rows
            // are deleted, and a null list skips that part.
            ArrayList<Tag> tagList = ETCManager.getTagsList(namespace, false);
            ArrayList<TagGroup> groupList = ETCManager.getTagGroupsList(namespace, false);
            if(groupList != null) {
                for(TagGroup group : groupList) {
                	// A statement is prepared per id and closed immediately, so only the last one
                	// can be left for the finally block.
                	stmt = conn.prepareStatement("DELETE FROM XMII_TG_PROP_ACT WHERE TAGGROUPID = ? ");
                	stmt.setLong(1,group.getId());
                	stmt.executeUpdate();
                	stmt.close();
                   

                	stmt = conn.prepareStatement("DELETE FROM XMII_TG_PSET_ACT WHERE TAGGROUPID = ? ");
                	stmt.setLong(1,group.getId());
                	stmt.executeUpdate();
                	stmt.close();
                   
                }
            }
            
            if(tagList != null) {
                for(Tag tag : tagList) {
                	stmt = conn.prepareStatement("DELETE FROM XMII_TAGPROP_ACT WHERE TAGID = ? ");
                	stmt.setLong(1,tag.getId());
                	stmt.executeUpdate();
                	stmt.close();
                   
                	stmt = conn.prepareStatement("DELETE FROM XMII_TAG_PSET_ACT WHERE TAGID = ? ");
                	stmt.setLong(1,tag.getId());
                	stmt.executeUpdate();
                	stmt.close();
                   
                }
            }
            
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
        	trans.rollback();
            throw t; 
        }
        finally
        {
        	
            XMIIDataSource.close(conn, stmt, rs);
        }
    }
  
   
   /**
    * Retrieves the custom properties of tags from the active tag property
    * table.
    * 
    * @return a List of Properties.
    * @throws SQLException
    *           if an error occurs in performing the database action.
    * @throws ETCValidationException
    *           if an error occurs processing and converting the retrieved data.
    */ 
	public static final List<Property> getCustomPropertiesForTag() throws SQLException, ETCValidationException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Property> customPropertyList = new ArrayList<Property>();

		try
		{
			conn = XMIIDataSource.getConnection();

			String sql = "SELECT PROPERTYNAME, PROPERTYDATATYPE,PROPERTYVALUE FROM XMII_TAGPROP_ACT WHERE PROPERTYTYPE = ?";

			stmt = conn.prepareStatement(sql);
			// Only rows of the CUSTOM property type are read; every row becomes a new property, so
			// duplicates across tags are not merged.
			stmt.setString(1, ETCTagPropertyType.CUSTOM.getValue());
			rs = stmt.executeQuery();

			while (rs.next())
			{
				CatalogObjectProperty customProperty = new CatalogObjectProperty("Tag");
				customProperty.setName(rs.getString(1));
				customProperty.setType(PropertyType.getEnumValue(rs.getShort(2)));
				// The value column holds a serialized object; deserialization errors are turned
				// into ETCValidationException below without the cause.
				customProperty.setValue(Utils.getSerializedObject(rs.getBytes(3)));
				customPropertyList.add(customProperty);
			}
		}
		catch (ServiceLocatorException e)
		{
			// rethrow the caught exception
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			// rethrow the caught exception
			throw e;
		}
		catch (ClassNotFoundException e)
		{
			throw new ETCValidationException("Error occured while getting property data" );
		}
		catch(IOException e)
		{
			throw new ETCValidationException("Error occured while getting property data" );
			}
		finally
		{
			XMIIDataSource.close(conn, stmt, rs);
		}

		return customPropertyList;
	}
	
	
   /**
    * Retrieves the available Property Sets for a Tag Group from the Property Sets
    * table.
    * @param name Name of the folder
    * @param namespace Namespace of the folder
    * @return a List of Property Sets.
    * @throws SQLException
    *           if an error occurs in performing the database action.
    * @throws IOException
    *           if an error occurs reading the property data.
    * @throws ClassNotFoundException
    *           if an error occurs reading the property data.
    */	
	public static List<CatalogObjectPropertySet> getPropertySetsForGroupNode(String name, String namespace) throws SQLException, IOException, ClassNotFoundException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<CatalogObjectPropertySet> propertySetList = new ArrayList<CatalogObjectPropertySet>();
		int paramIndex = 1;
		try
		{
			conn = XMIIDataSource.getConnection();

			StringBuffer getListSQL = new StringBuffer();
			// The group id is looked up before the query and used to fill each set's properties.
			long tagGroupID = getTagGroupId(name, namespace);
			getListSQL.append( "SELECT a.ID, a.NAME, a.DESCRIPTION, b.CATEGORYID FROM XMII_ETCPROPSETS a, XMII_TG_PSET_ACT b")
				   .append( ", XMII_TAGGROUP_ACT c WHERE a.ID = b.PROPERTYSETID");			   		    
			
				// Filters are appended only for non-empty arguments; with both empty, sets of all
				// tag groups are returned.
				if(!StringUtil.isNullOrEmpty(name))
				{
					getListSQL.append(" AND c.NAME = ?");
				}
				if(!StringUtil.isNullOrEmpty(namespace))
				{
					getListSQL.append(" AND c.NAMESPACE = ?");
				}
				getListSQL.append( " AND c.ID = b.TAGGROUPID");	
				
				stmt = conn.prepareStatement(getListSQL.toString());
				
				// Binding order must match the order in which the filters were appended, which
				// paramIndex keeps.
				if(!StringUtil.isNullOrEmpty(name))
				{
					stmt.setString(paramIndex++, name);
				}
				if(!StringUtil.isNullOrEmpty(namespace))
				{
				  stmt.setString(paramIndex++, namespace);
				}			
			
			rs = stmt.executeQuery();
			
			
			while (rs.next())
			{
				CatalogObjectPropertySet propertySet = new CatalogObjectPropertySet("TagGroup");
				propertySet.setSetid(rs.getLong(1));
				propertySet.setName(rs.getString(2));
				propertySet.setDescription(rs.getString(3));
				propertySet.setAssociatedCategoryId(rs.getLong(4));
				// The same open connection is reused for each set's properties while the result
				// set is still being read.
				populateSetWithProperties(conn, propertySet,tagGroupID);
				propertySetList.add(propertySet);

			}
		}
		catch (ServiceLocatorException e)
		{
			// rethrow the caught exception
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		catch (SQLException e)
		{
			// rethrow the caught exception
			throw e;
		}
		finally
		{
			XMIIDataSource.close(conn, stmt, rs);
		}

		return propertySetList;
	}
	

}
