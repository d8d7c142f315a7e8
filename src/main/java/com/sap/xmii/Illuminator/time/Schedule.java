package com.sap.xmii.Illuminator.time;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * A time schedule object with name, a description and periods.
 */
public class Schedule
{
    private static final Logger LOG = new Logger(Schedule.class, LogCategory.ILLUMINATOR);

    /** the name of the schedule object */
    private String name = null;

    /** optional schedule description */
    private String description = null;

    /** list of time periods for this schedule */
    private String[] timePeriods = null;

    /** object creation timestamp */
    private Timestamp created = null;

    /** user who created this object */
    private String createdBy = null;

    /** Timestamp at which the schedule was last modified */
    private Timestamp modified = null;

    /** user who last modified this object */
    private String modifiedBy = null;

    /**
     * Constructs a Schedule from a comma-separated list of time period names.
     */
    public Schedule(String name, String description, String timePeriods)
    {
        // A null timePeriods string throws NullPointerException on split.
        this.name = name;
        this.description = description;
        // The split does not trim, so "A, B" gives " B" with a leading space, and an empty string
        // gives one empty name.
        this.timePeriods = timePeriods.split(",");
    }

    /**
     * Constructs a Schedule with the given time period names.
     */
    public Schedule(String name, String description, String[] timePeriods)
    {
        this.name = name;
        this.description = description;
        // Keeps the caller's array without copying, so later changes to it show through
        // getTimePeriodNames.
        this.timePeriods = timePeriods;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String[] getTimePeriodNames()
    {
        return timePeriods;
    }

    public void setDescription(String desc)
    {
        description = desc;
    }

    public void setTimePeriods(String[] newPeriods)
    {
        timePeriods = newPeriods;
    }

    /**
     * Returns the actual TimePeriod objects of this Schedule.
     */
    public TimePeriod[] getTimePeriods() throws SQLException
    {
        // Entries are resolved by name each call; an unknown name leaves a null slot instead of
        // failing here.
        TimePeriod[] tps = new TimePeriod[timePeriods.length];
        for (int i = 0; i < timePeriods.length; i++) {
            tps[i] = TimePeriodManager.get(timePeriods[i]);
        }
        return tps;
    }

    /**
     * Returns the time period for which the given time should be handled.
     */
    public TimePeriod getCurrentTimePeriod(long time) throws SQLException {

        // Only the time-of-day part is compared, so the date of time is ignored.
        long lCurrentTime = TimeUtil.getTimePart(time);
        TimePeriod[] list = getTimePeriods();
        TimePeriod result = null;

        for (int i=0; i<list.length; i++) {
            TimePeriod tp = list[i];

            // This may happen if the time period manager is inconsistent
            if (tp == null) {
                throw new LHException("The time period list from the manager has null values.");
            }

            long lStart = tp.getStartTime();
            long lEnd = tp.getEndTime();

            long lStartTime = TimeUtil.getTimePart(lStart);
            long lEndTime = TimeUtil.getTimePart(lEnd);

            // An end before its start marks a shift that crosses midnight, e.g. 22:00 to 06:00.
            if (lEndTime < lStartTime) {
                // wrapped around: break into two time periods
                if ( (lCurrentTime >= lStartTime) || (lCurrentTime < lEndTime)) {
                    // Works on a copy, so changing the day label never alters the period held by
                    // the manager.
                    TimePeriod tpResult = tp.duplicate();

                    // we fall on today side
                    if (lCurrentTime >= lStartTime) {
                        if (tp.getDay().equals("Yesterday")) {
                            tpResult.setDay("Today");
                        }
                    }

                    // we fall on yesterday side
                    if (lCurrentTime < lEndTime) {
                        if (tp.getDay().equals("Today")) {
                            tpResult.setDay("Yesterday");
                        }
                    }

                    result = tpResult;
                    break;
                }
            }
            else {
                // The end is exclusive here, as in getPreviousPeriod, so a time equal to one
                // period's end and the next start matches the later period.
                if (lCurrentTime >= lStartTime && lCurrentTime < lEndTime) {
                    result = tp;
                    break;
                }
            }
        }
        // Returns null when no period covers the time.
        return result;
    }

    /**
     * Returns the time period preceding the one in which the given time falls.
     */
    public TimePeriod getPreviousPeriod(long time) throws SQLException {

        long lCurrentTime = TimeUtil.getTimePart(time);
        TimePeriod[] list = getTimePeriods();
        TimePeriod result = null;

        for (int i=0; i<list.length; i++) {
            TimePeriod tp = list[i];
            // Unlike getCurrentTimePeriod there is no null check, so an unresolved period name
            // throws NullPointerException.
            long lStart = tp.getStartTime();
            long lEnd = tp.getEndTime();

            long lStartTime = TimeUtil.getTimePart(lStart);
            long lEndTime = TimeUtil.getTimePart(lEnd);

            if (lEndTime < lStartTime) {
                // wrapped around: break into two time periods
                if ( (lCurrentTime >= lStartTime) || (lCurrentTime < lEndTime)) {

                    // Wraps around to the last period, so the schedule is treated as cyclic in
                    // list order.
                    int nPrevIndex = i - 1;
                    if (nPrevIndex < 0) {
                        nPrevIndex = list.length - 1;
                    }

                    TimePeriod tpResult = list[nPrevIndex].duplicate();
                    // we fall on today side
                    if (lCurrentTime >= lStartTime) {
                        // The day is set unconditionally here, whatever day the previous period
                        // carried.
                        tpResult.setDay("Today");
                    }

                    // we fall on yesterday side
                    if (lCurrentTime < lEndTime) {
                        tpResult.setDay("Yesterday");
                    }

                    result = tpResult;
                    break;
                }
            }
            else {
                // The end is exclusive here, so a time exactly at a period's end finds no match in
                // that period.
                if (lCurrentTime >= lStartTime && lCurrentTime < lEndTime) {

                    int nPrevIndex = i - 1;
                    if (nPrevIndex < 0) {
                        nPrevIndex = list.length - 1;
                    }
                    TimePeriod tpResult = list[nPrevIndex].duplicate();
                    // is existing timeperiod is the first one it must be on yesterday side
                    if (i == 0) {
                        tpResult.setDay("Yesterday");
                    }
                    result = tpResult;
                    break;
                }
            }
        }
        // Null when the time falls in no period.
        return result;
    }

    /**
     * Returns the date of object creation.
     */
    public Timestamp getCreatedDate()
    {
        return created;
    }

    /**
     * Returns the user who created this object.
     */
    public String getCreatedBy()
    {
        return createdBy;
    }

    /**
     * Sets the creation date and creating user of this object.
     */
    public void setCreated(Timestamp created, String user)
    {
        this.created = created;
        createdBy = user;
    }

    /**
     * Returns the date of last modification.
     */
    public Timestamp getModifiedDate()
    {
        return modified;
    }

    /**
     * Returns the user who last modified this object.
     */
    public String getModifiedBy()
    {
        return modifiedBy;
    }

    /**
     * Sets the modification date and modifying user of this object.
     */
    public void setModified(Timestamp modified, String user)
    {
        this.modified = modified;
        modifiedBy = user;
    }


    public void setLastModifiedDate(Timestamp modified)
    {
        this.modified = modified;
    }

    /**
     * Returns string representation of this object.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Schedule");
        buf.append("[name=").append(name);
        buf.append(",description=").append(description);
        buf.append(",timePeriods=").append(timePeriods == null ? "null" : Arrays.asList(timePeriods).toString());
        buf.append(",created=").append(created);
        buf.append(",createdBy=").append(createdBy);
        buf.append(",modified=").append(modified);
        buf.append(",modifiedBy=").append(modifiedBy);
        buf.append(']');
        return buf.toString();
    }

    /**
     * Checks all time periods in this Schedule, and returns <tt>true</tt> if there is no inconsistency
     * in the time periods.
     */
    public boolean hasValidTimePeriods() throws SQLException {
        // Resolving periods through the manager is the consistency check; a name with no period
        // gives a null entry.
        TimePeriod[] list = getTimePeriods();

        for (int i=0; i<list.length; i++) {
            TimePeriod tp = list[i];
            if (tp == null) {
                LOG.debug("Time Periods have null values");
                return false;
            }
        }
        return true;
    }
}
