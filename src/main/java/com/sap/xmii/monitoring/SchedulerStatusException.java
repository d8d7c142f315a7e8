/*
 * Thrown when the scheduler node count cannot be read over JMX.
 */
package com.sap.xmii.monitoring;

public class SchedulerStatusException extends Exception {
	public SchedulerStatusException(Exception lastError) {
		super(lastError);
	}

	public SchedulerStatusException() {
	}
}
