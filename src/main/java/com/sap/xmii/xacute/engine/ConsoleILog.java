/*
 * Singleton log that sends each message to a class Logger and to ConsoleLogger. It also keeps the
 * message text in a buffer until getBuffer or displayBuffer drains it.
 */
package com.sap.xmii.xacute.engine;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.core.ILog;

public class ConsoleILog implements ILog {

	private static ConsoleILog instance = null;

	private Logger LOG = null;
	/**
	 * Messages are appended with no separator, so "a" then "b" read back as "ab". Debug text is
	 * kept only when debug logging is enabled.
	 */
	private StringBuffer msg;
	
	static {
		instance = new ConsoleILog();
	}

	private ConsoleILog() {
		LOG = new Logger(ConsoleILog.class);
		msg = new StringBuffer();
	}

	public synchronized static ConsoleILog getInstance() {
		if (instance == null) {
			instance = new ConsoleILog();
		}
		return instance;
	}

	public void debug(Object message) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(message);
			msg.append(message);
		}
		ConsoleLogger.debug(message);
	}

	public void info(Object message) {
		LOG.info(message);
		msg.append(message);
		ConsoleLogger.debug(message);
		
	}

	public void warn(Object message) {
		LOG.warn(message);
		msg.append(message);
		ConsoleLogger.warn(message);
	}

	public void error(Object message) {
		LOG.error(message);
		msg.append(message);
		ConsoleLogger.error(message);
	}

	public void fatal(Object message) {
		LOG.fatal(message);
		msg.append(message);
		ConsoleLogger.error(message);
	}

	public boolean isDebugEnabled() {
		return LOG.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return LOG.isInfoEnabled();
	}

	

	/**
	 * Returns the accumulated text and empties the buffer, so a second call sees only newer
	 * messages.
	 */
	public String getBuffer() {
		String result = msg.toString();
		clearBuffer();
		return result;
	}

	public void displayBuffer() {
		String buffer = getBuffer();
		LOG.debug(buffer);
		ConsoleLogger.debug(buffer);
	}

	public void clearBuffer() {
		msg.setLength(0);
		
	}

}
