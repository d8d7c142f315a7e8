package com.sap.xmii.Illuminator.connectors.PCo;

import java.io.Serializable;

/**
 * One message the PCo management service returns for a versioned notification: the entity it
 * concerns, its error code, its text and its severity.
 */
public class NotificationResponseMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String entityType;
	private int errorCode;
	private String message;
	private String severity;

	public NotificationResponseMessage(String entityType, int errorCode, String message, String severity) {
		this.entityType = entityType;
		this.errorCode = errorCode;
		this.message = message;
		this.severity = severity;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
