/*
 * Converts service registry data between info objects and DOM documents so it can be passed around
 * as XML. Each builder creates a new document from a list, and each reader selects nodes with
 * XPath and rebuilds info objects. Builders and readers use the same element names, so the readers
 * accept what the builders write. Classifications nest recursively to any depth, and a service
 * definition may carry a nested PhysicalSystem element written by the same helper as the physical
 * system list. Every method is static and works only on its arguments.
 */
package com.sap.xmii.xacute.serviceregistry;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;
import com.sap.xmii.xacute.serviceregistry.info.PhysicalSystemInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceDefinitionInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceEndpointInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceRegistryXMLUtils {
	/**
	 * creates a document with the physical systems that have a logical key
	 * @param physicalSystems
	 */
	public static Document physicalSystemList(List<PhysicalSystemInfo> physicalSystems){
		// Create document
		Document doc = XMLHandler.createDocument();

		// Create Root Element
		Element rootElement = doc.createElement("PhysicalSystems");
		doc.appendChild(rootElement);
		
		// Systems whose logical key is null are left out entirely, so the output can hold fewer
		// entries than the input. An empty input list yields just an empty PhysicalSystems root.
		for (PhysicalSystemInfo physicalSystem:physicalSystems){
			if(physicalSystem.getLogicalKey() != null){
				Element physicalSystemElement = createPhysicalSystemElement(doc, physicalSystem);

				rootElement.appendChild(physicalSystemElement);
			}
		}

		return doc;
	}

	/**
	 * Builds one detached PhysicalSystem element with four children in fixed order, and the caller
	 * decides where to attach it. The int type is written as its decimal string, so 3 becomes "3",
	 * which the readers parse back with Integer.parseInt.
	 */
	private static Element createPhysicalSystemElement(Document doc,
			PhysicalSystemInfo physicalSystem) {
		Element physicalSystemElement = doc.createElement("PhysicalSystem");

		Element physicalSystemName = doc.createElement("PhysicalSystemName");
		physicalSystemName.appendChild(doc.createTextNode(physicalSystem.getName()));
		physicalSystemElement.appendChild(physicalSystemName);

		Element physicalSystemHost = doc.createElement("PhysicalSystemHost");
		physicalSystemHost.appendChild(doc.createTextNode(physicalSystem.getHost()));
		physicalSystemElement.appendChild(physicalSystemHost);

		Element physicalSystemLogicalKey = doc.createElement("PhysicalSystemLogicalKey");
		// The null guard matters for callers that skip the logical-key filter, such as
		// serviceDefinitionList. There a null key is written as an empty element.
		physicalSystemLogicalKey.appendChild(doc.createTextNode(physicalSystem.getLogicalKey() == null? "":physicalSystem.getLogicalKey()));
		physicalSystemElement.appendChild(physicalSystemLogicalKey);

		Element physicalSystemType = doc.createElement("PhysicalSystemType");
		physicalSystemType.appendChild(doc.createTextNode(Integer.toString(physicalSystem.getType())));
		physicalSystemElement.appendChild(physicalSystemType);
		
		return physicalSystemElement;
	}

	/**
	 * get the physicalSystemsList from document
	 * @param doc,a xml document containing physicalSystemsList
	 * @throws Exception
	 */
	public static List<PhysicalSystemInfo> getPhysicalSystems(Document doc) throws Exception {
		ArrayList<PhysicalSystemInfo> physicalSystems = new ArrayList<PhysicalSystemInfo>();

		// The path is relative to the document node, so it matches PhysicalSystem children of a
		// PhysicalSystems root. A document with another root yields an empty list rather than an
		// error.
		NodeList nlObjects = XPathAPI.selectNodeList(doc, "PhysicalSystems/PhysicalSystem");
		for (int p = 0; p < nlObjects.getLength(); p++) {
			Element row = (Element) nlObjects.item(p);
			PhysicalSystemInfo info = new PhysicalSystemInfo();
			info.setHost(XMLHandler.getElementValueByTagName(row,"PhysicalSystemHost"));
			info.setName(XMLHandler.getElementValueByTagName(row,"PhysicalSystemName"));
			info.setLogicalKey(XMLHandler.getElementValueByTagName(row,"PhysicalSystemLogicalKey"));
			// A missing or non-numeric type value makes Integer.parseInt throw
			// NumberFormatException, which ends the whole read with no list returned.
			info.setType(Integer.parseInt(XMLHandler.getElementValueByTagName(row,"PhysicalSystemType")));

			physicalSystems.add(info);
		}
		return physicalSystems;
	}
	
	/**
	 * creates a XML representation of ArrayList<ServiceDefinitionInfo>
	 * @param sDefList
	 * @param serviceCount - the count of service names available
	 */
	public static Document serviceDefinitionList(List<ServiceDefinitionInfo> sDefList, int serviceCount){
		// Create document
		Document doc = XMLHandler.createDocument();

		// Create Root Element
		Element rootElement = doc.createElement("ServiceDefinitions");
		doc.appendChild(rootElement);
		
		// Add Service Definition Count element
		Element sdefCount = doc.createElement("ServiceDefinitionCount");
		// The count is written as given, not derived from sDefList, so it may differ from the
		// number of ServiceDefinition elements that follow. An empty sDefList gives a root holding
		// only this count element.
		sdefCount.appendChild(doc.createTextNode(Integer.toString(serviceCount)));
		rootElement.appendChild(sdefCount);
		
		for(ServiceDefinitionInfo sdefInfo:sDefList){
			Element serviceDefinition = doc.createElement("ServiceDefinition");
	
			//serviceDefinition name element 		
			Element sdefName = doc.createElement("ServiceDefinitionName");
			sdefName.appendChild(doc.createTextNode(sdefInfo.getName()));
			serviceDefinition.appendChild(sdefName);
			//serviceDefinition description element
			Element sdefDesc = doc.createElement("ServiceDefinitionDescription");
			// Description, documentation, technical name, UDDI key and logical key turn null into
			// an empty element. Name, namespace and WSDL URL are passed to createTextNode as they
			// are.
			sdefDesc.appendChild(doc.createTextNode(sdefInfo.getDescription() == null?"":sdefInfo.getDescription()));
			serviceDefinition.appendChild(sdefDesc);
			//serviceDefinition documentation element
			Element sdefDocu = doc.createElement("ServiceDefinitionDocumentation");
			sdefDocu.appendChild(doc.createTextNode(sdefInfo.getDocumentation() == null? "":sdefInfo.getDocumentation()));
			serviceDefinition.appendChild(sdefDocu);
			//serviceDefinition technical name element
			Element sdefTech = doc.createElement("ServiceDefinitionTechnicalName");
			sdefTech.appendChild(doc.createTextNode(sdefInfo.getTechnicalName() == null? "":sdefInfo.getTechnicalName()));
			serviceDefinition.appendChild(sdefTech);
			//serviceDefinition uddi key element
			Element sdefUddi = doc.createElement("ServiceDefinitionUddiKey");
			sdefUddi.appendChild(doc.createTextNode(sdefInfo.getUddiKey() == null? "":sdefInfo.getUddiKey()));
			serviceDefinition.appendChild(sdefUddi);
			//serviceDefinition logical key element
			Element sdefLogicalkey = doc.createElement("ServiceDefinitionLogicalKey");
			sdefLogicalkey.appendChild(doc.createTextNode(sdefInfo.getLogicalKey()== null? "":sdefInfo.getLogicalKey()));
			serviceDefinition.appendChild(sdefLogicalkey);
			//serviceDefinition name space element
			Element sdefNS = doc.createElement("ServiceDefinitionNameSpace");
			sdefNS.appendChild(doc.createTextNode(sdefInfo.getNamespace()));
			serviceDefinition.appendChild(sdefNS);
			//serviceDefinition wsdl Url element
			Element sdefWSDLURL = doc.createElement("ServiceDefinitionWSDLURL");
			sdefWSDLURL.appendChild(doc.createTextNode(sdefInfo.getWsdlURL()));
			serviceDefinition.appendChild(sdefWSDLURL);
			//serviceDefinition creating PhysicalSystem Element 
			if(sdefInfo.getPhysicalSystem() != null){

				// The same helper as physicalSystemList is used, so the nested element has the
				// four children getServiceDefinitions reads. When no physical system is set, the
				// element is left out and the reader leaves that field unset.
				Element physicalSystemElement = createPhysicalSystemElement(doc, sdefInfo.getPhysicalSystem());

				serviceDefinition.appendChild(physicalSystemElement);
			}
			
			rootElement.appendChild(serviceDefinition);
		}
		return doc;
	}
	
	/**
	 * creates the many endpoints element such as bindingwsdl, targetaddress of the servier endpoint
	 * @param doc
	 */
	private static Element createServiceEndpointElement(Document doc, List<ServiceEndpointInfo> serviceEndpoints){
		
		// Builds a detached ServiceEndpoints element with one ServiceEndpoint child per list
		// entry, in list order. Whatever their names suggest, the local variables below hold the
		// endpoint name, binding WSDL, target address and service name, in that order.
		Element rootElement = doc.createElement("ServiceEndpoints");

		// Add all the available serviceendpoints information to root element
		for(ServiceEndpointInfo serviceEndpoint:serviceEndpoints){
			Element endpointElement = doc.createElement("ServiceEndpoint");

			Element physicalSystemName = doc.createElement("ServiceEndpointName");
			physicalSystemName.appendChild(doc.createTextNode(serviceEndpoint.getName()));
			endpointElement.appendChild(physicalSystemName);

			Element physicalSystemHost = doc.createElement("ServiceEndpointBindingWSDL");
			physicalSystemHost.appendChild(doc.createTextNode(serviceEndpoint.getBindingWSDL()));
			endpointElement.appendChild(physicalSystemHost);

			Element physicalSystemLogicalKey = doc.createElement("ServiceEndpointTargetAddress");
			physicalSystemLogicalKey.appendChild(doc.createTextNode(serviceEndpoint.getTargetAddress()));
			endpointElement.appendChild(physicalSystemLogicalKey);

			Element physicalSystemType = doc.createElement("ServiceEndpointServiceName");
			physicalSystemType.appendChild(doc.createTextNode(serviceEndpoint.getServiceName()));
			endpointElement.appendChild(physicalSystemType);

			rootElement.appendChild(endpointElement);
		}
		
		return rootElement;
	}
	
	/**
	 * creates a endpointList Element
	 * @param serviceEndpoints
	 */
	public static Document createServiceEndpointElement(List<ServiceEndpointInfo> serviceEndpoints){
		
		Document doc = XMLHandler.createDocument();
		
		// The private overload of the same name does the building. Here its result becomes the
		// document root, so getEndpointList can find it under ServiceEndpoints/ServiceEndpoint.
		Element element = createServiceEndpointElement(doc,serviceEndpoints);
		
		// Add the endpoints root element to the document
		doc.appendChild(element);
		
		return doc;
	}

	/** get List<ServiceDefinitionInfo> from document which is a xml of String
	 * gets the list of ServiceDefinitionInfo from the doc
	 * service count and serviceDefinitionList is mandatory
	 * @param doc , a xml document object created using XMLHandler
	 * @param serviceDefinitionList, to be updated from the list of service definitions 
							available in doc
	 * @return service count
	 * @throws Exception
	 */
	public static int getServiceDefinitions(Document doc,List<ServiceDefinitionInfo> serviceDefinitionList) throws Exception {
		// The ServiceDefinitions root is located first because both the count and the rows are
		// read relative to it.
		Element serviceDefinitions = (Element) XPathAPI.selectSingleNode(doc, "ServiceDefinitions");
		// Service Count element
		int serviceCount = Integer.parseInt(XMLHandler.getElementValueByTagName(serviceDefinitions, "ServiceDefinitionCount"));
			
		// The returned count comes from ServiceDefinitionCount, not from the rows. A document with
		// count 25 and 10 ServiceDefinition elements returns 25 and adds 10 entries.
		NodeList nlObjects = XPathAPI.selectNodeList(serviceDefinitions, "ServiceDefinition");
		for (int p = 0; p < nlObjects.getLength(); p++) {
			Element row = (Element) nlObjects.item(p);
			ServiceDefinitionInfo info = new ServiceDefinitionInfo();
			info.setName(XMLHandler.getElementValueByTagName(row, "ServiceDefinitionName"));
			info.setDescription(XMLHandler.getElementValueByTagName(row, "ServiceDefinitionDescription"));
			info.setWsdlURL(XMLHandler.getElementValueByTagName(row, "ServiceDefinitionWSDLURL"));
			info.setNamespace(XMLHandler.getElementValueByTagName(row,"ServiceDefinitionNameSpace"));
			info.setDocumentation(XMLHandler.getElementValueByTagName(row,"ServiceDefinitionDocumentation"));
			info.setLogicalKey(XMLHandler.getElementValueByTagName(row,"ServiceDefinitionLogicalKey"));
			info.setUddiKey(XMLHandler.getElementValueByTagName(row,"ServiceDefinitionUddiKey"));
			info.setTechnicalName(XMLHandler.getElementValueByTagName(row,"ServiceDefinitionTechnicalName"));
			Element physicalSystemElement = XMLHandler.getElementByTagName(row,"PhysicalSystem");
			if (physicalSystemElement != null) {
				PhysicalSystemInfo physicalSystem = new PhysicalSystemInfo();
				physicalSystem.setName(XMLHandler.getElementValueByTagName(physicalSystemElement,"PhysicalSystemName"));
				physicalSystem.setHost( XMLHandler.getElementValueByTagName(physicalSystemElement,"PhysicalSystemHost"));
				physicalSystem.setLogicalKey(XMLHandler.getElementValueByTagName(physicalSystemElement,"PhysicalSystemLogicalKey"));
				// The nested type must parse as an int. Otherwise NumberFormatException
				// propagates, and entries already added to the caller's list for earlier rows stay
				// there.
				physicalSystem.setType(Integer.parseInt(XMLHandler.getElementValueByTagName(physicalSystemElement,"PhysicalSystemType")));
				info.setPhysicalSystem(physicalSystem);
			}
			
			// Entries are appended to the caller's list, so anything already in it stays. Pass an
			// empty list to get only this document's definitions.
			serviceDefinitionList.add(info);
		}	
		return serviceCount;
	}
	
	
	/**
	 * Maps each node to a ServiceEndpointInfo in node order. Each node is cast to Element, so the
	 * list must hold only elements, as the XPath selection in the public overload provides.
	 */
	private static List<ServiceEndpointInfo> getEndpointList(NodeList endpointNodes) {
		ArrayList<ServiceEndpointInfo> endpointList = new ArrayList<ServiceEndpointInfo>();
		 
		for(int p = 0; p<endpointNodes.getLength();p++){
			 Element row = (Element)endpointNodes.item(p);
			 
			 ServiceEndpointInfo endpoint = new ServiceEndpointInfo();
			 
			 endpoint.setName(XMLHandler.getElementValueByTagName(row, "ServiceEndpointName"));
			 endpoint.setBindingWSDL(XMLHandler.getElementValueByTagName(row, "ServiceEndpointBindingWSDL"));
			 endpoint.setTargetAddress(XMLHandler.getElementValueByTagName(row, "ServiceEndpointTargetAddress"));
			 endpoint.setServiceName(XMLHandler.getElementValueByTagName(row, "ServiceEndpointServiceName"));
			
			 endpointList.add(endpoint);
		 }
		
		return endpointList;
	}
	
	public static List<ServiceEndpointInfo> getEndpointList(Document doc) throws Exception{
		// Only ServiceEndpoint elements directly under a ServiceEndpoints root are read, which is
		// the shape the public createServiceEndpointElement produces.
		NodeList endpointNodes = XPathAPI.selectNodeList(doc, "ServiceEndpoints/ServiceEndpoint");
		
		return getEndpointList(endpointNodes);
		
	}
	
	/**
	 * gets a list of classification from the document
	 * @param doc
	 * @throws Exception
	 */
	public static List<ClassificationInfo> getClassificationList(Document doc) throws Exception {
		ArrayList<ClassificationInfo> classificationList = new ArrayList<ClassificationInfo>();
		
		// Only top-level Classification elements are selected here. Nested ones are reached by the
		// recursive overload, so each appears inside its parent's children rather than as its own
		// list entry.
		NodeList classificationNodes = XPathAPI.selectNodeList(doc, "Classifications/Classification");
		for (int p = 0; p < classificationNodes.getLength(); p++) {
			Element row = (Element) classificationNodes.item(p);
			classificationList.add(getClassificationList(row));
		}

		return classificationList;
	}
	
	/**
	 * gets the classification info from the element
	 * Its a recursive function to get the children classification element
	 * @param row 
	 */
	private static ClassificationInfo getClassificationList(Element row) {
		// Reads seven text fields of this Classification, then recurses into the Classification
		// nodes that XMLHandler.selectNodes returns for it. Depth is bounded only by the
		// document's nesting.
		ClassificationInfo info = new ClassificationInfo();
		info.setClassificationValue(XMLHandler.getElementValueByTagName(row,"ClassificationValue"));
		info.setClassificationDescription(XMLHandler.getElementValueByTagName(row,"ClassificationValueDescription"));
		info.setUddiKey(XMLHandler.getElementValueByTagName(row,"ClassificationUddiKey"));
		info.setLocalPart(XMLHandler.getElementValueByTagName(row,"ClassificationLocalPart"));
		info.setNamespace(XMLHandler.getElementValueByTagName(row,"ClassificationNamespace"));
		info.setType(XMLHandler.getElementValueByTagName(row,"ClassificationType"));
		info.setSystemName(XMLHandler.getElementValueByTagName(row,"ClassificationSystemName"));

		NodeList children = XMLHandler.selectNodes(row, "Classification");
		for(int i = 0; i < children.getLength(); i++){
			Element childElement = (Element)children.item(i);
			ClassificationInfo child = getClassificationList(childElement);
			// This adds to the list that getChildren returns, so the tree is built in place on the
			// new info object.
			info.getChildren().add(child);
		}
		return info;
	}

	/**
	 * creates a document based on the list given
	 * @param classifications
	 */
	public static Document createClassificationElement(
			List<ClassificationInfo> classifications) {
		
		Document doc = XMLHandler.createDocument();
		Element rootElement = doc.createElement("Classifications");
		doc.appendChild(rootElement);
		// Each top-level info gets its own Classification element under the root.
		// createClassification fills it and adds any children below it.
		for (ClassificationInfo info : classifications) {
			Element classificationElement = doc.createElement("Classification");
			createClassification(doc, classificationElement, info);
			rootElement.appendChild(classificationElement);
		}
		return doc;
	}
	
	/**
	 * creates the classification Element from the given info
	 * Its a recursive function to create the children classificationList
	 * @param doc
	 * @param classificationElement
	 * @param info
	 */
	private static void createClassification(Document doc, Element classificationElement,
			ClassificationInfo info) {
		//classification value element
		Element classificationValue = doc.createElement("ClassificationValue");
		// Null text fields become empty elements, so every Classification element carries all
		// seven field elements whatever the info holds.
		classificationValue.appendChild(doc
				.createTextNode(info.getClassificationValue() == null ? ""
						: info.getClassificationValue()));
		classificationElement.appendChild(classificationValue);

		//classification description element
		Element classificationValueDescription = doc
				.createElement("ClassificationValueDescription");
		classificationValueDescription.appendChild(doc
				.createTextNode(info.getClassificationDescription() == null ? ""
						: info.getClassificationDescription()));
		classificationElement.appendChild(classificationValueDescription);

		//classification system name element
		Element classificationSystem = doc.createElement("ClassificationSystemName");
		classificationSystem
				.appendChild(doc.createTextNode(info.getSystemName() == null ? ""
						: info.getSystemName()));
		classificationElement.appendChild(classificationSystem);
		
		//classification uddi key element
		Element uddiKey = doc.createElement("ClassificationUddiKey");
		uddiKey.appendChild(doc.createTextNode(info.getUddiKey() == null ? ""
				: info.getUddiKey()));
		classificationElement.appendChild(uddiKey);
		//classification localpart element
		Element localPart = doc.createElement("ClassificationLocalPart");
		localPart.appendChild(doc.createTextNode(info.getLocalPart() == null ? ""
				: info.getLocalPart()));
		classificationElement.appendChild(localPart);
		//classification namespace element
		Element namespace = doc.createElement("ClassificationNamespace");
		namespace.appendChild(doc.createTextNode(info.getNamespace() == null ? ""
				: info.getNamespace()));
		classificationElement.appendChild(namespace);
		//classification type element
		Element type = doc.createElement("ClassificationType");
		// A null type is written as FLAT, unlike the other fields, so reading such a document back
		// gives FLAT rather than an empty type.
		type.appendChild(doc.createTextNode(info.getType() == null ? "FLAT"
				: info.getType()));
		classificationElement.appendChild(type);
		// Children are appended after the parent's own field elements, each in a new
		// Classification element filled by this same method. A three-level tree therefore produces
		// three nested Classification levels.
		if(info.hasChildren()){
			for(ClassificationInfo children : info.getChildren()){
				Element childClassification = doc.createElement("Classification");
				createClassification(doc, childClassification, children);
				classificationElement.appendChild(childClassification);
			}
		}

	}
}
