/*
 * Accessors for a file's id, name, path and content, exposed both as a String and as a byte array.
 */
package com.sap.xmii.system;

public interface IDBFileContent {

	public long getFileId();
	public void setFileId(long fileId);
	public String getFileName();
	public void setFileName(String fileName);
	public PathBasic getPath();
	public void setPath(PathBasic path);
	public String getContent();
	public void setContent(String content);
	public byte[] getBytes();
	public void setBytes(byte[] bytes);
}
