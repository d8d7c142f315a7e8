/*
 * Reads and writes two scheduler tables over JDBC. In XMII_SCHED_STATUS, the EXPECTED_STATUS value
 * decides whether the scheduler counts as on; XMII_SCHED_HISTORY is a log of timestamped user and
 * status entries. Overloads that take a Connection use the caller's connection and close only
 * their own statements and result sets. The others borrow a connection from XMIIDataSource and
 * close it in finally. A failure to obtain a connection surfaces as an SQLException carrying the
 * locator's message, except in history inserts, which log errors and return.
 */
package com.sap.xmii.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CronManagerDAO {

	private static Logger LOG = new Logger(CronManagerDAO.class);

	/**
	 * Gets the overall status of the scheduler
	 */
	public static final boolean getSchedulerStatus() throws SQLException {
		boolean schedulerStatus = false;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			schedulerStatus = getSchedulerStatus(conn);
		}
		catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		}
		finally {
			XMIIDataSource.close(conn, pst, rs);
		}
		return schedulerStatus;
	}

	/**
	 * Gets the overall status of the scheduler
	 */
	public static final boolean getSchedulerStatus(Connection conn) throws SQLException {
		boolean schedulerStatus = false;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement( "SELECT EXPECTED_STATUS FROM XMII_SCHED_STATUS" );
			rs = pst.executeQuery();
			// Reads every row and keeps the last one's value: the result is true only if that row
			// holds 1, and an empty table gives false. Example: rows 1 then 0 give false.
			while (rs.next()) {
				int status = rs.getInt(1);
				schedulerStatus = (status == 1);
			}
		}
		finally {
			XMIIDataSource.close(null, pst, rs);
		}
		return schedulerStatus;
	}

	/**
	 * Checks to see if the scheduler status has any rows in the table
	 * @return true if it has a row, false otherwise
	 */
	public static final boolean hasSchedulerStatus(Connection conn) throws SQLException {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement( "SELECT EXPECTED_STATUS FROM XMII_SCHED_STATUS" );
			rs = pst.executeQuery();
			// Only the presence of a row matters; the stored value is not read.
			if(!rs.next()){
				return false;
			}
			return true;
		}
		finally {
			XMIIDataSource.close(null, pst, rs);
		}
	}

	/**
	 * Sets the overall status of the scheduler
	 */
	public static final void setSchedulerStatus(boolean status) throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Stopping deletes every row, so getSchedulerStatus then reads an empty table and
			// returns false. Starting writes 1: all existing rows are updated, or a single row is
			// inserted when the table is empty.
			if(!status) {
				// clean scheduler to stop it
				pst =   conn.prepareStatement( " DELETE FROM XMII_SCHED_STATUS ");
			} else {
				int targetStatus = 0;
				if(status){
					targetStatus = 1;
				}
				// Runs on the same connection; hasSchedulerStatus closes only its own statement
				// and result set, leaving conn open for the write below.
				boolean hasARow = hasSchedulerStatus(conn);
				if (hasARow) {
					// update which will start the scheduler if currently down
					pst =   conn.prepareStatement( " UPDATE XMII_SCHED_STATUS SET EXPECTED_STATUS = ? ");
				} else {
					// start the scheduler if no status exists
					pst =   conn.prepareStatement( " INSERT INTO XMII_SCHED_STATUS (EXPECTED_STATUS) VALUES (?) ");
				}
				pst.setInt(1, targetStatus);
			}
			pst.executeUpdate();
		}
		catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		}
		finally {
			XMIIDataSource.close(conn, pst);
		}
	}

	/**
	 * Errors, including a failed connection lookup, are logged and not thrown, so callers cannot
	 * tell whether the entry was written.
	 */
	public static final void addSchedulerHistoryEntry(String user, String status) {
		Connection conn = null;
		try {
			conn = XMIIDataSource.getConnection();
			addSchedulerHistoryEntry(conn, user, status);
		}
		catch (Exception e) {
			LOG.error("Could not add the scheduler history entry", e);
		}
		finally {
			XMIIDataSource.close(conn);
		}
	}

	public static final void addSchedulerHistoryEntry(Connection conn, String user, String status) {
		PreparedStatement pst = null;
		try {
			pst =   conn.prepareStatement( " insert into XMII_SCHED_HISTORY (HISTORY, CURRENTUSER, STATUS) "
					+ " values ( ?, ?, ? ) ");
			// The entry time comes from this JVM's clock at insert, not from the database.
			pst.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pst.setString(2, user);
			pst.setString(3, status);
			int rc = pst.executeUpdate();
			if(LOG.isDebugEnabled()) {
				LOG.debug(rc + " rows inserted for " + user + ", " + status);
			}
		}
		catch (Exception ex) {
			LOG.error("Could not add the scheduler history entry", ex);
		}
		finally {
			XMIIDataSource.close(null, pst);
		}
	}



	public static final List<SchedulerHistoryInfo> getSchedulerHistory(String user, Timestamp begin, Timestamp end) throws Exception {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		// A null or empty user drops the user filter, so entries for all users in the range come
		// back.
		boolean hasUser = !StringUtil.isNullOrEmpty(user);

		try {
			conn = XMIIDataSource.getConnection();

			// Both bounds are inclusive. The third placeholder exists only when the user clause is
			// appended, so it is bound under the same condition.
			StringBuilder builder = new StringBuilder("SELECT HISTORY, CURRENTUSER, STATUS FROM XMII_SCHED_HISTORY WHERE HISTORY >= ? AND HISTORY <= ? ");

			if (hasUser) {
				builder.append(" AND CURRENTUSER = ? ");
			}

			pst = conn.prepareStatement(builder.toString());

			pst.setTimestamp(1, begin);
			pst.setTimestamp(2, end);

			if (hasUser) {
				pst.setString(3, user);
			}

			rs = pst.executeQuery();

			List<SchedulerHistoryInfo> list = new ArrayList<SchedulerHistoryInfo>();

			while (rs.next()) {
				SchedulerHistoryInfo info = new SchedulerHistoryInfo();
				// Timestamps are returned as epoch milliseconds.
				info.setHistory(rs.getTimestamp("HISTORY").getTime());
				info.setUser(rs.getString("CURRENTUSER"));
				info.setStatus(rs.getString("STATUS"));

				list.add(info);
			}

			return list;
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		}
		finally {
			XMIIDataSource.close(conn, pst, rs);
		}
	}

	public static final void deleteSchedulerHistory(int days) throws SQLException {
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			conn = XMIIDataSource.getConnection();
			StringBuilder builder = new StringBuilder(" DELETE FROM XMII_SCHED_HISTORY ");

			// With days of zero or less, no WHERE clause is added and the whole history is
			// deleted.
			if(days > 0) {
				builder.append("WHERE HISTORY <= ? ");
			}

			pst = conn.prepareStatement(builder.toString());

			if (days > 0) {
				// The cutoff is now minus the given days by the local calendar; for example, days
				// 7 deletes every entry at or before this moment one week ago.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_YEAR, -1 * days);
				pst.setTimestamp(1, new Timestamp(cal.getTimeInMillis()));
			}

			pst.executeUpdate();
		}
		catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, "+e.getMessage());
		}
		finally {
			XMIIDataSource.close(conn, pst);
		}
	}
}
