package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;

/**
 * Criteria of a change list search. A criterion left null does not filter; isDefault true finds
 * the default change lists only.
 */
public class ChangeListFilter {
	private String changeListName;
	private String status;
	private String userId;
	private boolean isDefault;
	private Timestamp createdFrom;
	private Timestamp createdTo;

	public String getChangeListName() {
		return changeListName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public Timestamp getCreatedFrom() {
		return createdFrom;
	}

	public Timestamp getCreatedTo() {
		return createdTo;
	}
}
