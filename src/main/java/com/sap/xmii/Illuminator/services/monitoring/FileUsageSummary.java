/*
 * Returns a per-file summary of run counts and minimum, maximum and average runtimes for the
 * request's time window, passing the Path parameter along with it. The QueryTimes bounds are
 * converted to calendars, the summary list is fetched from MonitoringDataManager, and one
 * five-column dataset is written. A MonitoringException instead produces a logged error, a fatal
 * message and an empty query.
 */
package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.monitoring.FileUsageStats;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.monitoring.MonitoringException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Illuminator service to provide information about the overall runtime of a service query or transaction
 * execution .
 */
public class FileUsageSummary implements IRequestProcessor {

    private static final Logger LOG = new Logger(FileUsageSummary.class, LogCategory.SERVICE);

    /**
     * Same five-column schema as FileUsage. The Print calls below must follow the same order:
     * name, runs, minimum, maximum, average.
     */
    private static MetaData[] metaData = MetaDataGenerator.generate(
            new String[]{
                    "Name",
                    "NumberRuns",
                    "Minimum",
                    "Maximum",
                    "Average"

            },
            new int[]{
                    Types.VARCHAR,
                    Types.BIGINT,
                    Types.BIGINT,
                    Types.BIGINT,
                    Types.BIGINT
            });

    public FileUsageSummary() {
        super();
    }

    /**
     * No request parameter changes the lookup, so the time window is always applied.
     */
    public void processRequest(QueryData wrapper) {
        QueryTimes qt = wrapper.getQueryTimes();

        Calendar fromDate = new GregorianCalendar();
        fromDate.setTimeInMillis(qt.getStartTime());
        Calendar toDate = new GregorianCalendar();
        toDate.setTimeInMillis(qt.getEndTime());

        String path = wrapper.getParameters().getParameter("Path");
        IDataConsumer builder = wrapper.getBuilder();

        try {
            // Fetched before any builder call, so on failure the catch begins a new empty query
            // rather than closing a half-written dataset.
            List<FileUsageStats> results = MonitoringDataManager.getFileUsageSummary(fromDate, toDate, path);

            builder.QueryBegin();
            builder.DatasetStart();

            builder.ProcessMetaData(metaData);

            // One row per summary entry. An empty list yields the metadata with no rows.
            Iterator<FileUsageStats> it = results.iterator();
            while (it.hasNext()) {
                FileUsageStats stats = it.next();

                builder.DataBegin();
                builder.PrintString(stats.getFileName());
                builder.PrintLong(stats.getNumberOfRuns());
                builder.PrintLong(stats.getMinimumRuntime());
                builder.PrintLong(stats.getMaximumRuntime());
                builder.PrintLong(stats.getAverageRuntime());
                builder.DataEnd();
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (MonitoringException e) {
            String msg = "Unable to get file usage summary information, " + e.getMessage();
            LOG.error(msg, e);

            wrapper.getMessageStore().addFatalMessage(msg);

            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
