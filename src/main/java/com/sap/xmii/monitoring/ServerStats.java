/*
 * Holds one server's request counters for one recorded day. Every constructor and setter that
 * takes a time runs it through a DateUtils clear method before storing its milliseconds, so stats
 * taken on the same day share one value. ServerStatsDAO uses that value together with serverName
 * as the row key, and add folds new counts into a stored row.
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ServerStats implements IStats{

	private static final long serialVersionUID = 3291062868108423614L;

	/**
	 * Kept as epoch milliseconds. The setters take a Calendar or a Timestamp, but the getter
	 * returns only the number.
	 */
	private long recordedTimeInMillis;
	private String serverName = null;

	private long numberHits = 0;
	private long rowsReturned = 0;
	private long timeToRun = 0;
	private long errorCount = 0;
	private long communicationErrorCount = 0;
	
	/**
	 * Leaves the recorded time at 0 and the name null. populate uses this constructor and then
	 * sets every field.
	 */
	public ServerStats() {
		
	}
	
	/**
	 * The current time goes through DateUtils.clearCalendarTime, and the counters start at zero.
	 */
	public ServerStats(String serverName) {
		Calendar cal = new GregorianCalendar();
		DateUtils.clearCalendarTime(cal);
		this.recordedTimeInMillis = cal.getTimeInMillis();
		this.serverName = serverName;
	}
	
	public ServerStats(Calendar recordedTime, String serverName, long numberHits, long rowsReturned, long timeToRun, long errorCount, long communicationErrors) {
		// The caller's Calendar object itself is passed to clearCalendarTime before its
		// milliseconds are read.
		DateUtils.clearCalendarTime(recordedTime);
		this.recordedTimeInMillis = recordedTime.getTimeInMillis();
		this.serverName = serverName;
		this.numberHits = numberHits;
		this.rowsReturned = rowsReturned;
		this.timeToRun = timeToRun;
		this.errorCount = errorCount;
		this.communicationErrorCount = communicationErrors;
	}

	/**
	 * @return the recorded time
	 */
	public long getRecordedTimeInMillis() {
		return recordedTimeInMillis;
	}

	/**
	 * @param recordedTime the recorded time to set
	 */
	public void setRecordedTime(Calendar recordedTime) {
		DateUtils.clearCalendarTime(recordedTime);
		this.recordedTimeInMillis = recordedTime.getTimeInMillis();
	}

	/**
	 * @param date the recorded time to set
	 */
	public void setRecordedTime(Timestamp date) {
		// Called by ServerStatsDAO.populate with the RecordedDate column. The Timestamp is passed
		// to DateUtils.clearTime before its time is read.
		DateUtils.clearTime(date);
		this.recordedTimeInMillis = date.getTime();
	}
	
	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	/**
	 * @return the numberHits
	 */
	public long getNumberHits() {
		return numberHits;
	}

	/**
	 * @param numberHits the numberHits to set
	 */
	public void setNumberHits(long numberHits) {
		this.numberHits = numberHits;
	}

	/**
	 * @return the timeToRun
	 */
	public long getTimeToRun() {
		return timeToRun;
	}

	/**
	 * @param timeToRun the timeToRun to set
	 */
	public void setTimeToRun(long timeToRun) {
		this.timeToRun = timeToRun;
	}

	/**
	 * @return the rowsReturned
	 */
	public long getRowsReturned() {
		return rowsReturned;
	}

	/**
	 * @param rowsReturned the rowsReturned to set
	 */
	public void setRowsReturned(long rowsReturned) {
		this.rowsReturned = rowsReturned;
	}



	/**
	 * @return the errorCount
	 */
	public long getErrorCount() {
		return errorCount;
	}

	/**
	 * @param errorCount the errorCount to set
	 */
	public void setErrorCount(long errorCount) {
		this.errorCount = errorCount;
	}

	/**
	 * @return the communicationErrorCount
	 */
	public long getCommunicationErrorCount() {
		return communicationErrorCount;
	}

	/**
	 * @param communicationErrorCount the communicationErrorCount to set
	 */
	public void setCommunicationErrorCount(long communicationErrorCount) {
		this.communicationErrorCount = communicationErrorCount;
	}

	/**
	 * Adds each argument to the matching counter without any overflow check. For example, a stored
	 * numberHits of 10 after add(4, ...) is 14. ServerStatsDAO.save uses this to merge new counts
	 * into an existing row.
	 */
	public void add(
			long numberHits, 
			long rowsReturned,
			long timeToRun, 
			long errorCount,
			long communicationErrors
	) {
		this.numberHits += numberHits;
		this.rowsReturned += rowsReturned;
		this.timeToRun += timeToRun;
		this.errorCount += errorCount;
		this.communicationErrorCount += communicationErrors;
	}
	
	@Override
	public String toString() {
		// This text is the value MonitoringManager stores per server. The recorded time appears as
		// raw milliseconds.
		StringBuffer buf = new StringBuffer();
		buf.append("ServerStats");
		buf.append("[recordedTime=").append(this.recordedTimeInMillis);
		buf.append(",serverName=").append(this.serverName);
		buf.append(",numberHits=").append(this.numberHits);
		buf.append(",rowsReturned=").append(this.rowsReturned);
		buf.append(",timeToRun=").append(this.timeToRun);
		buf.append(",errorCount=").append(this.errorCount);
		buf.append(",communicationErrorCount=").append(this.communicationErrorCount);
		buf.append(']');
		
		return buf.toString();
	}
}
