/*
 * Handles a server-permission request chosen by the Type parameter, which is compared without
 * regard to case. Export reads the map of server names to role lists from ServerPermissionManager,
 * turns it into an XML document and writes it to the response as text/xml. Import parses the
 * Payload parameter back into such a map and applies each entry only where match finds a server
 * known to ServerManager, logging the others at debug level. Any other Type, including a missing
 * one, is reported as an invalid parameter.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.ServerPermissionManager;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**Processes User Server Permissions requests*/
public class ServerPermissions implements IRequestProcessor
{
	private static final Logger LOG = new Logger(ServerPermissions.class);

	/**
	 * Initialize and process request.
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
				// Export and import use the same map shape, server name to role list, so an
				// exported document can be posted back as a Payload.
				Map<String, List<String>> permissions = ServerPermissionManager.getPermissionMap();
				Document doc = ServerPermissionManager.toXML(permissions);

				data.getResponse().setContentType("text/xml");
				XMLHandler.outputXMLDoc(doc, data.getOutputStream());
			}
			catch (Throwable t)
			{
				LOG.error("Unable to export server permission map", t);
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
				Map<String, List<String>> permissions = ServerPermissionManager.fromXML(doc);
				// Server names are fetched once before the loop, so each entry is checked against
				// the same list.
				String[] serverNames = ServerManager.getServerNames();
				for (Iterator<Map.Entry<String, List<String>>> i = permissions.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry<String, List<String>> entry = i.next();
					String name = entry.getKey();
					List<String> roles = entry.getValue();
					// The configured spelling is used, so a payload entry "plant1" against a
					// server named "Plant1" sets roles under "Plant1".
					String serverName = match(name, serverNames);
					if (serverName != null)
					{
						ServerPermissionManager.set(serverName, roles);
					}
					else
					{
						LOG.debug("Permissions for server " + name + " not set, server does not exist");
					}
				}
				// The success message is stored, and the builder is opened and closed with nothing
				// added in between.
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			}
			catch (Throwable t)
			{
				LOG.error("Unable to import server permission map", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
	}

	/**
	 * Scans the names in order and returns the first one equal to name when case is ignored, or
	 * null when none matches or the array is empty.
	 */
	private String match(String name, String[] names)
	{
		for (int i = 0; i < names.length; i++)
		{
			if (name.equalsIgnoreCase(names[i]))
				return names[i];
		}

		return null;
	}
}
