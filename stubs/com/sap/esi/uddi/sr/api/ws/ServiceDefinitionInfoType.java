// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServiceDefinitionInfoType).
package com.sap.esi.uddi.sr.api.ws;

/**
 * A service definition found by a search.
 */
public interface ServiceDefinitionInfoType {

    String getKey();
}
