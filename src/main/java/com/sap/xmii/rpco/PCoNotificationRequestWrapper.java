/*
 * Bundles a notification configuration entity with a flag saying whether an operation on it is
 * allowed and that operation's name, so the three travel together as one mutable holder.
 */
package com.sap.xmii.rpco;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;

public class PCoNotificationRequestWrapper {

	  private XmiiNotificConf notificationObject;
	  private boolean isOperationAllowed;
	  private String operationName;

	  /**
	   * Each argument is passed through its setter without any check, so a null entity or null
	   * operation name is stored as given.
	   */
	  public PCoNotificationRequestWrapper(XmiiNotificConf notificationObject,
	      boolean isOperationAllowed, String operationName) {

	    setNotificationObject(notificationObject);
	    setOperationAllowed(isOperationAllowed);
	    setOperationName(operationName);
	  }

	  public void setNotificationObject(XmiiNotificConf notificationObject) {
	    this.notificationObject = notificationObject;
	  }

	  public XmiiNotificConf getNotificationObject() {
	    return notificationObject;
	  }

	  public void setOperationAllowed(boolean isOperationAllowed) {
	    this.isOperationAllowed = isOperationAllowed;
	  }

	  public boolean isOperationAllowed() {
	    return isOperationAllowed;
	  }

	  public void setOperationName(String operationName) {
	    this.operationName = operationName;
	  }

	  public String getOperationName() {
	    return operationName;
	  }

	}
