/*
 * Dispatches a scheduler request to the IRequestProcessor that SchedulerServiceFactory returns for
 * the Mode parameter, and passes that processor the same QueryData. When no processor is returned,
 * the mode is reported as INVALID_EXECMODE_ERROR. An LHException from processing goes to
 * ErrorHandler with this object as the acceptor.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.scheduler.SchedulerServiceFactory;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 *  Handles all requests for the scheduler service
 */

public class Scheduler implements IService, ErrorAcceptor {

    private QueryData data;

    public Scheduler() {
    }

    /**
     * @see com.sap.xmii.Illuminator.services.IService#getServiceName
     */
    public String getServiceName() {
        return "Scheduler";
    }

    /**
     * @see com.sap.xmii.Illuminator.services.IService#isListable
     */
    public boolean isListable() {
        return true;
    }

    /**
     * @see com.sap.xmii.Illuminator.services.IService#getDataWrapper
     */
    public QueryData getDataWrapper() {
        return this.data;
    }

    /**
     * @see com.sap.xmii.Illuminator.services.IService#processRequest
     */
    public void processRequest(QueryData data) {
        try {
            // Saved first, so getDataWrapper returns this request's data even if the processor
            // throws.
            this.data = data;
            String mode = data.getParameters().getParameter("Mode");
            // mode is passed to the factory without a null check, so the factory handles a missing
            // Mode.
            IRequestProcessor processor = SchedulerServiceFactory.createRequest(mode);
            if (processor != null) {
                processor.processRequest(data);
            } else
                ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
        } catch (LHException ex) {
            ErrorHandler.handleError(this, ex);
        }
    }

}
