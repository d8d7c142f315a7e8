/*
 * Sends each message to up to two sinks, an ILogWriter and a Logger; either may be null and is
 * then skipped, and both can be swapped through the setters.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;

public class DualLogger {

	private Logger logger = null;
	private ILogWriter writer = null;
	
	public DualLogger(Logger logger, ILogWriter writer) {
		this.logger = logger;
		this.writer = writer;
	}
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}
	
	public Logger getLogger() {
		return this.logger;
	}
	
	public void setLogWriter(ILogWriter writer) {
		this.writer = writer;
	}
	
	public ILogWriter getLogWriter() {
		return this.writer;
	}
	
	public void log(LogLevel level, String message) {
		if (this.writer!=null)
			this.writer.log(level, message);
		
		if (this.logger!=null) {
			// The writer receives the level as given; for the Logger, INFO, WARN, ERROR and FATAL
			// map to their methods and any other level falls back to debug.
			switch(level) {
				case INFO:
					this.logger.info(message);
					break;
				case WARN:
					this.logger.warn(message);
					break;
				case ERROR:
					this.logger.error(message);
					break;
				case FATAL:
					this.logger.fatal(message);
					break;
				default:
					this.logger.debug(message);
					break;
			}
		}	
	}	
}
