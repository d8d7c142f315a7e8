/*
 * Holds one day's run statistics for a single file (run count, total, minimum and maximum runtime)
 * and maps them to XMII_STATSFILE joined with the file name and path tables. The recorded day is
 * kept as epoch milliseconds after DateUtils clears the time part, and that value is what the DAO
 * binds as RecordedDate. add folds a new runtime into the counters, and getAverageRuntime derives
 * the mean from them.
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "XMII_STATSFILE")
public class FileUsageStats implements IStats {

    private static final long serialVersionUID = 3391874678671183704L;
    @Column(name = "RECORDEDDATE")
    private Calendar recordedTime;
    @Column(name = "NUMBEROFRUNS")
    private long numberOfRuns;
    @Column(name = "TOTALRUNTIME")
    private long totalRuntime;
    @Column(name = "MINRUNTIME")
    private long minRuntime;
    @Column(name = "MAXRUNTIME")
    private long maxRuntime;
    @JoinColumn(name = "FILEID", table = "XMII_FILES", referencedColumnName = "ID")
    private long fileID;
    @Column(name = "NAME", table = "XMII_FILES")
    private String fileName;
    @Column(name = "FULLPATH", table = "XMII_PATHS")
    private String fullPath;

    /**
     * Carries no column mapping; the constructors and both setRecordedTime overloads write only
     * this field, and save reads it back as the RecordedDate key.
     */
    private long recordedTimeInMillis;

    public FileUsageStats() {
    }

    public FileUsageStats(long fileID) {
        // Uses the current date with its time cleared, so objects built on the same day produce
        // the same RecordedDate key.
        Calendar cal = new GregorianCalendar();
        DateUtils.clearCalendarTime(cal);
        this.recordedTimeInMillis = cal.getTimeInMillis();
        this.fileID = fileID;
    }

    public FileUsageStats(Calendar recordedTime, long fileID, long numberRuns, long totalRuntime, long minimumRuntime, long maximumRuntime) {
        // The time is cleared before taking the millis, so a row saved with this key matches later
        // saves for the same day.
        DateUtils.clearCalendarTime(recordedTime);
        this.recordedTimeInMillis = recordedTime.getTimeInMillis();
        this.fileID = fileID;
        this.numberOfRuns = numberRuns;
        this.totalRuntime = totalRuntime;
        this.minRuntime = minimumRuntime;
        this.maxRuntime = maximumRuntime;
    }

    /**
     * Folds one run into the totals. The first run on an object with no runs sets the minimum
     * directly; later runs only lower it.
     */
    public void add(long runtime) {
        numberOfRuns++;
        totalRuntime = totalRuntime + runtime;
        // Testing numberOfRuns == 1 keeps the initial 0 from winning as the minimum; for example,
        // add(50) then add(30) on a fresh object gives 2 runs, total 80, min 30 and max 50.
        if (numberOfRuns == 1 || runtime < minRuntime) {
            minRuntime = runtime;
        }
        // The maximum starts at 0, so a runtime above 0 replaces it on the first call.
        if (runtime > maxRuntime) {
            maxRuntime = runtime;
        }
    }

    public Calendar getRecordedTime() {
        // With millis set and no Calendar field, a new GregorianCalendar is built on every call,
        // so changes to the returned object are not kept; otherwise the field is returned and the
        // millis are resynced from it.
        if (this.recordedTimeInMillis != 0 && this.recordedTime == null) {
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(recordedTimeInMillis);
            return cal;
        } else {
            this.recordedTimeInMillis = recordedTime.getTimeInMillis();
            return this.recordedTime;
        }
    }

    public void setRecordedTime(Calendar recordedTime) {
        // The millis are taken after clearing, so the key follows the same day-only rule as the
        // constructors.
        DateUtils.clearCalendarTime(recordedTime);
        this.recordedTimeInMillis = recordedTime.getTimeInMillis();
    }

    public void setRecordedTime(Timestamp date) {
        // Used by populate with the JDBC Timestamp of RecordedDate.
        DateUtils.clearTime(date);
        this.recordedTimeInMillis = date.getTime();
    }

    public long getRecordedTimeInMillis() {
        return this.recordedTimeInMillis;
    }

    public long getFileID() {
        return fileID;
    }

    public void setFileID(long fileID) {
        this.fileID = fileID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getNumberOfRuns() {
        return numberOfRuns;
    }

    public void setNumberOfRuns(long numberOfRuns) {
        this.numberOfRuns = numberOfRuns;
    }

    public long getTotalRuntime() {
        return totalRuntime;
    }

    public void setTotalRuntime(long totalRuntime) {
        this.totalRuntime = totalRuntime;
    }

    public long getMinimumRuntime() {
        return minRuntime;
    }

    public void setMinimumRuntime(long minRuntime) {
        this.minRuntime = minRuntime;
    }

    public long getMaximumRuntime() {
        return maxRuntime;
    }

    public void setMaximumRuntime(long maxRuntime) {
        this.maxRuntime = maxRuntime;
    }

    public long getAverageRuntime() {
        // Guards the division: with zero runs, 0 is returned instead of throwing
        // ArithmeticException.
        if (numberOfRuns < 1) {
            return 0;
        }
        // Integer division truncates; a total of 250 over 3 runs gives 83.
        return totalRuntime / numberOfRuns;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("FILEUSAGESTATS ");
        buf.append("[recoredTimeInMilli=").append(this.recordedTimeInMillis);
        buf.append(",fileID=").append(fileID);
        buf.append(",fileName=").append(this.fileName);
        buf.append(",numberOfRuns=").append(numberOfRuns);
        buf.append(",totalRuntime=").append(totalRuntime);
        buf.append(",minRuntime=").append(minRuntime);
        buf.append(",maxRuntime=").append(maxRuntime);
        buf.append("]");
        return buf.toString();
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

}
