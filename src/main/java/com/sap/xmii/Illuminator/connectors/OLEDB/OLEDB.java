/*
 * Connector that answers each request by handing it to a mode-specific Processor, which talks to a
 * UDC socket service through UDCQuery. doProcessRequest rebuilds the query parameters and both
 * parameter blobs for every request, and processors read them back through the protected getters,
 * so those fields must be set before a processor runs. getStatus judges health by issuing a
 * TableList request to this server through the local Illuminator servlet.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.connectors.IDBC.Parameters;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.servlet.ServletRunner;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class OLEDB extends AbstractConnector
{
	private static final Logger LOG = new Logger(OLEDB.class, LogCategory.CONNECTOR);
	
	/**
	 * Sent as the timeout parameter of the status request.
	 */
	private static final int STATUS_TIMEOUT = 10;

	private Parameters dbParameters;
	private com.sap.xmii.Illuminator.connectors.UDC.Parameters udcParameters;
	private QueryParameters	queryParams;	
	
	public String[] getQueryModes()
	{
		return ProcessorFactory.getModes();
	}
	
	public ConnectorStatus getStatus() 
	{
		String name = PropertiesUtil.getPropertyValue(getInitParams(), "Name");
		String type	= PropertiesUtil.getPropertyValue(getInitParams(), "ConnectorType");
		
		//make a request for a list of tables
		StringBuffer url = new StringBuffer();
		url.append(IllumWebUtil.getLocalHostURL());
		url.append(IllumWebUtil.getServletContext("Illuminator"));
		// For a connector named X the query string reads
		// ?Server=X&mode=TableList&timeout=10&Content-Type=text/xml.
		url.append("?Server=").append(name);
		url.append("&mode=TableList");
		url.append("&timeout=").append(STATUS_TIMEOUT);
		url.append("&Content-Type=text/xml");
		String sURL = url.toString();
		
		try
		{
			byte[]data = ServletRunner.run(sURL);
			
			Document doc = XMLUtil.parse(new StringReader(new String(data, "UTF-8")));
			Element rowset  = doc.getDocumentElement();
			Node child = rowset.getFirstChild();
			// A FatalError element as the first child of the returned root marks the server as
			// down; any other first child counts as up.
			if(child.getNodeName().equalsIgnoreCase("FatalError"))
				return new ConnectorStatus(name, type, false);
			else
				return new ConnectorStatus(name, type, true);
		}
		//if there is an error, server must be down
		catch(Throwable e)
		{
			LOG.error("Error while determining OLEDB server status", e);
			// Any Throwable, including a failed servlet call or unparsable XML, reports the server
			// as down instead of propagating.
			return new ConnectorStatus(name, type, false);
		}
	}
	
	protected QueryParameters getQueryParameters()
	{
		return queryParams;
	}

	protected Parameters getDBParameters()
	{
		return dbParameters;
	}

	protected com.sap.xmii.Illuminator.connectors.UDC.Parameters getUDCParameters()
	{
		return udcParameters;
	}

	public void doProcessRequest(QueryData data)
	{
		//get the query params
		queryParams = data.getQueryParams();

		//get the parameter blobs
		dbParameters = new Parameters(getInitParams(), data);
		udcParameters = new com.sap.xmii.Illuminator.connectors.UDC.Parameters(getInitParams(), data);

		//create processor
		String mode = dbParameters.getExecMode();
		// An unrecognised mode still yields a PassThroughProcessor; null comes only from a null
		// mode or a class that cannot be loaded or constructed.
		Processor processor = ProcessorFactory.createProcessor(mode, this);
		if(processor == null)
			throw new LHException("INVALID_EXECMODE_ERROR", mode);
		
		//process
		processor.processRequest(data);
	}

}
