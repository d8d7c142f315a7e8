/*
 * Static JDBC lookups over the tag catalog, KPI and analysis tables that return namespaces, IDs,
 * aliases, table names or a permission flag. The query methods share one shape. Each takes a
 * connection from XMIIDataSource, prepares and binds a statement, copies the rows into a fresh
 * result, and releases connection, statement and result set in finally through
 * XMIIDataSource.close. Failures are logged and rethrown as KPIRuntimeException, mostly with the
 * localized SQL_ERROR text, while checkKPIQuarterAndMinuteColumn turns database failures into
 * false. Caller values are bound as parameters where possible, user group names are inlined as
 * quoted literals through escapeSqlLiteral, and caller-supplied expressions, aliases and table
 * names are first screened by validateForSqlInjection.
 */
package com.sap.xmii.mdo.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.connectors.KPI.KPIUtils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.objects.TagForKpiGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class KPISearchDAO {

    /**
     * Shared logger; every catch block in the class logs the exception and its message before
     * rethrowing or returning false.
     */
    private static Logger LOG = new Logger(KPISearchDAO.class);
    /**
     * Fetched once when the class loads; supplies the SQL_ERROR, INVALID_COLUMN_NAME and
     * INVALID_PROPERTY_NAME texts used in thrown exceptions.
     */
    private static final WorkbenchLocalizer LOCALIZER = Workbench.getLocalizer();

    /**
     * This method retrieves data from XMII_TAGGROUP_ACT table based on the
     * tag group name prefix given as input. Returns List of String's.
     * 
     * @param sc
     * @return ArrayList
     * @throws KPIRuntimeException
     */
    public static List<String> getCategoryNameSpace(String sc) throws KPIRuntimeException {

        // Collects the non-null namespaces of tag groups whose NAME starts with sc; the result is
        // an empty list, not null, when nothing matches.
        List<String> csList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            String sql = "select NAMESPACE from XMII_TAGGROUP_ACT  where NAME like ? ";
            pStmt = connection.prepareStatement(sql);
            // Prefix match: sc "Line" becomes the pattern "Line%", matching names such as "Line1"
            // and "LineA"; any % or _ inside sc also act as LIKE wildcards.
            pStmt.setString(1, new StringBuffer(sc).append("%").toString());
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String categoryNameSpace = rs.getString(1);
                if (null != categoryNameSpace) {
                    csList.add(categoryNameSpace);
                }
            }
            return csList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            // Runs on success and on failure, so the connection is released even when the
            // exception is rethrown.
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * This method retrieves data from XMII_TAG_ACT table based on the category
     * name given as input. Returns List of String's.
     * 
     * @param sn
     * @param categoryName
     * @return ArrayList
     * @throws KPIRuntimeException
     */
    public static List<String> getTags(String sn, String categoryName) throws KPIRuntimeException {

        // Returns namespaces of tags below node sn in the given category, restricted to tags that
        // carry a KPI path or a transaction path.
        List<String> tagList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            // Although the join is outer, the filter category.NAME = ? drops tags without a
            // category, because their joined NAME is null.
            String sql = "select NAMESPACE from XMII_TAG_ACT  as tag left outer join  XMII_ETCCATEGORY as category "
                    + " on tag.CATEGORYID = category.ID where category.NAME = ?  and NAMESPACE like ? and (tag.FULL_KPI_PATH is not null or tag.TRX_PATH is not null)";
            pStmt = connection.prepareStatement(sql);
            pStmt.setString(1, categoryName);
            // Child match: sn "Plant/Line1" becomes "Plant/Line1/%", so "Plant/Line1/Temp" matches
            // while "Plant/Line1" itself and "Plant/Line10/Temp" do not.
            pStmt.setString(2, new StringBuffer(sn).append("/").append("%").toString());
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String tag = rs.getString(1);
                if (null != tag) {
                    tagList.add(tag);
                }
            }
            return tagList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * This method retrieves data from XMII_TAG_ACT table based on the category
     * name given as input, limited to tags the user groups may execute.
     * Returns List of String's.
     * 
     * @param sn
     * @param categoryName
     * @param userGroupNames
     * @return ArrayList
     * @throws KPIRuntimeException
     */
    public static List<String> getGrantedTags(String sn, String categoryName, Set<String> userGroupNames) throws KPIRuntimeException {

        // Same lookup as getTags, except that only tags with a KPI path qualify, a transaction
        // path alone is not enough, and the tag's group must grant execute permission to at least
        // one of userGroupNames.
        List<String> tagList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer(
                    "select NAMESPACE from XMII_TAG_ACT  as tag left outer join  XMII_ETCCATEGORY as category "
                    + " on tag.CATEGORYID = category.ID where category.NAME = ?  and NAMESPACE like ? and tag.FULL_KPI_PATH is not null");
            // The EXISTS subquery ties each tag to authorization rows of its own tag group with
            // EXECUTEPERM 'Y'; the group list is inlined rather than bound, so the two
            // placeholders stay at indexes 1 and 2.
            sql.append(" and EXISTS (SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = tag.TAGGROUPID AND TGA.EXECUTEPERM = 'Y' " +
                "AND TGA.USERGROUP IN (");

            // Each name is escaped, quoted and followed by a comma; for groups A and O'B the list
            // becomes 'A','O''B', before the comma after the last name is removed.
            Iterator<String> it = userGroupNames.iterator();
            while (it.hasNext()) {
                sql.append("'").append(escapeSqlLiteral(it.next())).append("'").append(",");
            }
            // Drops the trailing comma so the IN list closes cleanly; this relies on
            // userGroupNames holding at least one name.
            sql.deleteCharAt(sql.length() - 1);
            // Closes the IN list and then the EXISTS subquery.
            sql.append("))");
            pStmt = connection.prepareStatement(sql.toString());
            pStmt.setString(1, categoryName);
            pStmt.setString(2, new StringBuffer(sn).append("/").append("%").toString());
            rs = pStmt.executeQuery();

            while (rs.next()) {
                String tag = rs.getString(1);
                if (null != tag) {
                    tagList.add(tag);
                }
            }
            return tagList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * This method returns the namespaces of the tags linked to the KPI path
     * passed.
     * 
     * @param kpiFullPath
     * @return tagNamespaceList
     * @throws KPIRuntimeException
     */
    public static List<String> getKPILinkedToTag(String kpiFullPath) throws KPIRuntimeException {

        // Several tags can share one KPI path, so every matching namespace is collected; an
        // unmatched path yields an empty list.
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        String tagNamespace = null;
        List<String> tagNamespaceList = new ArrayList<String>();
        try {
            connection = XMIIDataSource.getConnection();
            String sql = "select tag.NAMESPACE from XMII_TAG_ACT as tag where tag.FULL_KPI_PATH = ? ";
            pStmt = connection.prepareStatement(sql);
            pStmt.setString(1, kpiFullPath);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                tagNamespace = rs.getString(1);
                if (null != tagNamespace) {
                    tagNamespaceList.add(tagNamespace);
                }
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
        // Reached only when no exception escaped, after the finally block has closed the
        // resources.
        return tagNamespaceList;
    }

    /**
     * This method retrieves data from XMII_KPI_TBS table for the KPI PATH
     * passed. Returns the KPI table, live link table, UOM, time zone ID and
     * time zone offset.
     * 
     * @param path
     * @return String[]
     * @throws KPIRuntimeException
     */
    public static String[] getTableNameFromPath(String path) throws KPIRuntimeException {

        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // Fixed layout: [0] GEN_TABLE_NAME, [1] TAG_KPI_TABLE_ACT, [2] UOM, [3] TIMEZONEID, [4]
        // TIMEZONE_OFFSET as text.
        String[] obj = new String[5];
        String kpiTable = null;
        String liveLinkTable = null;
        String uom = null;
        String timeZoneID = null;
        // Kept as Integer so that an unmatched path leaves it null.
        Integer timeZoneOffset = null;
        try {
            connection = XMIIDataSource.getConnection();
            String sql = "select GEN_TABLE_NAME, TAG_KPI_TABLE_ACT, UOM, TIMEZONEID, TIMEZONE_OFFSET from XMII_KPI_TBS "
                    + " where FULL_KPI_PATH = ? ";
            pStmt = connection.prepareStatement(sql);
            pStmt.setString(1, path);
            rs = pStmt.executeQuery();
            // Only the first matching row is read; further rows with the same path are ignored.
            if (rs.next()) {
                kpiTable = rs.getString(1);
                liveLinkTable = rs.getString(2);
                uom = rs.getString(3);
                timeZoneID = rs.getString(4);
                // JDBC getInt returns 0 for an SQL NULL, so a stored null offset becomes "0" in
                // the result.
                timeZoneOffset = rs.getInt (5);
            }
            // When no row matched, slots 0 to 3 stay null and slot 4 holds the text "null",
            // because String.valueOf receives a null Integer.
            obj[0] = kpiTable;
            obj[1] = liveLinkTable;
            obj[2] = uom;
            obj[3] = timeZoneID;
            obj[4] = String.valueOf(timeZoneOffset);
            return obj;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * This method returns List containing Tag Id's corresponding to the Path
     * given
     * 
     * @param pathTags
     * @return List<String> tagList
     * @throws KPIRuntimeException
     */
    public static List<String> getTagIdByTagPaths(List<String> pathTags) throws KPIRuntimeException {
        // Looks up tag IDs for all given namespaces in one query; IDs come back in database order,
        // not in the order of pathTags, and namespaces with no tag are simply absent.
        List<String> retList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("select ID from XMII_TAG_ACT  where NAMESPACE in ( ");
            // One placeholder per path: three paths give "in ( ?,?,?)".
            for (int i = 0; i < pathTags.size(); i++) {
                sql.append('?');
                if (i < pathTags.size() - 1) {
                    sql.append(',');
                }
            }
            sql.append(')');

            pStmt = connection.prepareStatement(sql.toString());
            // JDBC parameter indexes start at 1, hence count + 1.
            for (int count = 0; count < pathTags.size(); count++) {
                pStmt.setString((count + 1), pathTags.get(count));
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                // The numeric ID is turned into its decimal text, for example 42 becomes "42".
                Long tagId = rs.getLong(1);
                if (null != tagId) {
                    retList.add(String.valueOf(tagId));
                }
            }
            return retList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Finds tag Name Spaces that are children of <code>String</code>[]
     * nodeCategories arguments.
     * 
     * @param nodeCategories
     *            Array of node Categories
     * @return <code>List<String></code> formed from
     *         <code>ResultSet.getString(int columnIndex)</code>
     * @throws KPIRuntimeException
     */
    public static List<String> getNameSpacesByNodeCategories(String[] nodeCategories) throws KPIRuntimeException {
        List<String> retList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            // The outer join keeps categories that have no tag group, and these arrive with a null
            // NAMESPACE; the null and empty check below drops them.
            sql.append("select b.NAMESPACE from XMII_ETCCATEGORY a left outer join XMII_TAGGROUP_ACT b on a.ID = b.CATEGORYID ");
            sql.append("WHERE a.NAME in (");
            // One placeholder per category name, bound below in the same order.
            for (int i = 0; i < nodeCategories.length; i++) {
                sql.append('?');
                if (i < nodeCategories.length - 1) {
                    sql.append(',');
                }
            }
            sql.append(')');

            pStmt = connection.prepareStatement(sql.toString());
            for (int count = 0; count < nodeCategories.length; count++) {
                pStmt.setString((count + 1), nodeCategories[count]);
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String namespace = rs.getString(1);
                if (null != namespace && namespace.length() > 0) {
                    retList.add(namespace);
                }
            }

            return retList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Finds authorized tag Name Spaces that are children of
     * <code>String</code>[] nodeCategories arguments.
     * 
     * @param nodeCategories
     *            Array of node Categories
     * @param userGroupNames
     *            user groups that need execute permission
     * @return <code>List<String></code> formed from
     *         <code>ResultSet.getString(int columnIndex)</code>
     * @throws KPIRuntimeException
     */
    public static List<String> getAuthNameSpacesByNodeCategories(String[] nodeCategories, Set<String> userGroupNames) throws KPIRuntimeException {
        // Like getNameSpacesByNodeCategories, but a tag group is kept only when an authorization
        // row with EXECUTEPERM 'Y' exists for it and one of userGroupNames.
        List<String> retList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("select b.NAMESPACE from XMII_ETCCATEGORY a left outer join XMII_TAGGROUP_ACT b on a.ID = b.CATEGORYID ");
            sql.append("WHERE a.NAME in (");
            for (int i = 0; i < nodeCategories.length; i++) {
                sql.append('?');
                if (i < nodeCategories.length - 1) {
                    sql.append(',');
                }
            }
            sql.append(')');
            // Correlates on b.ID, the tag group's own ID; categories without a group have a null
            // b.ID, so EXISTS finds nothing for them.
            sql.append(" and EXISTS (SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = b.ID " +
                "AND TGA.EXECUTEPERM = 'Y' " +
                "AND TGA.USERGROUP IN (");
            // Group names are inlined after the category placeholders, so only indexes 1 to
            // nodeCategories.length are bound below.
            Iterator<String> it = userGroupNames.iterator();
            while (it.hasNext()) {
                sql.append("'").append(escapeSqlLiteral(it.next())).append("'").append(",");
            }
            // Removes the comma after the last group name; needs at least one name in the set.
            sql.deleteCharAt(sql.length() - 1);
            sql.append("))");

            pStmt = connection.prepareStatement(sql.toString());
            for (int count = 0; count < nodeCategories.length; count++) {
                pStmt.setString((count + 1), nodeCategories[count]);
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String namespace = rs.getString(1);
                if (null != namespace && namespace.length() > 0) {
                    retList.add(namespace);
                }
            }

            return retList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Finds Tag Name Spaces that match the supplied query expression.
     * 
     * @param queryExpression
     *            condition appended to the where clause
     * @param nodeType
     *            optional node type
     * @return <code>List<String></code> formed from
     *         <code>ResultSet.getString(int columnIndex)</code>
     * @throws KPIRuntimeException
     * @throws ETCQueryException
     */
    public static List<String> getTagsFromPicAnalysis(String queryExpression, String nodeType) throws KPIRuntimeException, ETCQueryException {
        // The expression is checked before any connection is taken; if KPIUtils flags it,
        // ETCQueryException propagates directly because this call sits outside the try.
        validateForSqlInjection(queryExpression);
        List<String> retList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            // The SQL text comes from getTagsFromPicAnalysisSql, which adds its single placeholder
            // only for a non-empty nodeType.
            pStmt = connection.prepareStatement(getTagsFromPicAnalysisSql(queryExpression, nodeType));
            // Must test nodeType the same way as the SQL builder, otherwise parameter 1 would be
            // bound without a placeholder or left unbound.
            if (!StringUtil.isNullOrEmpty(nodeType)) {
                pStmt.setString(1, nodeType);
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String namespace = rs.getString(1);
                if (null != namespace && namespace.length() > 0) {
                    retList.add(namespace);
                }
            }

            return retList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            // Unlike most methods here, an SQLException becomes a KPIRuntimeException carrying the
            // exception's own localized message and no cause.
            throw new KPIRuntimeException(e.getLocalizedMessage());
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Finds authorized Tag Name Spaces that match the supplied query
     * expression.
     * 
     * @param queryExpression
     *            condition appended to the where clause
     * @param nodeType
     *            optional node type
     * @param userGroupNames
     *            user groups that need execute permission
     * @return <code>List<String></code> formed from
     *         <code>ResultSet.getString(int columnIndex)</code>
     * @throws KPIRuntimeException
     * @throws ETCQueryException
     */
    public static List<String> getAuthTagsFromPicAnalysis(String queryExpression, String nodeType, Set<String> userGroupNames) throws KPIRuntimeException, ETCQueryException {
        // Validation runs outside the try, so a flagged expression surfaces as ETCQueryException
        // rather than KPIRuntimeException.
        validateForSqlInjection(queryExpression);
        List<String> retList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            // getAuthTagsFromPicAnalysisSql inlines the group names in the authorization subquery,
            // so the nodeType placeholder, when present, is still the only one.
            pStmt = connection.prepareStatement(getAuthTagsFromPicAnalysisSql(queryExpression, nodeType, userGroupNames));
            if (!StringUtil.isNullOrEmpty(nodeType)) {
                pStmt.setString(1, nodeType);
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String namespace = rs.getString(1);
                if (null != namespace && namespace.length() > 0) {
                    retList.add(namespace);
                }
            }

            return retList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            // SQL errors keep their own localized message here, without the original exception as
            // cause.
            throw new KPIRuntimeException(e.getLocalizedMessage());
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Returns <code>List<TagForKPIGroup></code> filled with Tag Name Spaces and
     * Full KPI paths of tags passed as argument.
     * 
     * @param expr
     *            <code>List<String></code> containing NameSpaces
     * @return <code>List<TagForKPIGroup></code> filled with Tag Name Spaces and
     *         Full KPI paths
     * @throws KPIRuntimeException
     */
    public static List<TagForKpiGroup> getTagsNsAndPath(List<String> expr) throws KPIRuntimeException {
        // Pairs each namespace with its KPI path; the query excludes rows without FULL_KPI_PATH,
        // so each returned pair has a path from the table.
        List<TagForKpiGroup> retList = new ArrayList<TagForKpiGroup>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("select NAMESPACE, FULL_KPI_PATH from XMII_TAG_ACT where FULL_KPI_PATH is not null and NAMESPACE in ( ");
            // Namespaces are bound as parameters, one placeholder each; two namespaces give "in (
            // ?,?)".
            for (int i = 0; i < expr.size(); i++) {
                sql.append('?');
                if (i < expr.size() - 1) {
                    sql.append(',');
                }
            }
            sql.append(')');

            pStmt = connection.prepareStatement(sql.toString());
            for (int count = 0; count < expr.size(); count++) {
                pStmt.setString((count + 1), expr.get(count));
            }
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String namespace = rs.getString(1);
                String path = rs.getString(2);
                // One TagForKpiGroup per row, in database order; namespaces not found in the table
                // produce no entry.
                retList.add(new TagForKpiGroup(namespace, path));
            }
            return retList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Finds the alias of a property selected for analysis
     * 
     * @param columnName
     * @return
     * @throws KPIRuntimeException
     */
    public static String getAnalysisColumnNameByAlias(String columnName) throws KPIRuntimeException {
        // Empty string returned when no analysis-relevant property matches.
        String propertyAlias = "";
        // The name must split into exactly three dot-separated parts: category, property set and
        // property name, as in "Cat.Set.Prop". "Cat.Set", "A.B.C.D" or "Cat.Set." (split drops the
        // trailing empty part) is rejected before any connection is opened.
        String[] names = columnName.split("\\.");
        if (names.length != 3) {
            throw new KPIRuntimeException(LOCALIZER.getMessage("INVALID_COLUMN_NAME"));
        }
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            // Joins category to property set through XMII_ETCCATPSET and then to the properties of
            // that set; only rows flagged ANALYSISRELEVANT 'T' count.
            sql.append("select d.PROPERTYNAMEALIAS from XMII_ETCCATEGORY a, XMII_ETCCATPSET b, ");
            sql.append("XMII_ETCPROPSETS c, XMII_ETCPROPERTIES d ");
            sql.append(" where a.ID=b.CATEGORYID and b.PROPERTYSETID=c.ID and b.PROPERTYSETID=d.PROPERTYSETID ");
            sql.append(" and a.NAME= ? ");
            sql.append(" and c.NAME = ? and d.PROPERTYNAME= ? and d.ANALYSISRELEVANT='T'");
            pStmt = connection.prepareStatement(sql.toString());
            // Parts bind in order: category, property set, property name.
            pStmt.setString(1, names[0]);
            pStmt.setString(2, names[1]);
            pStmt.setString(3, names[2]);
            rs = pStmt.executeQuery();
            // Only the first matching alias is used; a stored NULL alias comes back as null, not
            // as the empty default.
            if (rs.next()) {
                propertyAlias = rs.getString(1);
            }
            return propertyAlias;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Finds the alias of a property specified by it's name
     * 
     * @param names
     * @return
     * @throws KPIRuntimeException
     */
    public static String getAliasNameByPropertyName(String[] names) throws KPIRuntimeException {
        // names uses the same three-part layout as getAnalysisColumnNameByAlias, but only the set
        // and property parts, names[1] and names[2], reach the query; names[0] enters only through
        // the length test.
        String aliasName = "";
        if (names.length != 3) {
            throw new KPIRuntimeException(LOCALIZER.getMessage("INVALID_PROPERTY_NAME"));
        }
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            StringBuffer sql = new StringBuffer();
            connection = XMIIDataSource.getConnection();
            sql.append("select a.ALIASNAME from XMII_ETCPROPERTIES a, XMII_ETCPROPSETS b where a.PROPERTYSETID = b.ID and b.NAME = ? and a.PROPERTYNAME = ?");
            pStmt = connection.prepareStatement(sql.toString());
            pStmt.setString(1, names[1]);
            pStmt.setString(2, names[2]);
            rs = pStmt.executeQuery();
            // With no matching row the cursor is not on a row, and getString raises an
            // SQLException under JDBC, which reaches the caller as KPIRuntimeException with
            // SQL_ERROR; with several rows the first one wins.
            rs.next();
            aliasName = rs.getString(1);
            return aliasName;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }

    }

    /**
     * Gets category ID by Name
     * 
     * @param categoryName
     * @return
     * @throws KPIRuntimeException
     */
    public static Double getCategoryIDFromName(String categoryName) throws KPIRuntimeException {
        // Defaults to 0.0, returned when no category has this name.
        Double categoryId = new Double(0);
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("select ID from XMII_ETCCATEGORY where NAME = ? ");
            pStmt = connection.prepareStatement(sql.toString());
            pStmt.setString(1, categoryName);
            rs = pStmt.executeQuery();
            if (rs.next()) {
                // The first matching ID is read as a double and boxed; an SQL NULL ID also gives
                // 0.0 under JDBC.
                categoryId = rs.getDouble(1);
            }
            return categoryId;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Gets list of field names for a KPI given by path
     * 
     * @param path
     * @return
     * @throws KPIRuntimeException
     */
    public static List<String> getFieldNamesFromKpiPath(String path) throws KPIRuntimeException {
        // Collects distinct column names of dimension rows with VALUETYPE '1' whose tag carries
        // this KPI path; null or empty names are skipped.
        List<String> retList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("select DISTINCT COLUMNNAME FROM XMII_TAGKPIDIM_ACT ");
            // The inner join restricts dimension rows to tags present in XMII_TAG_ACT with exactly
            // this path.
            sql.append("INNER JOIN XMII_TAG_ACT ON XMII_TAG_ACT.ID = XMII_TAGKPIDIM_ACT.TAGID ");
            sql.append("WHERE XMII_TAG_ACT.FULL_KPI_PATH = ? AND XMII_TAGKPIDIM_ACT.VALUETYPE = '1'");
            pStmt = connection.prepareStatement(sql.toString());
            pStmt.setString(1, path);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String fn = rs.getString(1);
                if (null != fn && fn.length() > 0) {
                    retList.add(fn);
                }
            }

            return retList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * checks whether the KPI table contains columns (fields) named KPI_MINUTE
     * and KPI_QUARTER
     * 
     * @param mTable
     * @return
     * @throws ETCQueryException
     */
    public static boolean checkKPIQuarterAndMinuteColumn(String mTable) throws ETCQueryException {
        // mTable is spliced into the SQL as a table name, so it is screened first; a flagged name
        // throws ETCQueryException instead of returning false, since this call is outside the try.
        validateForSqlInjection(mTable);
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            // Selects both KPI_MINUTE and KPI_QUARTER from the table; if either column or the
            // table itself is missing, preparing or executing fails and false is returned.
            pStmt = connection.prepareStatement(getCheckKPIQuarterAndMinuteColumnSql(mTable));
            // Limits the driver to one row, since only whether the statement runs matters, not the
            // data.
            pStmt.setMaxRows(1);
            rs = pStmt.executeQuery();
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            return false;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return false;
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
        // Reached only when the select ran without exception, even for a table with no rows.
        return true;
    }

    /**
     * This method retrieves data from XMII_TAG_ACT table based on the "Node
     * Path" name given as input. Returns List of String's.
     * 
     * @param nodePaths
     * @return ArrayList
     * @throws KPIRuntimeException
     */
    public static List<String> getAllTagsByParentNodesPath(List<String> nodePaths) throws KPIRuntimeException {

        // Prefix search per node path: the same prepared statement runs once for each path with a
        // new pattern.
        List<String> retList = new ArrayList<String>();
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("select NAMESPACE from XMII_TAG_ACT ");
            sql.append("where  NAMESPACE like ? ");
            pStmt = connection.prepareStatement(sql.toString());
            // Results of all paths are appended in turn, so a tag under two given paths, or under
            // nested paths such as "A" and "A/B", appears more than once.
            for (String nodePath : nodePaths) {
                // "Plant/Line1" becomes "Plant/Line1%", which matches the node "Plant/Line1"
                // itself and also "Plant/Line10/...", since no separator is added.
                pStmt.setString(1, new StringBuffer(nodePath).append("%").toString());
                rs = pStmt.executeQuery();
                while (rs.next()) {
                    String fn = rs.getString(1);
                    if (null != fn && fn.length() > 0) {
                        retList.add(fn);
                    }
                }
            }
            // An empty nodePaths list runs no query and returns an empty list.
            return retList;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    /**
     * Delegates the check to KPIUtils.isSqlInjection; when it reports true, throws
     * ETCQueryException with "SQL_INJECTION" and the rejected text, otherwise returns without
     * effect.
     */
    private static void validateForSqlInjection(String queryExpression) throws ETCQueryException {
        boolean isSqlInj = false;
        isSqlInj = KPIUtils.isSqlInjection(queryExpression);
        if (isSqlInj) {
            throw new ETCQueryException("SQL_INJECTION", queryExpression);
        }
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted SQL
     * literal.
     */
    private static String escapeSqlLiteral(String value) {
        // Example: O'Brien becomes O''Brien, which callers wrap as 'O''Brien'; a null value stays
        // null, and StringBuffer.append then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds text only; queryExpression is wrapped in parentheses so an OR inside it cannot bypass
     * the node type filter. Example: nodeType "TAG" and expression "A = 1 or B = 2" give "select
     * XMII_PIC_NAMESPACE from XMII_PIC_ANALYSIS where  XMII_PIC_NODETYPE = ? and (A = 1 or B =
     * 2)"; with a null or empty nodeType the where clause is just the parenthesised expression.
     */
    public static String getTagsFromPicAnalysisSql(String queryExpression, String nodeType) {
        StringBuffer sql = new StringBuffer();
        sql.append("select XMII_PIC_NAMESPACE from XMII_PIC_ANALYSIS where ");
        if (!StringUtil.isNullOrEmpty(nodeType)) {
            sql.append(" XMII_PIC_NODETYPE = ? and ");
        }
        sql.append("(").append(queryExpression).append(")");
        return sql.toString();
    }

    /**
     * Same text as getTagsFromPicAnalysisSql with the table aliased as b, plus an EXISTS clause
     * linking b.XMII_PIC_NODEID to authorization rows with EXECUTEPERM 'Y' for the listed groups.
     * For groups A and B the text ends with "AND TGA.USERGROUP IN ('A','B'))". The set needs at
     * least one name, since the last character is removed as the trailing comma.
     */
    public static String getAuthTagsFromPicAnalysisSql(String queryExpression, String nodeType, Set<String> userGroupNames) {
        StringBuffer sql = new StringBuffer();
        sql.append("select XMII_PIC_NAMESPACE from XMII_PIC_ANALYSIS b where ");
        if (!StringUtil.isNullOrEmpty(nodeType)) {
            sql.append(" XMII_PIC_NODETYPE = ? and ");
        }
        sql.append("(").append(queryExpression).append(")");
        sql.append(" and EXISTS (SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = b.XMII_PIC_NODEID " +
            "AND TGA.EXECUTEPERM = 'Y' " +
            "AND TGA.USERGROUP IN (");
        Iterator<String> it = userGroupNames.iterator();
        while (it.hasNext()) {
            sql.append("'").append(escapeSqlLiteral(it.next())).append("'").append(",");
        }
        sql.deleteCharAt(sql.length() - 1);
        sql.append("))");
        return sql.toString();
    }

    /**
     * mTable goes in unquoted and unescaped; checkKPIQuarterAndMinuteColumn validates it before
     * calling. Example: "KPI_T1" gives "select KPI_MINUTE, KPI_QUARTER from KPI_T1".
     */
    public static String getCheckKPIQuarterAndMinuteColumnSql(String mTable) {
        StringBuffer sb = new StringBuffer("select KPI_MINUTE, KPI_QUARTER from ");
        sb.append(mTable);
        return sb.toString();
    }

    /**
     * Answers whether any of the user groups has execute permission on the tag group whose
     * namespace equals sn; one matching authorization row is enough.
     */
    public static boolean isSelectNodeGranted(String sn, Set<String> userGroupNames) throws KPIRuntimeException {
        boolean isGranted = false;
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            // Although written as an outer join, the filter on g.NAMESPACE keeps only
            // authorization rows whose tag group exists.
            sql.append("select TGA.TAGGROUPID from XMII_TAGG_AUTH_ACT TGA " +
                "left outer join XMII_TAGGROUP_ACT g on g.ID = TGA.TAGGROUPID ");
            sql.append(" where g.NAMESPACE = ? AND TGA.EXECUTEPERM = 'Y' " +
                "AND TGA.USERGROUP IN (");
            // Names go in as escaped, quoted literals after the single namespace placeholder.
            Iterator<String> it = userGroupNames.iterator();
            while (it.hasNext()) {
                sql.append("'").append(escapeSqlLiteral(it.next())).append("'").append(",");
            }
            // Only the IN list is closed here, as no subquery is open; the set must hold at least
            // one name.
            sql.deleteCharAt(sql.length() - 1);
            sql.append(")");

            pStmt = connection.prepareStatement(sql.toString());
            pStmt.setString(1, sn);

            rs = pStmt.executeQuery();
            if (rs.next()) {
                isGranted = true;
            }
            return isGranted;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
    }

    public static List<String> getPatternValueFromPicAnalysis(String propAlias, List<String> tagNameSpaces) throws KPIRuntimeException {
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // Stays null when no row matches; the list is created on the first row, so rows that all
        // hold NULL give an empty list instead.
        List<String> sftPatterns = null;
        try {
            // propAlias becomes a column name in the select list, so it is screened; here the
            // check sits inside the try, so a rejection is wrapped by the generic catch into
            // KPIRuntimeException with SQL_ERROR.
            validateForSqlInjection(propAlias);
            connection = XMIIDataSource.getConnection();

            StringBuffer sql = new StringBuffer();
            sql.append("select ").append(propAlias);
            sql.append(" from XMII_PIC_ANALYSIS ");
            // Only rows of node type TAG are read; the namespaces are bound as parameters.
            sql.append("where XMII_PIC_NODETYPE = 'TAG' and XMII_PIC_NAMESPACE in (");

            // A comma is written before every placeholder but the first: three namespaces give "in
            // (?,?,?)".
            for (int i = 0; i < tagNameSpaces.size(); i++) {
                if (i > 0) {
                    sql.append(",");
                }
                sql.append("?");
            }
            sql.append(")");

            pStmt = connection.prepareStatement(sql.toString());

            // Parameter indexes run from 1, so namespace i - 1 binds to index i.
            for (int i = 1; i <= tagNameSpaces.size(); i++) {
                pStmt.setString(i, tagNameSpaces.get(i - 1));
            }
            rs = pStmt.executeQuery();

            while (rs.next()) {
                if (sftPatterns == null) {
                    sftPatterns = new ArrayList<String>();
                }
                if (null != rs.getString(1)) {
                    sftPatterns.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new KPIRuntimeException(LOCALIZER.getMessage("SQL_ERROR"), e);
        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
        return sftPatterns;
    }

}
