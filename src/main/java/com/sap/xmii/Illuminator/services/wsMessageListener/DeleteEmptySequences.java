/*
 * Removes every sequence that JCoServerManager treats as empty, and reads no request parameters.
 * On success it records a Successful message and emits a query with no dataset. On any exception
 * it logs the error and passes the message to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.wsMessageListener;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * Deletes all the empty sequences
 */
public class DeleteEmptySequences implements IRequestProcessor {

    private static final Logger LOG = new Logger(DeleteEmptySequences.class, LogCategory.SERVICE);

    @Override public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        LOG.debug("Deleting empty sequences through WSMessageListener service");

        try {
            JCoServerManager.deleteEmptySequences();
            data.getMessageStore().addMessage("Successful");

            // Only the begin and complete calls are made, since there are no rows to return.
            builder.QueryBegin();
            builder.QueryComplete();
        } catch (Exception ex) {
            LOG.error("Caught exception while deleting empty sequences through WSMessageListener service", ex);
            ErrorHandler.handleError(this, ex.getMessage(), null);
        }

    }

}
