package com.sap.xmii.mdo.core;

/**
 * A snapshot of what identifies a definition (GUID, file id, full path and debug flag), kept in
 * queues instead of the whole definition. Two snapshots are equal when their file id and GUID
 * are, so a definition is queued once.
 */
public class MDOInfo implements IMDOInfo {

	private final String guid;
	private final long fileId;
	private final String fullPath;
	private final boolean debugMode;

	public MDOInfo(IMDOInfo definition) {
		this.guid = definition.getGuid();
		this.fileId = definition.getFileId();
		this.fullPath = definition.getFullPath();
		this.debugMode = definition.isDebugMode();
	}

	public String getGuid() {
		return guid;
	}

	public long getFileId() {
		return fileId;
	}

	public String getFullPath() {
		return fullPath;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MDOInfo)) {
			return false;
		}
		MDOInfo other = (MDOInfo) obj;
		return fileId == other.fileId && (guid == null ? other.guid == null : guid.equals(other.guid));
	}

	@Override
	public int hashCode() {
		return (int) (fileId ^ (fileId >>> 32)) * 31 + (guid == null ? 0 : guid.hashCode());
	}

	@Override
	public String toString() {
		return "MDOInfo [guid=" + guid + ", fileId=" + fileId + ", fullPath=" + fullPath + "]";
	}
}
