package com.sap.xmii.tagcatalog.dao;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for tag catalog property sets, where-used lookups, sync flags and releasing locks on
 * tags and tag groups. Each method gets and closes its own connection.
 */
public class ETCDAO {
    private static Logger LOG = new Logger(ETCDAO.class);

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
                    List<CatalogObjectProperty> propList = (List<CatalogObjectProperty>) groupPropSet.getPropertiesList();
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

}
