/*
 * Exports or imports the user-defined string resources as XML, depending on the Type parameter.
 * Export requires a Language parameter, reads the UserStringResources resource for that language
 * from LocalizationManager and streams its XML form as text/xml. Import parses Payload into a
 * resource object and saves it. No Language parameter is read on import, so the resource is saved
 * exactly as fromXML builds it from the payload.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import org.w3c.dom.Document;

/**Processes request for custom String Resources configuration requests*/
public class StringResources implements IRequestProcessor
{
	private static final Logger LOG = new Logger(ClientProps.class);

	/**
	 * Initialize and process the request.
	 * @param data Wrapper for HTTP request and response.
	 */
	public void processRequest(QueryData data)
	{
		String type = data.getParameters().getParameter("Type");
		IDataConsumer builder = (IDataConsumer) data.getBuilder();

		if ("Export".equalsIgnoreCase(type))
		{
			String language = data.getParameters().getParameter("Language");
			if (language == null)
				ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Language");

			try
			{
				// The fully qualified name is needed because this class is also called
				// StringResources and would otherwise shadow the localization type.
				com.sap.xmii.Illuminator.localization.StringResources resource = LocalizationManager.getResource("UserStringResources", language);
				Document doc = LocalizationManager.toXML(resource);

				data.getResponse().setContentType("text/xml");
				XMLHandler.outputXMLDoc(doc, data.getOutputStream());
			}
			catch (Throwable t)
			{
				LOG.error("Unable to export string resources", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else if ("Import".equalsIgnoreCase(type))
		{
			String payload = data.getParameters().getParameter("Payload");
			if (payload == null)
				ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");

			try
			{
				Document doc = XMLHandler.createDocument(payload);
				// Success is recorded only after save returns; a parse or save exception goes to
				// the handler below.
				com.sap.xmii.Illuminator.localization.StringResources resource = LocalizationManager.fromXML(doc);
				LocalizationManager.save(resource);

				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			}
			catch (Throwable t)
			{
				LOG.error("Unable to import string resources", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
	}
}
