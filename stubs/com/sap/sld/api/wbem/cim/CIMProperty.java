// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.cim.CIMProperty).
package com.sap.sld.api.wbem.cim;

/**
 * A named, typed property value.
 */
public class CIMProperty {

    private final String name;
    private final CIMType type;
    private final Object value;

    public CIMProperty(String name, CIMType type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }
}
