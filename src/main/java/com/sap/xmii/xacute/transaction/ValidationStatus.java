package com.sap.xmii.xacute.transaction;

/**
 * The outcome of checking an expression: status 0 when the expression is empty, 1 when it is
 * valid and 2 when it does not parse, with a message that says so.
 */
public class ValidationStatus {
	private int status = -1;
	private String statusMessage = null;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
}
