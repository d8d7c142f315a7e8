/*
 * Imports a system permission map from XML and migrates it through SystemPermissionMigrator; no
 * export is offered. Payload is parsed into a map from string keys to string lists, and that map
 * is passed to migrate in a single call. Only the Import type is accepted, and any other value,
 * including Export or a missing Type, is reported as an invalid Type parameter.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.migration.SystemPermissionMigrator;
import com.sap.xmii.system.Logger;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**Processes system permission import requests. Used to migrate system permissions to user groups*/
public class SystemPermissions implements IRequestProcessor
{
	private static final Logger LOG = new Logger(SystemPermissions.class);

	/**
	 * Initialize and process the request.
	 * @param data Wrapper for HTTP request and response.
	 */
	public void processRequest(QueryData data)
	{
		String type = data.getParameters().getParameter("Type");
		IDataConsumer builder = (IDataConsumer) data.getBuilder();

	 if ("Import".equalsIgnoreCase(type))
		{
			String payload = data.getParameters().getParameter("Payload");
			if (payload == null)
				ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");

			try
			{
				Document doc = XMLHandler.createDocument(payload);
				Map<String, List<String>> roles = SystemPermissionMigrator.fromXML(doc);
				// Success is reported only once migrate returns; any exception from parsing or
				// migration is logged and passed to ErrorHandler instead.
				SystemPermissionMigrator.migrate(roles);

				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			}
			catch (Throwable t)
			{
				LOG.error("Unable to import system permission map", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
	}
}
