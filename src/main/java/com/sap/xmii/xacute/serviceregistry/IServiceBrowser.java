package com.sap.xmii.xacute.serviceregistry;

import com.sap.xmii.xacute.serviceregistry.exception.ServiceRegistryException;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceDefinitionInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceEndpointInfo;

import java.util.List;

/**
 * Contract for browsing the service registry. Search methods fill a caller-supplied output list
 * and return the registry's total count, which can differ from the number of entries placed in the
 * list.
 */
public interface IServiceBrowser {
	/**
	 * Returns all Service Categories available in the service registry
	 */
	List<ClassificationInfo> getClassificationList() throws ServiceRegistryException;
	
	/**
	 * Searches Service Definition in the specified service registry based on Classification.
	 * For example, it can be used to find all ServiceNames that matches a Category
	 * @param classificationName
	 * @param classificationValue
	 * @param serviceDefinitionList Output Parameter for receiving filtered Service Definition objects.
	 * @return service count, it is the total available service per Classification.
	 */
	int searchServiceDefinitionsByClassification(final String classificationName,final String classificationValue, 
												List<ServiceDefinitionInfo> serviceDefinitionList) 
												throws ServiceRegistryException;
	
	/**
	 *  Searches Service Definition in the specified service registry based on Service Naming.
	 *  @param serviceName 
	 *	@param serviceDefinitionList Output Parameter for receiving filtered Service Definition objects.
	 *  @return service count, it is the total available services on for the given serviceName
	 */
	int searchServiceDefinitionsByServiceName(final String serviceName, List<ServiceDefinitionInfo> serviceDefinitionList) 
		throws ServiceRegistryException;
	
	/**
	 * Gets list of Endpoints with the specified parameters.
	 * @param serviceEntryKey
	 * @param serviceName
	 * @throws ServiceRegistryException
	 */
	List<ServiceEndpointInfo> getServiceEndpoints(final String serviceEntryKey, final String serviceName) 
		throws ServiceRegistryException;
}
