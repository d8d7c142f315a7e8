package com.sap.xmii.Illuminator.system;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time range of a query, as start and end times in milliseconds since 1970.
 */
public class QueryTimes {

    /** The format of the start and end times as text. */
    private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

    private long startTime;
    private long endTime;

    /** A range that starts and ends now. */
    public QueryTimes() {
        this(System.currentTimeMillis(), System.currentTimeMillis());
    }

    public QueryTimes(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setQueryTimes(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** The start time as text, in local time, for example "01/31/2024 08:00:00". */
    public String getStartTimeString() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(startTime));
    }

    /** The end time as text, in local time, for example "01/31/2024 09:00:00". */
    public String getEndTimeString() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(endTime));
    }

    /** The length of the range in whole seconds. */
    public int getDurationSeconds() {
        return (int) ((endTime - startTime) / 1000L);
    }

    /** Moves both ends of the range by the given number of hours. */
    public void shiftTime(long hours) {
        startTime += hours * 3600000L;
        endTime += hours * 3600000L;
    }

    /**
     * The range as URL query parameters StartDate, EndDate and DateFormat, with the times as
     * returned by {@link #getStartTimeString()} and {@link #getEndTimeString()}.
     */
    @Override
    public String toString() {
        try {
            return "StartDate=" + URLEncoder.encode(getStartTimeString(), "UTF-8")
                    + "&EndDate=" + URLEncoder.encode(getEndTimeString(), "UTF-8")
                    + "&DateFormat=" + URLEncoder.encode(DATE_FORMAT, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
