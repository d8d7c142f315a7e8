package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ETCDAO {

    private static Logger LOG = new Logger(ETCDAO.class);

    /**
     * This method returns the tags config from DB to be enforced on MII nodes
     * Map of Server name has Map of Server Namespace and Map of List of tags.
     * Servername(Key) >> Servernamespace1(Key) >> Tag Alias 1(Key) >> List<Tag> Some tags are same but 
     * created in different namespaces
     * 
     * @return Map<String, Map<String, Map <String, List<Tag>>>>
     */
    public static Map<String, Map<String, Map<String, List<Tag>>>> getMappedTagsWithServers() throws SQLException {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Instantiate JTA Handler
        JTAHandler trans = new JTAHandler();

        Map<String, Map<String, Map<String, List<Tag>>>> mapServerNamespaceTagMap = new HashMap<String, Map<String, Map<String, List<Tag>>>>();

        try {
            // All rows are read inside one JTA transaction. It is committed only after every row
            // has been grouped.
            trans.begin();
            con = XMIIDataSource.getConnection();
            // Rows with a single-blank SERVERNAME are excluded. Rows with a NULL SERVERNAME are
            // also excluded, because in SQL a comparison with NULL is never true.
            String sqlQuery = "SELECT ID, TAGGROUPID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY, SERVERNAME, TAGALIAS, SERVERNAMESPACE, SRCHKEYWORDS, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, TAGOPERATION, CHANGELISTID,ISINACTIVE,CATEGORYID,ISCATEGORYSYNC,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH FROM XMII_TAG WHERE SERVERNAME <> ' '";
            ps = con.prepareStatement(sqlQuery);
            rs = ps.executeQuery();
            while (rs.next()) {
                // The tag is built from the whole row first. Columns 7 and 9 are read again here
                // only to key the maps.
                Tag tag = populateTag(rs);
                String serverName = rs.getString(7);
                String SERVERNAMESPACE = rs.getString(9);
                // A tag with no server namespace is grouped under its server name instead. For
                // example, server "S1" with an empty namespace is stored as S1 >> S1 >> alias.
                if (StringUtil.isNullOrEmpty(SERVERNAMESPACE)) {
                    SERVERNAMESPACE = serverName;
                }

                // This builds three nested levels: server, then namespace, then alias, then the
                // list of tags. Two rows with the same server, namespace and alias end up in the
                // same list. For example, rows (S1,N1,A) and (S1,N1,A) give S1 >> N1 >> A >>
                // [tag1, tag2].
                if (mapServerNamespaceTagMap.get(serverName) == null) {
                    Map<String, Map<String, List<Tag>>> mapNamespaceTagMap = new HashMap<String, Map<String, List<Tag>>>();
                    Map<String, List<Tag>> tagMap = new HashMap<String, List<Tag>>();
                    List<Tag> tagList = new ArrayList<Tag>();
                    tagList.add(tag);
                    tagMap.put(tag.getTagAlias(), tagList);
                    mapNamespaceTagMap.put(SERVERNAMESPACE, tagMap);
                    mapServerNamespaceTagMap.put(serverName, mapNamespaceTagMap);
                } else {
                    Map<String, Map<String, List<Tag>>> mapNamespaceTagMap = mapServerNamespaceTagMap
                            .get(serverName);
                    if (!mapNamespaceTagMap.containsKey(SERVERNAMESPACE)) {
                        Map<String, List<Tag>> tagMap = new HashMap<String, List<Tag>>();
                        List<Tag> tagList = new ArrayList<Tag>();
                        tagList.add(tag);
                        tagMap.put(tag.getTagAlias(), tagList);
                        mapNamespaceTagMap.put(SERVERNAMESPACE, tagMap);
                    } else {
                        Map<String, List<Tag>> tagMap = mapNamespaceTagMap.get(SERVERNAMESPACE);
                        if (!tagMap.containsKey(tag.getTagAlias())) {
                            List<Tag> tagList = new ArrayList<Tag>();
                            tagList.add(tag);
                            tagMap.put(tag.getTagAlias(), tagList);
                            mapNamespaceTagMap.put(SERVERNAMESPACE, tagMap);
                        } else {
                            List<Tag> tagList = tagMap.get(tag.getTagAlias());
                            tagList.add(tag);
                            tagMap.put(tag.getTagAlias(), tagList);
                        }
                    }
                    mapServerNamespaceTagMap.put(serverName, mapNamespaceTagMap);
                }
            } trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            // The new exception keeps the message and stack trace of the original. It does not
            // copy the SQLState, the vendor error code or the cause.
            SQLException e = new SQLException(t.getMessage());
            e.setStackTrace(t.getStackTrace());
            throw e;
        } finally {
            // Connection, statement and result set are closed on every path, including after a
            // rollback.
            XMIIDataSource.close(con, ps, rs);
        }
        // If no row matches, this returns an empty map, never null.
        return mapServerNamespaceTagMap;
    }


    /**
     * Get the list of propertysets associated with a tag from DB
     * 
     * @param tagId
     * @return List<CatalogObjectPropertySet>
     */
    public static List<CatalogObjectPropertySet> getPropertySetsForTag(long tagId) throws SQLException {

        ArrayList<CatalogObjectPropertySet> propSetList = new ArrayList<CatalogObjectPropertySet>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT a.PROPERTYSETID, b.NAME, b.DESCRIPTION, a.ISSYNC, a.CATEGORYID FROM XMII_TAG_PROPSET a,")
                    .append(" XMII_ETCPROPSETS b where a.PROPERTYSETID=b.ID and a.TAGID= ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagId);
            rs = pst.executeQuery();
            CatalogObjectPropertySet propSet = null;
            while (rs.next()) {
                // Each property set is tagged with owner type "Tag", which separates it from the
                // tag group sets built further down.
                propSet = new CatalogObjectPropertySet("Tag");
                propSet.setSetid(rs.getLong(1));
                propSet.setName(rs.getString(2));
                propSet.setDescription(rs.getString(3));
                String syncStatus = rs.getString(4);
                // Only "Y", in any case, marks a set as synchronized. NULL or any other value
                // counts as not synchronized.
                if ("Y".equalsIgnoreCase(syncStatus)) {
                    propSet.setSynchronized(true);
                } else {
                    propSet.setSynchronized(false);
                }
                // A NULL CATEGORYID is read as 0 by JDBC getLong.
                propSet.setAssociatedCategoryId(rs.getLong(5));
                propSetList.add(propSet);
            }

        } catch (ServiceLocatorException e) {
            // A datasource lookup failure is turned into SQLException, so callers handle a single
            // exception type.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertySetsForTag", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }


        return propSetList;
    }


    /**
     * Get the sync status of the property sets associated with a tag from DB
     * 
     * @param tagId
     * @return true if for all property set sync status is true, false if sync status is false for even one property set
     */
    public static boolean getPropertySetsSyncStatusForTag(long tagId) throws SQLException {
        // This starts as true, so a tag with no property sets reports as synchronized.
        boolean syncStatus = true;

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT ISSYNC FROM XMII_TAG_PROPSET where TAGID= ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagId);
            rs = pst.executeQuery();
            while (rs.next()) {
                String status = rs.getString(1);
                // Only an explicit "N", in any case, makes the result false. NULL or other values
                // leave it true. The loop stops at the first "N".
                if ("N".equalsIgnoreCase(status)) {
                    syncStatus = false;
                    break;
                }
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertySetsSyncStatusForTag", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return syncStatus;
    }


    /**
     * Get the sync status of the property sets associated with a tagGroup from DB
     * 
     * @param tagGroupId
     * @return true if for all property set sync status is true, false if sync status is false for even one property set
     */
    public static boolean getPropertySetsSyncStatusForTagGroup(long tagGroupId) throws SQLException {
        // This starts as true, so a tag group with no property sets reports as synchronized.
        boolean syncStatus = true;

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT ISSYNC FROM XMII_TG_PSET where TAGGROUPID= ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagGroupId);
            rs = pst.executeQuery();
            while (rs.next()) {
                String status = rs.getString(1);
                // The same rule as for tags applies: only "N" clears the status, and reading stops
                // at the first one.
                if ("N".equalsIgnoreCase(status)) {
                    syncStatus = false;
                    break;
                }
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertySetsSyncStatusForTagGroup", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return syncStatus;
    }

    /**
     * Get the list of propertysets associated with a tagGroup from DB
     * 
     * @param tagGroupId
     * @return List<CatalogObjectPropertySet>
     */
    public static List<CatalogObjectPropertySet> getPropertySetsForTagGroup(long tagGroupId)
            throws SQLException {

        List<CatalogObjectPropertySet> propSetList = new ArrayList<CatalogObjectPropertySet>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;

        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT a.PROPERTYSETID, b.NAME, b.DESCRIPTION, a.ISSYNC, a.CATEGORYID FROM XMII_TG_PSET a,")
                    .append(" XMII_ETCPROPSETS b where a.PROPERTYSETID=b.ID and a.TAGGROUPID= ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagGroupId);
            rs = pst.executeQuery();
            CatalogObjectPropertySet propSet = null;
            while (rs.next()) {
                // The owner type "TagGroup" separates these sets from tag property sets.
                propSet = new CatalogObjectPropertySet("TagGroup");
                propSet.setSetid(rs.getLong(1));
                propSet.setName(rs.getString(2));
                propSet.setDescription(rs.getString(3));
                String syncStatus = rs.getString(4);
                // Only "Y", in any case, counts as synchronized. NULL or any other value is false.
                if ("Y".equalsIgnoreCase(syncStatus)) {
                    propSet.setSynchronized(true);
                } else {
                    propSet.setSynchronized(false);
                }
                propSet.setAssociatedCategoryId(rs.getLong(5));
                propSetList.add(propSet);
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertySetsForTagGroup", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propSetList;

    }

    /**
     * Get the list of properties associated with a tag and property set from DB
     * 
     * @param tagId
     * @param propSetId
     * @return List<CatalogObjectProperty>
     */
    public static List<CatalogObjectProperty> getTagPropertiesForPropertySet(long tagId, long propSetId)
            throws SQLException {
        List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            // This is filtered by both the tag and the set id, so properties of the same tag in
            // other sets are excluded.
            pst = conn
                    .prepareStatement("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PCOMETADATANAME FROM XMII_TAGPROP where TAGID= ? AND PROPERTYSETID=?");
            pst.setLong(1, tagId);
            pst.setLong(2, propSetId);
            rs = pst.executeQuery();
            CatalogObjectProperty property = null;
            while (rs.next()) {
                property = new CatalogObjectProperty("Tag");
                property.setObjectId(tagId);
                property.setSetid(propSetId);
                property.setName(rs.getString(1));

                // PROPERTYVALUE holds a serialized Java object. A read failure or an unknown class
                // is rethrown as SQLException.
                property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
                property.setPropType(rs.getString(3));
                // A NULL PROPERTYDATATYPE is read as 0 by JDBC getShort before it is mapped to the
                // enum.
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                property.setPcoMetaDataName(rs.getString(5));
                // This runs one more lookup for every returned row, using the property name and
                // set id. Large sets therefore cost one query per property.
                property.setPropertyOldValue(PropertyDAO.getPropertyValue(property.getName(),
                        propSetId));
                propertiesList.add(property);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getTagPropertiesForPropertySet", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propertiesList;
    }

    /**
     * Get the list of properties associated with a tagGroup and property set from DB
     * 
     * @param tagGroupId
     * @param propSetId
     * @return List<CatalogObjectProperty>
     */
    public static List<CatalogObjectProperty> getTagGroupPropertiesForPropertySet(long tagGroupId, long propSetId)
            throws SQLException {
        List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlStatement = new StringBuffer();
            // PCOMETADATANAME is not selected here, so tag group properties never carry it.
            sqlStatement.append("SELECT PROPERTYNAME,PROPERTYVALUE,PROPERTYTYPE,PROPERTYDATATYPE FROM XMII_TG_PROP ");
            sqlStatement.append("WHERE PROPERTYSETID = ? AND TAGGROUPID = ?");
            pst = conn.prepareStatement(sqlStatement.toString());
            // The parameter order is set id first, then tag group id, which matches the WHERE
            // clause.
            pst.setLong(1, propSetId);
            pst.setLong(2, tagGroupId);
            rs = pst.executeQuery();
            CatalogObjectProperty property = null;
            while (rs.next()) {
                property = new CatalogObjectProperty("TagGroup");
                property.setObjectId(tagGroupId);
                property.setSetid(propSetId);
                property.setName(rs.getString(1));
                property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
                property.setPropType(rs.getString(3));
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                // This adds one more lookup per row, the same as for tag properties.
                property.setPropertyOldValue(PropertyDAO.getPropertyValue(property.getName(),
                        propSetId));
                propertiesList.add(property);
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getTagGroupPropertiesForPropertySet", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propertiesList;
    }

    /**
     * Get the properties of the given type, outside any property set, associated with a tag from DB
     * 
     * @param tagId
     * @param propType
     * @return List<CatalogObjectProperty>
     */
    public static List<CatalogObjectProperty> getPropertiesForTag(long tagId, String propType)
            throws SQLException {

        ArrayList<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            pst = conn
                    .prepareStatement("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE, PCOMETADATANAME FROM XMII_TAGPROP where TAGID= ? AND PROPERTYTYPE=? AND PROPERTYSETID <= ?");
            pst.setLong(1, tagId);
            pst.setString(2, propType);
            // PROPERTYSETID <= 0 selects properties that belong to no property set.
            pst.setLong(3, 0);
            rs = pst.executeQuery();
            CatalogObjectProperty property = null;
            while (rs.next()) {
                property = new CatalogObjectProperty("Tag");
                // No set id is assigned, because these properties belong to no property set.
                property.setObjectId(tagId);
                property.setName(rs.getString(1));
                property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
                property.setPropType(rs.getString(3));
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                property.setPcoMetaDataName(rs.getString(5));
                propertiesList.add(property);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getCommonPropertiesForTag", e);
            throw e;
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propertiesList;
    }

    /**
     * Get the properties associated with a tagGroup from DB
     * 
     * @param tagGroupId
     * @param propType
     * @return List<CatalogObjectProperty>
     */
    public static List<CatalogObjectProperty> getPropertiesForTagGroup(long tagGroupId, String propType)
            throws SQLException {
        List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            StringBuffer sqlStatement = new StringBuffer();
            // Common Properties condition
            if (propType.equalsIgnoreCase(ETCTagPropertyType.STANDARD.getName())) {
                sqlStatement.append("SELECT TGP.PROPERTYNAME, TGP.PROPERTYVALUE, TGP.PROPERTYTYPE, TGP.PROPERTYDATATYPE, PROP.ID from XMII_TG_PROP TGP, XMII_ETCPROPERTIES PROP ");
                // This is an inner join on both name and set id. A tag group property with no
                // matching XMII_ETCPROPERTIES row is left out.
                sqlStatement.append("WHERE TGP.PROPERTYNAME = PROP.PROPERTYNAME AND TGP.PROPERTYSETID = PROP.PROPERTYSETID AND ");
                // Ordering by the definition ID keeps standard properties in their defined order.
                // PROP.ID is used only for this ordering and is not read into the result.
                sqlStatement.append("TGP.TAGGROUPID= ? AND TGP.PROPERTYTYPE=? AND TGP.PROPERTYSETID <= ? ORDER BY ID");
                pst = conn.prepareStatement(sqlStatement.toString());
                pst.setLong(1, tagGroupId);
                pst.setString(2, propType);
                // As for tags, a set id of 0 or below means the property is outside any property
                // set.
                pst.setLong(3, 0);
            }
            // Custom properties condition
            else if (propType.equalsIgnoreCase(ETCTagPropertyType.CUSTOM.getName())) {
                // Custom properties are not filtered by set id, so they are returned from every
                // set.
                sqlStatement.append("SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE FROM XMII_TG_PROP ");
                sqlStatement.append("WHERE TAGGROUPID = ? AND PROPERTYTYPE = ?");
                pst = conn.prepareStatement(sqlStatement.toString());
                pst.setLong(1, tagGroupId);
                pst.setString(2, propType);
            }
            // The statement is prepared only in the two branches above.
            rs = pst.executeQuery();
            CatalogObjectProperty property = null;
            while (rs.next()) {
                property = new CatalogObjectProperty("TagGroup");
                property.setObjectId(tagGroupId);
                property.setName(rs.getString(1));
                // The value is deserialized from bytes. A failure surfaces as SQLException.
                property.setValue(Utils.getSerializedObject(rs.getBytes(2)));
                property.setPropType(rs.getString(3));
                property.setType(PropertyType.getEnumValue(rs.getShort(4)));
                propertiesList.add(property);
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getPropertiesForTagGroup", e);
            throw e;
        } catch (IOException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } catch (ClassNotFoundException e) {
            throw new SQLException("Unable to get the Property Value " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return propertiesList;
    }

    /**
     * Get the list of tags where the server+tagAlias is used
     * 
     * @param serverName
     * @param tagAlias
     * @return ArrayList<Tag>
     */
    public static ArrayList<Tag> getTagWhereUsedList(String serverName, String tagAlias)
            throws SQLException {
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        try {

            conn = XMIIDataSource.getConnection();
            pst = conn
                    .prepareStatement("SELECT NAME, NAMESPACE from XMII_TAG WHERE SERVERNAME=? AND TAGALIAS=?");
            pst.setString(1, serverName);
            pst.setString(2, tagAlias);

            rs = pst.executeQuery();
            Tag tag = null;
            while (rs.next()) {
                // Only name and namespace are filled in. The other Tag fields keep their defaults.
                tag = new Tag();
                tag.setName(rs.getString(1));
                tag.setNamespace(rs.getString(2));
                tagList.add(tag);
            }

        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in getTagWhereUsedList", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        // If the alias is not used anywhere, this returns an empty list.
        return tagList;
    }

}
