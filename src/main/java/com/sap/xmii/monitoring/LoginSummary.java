/*
 * Carries one aggregated day of login counts as built by LoginStatsDAO.selectSummary, which sets
 * the date from the grouped RecordedDate timestamp and the total from SUM(LoginCount).
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * LoginSummary
 * 
 * Daily summary stats of Logins
 */
public class LoginSummary implements Serializable
{
	private static final long serialVersionUID = -1168693426265472540L;
	
	private Calendar recordedTime;
	private long totalLogins;
	
	public Calendar getRecordedTime()
	{
		return this.recordedTime;
	}
	
	public void setRecordedTime(Calendar recordedTime)
	{
		this.recordedTime = recordedTime;
	}
	
	/**
	 * Converts the JDBC timestamp through DateUtils so the date is held as a Calendar, the form
	 * getRecordedTime returns.
	 */
	public void setRecordedTime( Timestamp date ) {
		this.recordedTime = DateUtils.convertTimestampToCalendar( date );
	}
	
	public long getTotalLogins()
	{
		return totalLogins;
	}
	
	public void setTotalLogins(long count)
	{
		this.totalLogins = count;
	}	
	
	/**
	 * Appends the Calendar's own toString, not epoch milliseconds as LoginStats does.
	 */
	@Override
	public String toString() {
        StringBuffer buf = new StringBuffer("LICENSESTATS ");
        buf.append("[recoredTime=").append(this.recordedTime);
        buf.append(",total=").append(this.totalLogins);
        buf.append( "]");
        return buf.toString();
    }
}
