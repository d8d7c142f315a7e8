/*
 * Runs a select for the MDO named by the request and writes its rows to the request's builder, one
 * dataset per time interval. processRequest loads the definition, stores the connector's
 * MDOParameters in a field and splits the query time range into intervals. On each pass it takes a
 * fresh connection, builds the SQL with parameters.buildSelect and executes it through DBQuery.
 * processDataSet then turns the result set into metadata and rows, reading column-name mapping
 * from that field, so it must run after processRequest has set it. For mode 1,
 * MDOEngine.processObject runs before each query and the definition is queued with
 * MDOOnDemandTableCleanup afterwards.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.Illuminator.templates.DBQueryResult;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOEngine;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.mdo.monitor.MDOOnDemandTableCleanup;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.protocol.Property;
import com.sap.xmii.system.SessionHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public final class SelectProcessor extends Processor {
    private static final String MDO_PARAM = "MDO";
    /**
     * Set on every processRequest call from the connector, and read by processDataSet for
     * column-name mapping and by the error handling for message rewriting; as an instance field it
     * holds the values of the most recent request.
     */
    private MDOParameters parameters;

    public SelectProcessor(MDOConnector parent) {
        super(parent);
    }

    public void processRequest(QueryData data) throws Exception {
        String mdoPath = data.getParameters().getParameter("MDO");
        // A missing or empty MDO parameter fails at once with NO_MDO_PARAM, before any logger or
        // connection exists.
        if (StringUtil.isNullOrEmpty(mdoPath)) {
            throw new LHException("NO_MDO_PARAM");
        } else {
            User user = SessionHandler.getUser(data.getRequest());
            RuntimeMDODefinition mdoDef = MDOManager.loadDefinition(mdoPath, user);
            mdoDef.setLoggedInUser(user);
            MDOLogger logger = new MDOLogger(mdoDef);
            Connection connection = null;
            long iStart = System.currentTimeMillis();

            try {
                DBQuery dbQuery = new DBQuery(data.getParameters(), false, false);
                this.parameters = (MDOParameters) this.getConnector().getParameters();
                if (2 == mdoDef.getMode()) {
                    RuntimeMDODefinition subMDODefinition = null;
                    ArrayList<String> selectedMDOList = WorkbenchUtils.stringToArrayList(mdoDef.getSelectedMDOList(), ",");

                    String selectedMDO;
                    for (Iterator selectedMDOIter = selectedMDOList.iterator(); selectedMDOIter.hasNext(); subMDODefinition = MDOManager.loadDefinition(selectedMDO, mdoDef.getLoggedInUser())) {
                        selectedMDO = (String) selectedMDOIter.next();
                    }
                }

                // The definition is attached to the parameters once here, ahead of every
                // buildSelect call in the loop.
                this.parameters.setMDODef(mdoDef);
                long[][] timeArray = (long[][]) null;

                try {
                    long lbegin = data.getQueryTimes().getStartTime();
                    long lend = data.getQueryTimes().getEndTime();
                    // getTimeIntervals yields one begin/end pair per interval, read below as
                    // timeArray[i][0] and timeArray[i][1]; a failure is reported as INVALID_DATE
                    // through ErrorHandler.
                    timeArray = TimeUtil.getTimeIntervals(lbegin, lend, this.parameters.getIntervals());
                } catch (Exception e) {
                    ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
                }

                // Each interval runs its own query and, when it returns a result set, writes its
                // own QueryBegin/QueryComplete block, so three intervals can give up to three
                // blocks.
                for (int i = 0; i < this.parameters.getIntervals(); ++i) {
                    String sQuery = "";
                    ResultSet rs = null;

                    try {
                        if (logger.isLevelActive(LogLevel.DEBUG)) {
                            logger.log(LogLevel.DEBUG, "Completed pre-processing for select query. " + (System.currentTimeMillis() - iStart) + " ms.");
                        }

                        // In mode 1 the object is processed before every interval's query.
                        // StartDate, EndDate and DateFormat are added only when the parameter map
                        // lacks them, so values the caller supplied win.
                        if (mdoDef.getMode() == 1) {
                            iStart = System.currentTimeMillis();
                            Map<String, String> params = this.parameters.getObjectParams();
                            if (!params.containsKey("StartDate")) {
                                // Both defaults use the whole query range rather than the current
                                // interval, formatted with the same pattern that is stored as
                                // DateFormat.
                                String formattedDate = TimeUtil.timeToFormattedString(data.getQueryTimes().getStartTime(), "yyyy-MM-dd'T'HH:mm:ss");
                                params.put("StartDate", formattedDate);
                            }

                            if (!params.containsKey("EndDate")) {
                                String formattedDate = TimeUtil.timeToFormattedString(data.getQueryTimes().getEndTime(), "yyyy-MM-dd'T'HH:mm:ss");
                                params.put("EndDate", formattedDate);
                            }

                            if (!params.containsKey("DateFormat")) {
                                params.put("DateFormat", "yyyy-MM-dd'T'HH:mm:ss");
                            }

                            MDOEngine.processObject(mdoDef, data.getServiceConnection(), user, params, logger);
                            if (logger.isLevelActive(LogLevel.DEBUG)) {
                                logger.log(LogLevel.DEBUG, "Completed on-demand MDO processing. " + (System.currentTimeMillis() - iStart) + " ms.");
                            }
                        }

                        // A new connection is taken on every interval pass; the previous pass's
                        // connection is closed first, and the last one in the outer finally.
                        if (connection != null) {
                            MDODataSource.close(connection);
                            connection = null;
                        }
                        try {
                            connection = MDODataSource.getConnection();
                        } catch (Exception e) {
                            throw new CommunicationException("NO_CONNECTION_ERROR");
                        }

                        // The current interval's begin and end are set as date strings in the
                        // parameters' date format before the SQL is built, so buildSelect sees
                        // this pass's slice.
                        this.parameters.setDateStrings(timeArray[i][0], timeArray[i][1], this.parameters.getDateFormat());
                        sQuery = this.parameters.buildSelect(user);
                        if (sQuery == null) {
                            ErrorHandler.handleError(this, "INVALID_QUERY", this.parameters.getErrorMessage());
                        }

                        dbQuery.add("Param", 32, this.parameters.isUseTypedParameters());
                        dbQuery.add("SD", this.getConnector().getParameters().getStartDate(), DBQueryParameterTypes.TIMESTAMP);
                        dbQuery.add("ED", this.getConnector().getParameters().getEndDate(), DBQueryParameterTypes.TIMESTAMP);
                        int limitRowCount = this.parameters.getRowCount();
                        int top = this.parameters.getTop();
                        // The limit handed to executeQuery comes from DBQuery.determineRowCount
                        // over Top, Offset and RowCount; skipping offset rows happens later, in
                        // processDataSet.
                        limitRowCount = DBQuery.determineRowCount(top, this.parameters.getOffset(), limitRowCount);
                        if (logger.isLevelActive(LogLevel.DEBUG)) {
                            logger.log(LogLevel.DEBUG, "Attempting select query: " + sQuery);
                            iStart = System.currentTimeMillis();
                        }

                        // The result's isSupportsRSConcurrency flag later decides whether
                        // processDataSet may jump past the offset rows with absolute().
                        DBQueryResult result = dbQuery.executeQuery(connection, sQuery, limitRowCount, false, true);
                        rs = result.getResultset();
                        if (logger.isLevelActive(LogLevel.DEBUG)) {
                            logger.log(LogLevel.DEBUG, "Completed select query. " + (System.currentTimeMillis() - iStart) + " ms.");
                        }

                        // A null result set writes nothing for this interval, not even an empty
                        // query block.
                        if (rs != null) {
                            iStart = System.currentTimeMillis();
                            if (data.isCached()) {
                                data.setCachedTime(iStart);
                            }

                            data.getBuilder().QueryBegin();
                            this.processDataSet(rs, data, mdoDef, result.isSupportsRSConcurrency());
                            data.getBuilder().QueryComplete();
                            if (logger.isLevelActive(LogLevel.DEBUG)) {
                                logger.log(LogLevel.DEBUG, "Completed result set processing. " + (System.currentTimeMillis() - iStart) + " ms.");
                            }

                            // The cleanup queueing happens only after rows were written, once for
                            // every interval that returned a result set.
                            if (mdoDef.getMode() == 1) {
                                iStart = System.currentTimeMillis();
                                MDOOnDemandTableCleanup.addMDODefinitionForCleanup(mdoDef);
                                if (logger.isLevelActive(LogLevel.DEBUG)) {
                                    logger.log(LogLevel.DEBUG, "Completed on-demand MDO queueing. " + (System.currentTimeMillis() - iStart) + " ms.");
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        // The SQL error is logged together with the failing query. Its driver text
                        // is trimmed and rewritten, then rethrown as a new SQLException that names
                        // the template. The inner finally still closes the result set and the
                        // DBQuery, and the outer finally closes the connection.
                        String templateName = data.getParameters().getParameter("QueryTemplate");
                        Iterator errorMessageIter;
                        Entry entry;
                        if (templateName != null) {
                            LOG.error("Error processing query for template " + templateName);
                        }

                        // Keeps the driver message from the first '-' onward and strips quotes.
                        // With no '-', the whole message is kept.
                        String message = ex.getMessage().substring(Math.max(0, ex.getMessage().indexOf("-")), ex.getMessage().length());
                        message = message.replaceAll("[\"]", "");
                        // ErrorMessageMap values are used as regular expressions. Each value is
                        // first matched upper-cased and followed by any one character (the '.' is
                        // a regex wildcard), then matched as given, and every match is replaced by
                        // the entry's key. For example, with key KEY and value col, "- bad COL. x"
                        // becomes "- bad KEY. x".
                        errorMessageIter = this.parameters.ErrorMessageMap().entrySet().iterator();

                        while (errorMessageIter.hasNext()) {
                            entry = (Entry) errorMessageIter.next();
                            message = message.replaceAll(((String) entry.getValue()).toUpperCase(Locale.ENGLISH) + ".", (String) entry.getKey() + ".");
                            message = message.replaceAll((String) entry.getValue(), (String) entry.getKey());
                        }

	                    for (Object o : this.parameters.ErrorMessageMap().entrySet())
	                    {
		                    entry = (Entry) o;
		                    message = message.replaceAll((String) entry.getValue(), (String) entry.getKey());
	                    }

                        message = this.parameters.displayErrorMessage(message);
                        String error = "Error in query: " + sQuery;
                        LOG.error(error, ex);
                        // The MDO logger gets the same error, so it is in the log that writeLogs
                        // writes in the outer finally.
                        if (logger != null && logger.isLevelActive(LogLevel.ERROR)) {
                            logger.log(LogLevel.ERROR, error, ex);
                        }

                        throw new SQLException("Error while processing the template " + templateName + " " + message);
                    } finally {
                        // The result set and DBQuery are closed after every pass, on success or
                        // failure. The connection stays open until the next pass replaces it or
                        // the outer finally closes it.
                        XMIIDataSource.close(null, null, rs);
                        dbQuery.close();
                    }
                }
            } finally {
                // Closes the last pass's connection and writes the MDO log, even when a pass
                // threw.
                MDODataSource.close(connection);
                MDOManager.writeLogs(logger);
            }

        }
    }

    /**
     * Writes one dataset: metadata for every column, then up to RowCount rows after skipping
     * Offset rows. A SQLException and any other exception are reported through ErrorHandler, the
     * latter under SQL_ERROR, instead of being rethrown to processRequest.
     */
    private void processDataSet(ResultSet rs, QueryData data, MDODefinition definition, boolean concurrency) {
        try {
            IDataConsumer myBuilder = data.getBuilder();
            int iCols = rs.getMetaData().getColumnCount();
            int counter = 0;
            MetaData[] myMetaData = new MetaData[iCols];
            int[] iColType = new int[iCols];
            ResultSetMetaData md = rs.getMetaData();

            String newLabel;
            for (int i = 1; i <= iCols; ++i) {
                String slabel = md.getColumnName(i);
                // Column names are mapped back through parameters.getOriginalName, and a null
                // result keeps the database name. The resulting name serves both as the label and
                // as the key for the attribute lookup.
                newLabel = this.parameters.getOriginalName(slabel);
                if (newLabel != null) {
                    slabel = newLabel;
                }

                MetaData MD = new MetaData(slabel);
                iColType[i - 1] = rs.getMetaData().getColumnType(i);
                MD.setSQLDataType(iColType[i - 1]);
                MD.setColumnDescription(slabel);
                MDOAttribute targetAttribute = definition.getAttribute(slabel);
                // With a matching attribute, its min, max and description replace the defaults and
                // its properties become custom column properties; without one, the description
                // stays the label.
                if (targetAttribute != null) {
                    MD.setMinRange(targetAttribute.getMin());
                    MD.setMaxRange(targetAttribute.getMax());
                    MD.setColumnDescription(targetAttribute.getDescription());
                    Map<String, String> properties = targetAttribute.getProperties();
                    if (properties != null) {
                        // A failure while copying properties is logged, and the column keeps any
                        // properties added before the failure.
                        try {
                            Iterator iter = properties.entrySet().iterator();

                            while (iter.hasNext()) {
                                Entry<String, String> entry = (Entry) iter.next();
                                Property pValue = new Property(entry.getKey(), new VariantData(entry.getValue()));
                                MD.addProperty(entry.getKey(), pValue);
                            }
                        } catch (Exception ex) {
                            LOG.error("Could Not Add Custom Property", ex);
                        }
                    }
                }

                myMetaData[counter] = MD;
                ++counter;
            }

            myBuilder.DatasetStart();
            myBuilder.ProcessMetaData(myMetaData);
            int MaxRows = this.getConnector().getParameters().getRowCount();
            int offset = this.getConnector().getParameters().getOffset();
            boolean rowsSkipped = false;

            try {
                // When the result set supports positioning, absolute(offset) leaves the cursor on
                // row offset, so the first next() lands on row offset+1. If absolute throws, rows
                // are skipped by counting instead. With offset 3 and RowCount 2, rows 4 and 5 are
                // written either way.
                if (concurrency && offset > 0) {
                    rs.absolute(offset);
                    rowsSkipped = true;
                }
            } catch (Exception ex) {
                rowsSkipped = false;
            }

            int offsetCounter = 0;

            int rowcounter = 0;
            while (rs.next()) {
                if (!rowsSkipped && offset > 0 && offsetCounter < offset) {
                    ++offsetCounter;
                } else {
                    // Rows past the limit are still read to the end of the result set, but they
                    // are not written.
                    if (rowcounter < MaxRows) {
                        myBuilder.DataBegin();

                        for (int i = 1; i <= iCols; ++i) {
                            DataPrinter.PrintData(iColType[i - 1], rs, i, myBuilder);
                        }

                        ++rowcounter;
                        myBuilder.DataEnd();
                    }
                }
            }

            myBuilder.DatasetEnd();
        } catch (SQLException ex) {
            ErrorHandler.handleError(this, ex);
        } catch (Exception e) {
            ErrorHandler.handleError(this, "SQL_ERROR", e);
        }

    }
}
