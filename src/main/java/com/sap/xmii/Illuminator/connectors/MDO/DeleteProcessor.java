/*
 * Runs MDO delete statements immediately, one per time interval. processRequest loads the
 * definition for the requesting user and uses the request's connection or one from the MDO data
 * source. For each interval it has the connector's shared MDOParameters build the DELETE text,
 * binds the start and end dates on a DBQuery and calls executeUpdate. Each success is recorded in
 * the request's message store. A connection this method opened is closed, and the MDO logs
 * written, in the outer finally block.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class can perform delete operations on the database.
 *
 */

public final class DeleteProcessor extends Processor
{
	
	// Processor constants.
	private static final String MDO_PARAM = "MDO";
	
	// Parameter values for the current query.
	private MDOParameters parameters;
	
	/**
	 * Constructs a new <code>DeleteProcessor</code> object.
	 * @param parent The parent <code>MDOConnector</code> object.
	 */
	
	public DeleteProcessor(MDOConnector parent)
	{		
		super(parent);
	}
	
	/**
	 * Processes the delete query.
	 * @param data The <code>QueryData</code> object containing the parameters to be used in this query.
	 * @throws Exception If an error occurs in the query.
	 */
	
	public void processRequest(QueryData data) throws Exception
	{
		User user = SessionHandler.getUser(data.getRequest());
		String mdoPath = data.getParameters().getParameter(MDO_PARAM);
		
		// Without an MDO path the request fails before a definition is loaded or a connection is
		// taken.
		if (StringUtil.isNullOrEmpty(mdoPath))
			throw new LHException("NO_MDO_PARAM");
		
		RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
		MDOLogger logger = new MDOLogger(mdoDef);
		UniqueIdentifier.makeUniqueIdentifier();
		
		Connection connection = null;
		// A supplied connection is set to manual commit and left open for its owner; this method
		// never commits it.
		if (data.getConnection()==null) {
			connection = MDODataSource.getConnection();
		} else {
			connection = data.getConnection();
			connection.setAutoCommit(false);		
		}
		
		try
		{
			DBQuery dbQuery = new DBQuery(data.getParameters());
			// The connector's shared parameters need the definition set before the per-interval
			// setDateStrings and buildDelete calls.
			parameters = (MDOParameters)getConnector().getParameters();
			parameters.setMDODef(mdoDef);
			long[][] timeArray = null;
			try
			{
				//Get intervals
				long lbegin = data.getQueryTimes().getStartTime();
				long lend = data.getQueryTimes().getEndTime();
				// Interval i runs from timeArray[i][0] to timeArray[i][1]; a failure here is
				// reported as INVALID_DATE.
				timeArray = TimeUtil.getTimeIntervals(lbegin,lend,parameters.getIntervals());
			}
			catch (Exception e)
			{
				ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
			}
			for (int i=0;i<parameters.getIntervals();i++)
			{
				//Process intervals
				parameters.setDateStrings(timeArray[i][0], timeArray[i][1], parameters.getDateFormat());
				// A null query means the parameters could not form a delete and is reported with
				// their error message.
				String sQuery = parameters.buildDelete();
				if (sQuery == null)
					ErrorHandler.handleError(this, "INVALID_QUERY", parameters.getErrorMessage());
				
				// Build dbquery
				dbQuery.add("Param", 32, parameters.isUseTypedParameters());				
				// The SD and ED placeholders are bound as timestamps from the connector's start
				// and end dates.
				dbQuery.add("SD", getConnector().getParameters().getStartDate(), DBQueryParameterTypes.TIMESTAMP);
				dbQuery.add("ED", getConnector().getParameters().getEndDate(), DBQueryParameterTypes.TIMESTAMP);
				
				int count = 0;
				try
				{
					if (logger.isLevelActive(LogLevel.DEBUG))
						logger.log(LogLevel.DEBUG, "Attempting delete query: " + sQuery);
					
					// executeUpdate returns the affected row count, which the debug log reports.
					count = dbQuery.executeUpdate(connection, sQuery);
					
					if (logger.isLevelActive(LogLevel.DEBUG))
						logger.log(LogLevel.DEBUG, "Successful delete query: " + sQuery + ", " + count + " rows deleted");
				}
				catch (SQLException ex)
				{
					// The template name, if any, and the SQL are logged before the exception is
					// rethrown; dbQuery is still closed.
					String templateName = data.getParameters().getParameter("QueryTemplate");
					if (templateName!=null)
						LOG.error("Error processing command for template " + templateName);
					
					LOG.error("Error in command: " + sQuery);
					logger.log(LogLevel.ERROR, null, ex);
					throw ex;
				}
				finally
				{
					dbQuery.close();
				}
				
				//record the outcome in the request message store
				if (count >= 0)
				{
					// Any non-negative count counts as success, so a delete matching 0 rows still
					// adds this message and an empty query result.
					data.getMessageStore().addMessage("Command Query Successful");
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
				}
				else
					ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
			}
		}
		finally
		{
			// Only a connection taken from the data source is closed here.
			if (data.getConnection() == null)
			{
				MDODataSource.close(connection);
				MDOManager.writeLogs(logger);
			}			
		}
	}
}
