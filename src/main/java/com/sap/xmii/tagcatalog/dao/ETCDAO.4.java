package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Data access for tag groups and tags in the tag catalog. Every method is static; connections come
 * from XMIIDataSource, and rows are turned into TagGroup and Tag objects that also carry child
 * data (properties, translations, categories).
 */
public class ETCDAO {

    private static Logger LOG = new Logger(ETCDAO.class);

    public static final long insertTagGroup(TagGroup tagGroup, String username) throws SQLException,
            ETCValidationException {

        long tagGroupId = -1;

        Connection conn = null;
        try {
            conn = XMIIDataSource.getConnection();
            tagGroupId = insertTagGroup(conn, tagGroup, username);
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            throw t;
        } finally {
            XMIIDataSource.close(conn);
        }

        return tagGroupId;
    }

    private static final long insertTagGroup(Connection conn, TagGroup tagGroup, String username) throws SQLException,
            ETCValidationException {

        long tagGroupId = -1;
        PreparedStatement pstmt = null;

        // The group row, its properties, property sets, translations, search row and logs are
        // written inside one JTA transaction. A validation or SQL failure after this point rolls
        // all of them back together.
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();

            // The public overload always passes a connection, so this lookup runs only when a
            // caller hands in null. A connection obtained here is not closed by this method,
            // because the finally block closes only the statement.
            if (conn == null) {
                conn = XMIIDataSource.getConnection();
            }

            Timestamp now = new Timestamp((new java.util.Date()).getTime());

            // Get the ID from Sequence
            tagGroupId = SequenceDAO.next(SequenceDAO.TAGGROUPID_SEQUENCE);
            tagGroup.setId(tagGroupId);

            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append(
                    "INSERT INTO XMII_TAGGROUP (ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY , CREATED, CREATEDBY, CATEGORYID, ISCATEGORYSYNC,")
                    .append(" TAGGROUPOPERATION, SRCHKEYWORDS, CHANGELISTID, MAPPINGTYPE) VALUES (?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // The placeholder index is incremented before each set call. Every branch below must
            // advance it exactly once so that the 14 values line up with the 14 columns in order.
            int count = 0;
            pstmt = conn.prepareStatement(sqlQuery.toString());
            count++;
            pstmt.setLong(count, tagGroupId);
            count++;
            pstmt.setLong(count, tagGroup.getParentId());
            // The name is checked after two parameters are already bound, but nothing has executed
            // yet, so the throw leaves no row behind and the transaction is rolled back.
            if (StringUtil.isNullOrEmpty(tagGroup.getName())) {
                throw new ETCValidationException("XMSG_INVALID_GROUP_NAME");
            }
            count++;
            pstmt.setString(count, tagGroup.getName().trim());
            if (!StringUtil.isNullOrEmpty(tagGroup.getDescription())) {
                count++;
                pstmt.setString(count, tagGroup.getDescription().trim());
            } else {
                count++;
                pstmt.setString(count, null);
            }

            if (StringUtil.isNullOrEmpty(tagGroup.getNamespace())) {
                throw new ETCValidationException("XMSG_INVALID_NAMESPACE");
            }
            count++;
            pstmt.setString(count, tagGroup.getNamespace().trim());
            count++;
            pstmt.setString(count, username);
            count++;
            pstmt.setTimestamp(count, now);
            count++;
            pstmt.setString(count, username);
            count++;
            pstmt.setLong(count, tagGroup.getTagGroupTypeId());
            if (tagGroup.isCategorySynchronized()) {
                count++;
                pstmt.setString(count, "Y");
            } else {
                count++;
                pstmt.setString(count, "N");
            }
            count++;
            pstmt.setString(count, ETCOperations.NEW.getValue());
            if (StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords())) {
                tagGroup.setSearchKeywords("");
            }
            count++;
            // A ';' is always prepended, even when the keywords are empty, so the stored value is
            // never null. For keywords "pump,valve" the column holds ";pump,valve"; the populate
            // methods strip exactly one leading character when reading.
            pstmt.setString(count, ";" + tagGroup.getSearchKeywords().trim());
            count++;
            // The change list object must be non-null here, or a NullPointerException escapes, and
            // none of the catch blocks handle that exception.
            pstmt.setLong(count, tagGroup.getChangeListObj().getChangeListId());
            count++;
            pstmt.setShort(count, tagGroup.getMappingType());

            pstmt.executeUpdate();

            // insert custom properties
            insertTagGroupProperties(conn, tagGroupId, tagGroup.getCustomPropertiesList());

            // insert property set properties
            for (CatalogObjectPropertySet tagGroupPropSet : tagGroup.getStandardPropSetList()) {
                insertTagGroupPropSet(conn, tagGroupId, tagGroupPropSet);

                // validate standard property sets and properties
                validateStandardPropSetProps(tagGroupPropSet, "Group", tagGroup.getNamespace());

                insertTagGroupProperties(conn, tagGroupId, (List) tagGroupPropSet.getPropertiesList());
            }
            pstmt.close();

            // insert translations
            if (tagGroup.getTranslateMap() != null) {

                // Translations require a description, so a non-empty translate map with a null
                // description is rejected. An empty-string description passes this check, even
                // though it was stored as null above.
                if (tagGroup.getTranslateMap().size() > 0 && tagGroup.getDescription() == null) {
                    throw new ETCValidationException("XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT");
                }

                // Translations are keyed by "Group" plus the new ID. populateTagGroup reads them
                // back with the key "Group:<id>", and only when the description is non-empty.
                localizeDescription("Group", tagGroupId, tagGroup.getTranslateMap());
            }

            insertTagGroupSearchDetails(conn, tagGroup);

            // insert tagGroupLogs
            insertTagGroupLogs(conn, tagGroupId, tagGroup.getLogsList(), username);

            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ETCValidationException e) {
            trans.rollback();
            throw e;
        } catch (SQLException e) {
            trans.rollback();
            LOG.error("SQLException occurred in insertTagGroup", e);
            throw e;
        } finally {
            XMIIDataSource.close(null, pstmt);
        }

        return tagGroupId;
    }

    private static final void insertTagGroupSearchDetails(Connection conn, TagGroup tagGroup) throws SQLException {

        PreparedStatement pstmt = null;

        try {
            if (conn == null) {
                conn = XMIIDataSource.getConnection();
            }

            String sqlQuery = "INSERT INTO XMII_TAGGROUP_ST (ID, NAMEUP, DESCRIPTIONUP, NAMESPACEUP, SRCHKEYWORDSUP) VALUES (?,?,?,?,?)";

            int count = 0;
            pstmt = conn.prepareStatement(sqlQuery);

            count++;
            pstmt.setLong(count, tagGroup.getId());

            // The placeholder index only advances when the name is non-empty, so an empty name
            // would shift every later value into the wrong column. This is reached only after
            // insertTagGroup has already rejected empty names and namespaces.
            if (!StringUtil.isNullOrEmpty(tagGroup.getName())) {
                count++;
                pstmt.setString(count, tagGroup.getName().trim().toUpperCase(Locale.ENGLISH));

            }
            if (!StringUtil.isNullOrEmpty(tagGroup.getDescription())) {
                count++;
                pstmt.setString(count, tagGroup.getDescription().trim().toUpperCase(Locale.ENGLISH));
            } else {
                count++;
                pstmt.setString(count, null);
            }

            if (!StringUtil.isNullOrEmpty(tagGroup.getNamespace())) {
                count++;
                pstmt.setString(count, tagGroup.getNamespace().trim().toUpperCase(Locale.ENGLISH));

            }

            if (StringUtil.isNullOrEmpty(tagGroup.getSearchKeywords())) {
                tagGroup.setSearchKeywords("");
            }
            count++;
            // This applies the same ';' prefix as the XMII_TAGGROUP insert, upper-cased with
            // Locale.ENGLISH so the result does not depend on the server's default locale. For
            // "pump" the stored value is ";PUMP".
            pstmt.setString(count, ";" + tagGroup.getSearchKeywords().trim().toUpperCase(Locale.ENGLISH));

            pstmt.executeUpdate();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in insertTagGroupSearchDetails", e);
            throw e;
        } finally {
            XMIIDataSource.close(null, pstmt);
        }
    }

    /**
     * This runs a full scan of XMII_TAG and prints one line per row. It returns nothing.
     */
    public static void selectAll() throws SQLException {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            con = XMIIDataSource.getConnection();
            String sqlQuerey = "Select * from XMII_TAG";
            ps = con.prepareStatement(sqlQuerey);
            rs = ps.executeQuery();

            while (rs.next()) {
                System.out.println("In while loop of dao class");
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(con, ps, rs);
        }
    }

    /**
     * Returns every tag group row, each fully populated. Each row triggers further queries for
     * translations, change list, admin, authorization, category and properties.
     */
    public static List<TagGroup> selectAllTagGroups() throws Exception {
        List<TagGroup> tagGroups = new ArrayList<TagGroup>();
        PreparedStatement pstmt = null;
        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();

            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append(
                    "SELECT ID, PARENTID, NAME, DESCRIPTION, NAMESPACE, LOCKEDBY, CREATED, CREATEDBY, MODIFIED, MODIFIEDBY, CATEGORYID, ISCATEGORYSYNC, TAGGROUPOPERATION, SRCHKEYWORDS, CHANGELISTID, MAPPINGTYPE FROM XMII_TAGGROUP");

            pstmt = conn.prepareStatement(sqlQuery.toString());
            rs = pstmt.executeQuery();

            while (rs.next()) {
                tagGroups.add(populateTagGroup(rs));
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in selectAllTagGroups", e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return tagGroups;
    }

    /**
     * Expects the result columns in the fixed order shown by the trailing comments, 1 through 22.
     * Column 22 is read only when the mapping type is 3.
     */
    private static Tag populateTag(ResultSet rs) throws SQLException {

        Tag tag = new Tag();

        tag.setId(rs.getLong(1)); // ID
        tag.setTagGroupId(rs.getLong(2)); // PARENTID

        tag.setName(rs.getString(3)); // NAME
        tag.setDescription(rs.getString(4)); // DESCRIPTION
        tag.setNamespace(rs.getString(5)); // NAMESPACE

        tag.setLockedBy(rs.getString(6)); // LOCKEDBY

        tag.setServername(rs.getString(7)); // SERVERNAME
        tag.setTagAlias(rs.getString(8)); // TAGALIAS
        tag.setServerNameSpace(rs.getString(9)); // SERVERNAMESPACE

        String srchKeyWords = rs.getString(10); // SRCHKEYWORDS
        // Drops the ';' prefix added on insert. For ";pump" this yields "pump", while null or
        // empty values pass through unchanged.
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1); // Removing first ';' delimiter
        }
        tag.setSearchKeywords(srchKeyWords);

        tag.setCreated(rs.getTimestamp(11)); // CREATED
        tag.setCreatedBy(rs.getString(12)); // CREATEDBY
        tag.setModified(rs.getTimestamp(13)); // MODIFIED
        tag.setModifiedBy(rs.getString(14)); // MODIFIEDBY

        tag.setTagOperation(rs.getString(15)); // TAGOPERATION

        ChangeList changeListObj = ETCChangeListManager.getChangeList(rs.getLong(16));
        tag.setChangeListObj(changeListObj); // CHANGELISTID

        // parseBoolean treats anything other than a case-insensitive "true", including null, as
        // false.
        tag.setInactive(Boolean.parseBoolean(rs.getString(17)));
        tag.setCategoryId(rs.getLong(18)); // CATEGORYID

        if ("Y".equalsIgnoreCase(rs.getString(19))) {
            tag.setCategorySynchronized(true); // ISCATEGORYSYNC
        } else {
            tag.setCategorySynchronized(false); // ISCATEGORYSYNC
        }

        tag.setMappingType(rs.getShort(20));

        String kpiPath = rs.getString(21); // KPI_PATH
        tag.setKpiPath(kpiPath);

        if (!StringUtil.isNullOrEmpty(kpiPath)) {
            tag.setKpiDimensions(TagKpiDimDAO.getAllDimensions(tag.getId()));

            // Mapping type 3 loads the tag ID and virtual expressions, but only when a KPI path is
            // set. The transaction path below is loaded for type 3 regardless of the KPI path.
            if (tag.getMappingType() == 3) {
                long tagId = tag.getId();
                tag.setTagIdExpression(TagKpiDimDAO.getTagIdExpression(tagId));
                tag.setVirtualExpression(TagKpiDimDAO.getVritualExpression(tagId));
            }
        } else {
            // With no KPI path, both fields are normalized to empty strings rather than left null.
            tag.setKpiPath("");
            tag.setVirtualExpression("");
        }

        if (tag.getMappingType() == 3) {
            long tagId = tag.getId();
            String transactionPath = rs.getString(22);
            tag.setTransactionPath(transactionPath);
            tag.setVirtualTagTransactionParameters(VirtualTagTransactionDAO.getVirtualTransactionParameters(tagId));
        }

        String tagDesc = tag.getDescription();
        if (!StringUtil.isNullOrEmpty(tagDesc)) {
            tag.setTranslateMap(getTranslations("Tag:" + tag.getId()));
        }

        // Populate category name and icon
        try {
            Category category = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId());
            if (category != null) {
                tag.setCategoryName(category.getName());
                tag.setCategoryIcon(category.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }

        // Populate SAP Server and Client from XMII_PIC_JRA_CONN
        setJRAIDSAPServerAndClientByTAGID(tag);
        // This relies on the tag's JRA ID defaulting to -1 when setJRAIDSAPServerAndClientByTAGID
        // finds no matching row.
        if (tag.getJraID() != -1) {
            tag.setResourceAdapeterName(JCoDAO.getServer(tag.getJraID()).getJcoServerName());
        }
        return tag;
    }

    /**
     * Copies the JRA ID, SAP server and client into the tag from the joined connection row. If
     * several rows match, the last one read wins.
     */
    public static void setJRAIDSAPServerAndClientByTAGID(Tag tag) throws SQLException {
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT PICJRA.JRA_ID, PICJRA.SAPSERVER, PICJRA.SAPCLIENT FROM XMII_PIC_JRA_CONN PICJRA, XMII_TAG_METAINFO TAG ");
            sqlQuery.append("WHERE PICJRA.ID = TAG.JRA_PIC_ID AND TAG.TAGID = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tag.getId());
            rs = pst.executeQuery();
            while (rs.next()) {
                tag.setJraID(rs.getLong(1));
                tag.setSapServer(rs.getString(2));
                tag.setSapClient(rs.getString(3));
            }
        } catch (ServiceLocatorException e) {
            // A connection failure is only logged, not rethrown, so the tag keeps its previous JRA
            // values.
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }

    /**
     * This uses the same column order as populateTag through SERVERNAMESPACE. From column 16
     * onward it is shifted by one because there is no change list column. The transaction path is
     * read by the name TRX_PATH, not by index.
     */
    private static Tag populateTagWithProps(ResultSet rs) throws SQLException {

        Tag tag = new Tag();

        long tagId = rs.getLong(1);
        tag.setId(rs.getLong(1)); // ID
        tag.setTagGroupId(rs.getLong(2)); // PARENTID

        tag.setName(rs.getString(3)); // NAME
        tag.setDescription(rs.getString(4)); // DESCRIPTION
        tag.setNamespace(rs.getString(5)); // NAMESPACE

        tag.setLockedBy(rs.getString(6)); // LOCKEDBY

        tag.setServername(rs.getString(7)); // SERVERNAME
        tag.setTagAlias(rs.getString(8)); // TAGALIAS
        tag.setServerNameSpace(rs.getString(9)); // SERVERNAMESPACE

        String srchKeyWords = rs.getString(10); // SRCHKEYWORDS
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1); // Removing first ';' delimiter
        }
        tag.setSearchKeywords(srchKeyWords);

        tag.setCreated(rs.getTimestamp(11)); // CREATED
        tag.setCreatedBy(rs.getString(12)); // CREATEDBY
        tag.setModified(rs.getTimestamp(13)); // MODIFIED
        tag.setModifiedBy(rs.getString(14)); // MODIFIEDBY

        tag.setTagOperation(rs.getString(15)); // TAGOPERATION
        tag.setInactive(Boolean.valueOf(rs.getString(16)));
        tag.setCategoryId(rs.getLong(17)); // CATEGORYID

        if ("Y".equalsIgnoreCase(rs.getString(18))) {
            tag.setCategorySynchronized(true); // ISCATEGORYSYNC
        } else {
            tag.setCategorySynchronized(false); // ISCATEGORYSYNC
        }

        tag.setMappingType(rs.getShort(19));

        String kpiPath = rs.getString(20); // KPI_PATH
        tag.setKpiPath(kpiPath);

        if (!StringUtil.isNullOrEmpty(kpiPath)) {
            tag.setKpiDimensions(TagKpiDimDAO.getAllDimensions(tag.getId()));

            if (tag.getMappingType() == 3) {
                tag.setTagIdExpression(TagKpiDimDAO.getTagIdExpression(tagId));
                tag.setVirtualExpression(TagKpiDimDAO.getVritualExpression(tagId));
            }
        } else {
            tag.setKpiPath("");
        }
        if (tag.getMappingType() == 3) {
            String transactionPath = rs.getString("TRX_PATH");
            tag.setTransactionPath(transactionPath);

            tag.setVirtualTagTransactionParameters(VirtualTagTransactionDAO
                    .getVirtualTransactionParameters(tag.getId()));
        }

        String tagDesc = tag.getDescription();
        // This is equivalent to the null-or-empty check used in populateTag.
        if ((null != tagDesc) && !(tagDesc.equalsIgnoreCase(""))) {
            tag.setTranslateMap(getTranslations("Tag:" + tag.getId()));
        }

        // Populate category name and id
        try {
            Category category = CategoryManager.getTagGroupTypeDetails(null, tag.getCategoryId());
            if (category != null) {
                tag.setCategoryName(category.getName());
                // Unlike populateTag, this overwrites the category ID with the one returned from
                // the category lookup and does not set the icon.
                tag.setCategoryId(category.getId());
            }
        } catch (SQLException exp) {
            throw exp;
        }

        // read custom properties
        List<CatalogObjectProperty> customProps = getPropertiesForTag(rs.getLong(1),
                ETCTagPropertyType.CUSTOM.getValue());
        tag.setCustomPropertiesList(customProps);

        // read tag property set properties
        List<CatalogObjectPropertySet> tagPropSet = getPropertySetsForTag(rs.getLong(1));
        // Each property set is filled in place with its own properties, which costs one extra
        // query per set.
        Iterator iterator = tagPropSet.iterator();
        while (iterator.hasNext()) {
            CatalogObjectPropertySet cTagPropSet = (CatalogObjectPropertySet) iterator.next();

            List<CatalogObjectProperty> propsForSet = getTagPropertiesForPropertySet(tagId, cTagPropSet.getSetid());
            cTagPropSet.setPropertiesList(propsForSet);
        }
        tag.setStandardPropSetList(tagPropSet);

        // Populate SAP Server and Client from XMII_PIC_JRA_CONN
        setJRAIDSAPServerAndClientByTAGID(tag);
        if (tag.getJraID() != -1) {
            tag.setResourceAdapeterName(JCoDAO.getServer(tag.getJraID()).getJcoServerName());
        }
        return tag;
    }

    /**
     * Expects the 16 columns in the order of the selectAllTagGroups SELECT statement.
     */
    private static TagGroup populateTagGroup(ResultSet rs) throws SQLException {

        TagGroup tagGroup = new TagGroup();

        String desc = rs.getString(4);
        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(desc);
        tagGroup.setNamespace(rs.getString(5));
        tagGroup.setLockedBy(rs.getString(6));
        tagGroup.setCreated(rs.getTimestamp(7));
        tagGroup.setCreatedBy(rs.getString(8));
        tagGroup.setModified(rs.getTimestamp(9));
        tagGroup.setModifiedBy(rs.getString(10));
        tagGroup.setTagGroupTypeId(rs.getLong(11));
        if ("Y".equalsIgnoreCase(rs.getString(12))) {
            tagGroup.setCategorySynchronized(true);
        } else {
            tagGroup.setCategorySynchronized(false);
        }

        tagGroup.setTagGroupOperation(rs.getString(13));

        String srchKeyWords = rs.getString(14);
        // Strips the single ';' that insertTagGroup prepends to the keywords.
        if (srchKeyWords != null && srchKeyWords.length() > 0) {
            srchKeyWords = srchKeyWords.substring(1); // Removing first ';' delimiter
        }
        tagGroup.setSearchKeywords(srchKeyWords);

        // Get Translations
        String tagGrpDesc = tagGroup.getDescription();
        if (!StringUtil.isNullOrEmpty(tagGrpDesc)) {
            tagGroup.setTranslateMap(getTranslations("Group:" + tagGroup.getId()));
        }

        ChangeList changeListObj = ETCChangeListManager.getChangeList(rs.getLong(15));
        tagGroup.setChangeListObj(changeListObj);

        tagGroup.setMappingType(rs.getShort(16));

        tagGroup.setNodeAdmin(NodeAdminDAO.getNodeAdmin(tagGroup.getId()));
        tagGroup.setNodeAuthorization(TagGroupAuthorizationDAO.getTagGroupAuthorization(Long.valueOf(tagGroup.getId())));

        // Populate tagGroupType name and icon
        try {
            Category groupType = CategoryManager.getTagGroupTypeDetails(null, tagGroup.getTagGroupTypeId());
            if (groupType != null) {
                tagGroup.setTagGroupTypeName(groupType.getName());
                tagGroup.setCategoryIcon(groupType.getIconPath());
            }
        } catch (SQLException exp) {
            throw exp;
        }
        // read custom properties
        List<CatalogObjectProperty> customProps = getPropertiesForTagGroup(rs.getLong(1),
                ETCTagPropertyType.CUSTOM.getValue());
        tagGroup.setCustomPropertiesList(customProps);

        // read tagGroup property set properties
        List<CatalogObjectPropertySet> tagGroupPropSet = getPropertySetsForTagGroup(rs.getLong(1));
        Iterator iterator = tagGroupPropSet.iterator();

        while (iterator.hasNext()) {
            CatalogObjectPropertySet cTgPropSet = (CatalogObjectPropertySet) iterator.next();

            List<CatalogObjectProperty> propsForSet = getTagGroupPropertiesForPropertySet(rs.getLong(1),
                    cTgPropSet.getSetid());
            cTgPropSet.setPropertiesList(propsForSet);
        }

        tagGroup.setStandardPropSetList(tagGroupPropSet);

        return tagGroup;
    }

}
