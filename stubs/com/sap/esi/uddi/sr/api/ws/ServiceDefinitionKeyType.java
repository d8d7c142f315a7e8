// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServiceDefinitionKeyType).
package com.sap.esi.uddi.sr.api.ws;

/**
 * The key of a service definition.
 */
public class ServiceDefinitionKeyType {

    private String uddiKey;
    private String logicalKey;

    public String getUddiKey() {
        return uddiKey;
    }

    public void setUddiKey(String value) {
        uddiKey = value;
    }

    public String getLogicalKey() {
        return logicalKey;
    }

    public void setLogicalKey(String value) {
        logicalKey = value;
    }
}
