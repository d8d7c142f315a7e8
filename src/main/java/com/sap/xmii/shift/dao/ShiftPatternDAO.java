/*
 * Stores, reads, updates and deletes shift patterns in XMII_SHIFT_PATTERN, a table of id, pattern
 * name and description. Inserts go through createShiftPatternQuery and setShiftPatternParameter
 * with a new id from the shift-pattern sequence; every read maps rows through wrapShiftPattern,
 * which relies on the SELECT listing ID, PATTERNNAME, DESCRIPTION in that order. Methods without a
 * Connection parameter obtain their own from XMIIDataSource, some under a JTA transaction; those
 * that take one run on the caller's connection and leave its transaction and closing to the
 * caller, so they can be combined with ShiftDetDAO calls in one unit of work.
 */
package com.sap.xmii.shift.dao;

import com.sap.sql.NativeSQLAccess;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.shift.ShiftPattern;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShiftPatternDAO {

    private static Logger LOG = new Logger(ShiftPatternDAO.class);

    /**
     * Create a shift rule
     * 
     * @param sp
     * @return shiftPatternId
     * @throws SQLException
     */
    public static long createShiftRule(ShiftPattern sp) throws SQLException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        JTAHandler trans = new JTAHandler();
        try {
            // The new id is drawn inside the transaction and returned only once commit has
            // returned; on an SQLException rollback runs and the error is rethrown, so no id is
            // handed back in that case.
            trans.begin();
           
            conn = XMIIDataSource.getConnection();
            pStmt = createShiftPatternQuery(conn);
            long shiftPatternId = SequenceDAO.next(conn, SequenceDAO.SHIFTPATTERNID_SEQUENCE);
            pStmt = setShiftPatternParameter(sp, pStmt, shiftPatternId);
            pStmt.executeUpdate();
            trans.commit();
            return shiftPatternId;
        } catch (ServiceLocatorException e) {
            trans.rollback();
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {
            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
    }

    /**
     * Create a shift rule with transaction consistency
     * @param sp
     * @param conn
     * @return shift pattern id
     * @throws SQLException
     */
    public static long createShiftRule(ShiftPattern sp, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        try {
            // No commit or rollback is issued here; that is left to whoever owns conn.
            pStmt = createShiftPatternQuery(conn);
            // get next shift pattern id
            long shiftPatternId = SequenceDAO.next(conn, SequenceDAO.SHIFTPATTERNID_SEQUENCE);
            pStmt = setShiftPatternParameter(sp, pStmt, shiftPatternId);
            pStmt.executeUpdate();
            return shiftPatternId;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }
    }

    private static PreparedStatement createShiftPatternQuery(Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        String query = "INSERT INTO XMII_SHIFT_PATTERN (ID,PATTERNNAME, DESCRIPTION) "
                       + "VALUES (?, ?, ?)";
        pStmt = conn.prepareStatement(query);
        return pStmt;
    }

    private static PreparedStatement setShiftPatternParameter(ShiftPattern sp, PreparedStatement pStmt,
                                                              long shiftPatternId) throws SQLException {
        pStmt.setLong(1, shiftPatternId);
        pStmt.setString(2, sp.getPatternName());

        // Real Null for missing String values
        if (!"".equals(sp.getDescription()) && sp.getDescription() != null) {
            pStmt.setString(3, sp.getDescription());
        } else {
            pStmt.setString(3, null);
        }

        return pStmt;
    }

    /**
     * Returns null when no row has this id. Any non-SQL exception, such as a failure to get a
     * connection or a NullPointerException from unboxing a null id, is logged and rethrown as
     * SQLException.
     */
    public static ShiftPattern getShiftPatternById(Long shiftPatternId) throws SQLException {
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        ShiftPattern sp = null;

        try {
            connection = XMIIDataSource.getConnection();
            String sql = "select ID, PATTERNNAME, DESCRIPTION from XMII_SHIFT_PATTERN where ID = ? ";
            pStmt = connection.prepareStatement(sql);
            pStmt.setLong(1, shiftPatternId);
            rs = pStmt.executeQuery();
            if (rs.next()) {
                sp = wrapShiftPattern(rs);
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());

        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
        return sp;
    }

    /**
     * Retrieve shiftPattern information by shiftPatternId
     * 
     * @param shiftPatternId
     * @return ShiftPattern
     * @throws SQLException
     */
    public static ShiftPattern getShiftPatternById(Long shiftPatternId, Connection connection) throws SQLException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        ShiftPattern sp = null;

        try {

            String sql = "select ID, PATTERNNAME, DESCRIPTION from XMII_SHIFT_PATTERN where ID = ? ";
            pStmt = connection.prepareStatement(sql);
            pStmt.setLong(1, shiftPatternId);
            rs = pStmt.executeQuery();
            if (rs.next()) {
                sp = wrapShiftPattern(rs);
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());

        } finally {
            // Passing null for the connection keeps the caller's connection out of the close call.
            XMIIDataSource.close(null, pStmt, rs);
        }
        return sp;
    }

    public static ShiftPattern getShiftPatternByName(String patternName) throws SQLException {
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        ShiftPattern sp = null;

        try {
            connection = XMIIDataSource.getConnection();
            // LIKE treats any % or _ in patternName as wildcards and the match follows the
            // database's case rules; when several rows match, only the first one the database
            // returns is used.
            String sql = "select ID, PATTERNNAME, DESCRIPTION from XMII_SHIFT_PATTERN where PATTERNNAME like ? ";
            pStmt = connection.prepareStatement(sql);
            pStmt.setString(1, patternName);
            rs = pStmt.executeQuery();
            if (rs.next()) {
                sp = wrapShiftPattern(rs);
            }
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());

        } finally {
            XMIIDataSource.close(connection, pStmt, rs);
        }
        return sp;
    }

    private static ShiftPattern wrapShiftPattern(ResultSet rs) throws SQLException {
        int count = 0;
        ShiftPattern sp = new ShiftPattern();
        // The pre-increment yields indexes 1, 2, 3 for id, name and description; inserting a
        // column into a SELECT shifts every later read.
        sp.setId(rs.getLong(++count));
        sp.setPatternName(rs.getString(++count));
        sp.setDescription(rs.getString(++count));

        return sp;
    }

    /**
     * Deletes only the pattern row and returns the rows deleted, 0 when the id is unknown; detail
     * rows with this PATTERNID are handled by ShiftDetDAO.deleteShiftDetsByPatternId.
     */
    public static long deleteShiftPatternById(Long shiftPatternId, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        long count;

        try {
            String query = "DELETE FROM XMII_SHIFT_PATTERN WHERE ID = ?";
            pStmt = conn.prepareStatement(query);
            pStmt.setLong(1, shiftPatternId);
            count = pStmt.executeUpdate();

        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(null, pStmt);
        }
        return count;
    }

    public static List<ShiftPattern> getAllShiftPattern() throws SQLException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pStmt = null;

        JTAHandler trans = new JTAHandler();

        // An empty table gives an empty list, never null; patterns come back sorted by name
        // ascending.
        List<ShiftPattern> spList = new ArrayList<ShiftPattern>();

        try {
            // The read-only query still runs under the JTA transaction, which is committed after
            // all rows are mapped.
            trans.begin();
            conn = XMIIDataSource.getConnection();
            String query = "SELECT ID, PATTERNNAME, DESCRIPTION from XMII_SHIFT_PATTERN ORDER BY PATTERNNAME ASC ";
            pStmt = conn.prepareStatement(query);

            rs = pStmt.executeQuery();
            while (rs.next()) {

                spList.add(wrapShiftPattern(rs));
            }
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e) {

            trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
        return spList;
    }

    /**
     * Overwrites both name and description of the row with sp.getId(); the return is the count of
     * rows changed, 0 when no row has that id.
     */
    public static long updateShiftPattern(ShiftPattern sp, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        int count = 0;

        try {
            String query = "UPDATE XMII_SHIFT_PATTERN SET PATTERNNAME = ?," + "DESCRIPTION = ? WHERE ID=?";

            pStmt = conn.prepareStatement(query);
            pStmt.setString(1, sp.getPatternName());

            // Real Null for missing String values
            if (!"".equals(sp.getDescription()) && sp.getDescription() != null) {
                pStmt.setString(2, sp.getDescription());
            } else {
                pStmt.setString(2, null);
            }

            pStmt.setLong(3, sp.getId());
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
     * Check the pattern name duplicates except the one with its patternID
     */
    public static boolean checkPatternNameExisted(String patternName, Long patternId) throws SQLException {
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            connection = XMIIDataSource.getConnection();
            // Comparing upper-cased values makes the check case-insensitive, and excluding the
            // row's own ID lets a pattern keep its current name on update. Example: checking "Day
            // Shift" with id 5 returns true if row 7 is named "DAY SHIFT", and false if only row 5
            // has that name.
            String sql = "select ID, PATTERNNAME, DESCRIPTION from XMII_SHIFT_PATTERN where upper(PATTERNNAME) = ? and ID !=?";            
            pStmt = NativeSQLAccess.prepareNativeStatement(connection, sql);
            // Locale.ENGLISH keeps the Java-side upper-casing independent of the default locale. A
            // null patternName or patternId throws NullPointerException here, which the generic
            // catch rethrows as SQLException.
            pStmt.setString(1, patternName.toUpperCase(Locale.ENGLISH));
            pStmt.setLong(2, patternId);
            rs = pStmt.executeQuery();
            // Only existence matters, so the first row is enough and its columns are never read.
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());

        } finally {
            XMIIDataSource.close(connection, pStmt, rs);            
        }       
    }
    
}
