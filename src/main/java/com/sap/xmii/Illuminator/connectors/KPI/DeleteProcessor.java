/*
 * Deletes KPI data over a requested time range by splitting the range into the configured number
 * of intervals and running one delete statement per interval. processRequest loads the KPI
 * definition named by the KPI parameter and gives it to the connector's KPIParameters. For each
 * interval it then sets the date strings, may shift them to the KPI time zone, builds the delete
 * and runs it with start and end bound as timestamps. A connection is fetched here unless the
 * request carries one, and only a fetched connection is closed at the end.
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
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DeleteProcessor extends Processor {
    public DeleteProcessor(KPIConnector parent) {
        super(parent);
    }

    @Override
    public void processRequest(QueryData data) throws Exception {
        User user = SessionHandler.getUser(data.getRequest());
        String kpiPath = data.getParameters().getParameter("KPI");
        // A missing or empty KPI parameter stops the request before any definition is loaded or
        // connection opened.
        if (StringUtil.isNullOrEmpty(kpiPath)) {
            throw new KPIValidationException("NO_KPI_PARAM");
        }
        RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(kpiPath, user);
        Connection connection = null;
        // With no connection on the request one is fetched here; a caller-supplied connection is
        // switched to manual commit and reused.
        if (data.getConnection() == null) {
            connection = MDODataSource.getConnection();
        } else {
            connection = data.getConnection();
            connection.setAutoCommit(false);
        }
        try {
            DBQuery dbQuery = new DBQuery(data.getParameters());
            this.parameters = (KPIParameters) getConnector().getParameters();
            parameters.setKPIDef(kpiDef);
            long[][] timeArray = null;
            try {
                long lbegin = data.getQueryTimes().getStartTime();
                long lend = data.getQueryTimes().getEndTime();
                // timeArray holds one [start, end] pair per interval, and the loop below reads
                // getIntervals() rows from it.
                timeArray = TimeUtil.getTimeIntervals(lbegin, lend, parameters.getIntervals());
            } catch (Exception e) {
                if (LOG.isDebug()) {
                    LOG.debug("Invalid date", e);
                }
                ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
            }
            TimeZone kpiTimezone = KPIUtilities.resolveKPITimezone(kpiDef, user);
            for (int i = 0; i < parameters.getIntervals(); i++) {
                // setDateStrings writes the formatted bounds into the same parameters object that
                // the two reads below go through, so it must come first.
                parameters.setDateStrings(timeArray[i][0], timeArray[i][1], parameters.getDateFormat());
                String sStartDate = getConnector().getParameters().getStartDate();
                String sEndDate = getConnector().getParameters().getEndDate();
                if(kpiTimezone != null) {
                    String dateFormat = data.getParameters().getRawParameter("DateFormat");
                    // Parsing uses the JVM default zone and formatting uses the KPI zone, so the
                    // wall-clock text shifts: with a UTC default and a KPI zone two hours ahead,
                    // "10:00" becomes "12:00". Otherwise the strings stay as they are and the zone
                    // is passed to the query.
                    if (parameters.isTimezoneSpecificDateFormat(dateFormat)) {
                        SimpleDateFormat dFormat = new SimpleDateFormat(dateFormat);
                        Date startDate = dFormat.parse(sStartDate);
                        Date endDate = dFormat.parse(sEndDate);
                        dFormat.setTimeZone(kpiTimezone);
                        sStartDate = dFormat.format(startDate);
                        sEndDate = dFormat.format(endDate);
                    } else {
                        dbQuery.setTimezoneSpecifier(kpiTimezone);
                    }
                }

                // buildDelete works from the KPI definition set above and this interval's dates; a
                // null result is reported as INVALID_QUERY with the builder's error message.
                String sQuery = parameters.buildDelete();
                if (sQuery == null) {
                    ErrorHandler.handleError(this, "INVALID_QUERY", parameters.getErrorMessage());
                }

                dbQuery.add("Param", 32, parameters.isUseTypedParameters());
                dbQuery.add("SD", sStartDate, DBQueryParameterTypes.TIMESTAMP);
                dbQuery.add("ED", sEndDate, DBQueryParameterTypes.TIMESTAMP);

                int count = 0;
                try {
                    count = dbQuery.executeUpdate(connection, sQuery);
                } catch (SQLException ex) {
                    String templateName = data.getParameters().getParameter("QueryTemplate");
                    if (templateName != null) {
                        LOG.error("Error processing command for template " + templateName);
                    }
                    LOG.error("Error in command: " + sQuery, ex);
                    // getTable(true) runs in its own try, so its failure is only logged and the
                    // original SQLException is still the one rethrown.
                    try {
                        parameters.getTable(true);
                    } catch (Exception ex1) {
                        LOG.error("KPI table does not exists", ex1);
                    }
                    throw ex;
                } finally {
                    dbQuery.close();
                }
                // Each successful interval adds a message and an empty QueryBegin/QueryComplete
                // pair, so three intervals give three pairs; a negative count is reported as
                // SQL_ERROR.
                if (count >= 0) {
                    data.getMessageStore().addMessage("Command Query Successful");
                    data.getBuilder().QueryBegin();
                    data.getBuilder().QueryComplete();
                } else {
                    ErrorHandler.handleError(this, "SQL_ERROR", sQuery);
                }
            }
        } finally {
            if (data.getConnection() == null)
                MDODataSource.close(connection);
        }
    }


    /**
     * Taken from the connector again on every request and given the loaded definition before any
     * delete is built.
     */
    private KPIParameters parameters;
}
