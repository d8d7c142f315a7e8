package com.sap.xmii.storage.connections;

/**
 * A mail attachment: its file name, its MIME type and its content. Without content the name is
 * the path of a file in the content store from which the content is loaded when the mail is sent.
 */
public class MailAttachment {
	private String name;
	private String mimeType;
	private byte[] content;

	public MailAttachment(String name, String mimeType) {
		this.name = name;
		this.mimeType = mimeType;
	}

	public String getName() {
		return name;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
