/*
 * Runs a query built by the database Parameters once per time slice. TimeUtil splits the requested
 * range into getIntervals() slices. For each slice, the slice's dates go into Parameters,
 * buildQuery assembles the query, and QueryParameterParser substitutes the date strings and query
 * parameters. UDCQuery then sends it with mode QUERY and a row count. Every slice uses a fresh
 * socket connection and feeds the same request builder.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.connectors.IDBC.Parameters;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.HashMap;

public class QueryProcessor extends Processor
{
	private static final Logger LOG = new Logger(QueryProcessor.class, LogCategory.CONNECTOR);
	
	public QueryProcessor(OLEDB connector)
	{
		super(connector);
	}

	public void processRequest(QueryData data) 
	{
		Parameters parameters = connector.getDBParameters();

		//build a set of time slices
		long[][] timeArray = null;
		try
		{
			//extract the dates
			long lbegin = data.getQueryTimes().getStartTime();
			long lend = data.getQueryTimes().getEndTime();
			// The loop below reads timeArray[i] for each i below getIntervals(), so the array must
			// have at least that many rows.
			timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters.getIntervals());
		}
		catch(Exception e)
		{
			throw new LHException("INVALID_DATE", e.getMessage());
		}
	
		//for each interval, build a query
		for(int i=0; i < parameters.getIntervals(); ++i)
		{
			//set the appropriate time interval in the parm blob
			parameters.setDateStrings(timeArray[i][0], timeArray[i][1]);

			//build the query (SetDateStrings is first set above)
			String sQuery = parameters.buildQuery();
			// A null from buildQuery is reported with the reason Parameters recorded in its error
			// message.
			if(sQuery == null)
				throw new LHException("INVALID_PARAMETERS_ERROR", parameters.getErrorMessage());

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
			params.put("MODE", "QUERY");
			params.put("QUERY", sQuery);
			params.put("ROWCOUNT", String.valueOf(parameters.getRowCount()));
			// Slice bounds go out in whole seconds, e.g. a slice starting at 90500 ms is sent as
			// "90".
			params.put("STARTDATE", String.valueOf(timeArray[i][0] / 1000));
			params.put("ENDDATE", String.valueOf(timeArray[i][1] / 1000));

			//do query
			UDCQuery query = new UDCQuery(connector.getUDCParameters());
			query.doQuery(data, params);
		}
	}

}
