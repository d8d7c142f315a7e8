package com.sap.xmii.contentmanagement.versionmanagement;

import java.sql.Timestamp;

/**
 * The version management state that is written with a content file to XMII_FILES: its version,
 * who has it checked out, its path in the design time repository, its state and resource ID, and
 * when and by whom it was changed. A field left empty is not written.
 */
public class ContentResourceInfo {
	private String version;
	private String lockedBy;
	private String remotePath;
	private String state;
	private String resourceID;
	private Timestamp modified;
	private String modifiedBy;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	public Timestamp getModified() {
		return modified;
	}

	public void setModified(Timestamp modified) {
		this.modified = modified;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
}
