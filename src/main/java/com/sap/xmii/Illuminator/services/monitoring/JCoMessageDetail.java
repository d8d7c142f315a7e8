/*
 * Lists JCo message detail records for the request's time window, one row per record across ten
 * columns, including two timestamps. The QueryTimes bounds become calendars for
 * MonitoringDataManager.getJCoMessageDetail. The returned list is written as a single dataset
 * described by myMetaData. A MonitoringException is logged, stored as a fatal message and answered
 * with an empty QueryBegin/QueryComplete pair.
 */
package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.monitoring.JCoMessageDetailStats;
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
 * Obtain the message statistics
 * Iluminator Services
 */
public class JCoMessageDetail implements IRequestProcessor {
    private static final Logger LOG = new Logger(JCoMessageDetail.class, LogCategory.SERVICE);

    /**
     * The numbers beside each name are the java.sql.Types values of the type at the same index in
     * the second array (-5 BIGINT, 93 TIMESTAMP, 12 VARCHAR, 4 INTEGER). Both arrays and the Print
     * calls below must stay aligned.
     */
    private static MetaData[] myMetaData = MetaDataGenerator.generate(
            new String[]{
                    "MessageID",        //-5
                    "ReceivedDateTime",    //93
                    "ServerName",        //12
                    "MessageType",        //4
                    "MessageName",        //12
                    "ProcessingDateTime",//93
                    "DocNumber",        //12
                    "Category",        //12
                    "Status",            //4
                    "MessageUID"        //12
            },
            new int[]{
                    Types.BIGINT,
                    Types.TIMESTAMP,
                    Types.VARCHAR,
                    Types.INTEGER,
                    Types.VARCHAR,
                    Types.TIMESTAMP,
                    Types.VARCHAR,
                    Types.VARCHAR,
                    Types.INTEGER,
                    Types.VARCHAR
            });

    public JCoMessageDetail() {
        super();
    }

    public void processRequest(QueryData wrapper) {
        QueryTimes qt = wrapper.getQueryTimes();

        Calendar fromDate = new GregorianCalendar();
        fromDate.setTimeInMillis(qt.getStartTime());
        Calendar toDate = new GregorianCalendar();
        toDate.setTimeInMillis(qt.getEndTime());

        IBuilder builder = wrapper.getBuilder();

        try {
            // The list is fetched before QueryBegin, so a lookup failure leaves nothing open on
            // the builder.
            List<JCoMessageDetailStats> list = MonitoringDataManager.getJCoMessageDetail(fromDate, toDate);

            builder.QueryBegin();
            builder.DatasetStart();

            builder.ProcessMetaData(myMetaData);

            Iterator<JCoMessageDetailStats> it = list.iterator();

            while (it.hasNext()) {
                JCoMessageDetailStats details = it.next();
                // The Print order mirrors myMetaData: long, timestamp, string, integer, string,
                // timestamp, string, string, integer, string. Both timestamps are passed as
                // milliseconds.
                builder.DataBegin();
                builder.PrintLong(details.getMessageID());
                builder.PrintTimestamp(details.getReceviedDateTimeInMillis());
                builder.PrintString(details.getServerName());
                builder.PrintInteger(details.getMessageType());
                builder.PrintString(details.getMessageName());
                builder.PrintTimestamp(details.getProcessedDateTimeInMillis());
                builder.PrintString(details.getDocNumber());
                builder.PrintString(details.getCategory());
                builder.PrintInteger(details.getStatus());
                builder.PrintString(details.getMessageUID());
                builder.DataEnd();
            }

            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (MonitoringException e) {
            // The failure path mirrors the other monitoring services: log the error, store a fatal
            // message, then emit an empty query.
            String msg = "Unable to get message statisticsinformation, " + e.getMessage();
            LOG.error(msg, e);

            wrapper.getMessageStore().addFatalMessage(msg);

            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
