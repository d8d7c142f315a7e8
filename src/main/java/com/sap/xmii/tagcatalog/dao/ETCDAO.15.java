package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Data access for tag catalog tags and tag groups. All members are static and each call opens and
 * closes its own connection from XMIIDataSource, except the reset updates, which run inside a
 * JTAHandler transaction.
 */
public class ETCDAO {
    private static Logger LOG = new Logger(ETCDAO.class);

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
                if (tag.getMappingType() == 3) {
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

}
