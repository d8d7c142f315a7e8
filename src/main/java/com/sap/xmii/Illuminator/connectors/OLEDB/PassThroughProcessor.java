/*
 * Forwards the caller's request properties to the UDC service, adding the query's start and end
 * times in seconds; the factory uses it for any mode it does not recognise.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PassThroughProcessor extends Processor
{
	public PassThroughProcessor(OLEDB connector)
	{
		super(connector);
	}

	public void processRequest(QueryData data) 
	{
		//preserve the request parameters (uppercase the keys)
		HashMap params = new HashMap();
		Iterator i = data.getParameters().getRequestProperties().entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			// The English locale keeps casing independent of the server default; keys differing
			// only in case collapse to one entry, the later one winning.
			params.put(((String)entry.getKey()).toUpperCase(Locale.ENGLISH), entry.getValue());
		}
		
		//append Start / End date to exec params
		QueryTimes qtimes = data.getQueryTimes();
		// Put after the copy, so these replace any STARTDATE or ENDDATE sent in the request.
		params.put("STARTDATE", String.valueOf(qtimes.getStartTime() / 1000));
		params.put("ENDDATE", String.valueOf(qtimes.getEndTime() / 1000));

		//do query
		UDCQuery query = new UDCQuery(connector.getUDCParameters());
		query.doQuery(data, params);
	}
}
