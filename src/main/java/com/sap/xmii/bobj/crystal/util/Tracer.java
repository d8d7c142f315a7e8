package com.sap.xmii.bobj.crystal.util;

import com.sap.lhcommon.common.LogLevel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The trace of the report driver. One instance serves the whole driver. The connection sets the
 * file (the "Logfile" property) and the level (the "LogLevel" property: ERROR, WARN, INFO or
 * DEBUG; ERROR when not given). Without a file the trace goes to the standard error stream.
 */
public final class Tracer {

	private static final Tracer instance = new Tracer();

	private LogLevel level = LogLevel.ERROR;
	private PrintWriter out;

	private Tracer() {
	}

	public static Tracer getInstance() {
		return instance;
	}

	/**
	 * Appends the trace from now on to the named file; a file that cannot be opened leaves the
	 * trace where it was.
	 */
	public static synchronized void setFile(String fileName) {
		if (fileName == null || fileName.trim().length() == 0) {
			return;
		}
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(fileName.trim(), true), true);
			if (instance.out != null) {
				instance.out.close();
			}
			instance.out = writer;
		} catch (IOException e) {
			instance.traceError("Tracer: cannot open the log file " + fileName + ": " + e.getMessage());
		}
	}

	/**
	 * Sets the level by its name; an unknown name leaves the level as it was.
	 */
	public void setLevel(String levelName) {
		LogLevel newLevel = LogLevel.getLevel(levelName);
		if (newLevel != null && newLevel != LogLevel.UNKNOWN) {
			level = newLevel;
		}
	}

	/**
	 * True when debug messages are written, so that callers can skip building them.
	 */
	public boolean isTracing() {
		return level.logs(LogLevel.DEBUG);
	}

	public void traceDebug(String message) {
		trace(LogLevel.DEBUG, message);
	}

	public void traceInfo(String message) {
		trace(LogLevel.INFO, message);
	}

	public void traceError(String message) {
		trace(LogLevel.ERROR, message);
	}

	private synchronized void trace(LogLevel messageLevel, String message) {
		if (!level.logs(messageLevel)) {
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + messageLevel.name() + " " + message;
		if (out != null) {
			out.println(line);
		} else {
			System.err.println(line);
		}
	}
}
