package com.sap.xmii.shift;

/**
 * The period in which a shift pattern applies (a row of XMII_SHIFTSCHEDULE). The dates are
 * kept as text in the form yyyyMMdd.
 */
public class ShiftSchedule {

    private long id;
    /** the id of the shift pattern */
    private long patternId;
    private String fromDate;
    private String toDate;
    private String scheduleName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPatternId() {
        return patternId;
    }

    public void setPatternId(long patternId) {
        this.patternId = patternId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }
}
