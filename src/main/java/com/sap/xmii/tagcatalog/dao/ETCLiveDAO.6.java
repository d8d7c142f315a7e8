package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lookups against the active tag and tag group tables. Each query is assembled as SQL text, and
 * its placeholders are then bound in the same order they were appended.
 */
public class ETCLiveDAO {


    /**
     * Get the direct child tags of the tag group identified by name and namespace
     */
    public static List<Tag> searchTags(String groupName, String namespace, String tagNameExpression,
            boolean authCheckReq)
            throws SQLException, ServiceLocatorException, ETCValidationException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();
            // A null or empty group name, or a null namespace, skips the query and returns an
            // empty list. The connection is still opened, and it is closed in the finally block.
            if (!StringUtil.isNullOrEmpty(groupName) && !StringUtil.isNull(namespace)) {
                // The namespace is lower-cased with Locale.ENGLISH so the result does not depend
                // on the server's default locale.
                long groupId = ETCLiveDAO.getTagGroupId(groupName, namespace.toLowerCase(Locale.ENGLISH));
                // A group id of 0 means no group matched the name and namespace, which is reported
                // as INVALID_GROUP_NAME rather than returning an empty list.
                if (groupId == 0) {
                    throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] { groupName });
                }

                sql.append(
                        "SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,");
                sql.append(
                        "SRCHKEYWORDS,CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH ");
                sql.append("FROM XMII_TAG_ACT TAG WHERE TAGGROUPID = ?");

                // The name filter adds a second placeholder only when an expression is given.
                // Binding at index 2 below relies on this same condition.
                if (!StringUtil.isNullOrEmpty(tagNameExpression)) {
                    if (tagNameExpression.indexOf("*") != -1) {
                        // Callers use '*' as the wildcard, and it is turned into SQL '%'. For
                        // example, "Pump*" becomes "Pump%".
                        tagNameExpression = tagNameExpression.replace("*", "%");
                        sql.append("  AND NAME LIKE ?");
                    } else {
                        sql.append(" AND NAME LIKE ?");
                    }
                }

                // Read access is checked per tag group, through an EXISTS subquery on the tag's
                // group with READPERM = 'Y'.
                if (authCheckReq) {
                    User user;
                    user = UserCache.getInstance()
                            .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                    sql.append(
                            " AND EXISTS("
                                    + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                    + " WHERE TGA.TAGGROUPID = TAG.TAGGROUPID"
                                    + " AND READPERM = 'Y' ");

                    String grpsAsStr = user.getGroupsAsStr();
                    // With no group string, the user-group restriction is left out, so any
                    // read-permitted entry for the group satisfies the EXISTS.
                    if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                        sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                    }
                    // This closes the EXISTS opened above. It must stay outside the group check so
                    // the parenthesis is always balanced.
                    sql.append(")");
                }
                // ORDER BY ID is appended after every optional filter, so it always ends the
                // statement.
                sql.append(" ORDER BY ID");
                statement = connection.prepareStatement(sql.toString());
                // Index 1 is always the group id, because TAGGROUPID = ? is the first placeholder.
                statement.setLong(1, groupId);

                if (!StringUtil.isNullOrEmpty(tagNameExpression)) {
                    statement.setString(2, tagNameExpression);
                }

                resultset = statement.executeQuery();

                while (resultset.next()) {
                    tagList.add(ETCLiveDAO.populateTag(resultset));
                }
            }
        } finally {
            // Connection, statement and result set are released even when validation or SQL
            // throws.
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagList;
    }

    /**
     * Get only direct child tags of tag group of a tag group tree
     */
    public static List<Tag> searchTags(String groupName, String tagNameExpression, boolean authCheckReq)
            throws SQLException, ServiceLocatorException, ETCValidationException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();
            // Unlike the namespace variant, the group is looked up by name alone; a null namespace
            // is passed.
            if (!StringUtil.isNullOrEmpty(groupName)) {
                long groupId = ETCLiveDAO.getTagGroupId(groupName, null);
                // A group id of 0 means the name is unknown, which is reported as
                // INVALID_GROUP_NAME.
                if (groupId == 0) {
                    throw new ETCValidationException("INVALID_GROUP_NAME", new Object[] { groupName });
                }

                sql.append(
                        "SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,SERVERNAME,TAGALIAS,SRCHTAGNAMESPACE,");
                sql.append(
                        "SRCHKEYWORDS,CATEGORYID,CREATED,CREATEDBY,MODIFIED,MODIFIEDBY,ISINACTIVE,APPROVEDON,APPROVEDBY,APPLIEDON,APPLIEDBY,MAPPINGTYPE,FULL_KPI_PATH,TRX_PATH ");
                sql.append("FROM XMII_TAG_ACT TAG WHERE TAGGROUPID = ?");

                if (!StringUtil.isNullOrEmpty(tagNameExpression)) {
                    // With a '*' the name is matched as a LIKE pattern, and without one it is
                    // matched exactly with '='.
                    if (tagNameExpression.indexOf("*") != -1) {
                        tagNameExpression = tagNameExpression.replace("*", "%");
                        sql.append("  AND NAME LIKE ?");
                    } else {
                        sql.append(" AND NAME = ?");
                    }
                }

                // Only tags whose group grants READPERM = 'Y' are returned, narrowed to the user's
                // groups when the user has any.
                if (authCheckReq) {
                    User user;
                    user = UserCache.getInstance()
                            .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                    sql.append(
                            " AND EXISTS("
                                    + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                    + " WHERE TGA.TAGGROUPID = TAG.TAGGROUPID"
                                    + " AND READPERM = 'Y' ");

                    String grpsAsStr = user.getGroupsAsStr();
                    if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                        sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                    }
                    sql.append(")");
                }
                sql.append(" ORDER BY ID");

                statement = connection.prepareStatement(sql.toString());
                statement.setLong(1, groupId);

                // This must use the same condition that appended the NAME clause, or the
                // placeholder count and the bound values will not match.
                if (!StringUtil.isNullOrEmpty(tagNameExpression)) {
                    statement.setString(2, tagNameExpression);
                }

                resultset = statement.executeQuery();

                while (resultset.next()) {
                    tagList.add(ETCLiveDAO.populateTag(resultset));
                }
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagList;
    }

    /**
     * Get tags for the whole tag group tree
     */
    public static List<Tag> searchTagsInGroupAndSubGroups(String namespace, String tagSearchExpression,
            boolean authCheckReq)
            throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();

            sql.append(
                    "SELECT A.ID, A.NAME, A.DESCRIPTION, A.NAMESPACE, A.TAGGROUPID, A.SERVERNAME, A.TAGALIAS, A.SRCHTAGNAMESPACE, ");
            sql.append(
                    "A.SRCHKEYWORDS, A.CATEGORYID, A.CREATED, A.CREATEDBY, A.MODIFIED, A.MODIFIEDBY, A.ISINACTIVE, A.APPROVEDON, A.APPROVEDBY, A.APPLIEDON, ");
            sql.append("A.APPLIEDBY, A.MAPPINGTYPE, A.FULL_KPI_PATH, A.TRX_PATH ");
            sql.append(
                    "FROM XMII_TAG_ACT A, XMII_TAG_ACT_ST B WHERE B.NAMESPACEUP LIKE ? ");

            if (!StringUtil.isNullOrEmpty(tagSearchExpression)) {
                // One search value is bound twice, once for the name and once for the description
                // column, so either can match.
                sql.append(" AND (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) ");
            }
            // The join between the tag row and its search row comes after the optional filter, but
            // it adds no placeholder.
            sql.append("AND A.ID = B.ID");
            if (authCheckReq) {
                User user;
                user = UserCache.getInstance()
                        .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                sql.append(
                        " AND EXISTS("
                                + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                + " WHERE TGA.TAGGROUPID = A.TAGGROUPID"
                                + " AND READPERM = 'Y' ");

                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                sql.append(")");
            }
            sql.append(" ORDER BY ID");
            statement = connection.prepareStatement(sql.toString());
            // Appending "/%" selects only descendants. For example, "a/b" matches "a/b/c" but not
            // "a/b" itself or "a/bc".
            statement.setString(1, namespace + "/%");

            if (!StringUtil.isNullOrEmpty(tagSearchExpression)) {
                // Indexes 2 and 3 exist only when the search clause was appended above.
                statement.setString(2, tagSearchExpression);
                statement.setString(3, tagSearchExpression);
            }

            resultset = statement.executeQuery();

            while (resultset.next()) {
                tagList.add(ETCLiveDAO.populateTag(resultset));
            }

        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagList;
    }

    /**
     * Get tag group tree below the given namespace, without the group itself
     */
    public static List<TagGroup> searchTagGroupsInGroupAndSubGroupsExcludeCurrent(String namespace,
            String searchExpression,
            boolean authCheckReq)
            throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        List<TagGroup> tagGroupList = new ArrayList<TagGroup>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();

            sql.append("SELECT A.ID, A.PARENTID, A.NAME, A.DESCRIPTION, A.NAMESPACE, ");
            sql.append("A.CATEGORYID, A.SRCHKEYWORDS, A.APPROVEDON, A.APPROVEDBY, A.APPLIEDON, A.APPLIEDBY, A.MAPPINGTYPE ");
            sql.append(
                    "FROM XMII_TAGGROUP_ACT A, XMII_TAGGRP_ACT_ST B WHERE B.NAMESPACEUP LIKE ? ");

            if (!StringUtil.isNullOrEmpty(searchExpression)) {
                sql.append(" AND (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) ");
            }
            sql.append("AND A.ID = B.ID");
            if (authCheckReq) {
                User user;
                user = UserCache.getInstance()
                        .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                sql.append(
                        " AND EXISTS("
                                + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                + " WHERE TGA.TAGGROUPID = A.ID"
                                + " AND READPERM = 'Y' ");

                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                sql.append(")");
            }
            sql.append(" ORDER BY ID");
            statement = connection.prepareStatement(sql.toString());

            namespace += "/%";
            statement.setString(1, namespace);

            if (!StringUtil.isNullOrEmpty(searchExpression)) {
                statement.setString(2, searchExpression);
                statement.setString(3, searchExpression);
            }
            resultset = statement.executeQuery();

            while (resultset.next()) {
                tagGroupList.add(populateGroup(resultset));
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagGroupList;

    }

    /**
     * Get tag group tree including the group with the given namespace
     */
    public static List<TagGroup> searchTagGroupsInGroupAndSubGroupsIncludeCurrent(String namespace,
            String searchExpression, boolean authCheckReq) throws SQLException, ServiceLocatorException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        List<TagGroup> tagGroupList = new ArrayList<TagGroup>();
        StringBuffer sql = new StringBuffer();

        try {
            connection = XMIIDataSource.getConnection();

            sql.append("SELECT A.ID, A.PARENTID, A.NAME, A.DESCRIPTION, A.NAMESPACE, ");
            sql.append("A.CATEGORYID, A.SRCHKEYWORDS, A.APPROVEDON, A.APPROVEDBY, A.APPLIEDON, A.APPLIEDBY, A.MAPPINGTYPE ");
            sql.append(
                    "FROM XMII_TAGGROUP_ACT A, XMII_TAGGRP_ACT_ST B WHERE (B.NAMESPACEUP = ? OR B.NAMESPACEUP LIKE ?) ");
            if (!StringUtil.isNullOrEmpty(searchExpression)) {
                sql.append(" AND (B.NAMEUP LIKE ? OR B.DESCRIPTIONUP LIKE ?) ");
            }
            sql.append("AND A.ID = B.ID");
            if (authCheckReq) {
                User user;
                user = UserCache.getInstance()
                        .getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());

                sql.append(
                        " AND EXISTS("
                                + " SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA"
                                + " WHERE TGA.TAGGROUPID = A.ID"
                                + " AND READPERM = 'Y' ");

                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    sql.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                sql.append(")");
            }
            sql.append(" ORDER BY ID");
            statement = connection.prepareStatement(sql.toString());

            // The exact namespace is bound to index 1, and the descendant pattern to index 2. For
            // example, "a/b" and "a/b/%".
            statement.setString(1, namespace);
            statement.setString(2, namespace + "/%");
            // Indexes 3 and 4 are bound only when the search clause exists. Otherwise the
            // statement has just two placeholders.
            if (!StringUtil.isNullOrEmpty(searchExpression)) {
                statement.setString(3, searchExpression);
                statement.setString(4, searchExpression);
            }
            resultset = statement.executeQuery();

            while (resultset.next()) {
                tagGroupList.add(populateGroup(resultset));
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return tagGroupList;

    }
}
