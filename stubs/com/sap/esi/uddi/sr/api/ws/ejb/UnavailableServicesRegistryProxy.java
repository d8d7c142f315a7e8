// Stand-in for the Enterprise Services Registry proxy that the server looks up in JNDI under
// ServiceRegistryFactory.SR_PROXY_JNDI_NAME.
package com.sap.esi.uddi.sr.api.ws.ejb;

import com.sap.esi.uddi.sr.api.ws.ClassificationGroupNodeListType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemKeyType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemListType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemValueListType;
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
import java.util.List;

import javax.ejb.EJBException;

/**
 * The registry proxy of a server that reaches no services registry: each call fails with
 * EJBException, as a remote bean does whose server is not there, and the browser reports it.
 */
public class UnavailableServicesRegistryProxy implements IServicesRegistryProxy {

    private static final String NOT_AVAILABLE = "The Enterprise Services Registry is not available on this server";

    public PhysicalSystemListType findPhysicalSystems(PhysicalSystemSearchAttributesType attributes) {
        throw new EJBException(NOT_AVAILABLE);
    }

    public List<PhysicalSystemType> getPhysicalSystems(List<PhysicalSystemKeyType> keys) {
        throw new EJBException(NOT_AVAILABLE);
    }

    public ServiceDefinitionsListType findServiceDefinitions(ServiceDefinitionSearchAttributesType attributes) {
        throw new EJBException(NOT_AVAILABLE);
    }

    public List<ServiceDefinitionType> getServiceDefinitions(List<ServiceDefinitionKeyType> keys) {
        throw new EJBException(NOT_AVAILABLE);
    }

    public ServiceEndpointListType findServiceEndpoints(ServiceEndpointSearchAttributesType attributes) {
        throw new EJBException(NOT_AVAILABLE);
    }

    public ClassificationSystemListType getClassificationSystemsGreaterThanVersion(int version, int listHead, int maxRows) {
        throw new EJBException(NOT_AVAILABLE);
    }

    public List<ClassificationSystemType> getClassificationSystems(List<ClassificationSystemKeyType> keys) {
        throw new EJBException(NOT_AVAILABLE);
    }

    public ClassificationSystemValueListType getClassificationSystemValues(ClassificationSystemKeyType key, int version, int listHead, int maxRows) {
        throw new EJBException(NOT_AVAILABLE);
    }

    public ClassificationGroupNodeListType getGroupClassificationSystemValues(ClassificationSystemKeyType key, int version, int listHead, int maxRows) {
        throw new EJBException(NOT_AVAILABLE);
    }
}
