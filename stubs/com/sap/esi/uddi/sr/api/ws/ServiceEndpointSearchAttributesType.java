// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServiceEndpointSearchAttributesType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.ArrayList;
import java.util.List;

/**
 * What a service endpoint search looks for.
 */
public class ServiceEndpointSearchAttributesType {

    private final List<ServiceDefinitionKeyType> serviceDefinitionKey = new ArrayList<ServiceDefinitionKeyType>();

    /** Returns the live list, for the caller to add to. */
    public List<ServiceDefinitionKeyType> getServiceDefinitionKey() {
        return serviceDefinitionKey;
    }
}
