// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServiceDefinitionsListType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * A list of service definitions found by a search.
 */
public interface ServiceDefinitionsListType {

    ListDescriptionType getListDescription();

    List<ServiceDefinitionInfoType> getServiceDefinitionInfos();
}
