package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * This class is used as the base for Procesor classes that know how to process the passed in request according to query type
 * 
 */
public abstract class Processor
{
	protected static final Logger LOG = new Logger(Processor.class, LogCategory.CONNECTOR);
	
	/**
	 * The PCo Connector
	 */
	private PCoConnector connector;
	
	/**
	 * Constructor
	 * @param parent The PCo Connector
	 */
	public Processor(PCoConnector parent)
	{
		connector = parent;
	}

	/**
	 * Gets the PCo Connector
	 * @return The PCo Connector
	 */
	public PCoConnector getConnector()
	{
		return connector;
	}
	
	/**
	 * Constructs and sends a request to the PCoManagementService web service
	 * @param data  the query data containing information supplied by the xMII server
	 */
	public abstract void processRequest(QueryData data);

    /**
     * Sends the response data back to the core of xMII
     * @param data  the query data containing information supplied by the xMII server
     * @param results  the stream of data from the response XML document as a result model
     */
	public abstract void processResponse(QueryData data, ResultModel results);
	
}
