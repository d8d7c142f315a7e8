// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServiceDefinitionType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;
import javax.xml.namespace.QName;

/**
 * A service definition in the registry.
 */
public interface ServiceDefinitionType {

    ServiceDefinitionKeyType getServiceDefinitionKey();

    QName getQname();

    String getWsdlURL();

    String getDocumentation();

    String getTechnicalName();

    List<DescriptionType> getDescriptions();

    PhysicalSystemKeyType getPhysicalSystemKey();

    ClassificationsType getClassifications();
}
