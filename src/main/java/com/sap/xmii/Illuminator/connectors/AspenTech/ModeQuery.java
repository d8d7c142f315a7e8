package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * The Class ModeQuery.
 * 
 * This class retrieves the query modes of this connector type.
 */
public final class ModeQuery extends Query implements IRequestProcessor
{
	/**
	 * Instantiates a new ModeQuery.
	 * 
	 * @param connector the IP21 connector
	 */
	public ModeQuery(IP21 connector) {
		super(connector);
	}
    
	/**
	 * Processes this ModeQuery.
	 * 
	 * @param data the querydata queries
	 */
	@Override
	public void processRequest(QueryData data) {
		ListProcessor LP = new ListProcessor(data.getBuilder());
		try {
			LP.processData(QueryFactory.getModes(), "ModeName");
		} catch (Exception e) {
		}
	}
}
