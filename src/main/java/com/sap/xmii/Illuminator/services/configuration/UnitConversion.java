package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.config.UnitManager;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * UnitConversion class handles the requests to Import/Export/Replace Unit
 * conversions.
 * 
 * Service Types handled:
 * 		Export - Export the unit conversions in an xml format
 * 		Import/Replace - Import/Replace the unit conversions as an XML 
 * 		payload.
 *
 */
public class UnitConversion implements IRequestProcessor
{
    private static final Logger LOG = new Logger(UnitConversion.class);
	/**
	 * Extract the service type from the parameters. Based on the service
	 * type, handle the request. Based on the type of the request, IO may
	 * be performed on the request data.
	 * 
	 *  @see UnitConversion
	 */
	public void processRequest(QueryData data)
	{
		String type = data.getParameters().getParameter("Type");
		IDataConsumer builder = data.getBuilder();
		// Type is compared ignoring case; a missing or unknown value ends in the Type parameter
		// error.
		if ("Export".equalsIgnoreCase(type)) {
			try {
				Map units = UnitManager.get();
				Document doc = UnitManager.toXML(units);
				data.getResponse().setContentType("text/xml");
				XMLHandler.outputXMLDoc(doc, data.getOutputStream());
			}
			catch(Throwable t) {
			    LOG.error("Unable to export unit conversions", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else if("Import".equalsIgnoreCase(type) || "Replace".equalsIgnoreCase(type)) {
			String payload = data.getParameters().getParameter("Payload");
			if(payload == null) {
				ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");	
			}
			try {
				Document doc = XMLHandler.createDocument(payload);
				Map units = UnitManager.fromXML(doc);
				UnitManager.save(units, "Replace".equalsIgnoreCase(type));
				// The empty QueryBegin/QueryComplete pair gives the caller a well-formed, empty
				// result alongside the message.
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			} catch(Throwable t) {
			    LOG.error("Unable to import unit conversions", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else {
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");	
		}
	}
}
