/*
 * Returns data server statistics rows, either for one named server or for the request's time
 * window, depending on whether the Server parameter is present. Both paths fetch a ServerStats
 * list from MonitoringDataManager and pass it to writeList, which emits one dataset using the
 * shared myMetaData column schema. On a MonitoringException, each path logs the error, records a
 * fatal message, and emits an empty QueryBegin/QueryComplete pair instead of a dataset.
 */
package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.monitoring.MonitoringException;
import com.sap.xmii.monitoring.ServerStats;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Provides statistical information about data server usage and errors.
 * Gets details about the following parameters.<br>
 * - Invocations<br>
 * - Rows Returned<br>
 * - Time to run service<br>
 * - Internal Errors<br>
 * - Communicaion errors with data source<br>
 */
public class DataServers implements IRequestProcessor {

    private static final Logger LOG = new Logger(DataServers.class, LogCategory.SERVICE);

    /**
     * Seven columns, shared by every response. The names, the types and the Print calls in
     * writeList must stay aligned one to one, in this order.
     */
    private static MetaData[] myMetaData = MetaDataGenerator.generate(
            new String[]{
                    "RecordedDate",
                    "ServerName",
                    "NumberHits",
                    "RowsReturned",
                    "TimeToRun",
                    "ErrorCount",
                    "CommErrorCount"
            },
            new int[]{
                    Types.TIMESTAMP,
                    Types.CHAR,
                    Types.BIGINT,
                    Types.BIGINT,
                    Types.BIGINT,
                    Types.BIGINT,
                    Types.BIGINT
            });

    public void processRequest(QueryData wrapper) {
        String serverName = WebUtil.getParameter(wrapper.getRequest(), "Server");

        // A missing or empty Server parameter selects the time-window query. Any other value is
        // used as a server name.
        if (StringUtil.isNullOrEmpty(serverName)) {
            this.processTimeBasedRequest(wrapper);
        } else {
            this.processUserRequest(wrapper, serverName);
        }
    }


    /**
     * Converts the QueryTimes start and end milliseconds into calendars, because the manager's
     * time-based lookup takes calendars.
     */
    private void processTimeBasedRequest(QueryData wrapper) {
        QueryTimes qt = wrapper.getQueryTimes();

        Calendar fromDate = new GregorianCalendar();
        fromDate.setTimeInMillis(qt.getStartTime());
        Calendar toDate = new GregorianCalendar();
        toDate.setTimeInMillis(qt.getEndTime());

        IBuilder builder = wrapper.getBuilder();

        try {
            // The list is fetched before any builder call. On failure nothing has been started
            // yet, so the catch can emit a fresh empty query.
            List<ServerStats> list = MonitoringDataManager.getServerStats(fromDate, toDate);
            writeList(builder, list);
        } catch (MonitoringException e) {
            String msg = "Unable to get server statistics information, " + e.getMessage();
            LOG.error(msg, e);

            wrapper.getMessageStore().addFatalMessage(msg);

            builder.QueryBegin();
            builder.QueryComplete();
        }
    }


    /**
     * Unlike the time-window path, this path applies no date range. The server name alone selects
     * the rows.
     */
    private void processUserRequest(QueryData wrapper, String serverName) {

        IBuilder builder = wrapper.getBuilder();

        try {
            List<ServerStats> list = MonitoringDataManager.getServerStats(serverName);
            writeList(builder, list);
        } catch (MonitoringException e) {
            String msg = "Unable to get server statistics for server " + serverName + ", " + e.getMessage();
            LOG.error(msg, e);

            wrapper.getMessageStore().addFatalMessage(msg);

            builder.QueryBegin();
            builder.QueryComplete();
        }
    }


    /**
     * Each ServerStats becomes one row: a timestamp, the server name, then five longs, matching
     * myMetaData. An empty list still produces a dataset with metadata but no rows.
     */
    private void writeList(IBuilder builder, List<ServerStats> list) {
        builder.QueryBegin();
        builder.DatasetStart();

        builder.ProcessMetaData(myMetaData);

        Iterator<ServerStats> it = list.iterator();

        while (it.hasNext()) {
            ServerStats stats = it.next();
            builder.DataBegin();
            builder.PrintTimestamp(stats.getRecordedTimeInMillis());
            builder.PrintString(stats.getServerName());
            builder.PrintLong(stats.getNumberHits());
            builder.PrintLong(stats.getRowsReturned());
            builder.PrintLong(stats.getTimeToRun());
            builder.PrintLong(stats.getErrorCount());
            builder.PrintLong(stats.getCommunicationErrorCount());
            builder.DataEnd();
        }

        builder.DatasetEnd();
        builder.QueryComplete();
    }
}
