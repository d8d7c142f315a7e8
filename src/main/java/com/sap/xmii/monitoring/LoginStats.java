package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * LoginStats
 * 
 * Daily statistics of Logins for a particular user.
 */
public class LoginStats implements IStats
{
	private static final long serialVersionUID = -6303822259028811145L;
	private long recordedTimeInMillis;
	private String username;
	private long totalLogins;
	
	public LoginStats() {
		super();
	}
	
	/**
	 * Truncates the caller's Calendar in place to midnight, so each instance stands for one user
	 * on one day.
	 */
	public LoginStats( Calendar recordedTime, String username, long totalLogins ) {
		DateUtils.clearCalendarTime( recordedTime );
		this.recordedTimeInMillis = recordedTime.getTimeInMillis();
		this.username = username;
		this.totalLogins = totalLogins;
	}
	
	/**
	 * Stamps today's date with a count of 1, recording a single login.
	 */
	public LoginStats( String username ) {
		Calendar cal = new GregorianCalendar();
		DateUtils.clearCalendarTime( cal );
		this.recordedTimeInMillis = cal.getTimeInMillis();
		this.username = username;
		this.totalLogins = 1;
	}
	
	
	/**
	 * @return Returns the recordedTime.
	 */
	public long getRecordedTimeInMillis()
	{
		return this.recordedTimeInMillis;
	}
	/**
	 * @param recordedTime The recordedTime to set.
	 */
	public void setRecordedTime(Calendar recordedTime)
	{
		DateUtils.clearCalendarTime( recordedTime );
		this.recordedTimeInMillis = recordedTime.getTimeInMillis();
	}
	
	/**
	 * Strips the time from the passed Timestamp itself before its millis are stored.
	 */
	public void setRecordedTime( Timestamp date ) {
		DateUtils.clearTime( date );
		this.recordedTimeInMillis =	date.getTime();
	}
	
	/**
	 * @return Returns the username.
	 */
	public String getUsername()
	{
		return username;
	}
	/**
	 * @param username The username to set.
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}
	/**
	 * @return Returns the totalLogins.
	 */
	public long getTotalLogins()
	{
		return totalLogins;
	}
	/**
	 * @param count The totalLogins to set.
	 */
	public void setTotalLogins(long count)
	{
		this.totalLogins = count;
	}
	
	/**
	 * Adds the delta to totalLogins
	 * @param delta The count we're adding
	 */
	public void add( long delta ) {
		this.totalLogins += delta;
	}
	
	@Override
	public String toString() {
        StringBuffer buf = new StringBuffer("LICENSESTATS ");
        buf.append("[recoredTime=").append(this.recordedTimeInMillis);
        buf.append(",username=").append(this.username);
        buf.append(",total=").append(this.totalLogins);
        buf.append( "]");
        return buf.toString();
    }
}
