/*
 * Reads a SOAP WSDL from a remote management endpoint, builds a SoapService model from it, and
 * calls that service's operations. The operations cover listing, starting, stopping and querying
 * agent instances, reading paged agent logs, looking up destination systems, and creating,
 * activating, pausing, resuming or deleting versioned notifications. Every public call goes
 * through callPCoWebService, which resolves the operation, decrypts the password, and has one set*
 * helper, chosen by operation name, write the arguments into the operation's example input XML. It
 * then invokes the operation and returns the reply as a new Document. Result readers map namespace
 * URIs to the prefixes declared on the result element, so children can be found by prefixed tag
 * name. One instance is held in a static field, and its service field is shared by all calls and
 * replaced when an operation cannot be found in it.
 */
package com.sap.xmii.Illuminator.connectors.PCo.webserviceclient;

import com.sap.lhcommon.exceptions.AuthorizationException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.webservice.ISoapService;
import com.sap.lhcommon.webservice.SoapClient;
import com.sap.lhcommon.webservice.SoapClientException;
import com.sap.lhcommon.webservice.SoapMessage;
import com.sap.lhcommon.webservice.SoapOperation;
import com.sap.lhcommon.webservice.SoapService;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.connectors.PCo.NotificationResponseMessage;
import com.sap.xmii.Illuminator.connectors.PCo.PCoAgentLogCollection;
import com.sap.xmii.Illuminator.connectors.PCo.PCoAgentLogInfo;
import com.sap.xmii.Illuminator.connectors.PCo.PCoAgentsInfo;
import com.sap.xmii.Illuminator.connectors.PCo.PCoMIIDestinationsInfo;
import com.sap.xmii.Illuminator.connectors.PCo.PCoVersionedNotificationResponse;
import com.sap.xmii.Illuminator.connectors.PCo.PCoWSDestinationInfo;
import com.sap.xmii.Illuminator.connectors.PCo.VariableType;
import com.sap.xmii.Illuminator.connectors.PCo.WSVariableInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiCommvar;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiDestinfo;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiDtrx;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiOutcntxt;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiOutexpr;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiSubItem;
import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.rpco.FailedPersistenceTypesEnum;
import com.sap.xmii.rpco.PersistenceLevelsTypesEnum;
import com.sap.xmii.rpco.TriggerTypesEnum;
import com.sap.xmii.rpco.manager.PCoNotificationManager;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.security.EncryptUtils;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.common.HostConnection;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PCoWebServiceClient {
	
	private static final Logger LOG = new Logger(PCoWebServiceClient.class);
		
	/**
	 * Timeout passed to every WSDL fetch, service build and SOAP invoke in this class; its unit is
	 * whatever XMLHandler, SoapService and SoapClient expect.
	 */
	private static final int timeout = 10000000;
	/**
	 * Operation names handed to service.getOperation and compared in callPCoWebService to pick the
	 * input filler; some comparisons there are exact and some ignore case, so keep the spelling
	 * exactly as the WSDL declares it.
	 */
	private static final String AGENT_INSTANCE_METADATA = "GetAgentInstanceMetadata";
	private static final String AGENT_INSTANCE_LOG = "GetAgentInstancePagingLog";
	private static final String AGENT_INSTANCE_STATE = "GetAgentInstanceState";
	private static final String START_AGENT_INSTANCE = "StartAgentInstance";
	private static final String STOP_AGENT_INSTANCE = "StopAgentInstance";
	private static final String GET_DESTINATION_SYSTEMS = "GetDestinationSystems";
	private static final String GET_MII_DESTINATION_SYSTEMS = "GetMiiDestinationSystems";	
	private static final String ACTIVATE_VERSIONED_NOTIFICATIONS = "ActivateVersionedNotifications" ;
	private static final String PAUSE_VERSIONED_NOTIFICATIONS = "PauseVersionedNotifications" ;
	private static final String RESUME_VERSIONED_NOTIFICATIONS = "ResumeVersionedNotifications" ;
	private static final String CREATE_VERSIONED_NOTIFICATIONS = "CreateVersionedNotifications" ;
	private static final String DELETE_VERSIONED_NOTIFICATIONS = "DeleteVersionedNotifications" ;
	/**
	 * Communication variable parameter names that setVersionedNotification matches, ignoring case,
	 * and renames to the TagNameFor... elements of the create request; any other parameter name is
	 * used as an element name unchanged.
	 */
	private static final String TRIGGER_TAG 		= "Trigger";
	private static final String RESPONSE_TAG 		= "Response";
	private static final String ERROR_TAG 			= "Error Indicator";
	private static final String STATUSMSG_TAG 		= "Status Message";
	
	/**
	 * SOAP service model built from the WSDL; set by the constructor and replaced inside
	 * callPCoWebService whenever a requested operation is not found in it, so later calls use the
	 * rebuilt model.
	 */
	private ISoapService service = null;
	/**
	 * Single shared instance, created by the first successful getInstance call and kept for the
	 * life of the class.
	 */
	private static PCoWebServiceClient client = null;
	
	/**
	 * Fetches and parses the WSDL, then builds the service model; every failure, including a null
	 * document, ends in PCoConfigurationException with the GET_PCO_AGENTS_LIST_FAILED key and the
	 * URL as argument.
	 */
	private PCoWebServiceClient(String wsdlURL) throws PCoConfigurationException  {

		// Appends the query suffix when missing, so a service URL ending in /Service becomes
		// /Service?wsdl, while one already ending in ?wsdl is left as it is.
		if(!wsdlURL.endsWith("?wsdl")){
			wsdlURL = wsdlURL + "?wsdl";
		}
		Document doc = null;
		try {
			// Fetched with empty user and password strings; the original exception is logged and
			// then replaced, so callers only see the configuration exception.
			doc = XMLHandler.getDocument(wsdlURL, timeout, "", "");
		}  catch (Exception e) {
			LOG.error("Error fetching document",e);
			throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED" , new Object[]{wsdlURL});
		}
		// Installs a local service connection on the shared HostConnection first, because the URL
		// conversion on the next line is given HostConnection.getServiceConnection() and would
		// otherwise get whatever connection was there before.
		HostConnection.getInstance().setServiceConnection(new LocalServiceConnection(null));
		// The converted URL is used for building the service and in error messages; the document
		// itself was already fetched with the unconverted URL above.
		wsdlURL = WorkbenchUtils.convertFromServerURL(wsdlURL, HostConnection.getServiceConnection());
		service = null;
		// doc is null here only if getDocument returned null without throwing; that case raises
		// the same configuration error as a failed fetch.
		if(doc !=null){
			try {
				service = SoapService.fromWsdl(wsdlURL, doc, "", "", timeout, HostConnection.getInstance());
			} catch (Exception e) {
				LOG.error("Error in reading PCo Management WSDL",e);
				throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED" , new Object[]{wsdlURL});
			} 
		}else{
			throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED" , new Object[]{wsdlURL});
		}
	}
	
	/**
	 * Creates the instance lazily on first use; later calls return the same object without reading
	 * wsdlUrl, so the service stays the one built from the first URL until callPCoWebService
	 * rebuilds it. If the constructor throws, client stays null and the next call tries again.
	 */
	public static PCoWebServiceClient getInstance(String wsdlUrl) throws Exception{
		if(client == null){
			client = new PCoWebServiceClient(wsdlUrl);
		}
		return client;
	}
						
	/**
	 * Calls GetAgentInstanceMetadata and turns each metadata entry into a PCoAgentsInfo with name,
	 * description, host and ports. Entries that have neither an mii.tcp nor a websocket.tcp
	 * endpoint are logged with a warning and left out, so the list may be shorter than the reply.
	 */
	final public List<PCoAgentsInfo> getAgentInstanceMetadata(String wsdlUrl,String username,String password) throws Exception{
		List<PCoAgentsInfo> agentMetadataList = new ArrayList<PCoAgentsInfo>();
		// No parameters are sent: the metadata operation matches none of the fill branches in
		// callPCoWebService, so its input template goes out unchanged.
		Document doc = callPCoWebService(AGENT_INSTANCE_METADATA, wsdlUrl, null, username, password);
		
		Element result = XMLUtil.getChildElement(doc.getDocumentElement(),"GetAgentInstanceMetadataResult");
		// Maps each attribute value of the result element to the attribute's local name; for a
		// declaration xmlns:a="urn:x" this stores urn:x -> a, so a child in that namespace is then
		// found as a:Name.
		HashMap<String,String> prefixMap = new HashMap<String,String>();
		NamedNodeMap map = result.getAttributes();
		for(int i=0;i<map.getLength();i++){
			Node nsNode = map.item(i);
			prefixMap.put(nsNode.getNodeValue(), nsNode.getLocalName());
		}
		NodeList agentInstanceMetadataList = result.getChildNodes();
		
		// Every child is cast to Element, so the result must hold element children only; a text or
		// whitespace node at this level would raise ClassCastException.
		for(int i=0;i<agentInstanceMetadataList.getLength();i++){
			Element agentInstanceMetadata =(Element)agentInstanceMetadataList.item(i); 
			String name = XMLHandler.getElementValueByTagName(agentInstanceMetadata, prefixMap.get(agentInstanceMetadata.getNamespaceURI())+":Name");
			String description = XMLHandler.getElementValueByTagName(agentInstanceMetadata, prefixMap.get(agentInstanceMetadata.getNamespaceURI())+":Description");
			String miiURL = null;
			String webSocketURL = null;
			
			String endPointURL = null;
			// Walks all endpoint URLs of the entry; when several share a scheme, the last one seen
			// is the one kept.
			Element endpoint = XMLUtil.getChildElement(agentInstanceMetadata, prefixMap.get(agentInstanceMetadata.getNamespaceURI())+":EndpointUrls");
			NodeList endPointUrls = endpoint.getChildNodes();
			for(int j=0;j<endPointUrls.getLength();j++){
				Element url = (Element)endPointUrls.item(j);
				endPointURL = XMLHandler.getNodeValue(url);
				// The two scheme checks are independent, so a single entry can supply both an
				// mii.tcp and a websocket.tcp URL.
				if(endPointURL.startsWith("mii.tcp")){
					miiURL = endPointURL;
				}
				if(endPointURL.startsWith("websocket.tcp")){
					webSocketURL = endPointURL;
				}
			}
		
			if (StringUtil.isNullOrEmpty(miiURL) && StringUtil.isNullOrEmpty(webSocketURL)) {
				LOG.warn("No PCo Endpoint URL found starting with mii.tcp or websocket.tcp");
			} else {
				PCoAgentsInfo info = new PCoAgentsInfo();
				info.setName(name);
				info.setDescription(description);
				int index =-1;
				if(!StringUtil.isNullOrEmpty(miiURL)){
					index = miiURL.indexOf("//");
					miiURL = miiURL.substring(index+2,miiURL.length()-1);
					String[] hostPort = miiURL.split(":");
					info.setIp(hostPort[0]);
					info.setPort(hostPort[1]);
				}
				if(!StringUtil.isNullOrEmpty(webSocketURL)){
					index = webSocketURL.indexOf("//");
					webSocketURL = webSocketURL.substring(index+2,webSocketURL.length()-1);
					String[] hostPort = webSocketURL.split(":");					
					// The websocket host becomes the ip only when there is no mii.tcp URL;
					// otherwise the mii.tcp host is kept and only the websocket port is added.
					if(StringUtil.isNullOrEmpty(miiURL)){
						info.setIp(hostPort[0]);
					}
					info.setWebSocketPort(hostPort[1]);
				}			
				agentMetadataList.add(info);
			}
		}		
		return agentMetadataList;
	}
	
	/**
	 * Sends StartAgentInstance with the instance name, which setAgentName writes into the request;
	 * HTTP and SOAP failures reach the caller as exceptions from callPCoWebService.
	 */
	final public void startAgentInstance(String agentName,String wsdlUrl,String username,String password) throws Exception{
		Document doc = callPCoWebService(START_AGENT_INSTANCE, wsdlUrl, new Object[]{agentName}, username, password);
		XMLUtil.getChildElement(doc.getDocumentElement(),"StartAgentInstanceResponse");
	}
	
	/**
	 * Sends StopAgentInstance the same way as startAgentInstance, with the name filled in by
	 * setAgentName.
	 */
	final public void stopAgentInstance(String agentName,String wsdlUrl,String username,String password)throws Exception{
		Document doc = callPCoWebService(STOP_AGENT_INSTANCE, wsdlUrl, new Object[]{agentName}, username, password);
		XMLUtil.getChildElement(doc.getDocumentElement(),"StopAgentInstanceResponse");		
	}
	
	/**
	 * Returns the text of GetAgentInstanceStateResult exactly as the service sends it, without
	 * mapping it to any type.
	 */
	final public String getAgentInstanceState(String instanceName,String wsdlUrl,String username,String password) throws Exception{
		Document doc = callPCoWebService(AGENT_INSTANCE_STATE, wsdlUrl, new Object[]{instanceName}, username, password);
		String state = XMLHandler.getNodeValue(XMLUtil.getChildElement(doc.getDocumentElement(),"GetAgentInstanceStateResult"));
		return state;
	}
	
	/**
	 * Requests one page of log entries for the instance between startDate and endDate, filtered by
	 * eventType, starting at startIndex with at most pageSize entries. It returns them together
	 * with the start index and total count the service reports.
	 */
	final public PCoAgentLogCollection getAgentInstanceLog(String instanceName,int eventType ,Date startDate,Date endDate,String wsdlUrl,
			String username,String password, int startIndex, int pageSize) throws Exception{
		List<PCoAgentLogInfo> agentLogs = new ArrayList<PCoAgentLogInfo>();
		PCoAgentLogCollection logCollection = new PCoAgentLogCollection();
		// The array order must match what setAgentLogInfo reads: name, event type, start, end,
		// start index, page size; the int arguments are boxed to Integer here, which is the type
		// that method casts them back to.
		Document doc = callPCoWebService(AGENT_INSTANCE_LOG, wsdlUrl, new Object[]{instanceName,eventType,startDate,endDate,startIndex,pageSize},
				username, password);
		Element result = XMLUtil.getChildElement(doc.getDocumentElement(),"GetAgentInstancePagingLogResult");
		HashMap<String,String> prefixMap = new HashMap<String,String>();
		NamedNodeMap map = result.getAttributes();
		for(int i=0;i<map.getLength();i++){
			Node nsNode = map.item(i);
			prefixMap.put(nsNode.getNodeValue(), nsNode.getLocalName());
		}
		NodeList logItems = result.getChildNodes();
		for(int j=0;j<logItems.getLength();j++){
			Node child = logItems.item(j);
			// Children are dispatched on their prefixed name: Items holds the log entries, and
			// StartIndex and TotalSize hold the paging figures; any other child is ignored.
			if(child.getNodeName().equals(prefixMap.get(child.getNamespaceURI())+":Items")){
				NodeList logMessages = child.getChildNodes();
				 for(int i=0;i<logMessages.getLength();i++){
					 	PCoAgentLogInfo info = new PCoAgentLogInfo();
						Element agentLog =(Element)logMessages.item(i);
						// Each field is looked up with the prefix of the log entry's own
						// namespace, so entries in a namespace not declared on the result element
						// would yield the prefix null.
						String dateTime = XMLHandler.getElementValueByTagName(agentLog, prefixMap.get(agentLog.getNamespaceURI())+":Datetime");
						String message = XMLHandler.getElementValueByTagName(agentLog, prefixMap.get(agentLog.getNamespaceURI())+":Message");
						String stackTrace = XMLHandler.getElementValueByTagName(agentLog, prefixMap.get(agentLog.getNamespaceURI())+":StackTrace");
						String traceEventType = XMLHandler.getElementValueByTagName(agentLog, prefixMap.get(agentLog.getNamespaceURI())+":TraceEventType");
						// Datetime is parsed with the same second-precision, zone-less pattern
						// that setAgentLogInfo uses to format the request dates.
						info.setDateTime(TimeUtil.stringToDate(dateTime, "yyyy-MM-dd'T'HH:mm:ss"));
						info.setLogMessage(message);
						info.setEventType(traceEventType);
						info.setStackTrace(stackTrace);
						agentLogs.add(info);
				}
				// setLogs receives the same accumulating list after every Items child, so several
				// Items children end up merged in one list.
				logCollection.setLogs(agentLogs);
			}else if(child.getNodeName().equals(prefixMap.get(child.getNamespaceURI())+":StartIndex")){
				// The value is looked up by tag name under result rather than read from child,
				// using the prefix of child's namespace.
				logCollection.setStartIndex(XMLHandler.getIntegerElementValueByTagName(result, prefixMap.get(child.getNamespaceURI())+":StartIndex"));				
			}else if(child.getNodeName().equals(prefixMap.get(child.getNamespaceURI())+":TotalSize")){
				logCollection.setTotalCount(XMLHandler.getIntegerElementValueByTagName(result, prefixMap.get(child.getNamespaceURI())+":TotalSize"));				
			}
		}
		
		return logCollection;
	}
	
	
	/**
	 * Common path for every operation: resolve it, decrypt the password, fill the example input
	 * XML, invoke, and copy the reply into a fresh Document. The layout of params depends on the
	 * operation and must match the casts in the set* helper that gets chosen; the three agent
	 * operations need at least one String element.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	private Document callPCoWebService(String operation,String wsdlUrl,Object[] params,String username,String password) throws Exception{
		

		// Looks the operation up in the service built earlier; a null result triggers the rebuild
		// from wsdlUrl further down.
		SoapOperation oper = service.getOperation(null, operation);
		// The password travels through a one-entry map because decryptPasswordFields works on a
		// map of fields; the decrypted value is read back from the pwd key when invoking.
		HashMap<String, String> pwdField = new HashMap<String, String>();
		pwdField.put("pwd", password);
		EncryptUtils.decryptPasswordFields(pwdField, EncryptManager.getInstance().getEncryptor());
		// Fetched before the null check on every call; an exception here propagates as thrown and
		// is not wrapped in PCoConfigurationException.
		Document doc = XMLHandler.getDocument(wsdlUrl, timeout, "", "");
		// When the cached service lacks the operation, the service field is rebuilt from wsdlUrl
		// and kept for later calls; if the operation is still absent, PCO_OPERATION_NOT_SUPPORTED
		// is raised with the URL and the operation name.
		if(oper==null){
			try {
				// Here wsdlUrl is used as given, without the ?wsdl suffix or the URL conversion
				// that the constructor applies.
				service = SoapService.fromWsdl(wsdlUrl, doc, "", "", timeout, HostConnection.getInstance());
			} catch (Exception e) {
				LOG.error("Error in reading PCo Management WSDL",e);
				throw new PCoConfigurationException("GET_PCO_AGENTS_LIST_FAILED" , new Object[]{wsdlUrl});
			} 
			oper = service.getOperation(null, operation);
			if(oper==null) throw new PCoConfigurationException("PCO_OPERATION_NOT_SUPPORTED" , new Object[]{wsdlUrl,operation});
		}
		// getExampleXml yields the input template elements; the set* helpers below write values
		// into them in place, and this same list is what gets sent.
		SoapMessage inMsg = oper.getInputMessage();
		List inXmlList = inMsg.getExampleXml();
		
		// The state, start and stop operations take only the instance name. The other operations
		// are tried in turn: agent log, destination systems, MII destinations, the five
		// destination-detail operations, the three notification state changes, create, and delete.
		// An operation matching none of them, such as GetAgentInstanceMetadata, is sent with its
		// template unchanged.
		if(!operation.equals(AGENT_INSTANCE_STATE) 
				&& !operation.equals(START_AGENT_INSTANCE) 
				&& !operation.equals(STOP_AGENT_INSTANCE)){
			if(operation.equals(AGENT_INSTANCE_LOG)){
				setAgentLogInfo(params, inXmlList);
			}else if(operation.equals(GET_DESTINATION_SYSTEMS)){
				// Only params[0], the destination type string, is read for this operation.
				setDestinationType((String)params[0],inXmlList);
			}else if(operation.equals(GET_MII_DESTINATION_SYSTEMS)){
				// params here is the server name array followed by the port string, as built by
				// getMIIDestinations.
				setServerDetails(params, inXmlList);
			} else if(operation.equalsIgnoreCase("GetWebServiceDestinationSystems") 
					|| operation.equalsIgnoreCase("GetODataDestinationSystems")
					|| operation.equalsIgnoreCase("GetOdbcDestinationSystems")
					|| operation.equalsIgnoreCase("GetRestfulWebServiceDestinationSystems")
					|| operation.equalsIgnoreCase("GetEspDestinationSystems")){
				// The five detail operations all read only params[0], the destination system name,
				// and are matched ignoring case.
				setDestinationName((String)params[0],inXmlList);	
			} else if(operation.equalsIgnoreCase(ACTIVATE_VERSIONED_NOTIFICATIONS) 
					|| operation.equalsIgnoreCase(PAUSE_VERSIONED_NOTIFICATIONS)
					|| operation.equalsIgnoreCase(RESUME_VERSIONED_NOTIFICATIONS)){
				setNotificationRequest(params,inXmlList);
			} else if(operation.equalsIgnoreCase(CREATE_VERSIONED_NOTIFICATIONS)){				
				setVersionedNotification(params,inXmlList);
			} else if(operation.equalsIgnoreCase(DELETE_VERSIONED_NOTIFICATIONS)){
				setVersionedNotificationRequestForDelete(params,inXmlList);
			}
		}else{
			setAgentName((String)params[0],inXmlList);
		}
		Element outxml = null;
		try {
			// The reply element is what the invoke returns; the decrypted password from the map is
			// sent alongside the caller's username.
			outxml = SoapClient.invoke(wsdlUrl, oper.getSoapAction(), username, pwdField.get("pwd"), false, null, timeout,inXmlList,true, null, null, "", "", false);
		} catch(SoapClientException e) {
			// HTTP 401 and 403 become an AuthorizationException with the AUTORIZATION_ERROR_PCO
			// key, so callers can tell rejected credentials apart from other SOAP failures, which
			// are rethrown unchanged.
			if (e.getStatusCode()==HttpURLConnection.HTTP_UNAUTHORIZED || e.getStatusCode()==HttpURLConnection.HTTP_FORBIDDEN){
				throw new AuthorizationException("AUTORIZATION_ERROR_PCO");
			}
			
			throw e; 
		}
		// Importing the reply into a new Document makes the response element the document root,
		// which is where every caller looks for its ...Result child through getDocumentElement().
		Document docOutput = XMLHandler.createDocument();
		docOutput.appendChild(docOutput.importNode(outxml, true));		
		return docOutput;
	}

	/**
	 * Reads params as instance name String, event type Integer, start Date, end Date, start index
	 * Integer and page size Integer. It writes them into the instance, start, end, traceEventType,
	 * startindex and pagesize children of every template element. The two dates are formatted
	 * once, before the loop.
	 */
	private void setAgentLogInfo(Object[] params, List inXmlList) {
		String start = TimeUtil.timeToFormattedString(((Date) params[2]).getTime(), "yyyy-MM-dd'T'HH:mm:ss");
		String end = TimeUtil.timeToFormattedString(((Date) params[3]).getTime(), "yyyy-MM-dd'T'HH:mm:ss");
		for (int i = 0; i < inXmlList.size(); i++) {
			Element input = (Element) inXmlList.get(i);
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "instance"), (String) params[0]);
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "start"), start);
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "end"), end);
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "traceEventType"), ((Integer) params[1]).toString());
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "startindex"), ((Integer) params[4]).toString());
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "pagesize"), ((Integer) params[5]).toString());
		}
	}

	/**
	 * Writes the name into the instance child of each template element; this is the only value the
	 * state, start and stop operations send.
	 */
	private void setAgentName(String instanceName, List inXmlList) {
		for (int i = 0; i < inXmlList.size(); i++) {
			Element input = (Element) inXmlList.get(i);
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "instance"), instanceName);
		}
	}

	/**
	 * params is a String array of server names followed by a port String. With one name, the
	 * template ServerName is filled directly. With several names, one deep copy of the template is
	 * appended per name and the template is removed, so two names give exactly two ServerName
	 * entries. An empty array leaves the template untouched, and the port is written in every
	 * case.
	 */
	private void setServerDetails(Object[] params, List inXmlList) {
		for (int i = 0; i < inXmlList.size(); i++) {
			Element input = (Element) inXmlList.get(i);
			Element serverNamesElement = XMLUtil.getChildElement(input, "alternativeServerNames");
			Element serverNameElement = XMLUtil.getChildElement(serverNamesElement, "ServerName");
			String[] serverNames = (String[]) params[0];
			if (serverNames.length == 1) {
				Node nameE = XMLUtil.getChildElement(serverNameElement, "Name");
				XMLHandler.setNodeValue(nameE, serverNames[0]);
			}else if (serverNames.length > 1) {
				for (int j = 0; j < serverNames.length; j++) {
					// Each copy is taken from the still-blank template, which is not modified
					// inside the loop, so every new entry starts empty before its own Name is set.
					Element sElmnt = (Element)serverNameElement.cloneNode(true);	
					serverNamesElement.appendChild(sElmnt);
					Node nameE = XMLUtil.getChildElement(sElmnt, "Name");
					XMLHandler.setNodeValue(nameE, serverNames[j]);
				}
				// the template entry stays empty, so drop it once every name has its own copy
				serverNamesElement.removeChild(serverNameElement);
			}
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "port"), (String) params[1]);
		}
	}

	/**
	 * Writes the requested type into destinationType of every template element; only
	 * GetDestinationSystems takes this path.
	 */
	private void setDestinationType(String destinationType,List inXmlList) {
		for (int i = 0; i < inXmlList.size(); i++) {
			Element input = (Element) inXmlList.get(i);
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "destinationType"), destinationType);
		}
	}

	/**
	 * Writes destinationSystemName for the five destination-detail operations, which each ask
	 * about one named destination system.
	 */
	private void setDestinationName(String destName,List inXmlList) {
		for (int i = 0; i < inXmlList.size(); i++) {
			Element input = (Element) inXmlList.get(i);		
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "destinationSystemName"), destName);
		}
	}
	
	/**
	 * params is the agent name, a String array of notification names and the language culture
	 * name. The first name fills the template's VersionedNotificationName, and each further name
	 * gets a newly added sibling with the same xmlns attribute and a Name child. With three names
	 * the list ends up with three entries; with none, the template's Name keeps its template
	 * content.
	 */
	@SuppressWarnings("unused")
	private void setNotificationRequest(Object[] params,List inXmlList){
		for(int i=0;i<inXmlList.size();i++){
			Element input = (Element)inXmlList.get(i);
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "agentName"), (String)params[0]);
			Element versionedNotificationNamesElement = XMLUtil.getChildElement(input, "versionedNotificationNames");
			Element versionedNotificationNameElement = XMLUtil.getChildElement(versionedNotificationNamesElement, "VersionedNotificationName");
			// Read from the template entry so that every added entry carries the same namespace
			// attribute.
			String xmlns = versionedNotificationNameElement.getAttribute("xmlns");
			
			String[] versionedNotificationNames = (String[])params[1];
			if(versionedNotificationNames.length>=1){
				XMLHandler.setNodeValue(XMLUtil.getChildElement(versionedNotificationNameElement, "Name"),versionedNotificationNames[0]);
			}
			for(int j=1;j<versionedNotificationNames.length;j++){
				
				// The later appendChild places Name last under the new entry; DOM moves a node
				// that is already a child instead of adding it twice.
				Element versionedName = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationNamesElement, "VersionedNotificationName");
				versionedName.setAttribute("xmlns", xmlns);
				Node name = XMLUtil.addChildNode(input.getOwnerDocument(), versionedName, "Name");
				name.setTextContent(versionedNotificationNames[j]);
				versionedName.appendChild(name);
			}
			
			// The language culture name goes into each template element after the name list is
			// built.
			String languageCultureName = (String)params[2];
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "languageCultureName"),languageCultureName);
			}
	}
	
	/**
	 * params is the agent name, an XmiiNotificConf and the language culture name. The single
	 * VersionedNotification template is filled in a fixed order: communication variable tags,
	 * description, message delivery, destinations by type, subscription items, output expressions
	 * with contexts, trigger, and finally name and language. Destination groups with no entries
	 * are removed from the template. Other list-valued parts fill the template entry from the
	 * first item and add sibling entries for the rest.
	 */
	@SuppressWarnings("unused")
	private void setVersionedNotification(Object[] params,List inXmlList) throws Exception{		
		// The configuration is read once, outside the loop over template elements, and the same
		// values go into each of them.
		XmiiNotificConf xmiinoticonf = (XmiiNotificConf)params[1];
		for(int i=0;i<inXmlList.size();i++){
			Element input = (Element)inXmlList.get(i);
			String agentName = (String)params[0];			
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "agentName"), agentName);
			Element versionedNotificationsElement = XMLUtil.getChildElement(input, "versionedNotifications");
			Element versionedNotificationElement = XMLUtil.getChildElement(versionedNotificationsElement, "VersionedNotification");
			Element CommunicationVariableTagAssignmentElement = XMLUtil.getChildElement(versionedNotificationElement, "CommunicationVariableTagAssignment");
			List<XmiiNotiCommvar> xmiiNotiCommVars = xmiinoticonf.getXmiiNotiCommvars();
			// Only variables with a non-empty pcovalue are written. The four display names
			// Trigger, Response, Error Indicator and Status Message map to their TagNameFor...
			// elements; any other name is used as the element name itself, so it must exist under
			// CommunicationVariableTagAssignment.
			if(xmiiNotiCommVars!=null && xmiiNotiCommVars.size()>0){
				for(XmiiNotiCommvar commVar : xmiiNotiCommVars){
					String varName = commVar.getParamname();
					String varValue = commVar.getPcovalue();
					if(!StringUtil.isNullOrEmpty(varValue)){
						if(varName.equalsIgnoreCase(TRIGGER_TAG)){
							varName = "TagNameForTrigger";
						} else if(varName.equalsIgnoreCase(RESPONSE_TAG)){
							varName = "TagNameForResponse";
						} else if(varName.equalsIgnoreCase(ERROR_TAG)){
							varName = "TagNameForError";
						} else if(varName.equalsIgnoreCase(STATUSMSG_TAG)){
							varName = "TagNameForStatusMessage";
						}
						XMLHandler.setNodeValue(XMLUtil.getChildElement(CommunicationVariableTagAssignmentElement, varName), varValue);
					}
				}
			
			// The four TagNameIsNative flags are set to false only when the notification has at
			// least one communication variable, even if none of those variables had a value.
			XMLHandler.setNodeValue(XMLUtil.getChildElement(CommunicationVariableTagAssignmentElement, "TagNameIsNativeForTrigger"), Boolean.toString(false));
			XMLHandler.setNodeValue(XMLUtil.getChildElement(CommunicationVariableTagAssignmentElement, "TagNameIsNativeForResponse"), Boolean.toString(false));
			XMLHandler.setNodeValue(XMLUtil.getChildElement(CommunicationVariableTagAssignmentElement, "TagNameIsNativeForError"), Boolean.toString(false));
			XMLHandler.setNodeValue(XMLUtil.getChildElement(CommunicationVariableTagAssignmentElement, "TagNameIsNativeForStatusMessage"), Boolean.toString(false));
			}

			// Description is left as in the template when the configuration has none.
			String notificationDescription = xmiinoticonf.getDescription();
			if(notificationDescription!=null){
				XMLHandler.setNodeValue(XMLUtil.getChildElement(versionedNotificationElement, "Description"), notificationDescription);
			}
			Element messageDeliveryElement = XMLUtil.getChildElement(versionedNotificationElement, "MessageDelivery");
			// Bundle size and bundle interval are each written only when their flag equals T,
			// ignoring case; both flag getters must return non-null strings for the comparison to
			// run.
			if(xmiinoticonf.getIsfixedmsg().equalsIgnoreCase("T")){	
				XMLHandler.setNodeValue(XMLUtil.getChildElement(messageDeliveryElement, "BundleIncludedMessageNumber"), String.valueOf(xmiinoticonf.getNumofmessages()));
			}
			if(xmiinoticonf.getIsaccumulating().equalsIgnoreCase("T")){
				XMLHandler.setNodeValue(XMLUtil.getChildElement(messageDeliveryElement, "BundleTimeIntervalSecs"), String.valueOf(xmiinoticonf.getMaxaccumtime()));
			}
			// The stored numeric code is translated to its FailedPersistenceTypesEnum type name,
			// which is what the request carries.
			int persistenceTypeCode = xmiinoticonf.getFailedpersistance();
			XMLHandler.setNodeValue(XMLUtil.getChildElement(messageDeliveryElement, "FailedPersistence"), FailedPersistenceTypesEnum.getType(persistenceTypeCode).getTypeName());
			XMLHandler.setNodeValue(XMLUtil.getChildElement(messageDeliveryElement, "FailedPersistenceSpecifiedLifetimeMins"), String.valueOf(xmiinoticonf.getDeletemsgaftertime()));
			// Lifetime is sent as total minutes: 2 days, 3 hours and 15 minutes give 2*1440 + 3*60
			// + 15 = 3075.
			int lifetimeMins = (xmiinoticonf.getLifetimedays()*24*60) + (xmiinoticonf.getLifetimehrs()*60) + xmiinoticonf.getLifetimemins();
			XMLHandler.setNodeValue(XMLUtil.getChildElement(messageDeliveryElement, "LifeTime"), String.valueOf(lifetimeMins));
			XMLHandler.setNodeValue(XMLUtil.getChildElement(messageDeliveryElement, "MaxRetryAttempts"), String.valueOf(xmiinoticonf.getMaxretryattempts()));
			XMLHandler.setNodeValue(XMLUtil.getChildElement(messageDeliveryElement, "RetryInterval"), String.valueOf(xmiinoticonf.getRetryinterval()));
			
			Element miiDestinationsElement = XMLUtil.getChildElement(versionedNotificationElement, "MiiDestinations");	
			Element miiDestinationElement = XMLUtil.getChildElement(miiDestinationsElement, "VersionedNotificationMiiDestination");
			// filterDestinations iterates this list directly, so getXmiiNotiDtrxs must not return
			// null; the seven lists it returns are never null, only possibly empty.
			List<XmiiNotiDtrx> destinations = xmiinoticonf.getXmiiNotiDtrxs();
			
			// Types are matched ignoring case against getDesttype; a destination whose type equals
			// none of these seven strings is not sent at all.
			List<XmiiNotiDtrx> miiDests = filterDestinations(destinations, "MiiDestination");
			List<XmiiNotiDtrx> simDests = filterDestinations(destinations, "SimulationDestination");
			List<XmiiNotiDtrx> espDests = filterDestinations(destinations, "SybaseESPDestination");
			List<XmiiNotiDtrx> oDataDests = filterDestinations(destinations, "ODataDestination");
			List<XmiiNotiDtrx> odbcDests = filterDestinations(destinations, "OdbcDestination");
			List<XmiiNotiDtrx> restWSDests = filterDestinations(destinations, "RestWsDestination");
			List<XmiiNotiDtrx> wsDests = filterDestinations(destinations, "WSDestination");
			// The first MII destination fills the template entry, including TransactionName,
			// InputParameterName, PersistenceLevel and UseAsyncMessaging; any further ones are
			// added by the loop below.
			if(miiDests!=null && miiDests.size()>=1){				
				XmiiNotiDtrx destination = miiDests.get(0);
				XMLHandler.setNodeValue(XMLUtil.getChildElement(miiDestinationElement, "Description"), destination.getDestdesc());
				XMLHandler.setNodeValue(XMLUtil.getChildElement(miiDestinationElement, "DestinationSystemName"), destination.getDestsystemname());
				XMLHandler.setNodeValue(XMLUtil.getChildElement(miiDestinationElement, "Name"), destination.getDestname());
				XMLHandler.setNodeValue(XMLUtil.getChildElement(miiDestinationElement, "TransactionName"), destination.getDtrxname());
				XMLHandler.setNodeValue(XMLUtil.getChildElement(miiDestinationElement, "InputParameterName"), destination.getDtrxinputparamname());
				int destPersistenceTypeCode = destination.getDtrxpersistancelvl();
				XMLHandler.setNodeValue(XMLUtil.getChildElement(miiDestinationElement, "PersistenceLevel"), PersistenceLevelsTypesEnum.getType(destPersistenceTypeCode).getPersistenceType());
				// UseAsyncMessaging is true only for T, ignoring case; any other value, including
				// F, gives false, and null would throw.
				if(destination.getDtrxuseasyncmsg().equalsIgnoreCase("T")){
					XMLHandler.setNodeValue(XMLUtil.getChildElement(miiDestinationElement, "UseAsyncMessaging"), String.valueOf(true));
				} else {
					XMLHandler.setNodeValue(XMLUtil.getChildElement(miiDestinationElement, "UseAsyncMessaging"), String.valueOf(false));
				}
				
				// Each further MII destination gets a new entry built child by child in the order
				// Description, DestinationSystemName, Name, PersistenceLevel, TransactionName,
				// InputParameterName, UseAsyncMessaging.
				for(int j=1;j<miiDests.size();j++){
					destination = miiDests.get(j);
					Element versionedMiiDestinationElement = 
							XMLUtil.addChildNode(input.getOwnerDocument(), 
									miiDestinationsElement, "VersionedNotificationMiiDestination");
					Node description = XMLUtil.addChildNode(input.getOwnerDocument(), versionedMiiDestinationElement, "Description");
					description.setTextContent(destination.getDestdesc());
					versionedMiiDestinationElement.appendChild(description);
					Node destSysName = XMLUtil.addChildNode(input.getOwnerDocument(), versionedMiiDestinationElement, "DestinationSystemName");
					destSysName.setTextContent(destination.getDestsystemname());
					versionedMiiDestinationElement.appendChild(destSysName);
					Node name = XMLUtil.addChildNode(input.getOwnerDocument(), versionedMiiDestinationElement, "Name");
					name.setTextContent(destination.getDestname());
					versionedMiiDestinationElement.appendChild(name);
					Node persistenceLevel = XMLUtil.addChildNode(input.getOwnerDocument(), versionedMiiDestinationElement, "PersistenceLevel");
					destPersistenceTypeCode = destination.getDtrxpersistancelvl();
					persistenceLevel.setTextContent(PersistenceLevelsTypesEnum.getType(destPersistenceTypeCode).getPersistenceType());
					versionedMiiDestinationElement.appendChild(persistenceLevel);
					Node trnxName = XMLUtil.addChildNode(input.getOwnerDocument(), versionedMiiDestinationElement, "TransactionName");
					trnxName.setTextContent(destination.getDtrxname());
					versionedMiiDestinationElement.appendChild(trnxName);
					Node inpParamName = XMLUtil.addChildNode(input.getOwnerDocument(), versionedMiiDestinationElement, "InputParameterName");
					inpParamName.setTextContent(destination.getDtrxinputparamname());
					versionedMiiDestinationElement.appendChild(inpParamName);
					Node useAsyncMode = XMLUtil.addChildNode(input.getOwnerDocument(), versionedMiiDestinationElement, "UseAsyncMessaging");
					if(destination.getDtrxuseasyncmsg().equalsIgnoreCase("T")){				
						useAsyncMode.setTextContent(String.valueOf(true));					
					}else{
						useAsyncMode.setTextContent(String.valueOf(false));
					}
					versionedMiiDestinationElement.appendChild(useAsyncMode);
				}
			}else{
				// With no MII destination, the whole MiiDestinations element is removed rather
				// than sent with an empty template entry.
				versionedNotificationElement.removeChild(miiDestinationsElement);
			}
			
			Element simulationDestinationsElement = XMLUtil.getChildElement(versionedNotificationElement, "SimulationDestinations");
			Element SimulationDestinationElement = XMLUtil.getChildElement(simulationDestinationsElement, "VersionedNotificationSimulationDestination");
			 // Only the first simulation destination has its Description guarded against null;
			 // every added entry gets a Description child regardless.
			 if(simDests!=null && simDests.size()>=1){				
				XmiiNotiDtrx destination = simDests.get(0);
				String destDesc = destination.getDestdesc();
				if(destDesc!=null){
					XMLHandler.setNodeValue(XMLUtil.getChildElement(SimulationDestinationElement, "Description"), destDesc);
				}
				XMLHandler.setNodeValue(XMLUtil.getChildElement(SimulationDestinationElement, "DestinationSystemName"), destination.getDestsystemname());
				XMLHandler.setNodeValue(XMLUtil.getChildElement(SimulationDestinationElement, "Name"), destination.getDestname());				
				for(int j=1;j<simDests.size();j++){
					destination = simDests.get(j);
					Element versionedNotificationSimDestElement = 
							XMLUtil.addChildNode(input.getOwnerDocument(), 
									simulationDestinationsElement, "VersionedNotificationSimulationDestination");
					Node description = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationSimDestElement, "Description");
					description.setTextContent(destination.getDestdesc());
					versionedNotificationSimDestElement.appendChild(description);
					Node destSysName = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationSimDestElement, "DestinationSystemName");
					destSysName.setTextContent(destination.getDestsystemname());
					versionedNotificationSimDestElement.appendChild(destSysName);
					Node name = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationSimDestElement, "Name");
					name.setTextContent(destination.getDestname());
					versionedNotificationSimDestElement.appendChild(name);
				}
			}else{
				versionedNotificationElement.removeChild(simulationDestinationsElement);
			}
		
			// The five remaining destination kinds share setDestinationsElement, which also writes
			// each destination's request and response variable assignments.
			Element espDestinationsElement = XMLUtil.getChildElement(versionedNotificationElement, "EspDestinations");			
			if(espDests!=null && espDests.size()>=1){
				setDestinationsElement(espDestinationsElement, espDests, "VersionedNotificationEspDestination");
			}else{
				versionedNotificationElement.removeChild(espDestinationsElement);
			}
			
			Element odataDestinationsElement = XMLUtil.getChildElement(versionedNotificationElement, "ODataDestinations");
			if(oDataDests!=null && oDataDests.size()>=1){
				setDestinationsElement(odataDestinationsElement, oDataDests, "VersionedNotificationODataDestination");
			}else{
				versionedNotificationElement.removeChild(odataDestinationsElement);
			}
			
			Element odbcDestinationsElement = XMLUtil.getChildElement(versionedNotificationElement, "OdbcDestinations");
			if(odbcDests!=null && odbcDests.size()>=1){
				setDestinationsElement(odbcDestinationsElement, odbcDests, "VersionedNotificationOdbcDestination");
			}else{
				versionedNotificationElement.removeChild(odbcDestinationsElement);
			}
			
			Element restDestinationsElement = XMLUtil.getChildElement(versionedNotificationElement, "RestfulWebServiceDestinations");
			if(restWSDests!=null && restWSDests.size()>=1){
				setDestinationsElement(restDestinationsElement, restWSDests, "VersionedNotificationRestfulWebServiceDestination");
			}else{
				versionedNotificationElement.removeChild(restDestinationsElement);
			}		
			
			Element wsDestinationsElement = XMLUtil.getChildElement(versionedNotificationElement, "WebServiceDestinations");
			if(wsDests!=null && wsDests.size()>=1){
				setDestinationsElement(wsDestinationsElement, wsDests, "VersionedNotificationWebServiceDestination");
			}else{
				versionedNotificationElement.removeChild(wsDestinationsElement);
			}
			
			// The first subscription item fills the template entry and each later one is appended;
			// with no items, the SubscriptionItems template is sent as it came, unlike the
			// destination groups.
			Element subscriptionItemsElement = XMLUtil.getChildElement(versionedNotificationElement, "SubscriptionItems");
			Element subscriptionItemElement = XMLUtil.getChildElement(subscriptionItemsElement, "VersionedNotificationSubscriptionItem");		
			List<XmiiNotiSubItem> subItems = xmiinoticonf.getXmiiNotiSubItems();
			if(subItems!=null && subItems.size()>=1){
				XmiiNotiSubItem subItem = subItems.get(0);
				XMLHandler.setNodeValue(XMLUtil.getChildElement(subscriptionItemElement, "Alias"), subItem.getTagalias());
				// TagName carries the item's getPcotagnamespace value and Alias its getTagalias
				// value; TagNameIsNative is always false.
				XMLHandler.setNodeValue(XMLUtil.getChildElement(subscriptionItemElement, "TagName"), subItem.getPcotagnamespace());
				XMLHandler.setNodeValue(XMLUtil.getChildElement(subscriptionItemElement, "TagNameIsNative"), Boolean.toString(false));
				for(int j=1;j<subItems.size();j++){
					subItem = subItems.get(j);
					Element versionedNotificationSubscriptionItem = 
							XMLUtil.addChildNode(input.getOwnerDocument(), 
									subscriptionItemsElement, "VersionedNotificationSubscriptionItem");
					Node alias = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationSubscriptionItem, "Alias");
					alias.setTextContent(subItem.getTagalias());
					versionedNotificationSubscriptionItem.appendChild(alias);
					Node tagName = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationSubscriptionItem, "TagName");
					tagName.setTextContent(subItem.getPcotagnamespace());
					versionedNotificationSubscriptionItem.appendChild(tagName);
					Node tagNameIsNative = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationSubscriptionItem, "TagNameIsNative");
					tagNameIsNative.setTextContent(Boolean.toString(false));
					versionedNotificationSubscriptionItem.appendChild(tagNameIsNative);
				}				
			}
			
			// The first output expression fills the template entry, and its contexts follow the
			// same first-into-template, rest-appended pattern, with its Contexts element removed
			// when it has none. Each further expression gets a freshly built entry with its own
			// Contexts element holding all its contexts, which stays empty when there are none.
			Element outputExpressionsElement = XMLUtil.getChildElement(versionedNotificationElement, "OutputExpressions");
			Element outputExpressionElement = XMLUtil.getChildElement(outputExpressionsElement, "VersionedNotificationOutputExpression");
			List<XmiiNotiOutexpr> outputExprs = xmiinoticonf.getXmiiNotiOutexprs();
			if(outputExprs!=null && outputExprs.size()>=1){
				XmiiNotiOutexpr outputExpr = outputExprs.get(0);
				Element contextsElement =XMLUtil.getChildElement(outputExpressionElement, "Contexts");
				Element contextElement = XMLUtil.getChildElement(contextsElement, "VersionedNotificationContext");				
				List<XmiiNotiOutcntxt> outContexts = outputExpr.getXmiiNotiOutcntxts();
				// size() is called on the returned context list directly, so getXmiiNotiOutcntxts
				// must not return null.
				if(outContexts.size()>=1){					
					XmiiNotiOutcntxt context = outContexts.get(0);
					XMLHandler.setNodeValue(XMLUtil.getChildElement(contextElement, "DataType"), context.getDatatype());
					XMLHandler.setNodeValue(XMLUtil.getChildElement(contextElement, "Name"), context.getCntxtname());
					String cntxtExpr = context.getCntxtvalue();
					if(!StringUtil.isNullOrEmpty(cntxtExpr)){
						// Context values, output expressions and the trigger expression all go
						// through PCoNotificationManager.getExprAlias with the subscription items
						// and the data server before being sent. An empty value keeps the
						// template's Value as it is on the first context and adds no Value on
						// appended ones.
						String cntExprAlias = PCoNotificationManager.getExprAlias(cntxtExpr, subItems, xmiinoticonf.getPcodataserver());
						XMLHandler.setNodeValue(XMLUtil.getChildElement(contextElement, "Value"), cntExprAlias);
					}
					for(int j=1;j<outContexts.size();j++){
						context = outContexts.get(j);
						Element versionedNotificationContextElement = 
								XMLUtil.addChildNode(input.getOwnerDocument(), 
										contextsElement, "VersionedNotificationContext");						
						Node dataType = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationContextElement, "DataType");
						dataType.setTextContent(context.getDatatype());
						versionedNotificationContextElement.appendChild(dataType);
						Node name = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationContextElement, "Name");
						name.setTextContent(context.getCntxtname());
						versionedNotificationContextElement.appendChild(name);
						cntxtExpr = context.getCntxtvalue();
						if(!StringUtil.isNullOrEmpty(cntxtExpr)){
							Node value = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationContextElement, "Value");
							String cntExprAlias = PCoNotificationManager.getExprAlias(cntxtExpr, subItems, xmiinoticonf.getPcodataserver());
							value.setTextContent(cntExprAlias);
							versionedNotificationContextElement.appendChild(value);
						}
					}
				}else{
					outputExpressionElement.removeChild(contextsElement);
				}
				// The first expression's Expression and Name are written after its contexts, into
				// the template's own child elements.
				String outExpr = outputExpr.getExpression();
				if(!StringUtil.isNullOrEmpty(outExpr)){				
					String outExprAlias = PCoNotificationManager.getExprAlias(outExpr, subItems, xmiinoticonf.getPcodataserver());
					XMLHandler.setNodeValue(XMLUtil.getChildElement(outputExpressionElement, "Expression"), outExprAlias);
				}
				XMLHandler.setNodeValue(XMLUtil.getChildElement(outputExpressionElement, "Name"), outputExpr.getEname());
				// Each further expression is built as Contexts, then Expression if non-empty, then
				// Name, all appended under the new entry.
				for(int j=1;j<outputExprs.size();j++){
					outputExpr = outputExprs.get(j);
					Element versionedOutExprElement = 
							XMLUtil.addChildNode(input.getOwnerDocument(), 
									outputExpressionsElement, "VersionedNotificationOutputExpression");
					contextsElement = XMLUtil.addChildNode(input.getOwnerDocument(), versionedOutExprElement, "Contexts");
					outContexts = outputExpr.getXmiiNotiOutcntxts();
					for(int k=0;k<outContexts.size();k++){
						XmiiNotiOutcntxt context = outContexts.get(k);
						Element versionedNotificationContextElement = 
								XMLUtil.addChildNode(input.getOwnerDocument(), 
										contextsElement, "VersionedNotificationContext");						
						Node dataType = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationContextElement, "DataType");
						dataType.setTextContent(context.getDatatype());
						versionedNotificationContextElement.appendChild(dataType);
						Node name = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationContextElement, "Name");
						name.setTextContent(context.getCntxtname());
						versionedNotificationContextElement.appendChild(name);
						String cntxtExpr = context.getCntxtvalue();
						if(!StringUtil.isNullOrEmpty(cntxtExpr)){
						Node value = XMLUtil.addChildNode(input.getOwnerDocument(), versionedNotificationContextElement, "Value");
							String cntExprAlias = PCoNotificationManager.getExprAlias(cntxtExpr, subItems, xmiinoticonf.getPcodataserver());
							value.setTextContent(cntExprAlias);
							versionedNotificationContextElement.appendChild(value);
						}
					}
					outExpr = outputExpr.getExpression();
					if(!StringUtil.isNullOrEmpty(outExpr)){
						Node expression = XMLUtil.addChildNode(input.getOwnerDocument(), versionedOutExprElement, "Expression");
						String outExprAlias = PCoNotificationManager.getExprAlias(outExpr, subItems, xmiinoticonf.getPcodataserver());
						expression.setTextContent(outExprAlias);
						versionedOutExprElement.appendChild(expression);
						}
					Node name = XMLUtil.addChildNode(input.getOwnerDocument(), versionedOutExprElement, "Name");
					name.setTextContent(outputExpr.getEname());
					versionedOutExprElement.appendChild(name);					
					}
			}
			
			// The stored trigger code maps to a TriggerTypesEnum name; a trigger expression is
			// written only when that name is not Always, ignoring case, and the configuration's
			// expression is non-empty.
			short shTriggerType = xmiinoticonf.getTriggerexptype();
			String triggerType = TriggerTypesEnum.getType(shTriggerType).getTypeName();
			XMLHandler.setNodeValue(XMLUtil.getChildElement(versionedNotificationElement, "TriggerType"), triggerType);
			if(!triggerType.equalsIgnoreCase("Always")){
				String triggerExpr = xmiinoticonf.getTriggerexp();
				if(!StringUtil.isNullOrEmpty(triggerExpr)){
					String triggerExprAlias = PCoNotificationManager.getExprAlias(triggerExpr, subItems, xmiinoticonf.getPcodataserver());
					XMLHandler.setNodeValue(XMLUtil.getChildElement(versionedNotificationElement, "TriggerExpression"), triggerExprAlias);
				}
			}
			
			// Notification name and language are written last; params[2] is the language culture
			// name passed by publishVersionedNotification.
			String notificationName = xmiinoticonf.getName();
			XMLHandler.setNodeValue(XMLUtil.getChildElement(versionedNotificationElement, "VersionedNotificationName"), notificationName);
			String languageCultureName = (String) params[2];
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "languageCultureName"), languageCultureName);
		}
	}
	
	
	// Fills the destination entries of the given tag under the destinations container
	private void setDestinationsElement(Element elem, List<XmiiNotiDtrx> dests, String tagName){
		// The first destination fills the existing tagName entry under elem, and each later one
		// gets a new tagName entry with Description, DestinationSystemName and Name. dests must be
		// non-empty, since get(0) is read unconditionally; every caller checks size()>=1 first.
		Element destinationElement = XMLUtil.getChildElement(elem, tagName);
		XmiiNotiDtrx destination = dests.get(0);
		XMLHandler.setNodeValue(XMLUtil.getChildElement(destinationElement, "Description"), destination.getDestdesc());
		XMLHandler.setNodeValue(XMLUtil.getChildElement(destinationElement, "DestinationSystemName"), destination.getDestsystemname());
		XMLHandler.setNodeValue(XMLUtil.getChildElement(destinationElement, "Name"), destination.getDestname());
		List<XmiiNotiDestinfo> destInfo = destination.getXmiiNotiDestinfos();
		// Variable assignments are written only for destinations that carry destination info;
		// others keep the template's assignment lists on the first entry and get none on added
		// entries.
		if(destInfo!=null && destInfo.size()>=1){
			setVariableOutputAssignments(destinationElement, destination.getXmiiNotiDestinfos());			
		}
		for(int j=1; j < dests.size(); j++){
			destination = dests.get(j);
			destinationElement = XMLUtil.addChildNode(elem.getOwnerDocument(), elem, tagName);
			Node description = XMLUtil.addChildNode(elem.getOwnerDocument(), destinationElement, "Description");
			description.setTextContent(destination.getDestdesc());
			destinationElement.appendChild(description);
			Node destinationsystemname = XMLUtil.addChildNode(elem.getOwnerDocument(), destinationElement, "DestinationSystemName");
			destinationsystemname.setTextContent(destination.getDestsystemname());
			destinationElement.appendChild(destinationsystemname);
			Node name = XMLUtil.addChildNode(elem.getOwnerDocument(), destinationElement, "Name");
			name.setTextContent(destination.getDestname());
			destinationElement.appendChild(name);
			destInfo = destination.getXmiiNotiDestinfos();
			if(destInfo!=null && destInfo.size()>=1){
				setVariableOutputAssignments(destinationElement, destination.getXmiiNotiDestinfos());			
			}
		}
	}
	
	/**
	 * Removes the template RequestVariableOutputAssignment and ResponseVariableTagAssignment
	 * entries, then adds one entry per info with a non-empty paramvalue. Request variables pair
	 * DestinationVariableName with an OutputExpressionName taken from paramvalue. Response
	 * variables pair it with a TagName taken from pcovalue. Info of any other object type is
	 * skipped.
	 */
	private void setVariableOutputAssignments(Element destinationElement, List<XmiiNotiDestinfo> destInfo){
		if(destInfo!=null && destInfo.size()>=1){
			Element reqVarOutputsElement = XMLUtil.getChildElement(destinationElement, "RequestVariableOutputAssignments");
			Element resVarTagsElement = XMLUtil.getChildElement(destinationElement, "ResponseVariableTagAssignments");
			Element reqVarOutputElement = XMLUtil.getChildElement(reqVarOutputsElement, "RequestVariableOutputAssignment");
			Element resVarTagElement = XMLUtil.getChildElement(resVarTagsElement, "ResponseVariableTagAssignment");
			// Because the template entries are removed before the loop, a destination whose infos
			// all have empty paramvalue is sent with both assignment lists empty.
			reqVarOutputsElement.removeChild(reqVarOutputElement);
			resVarTagsElement.removeChild(resVarTagElement);
			for(XmiiNotiDestinfo info : destInfo){
				if(!StringUtil.isNullOrEmpty(info.getParamvalue())){
					if(info.getObjecttype() == VariableType.REQUEST.getTypeCode()){					
						reqVarOutputElement = XMLUtil.addChildNode(destinationElement.getOwnerDocument(), reqVarOutputsElement, "RequestVariableOutputAssignment");
						Node destVarName = XMLUtil.addChildNode(destinationElement.getOwnerDocument(), reqVarOutputElement, "DestinationVariableName");
						destVarName.setTextContent(info.getParamname());
						Node outExprName = XMLUtil.addChildNode(destinationElement.getOwnerDocument(), reqVarOutputElement, "OutputExpressionName");
						outExprName.setTextContent(info.getParamvalue());
					}else if(info.getObjecttype() == VariableType.RESPONSE.getTypeCode()){
						resVarTagElement = XMLUtil.addChildNode(destinationElement.getOwnerDocument(), resVarTagsElement, "ResponseVariableTagAssignment");
						Node destVarName = XMLUtil.addChildNode(destinationElement.getOwnerDocument(), resVarTagElement, "DestinationVariableName");
						destVarName.setTextContent(info.getParamname());
						Node tagName = XMLUtil.addChildNode(destinationElement.getOwnerDocument(), resVarTagElement, "TagName");
						tagName.setTextContent(info.getPcovalue());
					}
				}			
			}
		}		
	}	
	
	/**
	 * params is the agent name, one notification name, a selection status String, an
	 * expireCurrentVersion Boolean and the language culture name. Only the template's name entry
	 * is filled, and the Boolean is unboxed, so a null there throws NullPointerException.
	 */
	private void setVersionedNotificationRequestForDelete(Object[] params,List inXmlList) throws Exception{
		for(int i=0;i<inXmlList.size();i++){
			Element input = (Element)inXmlList.get(i);
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "agentName"), (String)params[0]);
			Element versionedNotificationNamesElement = XMLUtil.getChildElement(input, "versionedNotificationNames");
			Element versionedNotificationNameElement = XMLUtil.getChildElement(versionedNotificationNamesElement, "VersionedNotificationName");
			String versionedNotificationName = (String)params[1];
			XMLHandler.setNodeValue(XMLUtil.getChildElement(versionedNotificationNameElement, "Name"),versionedNotificationName);
			String notificationSelectionStatus = (String)params[2];
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "notificationSelectionStatus"),notificationSelectionStatus);
			boolean expireCurrentVersion = (Boolean)params[3];
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "expireCurrentVersion"),String.valueOf(expireCurrentVersion));
			String languageCultureName = (String)params[4];
			XMLHandler.setNodeValue(XMLUtil.getChildElement(input, "languageCultureName"),languageCultureName);
		}
	}
	
	/**
	 * Returns a new list of the destinations whose type equals destType ignoring case, keeping
	 * input order; an empty input gives an empty list, and a destination with a null type throws.
	 */
	private List<XmiiNotiDtrx> filterDestinations(List<XmiiNotiDtrx> dests, String destType){
		List<XmiiNotiDtrx> destinations = new ArrayList<XmiiNotiDtrx>();
		for(XmiiNotiDtrx dest : dests){
			if(dest.getDesttype().equalsIgnoreCase(destType)){
				destinations.add(dest);
			}
		}
		return destinations;
	}

	/**
	 * Sends GetDestinationSystems with the requested type; every returned entry is labelled
	 * SimulationDestination by getDestinationSystemsFromResponse.
	 */
	final public List<PCoMIIDestinationsInfo> getDestinations(String wsdlUrl, String[] serverNames, String port, String username, String password, String type) throws Exception{
		Document doc = callPCoWebService(GET_DESTINATION_SYSTEMS, wsdlUrl, new Object[]{type},username, password);
		Element result = XMLUtil.getChildElement(doc.getDocumentElement(),"GetDestinationSystemsResult");
		List<PCoMIIDestinationsInfo> destinations = getDestinationSystemsFromResponse(result, GET_DESTINATION_SYSTEMS); 	 
		return destinations;
	}	
	
	/**
	 * Sends GetMiiDestinationSystems with the server names and port, which setServerDetails writes
	 * into the request; every returned entry is labelled MIIDestination.
	 */
	final public List<PCoMIIDestinationsInfo> getMIIDestinations(String wsdlUrl,String[] serverNames,String port,String username,String password) throws Exception{
		Document doc = callPCoWebService(GET_MII_DESTINATION_SYSTEMS, wsdlUrl, new Object[]{serverNames, port},username, password);
		Element result = XMLUtil.getChildElement(doc.getDocumentElement(),"GetMiiDestinationSystemsResult");
		List<PCoMIIDestinationsInfo> miiDestinations = getDestinationSystemsFromResponse(result, GET_MII_DESTINATION_SYSTEMS);
		return miiDestinations;
	}
	
	/**
	 * Builds one PCoMIIDestinationsInfo per child of result with its Name and Description. The
	 * destination type comes from the operation name and stays unset for any operation other than
	 * the two checked. As elsewhere, the children must all be elements.
	 */
	private List<PCoMIIDestinationsInfo> getDestinationSystemsFromResponse(Element result, String operation) {
		List<PCoMIIDestinationsInfo> miiDestinations = new ArrayList<PCoMIIDestinationsInfo>();
		HashMap<String,String> prefixMap = new HashMap<String,String>();
		NamedNodeMap map = result.getAttributes();
		for(int i=0;i<map.getLength();i++){
			Node nsNode = map.item(i);
			prefixMap.put(nsNode.getNodeValue(), nsNode.getLocalName());
		}
		NodeList miiDestinationsList = result.getChildNodes();
		for(int i=0;i<miiDestinationsList.getLength();i++){
			Element agentInstanceMetadata =(Element)miiDestinationsList.item(i); 
			String name = XMLHandler.getElementValueByTagName(agentInstanceMetadata, prefixMap.get(agentInstanceMetadata.getNamespaceURI())+":Name");
			String description = XMLHandler.getElementValueByTagName(agentInstanceMetadata, prefixMap.get(agentInstanceMetadata.getNamespaceURI())+":Description");
		
			PCoMIIDestinationsInfo info = new PCoMIIDestinationsInfo();
			info.setName(name);
			info.setDescription(description);
			if(operation.equals(GET_DESTINATION_SYSTEMS)){
				info.setDestinationType("SimulationDestination");
			}else if(operation.equals(GET_MII_DESTINATION_SYSTEMS)){
				info.setDestinationType("MIIDestination");
			}
			miiDestinations.add(info);
		}		
	  return miiDestinations;	
  }
	
	/**
	 * operation must be one of the five destination-detail names; it picks both the result element
	 * and the type label, so GetOdbcDestinationSystems reads GetOdbcDestinationSystemsResult and
	 * labels the result OdbcDestination. The comparison here is exact.
	 */
	final public PCoWSDestinationInfo getDestinationDetails(String operation, String wsdlUrl, String username, String password, String name) throws Exception{
		Document doc = callPCoWebService(operation, wsdlUrl, new Object[]{name}, username, password);
		String destinationSystemsResult = null;
		String destinationType = null;
		if(operation.equals("GetWebServiceDestinationSystems")){
			destinationSystemsResult = "GetWebServiceDestinationSystemsResult";
			destinationType = "WSDestination";
		}else if(operation.equals("GetODataDestinationSystems")){
			destinationSystemsResult = "GetODataDestinationSystemsResult";
			destinationType = "ODataDestination";
		}else if(operation.equals("GetOdbcDestinationSystems")){
			destinationSystemsResult = "GetOdbcDestinationSystemsResult";
			destinationType = "OdbcDestination";
		}else if(operation.equals("GetRestfulWebServiceDestinationSystems")){
			destinationSystemsResult = "GetRestfulWebServiceDestinationSystemsResult";
			destinationType = "RestWsDestination";
		}else if(operation.equals("GetEspDestinationSystems")){
			destinationSystemsResult = "GetEspDestinationSystemsResult";
			destinationType = "SybaseESPDestination";
		}
		// For an operation outside the five, both strings stay null and the lookup is done with a
		// null element name.
		Element result = XMLUtil.getChildElement(doc.getDocumentElement(), destinationSystemsResult);
		PCoWSDestinationInfo wsdestination = getWSDestinationSystemsFromResponse(destinationType, result); 	 
		return wsdestination;
	}
	
	/**
	 * Only the first child of result is read, so the returned info describes a single destination
	 * system; its name comes from DestinationSystemName, and its variables from getVariableInfo.
	 */
	private PCoWSDestinationInfo getWSDestinationSystemsFromResponse(String destinationType,Element result) {
		HashMap<String,String> prefixMap = new HashMap<String,String>();
		NamedNodeMap map = result.getAttributes();
		for(int i=0;i<map.getLength();i++){
			Node nsNode = map.item(i);
			prefixMap.put(nsNode.getNodeValue(), nsNode.getLocalName());
		}
		NodeList wsDestinationsList = result.getChildNodes();
		Element wsDestMetadata =(Element)wsDestinationsList.item(0);
		
		String name = XMLHandler.getElementValueByTagName(wsDestMetadata, prefixMap.get(wsDestMetadata.getNamespaceURI())+":DestinationSystemName");
		String description = XMLHandler.getElementValueByTagName(wsDestMetadata, prefixMap.get(wsDestMetadata.getNamespaceURI())+":Description");
		
		PCoWSDestinationInfo info = new PCoWSDestinationInfo();
		info.setName(name);
		info.setDescription(description);
		info.setDestinationType(destinationType);
		List<WSVariableInfo> variableInfoList = getVariableInfo(wsDestMetadata, prefixMap);
		info.setVariableInfoList(variableInfoList);
		
	  return info;	
  }
	
	/**
	 * Lists request variables first, then response variables, each with DataType, VariableName and
	 * the matching VariableType. Every lookup uses the prefix of wsDestMetadata's namespace, so
	 * the variable elements must be in that same namespace.
	 */
	private List<WSVariableInfo> getVariableInfo(Element wsDestMetadata, Map<String, String> prefixMap){
		List<WSVariableInfo> variables = new ArrayList<WSVariableInfo>();
		Element requestVariables = XMLHandler.getElementByTagName(wsDestMetadata, prefixMap.get(wsDestMetadata.getNamespaceURI())+":RequestVariables");
		NodeList requestVariablesList = requestVariables.getChildNodes();
		for(int j=0; j<requestVariablesList.getLength(); j++){
			Element reqVar = (Element)requestVariablesList.item(j);
			String datatype = XMLHandler.getElementValueByTagName(reqVar, prefixMap.get(wsDestMetadata.getNamespaceURI())+":DataType");
			String variablename = XMLHandler.getElementValueByTagName(reqVar, prefixMap.get(wsDestMetadata.getNamespaceURI())+":VariableName");
			WSVariableInfo info = new WSVariableInfo();
			info.setDatatype(datatype);
			info.setVariablename(variablename);
			info.setVariabletype(VariableType.REQUEST);
			variables.add(info);
		}
		Element responseVariables = XMLHandler.getElementByTagName(wsDestMetadata, prefixMap.get(wsDestMetadata.getNamespaceURI())+":ResponseVariables");
		NodeList responseVariablesList = responseVariables.getChildNodes();
		for(int j=0; j<responseVariablesList.getLength(); j++){
			Element resVar = (Element)responseVariablesList.item(j);
			String datatype = XMLHandler.getElementValueByTagName(resVar, prefixMap.get(wsDestMetadata.getNamespaceURI())+":DataType");
			String variablename = XMLHandler.getElementValueByTagName(resVar, prefixMap.get(wsDestMetadata.getNamespaceURI())+":VariableName");
			WSVariableInfo info = new WSVariableInfo();
			info.setDatatype(datatype);
			info.setVariablename(variablename);
			info.setVariabletype(VariableType.RESPONSE);
			variables.add(info);
		}
		return variables;
	}
	
	/**
	 * Creates one versioned notification from the configuration and returns the first entry of the
	 * response; the reply must contain at least one entry, or get(0) throws
	 * IndexOutOfBoundsException.
	 */
	final public PCoVersionedNotificationResponse publishVersionedNotification(String wsdlUrl,String agentName,
			XmiiNotificConf xmiinoticonf,String username,String password, String languageCultureName) throws Exception{
		Document doc = callPCoWebService(CREATE_VERSIONED_NOTIFICATIONS, wsdlUrl, new Object[]{agentName,xmiinoticonf,languageCultureName}, username, password);
		Element result = XMLUtil.getChildElement(doc.getDocumentElement(),"CreateVersionedNotificationsResult");
		List<PCoVersionedNotificationResponse> versionedNotificationsResponse = getVersionedNotificationsResponse(result);
		PCoVersionedNotificationResponse response = versionedNotificationsResponse.get(0);
		return response;
	}
	
	/**
	 * Activates the named notifications and returns one response per result child, in the order
	 * the service sends them.
	 */
	final public List<PCoVersionedNotificationResponse> activateVersionedNotifications(String wsdlUrl,String agentName,String[] notificationNames, 
			String username, String password, String languageCultureName) throws Exception{
		Document doc = callPCoWebService(ACTIVATE_VERSIONED_NOTIFICATIONS, wsdlUrl, 
				new Object[]{agentName, notificationNames, languageCultureName}, 
				username, password);
		Element result =XMLUtil.getChildElement(doc.getDocumentElement(),"ActivateVersionedNotificationsResult");		
		List<PCoVersionedNotificationResponse> versionedNotificationsResponse =	getVersionedNotificationsResponse(result);		
		return versionedNotificationsResponse;
	}
	
	/**
	 * Pauses the named notifications; the request is built by setNotificationRequest exactly as
	 * for activation.
	 */
	final public List<PCoVersionedNotificationResponse> pauseVersionedNotifications(String wsdlUrl,String agentName,String[] notificationNames, 
			String username, String password, String languageCultureName) throws Exception{
		Document doc = callPCoWebService(PAUSE_VERSIONED_NOTIFICATIONS, wsdlUrl, 
				new Object[]{agentName, notificationNames, languageCultureName}, 
				username, password);
		Element result =XMLUtil.getChildElement(doc.getDocumentElement(),"PauseVersionedNotificationsResult");		
		List<PCoVersionedNotificationResponse> versionedNotificationsResponse = getVersionedNotificationsResponse(result);		
		return versionedNotificationsResponse;
	}
	
	/**
	 * Resumes the named notifications, with the same argument layout and response handling as
	 * activation and pause.
	 */
	final public List<PCoVersionedNotificationResponse> resumeVersionedNotifications(String wsdlUrl,String agentName,String[] notificationNames, 
			String username, String password, String languageCultureName) throws Exception{
		Document doc = callPCoWebService(RESUME_VERSIONED_NOTIFICATIONS, wsdlUrl, 
				new Object[]{agentName, notificationNames, languageCultureName}, 
				username, password);
		Element result =XMLUtil.getChildElement(doc.getDocumentElement(),"ResumeVersionedNotificationsResult");		
		List<PCoVersionedNotificationResponse> versionedNotificationsResponse =	getVersionedNotificationsResponse(result);		
		return versionedNotificationsResponse;
	}
	
	/**
	 * Deletes one notification and returns the first response entry; expireCurrentVersion is boxed
	 * here and unboxed again in setVersionedNotificationRequestForDelete.
	 */
	final public PCoVersionedNotificationResponse deleteVersionedNotifications(String wsdlUrl,String agentName,String notificationName, 
			 String notificationSelectionStatus,boolean expireCurrentVersion, String username, String password,String languageCultureName) throws Exception{
		Document doc = callPCoWebService(DELETE_VERSIONED_NOTIFICATIONS, wsdlUrl, 
				new Object[]{agentName, notificationName, notificationSelectionStatus,
						expireCurrentVersion,languageCultureName}, 
				username, password);
		Element result =XMLUtil.getChildElement(doc.getDocumentElement(),"DeleteVersionedNotificationsResult");		
		PCoVersionedNotificationResponse versionedNotificationsResponse =	getVersionedNotificationsResponse(result).get(0);		
		return versionedNotificationsResponse;
	}
	
	/**
	 * For each result child, reads the name and Success and collects its Messages and TagsNotFound
	 * lists. Success is parsed with Boolean.parseBoolean, so anything other than true, ignoring
	 * case, becomes false. Each message is stored both as a NotificationResponseMessage and as
	 * plain text in getMessages.
	 */
	private List<PCoVersionedNotificationResponse> getVersionedNotificationsResponse(Element response){		
		List<PCoVersionedNotificationResponse> versionedNotificationsResponse = new ArrayList<PCoVersionedNotificationResponse>();
		HashMap<String,String> prefixMap = new HashMap<String,String>();
		NamedNodeMap map = response.getAttributes();
		for(int i=0;i<map.getLength();i++){
			Node nsNode = map.item(i);
			prefixMap.put(nsNode.getNodeValue(), nsNode.getLocalName());
		}
		
		NodeList versionedNotifications = response.getChildNodes();
		for(int i=0;i<versionedNotifications.getLength();i++){
			Element notification =(Element)versionedNotifications.item(i); 
			String name = XMLHandler.getElementValueByTagName(notification, prefixMap.get(notification.getNamespaceURI())+":VersionedNotificationName");
			String success = XMLHandler.getElementValueByTagName(notification, prefixMap.get(notification.getNamespaceURI())+":Success");
			PCoVersionedNotificationResponse notificationResp = new PCoVersionedNotificationResponse();
			notificationResp.setVersionedNotificationName(name);
			notificationResp.setSuccess(Boolean.parseBoolean(success));
			// Messages and TagsNotFound must both be present on every entry, since their child
			// lists are read without a null check.
			Element messages = XMLHandler.getElementByTagName(notification, prefixMap.get(notification.getNamespaceURI())+":Messages");
			NodeList messageList = messages.getChildNodes();
			for(int j=0;j<messageList.getLength();j++){
				Element message = (Element)messageList.item(j);
				String entityType = XMLHandler.getElementValueByTagName(message, prefixMap.get(notification.getNamespaceURI())+":EntityType");
				String errorCode = XMLHandler.getElementValueByTagName(message, prefixMap.get(notification.getNamespaceURI())+":ErrorCode");
				String messageText = XMLHandler.getElementValueByTagName(message, prefixMap.get(notification.getNamespaceURI())+":Message");
				String severity = XMLHandler.getElementValueByTagName(message, prefixMap.get(notification.getNamespaceURI())+":Severity");
				// ErrorCode must be decimal integer text: "42" gives 42, while empty or
				// non-numeric text makes Integer.parseInt throw NumberFormatException.
				NotificationResponseMessage responseMessage = new NotificationResponseMessage(entityType, Integer.parseInt(errorCode), messageText, severity);
				notificationResp.getResponseMessageObject().add(responseMessage);
				notificationResp.getMessages().add(messageText);
			}
			
			// Each child of TagsNotFound contributes its Name text to getInvalidTagsList, using
			// the prefix of the notification entry's namespace.
			Element invalidTags = XMLHandler.getElementByTagName(notification, prefixMap.get(notification.getNamespaceURI())+":TagsNotFound");
			NodeList invalidTagsList = invalidTags.getChildNodes();
			for(int j=0;j<invalidTagsList.getLength();j++){
				Element invalidTag = (Element)invalidTagsList.item(j);
				String invalidTagName = XMLHandler.getElementValueByTagName(invalidTag, prefixMap.get(notification.getNamespaceURI())+":Name");
				notificationResp.getInvalidTagsList().add(invalidTagName);
			}
			versionedNotificationsResponse.add(notificationResp);
		}	
		return versionedNotificationsResponse;
	}

}
