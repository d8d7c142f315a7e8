package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.ChangeListFilter;
import com.sap.xmii.tagcatalog.objects.ChangeListLog;
import com.sap.xmii.tagcatalog.util.ETCChangeListConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <b>Class</b>: ETCChangeListDAO <br>
 * <b>Description</b>: Object which provides operation to manipulate
 * tag catalog change list objects in the persistent store.
 */

public class ETCChangeListDAO {
    /**
     * Shared logger for all change list data access in the tag catalog category.
     */
    private static Logger LOG = new Logger(ETCChangeListDAO.class, LogCategory.TAG_CATALOG);

    /**
     * Updates a change list in the transaction table. The row is uniquely identified
     * by the unique id of the change list
     *
     * @param changeList change list to be updated in the table
     * @param username   the user who initiated the update operation from the model
     * @return true if update succeeded. False otherwise
     * @throws SQLException if the method cannot access the datasource or the update in the datasource fails due to
     *                      logic issues such as concurrency, violation of unique constraints
     */
    public static final boolean update(ChangeList changeList, String username) throws SQLException {
        boolean updated = false;

        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        Timestamp now = new Timestamp(new Date().getTime());
        PreparedStatement pstmt = null;
        String sql = null;

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            long changeListId = changeList.getChangeListId();

            // Only the name, description, owner and modification time change here. Status, default
            // flag and remarks are left as they are.
            sql = "UPDATE XMII_CHANGELIST SET NAME=?, DESCRIPTION=?, USERID=?, MODIFIEDON=? WHERE ID=?";
            int count = 0;

            pstmt = conn.prepareStatement(sql);
            pstmt.setString(++count, changeList.getName());
            pstmt.setString(++count, changeList.getDescription());
            pstmt.setString(++count, username);
            pstmt.setTimestamp(++count, now);
            pstmt.setLong(++count, changeListId);
            pstmt.executeUpdate();

            // The search table keeps uppercase copies of the name, description and user, so it has
            // to change whenever these columns change in the main table.
            updateInSearchTable(conn, changeListId, changeList.getName(), changeList.getDescription(), username);
            insertChangeListLog(changeListId, "Modified", username);
            trans.commit();
            updated = true;
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            updated = false;
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            updated = false;
            LOG.error("Error while updating change list status" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
        return updated;
    }

    /**
     * Inserts a new change list into the transaction table. If the user has no default
     * change list yet, the new change list becomes the default one.
     *
     * @param changeList change list to be inserted in the table
     * @param username   the user who initiated the insert operation from the model
     * @return the unique id of the inserted change list
     * @throws SQLException if the method cannot access the datasource or the insert in the datasource fails due to
     *                      logic issues such as concurrency, violation of unique constraints
     */
    public static final long insert(ChangeList changeList, String username) throws SQLException {
        long changeListId = -1;

        Connection conn = null;
        JTAHandler trans = new JTAHandler();
        Timestamp now = new Timestamp(new Date().getTime());
        PreparedStatement pstmt = null;
        String sql = null;

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // The id comes from the change list sequence before the insert. It is returned to the
            // caller and used as the key in the search and log tables.
            changeListId = SequenceDAO.next(SequenceDAO.CHANGELIST_ID_SEQUENCE);

            sql = "INSERT INTO XMII_CHANGELIST (ID, NAME, DESCRIPTION, USERID, STATUS, CREATEDON, APPROVEDBY, MODIFIEDON, DEFAULTCHANGELIST, REMARKS) " +
                "VALUES (?, ? , ?, ? ,?, ?, ?, ?, ?, ?)";
            int count = 0;

            pstmt = conn.prepareStatement(sql);
            pstmt.setLong(++count, changeListId);
            pstmt.setString(++count, changeList.getName());
            pstmt.setString(++count, changeList.getDescription());
            pstmt.setString(++count, username);
            pstmt.setString(++count, changeList.getStatus());
            pstmt.setTimestamp(++count, now);
            // APPROVEDBY is null for a newly inserted change list.
            pstmt.setString(++count, null);
            pstmt.setTimestamp(++count, now);
            // The default flag is stored as the text "true" or "false". Queries compare it as a
            // string, and populateChangeList reads it back with Boolean.valueOf.
            pstmt.setString(++count, String.valueOf(changeList.isCurrentChangeList()));
            pstmt.setBytes(++count, changeList.getRemarks());
            pstmt.executeUpdate();

            // The search table row must share the id of the main row. queryChangeLists joins on
            // it, and a change list without a search row is never found by a filtered query.
            insertInSearchTable(conn, changeListId, changeList.getName(), changeList.getDescription(), username);
            insertChangeListLog(changeListId, "Created", username);

            // A user with no default change list gets this new list as the default. Users who
            // already have one keep it.
            ChangeList cl = getDefaultChangeList(username);
            if (cl == null)
                setChangeListAsDefault(changeListId, username, true);

            trans.commit();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource" + e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            LOG.error("Error while inserting change list" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, pstmt);
        }
        return changeListId;
    }

    /**
     * @param userId userId associated with the change lists to be fetched
     * @param status status of the change lists to be fetched
     * @return list of ChangeLists corresponding to the passed parameters (UserId and status).
     * returns an empty list if the userId or status does not exist.
     * @throws SQLException if the method cannot access the datasource or the query in the datasource fails
     */
    public static List<ChangeList> getChangeLists(String userId, String status) throws SQLException {

        List<ChangeList> returnList = new ArrayList<ChangeList>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuffer statement = new StringBuffer();

        boolean useAndOperation = false;

        try {
            conn = XMIIDataSource.getConnection();

            statement.append("SELECT ID, NAME, DESCRIPTION, USERID, STATUS, CREATEDON, APPROVEDBY, MODIFIEDON, DEFAULTCHANGELIST, REMARKS " +
                "FROM XMII_CHANGELIST ");
            // Each filter adds a placeholder only when its value is non-empty. With neither filter
            // set, every change list in the table is returned.
            if (!StringUtil.isNullOrEmpty(userId)) {
                statement.append(" WHERE USERID = ? ");
                useAndOperation = true;
            }
            // The status condition is joined with AND only when the userId clause has already
            // opened the WHERE.
            if (!StringUtil.isNullOrEmpty(status)) {
                if (useAndOperation)
                    statement.append("AND STATUS = ?");
                else
                    statement.append("WHERE STATUS = ?");
            }

            stmt = conn.prepareStatement(statement.toString());
            int count = 0;

            // These bindings must follow the order and conditions of the clauses above. Otherwise
            // the placeholder count and the bound values would not match.
            if (!StringUtil.isNullOrEmpty(userId)) {
                stmt.setString(++count, userId);
            }
            if (!StringUtil.isNullOrEmpty(status)) {
                stmt.setString(++count, status);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                returnList.add(populateChangeList(rs));
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            LOG.error("Error while getting change lists " + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return returnList;
    }

    /**
     * This method updates the status of a change list.
     *
     * @param changeListId The unique identifier of the change list which is being updated
     * @param status       the status to be set for the change list
     * @param user         the user that changed the status of the change list
     * @return true if the update was successful, false otherwise
     * @throws SQLException If the update was not successful.
     */
    public static boolean updateChangeListStatus(long changeListId, String status, String user) throws SQLException {
        boolean updated = false;

        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        int rowCount = 0;

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // Changing the status always clears the default flag, so a list that leaves any state
            // stops being the user's current change list.
            stmt = conn.prepareStatement("UPDATE XMII_CHANGELIST SET STATUS = ?, DEFAULTCHANGELIST = ?, MODIFIEDON = ? WHERE ID =  ? ");
            stmt.setString(1, status);
            stmt.setString(2, "false");
            stmt.setTimestamp(3, new Timestamp(new Date().getTime()));
            stmt.setLong(4, changeListId);
            rowCount = stmt.executeUpdate();

            // The result is true only when exactly one row changed and the log entry was written.
            // An unknown id gives false, and the transaction still commits.
            if (rowCount == 1 && insertChangeListLog(changeListId, status, user))
                updated = true;

            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            updated = false;
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            updated = false;
            LOG.error("Error while updating change list status" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return updated;
    }

    /**
     * This method updates the remarks of a change list.
     *
     * @param changeListId The unique identifier of the change list for which the remarks is being updated
     * @param remarks      the remarks to be set for the change list
     * @param user         the user that changed the remarks of the change list
     * @return true if the update was successful, false otherwise
     * @throws SQLException If the update was not successful.
     */
    public static boolean updateChangeListRemarks(long changeListId, byte[] remarks, String user) throws SQLException {
        // The remarks are stored as raw bytes, and a log entry records the change.
        boolean updated = false;

        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("UPDATE XMII_CHANGELIST SET REMARKS = ?, MODIFIEDON = ? WHERE ID =  ? ");
            stmt.setBytes(1, remarks);
            stmt.setTimestamp(2, new Timestamp(new Date().getTime()));
            stmt.setLong(3, changeListId);
            stmt.executeUpdate();

            insertChangeListLog(changeListId, "Updated Remarks", user);

            updated = true;

            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            updated = false;
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            updated = false;
            LOG.error("Error while updating change list remarks" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return updated;
    }

    /**
     * This method sets a change list as default change list for a user.
     * If the change list id is -1, the user's last modified open change list is marked as default instead.
     *
     * @param changeListId The unique identifier of the change list which is being marked
     * @param user         the user that marked the change list
     * @param isDefault    true if the change list is being marked as default. Otherwise false
     * @return true if the update was successful, false otherwise
     * @throws SQLException If the update was not successful.
     */
    public static boolean setChangeListAsDefault(long changeListId, String user, boolean isDefault) throws SQLException {
        // Writes the flag only for the given id. Other change lists of the same user are not
        // cleared here.
        boolean updated = false;

        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();

        try {
            // An id of -1 hands the work to setLastModifiedChangeListAsDefault, which runs its own
            // transaction and connection. That is why this return comes before a transaction or
            // connection is opened here.
            if (changeListId == -1) {
                return setLastModifiedChangeListAsDefault(user);
            }

            trans.begin();
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("UPDATE XMII_CHANGELIST SET DEFAULTCHANGELIST = ?, MODIFIEDON = ? WHERE ID =  ? ");
            stmt.setString(1, String.valueOf(isDefault));
            stmt.setTimestamp(2, new Timestamp(new Date().getTime()));
            stmt.setLong(3, changeListId);
            stmt.executeUpdate();
            stmt.close();

            insertChangeListLog(changeListId, "Marked As Current", user);
            updated = true;
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            updated = false;
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            updated = false;
            LOG.error("Error while setting change list as default" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return updated;
    }

    /**
     * Get various count of objects whose change list references the passed change list Id. An object is associated with
     * only one change list at a time.
     *
     * @param changeListId change list which is used to fetch the object
     * @return map of (key, value) tuples where key is the type of the operation, and value is the count for that operation
     * for the objects under the change list.
     * @throws SQLException if errors arise while manipulating the datasource
     */
    public static Map<String, Integer> getObjectChangesCount(long changeListId) throws SQLException {
        Map<String, Integer> countMap = new HashMap<String, Integer>();
        String[] operations = ETCChangeListConstants.OPERATIONS;

        PreparedStatement ps = null;
        Connection con = null;
        ResultSet rs = null;

        int count = 0;

        try {
            con = XMIIDataSource.getConnection();

            for (String operation : operations) {
                // The count restarts for each operation, so each map entry holds the tag groups
                // plus the tags for that operation only. For example, 2 tag groups and 5 tags
                // marked with one operation give 7. Every operation in OPERATIONS gets an entry,
                // even when its count is 0.
                count = 0;
                // DISTINCT ID counts each object once even if it appears in several rows.
                ps = con.prepareStatement("SELECT COUNT(DISTINCT ID) FROM " +
                    "XMII_TAGGROUP WHERE CHANGELISTID = ? AND TAGGROUPOPERATION = ?");

                ps.setLong(1, changeListId);
                ps.setString(2, operation);

                rs = ps.executeQuery();
                if (rs.next()) {
                    count = rs.getInt(1);
                }
                ps.close();

                ps = con.prepareStatement("SELECT COUNT(DISTINCT ID) FROM " +
                    "XMII_TAG WHERE CHANGELISTID = ? AND TAGOPERATION = ?");

                ps.setLong(1, changeListId);
                ps.setString(2, operation);

                rs = ps.executeQuery();
                if (rs.next()) {
                    count += rs.getInt(1);
                }
                ps.close();

                countMap.put(operation, count);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            LOG.error("SQLException occurred in count", e);
            throw e;
        } finally {
            XMIIDataSource.close(con, ps, rs);
        }
        return countMap;
    }

    /**
     * Fetches a change list from the datastore
     *
     * @param changeListId the change list to be fetched
     * @return change list
     * @throws SQLException if there is an issue retrieving the change list from the database
     */
    public static ChangeList getChangeList(long changeListId) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ChangeList changeList = null;
        try {
            conn = XMIIDataSource.getConnection();
            String sqlQuery = "SELECT ID, NAME, DESCRIPTION, USERID, STATUS, CREATEDON, APPROVEDBY, MODIFIEDON, DEFAULTCHANGELIST, REMARKS " +
                "FROM XMII_CHANGELIST WHERE ID = ?";

            pstmt = conn.prepareStatement(sqlQuery);
            pstmt.setLong(1, changeListId);
            rs = pstmt.executeQuery();
            // Ids are unique, so at most one row is expected. If the id does not exist, null is
            // returned.
            while (rs.next()) {
                changeList = new ChangeList();
                changeList = populateChangeList(rs);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            LOG.error("Error while getting change list " + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return changeList;
    }

    /**
     * Fetches a change list log from the datastore that contains the history of a change list
     *
     * @param changeListId the change list whose history is to be fetched
     * @return list of log entries of the change list, newest first
     * @throws SQLException if there is an issue retrieving the change list log from the database
     */
    public static ArrayList<ChangeListLog> getChangeListLog(long changeListId) throws SQLException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        ChangeListLog log = new ChangeListLog();
        ArrayList<ChangeListLog> logList = new ArrayList<ChangeListLog>();
        String operation = null;

        try {
            conn = XMIIDataSource.getConnection();
            // Entries are returned newest first.
            String sqlQuery = "SELECT CLOPERATION, DATETIME, USERID FROM XMII_CHANGELST_LOG WHERE CHANGELISTID = ? ORDER BY DATETIME DESC";

            pstmt = conn.prepareStatement(sqlQuery);
            pstmt.setLong(1, changeListId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                operation = rs.getString(1);
                log = new ChangeListLog();

                // Status values stored in the log are turned into display text. Other operations,
                // such as "Marked As Current", are shown unchanged. A null operation would fail on
                // equals.
                if (operation.equals("WAITING FOR APPROVAL"))
                    operation = "Submitted For Approval";
                else if (operation.equals("APPROVED"))
                    operation = "Approved";
                else if (operation.equals("REJECTED"))
                    operation = "Rejected";
                else if (operation.equals("OPEN"))
                    operation = "Open For Edit";

                log.setChangeListId(changeListId);
                log.setOperation(operation);
                log.setDate(rs.getTimestamp(2));
                log.setUserId(rs.getString(3));
                logList.add(log);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            LOG.error("Error while getting change list log" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return logList;
    }

    /**
     * Fetches the default change list (current change list) for a particular user
     *
     * @param user the user for which the change list is being fetched
     * @return change list
     * @throws SQLException if there is an issue retrieving the change list from the database
     */
    public static ChangeList getDefaultChangeList(String user) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ChangeList changeList = null;
        try {
            conn = XMIIDataSource.getConnection();
            String sqlQuery = "SELECT ID, NAME, DESCRIPTION, USERID, STATUS, CREATEDON, APPROVEDBY, MODIFIEDON, DEFAULTCHANGELIST, REMARKS " +
                "FROM XMII_CHANGELIST WHERE DEFAULTCHANGELIST = ? AND USERID = ?";

            pstmt = conn.prepareStatement(sqlQuery);
            pstmt.setString(1, "true");
            pstmt.setString(2, user);
            rs = pstmt.executeQuery();
            // If several rows match, the last one read is returned. If the user has no default
            // change list, the result is null.
            while (rs.next()) {
                changeList = new ChangeList();
                changeList = populateChangeList(rs);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            LOG.error("Error while getting default change list " + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return changeList;
    }

    /**
     * Fetches the count of objects whose change list references the passed change list Id
     *
     * @param changeListId change list Id which is used to fetch the objects
     * @return count of objects under the change list
     * @throws SQLException if there is database exception while fetching the objects
     */
    public static long getAssociatedObjectCount(long changeListId) throws SQLException {
        int count = 0;
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            conn = XMIIDataSource.getConnection();
            // The total adds tag groups and tags. For example, 3 tag groups and 4 tags give 7. The
            // result is an int widened to long.
            ps = conn.prepareStatement("SELECT COUNT(*) FROM " +
                "XMII_TAGGROUP WHERE CHANGELISTID = ?");

            ps.setLong(1, changeListId);
            rs = ps.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
            ps.close();

            ps = conn.prepareStatement("SELECT COUNT(*) FROM " +
                "XMII_TAG WHERE CHANGELISTID = ?");

            ps.setLong(1, changeListId);
            rs = ps.executeQuery();
            if (rs.next()) {
                count += rs.getInt(1);
            }
            ps.close();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            LOG.error("Error while getting associated object count for the change list" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn);
        }
        return count;
    }

    /**
     * @param userId userId whose own change lists are excluded from the result
     * @param status status of the change lists to be fetched; if empty, all approval view statuses are used
     * @return list of ChangeLists with the given status (or one of the approval view statuses) that do not
     * belong to userId.
     * returns an empty list if no such change list exists.
     * @throws SQLException if the method cannot access the datasource or the fetch in the datasource fails
     */
    public static List<ChangeList> getChangeListsForApproval(String userId, String status) throws SQLException {

        List<ChangeList> returnList = new ArrayList<ChangeList>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuffer statement = new StringBuffer();

        boolean useAndOperation = false;

        try {
            conn = XMIIDataSource.getConnection();

            statement.append("SELECT ID, NAME, DESCRIPTION, USERID, STATUS, CREATEDON, APPROVEDBY, MODIFIEDON, DEFAULTCHANGELIST, REMARKS " +
                "FROM XMII_CHANGELIST ");
            /*
             * Changelists returned will be those that have a userID that is NOT equal to the active user_id AND has an appropriate
             * status.
             */
            if (!StringUtil.isNullOrEmpty(userId)) {
                // This excludes the caller's own change lists, so a user never sees their own
                // lists in the approval view.
                statement.append(" WHERE USERID <> ?");
                useAndOperation = true;
            }

            // The userId filter decides whether the status condition opens the WHERE clause or
            // joins it with AND. Without a userId the query starts directly with "WHERE".
            String query = null;
            if (useAndOperation)
                query = "AND ";
            else
                query = "WHERE ";

            // With no status given, the query falls back to every status in
            // APPROVAL_VIEW_STATUSES. It never returns change lists of all statuses.
            if (!StringUtil.isNullOrEmpty(status)) {
                statement.append(query + "STATUS = ? ");
            } else {
                statement.append(query + "(STATUS = ? ");
                // The opening "(STATUS = ?" supplies one placeholder and this loop adds the rest,
                // so the group holds exactly one placeholder per entry of APPROVAL_VIEW_STATUSES.
                // With three statuses it builds "(STATUS = ? OR STATUS = ? OR STATUS = ? )". The
                // binding loop below fills them in the same order.
                for (int i = 0; i < ETCChangeListConstants.APPROVAL_VIEW_STATUSES.length - 1; i++)
                    statement.append("OR STATUS = ? ");
                statement.append(")");
            }

            stmt = conn.prepareStatement(statement.toString());
            int count = 0;

            // Parameters are bound in the same order the clauses were appended: the excluded
            // userId first, then the status or statuses.
            if (!StringUtil.isNullOrEmpty(userId)) {
                stmt.setString(++count, userId);
            }
            if (!StringUtil.isNullOrEmpty(status)) {
                stmt.setString(++count, status);
            } else {
                for (String stat : ETCChangeListConstants.APPROVAL_VIEW_STATUSES) {
                    stmt.setString(++count, stat);
                }
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                returnList.add(populateChangeList(rs));
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            LOG.error("Error while fectching change lists for approval" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return returnList;
    }

    /**
     * Sets the default change list for a user as the last modified change list
     *
     * @param user the user for whom the change list is being set as the default change list
     * @return true if the change list has been successfully set
     * @throws SQLException if there is a database exception while updating the change list
     */
    public static boolean setLastModifiedChangeListAsDefault(String user) throws SQLException {
        boolean updated = false;

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        Timestamp lastModDate = null;
        long changeListID = -1;

        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // This finds the newest modification time among the user's OPEN change lists. MAX
            // returns one row holding null when there is no such list, and in that case nothing is
            // marked.
            stmt = conn.prepareStatement("SELECT MAX(MODIFIEDON) FROM XMII_CHANGELIST WHERE USERID = ? AND STATUS = ?");
            stmt.setString(1, user);
            stmt.setString(2, "OPEN");

            rs = stmt.executeQuery();
            if (rs.next())
                lastModDate = rs.getTimestamp(1);

            rs.close();
            stmt.close();

            if (lastModDate != null) {
                // The change list is located by its modification timestamp among the user's OPEN
                // change lists.
                stmt = conn.prepareStatement("SELECT ID FROM XMII_CHANGELIST WHERE MODIFIEDON = ? AND USERID = ? AND STATUS = ?");
                stmt.setTimestamp(1, lastModDate);
                stmt.setString(2, user);
                stmt.setString(3, "OPEN");
                rs = stmt.executeQuery();

                if (rs.next())
                    changeListID = rs.getLong(1);

                rs.close();
                stmt.close();

                // The row found above is marked as default by its id, and its MODIFIEDON is
                // refreshed in the same statement.
                stmt = conn.prepareStatement("UPDATE XMII_CHANGELIST SET DEFAULTCHANGELIST = ?, MODIFIEDON = ? WHERE ID = ?");
                stmt.setString(1, "true");
                stmt.setTimestamp(2, new Timestamp(new Date().getTime()));
                stmt.setLong(3, changeListID);
                stmt.executeUpdate();
                stmt.close();

                insertChangeListLog(changeListID, "Marked As Current", user);
            }
            // The result is true even when the user had no open change list and nothing was
            // marked.
            updated = true;
            trans.commit();
        } catch (ServiceLocatorException e) {
            updated = false;
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            updated = false;
            LOG.error("Error while settign last modified change list as default" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn);
        }
        return updated;
    }

    /**
     * Queries the change list table based on the filter values specified in the ChangeListFilter object
     *
     * @param filter The ChangeListFilter object that contains filter values specified by user
     * @return ArrayList of ChangeList objects that fulfill the filter criteria in the ChangeListFilter object
     * @throws SQLException If the query was not successful.
     * @throws ETCValidationException If an end date is given without a start date.
     */
    public static ArrayList<ChangeList> queryChangeLists(ChangeListFilter filter) throws SQLException, ETCValidationException {

        ArrayList<ChangeList> changelists = new ArrayList<ChangeList>();

        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        StringBuffer statement = new StringBuffer();

        String name = filter.getChangeListName();
        boolean isDefault = filter.getIsDefault();
        String status = filter.getStatus();
        String user = filter.getUserId();
        Timestamp createdFrom = filter.getCreatedFrom();
        Timestamp createdTo = filter.getCreatedTo();

        // Placeholder indexes start at 1 here and increase after each bound value, so the order of
        // the set calls must match the order in which the clauses were appended.
        int count = 1;

        try {
            conn = XMIIDataSource.getConnection();

            statement.append("SELECT MT.ID, MT.NAME, MT.DESCRIPTION, MT.USERID, MT.STATUS, MT.CREATEDON, MT.APPROVEDBY, MT.MODIFIEDON, " +
                "MT.DEFAULTCHANGELIST, MT.REMARKS " +
                "FROM XMII_CHANGELIST MT, XMII_CHANGELIST_ST ST " +
                "WHERE MT.ID = ST.ID");

            // Searches run against the uppercase copies in XMII_CHANGELIST_ST, joined on ID, so
            // name and user matching ignores case. The values bound below are uppercased with
            // Locale.ENGLISH for the same reason.
            if (!StringUtil.isNullOrEmpty(user))
                statement.append(" AND ST.USERIDUP = ?");

            if (!StringUtil.isNullOrEmpty(name)) {
                // A "*" in the name acts as a wildcard and is turned into the SQL "%". For
                // example, "line*" becomes "LINE%" and is matched with LIKE. A name without "*"
                // must match exactly after uppercasing.
                if (name.contains("*")) {
                    name = name.replace("*", "%");
                    statement.append(" AND ST.NAMEUP LIKE ?");
                } else
                    statement.append(" AND ST.NAMEUP = ?");
            }
            if (!StringUtil.isNullOrEmpty(status))
                statement.append(" AND MT.STATUS = ?");
            // Only true narrows the search. A false flag adds no condition, so both default and
            // non-default lists are returned.
            if (isDefault)
                statement.append(" AND MT.DEFAULTCHANGELIST = ?");
            // A start date without an end date searches up to the current moment. An end date
            // without a start date is rejected before any query runs.
            if (createdFrom != null && createdTo != null) {
                statement.append(" AND MT.CREATEDON BETWEEN ? AND ?");
            } else if (createdFrom != null && createdTo == null) {
                createdTo = new Timestamp(new Date().getTime());
                statement.append(" AND MT.CREATEDON BETWEEN ? AND ?");
            } else if (createdFrom == null && createdTo != null) {
                throw new ETCValidationException("Enter a start date");
            }

            stmt = conn.prepareStatement(statement.toString());

            // The user and name are uppercased to match the NAMEUP and USERIDUP columns. Status is
            // uppercased as well, although it is compared against the main table's STATUS column.
            if (!StringUtil.isNullOrEmpty(user)) {
                stmt.setString(count, user.toUpperCase(Locale.ENGLISH));
                count++;
            }
            if (!StringUtil.isNullOrEmpty(name)) {
                stmt.setString(count, name.toUpperCase(Locale.ENGLISH));
                count++;
            }

            if (!StringUtil.isNullOrEmpty(status)) {
                stmt.setString(count, status.toUpperCase(Locale.ENGLISH));
                count++;
            }
            if (isDefault) {
                stmt.setString(count, String.valueOf(isDefault));
                count++;
            }

            // Both date placeholders are bound whenever a start date exists, because by this point
            // a missing end date has been replaced with the current time.
            if ((createdFrom != null && createdTo != null) || (createdFrom != null && createdTo == null)) {
                stmt.setTimestamp(count++, createdFrom);
                stmt.setTimestamp(count, createdTo);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                changelists.add(populateChangeList(rs));
            }
        } catch (SQLException t) {
            LOG.error("Error while searching change list " + t);
            throw t;
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return changelists;
    }

    /**
     * Deletes a change list from the change list tables.
     *
     * @param changeListId The unique identifier of the changelist
     * @return true if the delete was successful, false otherwise
     * @throws SQLException If the delete was not successful.
     */
    public static boolean deleteChangeList(long changeListId) throws SQLException {
        boolean updated = false;

        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();

            conn = XMIIDataSource.getConnection();
            // The main row, its log entries and its search row are removed in one transaction, so
            // a failure in any step rolls back all three.
            stmt = conn.prepareStatement("DELETE FROM XMII_CHANGELIST WHERE ID =  ? ");
            stmt.setLong(1, changeListId);
            stmt.executeUpdate();
            stmt.close();

            stmt = conn.prepareStatement("DELETE FROM XMII_CHANGELST_LOG WHERE CHANGELISTID =  ? ");
            stmt.setLong(1, changeListId);
            stmt.executeUpdate();
            stmt.close();

            stmt = conn.prepareStatement("DELETE FROM XMII_CHANGELIST_ST WHERE ID =  ? ");
            stmt.setLong(1, changeListId);
            stmt.executeUpdate();
            stmt.close();

            updated = true;
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            updated = false;
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            updated = false;
            LOG.error("Error while deleting change list " + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return updated;
    }

    /******************************************************** Utility Methods ***********************************************************************/

    private static ChangeList populateChangeList(ResultSet rs) throws SQLException {
        ChangeList changeList = new ChangeList();
        changeList.setChangeListId(rs.getLong(1));
        changeList.setName(rs.getString(2));
        changeList.setDescription(rs.getString(3));
        changeList.setUserId(rs.getString(4));
        changeList.setStatus(rs.getString(5));
        changeList.setCreatedOn(rs.getTimestamp(6));
        changeList.setApprovedBy(rs.getString(7));
        changeList.setLastChangedOn(rs.getTimestamp(8));
        // The default flag is stored as text. Any value other than "true", ignoring case, reads as
        // false, and so does null.
        changeList.setCurrentChangeList(Boolean.valueOf(rs.getString(9)));
        changeList.setRemarks(rs.getBytes(10));

        return changeList;
    }

    /**
     * Writes one history row under its own sequence id, with the current time. The return value is
     * true only when exactly one row was inserted.
     */
    public static boolean insertChangeListLog(long changeListId, String status, String user) throws SQLException {
        boolean inserted = false;

        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();

            conn = XMIIDataSource.getConnection();
            long logId = SequenceDAO.next(SequenceDAO.CHANGELIST_LOGID_SEQUENCE);

            stmt = conn.prepareStatement("INSERT INTO XMII_CHANGELST_LOG (ID, CLOPERATION, DATETIME, CHANGELISTID, USERID) VALUES (?, ? , ?, ?, ?)");

            stmt.setLong(1, logId);
            stmt.setString(2, status);
            stmt.setTimestamp(3, new Timestamp(new Date().getTime()));
            stmt.setLong(4, changeListId);
            stmt.setString(5, user);

            int rowsAffected = stmt.executeUpdate();
            if (rowsAffected == 1) inserted = true;

            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            LOG.error("Error while inserting change list log" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
        return inserted;
    }

    /**
     * Updates the record of a changelist in the change list search table.
     *
     * @param conn           Database connection to use.
     * @param changeListId   The ID of the changelist.
     * @param changeListName The name of the changelist.
     * @param description    The changeList description.
     * @param userName       The username of the user owning the changelist.
     */
    private static final void updateInSearchTable(Connection conn, long changeListId,
                                                  String changeListName, String description, String userName) throws SQLException {

        boolean updated = false;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        String status = "OPEN";
        int rowCount = 0;

        try {
            trans.begin();

            stmt = conn.prepareStatement("UPDATE XMII_CHANGELIST_ST SET NAMEUP = ?, DESCRIPTIONUP = ?, USERIDUP = ? WHERE ID =  ? ");

            // Empty or null values are stored as null rather than as an empty string. Non-empty
            // values are uppercased with Locale.ENGLISH so that searches do not depend on the
            // server locale.
            if (!StringUtil.isNullOrEmpty(changeListName)) {
                stmt.setString(1, changeListName.toUpperCase(Locale.ENGLISH));
            } else {
                stmt.setString(1, null);
            }
            if (!StringUtil.isNullOrEmpty(description)) {
                stmt.setString(2, description.toUpperCase(Locale.ENGLISH));
            } else {
                stmt.setString(2, null);
            }

            if (!StringUtil.isNullOrEmpty(userName)) {
                stmt.setString(3, userName.toUpperCase(Locale.ENGLISH));
            } else {
                stmt.setString(3, null);
            }

            stmt.setLong(4, changeListId);
            rowCount = stmt.executeUpdate();

            if (rowCount == 1 && insertChangeListLog(changeListId, status, userName))
                updated = true;

            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            updated = false;
            LOG.error("Unable to connect to datasource", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException t) {
            trans.rollback();
            updated = false;
            LOG.error("Error while updating change list status" + t);
            throw t;
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Runs on the caller's connection and closes only its own statement. This leaves the
     * connection open for the caller's later steps.
     */
    private static final void insertInSearchTable(Connection conn, long changeListId,
                                                  String changeListName, String description, String userName) throws SQLException {

        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement("INSERT INTO XMII_CHANGELIST_ST (ID, NAMEUP, DESCRIPTIONUP, USERIDUP) " +
                "VALUES (?, ? , ?, ?)");

            pstmt.setLong(1, changeListId);

            // Empty values become null and the others are stored in uppercase, matching what
            // queryChangeLists binds.
            if (!StringUtil.isNullOrEmpty(changeListName)) {
                pstmt.setString(2, changeListName.toUpperCase(Locale.ENGLISH));
            } else {
                pstmt.setString(2, null);
            }
            if (!StringUtil.isNullOrEmpty(description)) {
                pstmt.setString(3, description.toUpperCase(Locale.ENGLISH));
            } else {
                pstmt.setString(3, null);
            }

            if (!StringUtil.isNullOrEmpty(userName)) {
                pstmt.setString(4, userName.toUpperCase(Locale.ENGLISH));
            } else {
                pstmt.setString(4, null);
            }

            pstmt.executeUpdate();
        } catch (SQLException t) {
            LOG.error("Error while inserting in search table" + t);
            throw t;
        } finally {
            XMIIDataSource.close(null, pstmt);
        }
    }
}
