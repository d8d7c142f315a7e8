// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.cim.CIMInstance).
package com.sap.sld.api.wbem.cim;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CIM instance to be created: its class and property values.
 */
public class CIMInstance {

    private final String className;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public CIMInstance(String className) {
        this.className = className;
    }

    public void setBaseProperty(CIMProperty property) {
        values.put(property.getName(), property.getValue());
    }

    public void setValue(String property, Object value) {
        values.put(property, value);
    }

    public String toString() {
        return className + values;
    }
}
