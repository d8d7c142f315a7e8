/*
 * Gives callers one static entry point for message-listener servers, received messages, message
 * categories and sequences, and processing rules, mostly by delegating to JCoDAO. It also reads
 * live adapter details through JNDI and JMX, and converts server and rule lists to and from XML.
 * The single instance does startup recovery when it is built: running messages are reset, each
 * stored server is passed to JNDIHelper.sendProcessingMessage, and then the cleanup thread starts.
 * The static methods do not need that instance. Callers must check which failure style each method
 * uses: some return null, false or 0, some wrap errors in JCOException, and some rethrow
 * SQLException.
 */
package com.sap.xmii.databuffer.util;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.common.exceptions.DuplicateException;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.reader.DatabaseObjectReader;
import com.sap.xmii.dao.reader.ObjectReader;
import com.sap.xmii.databuffer.exception.JCOException;
import com.sap.xmii.databuffer.info.JCoMessage;
import com.sap.xmii.databuffer.info.JCoMessageCategory;
import com.sap.xmii.databuffer.info.JCoProcessingRules;
import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.databuffer.info.WSServerProps;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The startup work in the private constructor runs only when the singleton is first built through
 * getInstance; the static methods below can be used before or without that.
 */
public class JCoServerManager {

    private static final Logger LOG = new Logger(JCoServerManager.class, LogCategory.MESSAGE_LISTENER);

    /**
     * Set lazily by getInstance and never cleared, so once isInstanceAvailable returns true it
     * stays true.
     */
    private static JCoServerManager instance = null;

    public static boolean isInstanceAvailable () {
    	return (null != instance);
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance, and so run the
     * constructor's reset, notification and cleanup-thread start only once.
     */
    public synchronized static JCoServerManager getInstance () {
        if (instance == null) {
            instance = new JCoServerManager();
        }
        return instance;
    }

    /**
     * Default Constructor
     */
    private JCoServerManager () {

        if (LOG.isInfoEnabled()) {
            LOG.info("Initializing Server Manager...");
        }

        // set messages in running state back to received
        try {
            // If the reset fails, the error is only logged and construction goes on to notify
            // servers and start cleanup anyway.
            int count = JCoDAO.resetRunningMessages();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Reset " + count + " messages back to received from running state");
            }
        } catch (SQLException e) {
            LOG.error("Unable to reset the running messages", e);
        }

        // send message listener an update that it should pick up the previously unprocessed messages
        // Run through each of the servers registered

        try {
        	List<JCoServerInfo> servers = JCoDAO.getServers();
            for (JCoServerInfo serverInfo : servers) {
                // Each server has its own try, catching any Throwable, so one failed notification
                // does not stop the remaining servers from being notified.
                try {
                    JNDIHelper.sendProcessingMessage(serverInfo);
                } catch (Throwable ex) {
                    LOG.error("Unable to notify message processor for server " + serverInfo, ex);
                }
            }
        } catch (SQLException e) {
            // If the server list itself can't be read, no server is notified, but the cleanup
            // thread below is still started.
            LOG.error("Unable to notify servers to check for messages", e);
        }
        
        // start the JCO Message Cleanup thread
        JCoMessageCleanup jcoMessageCleanup = JCoMessageCleanup.getInstance();
        // The cleanup thread is started only here, as the last step of building the singleton,
        // after reset and notification.
        jcoMessageCleanup.start();
    }

    /**
     * The list from JCoDAO is sorted in place in natural String order. On SQLException the error
     * is logged and null is returned, not an empty list, so callers must handle null.
     */
    public static ArrayList<String> getServerNames() {
        ArrayList<String> list = null;
        try {
            list = JCoDAO.getServerNames();
            Collections.sort(list);
        } catch (SQLException e) {
            LOG.error("Unable to get server names", e);
        }
        return list;
    }

    /**
     * Unsorted, unlike getServerNames; on SQLException it also logs and returns null.
     */
    public static List<JCoServerInfo> getServers() {
    	List<JCoServerInfo> list = null;
        try {
            list = JCoDAO.getServers();            
        } catch (SQLException e) {
            LOG.error("Unable to get server names", e);
        }
        return list;
    }  
    

    /**
	 * List all JCO servers managed by XMII 
	 * @param objectQuery query selecting the servers
	 * @return the matching servers
	 * @throws DAOException 
	 */
	public static ObjectList<JCoServerInfo> getServers(
			/*in*/ ObjectQuery<JCoServerInfo> objectQuery) throws DAOException {
		
		// A fresh DatabaseObjectReader is made per call, and any DAOException from it reaches the
		// caller unwrapped.
		ObjectReader<JCoServerInfo> reader = new DatabaseObjectReader<JCoServerInfo>();
		
		return reader.getObjects(objectQuery);
	}

	/**
	 * Two-stage lookup. The exact match on server, client, program ID and type is tried first, and
	 * only if it yields null is a server matched on server, client and type alone. Example: with
	 * client 800 and program P, no row for (S, 800, P, type) falls back to (S, 800, type). Null is
	 * returned when both stages yield null, and SQLException is logged and rethrown as
	 * DAOException.
	 */
	public static JCoServerInfo getServer(String sapServer, String sapClient, String programID, int serverType) throws DAOException {
        JCoServerInfo server = null;
        try {
        	// check if a server with given server type and program ID exists
            server = JCoDAO.getServer(sapServer, sapClient, programID, serverType);
            // if there is no such server, check if a server with the same server type and client exists (independent of program ID)
            if (server == null) {
            	server = JCoDAO.getServer(sapServer, sapClient, serverType);
            }
        } catch (SQLException e) {
            LOG.error("Unable to load server information, " + e);
            throw new DAOException(e);
        }
        return server;
    }

    /**
     * On SQLException the error is logged and null is returned, so callers can't tell a failed
     * query from a null DAO result.
     */
    public static JCoServerInfo getServer(String name) {
    	JCoServerInfo info = null;
        try {
            info = JCoDAO.getServer(name);            
        } catch (SQLException e) {
            LOG.error("Unable to retrieve information for server " + name, e);
        }
        return info;
    }

    /**
     * Same failure handling as the lookup by name: the error is logged and null is returned.
     */
    public static JCoServerInfo getServer(long id) {
    	JCoServerInfo info = null;
        try {
            info = JCoDAO.getServer(id);            
        } catch (SQLException e) {
            LOG.error("Unable to retrieve JCO server information", e);
        }
        return info;
    }

    /**
     * 0 doubles as the failure value here, because the SQLException is logged and the initial 0 is
     * returned.
     */
    public static long getServerId(String serverName) {
    	long serverID = 0;
        try {
            serverID = JCoDAO.getServerId(serverName);            
        } catch (SQLException e) {
            LOG.error("Unable to retrieve JCO server information", e);
        }
        return serverID;
    }

    /**
     * Any Throwable from the DAO, errors included, is logged and wrapped in JCOException. With
     * debug logging on, a null serverInfo fails on the log line before the DAO is reached.
     */
    public static void update(JCoServerInfo serverInfo) throws JCOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating server: " + serverInfo.getJcoServerName());
        }
        try {
            JCoDAO.update(serverInfo); 
        } catch (Throwable e) {
            LOG.error("Unable to update server", e);
            throw new JCOException(e);
        }
    }

    /**
     * Same logging and wrapping as update, but only delegates to JCoDAO.updateDescription.
     */
    public static void updateDescription(JCoServerInfo serverInfo) throws JCOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating server: " + serverInfo.getJcoServerName());
        }
        try {
            JCoDAO.updateDescription(serverInfo);
        } catch (Throwable e) {
            LOG.error("Unable to update server", e);
            throw new JCOException(e);
        }
    }

    /**
     * Starts from the stored server record. It then overwrites the SAP system ID and client with
     * values from the JCA connection metadata, and the program ID with the adapter's JMX settings.
     * The JNDI path uses serverName exactly as given, whereas getStatus upper-cases it. Failures
     * in either phase are only logged as warnings, so the returned object can carry null values.
     */
    public static JCoServerInfo refresh (String serverName) {

        JCoServerInfo serverInfo = JCoServerManager.getServer(serverName); 

        // Index 0 receives the client and index 1 the system ID. Both stay null if the lookup or
        // metadata read throws, and those nulls are still written into serverInfo below.
        String metaInfo[] = new String[2];
		try {
			Context ctx = new InitialContext();
			ConnectionFactory factory = (ConnectionFactory) ctx.lookup("deployedAdapters/eis/" + serverName + "/shareable/eis/" + serverName);
			Connection conn = factory.getConnection();
			String metaData = conn.getMetaData().toString();
			conn.close();

			// Example: metadata "SAPClient=800, SystemID=ABC" splits on commas into
			// "SAPClient=800" and " SystemID=ABC". After trim, cutting the 10-character
			// "SAPClient=" prefix gives "800", and cutting the 9-character "SystemID=" prefix
			// gives "ABC". Tokens matching neither name are ignored, and a later match overwrites
			// an earlier one.
			StringTokenizer token = new StringTokenizer(metaData, ",");

			while ( token.hasMoreTokens() ) {

				String tokenString =  (String)token.nextElement();

				if ( ( tokenString != null ) && ( tokenString.indexOf("SAPClient") != -1 ) ) {
					metaInfo[0] = tokenString.trim().substring("SAPClient=".length());
				} else if ( ( tokenString != null ) && ( tokenString.indexOf("SystemID") != -1 ) ) {
					metaInfo[1] = tokenString.trim().substring("SystemID=".length());
				}
			}

		} catch (Throwable e) {
        	LOG.warn("Unable to update configuration. JRA adapter " + serverName
                    + " must be configured in NW before it can be used." + e.getMessage());
		}
        
        serverInfo.setSapServerName(metaInfo[1]);
        serverInfo.setSapServerClient(metaInfo[0]);
        
		try {
			// A null result, meaning no ProgramID property was found, replaces the stored program
			// ID. A thrown exception leaves the stored program ID as it was.
			serverInfo.setProgramId(getAdapterSettings(serverName));
		} catch (Exception e) {
			LOG.warn("Unable to update configuration. JRA adapter " + serverName
                    + " must be configured in NW before it can be used." + e.getMessage());
		}

        return serverInfo;
    }
    
	/**
	 * Looks up the JMX server bound at JNDI name "jmx" and finds the resource adapter MBean for
	 * this server. It then returns the Value of the first property named ProgramID in the MBean's
	 * Settings, or null when none matches.
	 */
	private static String getAdapterSettings(String serverName) throws Exception {

		// Only the first upper-case X is lowered, so "XMIIMESSAGELISTENER" becomes
		// "xMIIMESSAGELISTENER" and the application name becomes
		// "sap.com/sapjra~xMIIMESSAGELISTENER". The unchanged serverName is still passed as the
		// adapter name.
		String serverNameTruncated = serverName.replaceFirst("X", "x");
		String templateAppName = "sap.com/sapjra~" + serverNameTruncated;

		MBeanServerConnection mbsc = (MBeanServerConnection) new InitialContext().lookup("jmx");
		ObjectName resourceTemplate = queryResourceAdapterObjectName(mbsc, templateAppName, serverName);

		CompositeData templateAdapterSettings =  (CompositeData)mbsc.getAttribute(resourceTemplate, "Settings");

		// The Properties item of the Settings composite is cast to an array of name/value
		// composites, each read by its Name and Value keys.
		CompositeData[] props = 
		(CompositeData[]) templateAdapterSettings.get("Properties");

		for (CompositeData prop : props) {
			String name = (String) prop.get("Name");
			if ("ProgramID".equals(name)) {
				return (String) prop.get("Value");
			}
		}

		return null;
	}
	
    /**
     * Arguments are checked in order: null connection, then empty application name, then empty
     * adapter name, each throwing. A wildcard ObjectName pattern on cimclass, J2EEApplication and
     * adapter name is then queried. The first name from the result set is returned, or null when
     * nothing matches; with several matches, which comes first follows the set's iteration order.
     */
    private static ObjectName queryResourceAdapterObjectName(MBeanServerConnection mbsc, String appName, String adapterName) throws Exception {
        if (mbsc == null) {
            throw new NullPointerException("MBean server connection cannot be null");
        } else if (appName == null || appName.length() == 0) {
            throw new IllegalArgumentException("Application name cannot be null or empty");
        } else if (adapterName != null && adapterName.length() != 0) {
            String searchPattern = "*:*,cimclass=SAP_ITSAMJ2eeResourceAdapter,J2EEApplication=" + appName +
                    ",SAP_ITSAMJ2eeResourceAdapter.Name=" + adapterName;
            Set objectNameSet = mbsc.queryNames(new ObjectName(searchPattern),null);
            if (!objectNameSet.isEmpty()) {
                return (ObjectName)objectNameSet.iterator().next();
            }
        } else {
            throw new IllegalArgumentException("Adapter name cannot be null or empty");
        }

        return null;
    }

    /** 
     * Re-process the send messages, if Messages are not Successfully 
     * Processed earlier
     */
    public static void reprocessMessages(List<Long> messageIds) throws Exception {
        // Gathers the servers of the reset messages so that notification happens in a second pass,
        // once per distinct set entry, after every status change.
        HashSet<JCoServerInfo> list = new HashSet<JCoServerInfo>();

        for (Long messageId : messageIds) {
            JCoMessage message = JCoDAO.readMessage(messageId, null);
            // Running messages are left as they are; every other message is set to received
            // before its server is notified.
            if (message.getStatus() != JCoConstants.JCOMESSAGE_STATUS_RUNNING) {
                // The status is reset before the server is resolved. So when a server name can't
                // be found, this message and any earlier ones are already set to received when the
                // exception stops the method, and no server is notified.
                JCoDAO.updateMessageStatus(messageId, JCoConstants.JCOMESSAGE_STATUS_RECEIVED, null);
                JCoServerInfo info = getServer(message.getJcoServerName());      
                if (info == null) {
                    throw new Exception("Invalid server name, no server information available");
                }
                list.add(info);
            }
        }

        // Reached only if every message id was read and every non-running message's server was
        // found.
        for (JCoServerInfo info : list) {
            JNDIHelper.sendProcessingMessage(info);
        }
    }

    /**
     * Depending on the Server Name , it checks if the connection is active or not
     * @param name Server Name
     * @return true - active
		   false - error
     */
    public static boolean getStatus(String name) {
    	// A null name is reported as not connected instead of throwing.
    	if ( name == null ) {
    		return false;
    	}

        // Locale.ENGLISH keeps the upper-casing independent of the default locale. Example:
        // "myServer" becomes "MYSERVER", giving the lookup path
        // "deployedAdapters/eis/MYSERVER/shareable/eis/MYSERVER".
        String key = name.toUpperCase (Locale.ENGLISH);
        boolean status = false;

        try {
            Context ctx = new InitialContext();
            ConnectionFactory factory = (ConnectionFactory) ctx.lookup("deployedAdapters/eis/" + key
											       + "/shareable/eis/" + key);
            Connection conn = factory.getConnection();
            conn.close();
            // Reached only if a connection was both obtained and closed. Any Throwable, including
            // a missing JNDI binding, is logged as an error and yields false.
            status = true;
        } catch (Throwable e) {
        	LOG.error ("The server is not connected.", e);
        }

        return status;
    }

    public static Map<String, String> getCategories () throws JCOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Getting all categories");
        }
        try {
            // Any Exception, not only SQLException, is logged and wrapped in JCOException.
            return JCoDAO.getCategories();
        } catch (Exception e) {
            LOG.error("Unable to load categories", e);
            throw new JCOException(e);
        }
    }
      
    public static Map<String, String> getCategoriesByCategoryType(int categoryType) throws JCOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Getting all categories by category type");
        }
        try {
            // Same handling as getCategories, filtered by the int category type passed straight to
            // the DAO.
            return JCoDAO.getCategoriesByCategoryType(categoryType);
        } catch (Exception e) {
            LOG.error("Unable to load categories", e);
            throw new JCOException(e);
        }
    }
    
    public static void createCategory (String category, String categoryDescription, int categoryType) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Create category " + category);
        }
        // Unlike the other category methods, a SQLException here reaches the caller directly, with
        // no logging or wrapping.
        JCoDAO.createCategory(category, categoryDescription, categoryType);
    }

    public static void deleteCategory (String category) throws JCOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting category: " + category);
        }
        try {
            // Only SQLException is caught and wrapped; any other exception from the DAO passes
            // through unchanged.
            JCoDAO.deleteCategory(category);
        } catch (SQLException e) {
            LOG.error("Unable to load server information, " + e);
            throw new JCOException(e);
        }
    }

    public static ArrayList<String> getProcessingRuleNames() {
        ArrayList<String> list = null;
        try {
            // On any Exception this returns null rather than an empty list, and the exception
            // itself is not logged.
            list = JCoDAO.getProcessingRuleNameList();
        } catch (Exception e) {
            LOG.error("Unable to retrieve list of processing rule names");
        }
        return list;

    }

    public static ArrayList<JCoProcessingRules> getAllProcessingRules() throws JCOException {
        try {
            // Any Exception from the read is logged and wrapped in JCOException.
            return JCoDAO.readProcessingRules();
        } catch (Exception e){
            LOG.error("Unable to retrieve the list of Rules", e);
            throw new JCOException(e);
        }
    }

    public static JCoProcessingRules getProcessingRule(String ruleName) throws JCOException {
        try {
            return JCoDAO.getProcessingRule(ruleName);
        } catch (Exception e) {
            LOG.error("Unable to retrive Rule", e);
            throw new JCOException(e);
        }
    }

    public static List<JCoProcessingRules> findProcessingRules(
    		/*in*/ String srvName, /*in*/ String procType) throws SQLException {

    	// No logging or wrapping; SQLException reaches the caller.
    	return JCoDAO.findProcessingRules(srvName, procType);
    }

    /**
     *
     * <pre>
     * <?xml>
     * <JCOServers>
     *   <JCOServer ServerName="MESSAGELISTENERXXX" Description="Test JCO Message Server" Enabled="1"/>
     * </JCOServers>
     * </pre>
     */
    public static Document toXML (List<JCoServerInfo> servers) throws Exception {
    	 
        // Builds a JCOServers root carrying the XML version, with one JCOServer child per list
        // entry in list order.
        Document doc = XMLUtil.createDocument();

        Element rootElement = doc.createElement("JCOServers");
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        doc.appendChild(rootElement);

        for (JCoServerInfo jcoServer : servers) {
            Element element = doc.createElement("JCOServer");
            element.setAttribute("ServerName", jcoServer.getJcoServerName());
            element.setAttribute("Description", jcoServer.getDescription());
            element.setAttribute("Enabled", jcoServer.getEnabled());
            element.setAttribute("MessageName", jcoServer.getMessageName());
            
            // Configurations children are written only for the server named XMIIMESSAGELISTENER,
            // matched ignoring case. fromXML matches that name with case-sensitive equals.
            if (jcoServer.getJcoServerName().equalsIgnoreCase("XMIIMESSAGELISTENER")) {
            Map<String, WSServerProps> wsServerProperties = jcoServer.getWSServerProperties();
            // Each map entry becomes one Configurations element: the key is the Schema attribute,
            // and the value supplies the message-name and message-ID XPaths.
            Iterator i =  wsServerProperties.entrySet().iterator();
            while(i.hasNext()) {
            	Map.Entry entry =  (Map.Entry)i.next();
            	String schemaPath = (String)entry.getKey();
            	WSServerProps wsServerPropsObject = (WSServerProps)entry.getValue();
            	Element wsMsgServerElement = doc.createElement("Configurations");
            wsMsgServerElement.setAttribute("Schema", schemaPath);
            wsMsgServerElement.setAttribute("XPathForMessageName", wsServerPropsObject.getMessageNameXPath());
            wsMsgServerElement.setAttribute("XPathForMessageID", wsServerPropsObject.getMessageUIDXPath());
            element.appendChild(wsMsgServerElement);
            }
            }
            rootElement.appendChild(element);                
        }

        return doc;
    }

    /**
     * Returns a list with at most one server, built from the first JCOServer whose ServerName
     * equals XMIIMESSAGELISTENER. Other servers are skipped, and the loop breaks after the match.
     * Only the name and the WS server properties of the result are set.
     */
    public static ArrayList<JCoServerInfo> fromXML (Document doc) throws Exception {

        ArrayList<JCoServerInfo> servers = new ArrayList<JCoServerInfo>();

        XPathEvaluator eval = new XPathEvaluator(doc);
        NodeList nodes = eval.selectList("//JCOServers/JCOServer");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            Map map = XMLUtil.AttributesToProperties(node.getAttributes());

            String jcoServerName = (String) map.get("ServerName");
            if (!jcoServerName.equals("XMIIMESSAGELISTENER"))
            	continue;
            JCoServerInfo serverInfo = new JCoServerInfo();
            serverInfo.setJcoServerName(jcoServerName);
            // The XPath is absolute, so it collects Configurations under every JCOServer element
            // in the document, not only under the matched node.
            NodeList subNodes = eval.selectList("//JCOServers/JCOServer/Configurations");
            Map<String, WSServerProps> serverPropMap = new HashMap<String, WSServerProps>();
            for (int j = 0; j < subNodes.getLength(); j++) {
            	Node subNode = subNodes.item(j);
            	Map configMap = XMLUtil.AttributesToProperties(subNode.getAttributes());
            	String schema = (String)configMap.get("Schema");
            	String xPathMsgName = (String)configMap.get("XPathForMessageName");
            	String xPathMsgID = (String)configMap.get("XPathForMessageID");
            	WSServerProps wsServerProps = new WSServerProps(schema, xPathMsgName, xPathMsgID);
            	// Keyed by Schema, so when two Configurations share a schema the later one in
            	// document order wins.
            	serverPropMap.put(schema, wsServerProps);
            }
            serverInfo.setWSServerProperties(serverPropMap);            
            servers.add(serverInfo); 
            break;
        }
        return servers;
    }

    /**
     * <?xml>
     * <JCOProcessingRules>
     *   <JCOProcessingRule ProcessingRuleName="SalesOrder" ProcessingRuleDescription="ALE Processing rule for IDOCS CAT_CONF" ServerName="MESSAGELISTENAJK" MessageType="1" MessageName="CAT_CONF" MessageCategory="All" MessageCategoryDescription="Sales Order description goes here" Transaction="MIGO">
     *     <InputParameters QUANTITY="ZAMOUNT" TRANSACTION_ID="ZKIEY"/>
     *     <OutputParameters EQUIPMENT="ZUNIT"/>
     *   </JCOProcessingRule>
     * </JCOProcessingRules>
     *
     */

    public static Document toXML(ArrayList<JCoProcessingRules> processingRuleList) throws Exception {

        // Builds a JCOProcessingRules root with the XML version, and one JCOProcessingRule per
        // list entry carrying the rule fields as attributes. MessageType is written as its decimal
        // string.
        Document doc = XMLUtil.createDocument();
        Element rootElement = doc.createElement("JCOProcessingRules");
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        doc.appendChild(rootElement);
        for (int i = 0; i < processingRuleList.size(); i++) {
            JCoProcessingRules rule = processingRuleList.get(i);
            Element element = doc.createElement("JCOProcessingRule");
            element.setAttribute("ProcessingRuleName", rule.getRuleName());
            element.setAttribute("ProcessingRuleDescription", rule.getDescription());
            element.setAttribute("ServerName", rule.getJcoServerName());
            element.setAttribute("MessageType", Integer.toString(rule.getMessageType()));
            element.setAttribute("MessageName", rule.getMessageName());
            element.setAttribute("MessageCategory", rule.getMessageCategory());
            element.setAttribute("MessageCategoryDescription", rule.getMessageCategoryDescription());
            element.setAttribute("Transaction", rule.getTransaction());

            // Each input parameter entry becomes one attribute, with the key as the attribute name
            // and the value as its text. Keys and values are cast to String, and a key that is not
            // a legal XML name makes setAttribute throw a DOMException. An empty map still yields
            // an empty InputParameters element.
            Map inputParams = rule.getInputParameters();
            Element inputParamElement = doc.createElement("InputParameters");

            Iterator inputIterator = inputParams.entrySet().iterator();
            while (inputIterator.hasNext()) {

                Map.Entry inputEntry = (Map.Entry)inputIterator.next();
                inputParamElement.setAttribute((String)inputEntry.getKey(), (String)inputEntry.getValue());
            }
            element.appendChild(inputParamElement);

            // Output parameters follow the same entry-to-attribute rule as the input parameters
            // above.
            Map outputParams = rule.getOutputParameters();
            Element outputParamElement = doc.createElement("OutputParameters");

            Iterator outputIterator = outputParams.entrySet().iterator();
            while (outputIterator.hasNext()) {

                Map.Entry outputEntry = (Map.Entry)outputIterator.next();
                outputParamElement.setAttribute((String)outputEntry.getKey(), (String)outputEntry.getValue());
            }
            element.appendChild(outputParamElement);
            rootElement.appendChild(element);
        }
        return doc;
    }

    /**
     * Imports the given processing rules, updating the ones that already exist
     * @param processingRules
     */
    public static void importProcessignRules(ArrayList processingRules) throws JCOException {

        // insert the processing rules into db

        for (int i = 0; i < processingRules.size(); i++) {
            // Entries are cast to JCoProcessingRules, and a ClassCastException from another
            // element type is not caught or wrapped.
            JCoProcessingRules processingRule = (JCoProcessingRules)processingRules.get(i);
            String ruleName = processingRule.getRuleName();

            try {
                // Existence is tested by rule name here, unlike processingRuleExists, which
                // compares server, message name and type. The stored rule's id is copied onto the
                // incoming rule so that the update targets that row. The first SQLException stops
                // the import, and rules handled earlier stay written.
                if (JCoDAO.processingRuleExists(ruleName)) {
                    processingRule.setRuleId(JCoDAO.getProcessingRule(ruleName).getRuleId());
                    JCoDAO.updateProcessingRule(processingRule);
                } else {
                    JCoDAO.addProcessingRule(processingRule);
                }

            } catch (SQLException e) {
                LOG.error("Error while importing processing rules", e);
                throw new JCOException(e);
            }
        }
   
    }

    /**
     *
     * @param procRuleId id of the processing rule to delete
     */
    public final static void deleteProcessingRule(long procRuleId) throws SQLException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting processing rule: " + procRuleId);
        }

        // No error handling; SQLException reaches the caller.
        JCoDAO.deleteProcessingRule(procRuleId);

    }

    public final static void deleteProcessingRules(ArrayList<Long> rulesIdList) throws SQLException {

        // Rules are deleted one at a time, so a failure stops the loop with earlier deletions
        // already done.
        for (Long id : rulesIdList) {
            JCoDAO.deleteProcessingRule(id);        
        }

    }

    public static final void updateProcessingRule(JCoProcessingRules ruleInfo) throws SQLException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating processing rule " + ruleInfo.getRuleName());
        }

        // The update is not checked for duplicates; the overload with checkExists adds that check.
        JCoDAO.updateProcessingRule(ruleInfo);

    }

    public static void updateProcessingRule(JCoProcessingRules jcoProcessingRule, boolean checkExists) throws SQLException, JCOException {

        // With checkExists true, the update is refused when any rule already matches this rule's
        // server, message name and message type, so a rule whose three fields are unchanged also
        // matches. The error arguments are those three values.
        if (checkExists) {
            if (processingRuleExists(jcoProcessingRule)) {
                throw new JCOException("PROCRULE_ALREADY_EXISTS", new Object[] {jcoProcessingRule.getJcoServerName(), jcoProcessingRule.getMessageName(), jcoProcessingRule.getMessageType()});
            }
            JCoDAO.updateProcessingRule(jcoProcessingRule);
        } else {
            JCoDAO.updateProcessingRule(jcoProcessingRule);
        }
    }

    public static long addProcessingRule (JCoProcessingRules jcoProcessingRule) throws SQLException, DuplicateException {
        // Duplicates are judged by server, message name and type. processingRuleExists returns
        // false on SQL errors, so such an error leads to an insert attempt rather than a
        // DuplicateException.
        if (!processingRuleExists(jcoProcessingRule)) {
        	return JCoDAO.addProcessingRule(jcoProcessingRule);
        } else {
            throw new DuplicateException("PROCRULE_ALREADY_EXISTS", new Object[] {jcoProcessingRule.getJcoServerName(), jcoProcessingRule.getMessageName(), jcoProcessingRule.getMessageType()});
        }
    }

    /**
     * Checks if a processing rule exists for the rule's server, message name and message type
     * @param jcoProcessingRule the rule to check
     * @return boolean
     */
    public static boolean processingRuleExists (JCoProcessingRules jcoProcessingRule) {

    	// The rule name is read only for the log message and plays no part in the check.
    	String ruleName = jcoProcessingRule.getRuleName ();
    	String messageName = jcoProcessingRule.getMessageName();
    	int messageType = jcoProcessingRule.getMessageType();
    	String jcoServerName = jcoProcessingRule.getJcoServerName();

        try {
            // The server name is first turned into an id, and the DAO check compares by that id.
            long serverId = JCoDAO.getServerId(jcoServerName);
            return JCoDAO.processingRuleExists(serverId, messageName, messageType);
        } catch (SQLException sqe) {
            LOG.error("Error while checking if Rule " + ruleName + " exists", sqe);
            return false;
        }

    }

    public static boolean transactionIDExists (String transactionalID) throws SQLException {
        try {
            // SQLException is logged and turned into false, so a failed lookup reads the same as
            // an ID that doesn't exist.
            return JCoDAO.messageUIDExists(transactionalID);
        } catch (SQLException eSQLException) {
            LOG.error("Error while checking if transaction ID " + transactionalID + " exists", eSQLException);
            return false;
        }
    }

    public static boolean messageNumberExists(String categoryName,int messageNumber) throws SQLException {
        try {
			// As with transaction IDs, a failed check is logged and returned as false.
			return JCoDAO.messageNumberExists(categoryName, messageNumber);
		} catch (SQLException eSQLException) {
			LOG.error("Error while checking if message number " + String.valueOf(messageNumber) + " exists for Category " + categoryName, eSQLException);
			return false;
		}
    }

    public static void deleteEmptySequences() throws SQLException {
        try {
            // Logs and then rethrows the same SQLException.
            JCoDAO.deleteEmptySequences(); 
        } catch (SQLException eSQLException) {
            LOG.error("Error while deleting empty sequences", eSQLException);
            throw eSQLException;
        }
    }    

    public static void updateSequenceStatus(String category, int status) throws JCOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating status to close sequence " + category);
        }
        try {
            // Any Exception is wrapped in JCOException; status is an int code passed to the DAO
            // unchanged.
            JCoDAO.updateSequenceStatus(category, status);
        } catch (Exception ex) {
        	LOG.error("Error while updating status of sequence " + category,ex);
            throw new JCOException(ex);
        }
    }
    
    public static ArrayList<Integer> getMessageNumbersForASequence(String category) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Get message numbers for sequence " + category);
        }
        try {
			return JCoDAO.getMessageNumbersForASequence(category);
		} catch (SQLException eSQLException) {
			LOG.error("Error while getting message numbers for sequence " + category, eSQLException);
			throw eSQLException;
		}
    }

    public static JCoMessageCategory getCategoryDetails(String categoryName) {
        try {            
            // Null is returned when the query fails, after logging.
            return JCoDAO.getCategoryDetails(categoryName);
        } catch (SQLException e) {
            LOG.error("Error while getting category details",e);
            return null;
        } 
    } 

    public static void saveWSServerProps(JCoServerInfo serverInfo) throws SQLException {

        // serverInfo is null-checked only for the log line; the DAO call still receives it.
        if (LOG.isDebugEnabled() && serverInfo != null) {
            LOG.debug("Create Web Service Server properties for server: " + serverInfo.getJcoServerName());
        }

        try {
            JCoDAO.saveWSServerProps(serverInfo);
        } catch (SQLException e) {
            LOG.error("Unable to create WS server properties", e);
            throw e;
        } 
    }

    public static String getMessageCategory(long serverId, String messageName, int messageType) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Get category for message name " + messageName);
        }
        try {
            // Null is returned on SQLException, so callers can't tell failure apart from a null
            // result.
            return JCoDAO.getMessageCategory(serverId, messageName, messageType);  
        } catch (SQLException e) {
            LOG.error("Error while getting message category" , e);
            return null;
        }
    }

    public static long saveMessage(JCoMessage message, long serverId) throws JCOException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Saving IDOC or RFC message");
        }

        try {
            // Returns the long result of JCoDAO.saveMessage; SQLException is logged and wrapped in
            // JCOException.
            return JCoDAO.saveMessage(message, serverId);
        } catch (SQLException e) {
            LOG.error("Error while saving message", e);
            throw new JCOException(e);
        }
    }

    public static void saveWSMessage(JCoMessage message, long serverId) throws SQLException, JCOException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Saving WS message");
        }

        try {
            // Sequence rules apply only when the message has a non-empty category and its category
            // type is the sequence queue type. Other messages are saved directly.
            if (!StringUtil.isNullOrEmpty(message.getCategory()) && message.getCategoryType() == JCoConstants.JCOMESSAGE_QUEUE_TYPE_SEQUENCE){
                String categoryName = message.getCategory();
                boolean categoryExists = JCoDAO.categoryExists(categoryName);
                if (categoryExists) {
                    int categoryStatus = JCoDAO.getCategoryStatus(categoryName);
                    if (categoryStatus == JCoConstants.JCOMESSAGE_QUEUE_STATUS_CLOSED) {
                        // This JCOException is thrown inside the try, so the catch below logs it
                        // and wraps it in a new JCOException.
                        throw new JCOException("SEQUENCE_CLOSED", categoryName);
                    }
                } else {
                    // A sequence that doesn't exist yet is created with the status carried by the
                    // message.
                    JCoDAO.createSequence(message.getCategory(), message.getCategoryStatus());
                }
            }
            
            // Reached for non-sequence messages, messages with an empty category, existing
            // sequences that are not closed, and sequences just created.
            JCoDAO.saveWSMessage(message, serverId);  
        } catch (Exception e) {
            LOG.error("Error while saving WS message" , e);
            throw new JCOException(e);
        } 
    }
}
