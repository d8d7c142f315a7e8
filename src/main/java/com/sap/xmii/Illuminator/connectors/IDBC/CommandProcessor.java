/*
 * Runs one command statement with no result set on the caller's connection if the request carries
 * one, otherwise on the connector's own connection. It builds the query text, binds the parameter
 * and date tokens, and runs the statement through DBQuery. On success it records a message and
 * sends an empty QueryBegin/QueryComplete pair to the builder. On SQLException it logs the query
 * with its token values filled in and rethrows. A missing or blank query is reported through
 * ErrorHandler and is not run.
 */
package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.lhcommon.util.SimpleTokenReplacer;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public final class CommandProcessor extends Processor
{
	/**
	 * Constructor for a CommandProcessor
	 */
	public CommandProcessor(IDBC parent)
	{
		super( parent );
	}
	/*
	 * commandQueryRequest: this method will execute a general command query, which provides no resultset (no return values)
	 */
	@Override
	public void processRequest(final QueryData data) throws SQLException
	{
		boolean success = false;
		Connection connection = null;
		if (data.getConnection() != null)
		{
			connection = data.getConnection();
		} 
		else 
		{
			connection = getConnector().getConnection();
		}
		
		// A connection supplied with the request is a shared transaction, so autocommit is turned
		// off and the caller decides when to commit.
		if (data.getConnection() != null)
		{
			//turn off autocommit until its time to send the transactions
			connection.setAutoCommit(false);
		}

		DBQuery dbQuery = new DBQuery(data.getParameters());
		final Parameters parameters = this.getConnector().getParameters();
		String query = this.getConnector().getParameters().getQuery();
		if (query != null)
		{
			String queryParam = this.getConnector().getParameters().getQueryParam();
			if (queryParam != null)
			{
				query = query.concat(" " + queryParam);
			}
			// Trimming makes text that is only spaces fail the length check below, and removes the
			// padding left by appending an empty query parameter.
			query = query.trim();
			if (query.length() > 0)
			{
				final long lStart = data.getQueryTimes().getStartTime();
				final long lEnd = data.getQueryTimes().getEndTime();
			    // This must run before getStartDate and getEndDate are read below, because it sets
			    // the date strings for this request's time range.
			    this.getConnector().getParameters().setDateStrings(lStart, lEnd);

			    
				// do the query
				final StringBuffer start = new StringBuffer();
				final StringBuffer end = new StringBuffer();
				// Each date token is prefix, date and postfix joined; for example, with a quote
				// prefix and postfix the SD value becomes a quoted date literal.
				start.append(parameters.DatePrefix);
				start.append(parameters.getStartDate());
				start.append(parameters.DatePostfix);
				end.append(parameters.DatePrefix);
				end.append(parameters.getEndDate());
				end.append(parameters.DatePostfix);
				dbQuery.add("Param", 32, parameters
						.isUseTypedParameters());
				dbQuery.add("SD", start.toString());
				dbQuery.add("ED", end.toString());
				
				try 
				{
					//if we dont have a previous connection setting, we need to go back to autocommit=true
					if (data.getConnection() == null)
					{
						// A connection taken from the connector is not part of an outer
						// transaction, so autocommit is forced on and the update is committed at
						// once.
						connection.setAutoCommit(true);
					}
					
					dbQuery.executeUpdate(connection, query);
					success = true;
				}
				catch (SQLException ex)
				{
					String templateName = data.getParameters().getParameter("QueryTemplate");
					if (templateName != null)
					{
						LOG.error("Error processing command for template " + templateName);
					}
					String parsedQuery = query;
					// The token values are filled into a copy of the query only to make the log
					// message readable; the executed statement is not changed.
					Map<String, String> valueMap = dbQuery.getSimpleTokenValueMap();
					if (valueMap.size() > 0)
					{
						SimpleTokenReplacer replacer = new SimpleTokenReplacer(valueMap, false);
						parsedQuery = replacer.parse(parsedQuery);
					}
					LOG.error("Error in command: " + parsedQuery);
					throw ex;
				}
				finally
				{
					// Closing here frees DBQuery's resources on both the success path and the
					// rethrow path.
					dbQuery.close();
				}
				if (success) 
				{
					data.getMessageStore().addMessage("Command Query Successful");
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
				} 
				else 
				{
					ErrorHandler.handleError(this, "SQL_ERROR", query);
				}
			} 
			else 
			{
				ErrorHandler.handleError(this, "NO_QUERY_PARAM", null);
			}
		} 
		else 
		{
			ErrorHandler.handleError(this, "NO_QUERY_PARAM", null);
		}
	}
}
