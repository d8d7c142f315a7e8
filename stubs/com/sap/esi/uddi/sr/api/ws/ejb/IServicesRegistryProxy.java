// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ejb.IServicesRegistryProxy).
package com.sap.esi.uddi.sr.api.ws.ejb;

import com.sap.esi.uddi.sr.api.ws.ClassificationGroupNodeListType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemKeyType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemListType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemValueListType;
import com.sap.esi.uddi.sr.api.ws.GetClassificationSystemValuesFault;
import com.sap.esi.uddi.sr.api.ws.GetClassificationSystemsFault;
import com.sap.esi.uddi.sr.api.ws.PhysicalSystemKeyType;
import com.sap.esi.uddi.sr.api.ws.PhysicalSystemListType;
import com.sap.esi.uddi.sr.api.ws.PhysicalSystemSearchAttributesType;
import com.sap.esi.uddi.sr.api.ws.PhysicalSystemType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionKeyType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionSearchAttributesType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionsListType;
import com.sap.esi.uddi.sr.api.ws.ServiceEndpointListType;
import com.sap.esi.uddi.sr.api.ws.ServiceEndpointSearchAttributesType;
import com.sap.esi.uddi.sr.api.ws.ServicesRegistrySigetClassificationSystemValuesFault;
import com.sap.esi.uddi.sr.api.ws.ServicesRegistrySigetClassificationSystemsFault;
import java.util.List;

/**
 * The registry proxy, looked up in JNDI. This machine has no services registry:
 * UnavailableServicesRegistryProxy is bound there and answers so.
 */
public interface IServicesRegistryProxy {

    PhysicalSystemListType findPhysicalSystems(PhysicalSystemSearchAttributesType attributes);

    List<PhysicalSystemType> getPhysicalSystems(List<PhysicalSystemKeyType> keys);

    ServiceDefinitionsListType findServiceDefinitions(ServiceDefinitionSearchAttributesType attributes);

    List<ServiceDefinitionType> getServiceDefinitions(List<ServiceDefinitionKeyType> keys);

    ServiceEndpointListType findServiceEndpoints(ServiceEndpointSearchAttributesType attributes);

    ClassificationSystemListType getClassificationSystemsGreaterThanVersion(int version, int listHead, int maxRows);

    List<ClassificationSystemType> getClassificationSystems(List<ClassificationSystemKeyType> keys) throws GetClassificationSystemsFault, ServicesRegistrySigetClassificationSystemsFault;

    ClassificationSystemValueListType getClassificationSystemValues(ClassificationSystemKeyType key, int version, int listHead, int maxRows) throws GetClassificationSystemValuesFault, ServicesRegistrySigetClassificationSystemValuesFault;

    ClassificationGroupNodeListType getGroupClassificationSystemValues(ClassificationSystemKeyType key, int version, int listHead, int maxRows);
}
