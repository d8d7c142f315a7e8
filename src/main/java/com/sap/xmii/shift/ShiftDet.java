/*
 * Mutable bean for one expanded shift row: the owning pattern's id and name, schedule and shift
 * names, an hour id, and that hour split into year, quarter, month, week, day and hour.
 * ShiftDetDAO.setShiftDetParameter reads every getter except getId to bind one INSERT into
 * XMII_SHIFT_DET, so each other field here maps to one column there.
 */
package com.sap.xmii.shift;

public class ShiftDet {
    /**
     * Not bound on insert; ShiftDetDAO takes the row id from a sequence instead, so a value set
     * here is not stored.
     */
    private long id;
    /**
     * Stored as PATTERNID; ShiftDetDAO.deleteShiftDetsByPatternId removes every row that shares
     * this value.
     */
    private long patternId;
    private String patternName;
    private String scheduleName;
    private String shiftName;
    private long hourId;
    private int shiftYear;
    /**
     * The only calendar part kept as text; it is bound with setString while the other parts are
     * bound with setInt.
     */
    private String shiftQuarter;
    private int shiftMonth;
    private int shiftWeek;
    private int shiftDay;
    private int shiftHour ;

    public ShiftDet(){
        super();
    }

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

    public String getPatternName() {
        return patternName;
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }


    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public long getHourId() {
        return hourId;
    }

    public void setHourId(long hourId) {
        this.hourId = hourId;
    }

    public int getShiftYear() {
        return shiftYear;
    }

    public void setShiftYear(int shiftYear) {
        this.shiftYear = shiftYear;
    }

    public String getShiftQuarter() {
        return shiftQuarter;
    }

    public void setShiftQuarter(String shiftQuarter) {
        this.shiftQuarter = shiftQuarter;
    }

    public int getShiftMonth() {
        return shiftMonth;
    }

    public void setShiftMonth(int shiftMonth) {
        this.shiftMonth = shiftMonth;
    }

    public int getShiftWeek() {
        return shiftWeek;
    }

    public void setShiftWeek(int shiftWeek) {
        this.shiftWeek = shiftWeek;
    }

    public int getShiftDay() {
        return shiftDay;
    }

    public void setShiftDay(int shiftDay) {
        this.shiftDay = shiftDay;
    }

    public int getShiftHour() {
        return shiftHour;
    }

    public void setShiftHour(int shiftHour) {
        this.shiftHour = shiftHour;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }
}
