/*
 * Holds one user's request count and returned-row count for a single recorded day, the unit that
 * UserStatsDAO reads from and writes to XMII_STATSUSER. The day is kept as epoch milliseconds, and
 * every setter or constructor that takes a date first passes it through DateUtils clearing, so all
 * stats for the same day share one key. Counters start at zero and grow through add.
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class UserStats implements IStats {

	private static final long serialVersionUID = 3198493269959922594L;

	/**
	 * Stays 0 when the no-arg constructor is used, until setRecordedTime is called.
	 */
	private long recordedTimeInMillis;
	
	private String username;
	
	private long numberRequests = 0;
	
	private long rowsReturned = 0;

	/**
	 * Used by UserStatsDAO.populate, which fills every field through the setters right after
	 * construction.
	 */
	public UserStats() {}

	public UserStats(String username) {
		// A new GregorianCalendar holds the current instant in the default time zone, so this
		// constructor stamps the stats with today's cleared date.
		Calendar cal = new GregorianCalendar();
		DateUtils.clearCalendarTime(cal);
		this.recordedTimeInMillis = cal.getTimeInMillis();
		this.username = username;
	}

	public UserStats(Calendar recordedTime, String username, long numberRequests, long rowsReturned) {
		// The caller's own Calendar object is passed to clearCalendarTime, not a copy.
		DateUtils.clearCalendarTime(recordedTime);
		this.recordedTimeInMillis = recordedTime.getTimeInMillis();
		this.username = username;
		this.numberRequests = numberRequests;
		this.rowsReturned = rowsReturned;
	}
	
	public long getRecordedTimeInMillis() {
		return recordedTimeInMillis;
	}

	public void setRecordedTime(Calendar recordedTime) {
		DateUtils.clearCalendarTime(recordedTime);
		this.recordedTimeInMillis = recordedTime.getTimeInMillis();
	}
	
	/**
	 * Overload used when reading the RecordedDate column from a JDBC ResultSet.
	 */
	public void setRecordedTime(Timestamp date) {
		DateUtils.clearTime(date);
		this.recordedTimeInMillis = date.getTime();
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getNumberRequests() {
		return numberRequests;
	}

	public void setNumberRequests(long numberRequests) {
		this.numberRequests = numberRequests;
	}

	public long getRowsReturned() {
		return rowsReturned;
	}

	public void setRowsReturned(long rowsReturned) {
		this.rowsReturned = rowsReturned;
	}

	/**
	 * Accumulates on top of the current totals, for example 5 requests and 100 rows plus add(2,
	 * 30) gives 7 and 130; UserStatsDAO.save uses this to merge into an existing row.
	 */
	public void add(long numberRequests, long rowsReturned) {
		this.numberRequests += numberRequests;
		this.rowsReturned += rowsReturned;
	}
	
	@Override
	public String toString() {		
		StringBuffer buf = new StringBuffer();
		buf.append("UserStats");
		// Prints the raw millisecond value, not a formatted date.
		buf.append("[recordedTime=").append(this.recordedTimeInMillis);
		buf.append(",username=").append(this.username);
		buf.append(",numberRequests=").append(this.numberRequests);
		buf.append(",rowsReturned=").append(this.rowsReturned);
		buf.append(']');
		return buf.toString();
	}
}
