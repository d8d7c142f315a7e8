/*
 * Persists a named time period in the XMII_TIMEPERIOD table and computes its concrete start and
 * end times on demand. A period is either recurring or fixed. A recurring period has a day
 * expression, a start time of day, a duration and a unit, all resolved through NLDate. A fixed
 * period has start and end date strings in its own format, resolved through
 * TimeEngine.extractTimes. getStartTime and getEndTime each recompute from the current clock, so a
 * pair of results reflects two separate readings of the time, and the audit fields play no part in
 * either calculation.
 */
package com.sap.xmii.Illuminator.time;

import com.sap.lhcommon.localization.NamedObject;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.util.NLDate;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Store the time period data, including units and name
 * The times for a time period must be able to be calculated given just the
 * current system time.
 */
@Entity
@Table(name = "XMII_TIMEPERIOD")
public class TimePeriod implements NamedObject, Serializable 
{

    /** Added since Entity classes implement Serializable interface */
    private static final long serialVersionUID = 3296214555472777911L;
    @Column(name = "DISPLAYNAME")
    private String            name             = null;
    @Column(name = "DESCRIPTION")
    private String            description      = null;
    /**
     * This pattern is also the one setFormat restores on null, and TimeEngine receives the same
     * pattern as the original format whatever this field holds.
     */
    @Column(name = "FORMAT")
    private String            format           = "yyyy-MM-dd'T'HH:mm:ss";

    // start time stuff
    @Column(name = "DAYNAME")
    private String            day              = null;
    /**
     * This field is read together with day, duration and durationUnit; the recurring path runs
     * only when day and this are non-empty and durationUnit is set.
     */
    @Column(name = "STARTTIME")  
    private String            startTimeString  = null;
    @Column(name = "DURATION")
    private String            duration         = null;
    @Column(name = "DURATIONUNIT")
    private String            durationUnit     = null;

    // the ACTUAL start and ending times of the period
    @Column(name = "STARTDATE")
    private String            startDate        = null;
    /**
     * Both date strings are parsed with format. When neither is set, the window is measured back
     * from the current time by the duration.
     */
    @Column(name = "ENDDATE")
    private String            endDate          = null;

    // creation and modification info
    @Column(name    =   "CREATED")
    private Timestamp         created          = null;
    @Column(name    =   "CREATEDBY")
    private String            createdBy        = null;
    @Column(name    =   "MODIFIED")
    private Timestamp         modified         = null;
    @Column(name    =   "MODIFIEDBY")
    private String            modifiedBy       = null;

    public TimePeriod() {
    }

    public TimePeriod(String name) {
        this.name = name;
    }

    public TimePeriod(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Copies field values through the getters. The audit fields are not copied, so a copy starts
     * with no created or modified values.
     */
    private TimePeriod(TimePeriod tp) {
        this.name = tp.getName();
        this.description = tp.getDescription();
        this.format = tp.getFormat();
        this.day = tp.getDay();
        this.startTimeString = tp.getStartTimeString();
        this.duration = tp.getDuration();
        this.durationUnit = tp.getDurationUnit();
        this.startDate = tp.getStartDate();
        this.endDate = tp.getEndDate();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDurationUnit() {
        return durationUnit;
    }

    public void setDurationUnit(String durationUnit) {
        this.durationUnit = durationUnit;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String beginDate) {
        this.startDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public void setStartTimeString(String startTime) {
        this.startTimeString = startTime;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Null restores the default pattern, so this setter never leaves format null.
     */
    public void setFormat(String format) {
        if (format == null)
            this.format = "yyyy-MM-dd'T'HH:mm:ss";
        else
            this.format = format;
    }

    /**
     * Get the start time of this time period
     * 
     * @return (long)
     */
    public long getStartTime() {
        // use either the predefined time OR current system time
        TimeParams timeParams = new TimeParams(startDate, endDate, duration, durationUnit, format, null, null, null, true, "yyyy-MM-dd'T'HH:mm:ss");
        // d is used only on the recurring path. A missing or non-numeric duration gives 60,
        // matching the default extractTimes applies to the same string.
        int d = 60;
        if (duration != null) {
            try {
                d = Integer.parseInt(duration);
            }
            catch (Exception e) {
            }
        }

        // If NLDate cannot resolve the day expression it returns null, and the code falls through
        // to the fixed-date path rather than failing.
        if (!StringUtil.isNullOrEmpty(day) && !StringUtil.isNullOrEmpty(startTimeString) && durationUnit != null) {
            long[] times = NLDate.getTimePeriod(day, startTimeString, d, durationUnit);
            if (times != null) {
                return times[0];
            }
        }

        // The TimeParams built above has no schedule, time or period, so extractTimes uses only
        // the dates and duration and allows future times. It can throw LHException on unparseable
        // dates. Example: duration "30" with no unit and no dates gives a start 1,800,000 ms
        // before now.
        QueryTimes qt = TimeEngine.extractTimes(timeParams);

        return qt.getStartTime();
    }

    /**
     * Get the end time of this time period
     * 
     * @return (long)
     */
    public long getEndTime() {
        // Mirrors getStartTime and returns the other bound. Because it runs separately, a period
        // measured from now gets its end here from a different clock reading than its start.
        TimeParams timeParams = new TimeParams(startDate, endDate, duration, durationUnit, format, null, null, null, true, "yyyy-MM-dd'T'HH:mm:ss");
        int d = 60;
        if (duration != null) {
            try {
                d = Integer.parseInt(duration);
            }
            catch (Exception e) {
            }
        }

        if (!StringUtil.isNullOrEmpty(day) && !StringUtil.isNullOrEmpty(startTimeString) && durationUnit != null) {
            long[] times = NLDate.getTimePeriod(day, startTimeString, d, durationUnit);
            if (times != null) {
                return times[1];
            }
        }

        QueryTimes qt = TimeEngine.extractTimes(timeParams);

        return qt.getEndTime();

    }

    /**
     * CreatedDate
     * 
     * @return Timestamp
     */
    public Timestamp getCreatedDate() {
        return created;
    }

    /**
     * Created by
     * 
     * @return String
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /** Sets the created date and user */
    public void setCreated(Timestamp created, String user) {
        // The timestamp and user are set together so they stay paired.
        this.created = created;
        this.createdBy = user;
    }

    /**
     * Modified Date
     * 
     * @return Timestamp
     */
    public Timestamp getModifiedDate() {
        return modified;
    }

    /**
     * Modified by
     * 
     * @return String
     */
    public String getModifiedBy() {
        return modifiedBy;
    }

    /** Sets the modified date and User */
    public void setModified(Timestamp modified, String user) {
        this.modified = modified;
        this.modifiedBy = user;
    }

    public TimePeriod duplicate() {
        // The copy carries the definition fields but no audit data, so saving it does not inherit
        // this period's creation record.
        return new TimePeriod(this);
    }

    @Override
    public String toString() {
        // Lists every persisted field, audit data included.
        StringBuffer buf = new StringBuffer();
        buf.append(TimePeriod.class.getSimpleName());
        buf.append("[name=").append(name);
        buf.append(",description=").append(description);
        buf.append(",format=").append(format);
        buf.append(",day=").append(day);
        buf.append(",startTime=").append(startTimeString);
        buf.append(",duration=").append(duration);
        buf.append(",durationUnit=").append(durationUnit);
        buf.append(",startDate=").append(startDate);
        buf.append(",endDate=").append(endDate);
        buf.append(",created=").append(created);
        buf.append(",createdBy=").append(createdBy);
        buf.append(",modified=").append(modified);
        buf.append(",modifiedBy=").append(modifiedBy);
        buf.append(']');
        return buf.toString();
    }
}
