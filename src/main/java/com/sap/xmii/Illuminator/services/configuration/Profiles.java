/*
 * Exports or imports a single named profile as XML, and a subclass supplies the profile kind
 * through getProfileType. The Name parameter is checked before either operation. Export loads the
 * profile document from ProfileManager and streams it as text/xml. Import parses Payload, passes
 * the name through ProfileMigrator.checkName and saves the document under the returned name along
 * with the requesting user. A Type other than Export or Import is reported as an invalid
 * parameter.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.migration.ProfileMigrator;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import org.w3c.dom.Document;

/**Abstract class for profile import and export requests*/
public abstract class Profiles
{
	private static final Logger LOG = new Logger(Profiles.class);

	/**
	 * Returns the type of profile handled by this processor.
	 * @return profile type
	 */
	protected abstract String getProfileType();

	public void processRequest(QueryData data)
	{
		String type = data.getParameters().getParameter("Type");
		IDataConsumer builder = (IDataConsumer) data.getBuilder();

		String name = data.getParameters().getParameter("Name");
		if (name == null)
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Name");

		if ("Export".equalsIgnoreCase(type))
		{
			try
			{
				Document doc = ProfileManager.getProfile(name, getProfileType());
				data.getResponse().setContentType("text/xml");
				XMLHandler.outputXMLDoc(doc, data.getOutputStream());
			}
			catch (Throwable t)
			{
				LOG.error("Unable to export profile", t);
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
				// The profile is saved under whatever checkName returns, which can differ from the
				// Name parameter; getProfileType is called again for each use.
				name = ProfileMigrator.checkName(name, getProfileType());
				ProfileManager.saveProfile(name, getProfileType(), doc, SessionHandler.getUsername(data.getRequest()));
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			}
			catch (Throwable t)
			{
				LOG.error("Unable to import profile", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
	}
}
