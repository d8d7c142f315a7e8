/*
 * Holds the metadata of a file stored in a database, on top of the id, path and name from
 * DBFileBasic: description, type, audit users and timestamps, and checkout details. The read-only
 * flag is a string, "true" or "false", that follows from the checkout state. setState maps each
 * recognised state to a read-only value, and setRemotePath forces a shared, not-checked-out,
 * read-only file. The order of setter calls matters, because a later setState or setReadOnly
 * overwrites the values those setters derived. Equality and hashing use only the combined path and
 * name.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.util.StringUtil;

import java.sql.Timestamp;

/** Model representation of a DB file */
public class DBFileInfo extends DBFileBasic {
	
	private String description = "";									// File description
	private String fileType = "";										// Type of file
	private Timestamp modified = null;									// Date/Time this file was last modified
	private String modifiedBy = "";										// User who modified this file
	private Timestamp created = null;									// Date/Time this file was created
	private String createdBy = "";										// User who created
	private String remotePath = null;									// This is the remote path this file was checked out from
	private String checkedoutBy = null;									// This is the user this file was checked out by
	private String version = null;										// Version number
	/**
	 * Stored as the text "true" or "false", not a boolean; the default "false" matches the default
	 * state "Local".
	 */
	private String readOnly = "false";									// Is this copy, read only?
	/**
	 * Starts as "Local", which setState would also pair with a read-only value of "false".
	 */
	private String state = "Local";										// Checkout state of this file 
	private String resourceID = "";										// Resource Id
	private String isFavorite = "F";	

	public DBFileInfo() {
		super();
	}
	
	public DBFileInfo(String name) {
		super(name);
	}
	
	/**
	 * Assigns the fields directly rather than through the setters, so the source's state and
	 * read-only pair is kept as it is and is not derived again.
	 */
	public DBFileInfo(DBFileInfo fileInfo) {
		super(fileInfo);
		this.description = fileInfo.getDescription();
		this.fileType = fileInfo.getFileType();
		this.modified = fileInfo.getModified();
		this.modifiedBy = fileInfo.getModifiedBy();
		this.created = fileInfo.getCreated();
		this.remotePath = fileInfo.getRemotePath();
		this.checkedoutBy = fileInfo.getCheckedoutBy();
		this.version = fileInfo.getVersion();
		this.readOnly = fileInfo.getReadOnly();
		this.state = fileInfo.getState();
		this.resourceID = fileInfo.getResourceID();
	}
	
	public String getFileType() {
		return fileType;
	}
	
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public Timestamp getCreated() {
		return created;
	}
	
	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public String getCreatedBy() {
		return createdBy;
	}
	
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public String getModifiedBy() {
		return modifiedBy;
	}
	
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModified() {
		return modified;
	}
	
	public void setModified(Timestamp modified) {
		this.modified = modified;
	}

	public String getRemotePath() {
		return remotePath;
	}
	
	/**
	 * Any non-empty path forces readOnly to "true" and state to "NotCheckedOut", the same pair
	 * setState("NotCheckedOut") gives; a null or empty path changes only remotePath.
	 */
	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
		if (!StringUtil.isNullOrEmpty(remotePath)) { // shared file, readonly forced
			this.readOnly = "true";
			this.state = "NotCheckedOut";
		}
	}

	public String getCheckedoutBy() {
		return checkedoutBy;
	}
	
	public void setCheckedoutBy(String checkedoutBy) {
		this.checkedoutBy = checkedoutBy;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	public String getReadOnly() {
		return readOnly;
	}
	
	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	public String getState() {
		return state;
	}
	
	/**
	 * The state is always stored, but only the listed names change readOnly; for example
	 * "CheckedOutForEdit" gives "false" and "Deployed" gives "true", while null or an unlisted
	 * name leaves readOnly as it was.
	 */
	public void setState(final String state) {
		this.state = state;
		
		// check case for 'readonly'
		if ("CheckedOutForCreate".equals(state))
			setReadOnly("false");
		else if ("CheckedOutForDelete".equals(state))
			setReadOnly("true");
		else if ("CheckedOutForEdit".equals(state))
			setReadOnly("false");
		else if ("CheckedOutByOthers".equals(state))
			setReadOnly("true");
		
		else if ("CheckedOutByOthersForCreate".equals(state))
			setReadOnly("true");
		else if ("NotCheckedOut".equals(state))
			setReadOnly("true");
		else if ("Deployed".equals(state))
			setReadOnly("true");
		else if ("Local".equals(state))
			setReadOnly("false");
		else if ("OutOfSync".equals(state))
			setReadOnly("true");
		else if ("SharedLocal".equals(state))
			setReadOnly("false");
		else if ("UnknownState".equals(state))
			setReadOnly("true");
	}
	
	public String getResourceID() {
		return resourceID;
	}
	
	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}
	
	/**
	 * Includes neither resourceID nor isFavorite, and null timestamps or strings are printed as
	 * "null".
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("DBFile [");
		buf.append(",id=").append(getFileId());
		buf.append(",path=").append(getPath());
		buf.append(",name=").append(getFileName());
		buf.append(",desc=").append(description);
		buf.append(",type=").append(fileType);
		buf.append(",remotePath=").append(remotePath);
		buf.append(",checkedOutBy=").append(checkedoutBy);
		buf.append(",version=").append(version);
		buf.append(",readOnly=").append(readOnly);
		buf.append(",state=").append(state);
		buf.append(",created=").append(created);
		buf.append(",createdby=").append(createdBy);
		buf.append(",modified=").append(modified);
		buf.append(",modifiedby=").append(modifiedBy);
		buf.append("]");
		return buf.toString();
	}
	
	/**
	 * Identity is the path plus name, so two records with different file ids but the same path and
	 * name are equal; a null or non-DBFileInfo argument throws IllegalArgumentException instead of
	 * returning false.
	 */
	public boolean equals(Object obj) {
		DBFileInfo otherFile = null;
		if(obj instanceof DBFileInfo)
			otherFile = (DBFileInfo)obj;
		else
			throw new IllegalArgumentException("Object for checking equals is invalid");
		
		return getPathAndName().equals(otherFile.getPathAndName());
	}
	
	/**
	 * The hash uses only path and name, matching equals.
	 */
	public int hashCode() {
		return getPathAndName().hashCode();
	}
	
	/**
	 * The value is stored unchecked; the default is "F", and neither toString nor the copy
	 * constructor uses it.
	 */
	public void setIsFavorite(String isFavorite) {
		this.isFavorite=isFavorite;
	}
	
	public String getIsFavorite() {
		return this.isFavorite;
	}
}
