/*
 * Pairs a shared property that was used with the data access object it came from, as the argument
 * of PropertyListener.propertyUsed; both fields are set once in the constructor and have no
 * setters.
 */
package com.sap.xmii.xacute.properties;

import com.sap.xmii.xacute.properties.dao.ISharedPropertiesDAO;

/**
 *
 * The class used to denote a property that has been used.
 */
public class PropertyUsedEvent {

    private SharedPropertyInfo property;
    private ISharedPropertiesDAO dao;

    public PropertyUsedEvent(ISharedPropertiesDAO dao, SharedPropertyInfo info ) {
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
        // A null dao makes this throw; a null property prints as null.
        buf.append("PropertyUsedEvent: dao=" +dao.toString() + ", info=" +property);
        return buf.toString();
    }
}
