package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class adds update queries on user defined MDOs to a batch.
 *
 */

public final class AddBatchUpdateProcessor extends Processor
{
	
	// Processor constants.
	private static final String MDO_PARAM = "MDO";
	
	// Parameter values for the current query.
	private MDOParameters parameters;
	
	/**
	 * Constructs a new <code>AddBatchUpdateProcessor</code> object.
	 * @param parent The parent <code>MDOConnector</code> object.
	 */
	
	public AddBatchUpdateProcessor(MDOConnector parent)
	{		
		super(parent);
	}

	/**
	 * Processes a batch update query.
	 * @param data The <code>QueryData</code> object containing the parameters to be used in this query.
	 * @throws Exception If an error occurs in the query.
	 */
	
	public void processRequest(QueryData data) throws Exception
	{
		String mdoPath = data.getParameters().getParameter(MDO_PARAM);
		
		if (StringUtil.isNullOrEmpty(mdoPath))
			throw new LHException("NO_MDO_PARAM");
		
		// A statement left from an earlier call is reused, so its old bind values are cleared
		// before new ones are set.
		PreparedStatement stmt = data.getStatement();
		if (stmt!=null)
			stmt.clearParameters();
		
		User user = SessionHandler.getUser(data.getRequest());
		RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
		MDOLogger logger = new MDOLogger(mdoDef);
		Connection connection = null;
		// A connection supplied by the caller is shared and its autocommit is switched off so the
		// batch runs in the caller's transaction; only a connection opened here is closed in the
		// finally block.
		if (data.getConnection() == null)
		{
			connection = MDODataSource.getConnection();
		}
		else
		{
			connection = data.getConnection();
			connection.setAutoCommit(false);
		}
		
		try
		{
			DBQuery dbQuery = new DBQuery(data.getParameters(), true);
			parameters = (MDOParameters)getConnector().getParameters();
			parameters.setMDODef(mdoDef);
			// If the interval split fails, the error is passed to the handler and timeArray stays
			// null, so the loop below depends on handleError not returning.
			long[][] timeArray = null;
			try
			{
				//Get intervals
				long lbegin = data.getQueryTimes().getStartTime();
				long lend = data.getQueryTimes().getEndTime();
				timeArray = TimeUtil.getTimeIntervals(lbegin,lend,parameters.getIntervals());
			}
			catch (Exception e)
			{
				ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
			}
			boolean useTypedParameters=parameters.isUseTypedParameters();
			// When typed parameters are off, their types are taken from the MDO definition before
			// any query is built.
			if (!useTypedParameters) {
				updateTypedParametersFromDefinition(mdoDef, parameters.getAttributeNameValues(), parameters, data);
			}
			for (int i=0;i<parameters.getIntervals();i++)
			{
				//Process intervals
				parameters.setDateStrings(timeArray[i][0], timeArray[i][1], parameters.getDateFormat());
				String sQuery = parameters.buildUpdate();
				if (sQuery == null)
					ErrorHandler.handleError(this, "INVALID_QUERY", parameters.getErrorMessage());
				
				// Build dbquery
				dbQuery.add("Param", 32, true);
				
				dbQuery.add("SD", getConnector().getParameters().getStartDate(), DBQueryParameterTypes.TIMESTAMP);
				dbQuery.add("ED", getConnector().getParameters().getEndDate(), DBQueryParameterTypes.TIMESTAMP);
				
				boolean success = false;
				try
				{
					List<String> attributes = parameters.getAttributeNameParams();
					
					// Placeholder numbers are the slots of the attribute names, as in buildUpdate,
					// so AttributeValue.2 goes with AttributeName.2.
					int idx = 1;
					for (String attr : attributes)
					{
						if (StringUtil.isNullOrEmpty(attr))
							throw new LHException("INVALID_ATTRIBUTE_IN_MDO");
						
						MDOAttribute atrib = mdoDef.getAttribute(attr);
						
						if (atrib == null)
							throw new LHException("INVALID_ATTRIBUTE_IN_MDO");
						
						// Only custom attributes may be written by a batch update; any other
						// attribute stops the whole request.
						if (!atrib.isCustom())
							throw new LHException("NON_CUSTOM_MDO_ATTRIBUTE", attr);
						
						dbQuery.add(attr, atrib.getMappedFieldName());
						while (StringUtil.isNullOrEmpty(data.getParameters().getParameter("AttributeName." + idx)))
							idx++;
						dbQuery.add("AttributeValue." + idx, DBQueryParameterTypes.lookup(atrib.getType().getName()));
						idx++;
					}
					
					// The execution stamp uses the request's raw DateFormat pattern, so it comes
					// out in the same text form as the other timestamp parameters.
					DateFormat f = new SimpleDateFormat(data.getParameters().getRawParameter("DateFormat"));
					Date d = new Date(System.currentTimeMillis());
					dbQuery.add("LASTQUERYEXECUTION", f.format(d), DBQueryParameterTypes.TIMESTAMP);
					dbQuery.add("LASTQUERYEXECUTIONBY", user.getName(), DBQueryParameterTypes.STRING);
					
					if (logger.isLevelActive(LogLevel.DEBUG))
						logger.log(LogLevel.DEBUG, "Attempting batch update query: " + sQuery);
					
					// addBatch may hand back a new statement; it is stored in data so the next
					// request adds to the same batch on a caller's connection.
					stmt = dbQuery.addBatch(connection, stmt, sQuery);
					
					// success is set only after addBatch returns, so a failure before this point
					// never reaches the success message.
					success = true;
					data.setStatement(stmt);
					
					if (logger.isLevelActive(LogLevel.DEBUG))
						logger.log(LogLevel.DEBUG, "Successful batch update query: " + sQuery);
				}
				catch (SQLException ex)
				{
					String templateName = data.getParameters().getParameter("QueryTemplate");
					if (templateName!=null)
						LOG.error("Error processing batch update for template " + templateName);
					
					LOG.error("Error in batch update: " + sQuery);
					logger.log(LogLevel.ERROR, null, ex);
					// The SQL error is logged here and then rethrown, so the code after the
					// finally block does not run for it.
					throw ex;
				}
				finally
				{
					dbQuery.close();
				}
				
				//record the outcome in the request message store
				if (success)
				{
					data.getMessageStore().addMessage("Add Batch Update Query Successful");
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
				}
				else
					ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
			}
			// A connection opened here is closed below, so its batch is run now and not kept.
			if (data.getConnection() == null && stmt != null)
			{
				stmt.executeBatch();
				data.setStatement(null);
			}
		}
		finally
		{
			// Logs are written only when this call opened the connection; with a caller's
			// connection, the caller keeps ownership.
			if (data.getConnection() == null)
			{
				MDODataSource.close(connection);
				MDOManager.writeLogs(logger);
			}			
		}		
	}
}
