package com.sap.xmii.alerts.utils;

import java.sql.Timestamp;

/**
 * One entry of an alert's history (a row of XMII_ALERT_LOGS): what was done to the alert, by whom
 * and when.
 */
public class AlertLog {
	private long alertId;
	private String activity;
	private Timestamp dateTime;
	private String userId;

	public void setAlertId(long alertId) {
		this.alertId = alertId;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setDateTime(Timestamp dateTime) {
		this.dateTime = dateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
