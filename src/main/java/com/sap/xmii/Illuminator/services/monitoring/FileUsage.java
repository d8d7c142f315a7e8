/*
 * Reports per-file run counts with minimum, maximum and average runtimes. Files are selected by
 * numeric file ID, by file path, or by the request's time window together with a Path parameter.
 * processRequest picks the lookup: a parsed non-negative ID comes first, then a non-empty
 * FilePath, then the time window. Each variant fetches a FileUsageStats list from
 * MonitoringDataManager before writing, then emits one dataset with the five-column metaData
 * schema. On a MonitoringException it logs the error, stores a fatal message and emits an empty
 * query.
 */
package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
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
 * Illuminator service to provide information regarding the overall runtime of a service query or transaction
 * execution.
 */
public class FileUsage implements IRequestProcessor {

    private static final Logger LOG = new Logger(FileUsage.class, LogCategory.SERVICE);

    /**
     * Five columns. Every row writer below prints the name and then four longs in this exact
     * order.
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

    public FileUsage() {
        super();
    }

    public void processRequest(QueryData wrapper) {
        // -1 means no usable ID. It stays -1 when ID is missing or not a number, and a parsed
        // negative value such as "-3" is treated the same way.
        long id = -1;
        String fileID = WebUtil.getParameter(wrapper.getRequest(), "ID");
        String filePath = WebUtil.getParameter(wrapper.getRequest(), "FilePath");
        if (!StringUtil.isNullOrEmpty(fileID)) {
            try {
                id = Long.parseLong(fileID);
            } catch (NumberFormatException e) {
                // An unparsable ID is only logged as a warning. The request still falls through to
                // the file path or time-window lookup.
                LOG.warn("Inavlid file id specified, " + fileID);
            }
        }
        // Examples: ID=abc with FilePath=/x gives a path lookup; ID=7 with FilePath=/x gives an ID
        // lookup; with neither, the time window is used.
        if ((id < 0) && (!StringUtil.isNullOrEmpty(filePath))) {
            processFileRequest(wrapper, filePath);
            // The return is needed: id is still negative here, so without it the time-window
            // branch below would also run and write a second query.
            return;
        }
        if (id < 0) {
            this.processTimeBasedRequest(wrapper);
        } else {
            this.processFileRequest(wrapper, id);
        }
    }


    /**
     * Builds calendars from the QueryTimes milliseconds. Path is read through getParameters(), not
     * from the raw request like ID and FilePath, and is passed on unchanged with the window.
     */
    public void processTimeBasedRequest(QueryData wrapper) {
        QueryTimes qt = wrapper.getQueryTimes();

        Calendar fromDate = new GregorianCalendar();
        fromDate.setTimeInMillis(qt.getStartTime());
        Calendar toDate = new GregorianCalendar();
        toDate.setTimeInMillis(qt.getEndTime());

        String path = wrapper.getParameters().getParameter("Path");
        IDataConsumer builder = wrapper.getBuilder();

        try {
            // The fetch comes before QueryBegin, so the catch can start a clean empty query when
            // the lookup fails.
            List<FileUsageStats> results = MonitoringDataManager.getFileUsage(fromDate, toDate, path);

            builder.QueryBegin();
            builder.DatasetStart();

            builder.ProcessMetaData(metaData);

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
            String msg = "Unable to get file usage information, " + e.getMessage();
            LOG.error(msg, e);

            wrapper.getMessageStore().addFatalMessage(msg);

            builder.QueryBegin();
            builder.QueryComplete();
        }
    }


    /**
     * Looks up by numeric ID only. No time window is applied.
     */
    public void processFileRequest(QueryData wrapper, long id) {
        IDataConsumer builder = wrapper.getBuilder();
        try {
            // The fetch happens before any output, for the same reason as in the time-window
            // variant.
            List<FileUsageStats> results = MonitoringDataManager.getFileUsage(id);

            builder.QueryBegin();
            builder.DatasetStart();

            builder.ProcessMetaData(metaData);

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
            String msg = "Unable to get file usage information, " + e.getMessage();
            LOG.error(msg, e);

            wrapper.getMessageStore().addFatalMessage(msg);

            builder.QueryBegin();
            builder.QueryComplete();
        }
    }


    /**
     * Overload selected by a String argument. It writes the same columns but uses the path-based
     * manager lookup.
     */
    public void processFileRequest(QueryData wrapper, String filePath) {
        IDataConsumer builder = wrapper.getBuilder();
        try {
            List<FileUsageStats> results = MonitoringDataManager.getFileUsageBasedOnFilePath(filePath);

            builder.QueryBegin();
            builder.DatasetStart();

            builder.ProcessMetaData(metaData);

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
            String msg = "Unable to get file usage information, " + e.getMessage();
            LOG.error(msg, e);

            wrapper.getMessageStore().addFatalMessage(msg);

            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
