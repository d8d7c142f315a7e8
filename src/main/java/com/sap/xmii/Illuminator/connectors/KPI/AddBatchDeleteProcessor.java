/*
 * Queues one KPI delete statement for each time interval onto a shared JDBC batch. processRequest
 * loads the KPI definition named by the request's KPI parameter and uses the request's connection
 * and prepared statement if it has them, or opens a pooled connection if not. It splits the query
 * time range into intervals. For each interval it builds the delete SQL from the connector's
 * KPIParameters and binds the start and end as SD/ED timestamps. The resulting statement is stored
 * back on the QueryData, so that later processing can keep adding to the same batch.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.system.SessionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AddBatchDeleteProcessor extends Processor {
    /**
     * Connector-wide KPIParameters, fetched again on every request; it carries the KPI definition,
     * the interval count, the date format and the formatted start/end strings used by buildDelete.
     */
    private KPIParameters parameters;

    public AddBatchDeleteProcessor(KPIConnector parent) {
        super(parent);
    }

    @Override
    public void processRequest(QueryData data) throws Exception {
        User user = SessionHandler.getUser(data.getRequest());
        String kpiPath = data.getParameters().getParameter("KPI");

        if (StringUtil.isNullOrEmpty(kpiPath)) {
            throw new KPIValidationException("NO_KPI_PARAM");
        }

        RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(kpiPath, user);
        Connection connection = null;
        // With a caller-supplied connection, auto-commit is switched off so that the batched
        // deletes are not committed one by one; a connection taken from MDODataSource here is
        // closed in the outer finally.
        if (data.getConnection() == null) {
            connection = MDODataSource.getConnection();
        } else {
            connection = data.getConnection();
            connection.setAutoCommit(false);
        }

        PreparedStatement stmt = data.getStatement();
        // A statement left by an earlier batch call is reused, and its bound parameters are
        // cleared so values from the previous addBatch are not carried into this one.
        if (stmt != null) {
            stmt.clearParameters();
        }
        boolean success = false;
        try {
            DBQuery dbQuery = new DBQuery(data.getParameters());
            parameters = (KPIParameters) getConnector().getParameters();
            // The definition must be set before buildDelete and getTable run in the loop, because
            // both work from it.
            parameters.setKPIDef(kpiDef);

            //----------------- TIME MANAGEMENT ----------------------------------------

            long[][] timeArray = null;
            try {
                long lbegin = data.getQueryTimes().getStartTime();
                long lend = data.getQueryTimes().getEndTime();
                // This function will get the dates for the intervals.
                timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters.getIntervals());
            } catch (Exception e) {
                if (LOG.isDebug()) {
                    LOG.debug("Invalid date", e);
                }
                // A failure to split the start/end times into intervals is reported through
                // ErrorHandler as INVALID_DATE, with the underlying message.
                ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
            }
            
            //Determine KPI time zone
            TimeZone kpiTimezone = KPIUtilities.resolveKPITimezone(kpiDef, user);

            // Each iteration writes the interval bounds from timeArray[i] into the shared
            // parameters and reads them back as strings formatted with the parameters' date
            // format.
            for (int i = 0; i < parameters.getIntervals(); i++) {
                // start - , end +
                parameters.setDateStrings(timeArray[i][0], timeArray[i][1], parameters.getDateFormat());
                String sStartDate = this.getConnector().getParameters().getStartDate();
                String sEndDate = this.getConnector().getParameters().getEndDate();

                if(kpiTimezone != null) {
                    String dateFormat = data.getParameters().getRawParameter("DateFormat");
                    
                    //If time zone specific date format is used, construct SimpleDateFormat with given time zone.
                    if(parameters.isTimezoneSpecificDateFormat(dateFormat)) {
                        SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat);//Example: "yyyy-MM-dd HH:mm:ss -05:00"
                        Date startDate = dFormat.parse(sStartDate);
                        Date endDate = dFormat.parse(sEndDate);
                        dFormat.setTimeZone(kpiTimezone);
                        sStartDate = dFormat.format(startDate);
                        sEndDate  = dFormat.format(endDate);
                    } else {
                        dbQuery.setTimezoneSpecifier(kpiTimezone);
                    }
                }
                
                // buildDelete yields null when the parameters cannot form a query, and the reason
                // from getErrorMessage goes to the INVALID_QUERY error.
                String sQuery = parameters.buildDelete();

                if (sQuery == null) {
                    ErrorHandler.handleError(this,
                            "INVALID_QUERY",
                            parameters.getErrorMessage());
                }

                dbQuery.add("Param", 32, parameters.isUseTypedParameters());
                // SD and ED are bound as timestamps from the strings of this iteration, after any
                // time-zone conversion above.
                dbQuery.add("SD", sStartDate, DBQueryParameterTypes.TIMESTAMP);
                dbQuery.add("ED", sEndDate, DBQueryParameterTypes.TIMESTAMP);

                try {
                    // addBatch may return a different statement from the one passed in, so the
                    // returned one is what is kept on data for the next call.
                    stmt = dbQuery.addBatch(connection, stmt, sQuery.toString());
                    success = true;
                    data.setStatement(stmt);
                } catch (SQLException ex) {
                    String templateName = data.getParameters().getParameter(
                            "QueryTemplate");
                    if (templateName != null) {
                        LOG.error("Error processing command for template "
                                + templateName);
                    }

                    LOG.error("Error in command: " + sQuery, ex);
                    try {
                        // Checks whether the KPI table exists
                        parameters.getTable(true);
                    } catch (Exception ex1) {
                        LOG.error("KPI table does not exists", ex1);
                    }
                    
                    throw(ex);
                } finally {

                    // The result set is closed whether the batch add succeeded or threw.
                    dbQuery.closeResultSet();
                }

                if (success) {
                    // On success the builder emits an empty query result, and a status message is
                    // added for this interval.
                    data.getMessageStore().addMessage("Command Query Successful");
                    data.getBuilder().QueryBegin();
                    data.getBuilder().QueryComplete();
                } else {
                    ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
                }
            } // end for
        } finally {
            // Only a connection opened by this method is closed; a caller-supplied one stays open
            // for its owner to commit or close.
            if (data.getConnection() == null) {
                MDODataSource.close(connection);
            }
        }
    }

}
