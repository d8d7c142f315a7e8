package com.sap.xmii.xacute.properties;

/**
 *
 * The main interface to handle changes in a shared property.
 */
public interface PropertyListener {
    /**
     * Receives an event carrying the changed property and the DAO it came from.
     */
    public void propertyChanged(PropertyChangedEvent event);    
    /**
     * Receives an event carrying the property that was used and its DAO.
     */
    public void propertyUsed(PropertyUsedEvent event);
}
