/*
 * Holds one server's six message counters for one recorded day, with the day kept as epoch
 * milliseconds. Each constructor and time setter passes its date through a DateUtils clearing call
 * before storing the millis, so instances built in memory and rows read back by MessageStatsDAO
 * carry comparable timestamps. The add method accumulates deltas into the counters, and
 * MessageStatsDAO.save relies on it to merge new counts into an existing row. toString gives a
 * one-line dump for logging.
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MessageStats implements IStats{

    private static final long serialVersionUID = -124316257354138940L;
    /**
     * Kept as raw millis rather than a Calendar; together with serverName it identifies the row
     * that MessageStatsDAO.save looks up and updates.
     */
    private long recordedTimeInMillis;
    private String serverName = null;
    /**
     * Counters start at zero, so an instance built from a server name alone can be saved as a row
     * of zero counts.
     */
    private long totalReceived = 0;
    private long processingError = 0;
    private long processingException = 0;
    private long noRuleDefined = 0;
    private long mappedCategory = 0;
    private long totalDuplicate = 0;
    
    /**
     * Leaves recordedTimeInMillis at 0 and serverName null; MessageStatsDAO.populate fills every
     * field through the setters after using this constructor.
     */
    public MessageStats(){}
    
    /**
     * Uses the current time, day-truncated like the other constructor and setters;
     * save matches rows on the exact stored timestamp.
     */
    public MessageStats(String serverName) {
        Calendar cal = new GregorianCalendar();
        DateUtils.clearCalendarTime(cal);
        this.recordedTimeInMillis = cal.getTimeInMillis();
        this.serverName = serverName;
    }
    
    /**
     * The Calendar is cleared by DateUtils before its millis are read, so any time of day in
     * recordedTime does not reach the stored value.
     */
    public MessageStats(Calendar recordedTime, String serverName, long totalReceived, long processingError, long processingException, long noRuleDefined, long mappedCategory, long totalDuplicate) {
        DateUtils.clearCalendarTime(recordedTime);
        this.recordedTimeInMillis = recordedTime.getTimeInMillis();
        this.serverName = serverName;
        this.totalReceived = totalReceived;
        this.processingError = processingError;
        this.processingException = processingException;
        this.noRuleDefined = noRuleDefined;
        this.mappedCategory = mappedCategory;
        this.totalDuplicate = totalDuplicate;
    }

    public long getRecordedTimeInMillis() {
        return recordedTimeInMillis;
    }

    public void setRecordedTime(Calendar recordedTime) {
        DateUtils.clearCalendarTime(recordedTime);
        this.recordedTimeInMillis = recordedTime.getTimeInMillis();
    }

    /**
     * Used by MessageStatsDAO.populate, so a timestamp read from the table goes through the same
     * clearing as the Calendar paths.
     */
    public void setRecordedTime(Timestamp date) {
        DateUtils.clearTime(date);
        this.recordedTimeInMillis = date.getTime();
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getTotalReceived() {
        return totalReceived;
    }

    public void setTotalReceived(long totalReceived) {
        this.totalReceived = totalReceived;
    }

    public long getProcessingError() {
        return processingError;
    }

    public void setProcessingError(long processingError) {
        this.processingError = processingError;
    }

    public long getProcessingException() {
        return processingException;
    }

    public void setProcessingException(long processingException) {
        this.processingException = processingException;
    }

    public long getNoRuleDefined() {
        return noRuleDefined;
    }

    public void setNoRuleDefined(long noRuleDefined) {
        this.noRuleDefined = noRuleDefined;
    }

    public long getMappedCategory() {
        return mappedCategory;
    }

    public void setMappedCategory(long mappedCategory) {
        this.mappedCategory = mappedCategory;
    }

    public long getTotalDuplicate() {
        return totalDuplicate;
    }

    public void setTotalDuplicate(long totalDuplicate) {
        this.totalDuplicate = totalDuplicate;
    }
    
    /**
     * Adds each argument to the matching counter; long addition wraps silently on overflow. For
     * example, totalReceived 100 plus add(5, 0, 0, 0, 0, 0) gives 105, the value that save then
     * writes back.
     */
    public void add(long totalReceived, long processingError, long processingException, long noRuleDefined, long mappedCategory, long totalDuplicate){
        this.totalReceived += totalReceived;
        this.processingError += processingError;
        this.processingException += processingException;
        this.noRuleDefined += noRuleDefined;
        this.mappedCategory += mappedCategory ;
        this.totalDuplicate += totalDuplicate ;
    }
    
    @Override
    public String toString() {
        // The time is appended as raw millis, not a formatted date, e.g. "MESSAGESTATS
        // [recordedTime=<millis>,serverName=srv1,totalReceived=0,...]".
        StringBuffer buf = new StringBuffer("MESSAGESTATS ");
        buf.append("[recordedTime=").append(this.recordedTimeInMillis);
        buf.append(",serverName=").append(this.serverName);
        buf.append(",totalReceived=").append(this.totalReceived);
        buf.append(",processingError=").append(this.processingError);
        buf.append(",processingException=").append(this.processingException);
        buf.append(",noRuleDefined=").append(this.noRuleDefined);
        buf.append(",mappedCategory=").append(this.mappedCategory);
        buf.append(",totalDuplicate=").append(this.totalDuplicate);
        buf.append("]");
        return buf.toString();
    }

}
