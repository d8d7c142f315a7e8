/*
 * Exports or imports system properties as XML, depending on the Type parameter. Export reads the
 * current SystemProperties from SystemPropertyManager and streams their XML form as text/xml.
 * Import parses Payload into a SystemProperties object and saves it. Export and parsing use static
 * calls, but saving goes through getInstance.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.system.Logger;

import org.w3c.dom.Document;

/**Processes system properties configuration requests*/
public class SysProps implements IRequestProcessor
{
	private static final Logger LOG = new Logger(SysProps.class);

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
			try
			{
				SystemProperties props = SystemPropertyManager.getSystemProperties();
				Document doc = SystemPropertyManager.toXML(props);

				data.getResponse().setContentType("text/xml");
				XMLHandler.outputXMLDoc(doc, data.getOutputStream());
			}
			catch (Throwable t)
			{
				LOG.error("Unable to export system properties", t);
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
				SystemProperties props = SystemPropertyManager.fromXML(doc);
				// The debug check avoids building the string from props when debug logging is off;
				// the logged text is whatever props' toString yields.
				if (LOG.isDebugEnabled())
					LOG.debug("Imported property values " + props);
					
				// The save runs before the success message, so a failing save leaves no Successful
				// message and goes to the handler below.
				SystemPropertyManager.getInstance().save(props);
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			}
			catch (Throwable t)
			{
				LOG.error("Unable to import system properties", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
	}
}
