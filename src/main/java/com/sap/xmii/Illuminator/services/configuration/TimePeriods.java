/*
 * Imports and exports time period configurations as a request processor, choosing the action by
 * the case-insensitive "Type" parameter. Export lists all periods from TimePeriodManager, turns
 * them into an XML document and writes it to the response stream as text/xml. Import parses the
 * "Payload" XML into periods and, for each one, adds it when no period of that name exists or
 * updates it otherwise, recording the request's user. Failures in either branch are logged and
 * passed to ErrorHandler, and any other Type value is reported as an invalid parameter.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.Illuminator.time.TimePeriodManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.util.List;

import org.w3c.dom.Document;

/**
 * TimePeriods class aggregates services to import/export Time period
 * configurations.
 * 
 * services supported:
 * 		Export - return the current time period configurations
 * 		Import - import time period configurations
 *
 */
public class TimePeriods implements IRequestProcessor
{
    private static final Logger LOG = new Logger(TimePeriods.class);
	/**
	 * Get the type of the request, and process accordingly. The processing
	 * may be offloaded to private functions.
	 */
	public void processRequest(QueryData data)
	{
		String type = data.getParameters().getParameter("Type");
		IDataConsumer builder = data.getBuilder();
		if ("Export".equalsIgnoreCase(type)) {
			try {
				List<TimePeriod> timePeriods = TimePeriodManager.list();
				Document doc = TimePeriodManager.toXML(timePeriods);
				data.getResponse().setContentType("text/xml");
				XMLHandler.outputXMLDoc(doc, data.getOutputStream());
			}
			catch(Throwable t) {
			    LOG.error("Unable to export time periods", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else if("Import".equalsIgnoreCase(type)) {
			String payload = data.getParameters().getParameter("Payload");
			if(payload == null) {
				ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");	
			}
			try {
				Document doc = XMLHandler.createDocument(payload);
				TimePeriod[] timePeriods = TimePeriodManager.fromXML(doc);
				for(int i=0; i<timePeriods.length; i++) {
					// The lookup by name decides between add and update, so a payload period whose
					// name matches an existing one overwrites it instead of failing as a
					// duplicate.
					TimePeriod timePeriod = TimePeriodManager.get(timePeriods[i].getName());
					if(timePeriod==null) {
						TimePeriodManager.add(timePeriods[i], SessionHandler.getUsername(data.getRequest()));
					}
					else {
						TimePeriodManager.update(timePeriods[i], SessionHandler.getUsername(data.getRequest()));
					}
				}
				data.getMessageStore().addMessage("Successful");
				// Import returns no data, so an empty query begin/complete pair gives the response
				// a result body next to the "Successful" message.
				builder.QueryBegin();
				builder.QueryComplete();
			} catch(Throwable t) {
			    LOG.error("Unable to import time periods", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else {
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");	
		}
	}
}
