/*
 * Extends the basic message info (ID, UID, status, name, type) with reception and processing
 * details: received and processing timestamps, document number and count, category, status text,
 * packet ID, and the owning server's ID and name. Every field is a plain getter and setter pair
 * with no validation, so nulls pass through and primitives default to 0.
 */
package com.sap.xmii.databuffer.info;

import java.sql.Timestamp;

public class JCoMessageDetailInfo extends JCoMessageBasicInfo {
	private Timestamp receivedTime;
	private String docNumber;
	private long docCount;
	private String category;
	private String statusText;
	private long packetID;
	private Timestamp processingTimeStamp;
	/**
	 * Server ID and server name are stored separately, so a caller can fill either or both;
	 * neither is derived from the other.
	 */
	private long jcoServerId;
	private String jcoServerName;

	public Timestamp getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(Timestamp receivedTime) {
		this.receivedTime = receivedTime;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public long getDocCount() {
		return docCount;
	}

	public void setDocCount(long docCount) {
		this.docCount = docCount;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public long getPacketID() {
		return packetID;
	}

	public void setPacketID(long packetID) {
		this.packetID = packetID;
	}

	public Timestamp getProcessingTimeStamp() {
		return processingTimeStamp;
	}

	public void setProcessingTimeStamp(Timestamp processingTimeStamp) {
		this.processingTimeStamp = processingTimeStamp;
	}

	public long getJcoServerId() {
		return jcoServerId;
	}

	public void setJcoServerId(long jcoServerId) {
		this.jcoServerId = jcoServerId;
	}

	public String getJcoServerName() {
		return jcoServerName;
	}

	public void setJcoServerName(String jcoServerName) {
		this.jcoServerName = jcoServerName;
	}

}
