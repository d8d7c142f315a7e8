/*
 * Reads, prunes and saves per-server statistics rows in the XMII_STATSSERVER table through JDBC,
 * using connections from XMIIDataSource. The range read and the delete pass their Calendar bounds
 * through DateUtils.clearCalendarTime before binding them. A single positional mapper turns each
 * row into a ServerStats. Saving locks any matching row inside a manual transaction and writes
 * back its combined counts, or else inserts a new row. Each method that opens a connection turns a
 * ServiceLocatorException into an SQLException and releases its JDBC resources in finally.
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

public class ServerStatsDAO {
	private static final Logger LOG = new Logger(ServerStatsDAO.class, LogCategory.MONITORING);

	
	/**
	 * Private because every member is static, so the class is only used through its static
	 * methods.
	 */
	private ServerStatsDAO() {		
	}
	
	/**
	 * Returns rows whose RecordedDate lies within the inclusive range, newest first and then by
	 * server name. Either bound may be null to leave that side open, and with both null every row
	 * is returned.
	 */
	protected static List<ServerStats> select(Calendar startDate, Calendar endDate) throws SQLException {
		ArrayList<ServerStats> list = new ArrayList<ServerStats>();
		Connection conn = null;
		PreparedStatement stmt = null;//NOPMD
		ResultSet rs = null;
		
		if (startDate != null) {
			DateUtils.clearCalendarTime(startDate);
		}
		if (endDate != null) {
			DateUtils.clearCalendarTime(endDate);
		}

		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT RecordedDate, ServerName, NumberOfHits, RowsReturned, TimeToRun, ErrorCount, CommErrors ");
			sql.append(  "FROM XMII_STATSSERVER ");
			// The clauses added here decide how many placeholders exist, so they must stay in step
			// with the index choices in the binding code below.
			if (startDate != null) {
				sql.append("WHERE RecordedDate >= ?");
				if (endDate != null) {
					sql.append("AND RecordedDate <= ?  ");
				}
			} else if (endDate != null) {
				sql.append("WHERE RecordedDate <= ?  ");
			}

			sql.append("ORDER BY RecordedDate DESC, ServerName");

			stmt = conn.prepareStatement(sql.toString());

			if (startDate != null) {
				stmt.setTimestamp(1, new Timestamp(startDate.getTimeInMillis()));
			}
			// Example: with startDate null and endDate set there is one placeholder, so endDate
			// binds at index 1. With both set, the start binds at 1 and the end at 2.
			if (startDate == null && endDate != null) {				
				stmt.setTimestamp(1, new Timestamp(endDate.getTimeInMillis()));				
			} else if (endDate != null){
				stmt.setTimestamp(2, new Timestamp(endDate.getTimeInMillis()));
			} 

			rs = stmt.executeQuery();

			while (rs.next()) {
				ServerStats stats = populate(rs);
				list.add(stats);
			}


		} catch (ServiceLocatorException e) {
			// The cause is logged in full, but the rethrown SQLException carries only its message,
			// so callers handle a single exception type.
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			// Runs on both success and failure, so the connection is handed back even when the
			// query throws.
			XMIIDataSource.close(conn, stmt, rs);
		}		
		return list;
	}

	/**
	 * Returns every row for one server, newest first. A name with no rows gives an empty list,
	 * never null.
	 */
	protected static List<ServerStats> select(String serverName) throws SQLException {
		ArrayList<ServerStats> list = new ArrayList<ServerStats>();
		Connection conn = null;
		PreparedStatement stmt = null;//NOPMD
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT RecordedDate, ServerName, NumberOfHits, RowsReturned, TimeToRun, ErrorCount, CommErrors ");
			sql.append(  "FROM XMII_STATSSERVER WHERE ServerName = ? ");
			sql.append("ORDER BY RecordedDate DESC");

			stmt = conn.prepareStatement(sql.toString());

			stmt.setString(1, serverName);
			rs = stmt.executeQuery();

			while (rs.next()) {
				ServerStats stats = populate(rs);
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
	 * Removes rows recorded strictly before the cleared cut-off. olderThan must not be null,
	 * because its time is read to bind the parameter.
	 */
	protected static void delete(Calendar olderThan) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;//NOPMD
		DateUtils.clearCalendarTime(olderThan);

		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("DELETE FROM XMII_STATSSERVER WHERE RecordedDate < ?");
			stmt.setTimestamp(1, new Timestamp(olderThan.getTimeInMillis()));
			stmt.executeUpdate();
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Used to save the ServerStats; it will update an existing record if one is returned, 
	 * otherwise it will create a new one.  The recordedTime is taken from the stats.
	 * 
	 * @param stats the statistics to save
	 * @return the updated statistics, or null if a new record was created
	 * @throws SQLException
	 */
	protected static ServerStats save(ServerStats stats) throws SQLException {
		return(save(stats.getRecordedTimeInMillis(), stats.getServerName(), stats.getNumberHits(), stats.getRowsReturned(), stats.getTimeToRun(), stats.getErrorCount(), stats.getCommunicationErrorCount()));
	}
	
	/**
	 * Upsert keyed on the exact RecordedDate timestamp and server name. For an existing row, the
	 * passed counts are handed to that row's add. The UPDATE then writes back whatever the getters
	 * return, while a new row stores the passed counts as given.
	 */
	protected static ServerStats save(
								long requestTime, 
								String serverName,
								long numberOfHits, 
								long rowsReturned,
								long timeToRun, 
								long errorCount,
								long communicationErrors
			) throws SQLException {
		ServerStats stats = null;

		Connection conn = null;
		PreparedStatement stmt = null;//NOPMD
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();

			// With auto-commit off, the FOR UPDATE lock taken by the select is held until commit.
			// This makes a concurrent save of the same existing row wait until this one has
			// written its totals.
			conn.setAutoCommit(false);

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT RecordedDate, ServerName, NumberOfHits, RowsReturned, TimeToRun, ErrorCount, CommErrors ");
			sql.append(  "FROM XMII_STATSSERVER WHERE RecordedDate = ? AND ServerName = ? FOR UPDATE");

			stmt = conn.prepareStatement(sql.toString());

			stmt.setTimestamp(1, new Timestamp(requestTime));
			stmt.setString(2, serverName);

			rs = stmt.executeQuery();

			// A returned row means a record already exists for this timestamp and server.
			// Otherwise nothing matched and the insert branch runs.
			if (rs.next()) {
				stats = populate(rs);
				stats.add(
						numberOfHits, 
						rowsReturned, 
						timeToRun, 
						errorCount,
						communicationErrors
				);

				// The select statement is closed before stmt is reassigned, and only the last
				// statement is closed in finally.
				rs.close();
				stmt.close();
				stmt = conn.prepareStatement("UPDATE XMII_STATSSERVER SET NumberOfHits = ?, RowsReturned = ?, TimeToRun = ?, ErrorCount = ?, CommErrors = ? WHERE RecordedDate = ? AND ServerName = ?");				
				stmt.setLong(1, stats.getNumberHits());
				stmt.setLong(2, stats.getRowsReturned());
				stmt.setLong(3, stats.getTimeToRun());
				stmt.setLong(4, stats.getErrorCount());
				stmt.setLong(5, stats.getCommunicationErrorCount());
				stmt.setTimestamp(6, new Timestamp(requestTime));
				stmt.setString(7, serverName);
				stmt.executeUpdate();
			} else {
				rs.close();
				stmt.close();
				stmt = conn.prepareStatement("INSERT INTO XMII_STATSSERVER (RecordedDate, ServerName, NumberOfHits, RowsReturned, TimeToRun, ErrorCount, CommErrors) VALUES (?,?,?,?,?,?,?)");
				stmt.setTimestamp(1, new Timestamp(requestTime));
				stmt.setString(2, serverName);
				stmt.setLong(3, numberOfHits);
				stmt.setLong(4, rowsReturned);
				stmt.setLong(5, timeToRun);
				stmt.setLong(6, errorCount);
				stmt.setLong(7, communicationErrors);
				stmt.executeUpdate();
			}

			// Commit makes the update or insert permanent and ends the transaction that holds the
			// row lock.
			conn.commit();
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			// Rolling back on any SQL failure discards the work done in this transaction before
			// the exception is rethrown unchanged.
			conn.rollback();
			throw e; 
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		return stats;
	}

	
	/**
	 * Reads columns by position, so each select in this class must list RecordedDate, ServerName,
	 * NumberOfHits, RowsReturned, TimeToRun, ErrorCount, CommErrors in exactly that order.
	 */
	private static ServerStats populate(ResultSet rs) throws SQLException {
		ServerStats stats = new ServerStats();

		int p = 1;		

		stats.setRecordedTime(rs.getTimestamp(p++));
		stats.setServerName(rs.getString(p++));
		stats.setNumberHits(rs.getLong(p++));
		stats.setRowsReturned(rs.getLong(p++));
		stats.setTimeToRun(rs.getLong(p++));
		stats.setErrorCount(rs.getLong(p++));
		stats.setCommunicationErrorCount(rs.getLong(p++));
		
		return stats;
	}	

}
