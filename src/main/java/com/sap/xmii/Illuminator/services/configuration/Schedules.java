/*
 * Exports all schedules as one XML document or imports schedules from a posted XML payload,
 * depending on the Type parameter. Export lists the schedules through ScheduleManager and streams
 * their XML form as text/xml. Import parses Payload into Schedule objects and applies each one to
 * ScheduleManager, recording the requesting user with every change.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.ScheduleManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import org.w3c.dom.Document;

/**Processes schedule configuration requests*/
public class Schedules implements IRequestProcessor
{
	private static final Logger LOG = new Logger(Schedules.class);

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
				Schedule[] schedules = ScheduleManager.list();
				Document doc = ScheduleManager.toXML(schedules);

				data.getResponse().setContentType("text/xml");
				XMLHandler.outputXMLDoc(doc, data.getOutputStream());
			}
			catch (Throwable t)
			{
				LOG.error("Unable to export schedules", t);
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
				Schedule[] schedules = ScheduleManager.fromXML(doc);
				for (int i = 0; i < schedules.length; i++)
				{
					// Each imported schedule is looked up by name: an unknown name is added and an
					// existing one is updated, so importing the same document twice updates the
					// schedules rather than adding second copies.
					Schedule schedule = ScheduleManager.get(schedules[i].getName());
					if (schedule == null)
						ScheduleManager.add(schedules[i], SessionHandler.getUsername(data.getRequest()));
					else
						ScheduleManager.update(schedules[i], SessionHandler.getUsername(data.getRequest()));
				}
				// Success is recorded only after every schedule has been applied; an exception
				// partway through leaves the schedules handled before it already added or updated.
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
		else
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
	}
}
