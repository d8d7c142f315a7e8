/*
 * Sets the sequence named by the SequenceName parameter to the closed status and adds "Successful"
 * to the message store. It then returns an empty query result with no dataset. Any failure is
 * logged and passed to ErrorHandler with the exception message instead of being rethrown.
 */
package com.sap.xmii.Illuminator.services.wsMessageListener;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.databuffer.util.JCoConstants;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * Closes the given sequence
 */
public class CloseSequence implements IRequestProcessor {

    private static final Logger LOG = new Logger(CloseSequence.class, LogCategory.SERVICE);

    @Override public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        String sequenceName = data.getParameters().getParameter("SequenceName");
        LOG.debug("Close sequence " + sequenceName + " through WSMessageListener service");

        try {
            // status 2 marks the sequence as closed
            JCoServerManager.updateSequenceStatus(sequenceName, JCoConstants.JCOMESSAGE_QUEUE_STATUS_CLOSED);
            // This line runs only if the status update returned without throwing. A failed update
            // skips both this message and the query output.
            data.getMessageStore().addMessage("Successful");

            builder.QueryBegin();
            builder.QueryComplete();

        } catch (Exception ex) {
            LOG.error("Caught exception while closing sequence through WSMessageListener service", ex);
            ErrorHandler.handleError(this, ex.getMessage(), null);
        }

    }

}
