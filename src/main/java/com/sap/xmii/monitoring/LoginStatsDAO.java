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

/**
 * LoginStatsDAO
 * 
 * DAO class to access and save login stats
 */
public class LoginStatsDAO
{
	private static final Logger LOG = new Logger( LoginStatsDAO.class, LogCategory.MONITORING );
	
	/**
	 * Cannot be instantiated
	 */
	private LoginStatsDAO() { }
	
	/**
	 * Entry point for the Dao.  It will return the login stats for a particular
	 * user (all records).
	 * 
	 * @param username The account username where we should select the stats
	 * @return A list of the Login stats for the specified user
	 * @throws SQLException when there are any sql issues
	 */
	protected static List<LoginStats> select( String username ) throws SQLException
	{
		ArrayList<LoginStats> list = new ArrayList<LoginStats>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			StringBuffer sql = new StringBuffer();
			// Column order must match populate, which reads by position.
			sql.append( "SELECT RecordedDate, Username, LoginCount ");
			sql.append( "FROM XMII_STATSLOGIN WHERE Username = ? ");
			sql.append( "ORDER BY RecordedDate DESC" );
			stmt = conn.prepareStatement( sql.toString() );
			stmt.setString( 1, username );
			rs = stmt.executeQuery();
			while (rs.next()) {
				LoginStats stats = populate( rs );
				list.add( stats );
			}
		} catch (ServiceLocatorException e) {
			LOG.error( "Unable to connect to datasource ", e );
			throw new SQLException( "Unable to connect to datasource, " + e.getMessage() );
		} finally {
			XMIIDataSource.close( conn, stmt, rs );
		}
		return list;
	}
	
	/**
	 * Entry point for the Dao.  It will return the per-user login stats for
	 * the given date range.
	 * 
	 * @param startDate The starting date range.  You should pass this in without the time component
	 * @param endDate The ending date range.  You should pass this in without the time component
	 * @return A list of login stats between startDate and endDate
	 * @throws SQLException when there are any SQL issues
	 */
	protected static List<LoginStats> select( Calendar startDate, Calendar endDate ) throws SQLException
	{
		ArrayList<LoginStats> list = new ArrayList<LoginStats>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The caller's calendars are truncated in place. Both bounds are inclusive. Stored dates
		// are day-truncated, so an end of March 3 still matches March 3 rows stamped at midnight.
		DateUtils.clearCalendarTime( startDate );
		DateUtils.clearCalendarTime( endDate );
		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer sql = new StringBuffer();
			sql.append( "SELECT RecordedDate, Username, LoginCount " );
			sql.append( "FROM XMII_STATSLOGIN WHERE RecordedDate >= ? AND RecordedDate <= ? " );
			sql.append( "ORDER BY RecordedDate DESC, Username" );
			stmt = conn.prepareStatement( sql.toString() );
			stmt.setTimestamp( 1, new Timestamp( startDate.getTimeInMillis() ) );
			stmt.setTimestamp( 2, new Timestamp( endDate.getTimeInMillis() ) );
			rs = stmt.executeQuery();
			while (rs.next()) {
				LoginStats stats = populate( rs );
				list.add( stats );
			}
		} catch (ServiceLocatorException e) {
			LOG.error( "Unable to connect to datasource ", e );
			throw new SQLException( "Unable to connect to datasource, " + e.getMessage() );
		} finally {
			XMIIDataSource.close( conn, stmt, rs );
		}
		return list;
	}
	
	/**
	 * Entry point for the Dao.  It will return the login stats for given daterange
	 * aggregated for all users per date.
	 * 
	 * @param startDate The starting date range.  You should pass this in without the time component
	 * @param endDate The ending date range.  You should pass this in without the time component
	 * @return A list of aggregated login stats between startDate and endDate
	 * @throws SQLException when there are any SQL issues
	 */
	protected static List<LoginSummary> selectSummary( Calendar startDate, Calendar endDate ) throws SQLException
	{
		ArrayList<LoginSummary> list = new ArrayList<LoginSummary>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DateUtils.clearCalendarTime( startDate );
		DateUtils.clearCalendarTime( endDate );
		try {
			conn = XMIIDataSource.getConnection();

			StringBuffer sql = new StringBuffer();
			// One row per day holding the sum over all users.
			sql.append( "SELECT RecordedDate, SUM(LoginCount) " );
			sql.append( "FROM XMII_STATSLOGIN WHERE RecordedDate >= ? AND RecordedDate <= ? " );
			sql.append( "GROUP BY RecordedDate " );
			sql.append( "ORDER BY RecordedDate DESC" );
			stmt = conn.prepareStatement( sql.toString() );
			stmt.setTimestamp( 1, new Timestamp( startDate.getTimeInMillis() ) );
			stmt.setTimestamp( 2, new Timestamp( endDate.getTimeInMillis() ) );
			rs = stmt.executeQuery();
			while (rs.next()) {
				LoginSummary summary = new LoginSummary();
				summary.setRecordedTime( rs.getTimestamp( 1 ) );
				summary.setTotalLogins( rs.getLong( 2 ) );
				list.add( summary );
			}
		} catch (ServiceLocatorException e) {
			LOG.error( "Unable to connect to datasource ", e );
			throw new SQLException( "Unable to connect to datasource, " + e.getMessage() );
		} finally {
			XMIIDataSource.close( conn, stmt, rs );
		}
		return list;
	}
	
	/**
	 * Deletes records that are older than the date specified
	 * @param olderThan The stats are deleted for all records in table that are older than this date
	 * @throws SQLException when there is a problem deleting
	 */
	protected static void delete( Calendar olderThan ) throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		// Strictly older: with olderThan on March 3, rows from March 2 and earlier are removed and
		// March 3 is kept.
		DateUtils.clearCalendarTime( olderThan );
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement( "DELETE FROM XMII_STATSLOGIN WHERE RecordedDate < ?" );
			stmt.setTimestamp( 1, new Timestamp( olderThan.getTimeInMillis() ) );
			stmt.executeUpdate();
		} catch (ServiceLocatorException e) {
			LOG.error( "Unable to connect to datasource ", e );
			throw new SQLException( "Unable to connect to datasource, " + e.getMessage() );
		} finally {
			XMIIDataSource.close( conn, stmt );
		}
	}
	
	/**
	 * Will save the LoginStats passed in
	 * @param stats The LoginStats to save
	 * @return the Object that was saved
	 * @throws SQLException when there are issues storing the data
	 */
	protected static LoginStats save( LoginStats stats ) throws SQLException
	{
		// Returns null when a new row was inserted, and the updated stats when an existing row was
		// found.
		return save( stats.getRecordedTimeInMillis(), stats.getUsername(), stats.getTotalLogins() );
	}
	
	/**
	 * Generates sql and saves the login stats
	 * will save or update.
	 * 
	 * NOTE: When updating the total logins will be incremented by 'count'
	 * 
	 * @param requestTime The date when the logins occured
	 * @param username The account that was used to login
	 * @param count The total number of logins that should be added to the count
	 * @return The updated Object, or null when a new record was inserted.
	 * @throws SQLException when there are issues storing the data.
	 */
	protected static LoginStats save( long requestTime, String username, long count ) throws SQLException
	{
		LoginStats stats = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Auto-commit is off so the lock taken by FOR UPDATE lasts until commit or rollback.
			conn.setAutoCommit( false );
			StringBuffer sql = new StringBuffer();
			sql.append( "SELECT RecordedDate, Username, LoginCount ");
			sql.append( "FROM XMII_STATSLOGIN WHERE RecordedDate = ? AND Username = ? FOR UPDATE" );
			stmt = conn.prepareStatement( sql.toString() );
			// The time must be midnight-truncated, as LoginStats provides, or it will not equal
			// any stored RecordedDate.
			stmt.setTimestamp( 1, new Timestamp( requestTime ) );
			stmt.setString( 2, username );
			rs = stmt.executeQuery();
			// For an existing row, count is added to the stored total: a stored 5 plus a count of
			// 3 writes 8.
			if (rs.next()) {
				stats = populate( rs );
				stats.add( count );
				rs.close();
				stmt.close();
				stmt = conn.prepareStatement( "UPDATE XMII_STATSLOGIN SET LoginCount = ? WHERE RecordedDate = ? AND Username = ?" );
				stmt.setLong( 1, stats.getTotalLogins() );
				stmt.setTimestamp( 2, new Timestamp( requestTime ) );
				stmt.setString( 3, username );
				stmt.executeUpdate();
			} else {
				rs.close();
				stmt.close();
				stmt = conn.prepareStatement( "INSERT INTO XMII_STATSLOGIN (RecordedDate, Username, LoginCount) VALUES (?,?,?)" );
				stmt.setTimestamp( 1, new Timestamp( requestTime ) );
				stmt.setString( 2, username );
				stmt.setLong( 3, count );
				stmt.executeUpdate();
			}
			conn.commit();
		} catch (ServiceLocatorException e) {
			LOG.error( "Unable to connect to datasource ", e );
			throw new SQLException( "Unable to connect to datasource, " + e.getMessage() );
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			XMIIDataSource.close( conn, stmt, rs );
		}
		return stats;
	}
		

	/**
	 * Helper method to populate LoginStats data from result set.
	 * 
	 * @param rs The ResultSet that contains LoginStats data
	 * @return A new LoginStats Object
	 * @throws SQLException when there are issues accessing the result set
	 */
	private static LoginStats populate( ResultSet rs ) throws SQLException {
		// Reads by position in the column order RecordedDate, Username, LoginCount.
		LoginStats stats = new LoginStats();
		int p = 1; // column index
		stats.setRecordedTime( rs.getTimestamp( p++ ) );
		stats.setUsername( rs.getString( p++ ) );
		stats.setTotalLogins( rs.getLong( p++ ) );
		return stats;
	}
}
