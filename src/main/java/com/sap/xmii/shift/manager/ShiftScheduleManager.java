/*
 * Builds the hourly KPI calendar for shift schedules and forwards schedule CRUD calls to
 * ShiftScheduleDAO. Dates arrive as yyyyMMdd strings, and getUTCCalendar turns each one into a UTC
 * midnight. generateKPIHours then steps one hour at a time through the range, wraps each hour with
 * wrapKpiHours, and inserts in batches only the hours not already stored. createShiftSchedule
 * generates the hours for a schedule's range right after inserting it.
 */
package com.sap.xmii.shift.manager;

import com.sap.xmii.shift.KpiHour;
import com.sap.xmii.shift.ShiftSchedule;
import com.sap.xmii.shift.dao.ShiftScheduleDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ShiftScheduleManager {
	private static Logger LOG = new Logger(ShiftScheduleManager.class, LogCategory.SHIFT);
	/**
	 * Largest number of rows passed to one createKpiHours batch insert.
	 */
	private static final int BATCHNUMBER = 2000;
	
	/**
	 * Covers each hour from fromDate 00:00 UTC up to, but not including, the day after toDate, so
	 * equal from and to dates give 24 hours. All checks and inserts use the caller's connection.
	 */
	public static void generateKPIHours(String fromDate, String toDate, Connection conn)throws SQLException {
		try {
			Calendar startCal = getUTCCalendar(fromDate);
			Calendar endCal = getUTCCalendar(toDate);
			endCal.add(Calendar.DAY_OF_MONTH, 1);
			int hourInterval = 1;
			// count starts at 1 and grows once per new hour, so a flush happens once 2000 new
			// hours are queued. Hours already stored are skipped and not counted.
			int count = 1;
			List<KpiHour> hourList = new ArrayList<KpiHour>();
			KpiHour kh = null;

			while (startCal.before(endCal)) {
				kh = wrapKpiHours(startCal);
				if (!ShiftScheduleDAO.hasKpiHour(kh.getTimeString(), kh.getKpiHour(), conn)) {
					hourList.add(kh);
					count++;
				}
				startCal.add(Calendar.HOUR_OF_DAY, hourInterval);
				if (count > BATCHNUMBER) {
					ShiftScheduleDAO.createKpiHours(hourList, conn);
					hourList.clear();
					count = 1;
				}
			}
			// Writes the final partial batch left after the loop.
			if (0 < hourList.size()) {
				ShiftScheduleDAO.createKpiHours(hourList, conn);
				hourList.clear();
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Same walk as the connection variant, but the existence check and the inserts use DAO calls
	 * that take no caller connection.
	 */
	public static void generateKPIHours(String fromDate, String toDate) throws SQLException {
		try {
			Calendar startCal = getUTCCalendar(fromDate);
			Calendar endCal = getUTCCalendar(toDate);
			endCal.add(Calendar.DAY_OF_MONTH, 1);
			int hourInterval = 1;
			int count = 1;
			List<KpiHour> hourList = new ArrayList<KpiHour>();
			KpiHour kh = null;

			while (startCal.before(endCal)) {
				kh = wrapKpiHours(startCal);
				if (!ShiftScheduleDAO.hasKpiHour(kh.getTimeString(), kh.getKpiHour())) {
					hourList.add(kh);
					count++;
				}
				startCal.add(Calendar.HOUR_OF_DAY, hourInterval);
				if (count > BATCHNUMBER) {
					ShiftScheduleDAO.createKpiHours(hourList);
					hourList.clear();
					count = 1;
				}
			}
			if (0 < hourList.size()) {
				ShiftScheduleDAO.createKpiHours(hourList);
				hourList.clear();
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Reads the fields in cal's own time zone. timeString is yyyyMMdd with month and day
	 * zero-padded, so month 3 and day 7 give the parts 03 and 07. The week number follows the
	 * calendar's week rules.
	 */
	public static KpiHour wrapKpiHours(Calendar cal) {
		KpiHour kh = new KpiHour();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String timeString = new StringBuffer().append(String.valueOf(year))
											  .append((month < 10)?"0"+String.valueOf(month):String.valueOf(month))
											  .append((day < 10)?"0"+String.valueOf(day):String.valueOf(day)).toString();
		kh.setKpiYear(year);
		kh.setKpiMonth(month);
		kh.setKpiWeek(cal.get(Calendar.WEEK_OF_YEAR));
		kh.setKpiDay(day);
		kh.setKpiHour(cal.get(Calendar.HOUR_OF_DAY));
		kh.setTimeString(timeString);
		// Assigns the quarter by month range: month 5 lies in 4 to 6 and gets Q2, and any month
		// past 9 gets Q4.
		if ((month>=1)&&(month<=3)) {
			kh.setKpiQuarter("Q1");
		} else if ((month>=4)&&(month<=6)) {
			kh.setKpiQuarter("Q2");
		} else if ((month>=7)&&(month<=9)) {
			kh.setKpiQuarter("Q3");
		} else {
			kh.setKpiQuarter("Q4");
		}
		
		return kh;
	}

	/**
	 * Expects at least eight leading digits in yyyyMMdd form. Shorter input throws
	 * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
	 */
	public static Calendar getUTCCalendar(String date){
		String year = date.substring(0,4);
		String month = date.substring(4, 6);
		String day = date.substring(6,8);
		// A leading zero is dropped before parsing, so month 03 becomes 3 and then Calendar index
		// 2.
		if (month.startsWith("0"))
			month = month.substring(1);
		if (day.startsWith("0"))
			day = day.substring(1);
		Calendar cal = Calendar.getInstance();
		// The zone is set before the fields so they mean midnight UTC. The milliseconds are
		// cleared because set with six fields leaves those from the current time.
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal;
	}
	
	/**
	 * KPI hours for the schedule's range are generated only when the insert reports a positive
	 * result, on the same connection.
	 */
	public static long createShiftSchedule(ShiftSchedule ss, Connection conn) throws SQLException {
		long result = 0;
		result = ShiftScheduleDAO.createShiftSchedule(ss, conn);
		if (result > 0) {
			generateKPIHours(ss.getFromDate(), ss.getToDate(), conn);
		}
		return result;
	}

	
	public static long deleteShiftScheduleByPatternId(long patternId, Connection conn) throws SQLException {
		
		return ShiftScheduleDAO.deleteShiftScheduleByPatternId(patternId, conn);
		
	}


	public static long deleteShiftScheduleById(long id) throws SQLException {
		
		return ShiftScheduleDAO.deleteShiftScheduleById(id);

	}

	public static long deleteShiftScheduleByScheduleName(String scheduleName) throws SQLException {
		
		return ShiftScheduleDAO.deleteShiftScheduleByScheduleName(scheduleName);
		
	}

	public static List<ShiftSchedule> getShiftScheduleByPatternId(long patternId) throws SQLException {
		
		return ShiftScheduleDAO.getShiftSchedulesByPatternId(patternId);
		
	}
}
