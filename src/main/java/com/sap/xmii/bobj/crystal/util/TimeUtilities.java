package com.sap.xmii.bobj.crystal.util;

import com.sap.lhcommon.util.TimeUtil;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Reads the dates of a query result (written by the server as yyyy-MM-dd'T'HH:mm:ss) into the
 * JDBC date types. The time zone of the given calendar is used to read the text; without a
 * calendar the default time zone is used.
 */
public final class TimeUtilities {

	/**
	 * The forms that are tried in turn: the server's XML form, with milliseconds, the JDBC
	 * timestamp form, a plain date and a plain time.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd", "HH:mm:ss" };

	private TimeUtilities() {
	}

	public static Date getDate(String value, Calendar cal) throws SQLException {
		java.util.Date date = parse(value, cal);
		return date == null ? null : new Date(date.getTime());
	}

	public static Time getTime(String value, Calendar cal) throws SQLException {
		java.util.Date date = parse(value, cal);
		return date == null ? null : new Time(date.getTime());
	}

	public static Timestamp getTimestamp(String value, Calendar cal) throws SQLException {
		java.util.Date date = parse(value, cal);
		return date == null ? null : new Timestamp(date.getTime());
	}

	/**
	 * The calendar's time in the server's XML date form, in the calendar's time zone.
	 */
	public static String getXMLDateString(Calendar cal) {
		return TimeUtil.calendarToString(cal);
	}

	/**
	 * Reads the text in the first form that takes the whole of it; null or empty text gives null.
	 *
	 * @throws SQLException when no form fits
	 */
	private static java.util.Date parse(String value, Calendar cal) throws SQLException {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String text = value.trim();
		for (int i = 0; i < PATTERNS.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
			format.setLenient(false);
			if (cal != null) {
				format.setTimeZone(cal.getTimeZone());
			}
			ParsePosition pos = new ParsePosition(0);
			java.util.Date date = format.parse(text, pos);
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		throw new SQLException("The value " + value + " is not a date", new ParseException(value, 0));
	}
}
