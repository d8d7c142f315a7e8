package com.sap.xmii.databuffer.info;

/**
 * This class has the basic information for a JCO message
 */
public class JCoMessageBasicInfo {
	/**
	 * Common fields shared by summary and detail views of a message.
	 */
	private long messageId;
	private String messageUID;
	private int status;
	private String messageName;
	private int messageType;
	
	/**
	 * @return the messageType
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	/**
	 * Setters and getters carry no checks; defaults are 0 and null.
	 */
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageUID(String messageUID) {
		this.messageUID = messageUID;
	}

	public String getMessageUID() {
		return messageUID;
	}

	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status The status to set.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return Returns the messageName.
	 */
	public String getMessageName() {
		return messageName;
	}

	/**
	 * @param messageName The messageName to set.
	 */
	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

}
