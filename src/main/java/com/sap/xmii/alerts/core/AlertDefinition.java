/*
 * Holds the settings of one alert definition as a mutable bean: short and long text, expiration,
 * severity, role strings, a delivery transaction, maps of follow-up actions and container
 * properties, a deployed flag, and a Context built at construction. Fields start as empty strings,
 * empty HashMaps, zero and false, so getters return non-null values unless a setter stores null.
 * Equality uses only the two texts, compared ignoring case, plus expiration and severity. No call
 * order is required.
 */
package com.sap.xmii.alerts.core;

import com.sap.xmii.xacute.core.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines an Alert.<br>
 * 
 */

public class AlertDefinition {

    /**
     * Alert short text
     */
    private String shortText = "";
    
    /**
     * Alert long text
     */
    private String longText = "";

    /**
     * Alert follow up actions
     */
    private Map<String, String> followUpActions = new HashMap<String, String>();
    
    /**
     * Alert expiration.
     */
    private int expiration = 0;
    
    /**
     * Container properties
     */
    private Map<String, String> containerProperties = new HashMap<String, String>();

    /**
     * Roles assigned
     */
    private String rolesAssigned = "";

    /**
     * Reader roles
     */
    private String readerRoles = "";

    /**
     * Writer roles
     */
    private String writerRoles = "";

    /**
     * Delivery transaction.
     */
    private String deliveryTransaction = "";
    
    /**
     * Alert severity
     */
    private short severity;
    
    /**
     * Context used in definition of alerts.
     */
    private Context transactionContext;
    
    /**
     * Indicates whether the alert is deployed
     */
    private boolean isDeployed = false;
    
    
    /**
     * Constructor
     */
    public AlertDefinition() {
        // The context has no setter, so this one instance is what the getter returns for the
        // object's whole life and callers change it in place.
        transactionContext = new Context();
    }
        
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // hashCode uses only expiration and severity, which equals compares exactly, so equal
        // definitions always have equal hashes.
        return 31 * expiration + severity;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
    	// Any other argument, including null, falls through to Object's identity comparison, which
    	// is false for null.
    	if (obj instanceof AlertDefinition) {
    		AlertDefinition defn = (AlertDefinition) obj;
    		// The text getters declare AlertValidationException; if one is thrown the two
    		// definitions are treated as unequal rather than propagating it.
    		try {
    			// For example, short texts "Pump" and "PUMP" with matching long text, expiration
    			// and severity compare equal. A null text stored on defn raises
    			// NullPointerException here, while a null on this side makes the comparison false.
    			return defn.getShortText().equalsIgnoreCase(getShortText()) 
    				&& defn.getLongText().equalsIgnoreCase(getLongText()) 
    				&& defn.getExpiration() == expiration
    				&& defn.getSeverity() == severity;
			} catch (AlertValidationException e) {
				return false;
			}
    	}
    	else {
    		return super.equals(obj);
    	}
    }

    public String getShortText() throws AlertValidationException {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getLongText() throws AlertValidationException {
        return longText;
    }

    public void setLongText(String longText) {
        this.longText = longText;
    }

    /**
     * Returns the live map, so entries a caller adds become part of this definition.
     */
    public Map<String, String> getFollowUpActions() {
        return followUpActions;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes by the caller show through the
     * getter.
     */
    public void setFollowUpActions(Map<String, String> followUpActions) {
        this.followUpActions = followUpActions;
    }
    
    public int getExpiration() {
        return expiration;
    }

    /**
     * No range check is made; the value starts at zero.
     */
    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }
    
    public Map<String, String> getContainerProperties() {
        return containerProperties;
    }

    /**
     * Like the follow-up actions, the given map is kept by reference.
     */
    public void setContainerProperties(Map<String, String> containerProperties) {
        this.containerProperties = containerProperties;
    }
    
    public String getRolesAssigned() {
        return rolesAssigned;
    }

    public void setRolesAssigned(String rolesAssigned) {
        this.rolesAssigned = rolesAssigned;
    }

    public String getReaderRoles() {
        return readerRoles;
    }

    public void setReaderRoles(String readerRoles) {
        this.readerRoles = readerRoles;
    }

    public String getWriterRoles() {
        return writerRoles;
    }

    public void setWriterRoles(String writerRoles) {
        this.writerRoles = writerRoles;
    }
    
    public String getDeliveryTransaction() {
        return deliveryTransaction;
    }

    public void setDeliveryTransaction(String deliveryTransaction) {
        this.deliveryTransaction = deliveryTransaction;
    }

    public boolean isDeployed() {
        return isDeployed;
    }
    
    public void setDeployed(boolean isDeployed) {
        this.isDeployed = isDeployed;
    }
    
    public short getSeverity() {
        return this.severity;
    }
    
    /**
     * Severity has no initializer, so it is zero until set.
     */
    public void setSeverity(short severity) {
        this.severity = severity;
    }
    
    public Context getTransactionContext() {
        return transactionContext;
    }
}
