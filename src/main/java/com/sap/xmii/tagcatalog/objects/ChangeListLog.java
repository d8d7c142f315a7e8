package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;

/**
 * One entry of the history of a change list (XMII_CHANGELST_LOG): who did what to it and when.
 */
public class ChangeListLog {
	private long changeListId;
	/** The operation, e.g. "Created" or "Submitted For Approval". */
	private String operation;
	private String userId;
	private Timestamp date;

	public void setChangeListId(long changeListId) {
		this.changeListId = changeListId;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Timestamp getDate() {
		return date;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}
}
