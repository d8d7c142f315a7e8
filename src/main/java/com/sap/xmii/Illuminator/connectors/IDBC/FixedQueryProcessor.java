package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * FixedQueryProcessor will handle an arbitrary set of values returned from a
 * RDBMS.
 */
public final class FixedQueryProcessor extends Processor
{
	/**
	 * Constructor for a FixedQueryProcessor
	 */
	public FixedQueryProcessor(IDBC parent)
	{
		super(parent);
	}

	@Override
	public void processRequest(final QueryData data) throws SQLException
	{
		Connection connection = null;
		if (data.getConnection() != null)
		{
			connection = data.getConnection();
			connection.setAutoCommit(false);
		} 
		else 
		{
			connection = this.getConnector().getConnection();
		}
		DBQuery dbQuery = new DBQuery(data.getParameters());
		final Parameters parameters = this.getConnector().getParameters();
		long times[][] = null;
		// split the requested time range into intervals
		try
		{
			final long lbegin = data.getQueryTimes().getStartTime();
			final long lend = data.getQueryTimes().getEndTime();
			times = TimeUtil.getTimeIntervals(lbegin, lend, parameters.getIntervals());
		}
		catch (final Exception e)
		{
			ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
		}
		
		// check to see if we want to use automatic parameter typing
		// if "AutoTypeParameters" property is missing or is any value that cannot be converted to a
		// Boolean of True, then evaluate as a False Boolean.
		boolean bAutoTypeParameters = false;
		String autoTypeParameters = data.getParameters().getParameter("AutoTypeParameters");
		if (!StringUtil.isNullOrEmpty(autoTypeParameters)) 
		{
			try
			{
				bAutoTypeParameters = ConversionUtil.stringToBoolean(autoTypeParameters);
			} 
			catch (DataConversionException e)
			{
				bAutoTypeParameters = false;
			}
		}
		final int n = parameters.getIntervals();
		for (int i = 0; i < n; i++)
		{
			parameters.setDateStrings(times[i][0], times[i][1]);
			String query = parameters.getQuery();
			if (query != null)
			{
				String queryParam = parameters.getQueryParam();
				if (queryParam != null)
				{
					query = query.concat(" " + queryParam);
				}
				// do the query
				final StringBuffer start = new StringBuffer();
				final StringBuffer end = new StringBuffer();
				start.append(parameters.DatePrefix);
				start.append(parameters.getStartDate());
				start.append(parameters.DatePostfix);
				end.append(parameters.DatePrefix);
				end.append(parameters.getEndDate());
				end.append(parameters.DatePostfix);
				// with automatic typing the parameters are typed automatically,
				// otherwise the configured typed parameter setting is used
				if (bAutoTypeParameters) 
				{
					dbQuery.add("Param", 32, true);
					dbQuery.add("SD", start.toString(), null);
					dbQuery.add("ED", end.toString(), null);
				} 
				else 
				{
					dbQuery.add("Param", 32, parameters.isUseTypedParameters());
					dbQuery.add("SD", start.toString());
					dbQuery.add("ED", end.toString());
				}
				//if we are here, we are
				//1. executing a fixedquerytemplate command
				//2. executing a fixedquery command
				
				try 
				{
					//if we dont have a previous connection setting, we need to go back to autocommit=true
					if (data.getConnection() == null)
					{
						connection.setAutoCommit(true);
					}
					
					// execute update, we distinguish here for the fixedquerytemplate query mode
					// only then will we return resultset data
					
					boolean success = false;
					if (parameters.getExecMode().equalsIgnoreCase("FixedQuery")) 
					{
						success = dbQuery.executeQuery(connection, query, parameters.getRowCount(), bAutoTypeParameters, data, getConnector().getParameters().getRowCount(), getConnector().getParameters().getTop(), getConnector().getParameters().getOffset(), parameters.shouldSetMaxRows());
					}
					else 
					{
						success = dbQuery.executeWithOutput(connection, query, parameters.getRowCount(), bAutoTypeParameters, data, getConnector().getParameters().getRowCount(), getConnector().getParameters().getTop(), getConnector().getParameters().getOffset(), parameters.shouldSetMaxRows());
					}
					if (!success)
					{
						LOG.warn("fixed query execution had no result sets: " + query);
					}
				}
				catch (SQLException ex)
				{
					String templateName = data.getParameters().getParameter("QueryTemplate");
					if (templateName != null)
					{
						LOG.error("Error processing fixed query for template " + templateName);
					}
					String parsedQuery = QueryParameterParser.parse(query, this.getConnector()
							.getQueryParameters(), start.toString(), end.toString());
					LOG.error("Error in fixed query: " + parsedQuery);
					throw ex;
				} 
				finally 
				{
					dbQuery.close();
				}
			} 
			else 
			{
				ErrorHandler.handleError(this, "NO_QUERY_PARAM", null);
			}
		}
	}
}
