package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.tc.logging.Location;

/**
 *
 * This class is basically a warpper around the Location class
 * It provides APIs to set the start time log and the end time log
 * with the approprite caller method format.
 * 
 */
public class PerformanceLogger {
	private final Location location;
	
	private final String className;
	
	public PerformanceLogger(Class<?> clazz) {
		this.location = Location.getLocation(clazz);
		this.className = clazz.getSimpleName();
	}

	public long started(String method) {
		if (location.beDebug()) {
			// A method name that already ends with ")" is logged as given. A bare name gets "()"
			// appended, for example "load" is logged as "load()".
			location.logT(100, "[started] "+className+"::"+method+(method.endsWith(")") ? "" : "()"));
		}
		// The start time is returned even when debug logging is off, so callers can always pass it
		// to done.
		return System.currentTimeMillis();
	}
	
	public void done(String method, long started) {
		if (location.beDebug()) {
			location.logT(100, "[done] "+className+"::"+method+"() in "+getExecutionTime(started));
		}
	}

	/**
	 * Formats the elapsed time in three ranges. For example, 1234 ms is formatted as "1.234
	 * seconds", and 125000 ms gives 2 min with 5000 ms left, which is 5 sec, so it is formatted as
	 * "2:05 minutes".
	 */
	private static String getExecutionTime(long startedTime) {
		long time = System.currentTimeMillis() - startedTime;
		if (time < 1000) {
			return time+" ms";
		} else {
			if (time < 60000) {
				long sec = time/1000;
				long ms = time-sec*1000;
				return sec+"."+(ms > 99 ? ms : (ms > 9 ? "0"+ms : "00"+ms))+" seconds";
			} else {
				long min = time/60000;
				long ms = time-min*60000;
				long sec = ms/1000;
				// In the minutes range the leftover milliseconds are dropped, so only minutes and
				// seconds are shown.
				return min+":"+(sec > 9 ? sec : "0"+sec)+" minutes";
			}
		}
	}
}
