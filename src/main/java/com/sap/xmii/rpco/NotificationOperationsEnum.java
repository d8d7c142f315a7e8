package com.sap.xmii.rpco;

/**
 * This enum specifies all operations which are
 * available for the manager UI for notification page
 *
 */
public enum NotificationOperationsEnum {
	  /**
	   * PUBLISH_TO_PCO carries "PUBLISH" as its operation name, so name() and getOperationName()
	   * differ for this constant only.
	   */
	  EDIT("EDIT"),
	  PUBLISH_TO_PCO("PUBLISH"),
	  ACTIVATE("ACTIVATE"),
	  DELETE("DELETE"),
	  PAUSE("PAUSE"),
	  RESUME("RESUME");

	  private final String operationName;

	  NotificationOperationsEnum(String name) {
	    this.operationName = name;
	  }

	  public String getOperationName() {
	    return operationName;
	  }
}
