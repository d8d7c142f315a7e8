/*
 * Runs a KPI select request in steps. The KPI path from the request loads the KPI definition for
 * the session user. The connector's KPI parameters then split the query's start and end time into
 * intervals, and each interval runs one DBQuery over a single MDO connection that is closed once
 * all intervals are done. Each interval's result is written to the request's builder through
 * processDataSet as its own query and dataset. The parameters field ties the two methods together:
 * processRequest sets it before any call to processDataSet, which reads the row count, offset and
 * column aliases from it.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.Illuminator.templates.DBQueryResult;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.system.SessionHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Selects the values of the KPI named by the "KPI" parameter from its table, aggregated as the KPI
 * defines and grouped by the requested granularity and dimensions, one rowset for each time interval
 * that the KPI parameters divide the query's start and end time into.
 */
public class SelectProcessor extends Processor {

    /**
     * Set anew by each processRequest from the connector, so an instance holds the parameters of
     * the request it last ran.
     */
    private KPIParameters parameters;

    public SelectProcessor(KPIConnector parent) {
        super(parent);
    }

    @Override
    public void processRequest(QueryData data) throws Exception {
        User user = SessionHandler.getUser(data.getRequest());
        String kpiPath = data.getParameters().getParameter("KPI");
        // An empty or absent KPI parameter stops the request before any definition is loaded or
        // connection opened.
        if (StringUtil.isNullOrEmpty(kpiPath)) {
            throw new KPIValidationException("NO_KPI_PARAM");
        }
        RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(kpiPath, user);
        parameters = (KPIParameters) getConnector().getParameters();
        parameters.setKPIDef(kpiDef);
        // The loop reads startTimes and endTimes up to this count, so both lists must hold at
        // least this many entries afterwards.
        int intervals = parameters.getInterval(data.getQueryTimes().getStartTime(), data.getQueryTimes().getEndTime());
        TimeZone kpiTimezone = KPIUtilities.resolveKPITimezone(kpiDef, user);
        String dateFormat = data.getParameters().getRawParameter("DateFormat");
        Connection connection = null;
        // Any failure to get a connection is reported as a CommunicationException, without the
        // original cause.
        try {
            connection = MDODataSource.getConnection();
        } catch (Exception e) {
            throw new CommunicationException("NO_CONNECTION_ERROR");
        }
        try {
            for (int i = 0; i < intervals; i++) {
                // The intervals are formatted in the KPI parameters' date format; the query takes
                // them as the connector's start and end dates.
                long begin = TimeUtil.stringToTime(parameters.startTimes.get(i), parameters.getDateFormat());
                long end = TimeUtil.stringToTime(parameters.endTimes.get(i), parameters.getDateFormat());
                // Each pass overwrites the start and end dates of the shared parameters, so
                // getStartDate and getEndDate below give this interval's dates only.
                parameters.setDateStrings(begin, end, parameters.getDateFormat());
                String sStartDate = parameters.getStartDate();
                String sEndDate = parameters.getEndDate();
                DBQuery dbQuery = new DBQuery(data.getParameters());
                // As in DeleteProcessor: a KPI timezone re-renders the dates in that zone, or is
                // handed to the query when the request's DateFormat names no zone.
                if (kpiTimezone != null) {
                    if (parameters.isTimezoneSpecificDateFormat(dateFormat)) {
                        // The dates are parsed with the formatter's default zone and then
                        // formatted after switching to the KPI zone, so the same instants are
                        // written as the KPI zone shows them.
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
                String sQuery = parameters.buildSelect();
                dbQuery.add("Param", 32, parameters.isUseTypedParameters());
                dbQuery.add("SD", sStartDate, DBQueryParameterTypes.TIMESTAMP);
                dbQuery.add("ED", sEndDate, DBQueryParameterTypes.TIMESTAMP);
                ResultSet rs = null;
                try {
                    // The row limit handed to the database comes from top, offset and row count
                    // together; processDataSet still skips the offset rows itself.
                    int limitRowCount = DBQuery.determineRowCount(parameters.getTop(), parameters.getOffset(), parameters.getRowCount());
                    DBQueryResult result = dbQuery.executeQuery(connection, sQuery, limitRowCount, false, true);
                    rs = result.getResultset();
                    // A null result set writes nothing for this interval, not even an empty query.
                    if (rs != null) {
                        // Cached requests record when the data was fetched, once for each interval
                        // with a result set, so the last such interval's time remains.
                        if (data.isCached()) {
                            data.setCachedTime(System.currentTimeMillis());
                        }
                        data.getBuilder().QueryBegin();
                        processDataSet(rs, data, kpiDef);
                        data.getBuilder().QueryComplete();
                    }
                } catch (SQLException ex) {
                    String templateName = data.getParameters().getParameter("QueryTemplate");
                    if (templateName != null) {
                        LOG.error("Error processing query for template " + templateName);
                    }
                    LOG.error("Error in query: " + sQuery, ex);
                    // Rethrowing after logging ends the loop; the inner finally closes the result
                    // set and query, and the outer one closes the connection.
                    throw ex;
                } finally {
                    // Only this interval's result set and query are closed here; the connection
                    // stays open for the next interval.
                    XMIIDataSource.close(null, null, rs);
                    dbQuery.close();
                }
            }
        } finally {
            MDODataSource.close(connection);
        }
    }

    /**
     * Writes the columns under the KPI's attribute names and then the rows, after the offset and
     * up to the row count.
     */
    private void processDataSet(ResultSet rs, QueryData data, RuntimeKPIDefinition kpiDef) {
        try {
            IDataConsumer myBuilder = data.getBuilder();
            ResultSetMetaData md = rs.getMetaData();
            int iCols = md.getColumnCount();
            MetaData[] myMetaData = new MetaData[iCols];
            int[] iColType = new int[iCols];
            for (int i = 1; i <= iCols; i++) {
                String label = md.getColumnLabel(i);
                // Columns that the select aliased are shown under their original names, which also
                // serve as the attribute key below.
                String original = parameters.getOriginalName(label);
                if (original != null) {
                    label = original;
                }
                MetaData column = new MetaData(label);
                iColType[i - 1] = md.getColumnType(i);
                column.setSQLDataType(iColType[i - 1]);
                column.setColumnDescription(label);
                // Only labels that match a KPI attribute get its range and description; other
                // columns keep the label as their description.
                MDOAttribute attribute = kpiDef.getAttribute(label);
                if (attribute != null) {
                    column.setMinRange(attribute.getMin());
                    column.setMaxRange(attribute.getMax());
                    column.setColumnDescription(attribute.getDescription());
                }
                myMetaData[i - 1] = column;
            }
            myBuilder.DatasetStart();
            myBuilder.ProcessMetaData(myMetaData);
            int maxRows = parameters.getRowCount();
            int offset = parameters.getOffset();
            int skipped = 0;
            int rows = 0;
            // Skipped rows do not count towards maxRows. With offset 2, row count 3 and ten rows,
            // rows three to five are written, and the sixth is read but ends the loop. A row count
            // of zero writes no rows.
            while (rs.next() && rows < maxRows) {
                if (skipped < offset) {
                    skipped++;
                    continue;
                }
                myBuilder.DataBegin();
                for (int i = 1; i <= iCols; i++) {
                    DataPrinter.PrintData(iColType[i - 1], rs, i, myBuilder);
                }
                myBuilder.DataEnd();
                rows++;
            }
            myBuilder.DatasetEnd();
        } catch (SQLException ex) {
            ErrorHandler.handleError(this, ex);
        } catch (Exception e) {
            ErrorHandler.handleError(this, "SQL_ERROR", e);
        }
    }
}
