/*
 * Expands each shift schedule attached to a shift pattern into per-hour ShiftDet rows and saves
 * them in batches. The pattern-level methods load the pattern's schedules and call
 * generateShiftDetFromShiftSchedule for each one. That method turns the schedule's hour-unit time
 * periods into a map from hour of day to shift name, steps an hourly calendar from the schedule's
 * from date through the whole to date, and has wrapShiftDet build one row per mapped hour.
 * updateShiftDetsByPatternId deletes a pattern's existing rows before regenerating them on the
 * same connection, and getAllSchedules lists the schedules this expansion accepts.
 */
package com.sap.xmii.shift.manager;

import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.ScheduleManager;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.shift.ShiftDet;
import com.sap.xmii.shift.ShiftPattern;
import com.sap.xmii.shift.ShiftSchedule;
import com.sap.xmii.shift.dao.ShiftDetDAO;
import com.sap.xmii.shift.dao.ShiftPatternDAO;
import com.sap.xmii.shift.dao.ShiftScheduleDAO;
import com.sap.xmii.shift.exceptions.ShiftScheduleNotFoundException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ShiftDetManager {
    private static Logger LOG = new Logger(ShiftDetManager.class, LogCategory.SHIFT);
    /**
     * Number of hourly steps, not of rows, gathered before a batch is written; hours with no shift
     * still count toward it.
     */
    private static final int BATCHNUMBER = 2000;

    /**
     * Works on the caller's connection. A schedule whose periods are missing is recorded by name
     * and the loop goes on, while a validation or SQL error ends the loop at once. After the loop,
     * one exception carries all failed names as the list's text, e.g. [A, B].
     */
    public static void generateShiftDetFromPatternId(long patternId, Connection conn) throws SQLException,ETCValidationException, ShiftScheduleNotFoundException {
		List<ShiftSchedule> scheduleList = ShiftScheduleDAO.getShiftSchedulesByPatternId(patternId, conn);
		ShiftPattern sp = ShiftPatternDAO.getShiftPatternById(patternId, conn);
		List<String> failedSchedules = new ArrayList<>();
		for (ShiftSchedule ss : scheduleList) {
            try {
                generateShiftDetFromShiftSchedule(ss, sp, conn);
            } catch (ShiftScheduleNotFoundException e) {
                failedSchedules.add(e.getShiftSchedule());
            }
        }
        if (failedSchedules.size() > 0) {
            LOG.error("Shift schedules " + failedSchedules.toString() + " not found when generate shift details");
            throw new ShiftScheduleNotFoundException(failedSchedules.toString());
        }
	}
	
	/**
	 * Same flow as generateShiftDetFromPatternId, but no connection is passed, so schedules are
	 * loaded and rows written through the DAO methods that take none.
	 */
	public static void generateShiftDetFromPattern(ShiftPattern sp) throws SQLException,ETCValidationException, ShiftScheduleNotFoundException {
		List<ShiftSchedule> scheduleList = ShiftScheduleDAO.getShiftSchedulesByPatternId(sp.getId());
        List<String> failedSchedules = new ArrayList<>();
        for (ShiftSchedule ss : scheduleList) {
            try {
                generateShiftDetFromShiftSchedule(ss, sp);
            } catch (ShiftScheduleNotFoundException e) {
                failedSchedules.add(e.getShiftSchedule());
            }
        }
        if (failedSchedules.size() > 0) {
            LOG.error("Shift schedules " + failedSchedules.toString() + " not found when generate shift details");
            throw new ShiftScheduleNotFoundException(failedSchedules.toString());
        }
	}
	
	public static void generateShiftDetFromShiftSchedule(ShiftSchedule ss, ShiftPattern sp)
            throws ETCValidationException, SQLException, ShiftScheduleNotFoundException {
		String scheduleName = ss.getScheduleName();
		String fromDate = ss.getFromDate();
		String toDate = ss.getToDate();
		
		// Each loop step advances one hour, matching the hour-of-day keys of shiftHourMap.
		int hourInterval = 1;
		
		// Set from the first key added, which is the start hour of the first period returned;
		// wrapShiftDet moves every timestamp back by it so that a shift day begins at that hour.
		Integer shiftHourIndex = null;
        try {
            List<TimePeriod> tpList = ShiftScheduleDAO.getShiftsFromScheduleName(scheduleName);
            // An empty period list is treated as the schedule not existing, which callers collect
            // by name.
            if(tpList.size() == 0) {
                throw new ShiftScheduleNotFoundException(scheduleName);
            }

            Map<Integer, String> shiftHourMap = new LinkedHashMap<Integer, String>();

            //For every time period in TimePeriod List get schedule full hour & name
            for(TimePeriod tp : tpList) {
                // Only hour-unit periods can be laid onto whole hours; getAllSchedules offers only
                // schedules that meet the same rule.
                if(!"H".equalsIgnoreCase(tp.getDurationUnit()))
                    throw new ETCValidationException("SHIFT_UNIT_NOT_HOUR");
                // The first two characters of the start time are read as the hour, so a start of
                // 22:30 counts as hour 22 and the minutes are ignored.
                String startHourString = tp.getStartTimeString().substring(0, 2);
                Integer startHour = Integer.parseInt(startHourString);
                Integer duration = Integer.parseInt(tp.getDuration());

                //Add schedule full hours and name as key - value pair to shiftHourMap
                for(Integer i = 0; i< duration; i++) {
                    // Hours past midnight wrap once: a start of 22 with a duration of 4 gives keys
                    // 22, 23, 0 and 1.
                    Integer key = (startHour + i) > 23 ? (startHour + i) - 24 : (startHour + i);
                    if(null == shiftHourIndex)
                        shiftHourIndex = key;
                    // Two periods claiming the same hour would leave that hour's shift ambiguous,
                    // so overlap is rejected.
                    if(shiftHourMap.containsKey(key))
                        throw new ETCValidationException("SCHEDU_HOUR_DUPLICATED");
                    shiftHourMap.put(key, tp.getName());
                }
            }
            
            Calendar startCal = ShiftScheduleManager.getUTCCalendar(fromDate);
            Calendar endCal = ShiftScheduleManager.getUTCCalendar(toDate);
            // Include the whole end day
            endCal.add(Calendar.DATE, 1);

            int count = 1;
            List<ShiftDet> sdList = new ArrayList<ShiftDet>();
            ShiftDet sd = null;

            // The check runs after the end has been pushed one day forward, so a from date equal
            // to the to date still yields 24 hourly steps.
            if(startCal.after(endCal))
                throw new ETCValidationException("INVALID_START_END_TIMES");

            // Visits every hour from the start up to, but not including, the end. wrapShiftDet
            // returns null for hours outside every period, and those hours are skipped.
            while(startCal.before(endCal)) {
                sd = wrapShiftDet(startCal, shiftHourMap, shiftHourIndex, sp, scheduleName);
                if(null != sd)
                    sdList.add(sd);
                startCal.add(Calendar.HOUR_OF_DAY, hourInterval);
                count++;

                // count starts at 1 and rises once per step, so a flush happens every 2000 steps;
                // the list is then cleared for reuse.
                if(count > BATCHNUMBER) {
                    ShiftDetDAO.createShiftDets(sdList);
                    sdList.clear();
                    count = 1;
                }
            }

            // Writes whatever remains after the last full batch.
            if(0 < sdList.size()) {
                ShiftDetDAO.createShiftDets(sdList);
                sdList.clear();
            }
        } catch(SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }
	}
	
	/**
	 * Same expansion as the two-argument overload, but each batch is written through
	 * createShiftDetsConsistTran on the given connection, the path used by
	 * generateShiftDetFromPatternId and updateShiftDetsByPatternId. The periods are still loaded
	 * through the lookup that takes no connection.
	 */
	public static void generateShiftDetFromShiftSchedule(ShiftSchedule ss, ShiftPattern sp, Connection conn)
            throws ETCValidationException, SQLException, ShiftScheduleNotFoundException {
		String scheduleName = ss.getScheduleName();
        String fromDate = ss.getFromDate();
        String toDate = ss.getToDate();

        int hourInterval = 1;

        Integer shiftHourIndex = null;
        try {
            List<TimePeriod> tpList = ShiftScheduleDAO.getShiftsFromScheduleName(scheduleName);
    		if(tpList.size() == 0) {
    			throw new ShiftScheduleNotFoundException(scheduleName);
            }

    		Map<Integer, String> shiftHourMap = new LinkedHashMap<Integer, String>();

    		//For every time period in TimePeriod List get schedule full hour & name
    		for(TimePeriod tp : tpList) {
    			if(!"H".equalsIgnoreCase(tp.getDurationUnit()))
    				throw new ETCValidationException("SHIFT_UNIT_NOT_HOUR");
    			String startHourString = tp.getStartTimeString().substring(0, 2);
    			Integer startHour = Integer.parseInt(startHourString);
    			Integer duration = Integer.parseInt(tp.getDuration());

    			//Add schedule full hours and name as key - value pair to shiftHourMap
    			for(Integer i = 0; i< duration; i++) {
    				Integer key = (startHour + i) > 23 ? (startHour + i) - 24 : (startHour + i);
    				if(null == shiftHourIndex)
    					shiftHourIndex = key;
    				if(shiftHourMap.containsKey(key))
    					throw new ETCValidationException("SCHEDU_HOUR_DUPLICATED");
    				shiftHourMap.put(key, tp.getName());
    			}
            }

    		Calendar startCal = ShiftScheduleManager.getUTCCalendar(fromDate);
    		Calendar endCal = ShiftScheduleManager.getUTCCalendar(toDate);
    		// Include the whole end day
    		endCal.add(Calendar.DATE, 1);

            int count = 1;
            List<ShiftDet> sdList = new ArrayList<ShiftDet>();
            ShiftDet sd = null;

            if (startCal.after(endCal))
                throw new ETCValidationException("INVALID_START_END_TIMES");

            while (startCal.before(endCal)) {
                sd = wrapShiftDet(startCal, shiftHourMap, shiftHourIndex, sp, scheduleName);
                if (null != sd)
                    sdList.add(sd);
                startCal.add(Calendar.HOUR_OF_DAY, hourInterval);
                count++;

                if (count > BATCHNUMBER) {
                    ShiftDetDAO.createShiftDetsConsistTran(sdList, conn);
                    sdList.clear();
                    count = 1;
                }
            }

            if (0 < sdList.size()) {
                ShiftDetDAO.createShiftDetsConsistTran(sdList, conn);
                sdList.clear();
            }
        } catch(SQLException e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }
	}
	
	/**
	 * Builds one row for the hour held in cal, or returns null when that hour has no shift name in
	 * the map. cal is only read, because the copy made below is the one moved.
	 */
	public static ShiftDet wrapShiftDet(Calendar cal, Map<Integer, String> shiftHourMap, Integer shiftHourIndex,
            ShiftPattern sp, String scheduleName) throws SQLException {
		ShiftDet sd = new ShiftDet();
		sd.setPatternId(sp.getId());
		sd.setPatternName(sp.getPatternName());
		sd.setScheduleName(scheduleName);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		String shiftName = shiftHourMap.get(hour);

		if(StringUtil.isNullOrEmpty(shiftName)) {
            return null;
        }

		// Builds a zero-padded yyyyMMdd day key; for example, month 3 and day 7 end in 0307.
		// Together with the hour, this key looks up the hour id.
		String timeString = new StringBuffer()
                .append(String.valueOf(year))
                .append(month < 10 ? "0" + String.valueOf(month) : String.valueOf(month))
                .append(day < 10 ? "0" + String.valueOf(day) : String.valueOf(day))
                .toString();
		long hourId = ShiftScheduleDAO.getKpiHourId(timeString, hour);
		sd.setHourId(hourId);
		sd.setShiftName(shiftName);

		Calendar shiftCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		shiftCal.setTimeInMillis(cal.getTimeInMillis());
		// Moves back by the first shift's start hour so that hours before it belong to the
		// previous shift day. With an index of 6, hour 3 becomes hour 21 of the prior day, and the
		// year, month, week, day and hour fields all come from that moved time.
		shiftCal.add(Calendar.HOUR_OF_DAY, -shiftHourIndex);

		sd.setShiftYear(shiftCal.get(Calendar.YEAR));
		Integer shiftMonth = shiftCal.get(Calendar.MONTH) + 1; //Start from 0
		// Quarters follow calendar months: month 5 gives Q2, and months 10 to 12 fall to Q4.
		if(shiftMonth >= 1 && shiftMonth <= 3) {
            sd.setShiftQuarter("Q1");
        } else if(shiftMonth >= 4 && shiftMonth <= 6) {
            sd.setShiftQuarter("Q2");
        } else if(shiftMonth >= 7 && shiftMonth <= 9) {
            sd.setShiftQuarter("Q3");
        } else {
            sd.setShiftQuarter("Q4");
        }
		sd.setShiftMonth(shiftMonth);
		// WEEK_OF_YEAR follows the week rules of the default locale that Calendar.getInstance
		// uses.
		sd.setShiftWeek(shiftCal.get(Calendar.WEEK_OF_YEAR));
		sd.setShiftDay(shiftCal.get(Calendar.DAY_OF_MONTH));
		sd.setShiftHour(shiftCal.get(Calendar.HOUR_OF_DAY));
		return sd;
	}

	/**
	 * Returns the periods exactly as loaded, with no hour-unit check, so the result may hold
	 * periods that generation would reject.
	 */
	public static List<TimePeriod> getScheduleDetails(String scheduleName)
            throws LocalizedException, SQLException{
		List<TimePeriod> tpList = ShiftScheduleDAO.getShiftsFromScheduleName(scheduleName);
		return tpList;
	}

	/**
	 * Keeps only schedules that have at least one period and whose periods all use the hour unit,
	 * compared case-insensitively; a null or empty unit excludes the schedule.
	 */
	public static List<Schedule> getAllSchedules() throws SQLException{
		List<Schedule> scheduleList = new ArrayList<Schedule>();
		Schedule[] schedule = ScheduleManager.list();
		for(Schedule sche : schedule) {
			List<TimePeriod> tpList = ShiftScheduleDAO.getShiftsFromScheduleName(sche.getName());
			if(tpList.size() > 0) {
				boolean unitHour = true;
				for(TimePeriod tp : tpList) {
					if(StringUtil.isNullOrEmpty(tp.getDurationUnit())){
						unitHour = false;
						break;
					}
					if(!tp.getDurationUnit().equalsIgnoreCase("H")) {
						unitHour = false;
						break;
					}
				}
				if(unitHour)
					scheduleList.add(sche);
			}
		}
		return scheduleList;
	}

	/**
	 * Deletes the pattern's rows first and regenerates only when the delete count is not negative,
	 * then returns that delete count. Missing schedules become a LocalizedException carrying the
	 * failed names, while other errors from generation pass through unchanged.
	 */
	public static int updateShiftDetsByPatternId(long patternId, Connection conn) throws SQLException, LocalizedException {
        int result = ShiftDetDAO.deleteShiftDetsByPatternId(patternId, conn);
        try {
            if (result >= 0) {
                generateShiftDetFromPatternId(patternId, conn);
            }
        } catch (ShiftScheduleNotFoundException e) {
            String failedShiftSchedules = e.getShiftSchedule();
            throw new LocalizedException("XMSG_SHIFT_SCHEDULE_NOT_FOUND", failedShiftSchedules);
        }
        return result;
    }

}
