// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServiceDefinitionSearchAttributesType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.ArrayList;
import java.util.List;

/**
 * What a service definition search looks for.
 */
public class ServiceDefinitionSearchAttributesType {

    private String name;
    private ClassificationsType classifcations;
    private int listHead;
    private int maxRows;
    private final List<String> physicalSystemSldIDs = new ArrayList<String>();

    public void setName(String value) {
        name = value;
    }

    public void setClassifcations(ClassificationsType value) {
        classifcations = value;
    }

    public void setListHead(int value) {
        listHead = value;
    }

    public void setMaxRows(int value) {
        maxRows = value;
    }

    /** Returns the live list, for the caller to add to. */
    public List<String> getPhysicalSystemSldIDs() {
        return physicalSystemSldIDs;
    }
}
