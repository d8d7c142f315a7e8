/*
 * Holds one cleanup rule's settings and audit values as plain getters and setters that check
 * nothing they are given.
 */
package com.sap.xmii.alerts.core;

import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;

import java.sql.Timestamp;

/**
 * A rule that deletes the alerts under a path which have a status and a severity and are older
 * than a number of minutes (a row of XMII_ALERT_CLEANUP). INVALID status or severity matches every
 * alert.
 */
public class AlertCleanupRule {
	/**
	 * Starts at -1 until an id is set.
	 */
	private long id = -1;
	private String name;
	private String description;
	private String alertPath;
	/**
	 * Age in minutes, per the class comment; the setter accepts any value, including zero or
	 * negative.
	 */
	private long olderBy;
	/**
	 * Defaults to INVALID, so a rule whose status is never set matches alerts of every status.
	 */
	private AlertStatus alertStatus = AlertStatus.INVALID;
	/**
	 * Defaults to INVALID, so a rule whose severity is never set matches alerts of every severity.
	 */
	private AlertSeverity alertSeverity = AlertSeverity.INVALID;
	/**
	 * Starts false, so a rule is disabled until enabled is set.
	 */
	private boolean enabled;
	/**
	 * The audit fields stay null until set.
	 */
	private String createdBy;
	private Timestamp createdOn;
	private String modifiedBy;
	private Timestamp modifiedOn;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlertPath() {
		return alertPath;
	}

	public void setAlertPath(String alertPath) {
		this.alertPath = alertPath;
	}

	public long getOlderBy() {
		return olderBy;
	}

	public void setOlderBy(long olderBy) {
		this.olderBy = olderBy;
	}

	public AlertStatus getAlertStatus() {
		return alertStatus;
	}

	public void setAlertStatus(AlertStatus alertStatus) {
		this.alertStatus = alertStatus;
	}

	public AlertSeverity getAlertSeverity() {
		return alertSeverity;
	}

	public void setAlertSeverity(AlertSeverity alertSeverity) {
		this.alertSeverity = alertSeverity;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
}
