/*
 * Holds one mail message as plain strings plus an ordered list of attachments.
 * MailConnection.convertMessage fills it when reading, and callers fill it before
 * MailConnection.sendMail. The TO, CC and BCC setters turn semicolon separators into commas so
 * that sending can parse them as comma-separated address lists.
 */
package com.sap.xmii.storage.connections;

import java.util.ArrayList;
import java.util.List;

/**
 * MailMessage defines a single message from the mail account
 */
public class MailMessage {

	private String fromAddress;

	private String toAddress;

	private String ccAddress;

	private String bccAddress;

	private String subject;

	private String date;

	private String body;

	private String mimeType;

	private String charset;

	/**
	 * Starts empty and grows through addAttachment in insertion order; getAttachments copies it
	 * into a new array, so changes to that array leave this list unchanged.
	 */
	private List<MailAttachment> attachments = new ArrayList<MailAttachment>();

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public String getBCCAddress() {
		return this.bccAddress;
	}

	public String getCCAddress() {
		return this.ccAddress;
	}

	public void setToAddress(String toAddress) {
		// Replacement happens only when a semicolon appears after the first character; for
		// example, "a@x;b@y" becomes "a@x,b@y". The same rule applies to CC and BCC.
		if(toAddress.indexOf(";")>0){
			toAddress = toAddress.replace(';', ',');	
		}
		
		this.toAddress = toAddress;
	}
	
	public void setBCCAddress(String bccAddress) {
		if(bccAddress.indexOf(";")>0){
			bccAddress = bccAddress.replace(';', ',');	
		}
		
		this.bccAddress = bccAddress;
	}
	
	public void setCCAddress(String ccAddress) {
		if(ccAddress.indexOf(";")>0){
			ccAddress = ccAddress.replace(';', ',');	
		}
		
		this.ccAddress = ccAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void addAttachment(MailAttachment attachment) {
		this.attachments.add(attachment);
	}

	/**
	 * Used when reading mail, where the name is the saved file path from saveAttachment.
	 */
	public void addAttachment(String name, String mimeType) {
		this.attachments.add(new MailAttachment(name, mimeType));
	}

	public boolean hasAttachments() {
		return this.attachments.size() > 0 ? true : false;
	}

	public MailAttachment[] getAttachments() {
		return this.attachments.toArray(new MailAttachment[0]);
	}

	/**
	 * Shows the attachment count rather than names; readMail logs this string at debug level with
	 * the full body.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("MailMessage ");
		buf.append("[from=").append(this.fromAddress);
		buf.append(",to=").append(this.toAddress);
		buf.append(",cc=").append(this.ccAddress);
		buf.append(",bcc=").append(this.bccAddress);
		buf.append(",subject=").append(this.subject);
		buf.append(",date=").append(this.date);
		buf.append(",mimeType=").append(this.mimeType);
		buf.append(",charset=").append(this.charset);
		buf.append(",body=").append(this.body);
		buf.append(",attachments=").append(this.attachments.size());
		buf.append("]");

		return buf.toString();
	}
}
