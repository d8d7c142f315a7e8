/*
 * Read-only accessors for a guid, file id, path and debug flag.
 */
package com.sap.xmii.mdo.core;

public interface IMDOInfo {
	public String getGuid();
	public long getFileId();
	public String getFullPath();
	public boolean isDebugMode();
}
