/*
 * Adds one parameterized insert per time interval to a JDBC batch for a custom MDO, filling each
 * attribute from the request values, a truncated request value or the attribute's default. The
 * prepared statement is carried between calls through QueryData: it is cleared when reused and
 * stored back after each addBatch. With a caller-supplied connection, autocommit is turned off and
 * the batch is left unexecuted; otherwise the batch is executed here, then the connection is
 * closed and the MDO logs are written.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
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
import java.util.Map;

public final class AddBatchInsertProcessor extends Processor {
	
	/** key identifier for MDO in the query parameters */
	private static final String MDO_PARAM = "MDO";
	
	private MDOParameters parameters;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            associated connector
	 */
	public AddBatchInsertProcessor(MDOConnector parent) {
		super(parent);
	}

	@Override
	public void processRequest(QueryData data) throws Exception {
		// Becomes true once any attribute value in any interval is cut, which swaps the success
		// message.
		boolean isTruncated = false;
		String mdoPath = data.getParameters().getParameter(MDO_PARAM);
		if (StringUtil.isNullOrEmpty(mdoPath)) {
			throw new LHException("NO_MDO_PARAM");
		}
		
		PreparedStatement stmt = data.getStatement();
		// A statement left by an earlier call is reused, and its old bindings are cleared so they
		// don't leak into the new batch entry.
		if (stmt != null) {
			stmt.clearParameters();
		}

		User user = SessionHandler.getUser(data.getRequest());
		RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
				
		// Only MDOs with no data provider are accepted here.
		if (!StringUtil.isNullOrEmpty(mdoDef.getDataProvider())) {
			throw new LHException("NON_CUSTOM_MDO");
		}
		
		MDOLogger logger = new MDOLogger(mdoDef);
		
		List<MDOAttribute> attributes = mdoDef.getAttributes();
		
		Connection connection = null;
		if (data.getConnection() == null) {
			connection = MDODataSource.getConnection();
		} else {
			// Use the connection passed in and set autocommit to false
			connection = data.getConnection();
			// This method never commits, so with autocommit off, committing is up to whoever
			// supplied the connection.
			connection.setAutoCommit(false);
		}
				
		try {
			DBQuery dbQuery = new DBQuery(data.getParameters(), true);
			this.parameters = (MDOParameters) this.getConnector().getParameters();
			parameters.setMDODef(mdoDef);
			long[][] timeArray = null;
			
			try {  // convert the UNIX timestamp to a SQL date string
				long lbegin = data.getQueryTimes().getStartTime();
				long lend = data.getQueryTimes().getEndTime();
				
				// break the time intervals into 1 or more time pairs
				timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters.getIntervals());				
				
			} catch (Exception e) {
				ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
			}
			
			boolean useTypedParameters = parameters.isUseTypedParameters();
			
			// This format, taken from the raw DateFormat parameter, is used only for the
			// LASTQUERYEXECUTION value.
			DateFormat queryFormat = new SimpleDateFormat(data.getParameters().getRawParameter("DateFormat"));
			// Default values of CALENDAR attributes are parsed with this pattern and then
			// reformatted to the parameters' date format.
			DateFormat xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");		
			Map<String, String> paramValues = parameters.getAttributeNameValues();	
						
			// if the query was not parameterized in the query definition
			if (!useTypedParameters) {
				// update the parameter types in the DBQueryDefinition with the types in the attributes			
				updateTypedParametersFromDefinition(mdoDef, paramValues, parameters, data);
			}
						
			int n = parameters.getIntervals();
						
			// Each iteration reads timeArray[i], so the interval split must yield at least n
			// pairs.
			for (int i = 0; i < n; i++) {		
				// convert the UNIX timestamp to a SQL date string
				parameters.setDateStrings(timeArray[i][0], timeArray[i][1], parameters.getDateFormat());	
				// build and execute the query
				String sQuery = parameters.buildInsert();				
				if (sQuery == null) {
					ErrorHandler.handleError(this, "INVALID_QUERY", parameters.getErrorMessage());
				}								
				// Add the hidden parameters @SD and @ED to the query dbQuery
				dbQuery.add("Param", 32, true);
				
				dbQuery.add("SD", getConnector().getParameters().getStartDate(), DBQueryParameterTypes.TIMESTAMP);
				dbQuery.add("ED", getConnector().getParameters().getEndDate(), DBQueryParameterTypes.TIMESTAMP);
				
				boolean success = false;
				try {
					// add the attributes and their values, starting with index 1
					int idx = 1;
					
					// add attributes and parameter values
					for (MDOAttribute attr : attributes) {
						// A null or non-custom attribute fails the whole request, not just this
						// value.
						if (attr == null) {
							throw new LHException("INVALID_ATTRIBUTE_IN_MDO");
						} 
						
						if (!attr.isCustom()) {
							throw new LHException("NON_CUSTOM_MDO_ATTRIBUTE", attr);
						}
						
						dbQuery.add(attr.getName(), attr.getMappedFieldName());
						String value = null;
						
						// A key mapped to null is handled like a missing key.
						if (paramValues.containsKey(attr.getName()) && paramValues.get(attr.getName()) != null) {
							value = paramValues.get(attr.getName());
							int actualLength = value.length();
							int columnLength = attr.getLength();
							// Any negative length skips the check; with length 10 and a
							// 14-character value, only the first 10 characters are kept.
							if (columnLength > -1 && actualLength > columnLength) {
								if (LOG.isDebugEnabled()) {
									LOG.debug("The actual length for attribute " + attr.getName() + " is greater than the column, the value will be truncated.");
								}
								value = value.substring(0, columnLength);
								isTruncated = true;
							}
						} else {
							boolean allowNulls = attr.isAllowNullsForKeys();
							
							// When nulls are allowed, value stays null and is bound as null
							// instead of the default.
							if (allowNulls) {
								if (logger != null && logger.isLevelActive(LogLevel.DEBUG)) {
									logger.log(LogLevel.DEBUG, "Attribute " + attr.getName() + " is set to allow nulls.  So do not set the default value");
								}							
							} else {
								VariantData defaultValue = attr.getDefaultValue();
								value = defaultValue.stringValue();
								if (value != null) {
									VariantDataTypes type = attr.getType();
									if (type == VariantDataTypes.CALENDAR) {
										Date d = xmlDateFormat.parse(value);
										DateFormat paramDateFormat = new SimpleDateFormat(parameters.getDateFormat());
										value = paramDateFormat.format(d);
									}
								}
								
								if (logger != null && logger.isLevelActive(LogLevel.DEBUG)) {
									logger.log(LogLevel.DEBUG, "Attribute " + attr.getName() + " is set to not allow nulls.  Using default value of " + value);
								}						
							}
						}
						
						// Values are bound as AttributeValue.1, AttributeValue.2 and so on in
						// attribute order, each typed by looking up its attribute type's name.
						dbQuery.add("AttributeValue." + idx, value, DBQueryParameterTypes.lookup(attr.getType().getName()));
						
						idx++; //increase the index
					}

					Date d = new Date(System.currentTimeMillis());
					// Each batch entry records the current time and the requesting user's name.
					dbQuery.add("LASTQUERYEXECUTION", queryFormat.format(d), DBQueryParameterTypes.TIMESTAMP);
					dbQuery.add("LASTQUERYEXECUTIONBY", user.getName(), DBQueryParameterTypes.STRING);
					
					if (logger != null && logger.isLevelActive(LogLevel.DEBUG)) {
						logger.log(LogLevel.DEBUG, "Attempting batch insert query: " + sQuery);
					}
									
					// The returned statement is stored in data, so the next call or interval adds
					// to the same batch.
					stmt = dbQuery.addBatch(connection, stmt, sQuery);					
					success = true;
					data.setStatement(stmt);
                	if (logger != null && logger.isLevelActive(LogLevel.DEBUG)) {
                		logger.log(LogLevel.DEBUG, "Successful batch insert query: " + sQuery);
                	}
				} catch (SQLException ex) {
					String templateName = data.getParameters().getParameter("QueryTemplate");
					if (templateName != null) {
						LOG.error("Error processing add batch insert for template " + templateName);
					}
					
					String error = "Error in add batch insert: " + sQuery;
					if (LOG.isErrorEnabled()) {
						LOG.error(error, ex);
					}
					if (logger.isLevelActive(LogLevel.ERROR)) {
						logger.log(LogLevel.ERROR, error, ex);
					}
					// After logging to both the class log and the MDO logger, the SQL error is
					// rethrown; the finally block still closes the result set.
					throw ex;
				} finally {
					dbQuery.closeResultSet();
				}
				
				if (success) {
					// This runs once per interval, and after any truncation the truncation notice
					// replaces the success message.
					if (isTruncated) {
						data.getMessageStore().addMessage("Value for the column will be truncated");
					} else {
						data.getMessageStore().addMessage("Add Batch Insert Query Successful");
					}
					data.getBuilder().QueryBegin();
					data.getBuilder().QueryComplete();
				} else {
					ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
				}
			}
			// A connection opened here is closed below, so its batch is run now and not kept.
			if (data.getConnection() == null && stmt != null) {
				// The batch is run only when this method opened the connection.
				stmt.executeBatch();
				data.setStatement(null);
			}
		}  
		finally { //only close it if the data has no connection
			// A caller-supplied connection stays open, and MDO logs are written only when this
			// method opened the connection.
			if (data.getConnection() == null) {
				MDODataSource.close(connection);
				MDOManager.writeLogs(logger);
			}
		}
	}
}
