package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.PermissionMode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ETCDAO {

	private static Logger LOG = new Logger(ETCDAO.class);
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
