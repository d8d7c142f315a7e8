/*
 * Reads, prunes and accumulates per-user request statistics in the XMII_STATSUSER table, where
 * rows are keyed by recorded date and username. Each method gets a connection from XMIIDataSource
 * and closes it in finally. A ServiceLocatorException raised while getting the connection is
 * logged and rethrown as an SQLException. The date-based select and the delete pass their Calendar
 * arguments through DateUtils.clearCalendarTime before binding them. save either merges counts
 * into an existing row or inserts a new one within a single transaction, and populate maps the
 * four selected columns into a UserStats.
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.LogCategory;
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

public class UserStatsDAO {

	private static final Logger LOG = new Logger(UserStatsDAO.class, LogCategory.MONITORING);

	/**
	 * Private constructor: the class offers only static methods and is never instantiated.
	 */
	private UserStatsDAO() {}
	
	protected static List<UserStats> select(Calendar startDate, Calendar endDate) throws SQLException {
		ArrayList<UserStats> list = new ArrayList<UserStats>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		if (startDate != null)
			DateUtils.clearCalendarTime(startDate);
		if (endDate != null)
			DateUtils.clearCalendarTime(endDate);
		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT RecordedDate, Username, NumberRequests, RowsReturned ").append(
					"FROM XMII_STATSUSER ");
				// The filter uses whichever bounds are given; with both null there is no WHERE
				// clause and every row is returned.
				if (startDate != null) {
					sql.append("WHERE RecordedDate >= ?");
					if (endDate != null)
						sql.append("AND RecordedDate <= ?  ");
				} else if (endDate != null) {
					sql.append("WHERE RecordedDate <= ?  ");
				}
			// Newest dates come first, and rows with the same date are ordered by username.
			sql.append("ORDER BY RecordedDate DESC, Username");
			stmt = conn.prepareStatement(sql.toString());
			// Parameter indices follow the bounds that were appended: the start bound is always
			// index 1, and the end bound is index 2 only when a start bound precedes it.
			if (startDate != null)
				stmt.setTimestamp(1, new Timestamp(startDate.getTimeInMillis()));
			// Example: with startDate null and endDate set, the SQL holds a single placeholder, so
			// endDate binds to index 1.
			if (startDate == null && endDate != null)
				stmt.setTimestamp(1, new Timestamp(endDate.getTimeInMillis()));
			else if (endDate != null)
				stmt.setTimestamp(2, new Timestamp(endDate.getTimeInMillis()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserStats stats = populate(rs);
				list.add(stats);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return list;
	}

	/**
	 * Matches the username exactly and applies no date filter, returning every recorded date for
	 * that user, newest first.
	 */
	protected static List<UserStats> select(String username) throws SQLException {
		ArrayList<UserStats> list = new ArrayList<UserStats>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT RecordedDate, Username, NumberRequests, RowsReturned ").append(
					"FROM XMII_STATSUSER WHERE Username = ? ").append("ORDER BY RecordedDate DESC");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, username);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserStats stats = populate(rs);
				list.add(stats);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return list;
	}

	protected static void delete(Calendar olderThan) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		// The comparison is strict, so the cutoff is exclusive: rows recorded at the cutoff value
		// itself are kept.
		DateUtils.clearCalendarTime(olderThan);
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("DELETE FROM XMII_STATSUSER " + 
						"WHERE RecordedDate < ?");
			stmt.setTimestamp(1, new Timestamp(olderThan.getTimeInMillis()));
			stmt.executeUpdate();
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	protected static UserStats save(UserStats stats) throws SQLException {
		return save(stats.getRecordedTimeInMillis(), stats.getUsername(), stats.getNumberRequests(), stats.getRowsReturned());
	}

	/**
	 * The row key is the exact requestTime millisecond plus username, and save applies no
	 * truncation, so the same row is hit only when callers pass identical timestamps.
	 */
	protected static UserStats save(long requestTime, String username, long numberRequests, long rowsReturned) throws SQLException {
		UserStats stats = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Autocommit is turned off so the row lock from SELECT ... FOR UPDATE lasts until
			// commit or rollback, keeping the read and the write-back atomic.
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT RecordedDate, Username, NumberRequests, RowsReturned ").append(
					"FROM XMII_STATSUSER WHERE RecordedDate = ? AND Username = ? ")
					.append("FOR UPDATE");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setTimestamp(1, new Timestamp(requestTime));
			stmt.setString(2, username);
			rs = stmt.executeQuery();
			// When the row exists, the new counts are merged into the stored ones through
			// UserStats.add, and the merged totals are written back.
			if (rs.next()) {
				stats = populate(rs);
				stats.add(numberRequests, rowsReturned);
				// The first statement is closed before stmt is reassigned; only the last one is
				// closed in finally.
				rs.close();
				stmt.close();
				stmt = conn.prepareStatement("UPDATE XMII_STATSUSER " + 
						"SET NumberRequests = ?, RowsReturned = ? " + 
						"WHERE RecordedDate = ? AND Username = ?");
				stmt.setLong(1, stats.getNumberRequests());
				stmt.setLong(2, stats.getRowsReturned());
				stmt.setTimestamp(3, new Timestamp(requestTime));
				stmt.setString(4, username);
				stmt.executeUpdate();
			} else {
				rs.close();
				stmt.close();
				stmt = conn.prepareStatement("INSERT INTO XMII_STATSUSER " + 
							"(RecordedDate, Username, NumberRequests, RowsReturned) VALUES (?,?,?,?)");
				stmt.setTimestamp(1, new Timestamp(requestTime));
				stmt.setString(2, username);
				stmt.setLong(3, numberRequests);
				stmt.setLong(4, rowsReturned);
				stmt.executeUpdate();
			}
			conn.commit();
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			// A failure in the select, update or insert undoes the transaction before the
			// exception propagates.
			conn.rollback();
			throw e;
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		// Returns the merged stats after an update, or null after an insert.
		return stats;
	}

	/**
	 * Column positions 1 to 4 must match the order of the SELECT lists used above.
	 */
	private static UserStats populate(ResultSet rs) throws SQLException {
		UserStats stats = new UserStats();
		int p = 1;
		stats.setRecordedTime(rs.getTimestamp(p++));
		stats.setUsername(rs.getString(p++));
		stats.setNumberRequests(rs.getLong(p++));
		stats.setRowsReturned(rs.getLong(p++));
		return stats;
	}
}
