/*
 * Looks up a message sequence by the SequenceName request parameter and writes one row to the
 * request's data consumer with the sequence name, its message numbers and its status as text. The
 * builder calls must run in a fixed nesting: query begin, dataset start, metadata, data begin, the
 * values, then the closing calls in reverse order. An unknown sequence or any other failure goes
 * to the single catch block, which logs it and reports it through ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.wsMessageListener;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.databuffer.info.JCoMessageCategory;
import com.sap.xmii.databuffer.util.JCoConstants;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.ArrayList;

/**
 * Reports the message numbers and status of the given sequence
 */
public class Acknowledgement implements IRequestProcessor {

    private static final Logger LOG = new Logger(Acknowledgement.class, LogCategory.SERVICE);

    @Override public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        String sequenceName = data.getParameters().getParameter("SequenceName");

        LOG.debug("Acknowledgement for sequence " + sequenceName + " through WSMessageListener service");

        try {
            JCoMessageCategory jcoMsgCategory = JCoServerManager.getCategoryDetails(sequenceName);

            // A null lookup result, or a category that is null or empty, counts as an unknown
            // sequence. The thrown LHException is caught below, so nothing is written to the
            // builder.
            if (jcoMsgCategory == null || StringUtil.isNullOrEmpty(jcoMsgCategory.getCategory())) {
                throw new LHException("SEQUENCE_INVALID");
            }

            String statusString = getStringStatus(jcoMsgCategory.getStatus());
            ArrayList<Integer> messageNumberList = JCoServerManager.getMessageNumbersForASequence(sequenceName);

            builder.QueryBegin();
            builder.DatasetStart();
            // All three columns are declared as CHAR, and the three PrintString calls below must
            // follow this column order.
            MetaData[] metaData = MetaDataGenerator
                    .generate(new String[] { "SequenceName", "MessageNumber", "SequenceStatus" },
                            new int[] { Types.CHAR, Types.CHAR, Types.CHAR });
            builder.ProcessMetaData(metaData);
            builder.DataBegin();
            builder.PrintString(sequenceName);
            // The whole list goes into one cell as its toString form, so the numbers 3, 4 and 7
            // print as [3, 4, 7], and an empty list prints as [].
            builder.PrintString(messageNumberList.toString());
            builder.PrintString(statusString);
            builder.DataEnd();
            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception ex) {
            // The exception is not rethrown; the caller sees only what ErrorHandler records from
            // the exception message.
            LOG.error(
                    "Caught exception while processing request for Acknowledgement mode through WSMessageListener service",
                    ex);
            ErrorHandler.handleError(this, ex.getMessage(), null);
        }

    }

    /**
     * Turns the numeric status into a label, and any value other than the open and closed
     * constants becomes Undefined.
     */
    private String getStringStatus(int sequenceStatus) {
        switch (sequenceStatus) {
        case JCoConstants.JCOMESSAGE_QUEUE_STATUS_OPEN:
            return "Open";
        case JCoConstants.JCOMESSAGE_QUEUE_STATUS_CLOSED:
            return "Closed";
        default:
            return "Undefined";
        }
    }
}
