/*
 * Holds one shift pattern's fields for callers to fill and read, with no checking or copying of
 * its own.
 */
package com.sap.xmii.shift;

import java.util.List;

/**
 * A shift pattern (a row of XMII_SHIFT_PATTERN) with the schedules in which it applies.
 */
public class ShiftPattern {

    private long id;
    private String patternName;
    private String description;
    /**
     * Null until setShiftScheduleList is called; the list is kept by reference, so the getter
     * hands back the very list the setter received.
     */
    private List<ShiftSchedule> shiftScheduleList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPatternName() {
        return patternName;
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ShiftSchedule> getShiftScheduleList() {
        return shiftScheduleList;
    }

    public void setShiftScheduleList(List<ShiftSchedule> shiftScheduleList) {
        this.shiftScheduleList = shiftScheduleList;
    }
}
