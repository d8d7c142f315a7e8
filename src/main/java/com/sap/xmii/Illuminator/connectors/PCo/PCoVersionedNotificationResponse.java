/*
 * Holds the outcome of one versioned notification operation: the notification configuration, its
 * versioned name, a success flag, and lists of messages, response message objects and invalid
 * tags. Each of the three list getters creates an empty list when its field is null. Callers can
 * therefore add to the returned list directly, and these getters never return null, even after a
 * setter was given null.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PCoVersionedNotificationResponse implements Serializable {
	
	private XmiiNotificConf notificationObject;
	private String versionedNotificationName;
	/**
	 * False until setSuccess is called.
	 */
	private boolean success;
	private List<String> messages;
	private List<NotificationResponseMessage> responseMessageObject;
	private List<String> invalidTagsList;
	

	public PCoVersionedNotificationResponse() {
	}
	
	public void setNotificationObject(XmiiNotificConf notificationObject) {
		this.notificationObject = notificationObject;
	}
	public XmiiNotificConf getNotificationObject() {
		return notificationObject;
	}
	
	
	public String getVersionedNotificationName() {
		return versionedNotificationName;
	}

	public void setVersionedNotificationName(String versionedNotificationName) {
		this.versionedNotificationName = versionedNotificationName;
	}
	
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	

	public List<NotificationResponseMessage> getResponseMessageObject() {
		if(responseMessageObject==null){
			responseMessageObject=new ArrayList<>();
		}
		return responseMessageObject;
	}

	public void setResponseMessageObject(List<NotificationResponseMessage> responseMessageObject) {
		this.responseMessageObject = responseMessageObject;
	}

	public List<String> getMessages() {
		if(messages == null)
			messages = new ArrayList<>();
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
	public List<String> getInvalidTagsList() {
		if(invalidTagsList == null)
			invalidTagsList = new ArrayList<>();
		return invalidTagsList;
	}
	public void setInvalidTagsList(List<String> invalidTagsList) {
		this.invalidTagsList = invalidTagsList;
	}
}
