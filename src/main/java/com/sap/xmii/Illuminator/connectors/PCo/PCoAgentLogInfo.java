/*
 * Mutable bean with no checks: each getter returns the value its setter last stored, or null
 * before any set. The Date is kept by reference, so changing the passed object afterwards changes
 * the entry too.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import java.util.Date;

/**
 * One entry of a PCo agent instance log.
 */
public class PCoAgentLogInfo {
	private Date dateTime;
	private String eventType;
	private String logMessage;
	private String stackTrace;

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getLogMessage() {
		return logMessage;
	}

	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
}
