// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServiceEndpointListType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * A list of service endpoints.
 */
public interface ServiceEndpointListType {

    List<ServiceEndpointResultType> getServiceEndpoint();
}
