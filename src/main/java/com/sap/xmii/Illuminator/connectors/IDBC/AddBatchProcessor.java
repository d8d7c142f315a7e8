package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.lhcommon.util.SimpleTokenReplacer;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * AddBatchProcessor collects query statements as a batch, to be executed at the end
 * of the connection
 */
public final class AddBatchProcessor extends Processor
{
	/**
	 * Constructor for an AddBatchProcessor
	 */
	public AddBatchProcessor(IDBC parent)
	{
		super( parent );
	}
	/*
	 * addBatchQueryRequest: this method will insert the query into a statement buffer for dispatch 
	 */
	@Override
	public void processRequest(final QueryData data) throws SQLException
	{
		boolean success = false;
		Connection connection = null;
		if (data.getConnection() != null)
		{
			connection = data.getConnection();
			//turn off autocommit until its time to send the transactions
			connection.setAutoCommit(false);
			PreparedStatement stmt = data.getStatement();
			//clear parameters on last prepared statement if it exists
			if (stmt != null)
			{
				stmt.clearParameters();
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
				query = query.trim();
				if (query.length() > 0)
				{
					final long lStart = data.getQueryTimes().getStartTime();
					final long lEnd = data.getQueryTimes().getEndTime();
				    this.getConnector().getParameters().setDateStrings(lStart, lEnd);
					
				    final StringBuffer start = new StringBuffer();
					final StringBuffer end = new StringBuffer();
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
							connection.setAutoCommit(true);
						}
						
						stmt = dbQuery.addBatch(connection, stmt, query );
						//update querydata with the current statement object
						data.setStatement(stmt);
						success = true;
					}
					catch (SQLException ex)
					{
						String templateName = data.getParameters().getParameter("QueryTemplate");
						if (templateName != null)
						{
							LOG.error("Error processing addBatch command for template " + templateName);
						}
						String parsedQuery = query;
						Map<String, String> valueMap = dbQuery.getSimpleTokenValueMap();
						if (valueMap.size() > 0)
						{
							SimpleTokenReplacer replacer = new SimpleTokenReplacer(valueMap, false);
							parsedQuery = replacer.parse(parsedQuery);
						}
						LOG.error("Error in addBatch command: " + parsedQuery);
						throw ex;
					} 
					finally 
					{
						dbQuery.closeResultSet();
					}
					if (success) 
					{
						data.getMessageStore().addMessage("Add Batch Query Successful");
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
		else 
		{
			throw new SQLException("No connection found, connection must be defined for an AddBatch call");
		}
	}
}
