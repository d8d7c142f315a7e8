package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.objects.PropertySet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * This is a Data Access Object (Propertysets) for the application.
 * 
 */
public class PropertySetDAO {
    // Logger
    private static Logger LOG = new Logger(PropertySetDAO.class, LogCategory.TAG_CATALOG);
    

    /**
     * This method enters a property set definition into the database.
     * 
     * @Param propertySet PropertySet object that has to read and saved.
     * @param username Current user saving the Property Set.
     * @return long Primary key for the record that was inserted.
     * @throws SQLException
     */
    public static final long insert(PropertySet propertySet, String username) throws SQLException {
    	// A null name fails here with a NullPointerException, before any transaction is started.
    	String propsetName = propertySet.getName().trim();
    	// Names are trimmed only for this prefix check, so " SAP_X" is refused as well. The check
    	// is case-sensitive: "sap_X" passes here and is stored as typed.
    	if(propsetName.startsWith("SAP_")){     // SAP_ is prefix for Standard propertySet
    		LOG.error("Inserting SAP Standard Property Set not allowed");
    		// A rejected standard name returns -1 and writes nothing. Callers must treat -1 as
    		// "not inserted", not as a key.
    		return -1; // Can't insert SAP Standard Property 
    	}
        long setid = -1;
        PreparedStatement pstmt = null;
        String sql = null;
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        // A single timestamp is taken before the transaction starts. It records when the call
        // began, not when the commit happened.
        Timestamp now = new Timestamp((new Date()).getTime());
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // The key is drawn from the sequence on the same connection, inside the transaction,
            // before the insert that uses it. It is also the value this method returns.
            setid = SequenceDAO.next(conn, SequenceDAO.PROPERTYSETID_SEQUENCE);
            sql =
                "INSERT INTO XMII_ETCPROPSETS "
                    + "(ID, NAME, NAMEUP , DESCRIPTION, CREATEDBY, CREATEDON) "
                    + "VALUES "
                    + "(?, ?, ?, ?, ?, ?)";
            pstmt = conn.prepareStatement(sql);
            pstmt.setLong(1, setid);
            // NAME stores the untrimmed name. Only the prefix check above works on the trimmed
            // copy.
            pstmt.setString(2, propertySet.getName());
            // NAMEUP holds the upper-cased name, and the name lookups match on this column.
            // Locale.ENGLISH keeps the result independent of the server locale; a Turkish default
            // would turn "i" into a dotted capital and the lookups would miss.
            pstmt.setString(3, propertySet.getName().toUpperCase(Locale.ENGLISH));
            pstmt.setString(4, propertySet.getDescription());
            pstmt.setString(5, username); // username is the login userName
            pstmt.setTimestamp(6, now);
            pstmt.executeUpdate();
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
        return setid;
    }

    /**
     * This method deletes a property set definition from the database.
     * 
     * @param propertySetId
     * @return boolean Success or Failure
     * @throws SQLException
     */
    public static final boolean delete(long propertySetId) throws SQLException {
        Connection conn = null;
        boolean flag = false;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // The NAME filter keeps standard sets from being deleted even when their ID is passed.
            // The row count is not read, so true means the statement ran, not that a row was
            // removed.
            stmt = conn.prepareStatement("DELETE FROM XMII_ETCPROPSETS WHERE ID = ? AND NAME NOT LIKE 'SAP_%'");
            stmt.setLong(1, propertySetId);
            stmt.executeUpdate();
            trans.commit();
            // The flag is set only after the commit succeeds. Any exception leaves the method by
            // throwing, so false is never actually returned.
            flag = true;
        } catch (ServiceLocatorException e) {
            trans.rollback();
            flag = false;
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
        return flag;
    }

    /**
     * This method returns the property set id of the propertySetName provided.
     * 
     * @param propertySetName Name of the property set for which id needs to be
     *            retrieved.
     * @return long property set id of the property set.
     * @throws SQLException
     */
    public static final long getPropertySetId(String propertySetName) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        long propertySetid = -1;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            // The match is on the upper-cased column, so the lookup ignores case: "Pump" and
            // "PUMP" find the same set.
            stmt = conn.prepareStatement("SELECT ID FROM XMII_ETCPROPSETS " + "WHERE NAMEUP = ?");
            stmt.setString(1, propertySetName.toUpperCase(Locale.ENGLISH));
            rs = stmt.executeQuery();
            // Only the first matching row is read. -1 means no set has this name.
            if (rs.next()) {
                propertySetid = rs.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn);
        }
        return propertySetid;
    }

    /**
     * This method returns properties of a PropertySet whose ID passed as
     * parameter.
     * 
     * @param PropertySetId ID of the PropertySet for which we need properties.
     * @return PropertySet Object with all details populated.
     * @throws SQLException
     */
    public static PropertySet getPropertySet(long PropertySetId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The object is created before the query, so an unknown ID returns an empty PropertySet
        // rather than null. Callers should check its fields, not test for null.
        PropertySet propertySet = new PropertySet();
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer statement = new StringBuffer();
            statement.append("SELECT NAME, DESCRIPTION, CREATEDBY, CREATEDON, MODIFIEDBY,");
            statement.append("MODIFIEDON, ID FROM XMII_ETCPROPSETS WHERE ID = ?");
            stmt = conn.prepareStatement(statement.toString());
            stmt.setLong(1, PropertySetId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                propertySet.setName(rs.getString(1));
                propertySet.setDescription(rs.getString(2));
                propertySet.setCreatedBy(rs.getString(3));
                propertySet.setCreatedOn(rs.getTimestamp(4));
                propertySet.setModifiedBy(rs.getString(5));
                propertySet.setModifiedOn(rs.getTimestamp(6));
                propertySet.setSetid(rs.getLong(7));
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            // The statement and the connection are closed in two separate calls here.
            XMIIDataSource.close(null, stmt);
            XMIIDataSource.close(conn);
        }
        return propertySet;
    }

    /**
     * This will get a list of all property sets as PropertySet objects.
     * 
     * @return List of property sets, each element stands for each property set.
     * @throws SQLException
     */
    public static final List<PropertySet> getAllPropertySets() throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<PropertySet> list = new ArrayList<PropertySet>();
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID,NAME,DESCRIPTION " + "FROM XMII_ETCPROPSETS");
            rs = stmt.executeQuery();
            // An empty table yields an empty list, never null.
            list = populateSetInfo(rs);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;
    }

    /**
     * This will get a list of all user defined property sets as PropertySet
     * objects.
     * 
     * @return List of user defined Property Sets, each element stands for each
     *         property set.
     * @throws SQLException
     */
    public static final List<PropertySet> getUserDefinedPropertySets() throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<PropertySet> list = new ArrayList<PropertySet>();
        try {
            conn = XMIIDataSource.getConnection();
            stmt =
                conn.prepareStatement("SELECT ID,NAME,DESCRIPTION " + "FROM XMII_ETCPROPSETS WHERE NAME NOT LIKE 'SAP_%'");
            rs = stmt.executeQuery();
            list = populateSetInfo(rs);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;
    }
    
    /**
     * This will get a list of pre defined (SAP_ <SystemName>) property sets with properties relevant for analysis as PropertySet
     * objects.
     * 
     * @return List of pre defined Property Sets relevant to analysis , each element stands for each
     *         property set.
     * @throws SQLException
     */
    public static final List<PropertySet> getPreDefinedPSWithPropRelevantForAnalysis() throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<PropertySet> list = new ArrayList<PropertySet>();
        try {
            conn = XMIIDataSource.getConnection();
            // The join returns one row per matching property, so DISTINCT is needed to keep each
            // set to a single entry. Only sets that have at least one property with
            // ANALYSISRELEVANT = 'T' are returned.
            String sql = "SELECT DISTINCT PS.ID,PS.NAME,PS.DESCRIPTION FROM XMII_ETCPROPSETS PS, XMII_ETCPROPERTIES P "
            		   + "WHERE PS.ID = P.PROPERTYSETID AND P.ANALYSISRELEVANT = 'T' AND  PS.NAME LIKE 'SAP_%'";
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            list = populateSetInfo(rs);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;
    }

    /**
     * This will get the all the property sets whose NAMEUP field matches the
     * propertySetname and/or whose DESCRIPTION matches the propertySetDesc
     * ('*' is treated as a wildcard).
     * 
     * @param propertySetname Name of the Property Set to get.
     * @param propertySetDesc Description of the Property Set to get.
     * @return List of Property Sets satisfying above condition.
     * @throws SQLException
     */
    public static final List<PropertySet> getPropertySetsFromNameOrDescription(String propertySetname, String propertySetDesc) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuffer query = new StringBuffer();
        List<PropertySet> propertySetList = new ArrayList<PropertySet>();

        try {
            conn = XMIIDataSource.getConnection();
            query.append("SELECT ID,NAME,DESCRIPTION FROM XMII_ETCPROPSETS");
            
            // A null name throws a NullPointerException here. Callers must pass at least an empty
            // string. "*" becomes the SQL wildcard, so "PU*" is sent as "PU%".
            if(propertySetname.contains("*")) {
            	propertySetname = propertySetname.replace("*", "%");
            }
            if(!StringUtil.isNullOrEmpty(propertySetDesc) && propertySetDesc.contains("*")) {
            	propertySetDesc = propertySetDesc.replace("*", "%");
            }
            // A description of only "*" is first turned into "%" and then into a single space. The
            // query then matches only a description that is exactly one space, not every row.
            if(propertySetDesc!=null && propertySetDesc.equals("%")){
            	propertySetDesc = propertySetDesc.replace("%", " ");
            }
            // The WHERE clause depends on which inputs are non-empty: both, name only, description
            // only, or neither. With neither, every set is returned.
            if(!StringUtil.isNullOrEmpty(propertySetname) && !StringUtil.isNullOrEmpty(propertySetDesc)) {
            	query.append(" WHERE NAMEUP LIKE ? AND DESCRIPTION LIKE ?");
                stmt = conn.prepareStatement(query.toString());
                // The name is compared against NAMEUP, so the name match ignores case. The
                // description is compared as given, so its match depends on the database
                // collation.
                stmt.setString(1, propertySetname.toUpperCase(Locale.ENGLISH));
                stmt.setString(2, propertySetDesc);
            } else if(!StringUtil.isNullOrEmpty(propertySetname) && StringUtil.isNullOrEmpty(propertySetDesc)) {
            	query.append(" WHERE NAMEUP LIKE ?");
                stmt = conn.prepareStatement(query.toString());
                stmt.setString(1, propertySetname.toUpperCase(Locale.ENGLISH));
            } else if(StringUtil.isNullOrEmpty(propertySetname) && !StringUtil.isNullOrEmpty(propertySetDesc)) {
            	query.append(" WHERE DESCRIPTION LIKE ?");
                stmt = conn.prepareStatement(query.toString());
                stmt.setString(1, propertySetDesc);
            } else {
            	stmt = conn.prepareStatement(query.toString());
            }

            rs = stmt.executeQuery();
            propertySetList = populateSetInfo(rs);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return propertySetList;
    }

    /**
     * This is a utility method to fetch Property Set information from the
     * database into a PropertySet object.
     * 
     * @param rs ResultSet that has to be read for the property set information.
     * @return property set list.
     * @throws SQLException
     */
    private static List<PropertySet> populateSetInfo(ResultSet rs) throws SQLException {
        List<PropertySet> list = new ArrayList<PropertySet>();
        while (rs.next()) {
            PropertySet set = new PropertySet();
            set.setSetid(rs.getLong(1));
            set.setName(rs.getString(2));
            set.setDescription(rs.getString(3));
            list.add(set); // add the property set to list
        }
        return list;
    }

    /**
     * This method returns true, if the property set with given name exists or
     * false if not.
     * 
     * @param propertySetName Name of the property set to check for.
     * @return boolean Success (true) or failure(false).
     * @throws SQLException
     */
    public static boolean exists(String propertySetName) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isExists = false;
        // Upper-casing here makes the check ignore case, matching the key the other lookups use. A
        // null name throws before any connection is opened.
        propertySetName = propertySetName.toUpperCase(Locale.ENGLISH);
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT NAME FROM XMII_ETCPROPSETS WHERE NAMEUP = ?");
            stmt.setString(1, propertySetName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                isExists = true;
            } else {
                isExists = false;
            }
        } catch (ServiceLocatorException e) {
            isExists = false;
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return isExists;
    }

    /**
     * This method returns true, if the description exists, or false otherwise.
     * 
     * @param description String to be checked for existence in the database
     * @return Success or failure whether the description exists
     * @throws SQLException 
     */
    public static boolean descExists(String description) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isExists = false;
        try {
            conn = XMIIDataSource.getConnection();
            // The comparison is an exact equality, with no wildcard and no change of case. A null
            // description matches no row, because "= NULL" is never true in SQL.
            stmt = conn.prepareStatement("SELECT DESCRIPTION FROM XMII_ETCPROPSETS WHERE DESCRIPTION=?");
            stmt.setString(1, description);
            rs = stmt.executeQuery();
            if (rs.next()) {
                isExists = true;
            } else {
                isExists = false;
            }
        } catch (ServiceLocatorException e) {
            isExists = false;
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return isExists;
    }

    /**
     * This method updates a Property sets definition in the database.
     * 
     * @Param propertySet PropertySet object that has to read and updated.
     * @Param propertyValueChanged boolean value that indicate whether property value are changed or not.
     * @param userName Current user updating the Property Set.
     * @return int Number of rows affected. If Success - 1.
     * @throws SQLException
     */
    public static int updatePropertySet(PropertySet propertySet, String userName, boolean propertyValueChanged)
        throws SQLException {
        Connection conn = null;
        Timestamp now = new Timestamp((new Date()).getTime());
        PreparedStatement stmt1 = null;
        JTAHandler trans = new JTAHandler();
        int rowCount = 0; // rowsAfftected can be 0 or 1
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            StringBuffer statement = new StringBuffer();
            statement.append("UPDATE XMII_ETCPROPSETS SET DESCRIPTION=?, MODIFIEDBY=?,");
            statement.append("MODIFIEDON=? WHERE ID=?");
            stmt1 = conn.prepareStatement(statement.toString());
            stmt1.setString(1, propertySet.getDescription());
            stmt1.setString(2, userName);
            stmt1.setTimestamp(3, now);
            // The row is selected by ID only, so standard sets can be updated too. A count of 0
            // means no set with that ID exists.
            stmt1.setLong(4, propertySet.getSetid());
            rowCount = stmt1.executeUpdate();
           
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
        return rowCount;
    }

    /**
     * This function will return the property sets for the tag, excluding
     * SAP_Capacity, SAP_Equipment, SAP_FunctionalLocation, SAP_Plant and SAP_WorkCenter.
     * 
     * @return List of property sets, each element stands for each property set.
     * @throws SQLException
     */
    public static final List<PropertySet> getPropertySetsForTag() throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        List<PropertySet> list = new ArrayList<PropertySet>();
        try {
            conn = XMIIDataSource.getConnection();
            // The names are compared exactly, so each excluded standard set is matched by its
            // stored spelling and case.
            sqlQuery.append("SELECT ID,NAME,DESCRIPTION FROM XMII_ETCPROPSETS WHERE NAME <> 'SAP_Capacity'");
            sqlQuery.append(" AND NAME <> 'SAP_Equipment'");
            sqlQuery.append(" AND NAME <> 'SAP_FunctionalLocation'");
            sqlQuery.append(" AND NAME <> 'SAP_Plant'");
            sqlQuery.append(" AND NAME <> 'SAP_WorkCenter'");
            stmt = conn.prepareStatement(sqlQuery.toString());
            rs = stmt.executeQuery();
            list = populateSetInfo(rs);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;
    }

    /**
     * This function will return the property sets for a group, excluding
     * SAP_PCo Metadata and SAP_MeasurementPoint.
     * 
     * @return List of propertySets
     * @throws SQLException
     */
    public static final List<PropertySet> getPropertySetsForGroup() throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        List<PropertySet> list = new ArrayList<PropertySet>();
        try {
            conn = XMIIDataSource.getConnection();
            // The excluded names must match the stored names exactly, including the space in
            // "SAP_PCo Metadata".
            sqlQuery.append("SELECT ID,NAME,DESCRIPTION FROM XMII_ETCPROPSETS WHERE NAME <> 'SAP_PCo Metadata'");
            sqlQuery.append(" AND NAME <> 'SAP_MeasurementPoint'");
            stmt = conn.prepareStatement(sqlQuery.toString());
            rs = stmt.executeQuery();
            list = populateSetInfo(rs);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list;
    }
    /**
     * This methods checks whether a PropertySet is a Standard property set or not.
     * 
     * @param conn Connection to use for the query.
     * @param propertySetId
     * @return boolean success (true) or failure (false)
     * @throws SQLException
     */
    public static boolean isStandardPropset(Connection conn, long propertySetId) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean isStdPropset = false;
        try {
            pstmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_ETCPROPSETS WHERE ID=? AND NAME LIKE 'SAP_%'");
            pstmt.setLong(1, propertySetId);
            rs = pstmt.executeQuery();
            // COUNT(*) always returns exactly one row, so next() is not checked. A result above 0
            // marks the set as standard.
            rs.next();
            if(rs.getInt(1) > 0){
                isStdPropset = true;
            }
        }  finally {
            XMIIDataSource.close(null, pstmt, rs);
        }
        return isStdPropset;
    }

}
