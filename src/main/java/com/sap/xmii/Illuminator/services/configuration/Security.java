/*
 * Imports either a set of roles or a single user from an XML payload through UMEManager. The root
 * element name picks the path: a root named exactly Roles goes to createRolesFromXML, and any
 * other root goes to createUserFromXML. Messages returned by either call are copied into the
 * message store and followed by a localized completed-with-errors label. A null or empty list
 * gives the plain completed label instead.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Security implements IRequestProcessor
{
	private static final Logger LOG = new Logger(Security.class);

	/**
	 * Initialize and process the request.
	 * @param data Wrapper for HTTP request and response.
	 */
	public void processRequest(QueryData data)
	{
		IDataConsumer builder = (IDataConsumer) data.getBuilder();

		String payload = data.getParameters().getParameter("Payload");
		if (payload == null)
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");
		try
		{
			// The localizer is taken from the request's session and supplies the closing status
			// label.
			Localizer localizer = SessionHandler.getLocalizer(data.getRequest());
			List<String> messages = null;
			Document doc = XMLHandler.createDocument(payload);
			Element root = doc.getDocumentElement();
			LOG.debug("Root node name is " + root.getNodeName());
			// The comparison is case-sensitive, so a root named roles is handled as a user import.
			if (root.getNodeName().equals("Roles"))
			{
				LOG.debug("Recevied list of roles to import");
				messages = UMEManager.getInstance().createRolesFromXML(doc);
			}
			else
			{
				LOG.debug("Recevied a user to import");
				messages = UMEManager.getInstance().createUserFromXML(doc);
			}
			if (messages != null && messages.size() > 0)
			{
				for (String msg : messages)
					data.getMessageStore().addMessage(msg);
				data.getMessageStore().addMessage(localizer.getLabel("XMSG_COMPLETED_ERRORS"));
			}
			else
				data.getMessageStore().addMessage(localizer.getLabel("XMSG_COMPLETED"));
			builder.QueryBegin();
			builder.QueryComplete();
		}
		catch (Throwable t)
		{
			LOG.error("Unable to process request", t);
			ErrorHandler.handleError(this, t);
		}
	}
}
