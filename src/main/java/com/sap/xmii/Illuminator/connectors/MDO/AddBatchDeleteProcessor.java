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
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Delete query operation.
 */
public final class AddBatchDeleteProcessor extends Processor {

	/** key identifier for MDO in the query parameters */
	private static final String MDO_PARAM = "MDO";

	private MDOParameters parameters;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            associated connector
	 */
	public AddBatchDeleteProcessor(MDOConnector parent) {
		super(parent);
	}
	
	@Override
	public void processRequest(QueryData data) throws Exception {
		// Adds delete statements to a batch, one per time interval, without executing them; the
		// statement is stored back on the QueryData for the caller.
		User user = SessionHandler.getUser(data.getRequest());
		
		String mdoPath = data.getParameters().getParameter(MDO_PARAM);
		if (StringUtil.isNullOrEmpty(mdoPath)) {
			throw new LHException("NO_MDO_PARAM");
		}
		
		// A statement carried over from an earlier call is reused, so its parameters are cleared
		// before new ones are bound.
		PreparedStatement stmt = data.getStatement();
		if (stmt != null) {
			stmt.clearParameters();
		}
		
		RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
		MDOLogger logger = new MDOLogger(mdoDef);
	
		UniqueIdentifier.makeUniqueIdentifier();
		Connection connection = null;
		// Without a connection on the request a pooled connection is opened and closed here; a
		// supplied connection is switched to manual commit and left open for the caller.
		if (data.getConnection() == null) {
			connection = MDODataSource.getConnection();
		} else {
			// Use the connection passed in and set autocommit to false
			connection = data.getConnection();
			connection.setAutoCommit(false);
		}

		try {
			DBQuery dbQuery = new DBQuery(data.getParameters());
			// The connector's shared parameters object is modified in place with this MDO
			// definition and the date strings of each interval.
			this.parameters = (MDOParameters) this.getConnector().getParameters();
			parameters.setMDODef(mdoDef);
			long[][] timeArray = null;

			try { // convert the UNIX timestamp to a SQL date string

				long lbegin = data.getQueryTimes().getStartTime();
				long lend = data.getQueryTimes().getEndTime();

				// break the time intervals into 1 or more time pairs
				timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters.getIntervals());

			} catch (Exception e) {
				// If the times cannot be split, timeArray stays null unless handleError throws,
				// and the loop below would fail on it.
				ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
			}

			// Each iteration rebuilds the query from the dates of interval i and adds one batch
			// entry.
			for (int i = 0; i < parameters.getIntervals(); i++) {
				// convert the UNIX timestamp to a SQL date string
				parameters.setDateStrings(timeArray[i][0], timeArray[i][1], parameters.getDateFormat());

				// build and execute the query
				String sQuery = parameters.buildDelete();
				if (sQuery == null) {
					ErrorHandler.handleError(this, "INVALID_QUERY", parameters.getErrorMessage());
				}
				// Add the hidden parameters @SD and @ED to the query dbQuery
				dbQuery.add("Param", 32, parameters.isUseTypedParameters());
				
				// SD and ED come from the date strings just set for this interval.
				dbQuery.add("SD", getConnector().getParameters().getStartDate(), DBQueryParameterTypes.TIMESTAMP);
				dbQuery.add("ED", getConnector().getParameters().getEndDate(), DBQueryParameterTypes.TIMESTAMP);

				boolean success = false;
				try {
				if (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG, "Adding batch delete: " + sQuery);
				}
					
					stmt = dbQuery.addBatch(connection, stmt, sQuery);
					success = true;
					data.setStatement(stmt);
                	if (logger.isLevelActive(LogLevel.DEBUG)) {
                		logger.log(LogLevel.DEBUG, "Successful delete query batch: " + sQuery);
                	}
				} catch (SQLException ex) {
					String templateName = data.getParameters().getParameter("QueryTemplate");
					if (templateName != null) {
						LOG.error("Error processing delete batch for template " + templateName);
					}

					LOG.error("Error in delete batch: " + sQuery);				

					logger.log(LogLevel.ERROR, null, ex);
					// Errors are logged here and rethrown, so the finally block still closes the
					// result set.
					throw ex;
				} finally {
					dbQuery.closeResultSet();
				}
				
				if (success) {
					data.getMessageStore().addMessage("Add Batch Delete Query Successful");
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
				} else {
					ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
				}
			}
			// A connection opened here is closed below, so its batch is run now and not kept.
			if (data.getConnection() == null && stmt != null) {
				stmt.executeBatch();
				data.setStatement(null);
			}
		} 
		finally { //only close it if the data has no connection
			// Logs are written only when this method owns the connection.
			if (data.getConnection() == null) {
				MDODataSource.close(connection);
				MDOManager.writeLogs(logger);
			}
		}
	}

}
