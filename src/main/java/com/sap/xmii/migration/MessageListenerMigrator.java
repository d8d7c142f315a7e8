package com.sap.xmii.migration;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.databuffer.info.JCoCleanupRules;
import com.sap.xmii.databuffer.info.JCoProcessingRuleProps;
import com.sap.xmii.databuffer.info.JCoProcessingRules;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.databuffer.util.JCoMessageCleanup;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageListenerMigrator {
	private static final Logger LOG = new Logger(MessageListenerMigrator.class);
	
	public static void migrateFromDB(User user) throws SQLException {
		Map<String, String> alias = new HashMap<String, String>();
		// The delete and the rebuild are one unit of work, so a rebuild that fails leaves the
		// old rules in place.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			ArrayList<JCoProcessingRules> alProcRules = JCoServerManager.getAllProcessingRules();
			Document docProcRules = JCoServerManager.toXML(alProcRules);
			@SuppressWarnings("rawtypes")
			Map alCleanupRules = JCoMessageCleanup.getCleanupRuleList();
			Document docCleanupRules = JCoMessageCleanup.toXML(alCleanupRules);
			// Existing rules are read and serialized to XML before this delete, because the delete
			// removes the rows the rebuild is made from; reordering loses every rule.
			deleteOldData();
			// The same alias map is passed to both rebuilds, so a cleanup rule for a server is
			// mapped to whatever server name its processing rules already received.
			alProcRules = MessageListenerMigrator.fromProcessingRuleXML(docProcRules, alias);
			JCoServerManager.importProcessignRules(alProcRules);
			ArrayList<JCoCleanupRules> alCU = MessageListenerMigrator.fromCleanupRuleXML(docCleanupRules, alias);
			JCoMessageCleanup.importCleanUpRules(alCU);
			trans.commit();
		} catch (Throwable t) {
			LOG.error("Unable to migrate processing rules", t);
			trans.rollback();
		}
	}
	
	/**
	 * Rebuilds processing rules from exported XML. Server names not already known as RFC or IDOC
	 * servers are mapped onto existing servers of that type, and the alias map is filled in as a
	 * side effect. Stored messages are also moved to the new server IDs.
	 */
	public static ArrayList<JCoProcessingRules> fromProcessingRuleXML(Document doc, Map<String, String> alias) throws Exception {
    	
		ArrayList<JCoProcessingRules> alProcessingRules = new ArrayList<JCoProcessingRules>();
        XPathEvaluator eval = new XPathEvaluator(doc);
        ArrayList rfcServerList = JCoDAO.getServerNames(1);
        ArrayList idocServerList = JCoDAO.getServerNames(2);
        Map<String, String> rfcMessageAlias = new HashMap<String, String>();
        Map<String, String> idocMessageAlias = new HashMap<String, String>();
        JCoProcessingRules rule = null;
        int rfcServerCount = 0;
		int idocServerCount = 0;
		int rfcServerBegin = 1002;
		int idocServerBegin = 1012;
        NodeList nodes = eval.selectList("//JCOProcessingRules/JCOProcessingRule");
        for (int i = 0; i< nodes.getLength(); i++) {
        	Element node = (Element) nodes.item(i);
            Map map = XMLUtil.AttributesToProperties(node.getAttributes());
            String jcoServerName = (String) map.get("ServerName");
            String ruleName = (String) map.get("ProcessingRuleName");
            int messageType = Integer.parseInt((String) map.get("MessageType"));
            String jcoServerId = (String) map.get("JCOServer");
	    	Long jcoServerID = null;
	    	if(!StringUtil.isNullOrEmpty(jcoServerId)) {
	    		jcoServerID = Long.parseLong(jcoServerId);
	    	}	    	
            
            if(messageType== 1 || messageType==0) {
            	String rfcServerName = jcoServerName;
            	String rfcRuleName = ruleName;
            	if(!rfcServerList.contains(jcoServerName)) {
            		rfcServerName = alias.get(jcoServerName);
            		if(rfcServerName == null) {
            			 // Every name missing from the existing RFC list takes the next unused
            			 // entry in that list; once all entries are taken, the whole migration
            			 // stops.
            			 if(rfcServerCount==rfcServerList.size()){
            		    	throw new Exception("All RFC server aliases have already been mapped");
		    			 }
            			 rfcServerName = (String) rfcServerList.get(rfcServerCount++);
            			 alias.put(jcoServerName, rfcServerName);
            			 // Keys are new server IDs handed out in sequence from 1002, and values
            			 // are the old JCOServer IDs. If JCOServer was empty, there is no old ID
            			 // and no entry is made.
            			 if(jcoServerID != null) rfcMessageAlias.put(Integer.toString(rfcServerBegin),Long.toString(jcoServerID) );
            			 rfcServerBegin++;
            		 }
            		 // Message type 0 covers both RFC and IDOC, so each half gets a suffix to keep
            		 // the two rule names distinct, as in "Orders" becoming "Orders_RFC" and
            		 // "Orders_IDOC".
            		 if(messageType==0)rfcRuleName = ruleName + "_RFC";
            		}
            	rule = createProcessingRule(node, rfcServerName, rfcRuleName, 1, map);
               	alProcessingRules.add(rule);
            }
            
            if(messageType== 2 || messageType==0) {
            	String idocServerName = jcoServerName;
            	String idocRuleName = ruleName;
            	if(!idocServerList.contains(jcoServerName)) {
            		// IDOC aliases are kept under their own key in the shared alias map, so a type 0
            		// name that was already given an RFC server still takes an IDOC entry.
            		idocServerName = alias.get(idocAliasKey(jcoServerName));
            		if(idocServerName == null) {		
            			if(idocServerCount==idocServerList.size()){
            				throw new Exception("All iDOC server aliases have already been mapped");
            			}
            			idocServerName = (String) idocServerList.get(idocServerCount++);
            			alias.put(idocAliasKey(jcoServerName), idocServerName);
            			// New IDOC IDs start at 1012, so the first ten IDs from 1002 are kept for
            			// RFC; with more than ten RFC aliases the two ranges overlap.
            			if(jcoServerID != null) idocMessageAlias.put(Long.toString(idocServerBegin), Long.toString(jcoServerID));
            			idocServerBegin++;
            		}
            		
					if(messageType==0)idocRuleName = ruleName + "_IDOC";
                }
            	
           		rule = createProcessingRule(node, idocServerName, idocRuleName, 2, map);
           		alProcessingRules.add(rule);
            }
            if(messageType == 3) {
            	rule = createProcessingRule(node, jcoServerName, ruleName, messageType, map);
            	alProcessingRules.add(rule);
            }
            	
       }
       
       // Re-point stored messages from the old server IDs to the newly assigned ones
       JCoDAO.updateMessages(1L, 1001L);
       for (Map.Entry<String, String> entry : rfcMessageAlias.entrySet()) {
    	   long newID = Long.parseLong(entry.getKey());
    	   long oldID = Long.parseLong(entry.getValue());
    	   JCoDAO.updateMessages(oldID, newID);
       }
       
       for(Map.Entry<String, String> entry : idocMessageAlias.entrySet()){
    	   long newID = Long.parseLong(entry.getKey());
    	   long oldID = Long.parseLong(entry.getValue());
    	   JCoDAO.updateMessages(oldID, newID);
       }
       
       // The message sequence is reset to the row count so new message IDs continue from the
       // migrated data.
       long noOfMessages = JCoDAO.getMessageCount();
       SequenceDAO.updateSequence(noOfMessages);
       return alProcessingRules;
	}
	
	/**
	 * Rebuilds cleanup rules using the same server mapping as fromProcessingRuleXML. Entries in
	 * the alias map that are already filled are reused, so it should run after the processing
	 * rules are mapped.
	 */
	public static ArrayList<JCoCleanupRules> fromCleanupRuleXML(Document doc, Map<String, String> alias) throws Exception {
    	
		ArrayList<JCoCleanupRules> alRules = new ArrayList<JCoCleanupRules>();
        XPathEvaluator eval = new XPathEvaluator(doc);
        ArrayList rfcServerList = JCoDAO.getServerNames(1);
        ArrayList idocServerList = JCoDAO.getServerNames(2);
        JCoCleanupRules rule = null;
        int rfcServerCount = 0;
		int idocServerCount = 0;
        NodeList nodes = eval.selectList("//JCOCleanUpRules/JCOCleanUpRule");
        for(int i = 0; i < nodes.getLength(); i++) {
        	Element node = (Element) nodes.item(i);
            Map map = XMLUtil.AttributesToProperties(node.getAttributes());
            String jcoServerName = (String) map.get("ServerName");
            int messageType = Integer.parseInt((String) map.get("MessageType"));
            String ruleName = (String) map.get("RuleName");
            
            if(messageType == 1 || messageType ==0) {
            	String rfcServerName = jcoServerName;
            	String rfcRuleName = ruleName;
            	if(!rfcServerList.contains(jcoServerName)) {
            		rfcServerName = alias.get(jcoServerName);
            		if(rfcServerName == null) {		
            			 while(rfcServerCount<rfcServerList.size() && alias.containsValue(rfcServerList.get(rfcServerCount))) rfcServerCount++;
            			 if(rfcServerCount==rfcServerList.size()){
            			    throw new Exception("All RFC server aliases have already been mapped");
            			 }
            			 rfcServerName = (String) rfcServerList.get(rfcServerCount++);
            			 alias.put(jcoServerName, rfcServerName);
            		 } 
            		if(messageType==0)rfcRuleName = ruleName + "_RFC";
            	}
            	rule = createCleanupRules(node, rfcServerName, rfcRuleName, 1, map);
               	alRules.add(rule);
            }
            	
            if(messageType ==2 || messageType ==0) {
            	String idocServerName = jcoServerName;
            	// Names already in the IDOC server list are kept; other names are resolved through
            	// their IDOC entry in the shared alias map, and new aliases skip servers already taken.
            	String idocRuleName = ruleName;
            	if(!idocServerList.contains(jcoServerName)) {		 
            		idocServerName = alias.get(idocAliasKey(jcoServerName));
            		if(idocServerName == null) {		 
            			while(idocServerCount<idocServerList.size() && alias.containsValue(idocServerList.get(idocServerCount))) idocServerCount++;
            			if(idocServerCount==idocServerList.size()){
            				throw new Exception("All iDOC server aliases have already been mapped");
            			}
            			idocServerName = (String) idocServerList.get(idocServerCount++);
            			alias.put(idocAliasKey(jcoServerName), idocServerName);
            			
            			}
					if(messageType==0)idocRuleName = ruleName + "_IDOC";
            		 }
            	rule = createCleanupRules(node, idocServerName, idocRuleName, 2, map);
                alRules.add(rule);
            	}
            if(messageType == 3) {
            	rule = createCleanupRules(node, jcoServerName, ruleName, messageType, map);
           		alRules.add(rule);
            	}
            }
       return alRules;
	}
	
	
	/**
	 * Builds one processing rule. Attributes of the InputParameters element become properties of
	 * kind 1, and attributes of OutputParameters become properties of kind 2. Either element may
	 * be absent.
	 */
	private static JCoProcessingRules createProcessingRule(Element serverElement, String serverName, String ruleName, 
									int messageType, Map map){
		JCoProcessingRules rule = new JCoProcessingRules(ruleName, messageType, 
	            (String) map.get("MessageName"));
	    rule.setDescription((String) map.get("ProcessingRuleDescription"));
	    rule.setMessageCategory((String) map.get("MessageCategory"));
	    rule.setMessageCategoryDescription((String) map.get("MessageCategoryDescription"));
	    rule.setTransaction((String) map.get("Transaction"));
	    rule.setJcoServerName(serverName);
	    rule.setLogLevel((String) map.get("LogLevel"));
	    List<JCoProcessingRuleProps> rulePropList = new ArrayList<JCoProcessingRuleProps>();
	    
	    Element inputParamNode = XMLUtil.getChildElement(serverElement, "InputParameters");
	    if(inputParamNode != null) {
	    	Map inputPropMap = XMLUtil.AttributesToProperties(inputParamNode.getAttributes());
	    	Iterator inputIterator = inputPropMap.entrySet().iterator();
	    	while(inputIterator.hasNext()) {
	    		Map.Entry inputEntry = (Map.Entry)inputIterator.next();
	    		JCoProcessingRuleProps ruleProps = new JCoProcessingRuleProps((String)inputEntry.getKey(),
	    									(String)inputEntry.getValue(), 1);
	    		rulePropList.add(ruleProps);
	    	}
	    }
	    
	    Element outputParamNode = XMLUtil.getChildElement(serverElement, "OutputParameters");
	    if(outputParamNode != null) {
	    	Map outputPropMap = XMLUtil.AttributesToProperties(outputParamNode.getAttributes());
	    	Iterator outputIterator = outputPropMap.entrySet().iterator();
	    	while(outputIterator.hasNext()) {
	    		Map.Entry outputEntry = (Map.Entry)outputIterator.next();
	    		JCoProcessingRuleProps ruleProps = new JCoProcessingRuleProps((String)outputEntry.getKey(),
	    									(String)outputEntry.getValue(), 2);
	    		rulePropList.add(ruleProps);
	    	}
	    }
	    
	    rule.setRuleProps(rulePropList);
	    
	    return rule;
	}
	
	// IDOC aliases are kept apart from RFC aliases in the shared alias map under this key.
	private static String idocAliasKey(String serverName) {
		return "IDOC\u0000" + serverName;
	}

	private static JCoCleanupRules createCleanupRules(Element serverElement, String serverName, String ruleName,
			int messageType, Map map) {
		
		String messageName = (String) map.get("MessageName");
		// OlderBy, ProcessingStatus and RunInterval must be numeric; if one is missing or not a
		// number, parsing throws and the migration stops.
		long olderBy = Long.parseLong((String) map.get("OlderBy"));
		int processingStatus = Integer.parseInt((String) map.get("ProcessingStatus"));
		String enabled = (String) map.get("Enabled");
		long runInterval = Long.parseLong((String) map.get("RunInterval"));
		JCoCleanupRules rule = new JCoCleanupRules(serverName, messageType,
				messageName, olderBy, processingStatus, enabled, runInterval);
		rule.setRuleName(ruleName);
		rule.setRuleDescription((String) map.get("RuleDescription"));
		return rule;
	}

	/**
	 * Properties are deleted before the rules that own them. Only servers with an ID below 1000
	 * are removed, so servers at 1000 and above are kept.
	 */
	private final static void deleteOldData() throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate("DELETE FROM XMII_JCORULEPROP ");
			stmt.executeUpdate("DELETE FROM XMII_JCOPROCRULES ");
			stmt.executeUpdate("DELETE FROM XMII_JCOMSGCLEANUP ");
			stmt.executeUpdate("DELETE FROM XMII_JCOSERVER WHERE ID < 1000 ");
		} catch (ServiceLocatorException e) {
			// The lookup failure is wrapped so callers deal with only one checked type.
			throw new SQLException(e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * Migrate the processing rules defined in the Document Object
	 * 
	 * @param doc
	 *            Document containing the processing rules.
	 * @throws Exception
	 */
	
	
    public static int fromProcessingRulesXML(Document doc) throws Exception {
    	
    	ArrayList<JCoProcessingRules> processingRules = new ArrayList<JCoProcessingRules>();
        XPathEvaluator eval = new XPathEvaluator(doc);
        int limitExceedServerType = 0;
        boolean maxRFCReached = false;
        boolean maxIDOCReached = false;
        Map<String, String> idocAlias = new HashMap<String, String>();
        Map<String, String> rfcAlias = new HashMap<String, String>();
        ArrayList<String> rfcServerList = JCoDAO.getServerNames(1);
        ArrayList<String> idocServerList = JCoDAO.getServerNames(2);
        JCoProcessingRules rule = null;
        int rfcServerCount = 0;
        int idocServerCount = 0;
        NodeList nodes = eval.selectList("//JCOProcessingRules/JCOProcessingRule");
        for(int i = 0; i < nodes.getLength(); i++) {
        	Element node = (Element) nodes.item(i);
            Map map = XMLUtil.AttributesToProperties(node.getAttributes());
            String jcoServerName = (String) map.get("ServerName");
            String ruleName = (String) map.get("ProcessingRuleName");
            int messageType = Integer.parseInt((String) map.get("MessageType"));
            
            if(messageType == 1) {
            	String rfcServerName = jcoServerName;
            	String rfcRuleName = ruleName;
            	if(!rfcServerList.contains(jcoServerName)) {
            		rfcServerName = rfcAlias.get(jcoServerName);
            		if(rfcServerName == null) {		 
                		// Here running out of servers skips the rule, but the same situation makes
                		// fromProcessingRuleXML throw.
                		if(rfcServerCount>=rfcServerList.size()) {
                			maxRFCReached = true;
                			LOG.error("RFC server limit exceeded. Processing Rules having " + jcoServerName + 
                					" as RFC server are skipped");
                			continue;
                		}
                		rfcServerName = rfcServerList.get(rfcServerCount++);
                		rfcAlias.put(jcoServerName, rfcServerName);
                	}
                }
            	rule = MessageListenerMigrator.createProcessingRule(node, rfcServerName, 
    							rfcRuleName, 1, map);
            	processingRules.add(rule);
            }
            else if(messageType == 2) {
            	String idocServerName = jcoServerName;
            	String idocRuleName = ruleName;
            	if(!idocServerList.contains(jcoServerName)) {
            		idocServerName = idocAlias.get(jcoServerName);
            		if(idocServerName == null) {		 
                		if(idocServerCount>=idocServerList.size()) {
                			maxIDOCReached = true;
                			LOG.error("IDOC server limit exceeded. Processing Rules having " + jcoServerName + 
                					" as IDOC server are skipped");
                			continue;
                		}
                		idocServerName = idocServerList.get(idocServerCount++);
                		idocAlias.put(jcoServerName, idocServerName);
                	}
                }
            	rule = MessageListenerMigrator.createProcessingRule(node, idocServerName, 
    							idocRuleName, 2, map);
            	processingRules.add(rule);
            }
            else if(messageType == 0) {
            	String idocRuleName = ruleName;
            	String rfcRuleName = ruleName;
            	String idocServerName = jcoServerName;
            	String rfcServerName = jcoServerName;
            	if(!idocServerList.contains(jcoServerName)) {
            		idocServerName = idocAlias.get(jcoServerName);
            	}
            	if(!rfcServerList.contains(jcoServerName)) {
            		rfcServerName = rfcAlias.get(jcoServerName);
            	}
            	
            	if(idocServerName == null) {	
            		// Both limits are checked before either server is taken, so a type 0 rule
            		// never uses one server type while the other is already full.
            		if(idocServerCount>=idocServerList.size() || rfcServerCount>=rfcServerList.size()) {
            			// The type named in this message is only a guess made by comparing the two
            			// counters; the flags below record which limit was actually reached.
            			LOG.error((idocServerCount>=rfcServerCount?"IDOC":"RFC") + " server limit exceeded. " + 
            					"Processing Rules having " + jcoServerName + " as server and message type as" + 
            					" both IDOC and RFC are skipped");
            			if(idocServerCount>=idocServerList.size())
            				maxIDOCReached = true;
            			if(rfcServerCount>=rfcServerList.size())
            				maxRFCReached = true;
            			continue;
            		}
            		idocServerName = idocServerList.get(idocServerCount++);
            		idocAlias.put(jcoServerName, idocServerName);
            	}
            	// If an RFC alias was already made for this name by a type 1 rule, it is reused.
            	// Otherwise a new RFC server is taken if one is still free, else the rule is skipped.
            	if(rfcServerName == null) {
            		if(rfcServerCount>=rfcServerList.size()) {
            			maxRFCReached = true;
            			LOG.error("RFC server limit exceeded. Processing Rules having " + jcoServerName + 
            					" as server and message type as both IDOC and RFC are skipped");
            			continue;
            		}
            		rfcServerName = rfcServerList.get(rfcServerCount++);
            		rfcAlias.put(jcoServerName, rfcServerName);
            	}
            	idocRuleName = ruleName + "_IDOC";
            	rfcRuleName = ruleName + "_RFC";
            	rule = MessageListenerMigrator.createProcessingRule(node, idocServerName, 
						idocRuleName, 2, map);
            	processingRules.add(rule);
            	rule = MessageListenerMigrator.createProcessingRule(node, rfcServerName, rfcRuleName, 
						1, map);
            	processingRules.add(rule);            	
            }
            else if(messageType == 3) {
            	rule = MessageListenerMigrator.createProcessingRule(node, jcoServerName, ruleName, 
						messageType, map);
            	processingRules.add(rule);
            }
        }
        if(maxRFCReached && maxIDOCReached)
        	limitExceedServerType = 3;
        else if(maxIDOCReached)
        	limitExceedServerType = 2;
        else if(maxRFCReached)
        	limitExceedServerType = 1;
        JCoServerManager.importProcessignRules(processingRules);
        return limitExceedServerType;
	}
    
    /**
	 * Migrate the cleanup rules defined in the Document Object
	 * 
	 * @param doc
	 *            Document containing the cleanup rules.
	 * @throws Exception
	 */
    public static int fromCleanupRulesXML(Document doc) throws Exception {
    	
    	ArrayList<JCoCleanupRules> alRules = new ArrayList<JCoCleanupRules>();
        XPathEvaluator eval = new XPathEvaluator(doc);
        int limitExceedServerType = 0;
        boolean maxRFCReached = false;
        boolean maxIDOCReached = false;
        Map<String, String> idocAlias = new HashMap<String, String>();
        Map<String, String> rfcAlias = new HashMap<String, String>();
        ArrayList<String> rfcServerList = JCoDAO.getServerNames(1);
        ArrayList<String> idocServerList = JCoDAO.getServerNames(2);
        JCoCleanupRules rule = null;
        int rfcServerCount = 0;
        int idocServerCount = 0;
        NodeList nodes = eval.selectList("//JCOCleanUpRules/JCOCleanUpRule");
        for(int i = 0; i < nodes.getLength(); i++) {
        	Element node = (Element) nodes.item(i);
            Map map = XMLUtil.AttributesToProperties(node.getAttributes());
            String jcoServerName = (String) map.get("ServerName");
            String ruleName = (String) map.get("RuleName");
            int messageType = Integer.parseInt((String) map.get("MessageType"));
            
            if(messageType == 1) {
            	String rfcServerName = jcoServerName;
            	String rfcRuleName = ruleName;
            	if(!rfcServerList.contains(jcoServerName)) {
            		rfcServerName = rfcAlias.get(jcoServerName);
            		if(rfcServerName == null) {		 
                		if(rfcServerCount>=rfcServerList.size()) {
                			maxRFCReached = true;
                			LOG.error("RFC server limit exceeded. Cleanup Rules having " + jcoServerName + 
                					" as RFC server are skipped");
                			continue;
                		}
                		rfcServerName = rfcServerList.get(rfcServerCount++);
                		rfcAlias.put(jcoServerName, rfcServerName);
                	}
                }
            	rule = MessageListenerMigrator.createCleanupRules(node, rfcServerName, 
    							rfcRuleName, 1, map);
            	alRules.add(rule);
            }
            else if(messageType == 2) {
            	String idocServerName = jcoServerName;
            	String idocRuleName = ruleName;
            	if(!idocServerList.contains(jcoServerName)) {
            		idocServerName = idocAlias.get(jcoServerName);
            		if(idocServerName == null) {		 
                		if(idocServerCount>=idocServerList.size()) {
                			maxIDOCReached = true;
                			LOG.error("IDOC server limit exceeded. Cleanup Rules having " + jcoServerName + 
                					" as IDOC server are skipped");
                			continue;
                		}
                		idocServerName = idocServerList.get(idocServerCount++);
                		idocAlias.put(jcoServerName, idocServerName);
                	}
                }
            	rule = MessageListenerMigrator.createCleanupRules(node, idocServerName, 
    							idocRuleName, 2, map);
            	alRules.add(rule);
            }
            else if(messageType == 0) {
            	String idocRuleName = ruleName;
            	String rfcRuleName = ruleName;
            	String idocServerName = jcoServerName;
            	String rfcServerName = jcoServerName;
            	if(!idocServerList.contains(jcoServerName)) {
            		idocServerName = idocAlias.get(jcoServerName);
            	}
            	if(!rfcServerList.contains(jcoServerName)) {
            		rfcServerName = rfcAlias.get(jcoServerName);
            	}
            	
            	// When idocServerName is not null, the RFC limit is checked separately below.
            	if(idocServerName == null) {	
            		if(idocServerCount>=idocServerList.size() || rfcServerCount>=rfcServerList.size()) {
            			LOG.error((idocServerCount>=rfcServerCount?"IDOC":"RFC") + " server limit exceeded. " + 
            					"Cleanup Rules having " + jcoServerName + " as server and message type as" + 
            					" both IDOC and RFC are skipped");
            			if(idocServerCount>=idocServerList.size())
            				maxIDOCReached = true;
            			if(rfcServerCount>=rfcServerList.size())
            				maxRFCReached = true;
            			continue;
            		}
            		idocServerName = idocServerList.get(idocServerCount++);
            		idocAlias.put(jcoServerName, idocServerName);
            	}
            	if(rfcServerName == null) {
            		if(rfcServerCount>=rfcServerList.size()) {
            			maxRFCReached = true;
            			LOG.error("RFC server limit exceeded. Cleanup Rules having " + jcoServerName + 
            					" as server and message type as both IDOC and RFC are skipped");
            			continue;
            		}
            		rfcServerName = rfcServerList.get(rfcServerCount++);
            		rfcAlias.put(jcoServerName, rfcServerName);
            	}
            	idocRuleName = ruleName + "_IDOC";
            	rfcRuleName = ruleName + "_RFC";
            	rule = MessageListenerMigrator.createCleanupRules(node, idocServerName, 
						idocRuleName, 2, map);
            	alRules.add(rule);
            	rule = MessageListenerMigrator.createCleanupRules(node, rfcServerName, rfcRuleName, 
						1, map);
            	alRules.add(rule);            	
            }
            else if(messageType == 3) {
            	rule = MessageListenerMigrator.createCleanupRules(node, jcoServerName, ruleName, 
						messageType, map);
            	alRules.add(rule);
            }
        }
        if(maxRFCReached && maxIDOCReached)
        	limitExceedServerType = 3;
        else if(maxIDOCReached)
        	limitExceedServerType = 2;
        else if(maxRFCReached)
        	limitExceedServerType = 1;
        JCoMessageCleanup.importCleanUpRules(alRules);
        return limitExceedServerType;
	}
}
