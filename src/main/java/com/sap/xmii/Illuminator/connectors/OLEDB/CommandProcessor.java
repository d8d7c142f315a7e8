/*
 * Runs one free-form command over the whole requested time range. It takes the query text, appends
 * any query parameter, substitutes dates and query parameters through QueryParameterParser, and
 * sends the result with mode COMMAND to the UDC service through UDCQuery. Dates are stored in the
 * shared Parameters object first, so its formatted start and end strings are ready when the
 * substitution strings are built.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.connectors.IDBC.Parameters;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.HashMap;

public class CommandProcessor extends Processor
{
	private static final Logger LOG = new Logger(CommandProcessor.class, LogCategory.CONNECTOR);
	
	public CommandProcessor(OLEDB connector)
	{
		super(connector);
	}

	public void processRequest(QueryData data) 
	{
		//get the sql command
		Parameters parameters = connector.getDBParameters();
		String sQuery = parameters.getQuery();
		if(StringUtil.isNullOrEmpty(sQuery))
			throw new LHException("NO_QUERY_PARAM");


		//append query param (if there is any)
		String queryParam = parameters.getQueryParam();
		if(queryParam != null)
			sQuery = sQuery.concat(" " + queryParam);

		//ensure there is a leagl query
		sQuery = sQuery.trim();
		// Checked again after trimming: a blank query such as "   " with no appendix passes the
		// first check but is empty here.
		if(StringUtil.isNullOrEmpty(sQuery))
			throw new LHException("NO_QUERY_PARAM");

		//figure out the start & end dates
		long lStart = data.getQueryTimes().getStartTime();
		long lEnd = data.getQueryTimes().getEndTime();
		// Must run before getStartDate and getEndDate below, which read the strings this call
		// formats.
		parameters.setDateStrings(lStart, lEnd);
		
		//build date strings
		StringBuffer start = new StringBuffer();
		StringBuffer end   = new StringBuffer();
		start.append(parameters.DatePrefix);
		start.append(parameters.getStartDate());
		start.append(parameters.DatePostfix);
		end.append(parameters.DatePrefix);
		end.append(parameters.getEndDate());
		end.append(parameters.DatePostfix);
		
		//parse query parameters
		sQuery = QueryParameterParser.parse(sQuery, connector.getQueryParameters(), start.toString(), end.toString());
		
		//build execution context
		HashMap params = new HashMap();
		params.put("MODE", "COMMAND");
		params.put("QUERY", sQuery);
		// Epoch milliseconds become whole seconds by integer division, e.g. 90500 ms is sent as
		// "90".
		params.put("STARTDATE", String.valueOf(lStart / 1000));
		params.put("ENDDATE", String.valueOf(lEnd / 1000));

		//do query
		UDCQuery query = new UDCQuery(connector.getUDCParameters());
		query.doQuery(data, params);
	}

}
