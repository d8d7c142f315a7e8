/*
 * Stores and reads custom tag groups in five tables: groups, tags, tag attributes, dependency jar
 * contents, and the group row that ties them by ID. The public insert and deploy methods feed one
 * shared insert routine, and the public delete and undeploy methods feed one shared delete
 * routine. insertAssembly and delete run their work inside a JTA transaction that commits on
 * success. deployAssembly and undeploy run the same work on a plain connection with no begin or
 * commit. The static readers open their own connection per call and rebuild groups, tags,
 * attributes, jar bytes or deployment info from the tables that insert fills.
 */
package com.sap.xmii.xacute.sqlj;

import com.sap.lhcommon.io.FileUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.xacute.components.CustomTag;
import com.sap.xmii.xacute.components.CustomTagGroup;
import com.sap.xmii.xacute.components.JarInfo;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Insert/ Update/ Delete Custom Tags and its dependencies ....
 */
public class CustomTagDAO {

    /**
     * Shared by every method; only the connection-failure paths and the insert wrappers write to
     * it.
     */
    private static final Logger LOG = new Logger(CustomTagDAO.class);

    /**
     * Queues rows for every group in the catalog across four batched statements, then runs the
     * batches in parent-to-child order: groups, tags, attributes, dependencies. It does not commit
     * or close the connection; the caller owns both. Reading a dependency file can throw
     * IOException before any batch runs.
     */
    private long insert(final Connection conn, final String strAssemblyName,
                        final List<CustomTagGroup> catalog, final List<File> dependencies, final String username,
                        final String deployComponent) throws SQLException, IOException {

        // Stays -1 when the catalog is empty, because the loop never draws an ID.
        long tagGroupID = -1;

        PreparedStatement prepTagGroupStatement = null;
        PreparedStatement prepTagStatement = null;
        PreparedStatement prepTagAttributeStatement = null;
        PreparedStatement prepTagDependencyStatement = null;
        //Insert Assembly details
        prepTagGroupStatement = conn.prepareStatement("INSERT INTO XMII_CUSTTAG_GROUP (ID,GROUPNAME,NAMESPACE,DEPLOYCOMPONENT,CREATED,CREATEDBY) VALUES (?, ?, ?, ?, ?,?)");

        //Insert tags details
        prepTagStatement = conn.prepareStatement("INSERT INTO XMII_CUSTOM_TAG (GROUPID,TAGNAME,CLASSNAME) VALUES (?, ?, ?)");

        //Insert tag attribute details
        prepTagAttributeStatement = conn.prepareStatement("INSERT INTO XMII_TAG_ATTRIB (GROUPID,TAGNAME,PARAMNAME,REQUIRED) VALUES (?, ?, ?, ?)");


        // Each pass adds one group row and all of that group's tag and attribute rows to the open
        // batches; nothing reaches the database until the executeBatch calls after the loop.
        for (CustomTagGroup tagGroup : catalog) {

            List<CustomTag> custTagList = tagGroup.getCustomTagList();

            //get Tag Group ID from sequence
            tagGroupID = SequenceDAO.next(SequenceDAO.CUSTOMTAG_GROUP_SEQUENCE);

            //tag Group name, same as JAR file name
            prepTagGroupStatement.setLong(1, tagGroupID);
            // The same assembly name goes on every group in the catalog; only the ID and namespace
            // differ between them.
            prepTagGroupStatement.setString(2, strAssemblyName);
            prepTagGroupStatement.setString(3, tagGroup.getNameSpace());
            prepTagGroupStatement.setString(4, deployComponent);
            // The timestamp is taken separately for each group, so groups in one call can differ
            // by a few milliseconds.
            prepTagGroupStatement.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            prepTagGroupStatement.setString(6, username);
            prepTagGroupStatement.addBatch();


            // Tag rows are keyed by group ID and tag name; attribute rows repeat both so that
            // delete and getTagAttributes can match them without a join.
            for (CustomTag custTag : custTagList) {

                //tag name and class name
                prepTagStatement.setLong(1, tagGroupID);
                prepTagStatement.setString(2, custTag.getName());
                prepTagStatement.setString(3, custTag.getClassName());
                prepTagStatement.addBatch();

                // attributes are optional so only insert them if they exist
                List<CustomTag.Attribute> attributeList = custTag.getAttributes();
                for (CustomTag.Attribute attribute : attributeList) {

                    prepTagAttributeStatement.setLong(1, tagGroupID);
                    prepTagAttributeStatement.setString(2, custTag.getName());
                    prepTagAttributeStatement.setString(3, attribute.getAttributeName());
                    // REQUIRED is stored as the text "true" or "false", which getTagAttributes
                    // compares case-insensitively when it picks required attributes.
                    prepTagAttributeStatement.setString(4, Boolean.toString(attribute.getType()));
                    prepTagAttributeStatement.addBatch();
                }
            }

            //insert into xmii_tagdependency table, pair of custom tag group id, dependency content
            if (prepTagDependencyStatement == null) prepTagDependencyStatement = conn.prepareStatement("INSERT INTO XMII_TAGDEPENDENCY (GROUPID,JARNAME,CONTENT) VALUES (?,?,?)");
            // Every dependency file is stored again for each group, so a catalog of 2 groups with
            // 3 files adds 6 rows, 3 under each group ID.
            for (int x = 0; x < dependencies.size(); x++) {

                // The file's full path is passed to the reader. Its bare name is stored as
                // JARNAME, which getJARFile and delete match on exactly.
                byte[] bites = FileUtil.getFileAsBytes(dependencies.get(x).getPath());
                prepTagDependencyStatement.setLong(1, tagGroupID);
                prepTagDependencyStatement.setString(2, dependencies.get(x).getName());
                prepTagDependencyStatement.setBytes(3, bites);
                prepTagDependencyStatement.addBatch();
            }
        }
        //Insert Tag group names
        prepTagGroupStatement.executeBatch();

        //Insert into tag details table;
        prepTagStatement.executeBatch();

        // Each statement is closed right after its batch runs; an exception in an earlier batch
        // leaves the later ones unexecuted and propagates to the caller.
        if (prepTagAttributeStatement != null) {
            prepTagAttributeStatement.executeBatch();
            XMIIDataSource.close(null, prepTagAttributeStatement);
        }

        if (prepTagDependencyStatement != null) {
            prepTagDependencyStatement.executeBatch();
            XMIIDataSource.close(null, prepTagDependencyStatement);
        }


        if (prepTagStatement != null) XMIIDataSource.close(null, prepTagStatement);

        if (prepTagGroupStatement != null) XMIIDataSource.close(null, prepTagGroupStatement);


        // Only the last group's ID comes back; with groups assigned 10 and 11, the caller gets 11
        // and must look up 10 by other means.
        return tagGroupID;
    }


    /**
     * Wraps the shared insert in a JTA transaction: any Throwable, including IOException from
     * reading a dependency file, rolls it back and surfaces as an SQLException carrying only the
     * original message.
     */
    public long insertAssembly(final String assemblyName, final List<CustomTagGroup> catalog,
                               final List<File> dependencies, final String username, final String deployComponent) throws SQLException {

        JTAHandler trans = new JTAHandler();
        Connection conn = null;
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // The connection is obtained after begin so that its statements take part in the
            // transaction that commit or rollback ends.
            long tagID = insert(conn, assemblyName, catalog, dependencies, username, deployComponent);
            trans.commit();
            return tagID;
        } catch (Throwable e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            // Runs after commit or rollback, on success and on failure, and also when
            // getConnection failed and conn is still null.
            XMIIDataSource.close(conn);
        }
    }


    /**
     * Same insert as insertAssembly but with no begin, commit or rollback here. Any Throwable is
     * logged and rethrown as SQLException, so the declared IOException never reaches the caller.
     */
    public long deployAssembly(final String strAssemblyName, final List<CustomTagGroup> catalog,
                               final List<File> dependencies, final String username, final String deployComponent) throws SQLException, IOException {

        //Get connection
        Connection conn = null;
        long groupID = -1;

        try {
            conn = XMIIDataSource.getConnection();
            groupID = insert(conn, strAssemblyName, catalog, dependencies, username, deployComponent);
        } catch (Throwable e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn);
        }
        return groupID;
    }

    /**
     * delete assembly specified by the group ID to delete.
     *
     * @param tagGroupID
     * @param dependencies names of the jars to remove from db
     * @throws SQLException
     */
    public static void delete(final long tagGroupID, final String[] dependencies) throws SQLException {
        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            delete(tagGroupID, dependencies, conn);
            trans.commit();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
    }

    /**
     * Runs the same row removal as delete on a plain connection with no transaction calls;
     * SQLException from the removal propagates unwrapped.
     */
    public static void undeploy(final long tagGroupID, final String[] dependencies) throws SQLException {
    	Connection conn = null;
        try {
            conn = XMIIDataSource.getConnection();
            delete(tagGroupID, dependencies, conn);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn);
        }
    }    
    
    /**
     * delete assembly specified by the group ID to delete.
     *
     * @param tagGroupID   Id of either single or multiple custom tags to delete
     * @param dependencies names of the jars to remove
     * @param conn         Connection
     * @throws SQLException SQLException
     */
    private static void delete(final long tagGroupID, final String[] dependencies, final Connection conn) throws SQLException {

        PreparedStatement prepStatement = null;

        try {
            // get the tags names associated with group
            prepStatement = conn.prepareStatement("SELECT TAGNAME FROM XMII_CUSTOM_TAG WHERE GROUPID = ? ");
            prepStatement.setLong(1, tagGroupID);
            // The tag names are read first because attribute deletion matches on GROUPID and
            // TAGNAME together; a group with no tags gives an empty batch and no attribute rows
            // are removed.
            ResultSet tagResultSet = prepStatement.executeQuery();
            //delete attributes
            prepStatement = conn.prepareStatement("DELETE FROM XMII_TAG_ATTRIB WHERE GROUPID = ? AND TAGNAME = ?");
            while (tagResultSet.next()) {
                prepStatement.setLong(1, tagGroupID);
                prepStatement.setString(2, tagResultSet.getString(1));
                prepStatement.addBatch();
            }
            prepStatement.executeBatch();

            //delete from tag group xmii_custom_tag
            prepStatement = conn.prepareStatement("DELETE FROM XMII_CUSTOM_TAG WHERE GROUPID = ?");
            prepStatement.setLong(1, tagGroupID);
            prepStatement.executeUpdate();

            //delete from xmii_tagdependency
            prepStatement = conn.prepareStatement("DELETE FROM XMII_TAGDEPENDENCY WHERE GROUPID = ? AND JARNAME = ?");
            // An empty array queues nothing, so no dependency rows are deleted for the group.
            for (int x = 0; x < dependencies.length; x++) {
                String strDependencyFile = dependencies[x];
                prepStatement.setLong(1, tagGroupID);
                prepStatement.setString(2, strDependencyFile);
                prepStatement.addBatch();
            }
            prepStatement.executeBatch();

            //delete from xmii_custtag_group
            prepStatement = conn.prepareStatement("DELETE FROM XMII_CUSTTAG_GROUP WHERE ID = ? ");
            prepStatement.setLong(1, tagGroupID);
            prepStatement.executeUpdate();
            XMIIDataSource.close(null, prepStatement);
        } catch (Throwable t) {
            throw new SQLException(t.getMessage());
        }
    }

    /**
     * Loads one group with its jar names and tags. A null namespace selects by groupID; otherwise
     * groupID is ignored and the group is found by namespace. Any exception, including a
     * connection failure, becomes an SQLException with only its message.
     */
    public static CustomTagGroup getTagsList(final long groupID, final String nameSpace) throws SQLException {

        Connection conn = null;
        PreparedStatement prepStatement = null;
        CustomTagGroup tagGroup = new CustomTagGroup();
        CustomTag custTag = null;
        ResultSet rs = null;
        List<String> dependencyList = new ArrayList<String>();
        List<CustomTag> tagList = new ArrayList<CustomTag>();

        try {
            conn = XMIIDataSource.getConnection();
            String selectStatement = "";

            if (nameSpace == null) {
                selectStatement = "SELECT XMII_CUSTTAG_GROUP.ID, XMII_CUSTTAG_GROUP.GROUPNAME, XMII_CUSTTAG_GROUP.NAMESPACE," +
                        "XMII_TAGDEPENDENCY.JARNAME " +
                        "FROM XMII_CUSTTAG_GROUP LEFT OUTER JOIN XMII_TAGDEPENDENCY ON XMII_TAGDEPENDENCY.GROUPID = XMII_CUSTTAG_GROUP.ID " +
                        "WHERE  XMII_CUSTTAG_GROUP.ID= ?";
                //select tag group by id
                prepStatement = conn.prepareStatement(selectStatement);
                prepStatement.setLong(1, groupID);

            } else {

                selectStatement = "SELECT XMII_CUSTTAG_GROUP.ID, XMII_CUSTTAG_GROUP.GROUPNAME, XMII_CUSTTAG_GROUP.NAMESPACE, " +
                        "XMII_TAGDEPENDENCY.JARNAME " +
                        "FROM XMII_CUSTTAG_GROUP LEFT OUTER JOIN XMII_TAGDEPENDENCY ON XMII_TAGDEPENDENCY.GROUPID = XMII_CUSTTAG_GROUP.ID " +
                        "WHERE XMII_CUSTTAG_GROUP.NAMESPACE = ? ";
                prepStatement = conn.prepareStatement(selectStatement);

                prepStatement.setString(1, nameSpace);
            }
            // The left outer join yields one row per dependency jar, or a single row with a null
            // JARNAME when the group has none.
            rs = prepStatement.executeQuery();
            // The first row fills the group fields. For a group with a.jar and b.jar, the rows
            // give a.jar here and b.jar in the loop below, for a list of [a.jar, b.jar]. With no
            // jars, the list holds one null. When no row matches, the group fields are left unset.
            if (rs.next()) {

                tagGroup.setId(rs.getLong(1));
                tagGroup.setStrName(rs.getString(2));
                tagGroup.setNameSpace(rs.getString(3));
                dependencyList.add(rs.getString(4));
                tagGroup.setDependencyList(dependencyList);
                tagGroup.getCustomTagList().add(custTag);

            }

            // The cursor has already consumed the first row, so this loop starts from the second
            // row and collects only the remaining jar names.
            while (rs.next()) {
                dependencyList.add(rs.getString(4));
            }
            // A fresh empty list is set before populateTagList appends the tags read from the
            // database.
            tagGroup.setCustomTagList(tagList);
            populateTagList(conn, tagGroup);


        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        } finally {
            // Closing is tied to conn being non-null, so nothing is closed when getConnection
            // fails.
            if (conn != null) {
                XMIIDataSource.close(conn, prepStatement, rs);
            }
        }
        return tagGroup;
    }

    /**
     * @param conn      Connection
     * @param tagGroup  CustomTagGroup
     * @throws SQLException SQLException
     */
    private static void populateTagList(final Connection conn, final CustomTagGroup tagGroup) throws SQLException {

        PreparedStatement prepStatement = null;
        ResultSet rs = null;
        CustomTag custTag = null;
        String tagName = "";
        try {
            // The attribute join matches on GROUPID and TAGNAME, so only this group's attribute
            // rows join here.
            String selectStmt = "SELECT XMII_CUSTOM_TAG.TAGNAME, XMII_CUSTOM_TAG.CLASSNAME, XMII_TAG_ATTRIB.PARAMNAME" +
                    " FROM XMII_CUSTOM_TAG LEFT OUTER JOIN XMII_TAG_ATTRIB ON (XMII_TAG_ATTRIB.TAGNAME = XMII_CUSTOM_TAG.TAGNAME AND XMII_TAG_ATTRIB.GROUPID = XMII_CUSTOM_TAG.GROUPID)" +
                    " WHERE XMII_CUSTOM_TAG.GROUPID = ?";
            prepStatement = conn.prepareStatement(selectStmt);
            prepStatement.setLong(1, tagGroup.getId());
            rs = prepStatement.executeQuery();

            // Consecutive rows with the same tag name, compared case-insensitively, merge into one
            // tag. Rows (t1,C1,a), (t1,C1,b), (t2,C2,null) give t1 with attributes a and b, and t2
            // with none. The query has no ORDER BY, so the merging follows the order in which the
            // database returns rows.
            while (rs.next()) {

                if (!tagName.equalsIgnoreCase(rs.getString(1))) {
                    custTag = new CustomTag();
                    tagName = rs.getString(1);
                    custTag.setName(tagName);
                    custTag.setClassName(rs.getString(2));
                    tagGroup.getCustomTagList().add(custTag);
                }

                // A tag with no attributes comes back from the outer join with a null PARAMNAME;
                // that row only creates the tag and adds no attribute.
                if (rs.getString(3) != null && !rs.getString(3).equalsIgnoreCase("")) {
                    // Attribute is an inner class, so a throwaway CustomTag instance is created
                    // just to construct it; the attribute is then attached to the current tag.
                    CustomTag.Attribute custTagAttribute = (new CustomTag()).new Attribute();
                    custTagAttribute.setAttributeName(rs.getString(3));
                    custTag.addAttribute(custTagAttribute);
                }

            }


        } finally {
            XMIIDataSource.close(null, prepStatement, rs);
        }
    }


    /**
     * Builds a map keyed by GROUPNAME, which insert sets to the assembly name. Groups sharing one
     * assembly name collapse to a single entry, and the last row read wins. Only
     * ServiceLocatorException is caught and rewrapped; SQLException from the query passes through.
     */
    public static Map<String, JarInfo> getDeployedTagsList()
            throws SQLException {

        Map<String, JarInfo> map = new HashMap<String, JarInfo>();
        Connection conn = null;

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT GROUPNAME,CREATED,CREATEDBY,DEPLOYCOMPONENT FROM XMII_CUSTTAG_GROUP");

            rs = stmt.executeQuery();

            while (rs.next()) {
                JarInfo info = new JarInfo();
                info.setJarName(rs.getString(1));
                info.setCreated(rs.getTimestamp(2));
                info.setCreatedBy(rs.getString(3));
                info.setDeployComponent(rs.getString(4));
                map.put(info.getJarName(), info);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return map;
    }


    /**
     * Get the content of the dependency jar file specified by JAR file name and tag group ID
     *
     * @param strJarName   dependency jar file name
     * @param groupId ID of the tag group
     * @return byte[] content of the JAR file, or null if not found
     * @throws SQLException SQLException
     */
    public static byte[] getJARFile(final String strJarName, final long groupId) throws SQLException {

        byte[] content = null;
        Connection conn = null;
        PreparedStatement prepStatement = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();
            prepStatement = conn.prepareStatement("SELECT CONTENT FROM XMII_TAGDEPENDENCY WHERE JARNAME = ? AND GROUPID = ?");
            prepStatement.setString(1, strJarName);
            prepStatement.setLong(2, groupId);
            rs = prepStatement.executeQuery();
            if (rs.next()) {
                content = rs.getBytes(1);
            }
        } catch (Throwable t) {
            throw new SQLException(t.getMessage());
        } finally {
            XMIIDataSource.close(conn, prepStatement, rs);
        }
        return content;
    }

    /**
     * This function is used to get the required attributes of given nameSpace and tag.
     *
     * @param strNameSpace  String
     * @param strName       String
     * @return List<String> : a list containing all required attributes for the given name space and tag name
     * @throws SQLException SQLException
     */
    public static final List<String> getTagAttributes(final String strNameSpace, final String strName) throws SQLException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement prepStmt = null;
        List<String> attribList = new ArrayList<String>();

        try {
            conn = XMIIDataSource.getConnection();
            //first get the group id from the namespace
            long id = -1;
            prepStmt = conn.prepareStatement("SELECT ID FROM XMII_CUSTTAG_GROUP WHERE NAMESPACE = ?");
            prepStmt.setString(1, strNameSpace);
            rs = prepStmt.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
            }

            if (id != -1) {
                prepStmt = conn.prepareStatement("SELECT PARAMNAME,REQUIRED FROM XMII_TAG_ATTRIB WHERE GROUPID = ? AND TAGNAME = ? ");
                prepStmt.setLong(1, id);
                prepStmt.setString(2, strName);
                //get the list of all attributes with REQUIRED == 'true' for the group Id and given tag name
                rs = prepStmt.executeQuery();
                // A null REQUIRED value would throw NullPointerException here, because
                // equalsIgnoreCase is called on the column value.
                while (rs.next()) {
                    if (rs.getString(2).equalsIgnoreCase("true"))
                        attribList.add(rs.getString(1));
                }
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, prepStmt, rs);
        }
        return attribList;
    }


    /**
     * This function is used to get the ClassName of given tag and namespace from Database
     *
     * @param strNamespace String
     * @param tagName      String
     * @return String
     * @throws SQLException SQLException
     */
    public static String getTagClassName(final String strNamespace, final String tagName)
            throws SQLException {

        Connection conn = null;
        String strClassName = "";
        long groupID = -1;
        try {
            conn = XMIIDataSource.getConnection();

            //first get the group id from the namespace
            PreparedStatement prepStatement = conn.prepareStatement("SELECT ID FROM XMII_CUSTTAG_GROUP WHERE NAMESPACE = ?");
            prepStatement.setString(1, strNamespace);
            ResultSet rs = prepStatement.executeQuery();
            if (rs.next()) {
                groupID = rs.getLong(1);
            }

            // now get the className with the given group ID and tag Name
            prepStatement = conn.prepareStatement("SELECT CLASSNAME FROM XMII_CUSTOM_TAG WHERE GROUPID = ? AND TAGNAME = ?");
            prepStatement.setLong(1, groupID);
            prepStatement.setString(2, tagName);
            rs = prepStatement.executeQuery();
            if (rs.next()) {
                strClassName = rs.getString(1);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Exception occured while getting assembly names for deployComponent " + e);
            throw new SQLException(e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn);
        }
        return strClassName;
    }

    /**
     * Get the tag group specified in the parameter
     * @param tagGroupID long
     * @return    CustomTagGroup
     * @throws SQLException SQLException
     */
    public static CustomTagGroup getTagGroupByID(long tagGroupID) throws SQLException {
        // Passing null as the namespace makes getTagsList select by ID instead of by namespace.
        return getTagsList(tagGroupID, null);
    }

    /**
     * @param assemblyName
     * @return long
     * @throws SQLException SQLException
     */
    public static long getTagGroupIDByAssemblyName(final String assemblyName) throws SQLException {
        long groupID = -1;
        Connection conn = null;
        PreparedStatement prepStatement = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            prepStatement = conn.prepareStatement("SELECT ID FROM XMII_CUSTTAG_GROUP WHERE GROUPNAME = ? ");
            prepStatement.setString(1, assemblyName);
            rs = prepStatement.executeQuery();
            if (rs.next()) {
                groupID = rs.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Exception occured while getting tag group by assembly name " + e);
            throw new SQLException(e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, prepStatement, rs);
        }
        return groupID;
    }

    /**
     * Get a list of existing namespaces on the DB
     *
     * @return List<String>
     * @throws SQLException SQLException
     */
    public static List<String> getDeployedNameSpaces() throws SQLException {
        Connection conn = null;
        PreparedStatement prepStatement = null;
        ResultSet rs = null;
        List<String> existingNamespaces = new ArrayList<String>();
        try {
            conn = XMIIDataSource.getConnection();
            prepStatement = conn.prepareStatement("SELECT NAMESPACE FROM XMII_CUSTTAG_GROUP");
            rs = prepStatement.executeQuery();
            while (rs.next()) {
                existingNamespaces.add(rs.getString(1));
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Exception occured while getting tag group by assembly name " + e);
            throw new SQLException(e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, prepStatement, rs);
        }
        return existingNamespaces;
    }

    /**
     * Reads every matching row and keeps the last ID. When nothing matches it returns 0, not the
     * -1 used by the other lookups, so callers must test for 0 here.
     */
    public static long getTagGroupIdByNameSpace(final String nameSpace) throws SQLException {
        Connection conn = null;
        PreparedStatement prepStatement = null;
        ResultSet rs = null;
        long groupId = 0;
        try {
            conn = XMIIDataSource.getConnection();
            prepStatement = conn.prepareStatement("SELECT ID FROM XMII_CUSTTAG_GROUP WHERE NAMESPACE = ?");
            prepStatement.setString(1, nameSpace);
            rs = prepStatement.executeQuery();

            while (rs.next()) {
                groupId = rs.getLong(1);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Exception occured while getting tag group id " + e);
            throw new SQLException(e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, prepStatement, rs);
        }
        return groupId;
    }

    /**
     * Get a list of existing tag groups on the DB
     *
     * @return ArrayList<CustomTagGroup>
     * @throws SQLException SQLException
     */
    public static ArrayList<CustomTagGroup> getTagGroups() throws SQLException {
        Connection conn = null;
        PreparedStatement prepStatement = null;
        ResultSet rs = null;
        ArrayList<CustomTagGroup> grplst = new ArrayList<CustomTagGroup>();

        try {
            conn = XMIIDataSource.getConnection();
            prepStatement = conn.prepareStatement("SELECT XMII_CUSTTAG_GROUP.ID, XMII_CUSTTAG_GROUP.GROUPNAME, XMII_CUSTTAG_GROUP.NAMESPACE " +
                    "FROM XMII_CUSTTAG_GROUP");
            rs = prepStatement.executeQuery();

            while (rs.next()) {
                CustomTagGroup ctg = new CustomTagGroup();
                ctg.setId(rs.getLong(1));
                ctg.setStrName(rs.getString(2));
                ctg.setNameSpace(rs.getString(3));
                grplst.add(ctg);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Exception occured while getting tag group ids " + e);
            throw new SQLException(e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, prepStatement, rs);
        }
        return grplst;
    }

}
