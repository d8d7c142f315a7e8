/*
 * Connects the Illuminator query engine to PCo. Each request builds a fresh Parameters object,
 * gets a Processor for the requested mode from ProcessFactory and hands the request to it.
 * Processors read the current Parameters back through getParameters, so that field is per-request
 * state held on the connector. getStatus checks health by sending a ModeList request for this
 * connector's name through the local Illuminator servlet.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.servlet.ServletRunner;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements the connector for PCo
 * 
 */

public class PCoConnector extends AbstractConnector
{
	private static final Logger LOG = new Logger(PCoConnector.class,LogCategory.CONNECTOR);
	/**
	 * The timeout value placed in the status-check URL.
	 */
	private static final int STATUS_TIMEOUT = 30;
	private Parameters myParams;
	@Override
    public String [] getQueryModes()
	{
		return null;
	}

	@Override
    public ConnectorStatus getStatus()
    {
        String name = PropertiesUtil.getPropertyValue(getInitParams(), "Name");
        String type = PropertiesUtil.getPropertyValue(getInitParams(), "ConnectorType");

        StringBuffer url = new StringBuffer();
        url.append(IllumWebUtil.getLocalHostURL());
        url.append(IllumWebUtil.getServletContext("Illuminator"));
        url.append("?Server=").append(name);
        url.append("&mode=ModeList");
        // For a connector named MyServer the URL ends in
        // ?Server=MyServer&mode=ModeList&timeout=30&Content-Type=text/xml, after the local host
        // URL and servlet context.
        url.append("&timeout=").append(STATUS_TIMEOUT);
        url.append("&Content-Type=text/xml");

        String sURL = url.toString();
        ConnectorStatus cs = null;
        try
        {
            byte [] data = ServletRunner.run(sURL);
            Document doc = XMLUtil.parse(new StringReader(new String(data,"UTF-8")));
            Element rowset = doc.getDocumentElement();
            
            NodeList children = rowset.getElementsByTagName("FatalError");
            // Any FatalError element in the reply marks the connector as not running, with the
            // text Agent is Stopped; otherwise it is reported as running.
            if (children.getLength()>0)
            {
            	cs = new ConnectorStatus(name, type, false, "Agent is Stopped");
            }
            else
            {
            	cs = new ConnectorStatus(name, type, true);
            }
        }
        catch (Throwable e)
        {
                // Any Throwable from running the request or parsing the reply gives a not-running
                // status with no message.
                cs = new ConnectorStatus(name, type, false);
        }

        return cs;
    }
    
    public Parameters getParameters()
    {
    	return myParams;
    }
    
	@Override
	protected void doProcessRequest(QueryData data) throws Exception
	{
		LOG.info("Entering doProcessRequest - PCoConnector");
		
		// Must be assigned before the processor runs, because processors get their parameters
		// through getParameters.
		myParams = new Parameters(getInitParams(),data);
		String mode= myParams.getExecMode();
		Processor process = ProcessFactory.createProcessor(mode,this);
		
		// An unknown mode gets no processor and is rejected with INVALID_EXECMODE_ERROR before any
		// processing.
		if (process == null)
        {
            LOG.error("Invalid mode (" + mode + ") used with PCo Connector");
            throw new LHException("INVALID_EXECMODE_ERROR", mode);
        }

		// A cached request has its cache time set to the current time before it is processed.
		if (data.isCached())
         {
             data.setCachedTime(System.currentTimeMillis());
        }

		process.processRequest(data);
	}
}
