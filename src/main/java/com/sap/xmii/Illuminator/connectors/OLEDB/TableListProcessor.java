/*
 * Asks the UDC service for a list of tables, sending mode TABLELIST and the database parameters'
 * mask through a UDCQuery.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.xmii.Illuminator.system.QueryData;

import java.util.HashMap;

public class TableListProcessor extends Processor
{
	public TableListProcessor(OLEDB connector)
	{
		super(connector);
	}

	public void processRequest(QueryData data) 
	{
		//create the mask
		String mask = connector.getDBParameters().getMask();

		//build execution context
		HashMap params = new HashMap();
		params.put("MODE", "TABLELIST");
		// A MASK value is always written into the request, empty when no mask is set.
		params.put("MASK", (mask == null) ? "" : mask);

		//do query
		UDCQuery query = new UDCQuery(connector.getUDCParameters());
		query.doQuery(data, params);
	}
}
