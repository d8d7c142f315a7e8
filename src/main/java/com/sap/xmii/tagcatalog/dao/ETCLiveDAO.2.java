package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ETCLiveDAO {
    private static Logger LOG = new Logger(ETCLiveDAO.class);

    /**
     * Bind order must follow append order: indexes 1 and 2 are always the search text, and index 3
     * is the data server only when that clause was appended. Adding a condition with a placeholder
     * before the server filter shifts these indexes.
     */
    public static List<Tag> searchTagsForDataserver(String searchInput, String dataServer, boolean authCheckReq)
            throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Tag> tagList = new ArrayList<>();
        StringBuffer query = new StringBuffer();

        try {
            conn = XMIIDataSource.getConnection();

            query.append(
                    "SELECT A.ID, A.NAME, A.DESCRIPTION, A.NAMESPACE, A.TAGGROUPID, A.SERVERNAME, A.TAGALIAS, A.SRCHTAGNAMESPACE, A.SRCHKEYWORDS, ");
            query.append(
                    "A.CATEGORYID, A.CREATED, A.CREATEDBY, A.MODIFIED, A.MODIFIEDBY, A.ISINACTIVE, A.APPROVEDON, A.APPROVEDBY, ");
            query.append("A.APPLIEDON, A.APPLIEDBY, A.MAPPINGTYPE, A.FULL_KPI_PATH, A.TRX_PATH ");
            query.append(
                    "FROM XMII_TAG_ACT A, XMII_TAG_ACT_ST B WHERE (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) AND A.ID = B.ID");
            // An empty or null data server leaves the search unfiltered across all servers. The
            // matching bind below uses the same test so both stay in step.
            if (!StringUtil.isNullOrEmpty(dataServer)) {
                query.append(" AND A.SERVERNAME = ?");
            }

            // With the check on, a tag is returned only if its own tag group has a row with
            // READPERM 'Y'. If the user's group string is empty, no USERGROUP filter is added, so
            // any group's read permission on that tag group is enough.
            if (authCheckReq) {
                User user = UserCache.getInstance().getUserFromCache(
                        UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
                query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = A.TAGGROUPID AND READPERM = 'Y' ");
                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    // The group string is placed into the SQL text as it stands, not bound, so it
                    // must already be a ready IN-list.
                    query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                query.append(")");
            }

            stmt = conn.prepareStatement(query.toString());
            // The search text is bound unchanged. Any LIKE wildcards, and any match against the
            // upper-cased NAMEUP and DESCRIPTIONUP columns, depend on what the caller passes.
            stmt.setString(1, searchInput);
            stmt.setString(2, searchInput);

            if (!StringUtil.isNullOrEmpty(dataServer)) {
                stmt.setString(3, dataServer);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                tagList.add(populateTag(rs));
            }
        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return tagList;
    }

    public static List<TagGroup> searchTagGroups(String searchInput, boolean authCheckReq) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<TagGroup> tagGroupList = new ArrayList<>();
        StringBuffer query = new StringBuffer();

        try {
            conn = XMIIDataSource.getConnection();
            query.append("SELECT A.ID, A.PARENTID, A.NAME, A.DESCRIPTION, A.NAMESPACE, ");
            query.append(
                    "A.CATEGORYID, A.SRCHKEYWORDS, A.APPROVEDON, A.APPROVEDBY, A.APPLIEDON, A.APPLIEDBY, A.MAPPINGTYPE ");
            query.append(
                    "FROM XMII_TAGGROUP_ACT A, XMII_TAGGRP_ACT_ST B WHERE (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) AND A.ID = B.ID");

            // Groups are checked against their own ID here, while tags are checked through their
            // TAGGROUPID.
            if (authCheckReq) {
                User user = UserCache.getInstance().getUserFromCache(
                        UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
                query.append(" AND EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = A.ID AND READPERM = 'Y' ");
                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    query.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                query.append(")");
            }

            // Only indexes 1 and 2 exist in this query; the permission clause adds no
            // placeholders.
            stmt = conn.prepareStatement(query.toString());
            stmt.setString(1, searchInput);
            stmt.setString(2, searchInput);

            rs = stmt.executeQuery();

            while (rs.next()) {
                tagGroupList.add(populateGroup(rs));
            }
        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return tagGroupList;
    }

    /**
     * This method populates tag details.
     * 
     * @param rs
     *            ResultSet positioned on the tag row
     * @return {@link Tag}
     * @throws SQLException
     */
    private static Tag populateTag(ResultSet rs) throws SQLException {
        Tag tag = new Tag();
        // getLong and getShort return 0 for SQL NULL, so a missing ID or mapping type reads as 0.
        tag.setId(rs.getLong(1));
        tag.setName(rs.getString(2));
        tag.setDescription(rs.getString(3));
        tag.setNamespace(rs.getString(4));
        tag.setTagGroupId(rs.getLong(5));
        tag.setServername(rs.getString(6));
        tag.setTagAlias(rs.getString(7));
        tag.setServerNameSpace(rs.getString(8));
        String srchKeyWords = rs.getString(9);
        // The stored keyword string has its first character dropped. For example "Xab" becomes
        // "ab", a one-character value becomes "", and null stays null.
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1);
        }
        tag.setSearchKeywords(srchKeyWords);
        tag.setCategoryId(rs.getLong(10));
        try {
            Category tagType = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId());
            if (tagType != null) {
                tag.setCategoryName(tagType.getName());
                tag.setCategoryIcon(tagType.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }
        tag.setCreated(rs.getTimestamp(11));
        tag.setCreatedBy((rs.getString(12)));
        tag.setModified(rs.getTimestamp(13));
        tag.setModifiedBy((rs.getString(14)));
        // Only the text "true", in any case, gives true; any other stored value, or null, reads as
        // active.
        tag.setInactive(Boolean.parseBoolean(rs.getString(15)));
        tag.setApprovedOn(rs.getTimestamp(16));
        tag.setApprovedBy((rs.getString(17)));
        tag.setAppliedOn(rs.getTimestamp(18));
        tag.setAppliedBy((rs.getString(19)));
        tag.setMappingType(rs.getShort(20));

        String kpiPath = rs.getString(21);
        // Without a KPI path, the path is set to "" rather than null, and no dimension or
        // expression lookups run.
        if (!StringUtil.isNullOrEmpty(kpiPath)) {
            tag.setKpiPath(kpiPath);
            long tagId = tag.getId();
            tag.setKpiDimensions(TagKpiDimLiveDAO.getAllDimensions(tagId));
            // Mapping type 3 is the only case where the tag ID expression and transaction path are
            // loaded. This test must come after setMappingType above.
            if (tag.getMappingType() == 3) {
                tag.setTagIdExpression(TagKpiDimLiveDAO.getTagIdExpression(tagId));
            }
            tag.setVirtualExpression(TagKpiDimLiveDAO.getVritualExpression(tagId));
        } else {
            tag.setKpiPath("");
        }
        if (tag.getMappingType() == 3) {
            long tagId = tag.getId();
            // Column 22 is read only for mapping type 3; other tags keep whatever transaction path
            // Tag starts with.
            String transactionPath = rs.getString(22);

            if (!StringUtil.isNullOrEmpty(transactionPath)) {
                tag.setTransactionPath(transactionPath);
                tag.setVirtualTagTransactionParameters(VirtualTagTransactionLiveDAO.getVirtualTransactionParameters(tagId));
            } else {
                tag.setTransactionPath("");
            }
        }
        // The description is copied after it has been set, so later edits can be compared with the
        // loaded value.
        tag.setPreviousDesc(tag.getDescription());
        try {
            tag.setCustomPropertiesList(getPropertiesForTag(tag.getName(), tag.getNamespace(),
                    ETCTagPropertyType.CUSTOM.getName()));
        // The list is cleared before refilling, so populating the same Tag again does not
        // duplicate property sets.
        tag.getStandardPropSetList().clear();
            // Each set's properties are fetched by set name. getStandardPropertiesForTag throws if
            // that name, or the tag, cannot be resolved.
            for (CatalogObjectPropertySet propertyset : getPropertySetsForTag(tag.getName(), tag.getNamespace())) {
            propertyset.setPropertiesList(getStandardPropertiesForTag(tag.getName(), tag.getNamespace(),
                        propertyset.getName()));
            tag.getStandardPropSetList().add(propertyset);
        }
        } catch (ETCValidationException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        } catch (IOException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        }

        return tag;
    }

    /**
     * This method retrieves details of a specified tagGroup
     * 
     * @param tagGroupId
     * @return {@link TagGroup}
     * @throws SQLException
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws ETCValidationException
     */
    public static TagGroup getTagGroupDetails(long tagGroupId)
            throws SQLException, ETCValidationException, IOException, ClassNotFoundException {
        Connection con = null;
        TagGroup tagGroup = null;
        try {
            con = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,CATEGORYID, SRCHKEYWORDS,")
                    .append("APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE ")
                    .append("FROM XMII_TAGGROUP_ACT WHERE ID = ?");

            PreparedStatement ps = con.prepareStatement(sqlQuery.toString());
            ps.setLong(1, tagGroupId);

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                tagGroup = populateGroup(rs);
            }

        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            // Only the connection is closed here; the statement and result set are left to it.
            XMIIDataSource.close(con);
        }
        return tagGroup;
    }

    /**
     * This method populates TagGroup.
     * 
     * @param rs
     *            ResultSet
     * @return {@link TagGroup}
     * @throws SQLException
     */
    private static TagGroup populateGroup(ResultSet rs) throws SQLException {
        TagGroup tagGroup = new TagGroup();

        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(rs.getString(4));
        tagGroup.setNamespace(rs.getString(5));
        tagGroup.setTagGroupTypeId(rs.getLong(6));
        try {
            Category groupType = CategoryManager.getTagGroupTypeDetails(null, tagGroup.getTagGroupTypeId());
            if (groupType != null) {
                tagGroup.setTagGroupTypeName(groupType.getName());
                tagGroup.setCategoryIcon(groupType.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }
        String srchKeyWords = rs.getString(7);
        // Same rule as for tags: the first character of the keywords is dropped, and null stays
        // null.
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1);
        }
        tagGroup.setSearchKeywords(srchKeyWords);
        tagGroup.setApprovedOn(rs.getTimestamp(8));
        tagGroup.setApprovedBy((rs.getString(9)));
        tagGroup.setAppliedOn(rs.getTimestamp(10));
        tagGroup.setAppliedBy((rs.getString(11)));
        tagGroup.setMappingType(rs.getShort(12));

        tagGroup.setNodeAdmin(NodeAdminLiveDAO.getNodeAdmin(tagGroup.getId()));
        tagGroup.setNodeAuthorization(TagGroupAuthorizationLiveDAO.getTagGroupAuthorization(tagGroup.getId()));
        try {
            // Custom properties are fetched with set ID 0. Each property set then loads its own
            // properties by its set ID.
            tagGroup.setCustomPropertiesList(getPropertiesForGroupNode(tagGroup.getName(), tagGroup.getNamespace(), 0));
        // Cleared first so a repeated fill does not append duplicates.
        tagGroup.getStandardPropSetList().clear();
            for (CatalogObjectPropertySet propertyset : getPropertySetsForGroupNode(tagGroup.getName(), tagGroup.getNamespace())) {
            propertyset.setPropertiesList(getPropertiesForGroupNode(tagGroup.getName(), tagGroup.getNamespace(),
                        propertyset.getSetid()));
            tagGroup.getStandardPropSetList().add(propertyset);
        }
        } catch (IOException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
        }
        return tagGroup;
    }

    /**
     * This method populates the basic fields of a TagGroup.
     * 
     * @param rs
     *            ResultSet
     * @return {@link TagGroup}
     * @throws SQLException
     */
    private static TagGroup populateSimplifiedGroup(ResultSet rs) throws SQLException {
        TagGroup tagGroup = new TagGroup();

        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(rs.getString(4));
        tagGroup.setNamespace(rs.getString(5));

        return tagGroup;
    }

    /**
     * This method populates TagGroup details.
     * 
     * @param rs
     *            ResultSet
     * @return {@link TagGroup}
     * @throws SQLException
     */
    private static TagGroup populateGroupDetails(ResultSet rs) throws SQLException {
        TagGroup tagGroup = new TagGroup();

        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(rs.getString(4));
        tagGroup.setNamespace(rs.getString(5));
        tagGroup.setTagGroupTypeId(rs.getLong(6));
        try {
            Category groupType = CategoryManager.getTagGroupTypeDetails(null, tagGroup.getTagGroupTypeId());
            if (groupType != null) {
                tagGroup.setTagGroupTypeName(groupType.getName());
                tagGroup.setCategoryIcon(groupType.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }
        String srchKeyWords = rs.getString(7);
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1);
        }
        tagGroup.setSearchKeywords(srchKeyWords);
        tagGroup.setCreated(rs.getTimestamp(8));
        tagGroup.setCreatedBy((rs.getString(9)));
        tagGroup.setModified(rs.getTimestamp(10));
        tagGroup.setModifiedBy((rs.getString(11)));
        tagGroup.setApprovedOn(rs.getTimestamp(12));
        tagGroup.setApprovedBy((rs.getString(13)));
        tagGroup.setAppliedOn(rs.getTimestamp(14));
        tagGroup.setAppliedBy((rs.getString(15)));
        tagGroup.setMappingType(rs.getShort(16));
        tagGroup.setPreviousDesc(tagGroup.getDescription());

        tagGroup.setNodeAdmin(NodeAdminLiveDAO.getNodeAdmin(tagGroup.getId()));
        tagGroup.setNodeAuthorization(TagGroupAuthorizationLiveDAO.getTagGroupAuthorization(tagGroup.getId()));
        return tagGroup;
    }

    /**
     * This method returns property sets associated with a tag
     * 
     * @param tagName
     *            Tag Name
     * @param namespace
     *            Namespace of the tag
     * @return {@link List} property sets of the tag, empty if the tag is not found
     * 
     * @throws SQLException
     */
    public static List<CatalogObjectPropertySet> getPropertySetsForTag(String tagName, String namespace)
            throws SQLException {
        List<CatalogObjectPropertySet> propSetList = new ArrayList<>();
        PreparedStatement pst = null;
        Connection conn = null;
        long tagId = 0;

        try {
            // The connection is opened before the tag lookup. If the tag is missing, the early
            // return still closes it in finally.
            conn = XMIIDataSource.getConnection();
            // get the tag id from name
            tagId = ETCLiveDAO.getTagId(tagName, namespace);

            // -1 from getTagId means no such tag; that gives an empty list, not an error.
            if (tagId == -1) {
                return propSetList;
            }
            // get the property Sets which are associated with the tag
            pst = conn.prepareStatement(
                    "SELECT a.PROPERTYSETID, b.NAME, b.DESCRIPTION, a.CATEGORYID FROM XMII_TAG_PSET_ACT a, XMII_ETCPROPSETS b where a.PROPERTYSETID=b.ID and a.TAGID= ?");
            pst.setLong(1, tagId);
            ResultSet rs = pst.executeQuery();
            CatalogObjectPropertySet propSet = null;
            // Each row is one set linked to the tag, together with the category it was linked
            // under.
            while (rs.next()) {
                propSet = new CatalogObjectPropertySet("Tag");

                propSet.setSetid(rs.getLong(1));
                propSet.setName(rs.getString(2));
                propSet.setDescription(rs.getString(3));
                propSet.setAssociatedCategoryId(rs.getLong(4));
                propSetList.add(propSet);
            }
        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn);
        }
        return propSetList;
    }

    /**
     * This method returns properties of a specified tag.
     * 
     * @param tagName
     *            Name of tag
     * @param namespace
     *            Namespace of the tag
     * @param propertyType
     *            type of properties to be fetched
     * @return {@link List} list of properties of the tag
     * @throws SQLException
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws ETCValidationException
     */
    public static List<CatalogObjectProperty> getPropertiesForTag(String tagName, String namespace,
            String propertyType) throws SQLException, ETCValidationException, IOException, ClassNotFoundException {
        List<CatalogObjectProperty> propertiesList = new ArrayList<>();
        PreparedStatement pst = null;
        long tagId = 0;
        long propSetId = 0;
        Connection conn = null;

        try {
            tagId = ETCLiveDAO.getTagId(tagName, namespace);
            // An unknown tag gives an empty list before the property type is checked. So an
            // invalid type is reported only for tags that exist, and a null type fails only then.
            if (tagId != -1) {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer();
                statement.append(
                        "SELECT PROPERTYNAME, PROPERTYVALUE, PROPERTYTYPE, PROPERTYDATATYPE,PCOMETADATANAME FROM XMII_TAGPROP_ACT where TAGID= ?");

                // Only the CUSTOM type is accepted; standard properties are read per set through
                // getStandardPropertiesForTag.
                if (!propertyType.equals(ETCTagPropertyType.CUSTOM.getName())) {
                    throw new ETCValidationException("INVALID_PROPERTY_TYPE", new Object[] { propertyType });
                }
                statement.append(" AND PROPERTYTYPE=?");
                pst = conn.prepareStatement(statement.toString());
                pst.setLong(1, tagId);
                pst.setString(2, propertyType);

                ResultSet rs = pst.executeQuery();
                CatalogObjectProperty property = null;
                while (rs.next()) {
                    property = new CatalogObjectProperty("Tag");

                    property.setObjectId(tagId);
                    // The set ID is always 0 here, marking these as custom properties outside any
                    // set.
                    property.setSetid(propSetId);
                    property.setName(rs.getString(1));
                    // The value column holds bytes that are turned back into an object. A failure
                    // there surfaces as IOException or ClassNotFoundException.
                    Object value = Utils.getSerializedObject(rs.getBytes(2));
                    property.setValue(value);
                    property.setPropType(rs.getString(3));
                    short type = rs.getShort(4);
                    property.setType(PropertyType.getEnumValue(type));
                    property.setPcoMetaDataName(rs.getString(5));

                    propertiesList.add(property);
                }
            }

        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            // When the data source reports a mock connection, the connection and statement are
            // left open.
            if (!XMIIDataSource.isMockConnection()) {
                XMIIDataSource.close(conn, pst);
            }
        }
        return propertiesList;
    }

    /**
     * This method returns properties of specified tag corresponding to a specific propertySet.
     * 
     * @param tagName
     *            Name of tag
     * @param namespace
     *            Namespace of the tag
     * @param propSetName
     *            name of Propertyset
     * @return {@link List}
     * @throws SQLException
     * @throws ETCValidationException
     */
    public static List<CatalogObjectProperty> getStandardPropertiesForTag(String tagName, String namespace,
            String propSetName) throws SQLException, ETCValidationException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<CatalogObjectProperty> propertyList = new ArrayList<>();
        long tagId = 0;
        Connection conn = null;
        CatalogObjectProperty property = null;
        long propertySetId = -1;

        try {
            tagId = ETCLiveDAO.getTagId(tagName, namespace);
            propertySetId = PropertySetManager.getPropertySetId(propSetName);
            StringBuffer sqlQuery = new StringBuffer();

            // -1 from either lookup means the tag or the property set name was not found.
            if (tagId == -1 || propertySetId == -1) {
                throw new ETCValidationException("SOME OF THE PARAMETERS ARE NOT DEFINED");
            }

            conn = XMIIDataSource.getConnection();
            sqlQuery.append(
                    "SELECT a.PROPERTYNAME, a.PROPERTYVALUE, a.PROPERTYTYPE, b.ID, a.PROPERTYDATATYPE, a.PCOMETADATANAME, b.NAME FROM ")
                    .append("XMII_TAGPROP_ACT a, XMII_ETCPROPSETS b WHERE a.TAGID = ? ");

            sqlQuery.append("AND b.ID = ? AND a.PROPERTYSETID = b.ID");

            ps = conn.prepareStatement(sqlQuery.toString());
            ps.setLong(1, tagId);
            ps.setLong(2, propertySetId);
            rs = ps.executeQuery();

            while (rs.next()) {
                property = new CatalogObjectProperty("Tag");

                property.setObjectId(tagId);
                property.setName(rs.getString(1));
                Object value = Utils.getSerializedObject(rs.getBytes(2));
                property.setValue(value);
                property.setPropType(rs.getString(3));
                property.setSetid(rs.getLong(4));
                property.setType(PropertyType.getEnumValue(rs.getShort(5)));
                property.setPcoMetaDataName(rs.getString(6));
                property.setPropSetName(rs.getString(7));
                // The stored set value for this property name is loaded as the old value, one
                // extra query per row.
                property.setPropertyOldValue(
                        PropertyDAO.getPropertyValue(property.getName(), property.getSetid()));
                propertyList.add(property);
            }
        } catch (ServiceLocatorException e) {
            ETCLiveDAO.LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } catch (ClassNotFoundException e) {
            throw new ETCValidationException("Error occured while getting property data");
        } catch (IOException e) {
            throw new ETCValidationException("Error occured while getting property data");
        } finally {
            XMIIDataSource.close(conn, ps);
        }
        return propertyList;
    }

}
