/*
 * Defines the six statuses a remote PCo notification can hold, each paired with the display name
 * used in place of the constant name, and collects those display names into a list.
 */
package com.sap.xmii.rpco;

import java.util.ArrayList;
import java.util.List;

/**
 *	This enum specifies all available statuses
 *	for the remote PCo notification manager
 *
 */
public enum NotificationStatusEnum {
	  DRAFT("DRAFT"),
	  PUBLISHED_TO_PCO("PUBLISHED TO PCO"),
	  MODIFIED("MODIFIED"),
	  CURRENT ("CURRENT"),
	  CURRENT_PAUSED("CURRENT-PAUSED"),
	  OUTDATED("OUTDATED");

	  private final String statusName;

	  NotificationStatusEnum(String name) {
	    this.statusName = name;
	  }

	  public String getStatusName() {
	    return statusName;
	  }

	  /**
	   * Builds a new list on each call in values() declaration order, so it always starts with
	   * "DRAFT" and ends with "OUTDATED".
	   */
	  public static List<String> getStatusList(){
	    List<String> statusList = new ArrayList<String>();
	    for (NotificationStatusEnum status : NotificationStatusEnum.values()){
	      statusList.add(status.getStatusName());
	    }
	    return statusList;
	  }
	}
