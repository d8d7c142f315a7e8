/*
 * Pairs a changed shared property with the data access object it came from, as the argument of
 * PropertyListener.propertyChanged; both fields are set once in the constructor and have no
 * setters.
 */
package com.sap.xmii.xacute.properties;

import com.sap.xmii.xacute.properties.dao.ISharedPropertiesDAO;

/**
 *
 * The event that is used to denote a change to a Shared Property.
 */
public class PropertyChangedEvent {

    private SharedPropertyInfo property;
    private ISharedPropertiesDAO dao;

    public PropertyChangedEvent(ISharedPropertiesDAO dao, SharedPropertyInfo info ) {
        this.dao = dao;
        this.property = info;
    }

    public SharedPropertyInfo getProperty() {
        return property;
    }

    public ISharedPropertiesDAO getDao() {
        return dao;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Calls dao.toString() directly, so a null dao makes this throw; a null property prints as
        // null.
        buf.append("PropertyChangedEvent: dao=" +dao.toString() + ", info=" +property);
        return buf.toString();
    }
}
