package com.sap.xmii.tagcatalog.dao;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.objects.PICMapNodeInfo;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static data-access helpers that link tag groups and tags to PIC connections of a resource
 * adapter and read ETC properties and namespaces from the tag catalog tables. Each method opens
 * its own connection and closes it in its finally block.
 */
public class ETCDAO {

    private static Logger LOG = new Logger(ETCDAO.class);


    /**
     * This function links the tag group to the current PIC connection of the given resource adapter.
     *
     * @param resourceAdapterID ResourceAdapterID of the database.
     * @throws SQLException
     */
    public static void updateTGMETAINFOTable(Long resourceAdapterID, Long groupID) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();

        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            //Get the corresponding JRAPIC ID for the given Resource Adatper ID
            sqlQuery.append("SELECT ID FROM XMII_PIC_JRA_CONN WHERE JRA_ID = ? AND ISCURRENT = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, resourceAdapterID);
            // Only the connection row flagged "T" in ISCURRENT is used, so the link always follows
            // the adapter's current PIC connection.
            pst.setString(2, "T");
            rs = pst.executeQuery();
            rs.next();
            long jrapicID = rs.getLong(1);

            //Check the entry exist in the XMII_TG_METAINFO table
            sqlQuery = new StringBuffer("SELECT COUNT(*) FROM XMII_TG_METAINFO WHERE TGID = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, groupID);
            rs = pst.executeQuery();
            rs.next();
            // The row is updated if one exists and inserted otherwise, which keeps at most one
            // metainfo row per group ID written by this method.
            if (rs.getInt(1) > 0) {
                sqlQuery = new StringBuffer("UPDATE XMII_TG_METAINFO SET JRA_PIC_ID = ? WHERE TGID = ?");
                pst = conn.prepareStatement(sqlQuery.toString());
                pst.setLong(1, jrapicID);
                pst.setLong(2, groupID);
                pst.executeUpdate();
            } else {
                sqlQuery = new StringBuffer("INSERT INTO XMII_TG_METAINFO (TGID, JRA_PIC_ID) VALUES(?, ?)");
                pst = conn.prepareStatement(sqlQuery.toString());
                pst.setLong(1, groupID);
                pst.setLong(2, jrapicID);
                pst.executeUpdate();
            }
            // The commit covers both the update and the insert path. An SQLException is not caught
            // here, so it propagates to the caller.
            trans.commit();

        } catch (ServiceLocatorException e) {
            // Rollback is done here only when the datasource cannot be located. The error is
            // logged and not rethrown.
            trans.rollback();
            LOG.error("Unable to connect to datasource", e);
        } finally {
            // Connection, statement and result set are closed on every path, including after
            // exceptions.
            XMIIDataSource.close(conn, pst, rs);
        }

    }

    /**
     * This function links the tag to the current PIC connection of the given resource adapter.
     *
     * @param resourceAdapterID ResourceAdapterID of the database.
     * @throws SQLException
     */
    public static void updateTAGMETAINFOTable(Long resourceAdapterID, Long tagID) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();

        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            //Get the corresponding JRAPIC ID for the given Resource Adatper ID
            sqlQuery.append("SELECT ID FROM XMII_PIC_JRA_CONN WHERE JRA_ID = ? AND ISCURRENT = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, resourceAdapterID);
            // Same rule as for groups: only the connection flagged "T" as current is linked.
            pst.setString(2, "T");
            rs = pst.executeQuery();
            rs.next();
            long jrapicID = rs.getLong(1);

            //Check the entry exist in the XMII_TAG_METAINFO table
            sqlQuery = new StringBuffer("SELECT COUNT(*) FROM XMII_TAG_METAINFO WHERE TAGID = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, tagID);
            rs = pst.executeQuery();
            rs.next();
            // The row is updated if one exists and inserted otherwise, which keeps at most one
            // metainfo row per tag ID written by this method.
            if (rs.getInt(1) > 0) {
                sqlQuery = new StringBuffer("UPDATE XMII_TAG_METAINFO SET JRA_PIC_ID = ? WHERE TAGID = ?");
                pst = conn.prepareStatement(sqlQuery.toString());
                pst.setLong(1, jrapicID);
                pst.setLong(2, tagID);
                pst.executeUpdate();
            } else {
                sqlQuery = new StringBuffer("INSERT INTO XMII_TAG_METAINFO (TAGID, JRA_PIC_ID) VALUES(?, ?)");
                pst = conn.prepareStatement(sqlQuery.toString());
                pst.setLong(1, tagID);
                pst.setLong(2, jrapicID);
                pst.executeUpdate();
            }
            trans.commit();

        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

    }

    /**
     * This function returns the jraID of the mapped parent groups.
     *
     * @param parentNamespaces of the database.
     * @throws SQLException
     */
    public static long getJRAIDOFMappedParentGroups(ArrayList<String> parentNamespaces) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        // -1 is returned when no mapped row is found or when the datasource cannot be located.
        long jraID = -1;
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT PICJRA.JRA_ID  FROM XMII_PIC_JRA_CONN PICJRA, XMII_TG_METAINFO TG, XMII_TAGGROUP GRP ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TGID = GRP.ID AND GRP.NAMESPACE IN (");
            // Builds one placeholder per namespace, separated by commas. For example, three
            // namespaces give "IN (?, ?, ?)". The placeholder count must match the binding loop
            // below.
            for (int i = 0; i < parentNamespaces.size(); i++) {
                sqlQuery.append("?");
                if (i != parentNamespaces.size() - 1) {
                    sqlQuery.append(", ");
                }
            }
            sqlQuery.append(")");

            pst = conn.prepareStatement(sqlQuery.toString());
            // JDBC parameter indexes start at 1, so parameter i takes list element i - 1.
            for (int i = 1; i <= parentNamespaces.size(); i++) {
                pst.setString(i, parentNamespaces.get(i - 1));
            }
            rs = pst.executeQuery();

            // Only the last row's JRA ID is kept. If no parent group is mapped, the method returns
            // -1.
            while (rs.next()) {
                jraID = rs.getLong(1);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }

        return jraID;
    }

    /**
     * This function returns the mapped JRA ID for the child groups of the given group.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static long getJRAIDOFMappedChildGroups(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        long jraID = -1;
        // The trailing "/%" matches only descendants and never the group itself. For example,
        // "A/B" becomes "A/B/%", which matches "A/B/C" but not "A/B" or "A/BC".
        String nameSpacePattern = tagGroupNameSpace + "/%";
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT PICJRA.JRA_ID  FROM XMII_PIC_JRA_CONN PICJRA, XMII_TG_METAINFO TG, XMII_TAGGROUP GRP ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TGID = GRP.ID AND GRP.NAMESPACE LIKE ?");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, nameSpacePattern);
            rs = pst.executeQuery();
            while (rs.next()) {
                jraID = rs.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return jraID;
    }

    /**
     * This function returns the number of Nodes for the the corresponding hierarchy that is represented by tree.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static int getCountOfNodesInHierachy(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        // Stays 0 when the datasource cannot be located.
        int noOfChilderens = 0;
        // The pattern has no slash before "%", so it matches the group's own namespace and any
        // namespace that starts with the same text. For example, "A/B%" matches "A/B", "A/B/C" and
        // "A/BC".
        String nameSpacePattern = tagGroupNameSpace + "%";
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery = new StringBuffer("SELECT count(*) FROM XMII_TAG WHERE NAMESPACE LIKE ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, nameSpacePattern);
            rs = pst.executeQuery();
            // COUNT(*) returns a single row. The result is the tag count plus the tag-group count
            // from the query below. For example, 4 tags and 2 groups return 6.
            while (rs.next()) {
                noOfChilderens = noOfChilderens + rs.getInt(1);
            }

            sqlQuery = new StringBuffer("SELECT count(*) FROM XMII_TAGGROUP WHERE NAMESPACE LIKE ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, nameSpacePattern);
            rs = pst.executeQuery();
            while (rs.next()) {
                noOfChilderens = noOfChilderens + rs.getInt(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return noOfChilderens;
    }

    /**
     * This function returns the mapped JRA ID for the Tags in group.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static long getJRAIDOFMappedTags(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        long jraID = -1;
        // The pattern has no slash, so tags directly in the group, in its subgroups, and in groups
        // whose namespace shares the prefix all match.
        String nameSpacePattern = tagGroupNameSpace + "%";
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT PICJRA.JRA_ID  FROM XMII_PIC_JRA_CONN PICJRA, XMII_TAG_METAINFO TG, XMII_TAG TAG ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TAGID = TAG.ID AND TAG.NAMESPACE LIKE ?");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, nameSpacePattern);

            rs = pst.executeQuery();

            // The last matching row wins. The result is -1 when no tag under the pattern is
            // mapped.
            while (rs.next()) {
                jraID = rs.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return jraID;
    }


    /**
     * This function returns the mapped JRA Name for the given group Name Space.
     *
     * @param tagGroupNameSpace  of the database.
     * @throws SQLException
     */
    public static String getJRANameForGroup(String tagGroupNameSpace) throws SQLException {
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        String jraName = null;

        try {
            conn = XMIIDataSource.getConnection();
            // Joins the group's metainfo link to its PIC connection and then to the JCo server row
            // to obtain the server name.
            sqlQuery.append("SELECT JSERVER.NAME FROM XMII_PIC_JRA_CONN PICJRA, XMII_TG_METAINFO TG, XMII_TAGGROUP GRP, XMII_JCOSERVER JSERVER ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TGID = GRP.ID AND GRP.NAMESPACE = ? AND PICJRA.JRA_ID = JSERVER.ID");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);

            rs = pst.executeQuery();

            // The last row wins. The result is null when the group has no mapped connection.
            while (rs.next()) {
                jraName = rs.getString(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return jraName;
    }

    /**
     * This function returns the mapped JRA Name for the given tag Name Space.
     *
     * @param tagNameSpace of the database.
     * @throws SQLException
     */
    public static String getJRANameForTag(String tagNameSpace) throws SQLException {
        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        String jraName = null;

        try {
            conn = XMIIDataSource.getConnection();
            // The alias GRP here refers to the XMII_TAG table. The lookup is by the tag's exact
            // namespace.
            sqlQuery.append("SELECT JSERVER.NAME FROM XMII_PIC_JRA_CONN PICJRA, XMII_TAG_METAINFO TG, XMII_TAG GRP, XMII_JCOSERVER JSERVER ");
            sqlQuery.append("WHERE PICJRA.ID = TG.JRA_PIC_ID AND TG.TAGID = GRP.ID AND GRP.NAMESPACE = ? AND PICJRA.JRA_ID = JSERVER.ID");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagNameSpace);

            rs = pst.executeQuery();

            while (rs.next()) {
                jraName = rs.getString(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return jraName;
    }

    /**
     * This function returns the PLANT ID for the given group Name Space.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static String getPlantID(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        String plantID = null;

        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT DISTINCT TGPROP.PROPSTRINGVALUE from XMII_TG_PROP TGPROP, XMII_TG_PSET TG, XMII_TAGGROUP GRP ");
            sqlQuery.append("WHERE TGPROP.TAGGROUPID = GRP.ID  AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND ");
            // Only the property named 'ID' is read, and the namespace must match exactly.
            sqlQuery.append("TGPROP.PROPERTYNAME = 'ID' AND GRP.NAMESPACE = ? ");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);
            rs = pst.executeQuery();

            // DISTINCT removes duplicate values. If several different values remain, the last one
            // returned is kept. The result is null when there is none.
            while (rs.next()) {
                plantID = rs.getString(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return plantID;
    }

    /**
     * This function returns the PLANT ID & Functional Location  for the given group Name Space.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static Map<String, String> getPlantIDAndFunctionalLocation(String tagGroupNameSpace) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        // The map is returned empty, never null, when nothing matches or the datasource cannot be
        // located.
        Map<String, String> plantidAndFunctionalLocation = new HashMap<String, String>();

        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT DISTINCT TGPROP.PROPERTYNAME, TGPROP.PROPSTRINGVALUE from XMII_TG_PROP TGPROP, XMII_TG_PSET TG, XMII_TAGGROUP GRP ");
            sqlQuery.append("WHERE TGPROP.TAGGROUPID = GRP.ID  AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND ");
            // At most three keys can appear in the result: the property names listed in the IN
            // clause.
            sqlQuery.append("TGPROP.PROPERTYNAME IN ('Maintenance Plant' , 'Functional Location', 'Superior Functional Location') AND GRP.NAMESPACE = ? ");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);
            rs = pst.executeQuery();

            while (rs.next()) {
                String propName = rs.getString("PROPERTYNAME");
                String propValue = rs.getString("PROPSTRINGVALUE");
                // Keys are property names. If one name has several distinct values, the last row
                // overwrites the earlier ones.
                plantidAndFunctionalLocation.put(propName, propValue);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return plantidAndFunctionalLocation;
    }

    /**
     * This function returns the ETC Properties for the children of tree.
     *
     * @param tagGroupNameSpace of the database.
     * @throws SQLException
     */
    public static List<PICMapNodeInfo> getUniqueIdentifierNameSpaceNodetype(String tagGroupNameSpace, List<String> uniqueIdentifierList) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        List<PICMapNodeInfo> picNodeInformation = new ArrayList<PICMapNodeInfo>();

        try {
            conn = XMIIDataSource.getConnection();

            //find all nodetype and corresponding top level ID for Equipment & Functional Location Group
            sqlQuery.append("SELECT DISTINCT ETCPSET.NAME, TGPROP.PROPSTRINGVALUE, GRP.NAMESPACE from XMII_ETCPROPSETS ETCPSET, XMII_TG_PROP TGPROP, XMII_TG_PSET TG, XMII_TAGGROUP GRP, XMII_TAGGROUP GRP1 ");
            sqlQuery.append("WHERE TG.TAGGROUPID = GRP.ID AND TGPROP.TAGGROUPID = GRP.ID AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND TGPROP.PROPERTYNAME IN ('ID','Functional Location','Equipment Number') AND ");
            // GRP.PARENTID = GRP1.ID limits the results to immediate child groups of the given
            // namespace, not deeper descendants.
            sqlQuery.append("TG.CATEGORYID = GRP.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND GRP.PARENTID = GRP1.ID AND GRP1.NAMESPACE = ? AND ");
            sqlQuery.append("ETCPSET.NAME IN ('SAP_Plant','SAP_FunctionalLocation','SAP_Equipment')");

            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);
            rs = pst.executeQuery();

            while (rs.next()) {
                PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();

                String nodeType = rs.getString("NAME");
                String uniqueIdentifier = rs.getString("PROPSTRINGVALUE");
                String grpNameSpace = rs.getString("NAMESPACE");

                picMapNodeInfo.setNodeType(nodeType);
                picMapNodeInfo.setUniqueIdentifier(uniqueIdentifier);
                picMapNodeInfo.setNameSpace(grpNameSpace);

                picNodeInformation.add(picMapNodeInfo);
                // The caller's list is appended to and not cleared. Entries have the form
                // nodeType/identifier, for example "SAP_Plant/1000".
                uniqueIdentifierList.add(nodeType + "/" + uniqueIdentifier);
            }

            //find all nodetype and corresponding top level ID for the tags of the group
            sqlQuery = new StringBuffer("SELECT DISTINCT ETCPSET.NAME, TGPROP.PROPSTRINGVALUE, GRP.NAMESPACE from XMII_ETCPROPSETS ETCPSET, XMII_TAGPROP TGPROP, XMII_TAG_PROPSET TG, XMII_TAG GRP, XMII_TAGGROUP GRP1 ");
            sqlQuery.append("WHERE TG.TAGID = GRP.ID AND TGPROP.TAGID = GRP.ID AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND TGPROP.PROPERTYNAME IN ('ID','Functional Location','Equipment Number', 'Measuring Point') AND ");
            sqlQuery.append("TG.CATEGORYID = GRP.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND GRP.TAGGROUPID = GRP1.ID AND GRP1.NAMESPACE = ? AND ");
            sqlQuery.append("ETCPSET.NAME IN ('SAP_Plant','SAP_FunctionalLocation','SAP_Equipment', 'SAP_MeasurementPoint') ");


            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, tagGroupNameSpace);
            rs = pst.executeQuery();

            while (rs.next()) {

                PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();

                String nodeType = rs.getString("NAME");
                String uniqueIdentifier = rs.getString("PROPSTRINGVALUE");
                String tagNameSpace = rs.getString("NAMESPACE");

                picMapNodeInfo.setNodeType(nodeType);
                picMapNodeInfo.setUniqueIdentifier(uniqueIdentifier);
                picMapNodeInfo.setNameSpace(tagNameSpace);

                picNodeInformation.add(picMapNodeInfo);
                // Entries from the tag query follow the group entries in both lists, in the same
                // nodeType/identifier format.
                uniqueIdentifierList.add(nodeType + "/" + uniqueIdentifier);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        // Partial results are returned if the datasource cannot be located.
        return picNodeInformation;
    }

    /**
     * This function returns the Group Name Space for the given tag node
     *
     * @param ParentGroupNameSpace
     * @param nodeType
     * @param uniqueIdentifier
     * @throws SQLException
     */
    public static PICMapNodeInfo
    getNameSpaceForNodeTypeAndUniqueIdentifier(String ParentGroupNameSpace,
                                               String nodeType,
                                               String uniqueIdentifier) throws SQLException {

        PreparedStatement pst = null;
        Connection conn = null;
        ResultSet rs = null;
        StringBuffer sqlQuery = new StringBuffer();
        // A new object is always returned, never null, so callers must check its namespace to
        // detect no match.
        PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();
        try {
            conn = XMIIDataSource.getConnection();
            sqlQuery.append("SELECT GRP.NAMESPACE from XMII_ETCPROPSETS ETCPSET, XMII_TG_PROP TGPROP, XMII_TG_PSET TG, XMII_TAGGROUP GRP, XMII_TAGGROUP GRP1 ");
            sqlQuery.append("WHERE TG.TAGGROUPID = GRP.ID AND TGPROP.TAGGROUPID = GRP.ID AND TG.PROPERTYSETID = TGPROP.PROPERTYSETID AND TGPROP.PROPERTYNAME IN ('ID','Functional Location','Equipment Number') AND ");
            sqlQuery.append("TG.CATEGORYID = GRP.CATEGORYID AND TG.PROPERTYSETID = ETCPSET.ID AND GRP1.ID = GRP.PARENTID AND GRP1.NAMESPACE = ? AND ");
            // The node type is compared with the property set name, and the identifier with the
            // property value.
            sqlQuery.append("ETCPSET.NAME = ? AND  TGPROP.PROPSTRINGVALUE = ?");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setString(1, ParentGroupNameSpace);
            pst.setString(2, nodeType);
            pst.setString(3, uniqueIdentifier);
            rs = pst.executeQuery();

            // The last matching row's namespace wins. When no row matches, the returned object has
            // none of its fields set by this method.
            while (rs.next()) {
                String grpNameSpace = rs.getString("NAMESPACE");

                picMapNodeInfo.setNodeType(nodeType);
                picMapNodeInfo.setUniqueIdentifier(uniqueIdentifier);
                picMapNodeInfo.setNameSpace(grpNameSpace);

            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return picMapNodeInfo;
    }
}
