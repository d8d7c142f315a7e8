package com.sap.xmii.system;

/**
 * A lock on a content file (a row of XMII_FILE_LOCK): the user holding it and the file's folder
 * and name.
 */
public class FileLockDetails {
	private String user;
	private String fullPath;
	private String fileName;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
