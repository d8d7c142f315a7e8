/*
 * Routes a system info request by its Mode parameter to an IRequestProcessor from
 * SystemInfoFactory, which then works on the same QueryData. The data is stored first, so
 * getDataWrapper returns it during and after processing.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.systemInfo.SystemInfoFactory;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 *  Handles all requests for the system info service
 *
 */
public class SystemInfo implements IService, ErrorAcceptor {

    private QueryData datawrapper;


    /**
     * @see com.sap.xmii.Illuminator.services.IService#getServiceName
     */
    public String getServiceName() {
        return "SystemInfo";
    }

    /**
     * Get the data wrapper of the service
     *
     * @return the data wrapper of the service
     */
    public QueryData getDataWrapper() {
        return this.datawrapper;
    }

    /**
     * @see com.sap.xmii.Illuminator.services.IService#isListable
     */
    public boolean isListable() {
        return true;
    }

    /**
     * @see com.sap.xmii.Illuminator.services.IService#processRequest
     */
    public void processRequest(QueryData data) {
        this.datawrapper = data;

        try {
            String mode = data.getParameters().getParameter("Mode");
            // A missing Mode never reaches the factory. It is reported directly as
            // INVALID_EXECMODE_ERROR with a null argument.
            if (mode != null) {
                IRequestProcessor request = SystemInfoFactory.createRequest(mode);
                // A null processor means the factory has none for this mode, for example an
                // unknown name. That case gets the same error.
                if (request != null) {
                    request.processRequest(data);
                } else {
                    ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
                }
            } else {
                ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
            }
        } catch (LHException ex) {
            // Failures thrown as LHException by the processor are reported through ErrorHandler
            // with this service as the acceptor.
            ErrorHandler.handleError(this, ex);
        }
    }
}
