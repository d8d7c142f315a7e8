/*
 * Carries the criteria for selecting alerts as a plain serializable bean: id, path, short text,
 * status, severity, source object, two date filters held as strings, container name-value pairs
 * and a logical operator. Every field has a matching getter and setter, and none of them checks or
 * converts its input. Unset text fields and the map stay null.
 */
package com.sap.xmii.alerts.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Class <code>AlertFilter</code> holds the filters applied on the alerts.
 * 
 */

public class AlertFilter implements Serializable {

	/**
	 * Fixed so that serialized filters stay readable after compatible class changes. Altering it
	 * breaks deserialization of stored instances.
	 */
	private static final long serialVersionUID = 1731278549473118202L;
	/**
	 * Stays -1 until setAlertId is called.
	 */
	private long alertId = -1;
	private String fullPath = null;
	private String shortText = null;
	private String status = null;
	private String severity = null;
	private String sourceObject = null;
	/**
	 * Kept as raw text; nothing here parses or validates the date pattern.
	 */
	private String creationDateFilterWithWildCard = null;
	private String lastActionDateFilterWithWildCard = null;
	/**
	 * Stored and returned by reference. Changes a caller makes to the map after setting it, or to
	 * the map the getter returns, alter this filter's criteria.
	 */
	private HashMap<String, String> containerNameValue = null;
	/**
	 * Defaults to "AND". The setter accepts any string, including null.
	 */
	private String logicalOperator = "AND";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getSourceObject() {
		return sourceObject;
	}

	public void setSourceObject(String sourceObject) {
		this.sourceObject = sourceObject;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getShortText() {
		return shortText;
	}

	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	public String getCreationDateFilterWithWildCard() {
		return creationDateFilterWithWildCard;
	}

	public void setCreationDateFilterWithWildCard(String creationDateFilterWithWildCard) {
		this.creationDateFilterWithWildCard = creationDateFilterWithWildCard;
	}

	public String getLastActionDateFilterWithWildCard() {
		return lastActionDateFilterWithWildCard;
	}

	public void setLastActionDateFilterWithWildCard(String lastActionDateFilterWithWildCard) {
		this.lastActionDateFilterWithWildCard = lastActionDateFilterWithWildCard;
	}

	public void setAlertId(long alertId) {
		this.alertId = alertId;
	}

	public long getAlertId() {
		return alertId;
	}

	public HashMap<String, String> getContainerNameValue() {
		return containerNameValue;
	}

	public void setContainerNameValue(HashMap<String, String> containerNameValue) {
		this.containerNameValue = containerNameValue;
	}

	public String getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(String logicalOperator) {
		this.logicalOperator = logicalOperator;
	}
}
