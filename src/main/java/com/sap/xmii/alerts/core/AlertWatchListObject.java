/*
 * Holds one alert for a watch list as a plain bean. It carries the text, follow-up actions,
 * expiration, container properties and severity of its definition, plus the id, timestamps, path,
 * status, remarks and source of the raised alert. It has no behavior beyond getters and setters.
 * The constructor gives the texts, maps and expiration non-null starting values, so a fresh object
 * can be read before anything is set.
 */
package com.sap.xmii.alerts.core;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class AlertWatchListObject {
    /**
     * Short text of the alert
     */
    private String shortText;
    
    /**
     * Long text of the alert
     */
    private String longText;

    /**
     * Follow-up actions of the alert
     */
    private Map<String, String> followUpActions;
    
    /**
     * Expiration time set for this alert
     */
    private int expiration;

    /*
     * Container properties of the alert
    */
    private Map<String, String> containerProperties;

    /**
     * Severity of the alert
     */
    private short severity;

    //Additional Fields for raised Alerts in addition to fields in an alert Definition
    
    /**
     * Id of the alert
     */
    private long alertId = 0L;

    private Timestamp raisedOn;
    
    private Timestamp lastActionOn;

    private String fullPath;

    /**
     * Status of the alert
     */
    private short status;

    private byte[] remarks;

    private String sourceObject;

    /**
     * Texts start as empty strings, both maps as empty HashMaps and expiration as 0; severity,
     * status, alertId and the remaining raised-alert fields keep their Java defaults of 0 or null.
     */
    public AlertWatchListObject() {
        shortText = "";
        longText = "";
        followUpActions = new HashMap<String, String>();
        expiration = 0;
        containerProperties = new HashMap<String, String>();
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it change this object; the same
     * holds for the container properties map and the remarks array.
     */
    public Map<String, String> getFollowUpActions() {
        return followUpActions;
    }

    /**
     * Stores the given reference as is; passing null replaces the empty map set by the
     * constructor, after which the getter returns null.
     */
    public void setFollowUpActions(Map<String, String> followUpActions) {
        this.followUpActions = followUpActions;
    }

    public int getExpiration() {
        return expiration;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public Map<String, String> getContainerProperties() {
        return containerProperties;
    }

    public void setContainerProperties(Map<String, String> containerProperties) {
        this.containerProperties = containerProperties;
    }

    public short getSeverity() {
        return severity;
    }

    public void setSeverity(short severity) {
        this.severity = severity;
    }


    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public Timestamp getRaisedOn() {
        return raisedOn;
    }

    public void setRaisedOn(Timestamp raisedOn) {
        this.raisedOn = raisedOn;
    }

    public Timestamp getLastActionOn() {
        return lastActionOn;
    }

    public void setLastActionOn(Timestamp lastActionOn) {
        this.lastActionOn = lastActionOn;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public byte[] getRemarks() {
        return remarks;
    }

    public void setRemarks(byte[] remarks) {
        this.remarks = remarks;
    }

    public String getSourceObject() {
        return sourceObject;
    }

    public void setSourceObject(String sourceObject) {
        this.sourceObject = sourceObject;
    }

}
