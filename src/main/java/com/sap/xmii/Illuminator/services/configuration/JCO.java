/*
 * Exports and imports JCO configuration as XML, choosing the operation from the request's Type
 * parameter. Export gathers three XML documents (servers, processing rules and cleanup rules) from
 * JCoServerManager and JCoMessageCleanup, places each under a JCOConfiguration root and streams
 * the result as text/xml. Import parses the Payload parameter and converts its processing rules
 * and cleanup rules through MessageListenerMigrator, sharing one alias map between the two
 * conversions. Each non-empty list goes to its import call. A successful import answers with a
 * message in the message store and an empty QueryBegin/QueryComplete pair on the builder rather
 * than a document.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.databuffer.util.JCoMessageCleanup;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.migration.MessageListenerMigrator;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**Processes JCO configuration requests*/
public class JCO implements IRequestProcessor
{
	private static final Logger LOG = new Logger(JCO.class);

	/**
	 * Initialize and process request.
	 * @param data Wrapper for HTTP request and response.
	 */
	public void processRequest(QueryData data)
	{
		String type = data.getParameters().getParameter("Type");
		IDataConsumer builder = (IDataConsumer) data.getBuilder();

		// Type is matched ignoring case, and any other value, including a missing one, falls
		// through without writing a response or reporting an error.
		if ("Export".equalsIgnoreCase(type))
		{
			doExport(data);
		}
		else if ("Import".equalsIgnoreCase(type))
		{
			doImport(data, builder);
		}
	}
	
	private void doExport(QueryData data)
	{
		try
		{
			Document doc = XMLHandler.createDocument();
			Element root = doc.createElement("JCOConfiguration");
			doc.appendChild(root);
			
			Document subdoc = JCoServerManager.toXML(JCoServerManager.getServers());
			// Each section element is created in the target document under the source root's name
			// because subdoc's nodes belong to another document; deepClone then fills that element
			// from the source root.
			Element servers = doc.createElement(subdoc.getDocumentElement().getNodeName());
			root.appendChild(servers);
			XMLUtil.deepClone(doc, servers, subdoc.getDocumentElement());
			
			subdoc = JCoServerManager.toXML(JCoServerManager.getAllProcessingRules());
			Element procRules = doc.createElement(subdoc.getDocumentElement().getNodeName());
			root.appendChild(procRules);
			XMLUtil.deepClone(doc, procRules, subdoc.getDocumentElement());
			
			subdoc = JCoMessageCleanup.toXML(JCoMessageCleanup.getCleanupRuleList());
			Element cleanupRules = doc.createElement(subdoc.getDocumentElement().getNodeName());
			root.appendChild(cleanupRules);
			XMLUtil.deepClone(doc, cleanupRules, subdoc.getDocumentElement());
				
			data.getResponse().setContentType("text/xml");
			XMLHandler.outputXMLDoc(doc, data.getOutputStream());
		}
		catch (Throwable t)
		{
			LOG.error("Unable to export JCO configuration", t);
			ErrorHandler.handleError(this, t);
		}
	}

	private void doImport(QueryData data, IDataConsumer builder)
	{
		String payload = data.getParameters().getParameter("Payload");
		if (payload == null)
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");

		try
		{
			Document doc = XMLHandler.createDocument(payload);
			
			// Servers are not imported, only processing and cleanup rules
			Map<String, String> alias = new HashMap<String, String>();
			// The same alias map goes to both conversions, so anything fromProcessingRuleXML
			// records in it is available to fromCleanupRuleXML.
			ArrayList list = MessageListenerMigrator.fromProcessingRuleXML(doc, alias);
			if (list.size() > 0)
			{
				if (LOG.isDebugEnabled())
					LOG.debug("Importing " + list.size() + " JCO processing rules...");
				 
				JCoServerManager.importProcessignRules(list);
			}
			
			list = MessageListenerMigrator.fromCleanupRuleXML(doc, alias);
			if (list.size() > 0)
			{
				if (LOG.isDebugEnabled())
					LOG.debug("Importing " + list.size() + " JCO cleanup rules...");
					
				JCoMessageCleanup.importCleanUpRules(list);
			}
				
			// Success is signalled only after both imports return; an exception in either skips
			// this and goes to the handler below.
			data.getMessageStore().addMessage("Successful");
			builder.QueryBegin();
			builder.QueryComplete();
		}
		catch (Throwable t)
		{
			LOG.error("Unable to import schedules", t);
			ErrorHandler.handleError(this, t);
		}
	}
}
