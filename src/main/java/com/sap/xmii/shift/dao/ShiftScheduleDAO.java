/*
 * Static data access for two tables, XMII_SHIFTSCHEDULE and XMII_KPI_HOURS, plus a helper that
 * turns a named schedule into its time periods. Methods that take a Connection run in the caller's
 * transaction and close only the statements and result sets they open. Methods without one get a
 * connection from XMIIDataSource, and the writing ones wrap their work in a JTAHandler transaction
 * that commits on success and rolls back on failure. Inserts draw row IDs from SequenceDAO
 * sequences. Statement creation and parameter binding are split, so a caller prepares once, then
 * binds and executes once per row.
 */
package com.sap.xmii.shift.dao;

import com.sap.xmii.Illuminator.sqlj.TimePeriodDAO;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.ScheduleManager;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.dao.MDODBUtils;
import com.sap.xmii.shift.KpiHour;
import com.sap.xmii.shift.ShiftSchedule;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShiftScheduleDAO {
    /**
     * Every catch block that logs goes through this shared logger before rethrowing, so a caller
     * still receives the SQLException after it has been logged here.
     */
    private static Logger LOG = new Logger(ShiftScheduleDAO.class);

    public ShiftScheduleDAO() {
    }

    /**
     * Inserts data into SHIFT SCHEDULE table
     *
     */
    public static long createShiftSchedule(ShiftSchedule ss, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        long count;
        try {
            pStmt = createShiftScheduleQuery(conn);

            // The ID is drawn after the statement is prepared but before binding, so a failed
            // insert still consumes one sequence value.
            long shiftScheduleId = SequenceDAO.next(conn, SequenceDAO.SHIFTSCHEDULEID_SEQUENCE);

            pStmt = setShiftScheduleParameter(ss, pStmt, shiftScheduleId);

            count = pStmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            // A null connection tells close to release only the statement, which leaves the
            // caller's connection open for further work.
            XMIIDataSource.close(null, pStmt);
        }
        return count;
    }

    /**
     * Deletes the shift schedule from SHIFT SCHEDULE table connected to a pattern
     * @param patternId
     */
    public static long deleteShiftScheduleByPatternId(long patternId, Connection conn) throws SQLException {

        PreparedStatement pStmt = null;
        long count;
        try {

            String query = "DELETE FROM XMII_SHIFTSCHEDULE WHERE PATTERNID = ?";
            pStmt = conn.prepareStatement(query);
            pStmt.setLong(1, patternId);
            count = pStmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(null, pStmt);
        }
        return count;
    }

    /**
     * Manages its own connection and transaction. begin is called before the connection is
     * fetched, and any failure rolls back before the exception propagates.
     */
    public static long deleteShiftScheduleById(long id) throws SQLException {

        Connection conn = null;
        PreparedStatement pStmt = null;
        JTAHandler trans = new JTAHandler();

        long count;
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            String query = "DELETE FROM XMII_SHIFTSCHEDULE WHERE ID = ?";
            pStmt = conn.prepareStatement(query);
            pStmt.setLong(1, id);
            count = pStmt.executeUpdate();

            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pStmt);
        }
        return count;
    }

    /**
     * Same pattern as deleteShiftScheduleById but keyed on the name, so every row sharing that
     * schedule name is removed in one statement.
     */
    public static long deleteShiftScheduleByScheduleName(String scheduleName) throws SQLException {

        Connection conn = null;
        PreparedStatement pStmt = null;
        JTAHandler trans = new JTAHandler();

        long count;
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            String query = "DELETE FROM XMII_SHIFTSCHEDULE WHERE SCHEDULENAME = ?";
            pStmt = conn.prepareStatement(query);
            pStmt.setString(1, scheduleName);
            count = pStmt.executeUpdate();

            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pStmt);
        }
        return count;
    }

    /**
     * create the insert query
     *
     */
    public static PreparedStatement createShiftScheduleQuery(Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        String query = "INSERT INTO XMII_SHIFTSCHEDULE (ID, PATTERNID, FROMDATE, TODATE, SCHEDULENAME) " +
                       "VALUES (?, ?, ?, ?, ?)";
        pStmt =
                conn.prepareStatement(query);

        return pStmt;
    }

    /**
     * Set all parameter information
     *
     */
    public static PreparedStatement setShiftScheduleParameter(ShiftSchedule ss, PreparedStatement pStmt,
                                                              long shiftScheduleId) throws SQLException {

        pStmt.setLong(1, shiftScheduleId);

        pStmt.setLong(2, ss.getPatternId());
        pStmt.setString(3, ss.getFromDate());
        pStmt.setString(4, ss.getToDate());
        pStmt.setString(5, ss.getScheduleName());

        return pStmt;
    }

    /**
     * Uses its own connection without a transaction and returns rows sorted by FROMDATE, or an
     * empty list if the pattern has none. Any non-SQL exception, including a datasource lookup
     * failure, is rethrown as an SQLException that carries only the message.
     */
    public static List<ShiftSchedule> getShiftSchedulesByPatternId(long patternId) throws SQLException {
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        List<ShiftSchedule> ssList = new ArrayList<>();
        try {
            connection = XMIIDataSource.getConnection();

            String sql =
                "select ID, PATTERNID, FROMDATE, TODATE, SCHEDULENAME " + "from XMII_SHIFTSCHEDULE " +
                "where PATTERNID = ? ORDER BY FROMDATE ASC ";
            pStmt = connection.prepareStatement(sql);
            pStmt.setLong(1, patternId);
            rs = pStmt.executeQuery();

            while (rs.next()) {
                ssList.add(wrapShiftSchedule(rs));
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());
        } finally {
            {
                XMIIDataSource.close(connection, pStmt, rs);

            }
        }
        return ssList;
    }

    /**
     * This overload has no ORDER BY, so its row order is not fixed by the query, unlike the sorted
     * overload above. It leaves the caller's connection open.
     */
    public static List<ShiftSchedule> getShiftSchedulesByPatternId(long patternId, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        List<ShiftSchedule> ssList = new ArrayList<ShiftSchedule>();
        try {
            String sql =
                "select ID, PATTERNID, FROMDATE, TODATE, SCHEDULENAME " + "from XMII_SHIFTSCHEDULE " +
                "where PATTERNID = ? ";
            pStmt = conn.prepareStatement(sql);
            pStmt.setLong(1, patternId);
            rs = pStmt.executeQuery();

            while (rs.next()) {
                ssList.add(wrapShiftSchedule(rs));
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());
        } finally {
            {
                XMIIDataSource.close(null, pStmt, rs);

            }
        }
        return ssList;
    }

    /**
     * Reads columns by position. The counter steps 1 to 5 to match the select list ID, PATTERNID,
     * FROMDATE, TODATE, SCHEDULENAME, so both queries that call this must keep that column order.
     */
    private static ShiftSchedule wrapShiftSchedule(ResultSet rs) throws SQLException {
        int count = 0;
        ShiftSchedule ss = new ShiftSchedule();
        count++;
        ss.setId(rs.getLong(count));
        count++;
        ss.setPatternId(rs.getLong(count));
        count++;
        ss.setFromDate(rs.getString(count));
        count++;
        ss.setToDate(rs.getString(count));
        count++;
        ss.setScheduleName(rs.getString(count));
        return ss;

    }

    /***
     * DEletes data from XMII_KPI_HOURS
     * @param fromDate
     * @param toDate
     */
    public static int deleteRange(String fromDate, String toDate) throws SQLException {

        Connection conn = null;
        PreparedStatement pStmt = null;

        int count = 0;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            String query = "DELETE FROM XMII_KPI_HOURS where TIMESTRING >= ? and TIMESTRING <= ? ";
            pStmt = conn.prepareStatement(query);
            pStmt.setString(1, fromDate);
            pStmt.setString(2, toDate);


            count = pStmt.executeUpdate();
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pStmt);
        }
        return count;
    }

    /**
     * Inserts all hours in one transaction of its own, so either every row is committed or the
     * whole set is rolled back. An empty list inserts nothing and returns 0.
     */
    public static int createKpiHours(List<KpiHour> hourList) throws SQLException {
        int count = 0;
        boolean batchProcessing = true;
        Connection conn = null;
        PreparedStatement pStmt = null;

        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // Batch support picks the mode: either queue every row and send them with one
            // executeBatch, or execute each row immediately.
            batchProcessing = MDODBUtils.checkIfConnectionSupportsBatchUpdates(conn);
            pStmt = createKpiHourQuery(conn);
            for (KpiHour kh : hourList) {
                // TODO: Check if hour exists. If hours exists, no need to process
                long hourId = SequenceDAO.next(conn, SequenceDAO.KPIHOURID_SEQUENCE);
                pStmt = setKpiHourParameter(kh, pStmt, hourId);
                if (batchProcessing) { pStmt.addBatch(); }
                else { pStmt.executeUpdate(); }
                // The count tracks list entries processed rather than the driver's update counts,
                // which executeBatch returns and this code ignores. Three hours yield 3.
                count++;
            }
            if (batchProcessing) {
                pStmt.executeBatch();
            }
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            // This path logs without the stack trace and rethrows with only the original message,
            // without the prefix.
            LOG.error("Unable to connect to datasource, " + e.getMessage());
            throw new SQLException(e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn, pStmt);
        }
        return count;
    }

    /**
     * Same insert logic on the caller's connection, with no commit or rollback; the caller decides
     * the transaction outcome. Only the statement is closed.
     */
    public static int createKpiHours(List<KpiHour> hourList, Connection conn) throws SQLException {
        int count = 0;
        boolean batchProcessing = true;
        PreparedStatement pStmt = null;

        try {
            batchProcessing = MDODBUtils.checkIfConnectionSupportsBatchUpdates(conn);
            pStmt = createKpiHourQuery(conn);
            for (KpiHour kh : hourList) {
                long hourId = SequenceDAO.next(conn, SequenceDAO.KPIHOURID_SEQUENCE);
                pStmt = setKpiHourParameter(kh, pStmt, hourId);
                if (batchProcessing) {
                    pStmt.addBatch();
                } else {
                    pStmt.executeUpdate();
                }
                count++;
            }
            if (batchProcessing) {
                pStmt.executeBatch();
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(null, pStmt);
        }
        return count;
    }

    /**
     * Eight placeholders whose order must match the indices bound in setKpiHourParameter.
     */
    public static PreparedStatement createKpiHourQuery(Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        String query = "INSERT INTO XMII_KPI_HOURS (ID, KPI_YEAR, KPI_QUARTER, KPI_MONTH, KPI_WEEK, KPI_DAY, KPI_HOUR, TIMESTRING) " +
                       "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        pStmt =
                conn.prepareStatement(query);
        return pStmt;
    }

    /**
     * Binds the quarter as a string and the other date parts as ints. TIMESTRING goes last, and it
     * is the column that deleteRange and the lookups below filter on.
     */
    public static PreparedStatement setKpiHourParameter(KpiHour kh, PreparedStatement pStmt, long hourId) throws SQLException {

        pStmt.setLong(1, hourId);
        pStmt.setInt(2, kh.getKpiYear());
        pStmt.setString(3, kh.getKpiQuarter());
        pStmt.setInt(4, kh.getKpiMonth());
        pStmt.setInt(5, kh.getKpiWeek());
        pStmt.setInt(6, kh.getKpiDay());
        pStmt.setInt(7, kh.getKpiHour());
        pStmt.setString(8, kh.getTimeString());

        return pStmt;
    }

    /**
     * An unknown schedule name yields an empty list. Period names that TimePeriodDAO cannot
     * resolve are skipped, and the list keeps the order of getTimePeriodNames.
     */
    public static List<TimePeriod> getShiftsFromScheduleName(String scheduleName) throws SQLException {

        List<TimePeriod> tpList = new ArrayList<TimePeriod>();

        try {

            Schedule sch = ScheduleManager.get(scheduleName);
            if (null != sch) {

                String[] tps = sch.getTimePeriodNames();
                for (String tp : tps) {
                    // select runs twice per name: once as the existence test, and again to get the
                    // object that is added.
                    if (TimePeriodDAO.select(tp) != null) {
                        tpList.add(TimePeriodDAO.select(tp));
                    }
                }
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }

        return tpList;
    }

    /**
     * Returns the ID of the first row matching both hour and TIMESTRING, or -1 when none exists.
     * With several matches, which one comes first depends on the database, since there is no ORDER
     * BY.
     */
    public static long getKpiHourId(String timeString, int hour) throws SQLException {
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        long hourId = -1;
        try {
            connection = XMIIDataSource.getConnection();

            String sql = "select ID from XMII_KPI_HOURS where KPI_HOUR = ? and TIMESTRING = ?";
            pStmt = connection.prepareStatement(sql);
            pStmt.setInt(1, hour);
            pStmt.setString(2, timeString);
            rs = pStmt.executeQuery();

            if (rs.next()) {
                hourId = rs.getLong(1);
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (ServiceLocatorException e) {
            LOG.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());
        } finally {
            {
                XMIIDataSource.close(connection, pStmt, rs);

            }
        }
        return hourId;
    }

    /**
     * Same lookup as getKpiHourId, but it reports only whether at least one matching row exists.
     * It opens and closes its own connection.
     */
    public static boolean hasKpiHour(String timeString, int kpiHour) throws SQLException {
        boolean hasKpiHor = false;
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            connection = XMIIDataSource.getConnection();

            String sql = "select ID from XMII_KPI_HOURS where KPI_HOUR = ? and TIMESTRING = ?";
            pStmt = connection.prepareStatement(sql);
            pStmt.setInt(1, kpiHour);
            pStmt.setString(2, timeString);
            rs = pStmt.executeQuery();

            if (rs.next()) {
                hasKpiHor = true;
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (ServiceLocatorException e) {
            LOG.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());
        } finally {
            {
                XMIIDataSource.close(connection, pStmt, rs);

            }
        }
        return hasKpiHor;
    }

    /**
     * Runs on the caller's connection, so no datasource lookup exception can arise and only
     * SQLException is handled. The connection stays open.
     */
    public static boolean hasKpiHour(String timeString, int kpiHour, Connection connection) throws SQLException {
        boolean hasKpiHor = false;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {

            String sql = "select ID from XMII_KPI_HOURS where KPI_HOUR = ? and TIMESTRING = ?";
            pStmt = connection.prepareStatement(sql);
            pStmt.setInt(1, kpiHour);
            pStmt.setString(2, timeString);
            rs = pStmt.executeQuery();

            if (rs.next()) {
                hasKpiHor = true;
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            {
                XMIIDataSource.close(null, pStmt, rs);

            }
        }
        return hasKpiHor;
    }

}
