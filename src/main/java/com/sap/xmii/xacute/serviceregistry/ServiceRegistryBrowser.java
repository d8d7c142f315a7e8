/*
 * Browses a services registry through a proxy that is fetched once, when the object is built, and
 * turns the registry's web-service result types into this application's info objects for physical
 * systems, classifications, service definitions and endpoints. Most searches follow one pattern:
 * ask for a first page, and if the list description reports more matches than were included,
 * repeat the same request with the row limit raised to the reported total. Classification results
 * are returned as trees of ClassificationInfo nodes: hierarchy values are nested by recursion, and
 * group references are chained under a root node. Registry failures are logged and rethrown as
 * ServiceRegistryException, which carries only the original message. The exception is a failed
 * value lookup for one system while listing classifications, which is logged and skipped.
 */
package com.sap.xmii.xacute.serviceregistry;

import com.sap.esi.uddi.sr.api.utils.StringUtil;
import com.sap.esi.uddi.sr.api.ws.ClassificationGroupNodeListType;
import com.sap.esi.uddi.sr.api.ws.ClassificationGroupNodeType;
import com.sap.esi.uddi.sr.api.ws.ClassificationGroupNodeValueType;
import com.sap.esi.uddi.sr.api.ws.ClassificationReferenceGroupType;
import com.sap.esi.uddi.sr.api.ws.ClassificationReferenceType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemKeyType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemListType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemValueListType;
import com.sap.esi.uddi.sr.api.ws.ClassificationSystemValueType;
import com.sap.esi.uddi.sr.api.ws.ClassificationsType;
import com.sap.esi.uddi.sr.api.ws.DescriptionType;
import com.sap.esi.uddi.sr.api.ws.GetClassificationSystemValuesFault;
import com.sap.esi.uddi.sr.api.ws.GetClassificationSystemsFault;
import com.sap.esi.uddi.sr.api.ws.PhysicalSystemKeyType;
import com.sap.esi.uddi.sr.api.ws.PhysicalSystemListType;
import com.sap.esi.uddi.sr.api.ws.PhysicalSystemSearchAttributesType;
import com.sap.esi.uddi.sr.api.ws.PhysicalSystemType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionInfoType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionKeyType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionSearchAttributesType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionType;
import com.sap.esi.uddi.sr.api.ws.ServiceDefinitionsListType;
import com.sap.esi.uddi.sr.api.ws.ServiceEndpointListType;
import com.sap.esi.uddi.sr.api.ws.ServiceEndpointResultType;
import com.sap.esi.uddi.sr.api.ws.ServiceEndpointSearchAttributesType;
import com.sap.esi.uddi.sr.api.ws.ServicesRegistrySigetClassificationSystemValuesFault;
import com.sap.esi.uddi.sr.api.ws.ServicesRegistrySigetClassificationSystemsFault;
import com.sap.esi.uddi.sr.api.ws.ejb.IServicesRegistryProxy;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.serviceregistry.exception.ServiceRegistryException;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;
import com.sap.xmii.xacute.serviceregistry.info.PhysicalSystemInfo;
import com.sap.xmii.xacute.serviceregistry.info.PhysicalSystemsEnum;
import com.sap.xmii.xacute.serviceregistry.info.ServiceDefinitionInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceEndpointInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Implements the browser interface on top of the registry proxy, and holds no state apart from
 * that proxy and the fixed paging values.
 */
public class ServiceRegistryBrowser implements	IServiceBrowser {
	
	/**
	 * Assigned once in the constructor. Every registry call in this class goes through this proxy,
	 * so it must not be null by the time any method runs.
	 */
	private IServicesRegistryProxy serviceProxy = null;
	private static final Logger log = new Logger(ServiceRegistryBrowser.class); 
	
	// Hardcoded values
	private int LIST_HEAD = 0;
	/**
	 * Row limit for the first request of a search. When the registry reports more matches, the
	 * follow-up request raises the limit to the reported total, so this value sets only the size
	 * of that first attempt.
	 */
	private int MAX_ROWS  = 100;
	/**
	 * Passed as the version bound to the classification calls, for example
	 * getClassificationSystemsGreaterThanVersion, so with 0 every version above zero qualifies.
	 */
	private int VERSION   = 0;

	/**
	 * The connection comes from the factory at construction time, so every browser instance works
	 * against whatever proxy the factory returns then.
	 */
	public ServiceRegistryBrowser(){
		serviceProxy = ServiceRegistryFactory.getConnection();
	}

	//Methods for getting Service Definitions
	//-----------------------------------------------------------

    public List<PhysicalSystemInfo> browsePhysicalSystems() throws ServiceRegistryException{
      // Runs the same search as getPhysicalSystems with "*" as the name, so the results have the
      // same shape and the same paging and error handling.
      return getPhysicalSystems("*");	
	}
	
	/**
	 * Searches physical systems of every type by name and copies key, host, name and type into
	 * PhysicalSystemInfo objects. On success it returns an empty list rather than null when
	 * nothing matches.
	 */
	public List<PhysicalSystemInfo> getPhysicalSystems(String name) throws ServiceRegistryException{
		PhysicalSystemSearchAttributesType physicalSystemSearchAttributes = new PhysicalSystemSearchAttributesType();
		physicalSystemSearchAttributes.setSystemName(name);
		// The ALL type code keeps the search from filtering by system type, so only the name
		// narrows the result.
		physicalSystemSearchAttributes.setType(PhysicalSystemsEnum.ALL.getTypeCode());
		List<PhysicalSystemInfo> phyicalSystemInfoList = new ArrayList<PhysicalSystemInfo>();
		try{
			// The first request sets no row limit on the search attributes, so the registry's own
			// default decides how many systems come back at first.
			PhysicalSystemListType physicalSystemListType = serviceProxy.findPhysicalSystems(physicalSystemSearchAttributes);
			// Without a list description the first response is used as it is and no second request
			// is made.
			if(physicalSystemListType.getListDescription() != null){
				int actCount = physicalSystemListType.getListDescription().getActualCount();
				// For example, actualCount 250 with includedCount 100 sets maxRows to 250 and
				// repeats the search, so the returned list covers all 250 systems.
				if(actCount > physicalSystemListType.getListDescription().getIncludedCount()){
					physicalSystemSearchAttributes.setMaxRows(actCount);
					physicalSystemListType = serviceProxy.findPhysicalSystems(physicalSystemSearchAttributes);
				}
			}
			List<PhysicalSystemType> physicalSystems = physicalSystemListType.getPhysicalSystems();
			if(physicalSystems != null){
				for(PhysicalSystemType physicalSystem : physicalSystems){
					PhysicalSystemInfo info = new PhysicalSystemInfo();
					// Reads both the UDDI key and the logical key from the physical system key
					// object, so every returned system is expected to carry one.
					info.setUDDIKey(physicalSystem.getPhysicalSystemKey().getUddiKey());
					info.setHost(physicalSystem.getHost());
					info.setName(physicalSystem.getSystemName());
					info.setType(physicalSystem.getType());
					info.setLogicalKey(physicalSystem.getPhysicalSystemKey().getLogicalKey());
					phyicalSystemInfoList.add(info);
				}
			}
		}catch(Throwable e){
			log.error("Error while getting the list of Physical Systems", e);
			throw new ServiceRegistryException(e.getLocalizedMessage());
		}
		return phyicalSystemInfoList;
	}
	
	@Override
	public List<ClassificationInfo> getClassificationList() throws ServiceRegistryException{
		List<ClassificationInfo> classificationInfoList = new ArrayList<ClassificationInfo>();
		try{
			// Fetches from LIST_HEAD with MAX_ROWS rows first. The check below repeats the call
			// with the actual count when the first page was incomplete.
			ClassificationSystemListType classificationList = serviceProxy.getClassificationSystemsGreaterThanVersion(VERSION, LIST_HEAD, MAX_ROWS);
			// A null list skips all processing, and the method returns an empty list.
			if(classificationList != null){
				int actualCount   = classificationList.getListDesc().getActualCount();
				int includedCount = classificationList.getListDesc().getIncludedCount();
				if(actualCount > includedCount){
					classificationList = serviceProxy.getClassificationSystemsGreaterThanVersion(VERSION, LIST_HEAD, actualCount);
				}
				List<ClassificationSystemType> classificationSystems = classificationList.getClassificationSystems();
				for(ClassificationSystemType type : classificationSystems){
					String classificationType = type.getType();
					// A key holding only the UDDI key and qualified name is enough to ask for this
					// system's values in the calls below.
					ClassificationSystemKeyType key = new ClassificationSystemKeyType();
					key.setUddiKey(type.getUddiKey());
					key.setQname(type.getQname());
					
					if("HIERARCHY".equals(classificationType)){
						// Each system's value lookup has its own try, so a failure for one system
						// is only logged, and the remaining systems are still added to the list.
						try
						{  
							// The values request uses MAX_ROWS without a follow-up request, so at
							// most one page of values is collected per hierarchy system.
							ClassificationSystemValueListType valueList = serviceProxy.getClassificationSystemValues(key, VERSION, LIST_HEAD, MAX_ROWS);
							List<ClassificationSystemValueType> values = valueList.getClassificationSystemValue();
							populateHierarchyClassificationValues(values, classificationInfoList, key);
						}catch(Exception e){
							log.error(e);
						}
					}else if("GROUP".equals(classificationType)){
						try
						{
							ClassificationGroupNodeListType nodeList = serviceProxy.getGroupClassificationSystemValues(key, VERSION, LIST_HEAD, MAX_ROWS);
							List<ClassificationGroupNodeType> nodes = nodeList.getClassificationGroupNodes();
							populateGroupClassificationValues(nodes, classificationInfoList, key);
						}catch(Exception e){
							log.error(e);
						}
					}
				}
			}
		}catch(Throwable e){
			log.error("Error while getting the list of Classifications ", e);
			throw new ServiceRegistryException(e.getLocalizedMessage());
		}
		return classificationInfoList;
	}
	
	/**
	 * Adds one ClassificationInfo for the whole hierarchy system, and its children hold the
	 * values.
	 */
	private void populateHierarchyClassificationValues(List<ClassificationSystemValueType> values, List<ClassificationInfo> classifications, ClassificationSystemKeyType key){
		ClassificationInfo info = new ClassificationInfo();
		info.setSystemName(key.getQname().getLocalPart());
		info.setUddiKey(key.getUddiKey());
		info.setNamespace(key.getQname().getNamespaceURI());
		// The UDDI key is set before the values are collected because collectHierarchyValues
		// copies the parent's UDDI key into every child node.
		collectHierarchyValues(values, info);
		classifications.add(info);
	}
	
	/**
	 * Each value of each group node becomes its own ClassificationInfo in the given list, typed
	 * GROUP and tagged with the system's name, namespace and key. The value's children are then
	 * added recursively into that entry's own children list, so the nesting follows the registry's
	 * value tree.
	 */
	private void populateGroupClassificationValues(List<ClassificationGroupNodeType> nodes, List<ClassificationInfo> classifications, ClassificationSystemKeyType key){
		// A null node list or value list ends the recursion at that level, and nothing is added.
		if(nodes != null){
			for(ClassificationGroupNodeType node : nodes){
				List<ClassificationGroupNodeValueType> values = node.getClassificationGoupNodeValues();
				if(values != null){
					for(ClassificationGroupNodeValueType value : values){
						ClassificationInfo info = new ClassificationInfo();
						info.setClassificationValue(value.getCode());
						info.setClassificationDescription(value.getName());
						info.setSystemName(key.getQname().getLocalPart());
						info.setNamespace(key.getQname().getNamespaceURI());
						info.setUddiKey(key.getUddiKey());
						info.setType("GROUP");
						classifications.add(info);
						populateGroupClassificationValues(value.getChildren(), info.getChildren(), key);
					}
				}
			}
		}
	}	
		
	@Override
	public int searchServiceDefinitionsByClassification(String uddiKey, String type, List<ServiceDefinitionInfo> serviceDefinitonList) throws ServiceRegistryException{
		ClassificationSystemKeyType classificationSystemKey = new ClassificationSystemKeyType();
		// Only the UDDI key is set on the system key. No qualified name is given, so the registry
		// must resolve the system from the key alone.
		classificationSystemKey.setUddiKey(uddiKey);
		ClassificationsType classifications = new ClassificationsType();
		if("GROUP".equals(type)){
			ClassificationReferenceGroupType classificationGroupReference = new ClassificationReferenceGroupType();
			classificationGroupReference.setClassificationSystemKey(classificationSystemKey);
			classifications.getClassificationReferenceGroups().add(classificationGroupReference);
		}else{
			ClassificationReferenceType classificationReference = new ClassificationReferenceType();
			classificationReference.setClassificationSystemKey(classificationSystemKey);
			classificationReference.setValue("*");
			classifications.getClassificationReferences().add(classificationReference);
		}
		ServiceDefinitionSearchAttributesType serviceDefinitionSearchAttributesType = new ServiceDefinitionSearchAttributesType();
		serviceDefinitionSearchAttributesType.setClassifcations(classifications);
		return getServiceDefinitions(serviceDefinitionSearchAttributesType, serviceDefinitonList);
	}
	
	/**
	 * With a logical key the search uses it directly. Without one, the system is looked up by
	 * name, and the logical key of every system that matches is added as a search criterion.
	 */
	public int searchServiceDefinitionsByPhysicalSystem(PhysicalSystemInfo physicalSystem, List<ServiceDefinitionInfo> serviceDefinitonList) throws ServiceRegistryException{
		ServiceDefinitionSearchAttributesType serviceDefinitionSearchAttributesType = new ServiceDefinitionSearchAttributesType();
		if(StringUtil.isNullOrBlank(physicalSystem.getLogicalKey())){
			// A name lookup may match several physical systems. All of their logical keys go into
			// one search, so definitions from any of them are returned together.
			List<PhysicalSystemInfo> physicalSystems = getPhysicalSystems(physicalSystem.getName());
			if(physicalSystems != null && physicalSystems.size() > 0){
				for(PhysicalSystemInfo info : physicalSystems){
					serviceDefinitionSearchAttributesType.getPhysicalSystemSldIDs().add(info.getLogicalKey());
				}
			}else{
				// If no physical system matches the name, the method returns 0 without searching
				// definitions and leaves the caller's list untouched.
				return 0;
			}
		}else{
			serviceDefinitionSearchAttributesType.getPhysicalSystemSldIDs().add(physicalSystem.getLogicalKey());
		}
		return getServiceDefinitions(serviceDefinitionSearchAttributesType, serviceDefinitonList);
	}
	
	@Override
	public int searchServiceDefinitionsByServiceName(String serviceName, List<ServiceDefinitionInfo> serviceDefinitonList) throws ServiceRegistryException{
		ServiceDefinitionSearchAttributesType serviceDefinitionSearchAttributesType = new ServiceDefinitionSearchAttributesType();
		serviceDefinitionSearchAttributesType.setName(serviceName);
		return getServiceDefinitions(serviceDefinitionSearchAttributesType, serviceDefinitonList);
	}
	
	/**
	 * Runs the search in two steps. The first call finds matching keys, and the second fetches the
	 * full definitions for those keys. Each definition is mapped into a ServiceDefinitionInfo and
	 * appended to the caller's list, which is never cleared.
	 */
	private int getServiceDefinitions(ServiceDefinitionSearchAttributesType type, List<ServiceDefinitionInfo> serviceDefinitonList) throws ServiceRegistryException{
		// Overwrites any paging the caller set, so every definition search starts at LIST_HEAD
		// with MAX_ROWS rows.
		type.setListHead(LIST_HEAD);
		type.setMaxRows(MAX_ROWS);
		// The returned count is the registry's reported total. It stays 0 when the response has no
		// list description, even if definitions were returned.
		int actCount = 0;
		try{
			ServiceDefinitionsListType serviceDefinitionListType = serviceProxy.findServiceDefinitions(type);
			if(serviceDefinitionListType.getListDescription() != null){
				actCount = serviceDefinitionListType.getListDescription().getActualCount();
				// For example, 340 actual matches against 100 included sets maxRows to 340 and
				// repeats the search, so every key is collected before the detail fetch.
				if(actCount > serviceDefinitionListType.getListDescription().getIncludedCount()){
					type.setMaxRows(actCount);
					serviceDefinitionListType = serviceProxy.findServiceDefinitions(type);
				}
			}
			
			List<ServiceDefinitionInfoType> serviceDefinitionInfoTypes = serviceDefinitionListType.getServiceDefinitionInfos();
			List<ServiceDefinitionKeyType> keys = new ArrayList<ServiceDefinitionKeyType>();
			// Only the UDDI key is copied from each search hit. That is what the detail request
			// below looks definitions up by.
			for(ServiceDefinitionInfoType serviceDefinitionInfoType : serviceDefinitionInfoTypes){
				ServiceDefinitionKeyType sdefKey = new ServiceDefinitionKeyType();
				sdefKey.setUddiKey(serviceDefinitionInfoType.getKey());
				keys.add(sdefKey);
			}
			// One request fetches the full definitions for all collected keys. Name, namespace,
			// WSDL URL and keys are read from these full records, not from the search hits.
			List<ServiceDefinitionType> serviceDefinitions = serviceProxy.getServiceDefinitions(keys);
			if(serviceDefinitions != null){
				for(ServiceDefinitionType serviceDefinitionType : serviceDefinitions){
					ServiceDefinitionInfo info = new ServiceDefinitionInfo();
					info.setName(serviceDefinitionType.getQname().getLocalPart());
					info.setWsdlURL(serviceDefinitionType.getWsdlURL());
					info.setUddiKey(serviceDefinitionType.getServiceDefinitionKey().getUddiKey());
					info.setLogicalKey(serviceDefinitionType.getServiceDefinitionKey().getLogicalKey());
					info.setDocumentation(serviceDefinitionType.getDocumentation());
					info.setTechnicalName(serviceDefinitionType.getTechnicalName());
					info.setNamespace(serviceDefinitionType.getQname().getNamespaceURI());
					// Only the first description's text is kept, and an empty string stands in
					// when there is none.
					info.setDescription(getDescription(serviceDefinitionType.getDescriptions()));
					// A definition with a physical system key costs one more registry call, in
					// populatePhysicalSystem, to fill in host, name and type.
					if(serviceDefinitionType.getPhysicalSystemKey() != null){
						info.setPhysicalSystem(populatePhysicalSystem(serviceDefinitionType.getPhysicalSystemKey()));
					}
					serviceDefinitonList.add(info);
				}
			}
		}catch(Throwable e){
			log.error("Error while getting the list of Service Definitions ", e);
			throw new ServiceRegistryException(e.getLocalizedMessage());
		}
		return actCount;
	
	}
	
	//Methods for Service Endpoints
	//-----------------------------------------------------------
	
	@Override
	public List<ServiceEndpointInfo> getServiceEndpoints(String uddiKey, String logicalKey) throws ServiceRegistryException{
		ServiceDefinitionKeyType key = new ServiceDefinitionKeyType();
		key.setUddiKey(uddiKey);
		key.setLogicalKey(logicalKey);
		List<ServiceEndpointInfo> endpoints = new ArrayList<ServiceEndpointInfo>();
		ServiceEndpointSearchAttributesType serviceEndpointSearchAttributesType = new ServiceEndpointSearchAttributesType();
		serviceEndpointSearchAttributesType.getServiceDefinitionKey().add(key);
		try{
			ServiceEndpointListType endPointList = serviceProxy.findServiceEndpoints(serviceEndpointSearchAttributesType);
			List<ServiceEndpointResultType> endPointResultList = endPointList.getServiceEndpoint();
			// The empty list created above is replaced by the mapped result, which is empty rather
			// than null when the registry returns no endpoints.
			endpoints = populateServiceEndpoints(endPointResultList);
		}catch(Throwable e){
			log.error("Error while getting the list of Service Endpoints ", e);
			throw new ServiceRegistryException(e.getLocalizedMessage());
		}
		return endpoints;
	}
	
	/**
	 * Copies name, binding WSDL, target address and the service name's local part from each
	 * endpoint. A null input gives an empty list.
	 */
	private List<ServiceEndpointInfo> populateServiceEndpoints(List<ServiceEndpointResultType> endPointResultList){
		List<ServiceEndpointInfo> serviceEndpoints = new ArrayList<ServiceEndpointInfo>();
		if(endPointResultList != null){
			for(ServiceEndpointResultType endpoint : endPointResultList){
				ServiceEndpointInfo info = new ServiceEndpointInfo();
				info.setName(endpoint.getEndpointName());
				info.setBindingWSDL(endpoint.getBindingWSDL());
				info.setTargetAddress(endpoint.getEndpointTargetAddress());
				// The service QName is dereferenced, so every endpoint is expected to carry one.
				info.setServiceName(endpoint.getServiceQName().getLocalPart());
				serviceEndpoints.add(info);
			}
		}
		return serviceEndpoints;
	}
	
	//Methods for detailed view 
	//-----------------------------------------------------------
	
	public List<ClassificationInfo> getClassifications(String uddiKey, String logicalKey) throws ServiceRegistryException {
		ServiceDefinitionKeyType key = new ServiceDefinitionKeyType();
		key.setUddiKey(uddiKey);
		key.setLogicalKey(logicalKey);
		List<ServiceDefinitionKeyType> sdefKeys = new ArrayList<ServiceDefinitionKeyType>();
		sdefKeys.add(key);
		
		List<ClassificationInfo> classificationList = new ArrayList<ClassificationInfo>();
		
		try{
			List<ServiceDefinitionType> serviceDefinitions = serviceProxy.getServiceDefinitions(sdefKeys);
			// Takes the first definition returned. An empty result throws here, and the catch
			// below turns that into a ServiceRegistryException.
			ServiceDefinitionType sdefType = serviceDefinitions.get(0);
			ClassificationsType classificationType = sdefType.getClassifications();
			List<ClassificationReferenceType> classificationRefType = classificationType.getClassificationReferences();
			populateFlatAndHierarchyClassifications(classificationRefType, classificationList);
			List<ClassificationReferenceGroupType> classificationGroups = classificationType.getClassificationReferenceGroups();
			populateGroupClassifications(classificationGroups, classificationList);
		}catch(Throwable e){
			log.error("Error while getting Classifications for Service Definition ", e);
			throw new ServiceRegistryException(e.getLocalizedMessage());
		}
		return classificationList;
	}							
									   
	/**
	 * Looks up the classification system of every reference in one call, then adds each reference
	 * as a FLAT entry or as a HIERARCHY tree, depending on its system's type.
	 */
	private void populateFlatAndHierarchyClassifications( List<ClassificationReferenceType> classificationRefType, List<ClassificationInfo> classification) 
	throws GetClassificationSystemsFault, ServicesRegistrySigetClassificationSystemsFault, GetClassificationSystemValuesFault, ServicesRegistrySigetClassificationSystemValuesFault {
		
		if (classificationRefType != null) {
	        int cRefSize = classificationRefType.size();
	        if (cRefSize > 0){
	        	List<ClassificationSystemKeyType> csKeys = new ArrayList<ClassificationSystemKeyType>(cRefSize);
	        	for (int i = 0; i < cRefSize; i++) {
					ClassificationReferenceType refType = classificationRefType.get(i);
					if (refType != null) {
						// Null references are left out of the key list, so the lookup asks only
						// for systems of the references that are present.
						csKeys.add(refType.getClassificationSystemKey());
					}
				}
	        	List<ClassificationSystemType> classificationSystems = serviceProxy.getClassificationSystems(csKeys);
	        	// The i-th reference is paired with the i-th returned system, so this relies on
	        	// the registry answering in the same order and with the same count as the keys
	        	// sent.
	        	for (int i = 0; i < cRefSize; i++) {
					ClassificationReferenceType refType     = classificationRefType.get(i);
					ClassificationSystemType    csSystem    = classificationSystems.get(i);
					String                      type        = csSystem.getType();
					// A system with no type is treated as FLAT. Systems of any other type, such as
					// GROUP, add nothing here.
					if (type == null) {
						type = "FLAT";
					}
					if (type.equals("FLAT")) {
						populateFlatClassifications(refType, classification);
					} else if (type.equals("HIERARCHY")) {
						populateHierarchyClassifications(refType, classification);
					} 
				}	
			}
	     
		}
	}	
	
	/**
	 * Adds one HIERARCHY entry for the reference's system, with the system's full value tree as
	 * children, not just the value the definition was classified with.
	 */
	private void populateHierarchyClassifications(ClassificationReferenceType refType, List<ClassificationInfo> classification) throws GetClassificationSystemValuesFault, ServicesRegistrySigetClassificationSystemValuesFault {
		ClassificationInfo info = new ClassificationInfo();
		info.setType("HIERARCHY");
		QName qName = refType.getClassificationSystemKey().getQname();
		info.setSystemName(qName.getLocalPart());
		info.setNamespace(qName.getNamespaceURI());
		info.setUddiKey(refType.getClassificationSystemKey().getUddiKey());
		// Values are requested from LIST_HEAD with MAX_ROWS rows, and no follow-up request is
		// made.
		ClassificationSystemValueListType valueListType = serviceProxy.getClassificationSystemValues(refType.getClassificationSystemKey(), VERSION, LIST_HEAD, MAX_ROWS);
		List<ClassificationSystemValueType> values = valueListType.getClassificationSystemValue();
		collectHierarchyValues(values, info);
		classification.add(info);
	}
	
	/**
	 * Every value at one level gets its own child node under info, holding its code and name, and
	 * the value's own children are collected under that node in turn.
	 */
	private void collectHierarchyValues(List<ClassificationSystemValueType> values, ClassificationInfo info){
		// A null values list would throw here. Recursion happens only for non-empty child lists,
		// so leaf values end it.
		for(ClassificationSystemValueType type : values){
			ClassificationInfo childInfo = new ClassificationInfo();
			// Each child copies its parent's UDDI key, so every node in the tree carries the
			// system's key, and the parent must have its key set before this runs.
			childInfo.setUddiKey(info.getUddiKey());
			childInfo.setClassificationValue(type.getCode());
			childInfo.setClassificationDescription(type.getName());
			info.getChildren().add(childInfo);
			List<ClassificationSystemValueType> children = type.getChildren();
			if(children != null && children.size() > 0){
				collectHierarchyValues(children, childInfo);
			}
		}
	}
	
	/**
	 * One FLAT entry per reference, taking value and description from the reference itself, with
	 * no further registry call.
	 */
	private void populateFlatClassifications(ClassificationReferenceType refType, List<ClassificationInfo> classification) {
		ClassificationInfo info = new ClassificationInfo();
		info.setClassificationValue(refType.getValue());
		info.setClassificationDescription(refType.getValueDescription());
		info.setType("FLAT");
		QName qName = refType.getClassificationSystemKey().getQname();
		info.setSystemName(qName.getLocalPart());
		info.setNamespace(qName.getNamespaceURI());
		info.setUddiKey(refType.getClassificationSystemKey().getUddiKey());
		classification.add(info);
	}
	
	
	/*
	 *   re area display: stating theroot folder as classification system/group name and clasification value/description as list of all its leaves/concepts.
	 */
	private void populateGroupClassifications(List<ClassificationReferenceGroupType> groups, List<ClassificationInfo> classifications) throws ServiceRegistryException {
		// Null groups are skipped. For each group, a root entry is built with the group system's
		// name and group key fields, and the group's references are then laid under it as a
		// single-path chain.
		if (groups != null) {
			for (ClassificationReferenceGroupType group : groups) {
				if (group != null) {
					ClassificationSystemKeyType keyType = group.getClassificationSystemKey();
					
					ClassificationInfo root = new ClassificationInfo();
					setSystemName(root, keyType);
					root.setType("GROUP");
					root.setGroupUddiKey(keyType.getUddiKey());
					root.setGroupNamespace(keyType.getQname().getNamespaceURI());
					root.setGroupLocalPart(keyType.getQname().getLocalPart());
					classifications.add(root);
					
					// The first node of the chain hangs under the root and carries the group key
					// fields. Grandchildren created later get none of those fields, only the
					// values set in the loop.
					ClassificationInfo child = new ClassificationInfo();
					root.getChildren().add(child);
					child.setType("GROUP");
					child.setGroupUddiKey(keyType.getUddiKey());
					child.setGroupNamespace(keyType.getQname().getNamespaceURI());
					child.setGroupLocalPart(keyType.getQname().getLocalPart());
					
					List<ClassificationReferenceType> referenceTypes = group.getClassificationReferences();
					String rootValue = null;
					// A group is expected to have a non-null reference list, because its size is
					// read without a check.
					int referenceSize = referenceTypes.size();
					// For example, references with values A, B and C fill three nodes, root to A
					// to B to C, each nested in the one before, and the root value becomes "A, B,
					// C".
					for (int i = 0; i < referenceSize; i++) {
						ClassificationReferenceType referenceType = referenceTypes.get(i);
						// A null reference is skipped without advancing the chain, so the next
						// reference fills the same node.
						if (referenceType != null) {
							setSystemName(child, referenceType.getClassificationSystemKey());
							child.setClassificationValue(referenceType.getValue());
							child.setClassificationDescription(referenceType.getValueDescription());
							child.setUddiKey(referenceType.getClassificationSystemKey().getUddiKey());
							child.setLocalPart(referenceType.getClassificationSystemKey().getQname().getLocalPart());
							child.setNamespace(referenceType.getClassificationSystemKey().getQname().getNamespaceURI());
							if (rootValue != null) {
								rootValue += ", " + referenceType.getValue();
							} else {
								rootValue = referenceType.getValue(); 
							}
							// A new node is created only before a reference that is not the last,
							// so the chain ends on the node filled by the final reference.
							if (i != referenceSize -1) {
								ClassificationInfo grandChild = new ClassificationInfo();
								child.getChildren().add(grandChild);
								child = grandChild;
							}
						}
					}
					// The root's value is the comma-separated list of every non-null reference
					// value, or null when no reference was present.
					root.setClassificationValue(rootValue);
				}
			}
		}
	}
	
	
	/**
	 * Uses the qualified name's local part when there is one, and otherwise the UDDI key in square
	 * brackets. A null key leaves the name unchanged.
	 */
	private void setSystemName(ClassificationInfo info, ClassificationSystemKeyType csKey) {
		if (csKey != null) {
			if (csKey.getQname() != null) {
				info.setSystemName(csKey.getQname().getLocalPart());
			} else {
				info.setSystemName("[" + csKey.getUddiKey().toString() + "]");
			}
		}
	}
	
	/**
	 * Fetches one physical system by key and copies its fields, throwing ServiceRegistryException
	 * when the call fails or returns an empty list.
	 */
	private PhysicalSystemInfo populatePhysicalSystem(PhysicalSystemKeyType physicalSystem) throws ServiceRegistryException {
		PhysicalSystemInfo info = new PhysicalSystemInfo();
		List<PhysicalSystemKeyType> physicalSystemKeyList = new ArrayList<PhysicalSystemKeyType>();
		physicalSystemKeyList.add(physicalSystem);
		
		try {
			List<PhysicalSystemType> physicalSystemTypeList = serviceProxy.getPhysicalSystems(physicalSystemKeyList);
			PhysicalSystemType physicalSystemType = physicalSystemTypeList.get(0);
			info.setUDDIKey(physicalSystemType.getPhysicalSystemKey().getUddiKey());
			info.setHost(physicalSystemType.getHost());
			info.setName(physicalSystemType.getSystemName());
			info.setType(physicalSystemType.getType());
			info.setLogicalKey(physicalSystemType.getPhysicalSystemKey().getLogicalKey());
		}catch(Throwable e){
			log.error("Error while getting the Physical System ", e);
			throw new ServiceRegistryException(e.getLocalizedMessage());
		}
		return info;
	}
	
	/**
	 * Returns the text of the first description when the list has entries. A null or empty list
	 * gives an empty string, never null.
	 */
	private String getDescription(List<DescriptionType> descriptions) {
		String descrDisplay = null;
		if (descriptions!=null && descriptions.size() > 0) {
			// the text of the first description is used
			descrDisplay = descriptions.get(0).getText();
			descriptions.get(0).getLanguage();
		} else {
			descrDisplay = "";
		}
		return descrDisplay;
	}
	

}
