package com.sap.xmii.databuffer.info;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A message structure holding the data of a message received from a JCO Server.
 */
public class JCoMessage implements Serializable{

	/**
	 * Holds both server ID and server name, so either one can identify the sending server.
	 */
	private Timestamp receivedTime;
	private long messageId;
	private String messageUID;
	private int messageType;
	private String messageName;
	private String docNumber;
	private long docCount;
	private String category;
	private int status;
	private String statusText;
	private long packetID;
	private Timestamp processingTimeStamp;
	private String docXML;
	private long jcoServerId;
	private String jcoServerName;
	
	private int categoryType;
	private int messageNumber;
	private int categoryStatus;

	/**
	 * No-argument constructor for frameworks filling the object through setters.
	 */
	public JCoMessage(){}
	
	/**
	 * The constructor for the web service message 
	 * @param webserviceMessage
	 * @param receivedTime
	 * @param name
	 */
	public JCoMessage(String webserviceMessage, Timestamp receivedTime, String name) {
		// For web-service messages the message name is known at construction; the other fields
		// stay at defaults.
		this.docXML = webserviceMessage;
		this.receivedTime = receivedTime;
		messageName = name;
	}

	/**
	 * The constructor for the JCO message
	 * @param xmlMessage
	 * @param receivedTime
	 */
	public JCoMessage(String xmlMessage, Timestamp receivedTime) {
		// For JCO messages only the XML and received time are set; the name and the rest must be
		// set later.
		this.docXML = xmlMessage;
		this.receivedTime = receivedTime;
	}

	/**
	 * @return Returns the receivedTime.
	 */
	public Timestamp getReceivedTime() {
		return receivedTime;
	}

	/**
	 * @param receivedTime The receivedTime to set.
	 */
	public void setReceivedTime(Timestamp receivedTime) {
		this.receivedTime = receivedTime;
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
	 * @return Returns the docXML.
	 */
	public String getDocXML() {
		return docXML;
	}

	/**
	 * @param docXML The docXML to set.
	 */
	public void setDocXML(String docXML) {
		this.docXML = docXML;
	}

	
	/**
	 * @return Returns the category.
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category The category to set.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return Returns the docCount.
	 */
	public long getDocCount() {
		return docCount;
	}

	/**
	 * @param docCount The docCount to set.
	 */
	public void setDocCount(long docCount) {
		this.docCount = docCount;
	}

	/**
	 * @return Returns the docNumber.
	 */
	public String getDocNumber() {
		return docNumber;
	}

	/**
	 * @param docNumber The docNumber to set.
	 */
	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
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

	/**
	 * @return Returns the messageType.
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * @param messageType The messageType to set.
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	/**
	 * @return Returns the processingTimeStamp.
	 */
	public Timestamp getProcessingTimeStamp() {
		return processingTimeStamp;
	}

	/**
	 * @param processingTimeStamp The processingTimeStamp to set.
	 */
	public void setProcessingTimeStamp(Timestamp processingTimeStamp) {
		this.processingTimeStamp = processingTimeStamp;
	}

	/**
	 * @return Returns the packetID.
	 */
	public long getPacketID() {
		return packetID;
	}

	/**
	 * @param packetID The packetID to set.
	 */
	public void setPacketID(long packetID) {
		this.packetID = packetID;
	}
	

	/**
	 * @return Returns the jcoServerName.
	 */
	public String getJcoServerName() {
		return jcoServerName;
	}

	/**
	 * @param serverName The jcoServerName to set.
	 */
	public void setJcoServerName(String serverName) {
		jcoServerName = serverName;
	}

	/**
	 * @return Returns the jcoServerId.
	 */
	public long getJcoServerId() {
		return jcoServerId;
	}

	/**
	 * @param id The jcoServerId to set.
	 */
	public void setJcoServerId(long id) {
		jcoServerId = id;
	}

	/**
	 * @return the statusText
	 */
	public String getStatusText() {
		return statusText;
	}

	/**
	 * @param statusText the statusText to set
	 */
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/**
	 * @return the messageUID
	 */
	public String getMessageUID() {
		return messageUID;
	}

	/**
	 * @param messageUID the messageUID to set
	 */
	public void setMessageUID(String messageUID) {
		this.messageUID = messageUID;
	}

	/**
	 * @return the categoryType
	 */
	public int getCategoryType() {
		return categoryType;
	}

	/**
	 * @param categoryType the categoryType to set
	 */
	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * @return the messageNumber
	 */
	public int getMessageNumber() {
		return messageNumber;
	}

	/**
	 * @param messageNum the messageNumber to set
	 */
	public void setMessageNumber(int messageNum) {
		this.messageNumber = messageNum;
	}

	/**
	 * @return the categoryStatus value
	 */
	public int getCategoryStatus() {
		return categoryStatus;
	}
	
	/**
	 * Set the status category
	 * @param categoryStatus
	 */
	public void setCategoryStatus(int categoryStatus) {
		this.categoryStatus = categoryStatus;
	}

    /**
	 * Debug friendly version of this object state
	 */ 
    public String toString() {
        // Leaves out docXML, docNumber, status and timestamps, so large payloads never reach the
        // log output.
        StringBuffer buf = new StringBuffer();
        buf.append("{JCOMESSAGE ");
        buf.append("[received=").append(this.receivedTime);
        buf.append(",serverId=").append(this.jcoServerId);
        buf.append(",serverName=").append(this.jcoServerName);
        buf.append(",msgId=").append(this.messageId);
        // The messageUID field is printed under the label transactionId.
        buf.append(",transactionId=").append(this.messageUID);
        buf.append(",msgName=").append(this.messageName);
        buf.append(",msgType=").append(this.messageType);        
        buf.append(",category=").append(this.category);
        buf.append(",categoryType=").append(this.categoryType);
        buf.append(",msgNumber=").append(this.messageNumber);
        buf.append(",categoryStatus=").append(this.categoryStatus);
        buf.append("]");
        return buf.toString();
    }
}
