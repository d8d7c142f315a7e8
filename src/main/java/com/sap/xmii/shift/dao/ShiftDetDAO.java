/*
 * Inserts expanded shift rows into XMII_SHIFT_DET and deletes them by pattern id. Both create
 * methods prepare one INSERT with createShiftDetQuery, then for each ShiftDet draw a new id from
 * the shift-det sequence, bind it with setShiftDetParameter, and either queue it in a batch or run
 * it at once, depending on whether the connection supports batch updates. createShiftDets gets its
 * own connection and runs under a JTA transaction; createShiftDetsConsistTran and
 * deleteShiftDetsByPatternId work on a caller's connection and leave commit, rollback and closing
 * that connection to the caller.
 */
package com.sap.xmii.shift.dao;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.dao.MDODBUtils;
import com.sap.xmii.shift.ShiftDet;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class ShiftDetDAO {
    private static Logger LOG = new Logger(ShiftDetDAO.class);

    // ###SHIFT-DET
    /**
     * Create a list of shiftDets to expand one shift rule
     *
     * @param sdList
     * @return count of sd records created
     * @throws SQLException
     */
    public static int createShiftDets(List<ShiftDet> sdList) throws SQLException {
        int count = 0;
        boolean batchProcessing = true;

        Connection conn = null;
        PreparedStatement pStmt = null;

        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // When the driver lacks batch support each row is executed inside the loop and the
            // final executeBatch is skipped.
            batchProcessing = MDODBUtils.checkIfConnectionSupportsBatchUpdates(conn);
            pStmt = createShiftDetQuery(conn);
            // An empty list inserts nothing, still commits and returns 0; for three ShiftDets
            // three sequence values are drawn and count ends at 3, counted per row queued rather
            // than taken from the database's update counts.
            for (ShiftDet sd : sdList) {
                // next shift det id
                long sdId = SequenceDAO.next(conn, SequenceDAO.SHIFTDETID_SEQUENCE);
                pStmt = setShiftDetParameter(sd, pStmt, sdId);
                if (batchProcessing) {
                    pStmt.addBatch();
                } else {
                    pStmt.executeUpdate();
                }

                count++;
            }
            if (batchProcessing)
                pStmt.executeBatch();
            // Commit comes after executeBatch so the queued rows are sent before the transaction
            // ends; any SQLException raised earlier leads to trans.rollback instead.
            trans.commit();
        } catch (ServiceLocatorException e) {
            trans.rollback();
            LOG.error("Unable to connect to datasource, " + e.getMessage());
            // The ServiceLocatorException is turned into an SQLException so callers handle one
            // exception type.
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
     * Consistently create a list of shiftDets to expand one shift rule
     *
     * @param sdList
     * @param conn
     * @return count of sd records created
     * @throws SQLException
     */
    public static int createShiftDetsConsistTran(List<ShiftDet> sdList, Connection conn) throws SQLException {
        int count = 0;
        boolean batchProcessing = true;

        PreparedStatement pStmt = null;
        try {
            batchProcessing = MDODBUtils.checkIfConnectionSupportsBatchUpdates(conn);
            pStmt = createShiftDetQuery(conn);
            for (ShiftDet sd : sdList) {
                // next shift det id
                long sdId = SequenceDAO.next(conn, SequenceDAO.SHIFTDETID_SEQUENCE);
                pStmt = setShiftDetParameter(sd, pStmt, sdId);
                if (batchProcessing) {
                    pStmt.addBatch();
                } else {
                    pStmt.executeUpdate();
                }

                count++;
            }
            if (batchProcessing)
                pStmt.executeBatch();
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            // Null is passed in place of the connection so the caller's connection is not handed
            // to close and stays the caller's to manage.
            XMIIDataSource.close(null, pStmt);
        }
        return count;

    }

    public static PreparedStatement createShiftDetQuery(Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        String query = "INSERT INTO XMII_SHIFT_DET (ID, PATTERNID, PATTERNNAME, SCHEDULENAME, HOURID, SHIFTYEAR, SHIFTQUARTER, "
                + "SHIFTMONTH, SHIFTWEEK, SHIFTDAY, SHIFTHOUR, SHIFTNAME) VALUES (?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pStmt = conn.prepareStatement(query);
        return pStmt;
    }

    /**
     * Parameter indexes follow the column list in createShiftDetQuery, so adding or reordering a
     * column means changing both; the same statement is returned so it can be bound again for the
     * next row.
     */
    public static PreparedStatement setShiftDetParameter(ShiftDet sd, PreparedStatement pStmt, long sdId)
                                                                                                              throws SQLException {

        pStmt.setLong(1, sdId);
        pStmt.setLong(2, sd.getPatternId());
        pStmt.setString(3, sd.getPatternName());
        pStmt.setString(4, sd.getScheduleName());
        pStmt.setLong(5, sd.getHourId());
        pStmt.setInt(6, sd.getShiftYear());
        pStmt.setString(7, sd.getShiftQuarter());
        pStmt.setInt(8, sd.getShiftMonth());
        pStmt.setInt(9, sd.getShiftWeek());
        pStmt.setInt(10, sd.getShiftDay());
        pStmt.setInt(11, sd.getShiftHour());
        pStmt.setString(12, sd.getShiftName());

        return pStmt;
    }

    /**
     * Returns how many rows matched patternId, 0 when none did.
     */
    public static int deleteShiftDetsByPatternId(long patternId, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;
        int count;

        try {
            String query = "DELETE FROM XMII_SHIFT_DET WHERE PATTERNID = ?";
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
}
