package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.rpco.PICNode;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.PermissionMode;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ETCLiveDAO {

    private static Logger LOG = new Logger(ETCLiveDAO.class);

    /**
     * Method to get list of tags that are mapped to the given data server,
     * or to any data server when no name is given.
     */
    public static List<PICNode> getMappedTagsForDataServer(String connectionName) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PICNode> tagList = new ArrayList<PICNode>();
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append(
                    "SELECT ID,NAME,DESCRIPTION,NAMESPACE,TAGGROUPID,TAGALIAS,SRCHTAGNAMESPACE,").append(
                    "CATEGORYID,ISINACTIVE,SERVERNAME FROM XMII_TAG_ACT");
            if (StringUtil.isNullOrEmpty(connectionName)) {
                sqlQuery.append(" WHERE SERVERNAME IS NOT NULL");
            } else {
                sqlQuery.append(" WHERE SERVERNAME = ?");
            }
            stmt = conn.prepareStatement(sqlQuery.toString());
            if (!StringUtil.isNullOrEmpty(connectionName)) {
                stmt.setString(1, connectionName);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                tagList.add(populateMappedTagDetails(rs));
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return tagList;
    }
    private static PICNode populateMappedTagDetails(ResultSet rs) throws SQLException {
        PICNode tag = new PICNode();
        tag.setId(rs.getLong(1));
        tag.setName(rs.getString(2));
        tag.setDescription(rs.getString(3));
        tag.setNamespace(rs.getString(4));
        tag.setParentId(rs.getLong(5));
        tag.setTagAlias(rs.getString(6));
        tag.setServerNameSpace(rs.getString(7));
        try {
            Category tagType = CategoryManager.getTagGroupTypeDetails(null, rs.getLong(8));
            if (tagType != null) tag.setCategoryName(tagType.getName());
        } catch (SQLException exp) {
            throw exp;
        }
        tag.setInactive(Boolean.parseBoolean(rs.getString(9)));
        tag.setDataServer(rs.getString(10));
        tag.setObjectType("Tag");

        return tag;
    }
    public static PICNode getParentDetails(long tagGroupId) throws
            SQLException, ETCValidationException, IOException, ClassNotFoundException {
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        PICNode tagGroup = null;
        try {
            con = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT ID,PARENTID,NAME,DESCRIPTION,NAMESPACE,CATEGORYID")
                    .append(" FROM XMII_TAGGROUP_ACT WHERE ID = ?");
            ps = con.prepareStatement(sqlQuery.toString());
            ps.setLong(1, tagGroupId);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return tagGroup;
            }
            return populateParentDetails(rs);
        }
        catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource, ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
        }
        finally {
            XMIIDataSource.close(con, ps, rs);
        }
    }

    private static PICNode populateParentDetails(ResultSet rs) throws SQLException {
        PICNode tagGroup = new PICNode();
        tagGroup.setId(rs.getLong(1));
        tagGroup.setParentId(rs.getLong(2));
        tagGroup.setName(rs.getString(3));
        tagGroup.setDescription(rs.getString(4));
        tagGroup.setNamespace(rs.getString(5));
        try {
            Category groupType = CategoryManager.getTagGroupTypeDetails(null, rs.getLong(6));
            if (groupType != null) tagGroup.setCategoryName(groupType.getName());
        } catch (SQLException exp) {
            throw exp;
        }
        tagGroup.setObjectType("TagGroup");
        return tagGroup;
    }

    public static Map<String, String> searchTagsAndGroupsByNamespaces(List<String> namespaces) throws
            SQLException, ServiceLocatorException {
        if (namespaces == null || namespaces.isEmpty()) {
            return null;
        }
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultset = null;
        String sql = null;
        Map<String, String> nmspaceIdentifierMap = new HashMap<String, String>();

        try {
            connection = XMIIDataSource.getConnection();
            for (Iterator<String> iterator = namespaces.iterator(); iterator.hasNext(); ) {
                String namespace = iterator.next();

                sql = "SELECT COUNT(*) FROM XMII_TAGGRP_ACT_ST WHERE NAMESPACEUP = ?";
                statement = connection.prepareStatement(sql);
                statement.setString(1, namespace.toUpperCase(Locale.ENGLISH));
                resultset = statement.executeQuery();
                while (resultset.next()) {
                    if (resultset.getInt(1) > 0) {
                        nmspaceIdentifierMap.put(namespace, "Group");
                    } else {
                        sql = "SELECT COUNT(*) FROM XMII_TAG_ACT_ST WHERE NAMESPACEUP = ?";
                        statement = connection.prepareStatement(sql);
                        statement.setString(1, namespace.toUpperCase(Locale.ENGLISH));
                        resultset = statement.executeQuery();
                        while (resultset.next()) {
                            if (resultset.getInt(1) > 0) {
                                nmspaceIdentifierMap.put(namespace, "Tag");
                            }
                        }
                    }
                }
            }
        } finally {
            XMIIDataSource.close(connection, statement, resultset);
        }
        return nmspaceIdentifierMap;
    }

    public static boolean isKpiObjectBeUsed(long kpiId) throws SQLException {
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT * FROM XMII_TAG_ETC WHERE KPIID = ? ");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, kpiId);
            rs = pst.executeQuery();
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
    }

    private static String getOldKpiPath(long kpiId) throws SQLException {
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String kpiPath = null;
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sqlQuery = new StringBuffer();
            sqlQuery.append("SELECT FULL_KPI_PATH FROM XMII_TAG_ACT WHERE ID = ? ");
            pst = conn.prepareStatement(sqlQuery.toString());
            pst.setLong(1, kpiId);
            rs = pst.executeQuery();
            if (rs.next()) {
                kpiPath = rs.getString(1);
            }
        } catch (SQLException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return kpiPath;
    }

    public static StringBuilder getPropertyNotEligibleForAnalysis(long propSetId, List<String> propNameList) throws
            SQLException {
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        if (propSetId <= 0 || propNameList == null || propNameList.isEmpty()) {
            return null;
        }
        StringBuilder propNamespace = null;
        try {
            conn = XMIIDataSource.getConnection();
            String sqlQuery = null;
            for (String propName : propNameList) {
                sqlQuery =
                        "SELECT PROP.PROPSTRINGVALUE, TAG.NAMESPACE FROM XMII_TAGPROP_ACT PROP LEFT OUTER JOIN XMII_TAG_ACT TAG ON PROP.TAGID = TAG.ID WHERE PROP.PROPERTYSETID = ? AND PROP.PROPERTYNAME = ? AND (PROP.PROPSTRINGVALUE  <> ' ' OR (PROP.PROPSTRINGVALUE IS NOT null))";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, propSetId);
                pst.setString(2, propName);
                rs = pst.executeQuery();
                int count = 0;
                while (rs.next()) {
                    if (rs.getString(1).length() > 50) {
                        if (count == 0) {
                            propNamespace = new StringBuilder(propName);
                        }
                        count++;
                        propNamespace.append("," + rs.getString(2));
                    }
                }
                if (propNamespace != null) {
                    return propNamespace;
                }
                sqlQuery =
                        "SELECT PROP.PROPSTRINGVALUE, TG.NAMESPACE FROM XMII_TG_PROP_ACT PROP LEFT OUTER JOIN XMII_TAGGROUP_ACT TG ON PROP.TAGGROUPID = TG.ID WHERE PROP.PROPERTYSETID = ? AND PROP.PROPERTYNAME = ? AND (PROP.PROPSTRINGVALUE  <> ' ' OR (PROP.PROPSTRINGVALUE IS NOT null))";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, propSetId);
                pst.setString(2, propName);
                rs = pst.executeQuery();
                count = 0;
                while (rs.next()) {
                    if (rs.getString(1).length() > 50) {
                        if (count == 0) {
                            propNamespace = new StringBuilder(propName);
                        }
                        count++;
                        propNamespace.append("," + rs.getString(2));
                    }
                }
                if (propNamespace != null) {
                    return propNamespace;
                }
                sqlQuery =
                        "SELECT PROP.PROPSTRINGVALUE, TAG.NAMESPACE FROM XMII_TAGPROP PROP LEFT OUTER JOIN XMII_TAG TAG ON PROP.TAGID = TAG.ID WHERE PROP.PROPERTYSETID = ? AND PROP.PROPERTYNAME = ? AND (PROP.PROPSTRINGVALUE  <> ' ' OR (PROP.PROPSTRINGVALUE IS NOT null))";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, propSetId);
                pst.setString(2, propName);
                rs = pst.executeQuery();
                count = 0;
                while (rs.next()) {
                    if (rs.getString(1).length() > 50) {
                        if (count == 0) {
                            propNamespace = new StringBuilder(propName);
                        }
                        count++;
                        propNamespace.append("," + rs.getString(2));
                    }
                }
                if (propNamespace != null) {
                    return propNamespace;
                }
                sqlQuery =
                        "SELECT PROP.PROPSTRINGVALUE, TG.NAMESPACE FROM XMII_TG_PROP PROP LEFT OUTER JOIN XMII_TAGGROUP TG ON PROP.TAGGROUPID = TG.ID WHERE PROP.PROPERTYSETID = ? AND PROP.PROPERTYNAME = ? AND (PROP.PROPSTRINGVALUE  <> ' ' OR (PROP.PROPSTRINGVALUE IS NOT null))";
                pst = conn.prepareStatement(sqlQuery);
                pst.setLong(1, propSetId);
                pst.setString(2, propName);
                rs = pst.executeQuery();
                count = 0;
                while (rs.next()) {
                    if (rs.getString(1).length() > 50) {
                        if (count == 0) {
                            propNamespace = new StringBuilder(propName);
                        }
                        count++;
                        propNamespace.append("," + rs.getString(2));
                    }
                }
                if (propNamespace != null) {
                    return propNamespace;
                }
            }
        } catch (SQLException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return null;
    }

    public static String getTagNameSpace(Long tagId) throws SQLException {
        String namespace = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        if (tagId != -1L) {
            try {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT NAMESPACE FROM XMII_TAG_ACT WHERE ID = ? ");
                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, tagId);

                rs = pstmt.executeQuery();
                while (rs.next()) {
                    namespace = rs.getString(1);
                }
            } catch (ServiceLocatorException e) {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } catch (SQLException t) {
                LOG.error("Error while getting All Dimensions " + t);
                throw t;
            } finally {
                XMIIDataSource.close(conn, pstmt, rs);
            }
        }
        return namespace;
    }

    public static boolean checkPermissionAtNode(long id, String perm) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        if (id != -1L) {

            try {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT COUNT(*) FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = ?");
                switch (PermissionMode.getEnumValue(perm).getNumericalValue()) {
                    case 0: // READ
                        statement.append(" AND READPERM = 'Y'");
                        break;
                    case 1: // WRITE
                        statement.append(" AND WRITEPERM = 'Y'");
                        break;
                    case 2: // DELETE
                        statement.append(" AND DELETEPERM = 'Y'");
                        break;
                    case 3: // TRANSPORT
                        statement.append(" AND TRANSPORTPERM = 'Y'");
                        break;
                    case 4: // EXECUTE
                        statement.append(" AND EXECUTEPERM = 'Y'");
                        break;
                }
                User user =
                        UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    statement.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }

                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, id);

                rs = pstmt.executeQuery();
                if (rs.next()) {
                    if (rs.getInt(1) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (SQLException sqe) {
                LOG.error("Error while checking permission for node " + sqe);
                throw sqe;
            } catch (ServiceLocatorException e) {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } finally {
                XMIIDataSource.close(conn, pstmt, rs);
            }

        }
        return false;
    }

    public static boolean checkPermissionAtNode(long id, String perm, User user) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        if (id != -1L) {

            try {
                conn = XMIIDataSource.getConnection();
                StringBuffer statement = new StringBuffer("SELECT COUNT(*) FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = ?");
                switch (PermissionMode.getEnumValue(perm).getNumericalValue()) {
                    case 0: // READ
                        statement.append(" AND READPERM = 'Y'");
                        break;
                    case 1: // WRITE
                        statement.append(" AND WRITEPERM = 'Y'");
                        break;
                    case 2: // DELETE
                        statement.append(" AND DELETEPERM = 'Y'");
                        break;
                    case 3: // TRANSPORT
                        statement.append(" AND TRANSPORTPERM = 'Y'");
                        break;
                    case 4: // EXECUTE
                        statement.append(" AND EXECUTEPERM = 'Y'");
                        break;
                }
                String grpsAsStr = user.getGroupsAsStr();
                if (!StringUtil.isNullOrEmpty(grpsAsStr)) {
                    statement.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
                }
                pstmt = conn.prepareStatement(statement.toString());
                pstmt.setLong(1, id);

                rs = pstmt.executeQuery();
                if (rs.next()) {
                    if (rs.getInt(1) > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (SQLException sqe) {
                LOG.error("Error while checking permission for node " + sqe);
                throw sqe;
            } catch (ServiceLocatorException e) {
                LOG.error("Unable to connect to dataSource", e);
                throw new SQLException("Unable to connect to datasource, " + e.getMessage());
            } finally {
                XMIIDataSource.close(conn, pstmt, rs);
            }

        }
        return false;
    }

    public static Object[] getIdTransactionPathByNameSpace(String tag) throws SQLException {
        Long id = null;
        String trxPath = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer statement = new StringBuffer("SELECT ID, TRX_PATH FROM XMII_TAG_ACT WHERE NAMESPACE = ? ");
            pstmt = conn.prepareStatement(statement.toString());
            pstmt.setString(1, tag);

            rs = pstmt.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
                trxPath = rs.getString(2);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to dataSource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("Error while getting All Dimensions " + e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return new Object[]{id, trxPath};
    }

    public static boolean checkPropertyUsed(String propStringValue, long propertySetId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            String sql = "SELECT PROPERTYNAME, PROPERTYDATATYPE FROM XMII_TG_PROP_ACT WHERE PROPSTRINGVALUEUP = ? and PROPERTYSETID = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, propStringValue.toUpperCase(Locale.ENGLISH));
            stmt.setLong(2, propertySetId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }
}
