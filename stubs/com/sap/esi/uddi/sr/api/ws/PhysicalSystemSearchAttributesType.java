// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.PhysicalSystemSearchAttributesType).
package com.sap.esi.uddi.sr.api.ws;

/**
 * What a physical system search looks for.
 */
public class PhysicalSystemSearchAttributesType {

    private String systemName;
    private int type;
    private int maxRows;

    public void setSystemName(String value) {
        systemName = value;
    }

    public void setType(int value) {
        type = value;
    }

    public void setMaxRows(int value) {
        maxRows = value;
    }
}
