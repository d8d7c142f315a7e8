package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCOperations;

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

public class ETCDAO {
    private static Logger LOG;

    static
    {
        LOG = new Logger(ETCDAO.class);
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
}
