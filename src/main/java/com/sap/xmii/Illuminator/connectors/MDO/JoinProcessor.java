/*
 * Runs a select for one or more comma-separated MDO paths and streams the rows into the request's
 * builder. processRequest loads each definition into the connector's shared parameter object,
 * splits the query time range into intervals and runs one query per interval on a fresh
 * connection. Each non-null result set goes to processDataSet, which writes column metadata and
 * then the rows, honouring offset and row count. SQL errors are rewritten through the parameters'
 * error-message map before being rethrown. The connection is closed and the logs are written in
 * the outer finally block.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryResult;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

public final class JoinProcessor extends Processor {
    /** The MDO parameter used for this operation. */
    private static final String MDO_PARAM = "MDO";

    /** The connector parameters. */
    private MDOParameters parameters;

    public JoinProcessor(final MDOConnector parent) {
        super(parent);
    }

    public void processRequest(final QueryData data) throws Exception {
        
        // The value may name several paths separated by commas, and a null or empty value stops
        // the request before any definition is loaded.
        String mdoPath = data.getParameters().getParameter(MDO_PARAM);
        if (StringUtil.isNullOrEmpty(mdoPath)) {
            throw new MDORuntimeException("NO_MDO_PARAM");
        }
        
        
            // Split without trimming, so a space after a comma stays part of the next path.
            String selectedMDOPaths[] = mdoPath.split(",");
            User user = SessionHandler.getUser(data.getRequest());
            RuntimeMDODefinition mdoDef = null;
            Connection connection = null;
            long iStart = System.currentTimeMillis();
            MDOLogger logger = null;
        try {
        
            // Built from the first path so that a logger exists before the loop runs, and replaced
            // once the last definition is known.
            logger = new MDOLogger(MDOManager
                .loadDefinition(selectedMDOPaths[0], user));
            DBQuery dbQuery = new DBQuery(data.getParameters());
            // The connector's own parameter object, stored in a field, so setMDODef and
            // setDateStrings below change state that processDataSet and
            // getConnector().getParameters() also read.
            parameters = (MDOParameters) getConnector().getParameters();
        
        // Every path is loaded in turn, but each setMDODef replaces the previous one, so the last
        // path's definition drives the query.
        for (String selectMDOPath : selectedMDOPaths) {
        
                mdoDef = MDOManager.loadDefinition(selectMDOPath, user);
                parameters.setMDODef(mdoDef);
        }
            logger = new MDOLogger(mdoDef);
            long[][] timeArray = null;
            try {
                long lbegin = data.getQueryTimes().getStartTime();
                long lend = data.getQueryTimes().getEndTime();
                // Each row of the result holds one interval: index 0 is its start and index 1 is
                // its end, and getIntervals() gives the row count.
                timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters
                                .getIntervals());
            } catch (Exception e) {
                ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
            }

            for (int i = 0; i < parameters.getIntervals(); i++) {
                // Stays "null" in the error logs if a failure happens before the select is built.
                String sQuery = "null";
                try {
        
                if(logger.isLevelActive(com.sap.lhcommon.common.LogLevel.DEBUG))
                logger.log(com.sap.lhcommon.common.LogLevel.DEBUG,
                    "Completed pre-processing for select query. "
                            + (System.currentTimeMillis() - iStart) + " ms.");
                // Closes the previous interval's connection, which is null on the first pass.
                MDODataSource.close(connection);
                try {
                    connection = MDODataSource.getConnection();
                } catch (Exception e) {
                    // This is not a SQLException, so the generic catch below rewraps it as a plain
                    // Exception carrying only the message text.
                    throw new CommunicationException("NO_CONNECTION_ERROR");
                }
        
                       // Must run before buildSelect and getStartDate/getEndDate so that both
                       // reflect the current interval.
                       parameters.setDateStrings(timeArray[i][0],
                            timeArray[i][1]);
                    sQuery = parameters.buildSelect(user);
                    if (sQuery == null) {
                        ErrorHandler.handleError(this, "INVALID_QUERY",
                            parameters.getErrorMessage());
                    }
                    // Each date is wrapped in the configured prefix and postfix; for example, with
                    // ' for both, a date D becomes 'D'.
                    StringBuffer start=new StringBuffer();
                    StringBuffer end=new StringBuffer();
                    start.append(getConnector().getParameters().DatePrefix).append(getConnector().getParameters().getStartDate()).append(getConnector().getParameters().DatePostfix);
                    end.append(getConnector().getParameters().DatePrefix).append(getConnector().getParameters().getEndDate()).append(getConnector().getParameters().DatePostfix);
                    
                    // dbQuery is reused across intervals, so these parameters are added again on
                    // every pass.
                    dbQuery.add("Param", 32, parameters.isUseTypedParameters());
                    dbQuery.add("SD", start.toString()); // date
                    dbQuery.add("ED", end.toString()); // date
                    if(logger.isLevelActive(com.sap.lhcommon.common.LogLevel.DEBUG))
                    logger.log(com.sap.lhcommon.common.LogLevel.DEBUG,
                        "Attempting select query: " + sQuery);
            
                    // Reset so the next timing covers only the query execution.
                    iStart = System.currentTimeMillis();
            
                    // Access resultset
                    int rowCount = DBQuery.determineRowCount(
                                    parameters.getTop(), parameters.getOffset(),
                                    parameters.getRowCount());
                    // rowCount, derived from top, offset and row count, is passed as the fetch
                    // limit.
                    DBQueryResult result = dbQuery.executeQuery(connection,
                        sQuery, rowCount, false, true);
                    ResultSet rs = result.getResultset();
                    if(logger.isLevelActive(com.sap.lhcommon.common.LogLevel.DEBUG))
                    logger.log(com.sap.lhcommon.common.LogLevel.DEBUG,
                        "Completed select query. "
                                + (System.currentTimeMillis() - iStart) + " ms.");
        
            // A null result set skips every builder call, so that interval adds no query block.
            if (rs != null) {
                    iStart = System.currentTimeMillis();
            
                    // Process result set
                    if (data.isCached()) {
                        data.setCachedTime(System.currentTimeMillis());
                    }
                    // QueryBegin and QueryComplete wrap each interval, so several intervals
                    // produce several query blocks in the builder.
                    data.getBuilder().QueryBegin();
                            processDataSet(rs, data, result
                                            .isSupportsRSConcurrency());
                    data.getBuilder().QueryComplete();
                    if(logger.isLevelActive(com.sap.lhcommon.common.LogLevel.DEBUG))
                    logger.log(com.sap.lhcommon.common.LogLevel.DEBUG,
                        "Completed result set processing. "
                                + (System.currentTimeMillis() - iStart) + " ms.");
               }
                } catch (SQLException ex) {
                  
                String templateName = data.getParameters().getParameter("QueryTemplate");
                if (templateName != null) {
                    LOG.error("Error processing query for template "
                            + templateName);
                }
                LOG.error("Error in query: " + sQuery);
                // Keeps the text from the first dash onward; for example, "ABC-123 bad column"
                // becomes "-123 bad column", and a message with no dash is kept whole.
                String rawMessage = ex.getMessage() == null ? "" : ex.getMessage();
                int dashIndex = rawMessage.indexOf("-");
                String message = dashIndex < 0 ? rawMessage : rawMessage.substring(dashIndex, rawMessage.length());
                // Removes double quotes so that map values can match the quoted names in the
                // driver text.
                message=message.replaceAll("[\"]","");
                // Each map value is replaced by its key, first in upper case followed by a dot,
                // then as given. replaceAll treats the values as regular expressions, so the dot
                // matches any character.
                for (Map.Entry<String, String> entry : parameters.ErrorMessageMap().entrySet()) { 
                	
                message=message.replaceAll(entry.getValue().toUpperCase(Locale.ENGLISH)+ ".", entry.getKey()+ ".");
                message=message.replaceAll(entry.getValue(), entry.getKey());
            }
                // A second replacement pass over the already rewritten message.
                for (Map.Entry<String, String> entry : parameters.ErrorMessageMap().entrySet()) { 
                message=message.replaceAll(entry.getValue(), entry.getKey());
                } 
                message=parameters.displayErrorMessage(message);
            
                logger.log(com.sap.lhcommon.common.LogLevel.ERROR, message, ex);
                    // templateName may be null here, and it then prints as "null" in the message.
                    throw new SQLException("Error while processing the template "
                                            + templateName + " " +message);
                    } catch (MDOValidationException e) {
                        LOG.error("Validation Error in query: " + sQuery+e.getMessage());
                        // Rethrown with the message only, so the original stack trace is not
                        // carried along.
                        throw new MDOValidationException(e.getMessage());
                } catch (Exception e) {
                        LOG.error("Validation Error in query: " + sQuery+e.getMessage());
                  // Any other failure, including CommunicationException, becomes a plain Exception
                  // with the same message.
                  throw new  Exception(e.getMessage());
                }finally {
                        // Runs after every interval, whether it succeeded or failed.
                        dbQuery.close();
            }
            }
        } finally {
            
            
            // Closes the connection left by the last interval, or null if none was opened.
            MDODataSource.close(connection);
            MDOManager.writeLogs(logger);
        }
    }

    /**
     * Builds one MetaData per column, with labels mapped back through getOriginalName, then prints
     * rows past the offset up to the row count. For example, with offset 2, row count 3 and 10
     * rows, rows 3 to 5 are printed and the rest are read but ignored. Errors are passed to
     * ErrorHandler and not thrown.
     */
    private void processDataSet(final ResultSet rs, final QueryData data,
                                final boolean concurrency) {
        try {
            IDataConsumer myBuilder = data.getBuilder();

            int iCols = rs.getMetaData().getColumnCount();
            int counter = 0;
            MetaData[] myMetaData = new MetaData[iCols];
            int[] iColType = new int[iCols];
            for (int i = 1; i <= iCols; i++) {
                String slabel = rs.getMetaData().getColumnLabel(i);
				slabel = parameters.getOriginalName(slabel);
                MetaData MD = new MetaData(slabel);
                iColType[i - 1] = rs.getMetaData().getColumnType(i);
               
                    MD.setSQLDataType(iColType[i - 1]);
                  
                MD.setColumnDescription(slabel);
                myMetaData[counter] = MD;
                counter++;
            }
            myBuilder.DatasetStart();
            // Process Metadata.
            myBuilder.ProcessMetaData(myMetaData);
            int MaxRows = getConnector().getParameters().getRowCount();
            int offset = getConnector().getParameters().getOffset();
            boolean rowsSkipped = false;
            try {
                // We use a variable to indicate if the rows were skipped, so
                // that
                // we can still use the existing mechanism for skipping rows if
                // absolute fails...
                if (concurrency && offset > 0) {
                    // absolute(offset) moves onto row offset, so the next call to next() returns
                    // row offset+1; it is tried only when the result set reports concurrency
                    // support.
                    rs.absolute(offset);
                    rowsSkipped = true;
                }
            } catch (Exception ex) {
                // We just catch the exception, and will use the existing
                // mechanism
                rowsSkipped = false;
            }
            int offsetCounter = 0;
            int rowcounter = 0;
            while (rs.next()) {
                // Manual skipping is used when absolute was not tried or failed.
                if ((!rowsSkipped) && (offset > 0) && (offsetCounter < offset)) {
                    offsetCounter++;
                    continue;
                }
                // Rows beyond MaxRows are still read by next() but not printed.
                if ((rowcounter) < MaxRows) {
                    myBuilder.DataBegin();
                    for (int i = 1; i <= iCols; i++) {
                        DataPrinter.PrintData(iColType[i - 1], rs, i,
                                        myBuilder);
                    }
                    rowcounter++;
                    myBuilder.DataEnd();
                }
            }
            myBuilder.DatasetEnd();
        } catch (java.sql.SQLException ex) {
            // SQL failures keep their exception, while other failures are reported under
            // SQL_ERROR.
            ErrorHandler.handleError(this, ex);
        } catch (Exception e) {
            ErrorHandler.handleError(this, "SQL_ERROR", e);
        }
    }
}
