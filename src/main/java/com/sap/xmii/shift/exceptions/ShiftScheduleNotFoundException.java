/*
 * Checked exception that carries the name, or the joined list of names, of schedules found missing
 * while generating shift details.
 */
package com.sap.xmii.shift.exceptions;

public class ShiftScheduleNotFoundException extends Exception {

    private final String shiftSchedule;
    private static final long serialVersionUID = 1L;

    public ShiftScheduleNotFoundException(String shiftSchedule) {
        this.shiftSchedule = shiftSchedule;
    }

    public String getShiftSchedule() {
        return shiftSchedule;
    }
}
