/*
 * Reads and writes global configuration data kept in four tables: setting types (XMII_CE_GBL_CNF),
 * the property definitions of each type (XMII_CE_GBL_CNF_PR), named instances of a type
 * (XMII_CE_GBL_CNF_IN) and the values of an instance (XMII_CE_GBL_CNF_VL). Read methods open a
 * connection, run one query, map rows by column position into core objects, and pass connection,
 * statement and result set to XMIIDataSource.close in a finally block. Write methods run their
 * statements between a JTAHandler begin and commit, so the instance row and its value rows are
 * committed or rolled back together. Saving and updating both load the type's property definitions
 * by group id and hand them to saveMapSettingValues, which resolves JSON keys to property ids. The
 * default flag is stored as the string "true" or "false", and making one instance the default sets
 * it to "false" on the other instances of its group.
 */
package com.sap.xmii.globalsettings.dao;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.globalsettings.core.GlobalSettingDetails;
import com.sap.xmii.globalsettings.core.GlobalSettingInstance;
import com.sap.xmii.globalsettings.core.GlobalSettingProperties;
import com.sap.xmii.globalsettings.core.GlobalSettingsType;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Has only static methods and no state other than the logger, so callers use it without creating
 * an instance.
 */
public class GlobalSettingsDAO {
    
    private static final Logger LOG = new Logger(GlobalSettingsDAO.class);
    
    /** Method to fetch all global setting types
     * 
     * @return
     * @throws SQLException
     */
    public static final List<GlobalSettingsType> getAllGlobalSettingTypes()  throws SQLException {
        // Rows are mapped by column position through populate, so the SELECT order ID, GROUPNAME,
        // GROUPTYPE must match it. An empty table gives an empty list, not null.
        final List<GlobalSettingsType> defaultsSettings = new ArrayList<GlobalSettingsType>();

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();

            final StringBuilder sql = new StringBuilder(
                    "SELECT ID, GROUPNAME, GROUPTYPE FROM XMII_CE_GBL_CNF");
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());

            while (rs.next()) {
                GlobalSettingsType template = populate(rs);
                defaultsSettings.add(template);
            }
        } catch (ServiceLocatorException e) {
            // A failed connection lookup is logged and turned into an SQLException, so callers
            // handle one checked type; only the message text is carried over, not the cause.
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, "
                    + e.getMessage());
        } finally {
            // Runs on success and on failure alike; conn, stmt and rs may still be null here when
            // an earlier step threw.
            XMIIDataSource.close(conn, stmt, rs);
        }
        return defaultsSettings;
    }

    /** Method to fetch all global setting properties for a set of settings
     * 
     * @param groupId
     * @return
     * @throws SQLException
     */
    public static final List<GlobalSettingProperties> getGlobalSettingPropertiesByGroupId(long groupId)  throws SQLException {
        // Column order in the query below must match populateProperties: ID, PROPNAME, MULTIVALUE,
        // COMPOSITE, PARENTID, LANGUAGEKEY. A groupId with no properties gives an empty list.
        final List<GlobalSettingProperties> defaultsSettingPropertiesList = new ArrayList<GlobalSettingProperties>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();

            final StringBuilder sql = new StringBuilder(
                    "SELECT ID, PROPNAME, MULTIVALUE, COMPOSITE, PARENTID, LANGUAGEKEY  FROM XMII_CE_GBL_CNF_PR WHERE GROUPID =  ?");
            stmt = conn.prepareStatement(sql.toString());
            stmt.setLong(1, groupId);
            rs = stmt.executeQuery();

            while (rs.next()) {
                GlobalSettingProperties form = populateProperties(rs);
                defaultsSettingPropertiesList.add(form);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, "
                    + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return defaultsSettingPropertiesList;
    }

    /** Method to get all the global settings
     * 
     * @return
     * @throws SQLException
     */
    public static final List<GlobalSettingInstance> getAllGlobalSettings() throws SQLException {
        final List<GlobalSettingInstance> allSettingList = new ArrayList<GlobalSettingInstance>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();

            // The inner join with the type table supplies GROUPTYPE for each instance; an instance
            // whose GROUPID has no row in the type table is not returned.
            final StringBuilder sql = new StringBuilder(
                    "SELECT INS.ID, GRP.GROUPTYPE, INS.CONFIGINSNAME, INS.CONFIGINSDESC, INS.GROUPID ,INS.ISDEFAULT  FROM XMII_CE_GBL_CNF_IN INS, XMII_CE_GBL_CNF GRP WHERE INS.GROUPID =  GRP.ID");
            stmt = conn.prepareStatement(sql.toString());
            rs = stmt.executeQuery();

            while (rs.next()) {
                GlobalSettingInstance settingInstance = new GlobalSettingInstance();
                settingInstance.setId(rs.getLong(1));
                settingInstance.setGroupType(rs.getString(2));
                settingInstance.setInstanceName(rs.getString(3));
                settingInstance.setInstanceDescription(rs.getString(4));
                settingInstance.setGroupId(rs.getLong(5));
                // ISDEFAULT is a string column and is copied as stored, for example "true" or
                // "false".
                settingInstance.setIsDefault(rs.getString(6));
                allSettingList.add(settingInstance);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, "
                    + e.getMessage());

        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return allSettingList;

    }

    /** Method to get populated global properties
     * 
     * @param rs
     * @return
     * @throws SQLException
     */
    private static GlobalSettingProperties populateProperties(ResultSet rs)
            throws SQLException {
        // Reads columns 1 to 6 in the order selected by getGlobalSettingPropertiesByGroupId; the
        // caller must already have moved the cursor onto a row with next().
        GlobalSettingProperties globalSettingProperties = new GlobalSettingProperties();
        globalSettingProperties.setId(rs.getLong(1));
        globalSettingProperties.setPropertyName(rs.getString(2));
        globalSettingProperties.setMultivalue(rs.getString(3));
        globalSettingProperties.setComposite(rs.getString(4));
        // getLong returns 0 for SQL NULL, so a property with no parent gets parent id 0.
        globalSettingProperties.setParentId(rs.getLong(5));
        globalSettingProperties.setLanguageKey(rs.getString(6));
        return globalSettingProperties;
    }
    
    /** Method to populate global settings type
     * 
     * @param rs
     * @return
     * @throws SQLException
     */
    private static GlobalSettingsType populate(ResultSet rs) throws SQLException {
        // Expects the three-column layout of getAllGlobalSettingTypes, with the cursor already on
        // a row.
        GlobalSettingsType globalSettingsType = new GlobalSettingsType();
        globalSettingsType.setId(rs.getLong(1));
        globalSettingsType.setGroupName(rs.getString(2));
        globalSettingsType.setGroupType(rs.getString(3));
        return globalSettingsType;
    }

    /** Method to save global settings
     * 
     * @param settingInstanceJsonObj
     * @param settingsDetailsJsonObj
     * @return
     * @throws Exception
     */
    public static long saveMapSetting(JsonObject settingInstanceJsonObj,
            JsonObject settingsDetailsJsonObj) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        // begin() is called before getConnection, and the instance insert, the value batch and the
        // commit all go through the one connection taken inside that transaction.
        JTAHandler transaction = new JTAHandler();
        ResultSet results = null;

        try {
            transaction.begin();
            connection = XMIIDataSource.getConnection();

            // The id is drawn before the null check; with a null instance JSON the rollback
            // gives the sequence value back.
            final long id = SequenceDAO.next(connection, SequenceDAO.GLOBAL_SETTING_INSTANCE_ID_SEQUENCE);

            // With no instance JSON nothing is written and 0 is returned, so callers can read 0 as
            // nothing saved.
            if (settingInstanceJsonObj == null) {
                transaction.rollback();
                return 0;
            }

            // InstanceName, InstanceDescription, IsDefault and GroupId must all be present; a
            // missing key makes get return null, the getAsString call then throws, and the general
            // Exception catch rolls back.
            final String instanceName = settingInstanceJsonObj.get(
                    "InstanceName").getAsString();

            final String instanceDesc = settingInstanceJsonObj.get(
                    "InstanceDescription").getAsString();
            final String isDefault = settingInstanceJsonObj.get("IsDefault")
                    .getAsString();

            // GroupId is read as a string and parsed, so both 42 and "42" in the JSON give 42; a
            // non-numeric value throws NumberFormatException and the transaction is rolled back.
            final long groupId = Long.valueOf(settingInstanceJsonObj.get(
                    "GroupId").getAsString());

            // Insert into global setting instance table
            statement = connection
                    .prepareStatement("INSERT INTO XMII_CE_GBL_CNF_IN(ID, GROUPID, CONFIGINSNAME, CONFIGINSDESC, ISDEFAULT) VALUES (?,?,?,?,?)");
            statement.setLong(1, id);
            statement.setLong(2, groupId);
            statement.setString(3, instanceName);
            statement.setString(4, instanceDesc);
            statement.setString(5, isDefault);

            final int executeUpdate = statement.executeUpdate();

            // Values are written only when the instance row went in; the property list is fetched
            // by group so that each JSON key can be turned into a property id.
            if (executeUpdate > 0) {
                // Get all properties of setting
                final List<GlobalSettingProperties> globalSettingProperties = getGlobalSettingPropertiesByGroupId(groupId);

                // Insert into global settings value table
                saveMapSettingValues(id, settingsDetailsJsonObj, connection,
                        statement, globalSettingProperties);
            }

            // Update on all other instances of same group
            if (isDefault != null && isDefault.equalsIgnoreCase("true")) {
                // The reset runs after the new row exists and skips its id: saving instance 17 as
                // default in group 3 sets ISDEFAULT to "false" on every other group 3 instance. It
                // uses its own JTAHandler and connection.
                updateNonDefaultConfig(groupId, id);
            }

            transaction.commit();

            return id;

        } catch (ServiceLocatorException e) {
            // A connection lookup failure is rethrown as it is, without the rollback the two
            // catches below perform.
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } catch (SQLException ex) {
            // SQLException is caught before the general Exception; both paths roll back, log and
            // rethrow the original exception unchanged.
            transaction.rollback();
            LOG.error("Error during saving entity details, ", ex);
            throw ex;
        } catch (Exception ex) {
            transaction.rollback();
            LOG.error("Error during saving entity details, ", ex);
            throw ex;

        } finally {

            // results is never assigned in this method, so it is always passed as null.
            XMIIDataSource.close(connection, statement, results);

        }
    }

    /** Method to clear the default flag on all other instances of the same group
     * @param groupId
     * @param id
     * @throws Exception
     */
    private static void updateNonDefaultConfig(final long groupId, long id) throws Exception {
        // Opens its own JTAHandler and connection rather than using the caller's, and commits on
        // its own.
        Connection connection = null;
        PreparedStatement statement = null;
        JTAHandler transaction = new JTAHandler();
        ResultSet results = null;
        
        try{
            transaction.begin();
            connection = XMIIDataSource.getConnection();
            
            // ID <> ? keeps the chosen default untouched; in a group with only that one instance
            // no row changes, and that is not treated as an error.
            statement = connection
                    .prepareStatement("UPDATE  XMII_CE_GBL_CNF_IN SET ISDEFAULT = ? WHERE GROUPID = ? AND ID <> ?");
            statement.setString(1, "false");
            statement.setLong(2, groupId);
            statement.setLong(3, id);
            // The update count is not checked; any number of rows, including none, is accepted.
            statement.executeUpdate();
            
            transaction.commit();
            
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } catch (SQLException ex) {
            transaction.rollback();
            LOG.error("Error during saving entity details, ", ex);
            throw ex;
        } catch (Exception ex) {
            transaction.rollback();
            LOG.error("Error during saving entity details, ", ex);
            throw ex;
        } finally {
            XMIIDataSource.close(connection, statement, results);
        }

    }

    /** Method to save individual property of global settings type
     * @param id
     * @param settingsDetailsJsonObj
     * @param connection
     * @param statement
     * @param globalSettingProperties
     * @throws SQLException
     */
    private static void saveMapSettingValues(final long id,
            JsonObject settingsDetailsJsonObj, Connection connection,
            PreparedStatement statement,
            List<GlobalSettingProperties> globalSettingProperties)
            throws SQLException {
        // A null details object writes nothing; the insert statement is only prepared when values
        // exist.
        if (settingsDetailsJsonObj != null) {

            // Holds the latest id drawn from the value sequence; every value row draws a new one.
            long columnId = -1;
            Set<Map.Entry<String, JsonElement>> entrySet = settingsDetailsJsonObj
                    .entrySet();
            // The statement parameter is replaced by this one prepared insert, reused for every
            // row: its parameters are overwritten before each addBatch and all rows are sent
            // together at the end.
            statement = connection
                    .prepareStatement("INSERT INTO XMII_CE_GBL_CNF_VL(ID, PROPID, INSTANCEID, VAL, SETID ) VALUES (?,?,?,?,?)");
            // extract individual non-array objects
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                // First pass: top-level primitive members become single values. For example
                // {"Host":"srv1"} adds one row with the Host property id, this instance id and
                // "srv1". Objects, arrays and JSON nulls are not primitives and are skipped here.
                if (settingsDetailsJsonObj.get(entry.getKey())
                        .isJsonPrimitive()) {
                    columnId = SequenceDAO.next(connection, SequenceDAO.GLOBAL_SETTING_VALUE_ID_SEQUENCE);

                    statement.setLong(1, columnId);
                    // Property names are compared ignoring case; the first matching definition
                    // supplies the PROPID and the search stops.
                    for (GlobalSettingProperties globalSettingProperties2 : globalSettingProperties) {
                        if (globalSettingProperties2.getPropertyName()
                                .equalsIgnoreCase(entry.getKey())) {
                            statement.setLong(2,
                                    globalSettingProperties2.getId());
                            break;
                        }
                    }

                    statement.setLong(3, id);
                    // Top-level values are stored as given, without the trimming applied to
                    // grouped values below.
                    statement.setString(4, settingsDetailsJsonObj.get(
                            entry.getKey()).getAsString());
                    // SETID -1 marks a value that belongs to no repeated group; getSettingsDetails
                    // reads it back as set id -1.
                    statement.setLong(5, -1);
                    statement.addBatch();
                }
            }

            // extract individual array objects
            for (Map.Entry<String, JsonElement> grpEntry : entrySet) {
                // Second pass: each array holds objects, and each object is one repeated group
                // whose values share a SETID drawn once per object.
                // {"Lines":[{"A":"1","B":"2"},{"A":"3"}]} draws two set ids and adds three rows.
                if (settingsDetailsJsonObj.get(grpEntry.getKey())
                        .isJsonArray()) {

                    JsonArray jsonArray = settingsDetailsJsonObj.get(
                            grpEntry.getKey()).getAsJsonArray();
                    for (Iterator<JsonElement> iterator = jsonArray.iterator(); iterator
                            .hasNext();) {
                        // Every array element must be a JSON object; any other element makes the
                        // cast throw ClassCastException.
                        JsonObject json2 = (JsonObject) iterator.next();

                        Set<Map.Entry<String, JsonElement>> json2Set = json2
                                .entrySet();
                        final long setId = SequenceDAO.next(connection, SequenceDAO.GLOBAL_SETTING_SET_ID_SEQUENCE);

                        for (Map.Entry<String, JsonElement> entry : json2Set) {
                        	// Each member value must be readable as a string; a nested JSON object
                        	// makes getAsString throw.
                        	String value = entry.getValue().getAsString();
                            columnId = SequenceDAO.next(connection, SequenceDAO.GLOBAL_SETTING_VALUE_ID_SEQUENCE);
                            statement.setLong(1, columnId);
                            for (GlobalSettingProperties globalSettingProperties2 : globalSettingProperties) {
                                if (globalSettingProperties2.getPropertyName()
                                        .equalsIgnoreCase(entry.getKey())) {
                                    statement.setLong(2,
                                            globalSettingProperties2.getId());
                                    break;
                                }
                            }

                        	// Grouped values are trimmed and an empty string is stored as SQL
                        	// NULL: "" becomes null, " x " becomes "x", and "  " becomes ""
                        	// because it is not empty before trimming.
                        	value = value != null && !value.isEmpty() ? value.trim() : null;
                            statement.setLong(3, id);
                            statement.setString(4, value);
                            statement.setLong(5, setId);
                            statement.addBatch();
                        }
                    }

                }
            }
            
            // Sends all rows of both passes in one call on the caller's connection, so they fall
            // inside the caller's transaction.
            statement.executeBatch();
        }

    }
    
    /** Method to update global settings
     * @param settingInstanceJsonObj
     * @param settingsDetailsJsonObj
     * @return
     * @throws Exception
     */
    public static long updateMapSetting(JsonObject settingInstanceJsonObj,
            JsonObject settingsDetailsJsonObj) throws Exception {

        Connection connection = null;
        PreparedStatement statement = null;
        JTAHandler transaction = new JTAHandler();
        ResultSet results = null;

        try {
            transaction.begin();

            connection = XMIIDataSource.getConnection();

            // Unlike saveMapSetting, the instance id comes from the JSON rather than the sequence;
            // ID may be a number or a numeric string.
            final long id = settingInstanceJsonObj.get("ID").getAsLong();
            final String isDefault = settingInstanceJsonObj.get("IsDefault").getAsString();
            // InstanceName is not read: an update changes only the description and the default
            // flag, never the name.
            final String instanceDesc = settingInstanceJsonObj.get(
                    "InstanceDescription").getAsString();

            final long groupId = Long.valueOf(settingInstanceJsonObj.get("GroupId").getAsString());

            // update the setting instance
            statement = connection
                    .prepareStatement("UPDATE  XMII_CE_GBL_CNF_IN SET ISDEFAULT = ?, CONFIGINSDESC = ? WHERE GROUPID = ? AND ID = ?");
            statement.setString(1, isDefault);
            statement.setString(2, instanceDesc);
            // Matching on both GROUPID and ID means an id paired with the wrong group updates
            // nothing.
            statement.setLong(3, groupId);
            statement.setLong(4, id);

            final int updateRes = statement.executeUpdate();

            // When no row matched, updateRes is 0, the transaction is rolled back and 0 is
            // returned, so a 0 result means nothing was changed.
            if (updateRes <= 0 || settingInstanceJsonObj == null) {
                transaction.rollback();
                return 0;
            }

            // Update all other instances of group
            if (isDefault != null && isDefault.equalsIgnoreCase("true")) {
                // Same reset as updateNonDefaultConfig, but run on this method's connection inside
                // the current transaction.
                statement = connection
                        .prepareStatement("UPDATE  XMII_CE_GBL_CNF_IN SET ISDEFAULT = ? WHERE GROUPID = ? AND ID <> ?");
                statement.setString(1, "false");
                statement.setLong(2, groupId);
                statement.setLong(3, id);
                statement.executeUpdate();
            }

            // delete properties details
            statement = connection
                    .prepareStatement("DELETE FROM XMII_CE_GBL_CNF_VL WHERE INSTANCEID = ?");
            // All existing values of the instance are deleted and then rewritten, so the details
            // JSON must carry the full set; a null details object leaves the instance with no
            // values at all.
            statement.setLong(1, id);
            statement.executeUpdate();

            // insert updated properties details
            if (settingsDetailsJsonObj != null) {
                // The property definitions are looked up by the group id from the JSON, so keys
                // are resolved against that group's properties.
                final List<GlobalSettingProperties> globalSettingProperties = getGlobalSettingPropertiesByGroupId(groupId);
                saveMapSettingValues(id, settingsDetailsJsonObj, connection, statement,
                        globalSettingProperties);
            }

            transaction.commit();
            // Returns the updated instance id after commit; only the no-match case above returns
            // 0.
            return id;
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } catch (SQLException ex) {
            transaction.rollback();
            LOG.error("Error during saving entity details, ", ex);
            throw ex;
        } catch (Exception ex) {
            transaction.rollback();
            LOG.error("Error during saving entity details, ", ex);
            throw ex;
        } finally {
            XMIIDataSource.close(connection, statement, results);
        }
    }

    /** Method to fetch all setting details for a instance
     * @param instanceId
     * @return
     * @throws SQLException
     */
    public static List<GlobalSettingDetails> getSettingsDetails(
            long instanceId) throws SQLException {

        final List<GlobalSettingDetails> settingDetailsList = new ArrayList<GlobalSettingDetails>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();

            // Joins each value to its property definition for the name and, through the left join
            // on PARENTID, to the parent property's name; values whose property has no parent get
            // a null PARENTNAME. Sorting by PARENTNAME and then SETID keeps the rows of one
            // repeated group next to each other.
            final StringBuilder sql = new StringBuilder(
                    "SELECT B.PROPNAME, A.VAL , A.SETID, C.PROPNAME PARENTNAME FROM  XMII_CE_GBL_CNF_VL "
                            + " A INNER JOIN  XMII_CE_GBL_CNF_PR  B  on  A. INSTANCEID  = ? AND A.PROPID = B.ID "
                            + "LEFT OUTER JOIN  XMII_CE_GBL_CNF_PR C ON B.PARENTID = C.ID ORDER BY PARENTNAME , SETID");
            stmt = conn.prepareStatement(sql.toString());
            stmt.setLong(1, instanceId);
            rs = stmt.executeQuery();

            while (rs.next()) {
                // One GlobalSettingDetails per value row; an instance with no values gives an
                // empty list.
                settingDetailsList.add(populateSettingDetails(rs));
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, "
                    + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return settingDetailsList;
    }

    /** Method to get populated setting details
     * @param rs
     * @return
     * @throws SQLException
     */
    private static GlobalSettingDetails populateSettingDetails(ResultSet rs)
            throws SQLException {
        GlobalSettingDetails settingDetails = new GlobalSettingDetails();
        settingDetails.setPropName(rs.getString(1));
        settingDetails.setValue(rs.getString(2) == null ? "" : rs.getString(2)); // null values become empty strings
        // SETID -1 marks a top-level value, as written by saveMapSettingValues; other numbers
        // group the values of one array object.
        settingDetails.setSetId(rs.getLong(3));
        // Null when the property has no parent, because of the left outer join.
        settingDetails.setParentName(rs.getString(4));
        return settingDetails;
    }
    
    /** Method to delete setting instance
     * @param instanceId
     * @return
     * @throws Exception
     */
    public static boolean deleteMapSetting(long instanceId) throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        JTAHandler transaction = new JTAHandler();
        ResultSet results = null;

        try {
            transaction.begin();

            connection = XMIIDataSource.getConnection();

            // -1 is taken as no instance: the transaction is rolled back and false returned. Any
            // other id returns true after commit, even when no row matched.
            if (instanceId == -1) {
                transaction.rollback();
                return false;
            }

            statement = connection
                    .prepareStatement("DELETE FROM XMII_CE_GBL_CNF_IN WHERE ID = ?");
            statement.setLong(1, instanceId);
            final int executeUpdate = statement.executeUpdate();

            // Values are removed only when the instance row was deleted, and both deletes are
            // committed together.
            if (executeUpdate > 0) {

                statement = connection
                        .prepareStatement("DELETE FROM XMII_CE_GBL_CNF_VL WHERE INSTANCEID = ?");
                statement.setLong(1, instanceId);
                statement.executeUpdate();
            }

            transaction.commit();
            return true;

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw e;
        } catch (SQLException ex) {
            transaction.rollback();
            LOG.error("Error during saving entity details, ", ex);
            throw ex;
        } catch (Exception ex) {
            transaction.rollback();
            LOG.error("Error during saving entity details, ", ex);
            throw ex;
        } finally {
            XMIIDataSource.close(connection, statement, results);
        }

    }
    
    /** Method to fetch default setting instance ID
     * @return
     * @throws SQLException
     */
    public static long getDefaultMapConfigId() throws SQLException {

        // Stays -1 when no instance of a type with GROUPTYPE "MAP" has ISDEFAULT set to "true".
        long instanceId = -1;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();

            final StringBuilder sql = new StringBuilder(
                    "SELECT a.ID FROM XMII_CE_GBL_CNF_IN a, XMII_CE_GBL_CNF b WHERE b.ID = a.GROUPID and b.GROUPTYPE = ? AND a.ISDEFAULT = ?");
            stmt = conn.prepareStatement(sql.toString());
            // The type is fixed to "MAP", so defaults of other setting types are never returned
            // here.
            stmt.setString(1, "MAP");
            stmt.setString(2, "true");

            rs = stmt.executeQuery();

            // If several rows match, each one overwrites the last, so the value returned is that
            // of the final row the database sends; the query sets no order.
            while (rs.next()) {
                instanceId = rs.getLong(1);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, "
                    + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return instanceId;
    }
    
    /** Method to get setting details
     * @param instanceId
     * @return
     * @throws SQLException
     */
    public static GlobalSettingInstance getSettingInstanceDetails(
            long instanceId) throws SQLException {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Created before the query, so an unknown id returns an instance on which no setter has
        // been called rather than null.
        GlobalSettingInstance globalSettingInstance = new GlobalSettingInstance();

        try {
            conn = XMIIDataSource.getConnection();

            final StringBuilder sql = new StringBuilder(
                    "SELECT CONFIGINSNAME, CONFIGINSDESC, ISDEFAULT FROM XMII_CE_GBL_CNF_IN"
                            + " WHERE ID = ?");
            stmt = conn.prepareStatement(sql.toString());
            stmt.setLong(1, instanceId);
            rs = stmt.executeQuery();

            // ID is the key, so at most one row is expected; group id and group type are not
            // loaded by this query.
            while (rs.next()) {
                globalSettingInstance.setId(instanceId);
                globalSettingInstance.setInstanceName(rs.getString(1));
                globalSettingInstance.setInstanceDescription(rs.getString(2));
                globalSettingInstance.setIsDefault(rs.getString(3));
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, "
                    + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return globalSettingInstance;
    }
    
}
