package com.sap.xmii.monitoring;

/**
 * Thrown when monitoring statistics cannot be read from the database.
 */
public class MonitoringException extends Exception {
	private static final long serialVersionUID = 1L;

	public MonitoringException(String message, Throwable cause) {
		super(message, cause);
	}
}
