/*
 * Exports or imports one named simulator as XML, chosen by the Type parameter compared without
 * regard to case. The Name parameter is checked before either branch because both use it. Export
 * loads the simulator through SimulatorManager, turns it into a document and writes it as
 * text/xml. Import parses Payload, builds a simulator from it together with the request's Name,
 * and saves it. Other Type values are reported as invalid.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.simulator.Simulator;
import com.sap.xmii.Illuminator.simulator.SimulatorManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import org.w3c.dom.Document;

/**Processes simulator specific configuration requests*/
public class Simulators implements IRequestProcessor
{
	private static final Logger LOG = new Logger(DataServers.class);

	/**
	 * Initialize and process the request.
	 * @param data Wrapper for HTTP request and response.
	 */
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
				Document doc = SimulatorManager.toXML(SimulatorManager.get(name, false));
				data.getResponse().setContentType("text/xml");
				XMLHandler.outputXMLDoc(doc, data.getOutputStream());
			}
			catch (Throwable t)
			{
				LOG.error("Unable to export data servers", t);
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
				// The request's Name is passed to fromXML along with the document.
				Simulator simulator = SimulatorManager.fromXML(doc, name);
				// Saving happens only after parsing and building succeed; a failure in either goes
				// to the catch block and nothing is saved.
				SimulatorManager.save(simulator);

				// Success is reported through the message store, and the builder is opened and
				// closed with no content in between.
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			}
			catch (Throwable t)
			{
				LOG.error("Unable to import data servers", t);
				ErrorHandler.handleError(this, t);
			}
		}
		else
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
	}
}
