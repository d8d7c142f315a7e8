package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.transport.TransportFactory;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 *  Handles all the requests for the transport service.
 */
public class Transport implements IService, ErrorAcceptor {

    /* Data Wrapper */
    private QueryData datawrapper;


    /* Constructor */
    public Transport() {

    }

    /**
     * Return the name of the service
     *
     * @return the name of the service
     */
    public String getServiceName() {
        return "Transport";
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
     * Return the listable status of the service
     *
     * If this method returns <tt>true</tt> the service is listed in the services list.
     * <p>
     *
     * @return the listable status of the service
     */
    public boolean isListable() {

        return true;
    }

    /**
     * Process the given request
     *
     * @param data the data wrapper for the request.
     */
    public void processRequest(QueryData data) {

        this.datawrapper = data;

        try {
            String mode = data.getParameters().getParameter("Mode");
            if (mode != null) {
                // The factory maps each mode to its processor; only a non-null processor is run.
                IRequestProcessor request = TransportFactory.createRequest(mode);
                if (request != null) {
                    request.processRequest(data);
                } else {
                    ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
                }
            } else {
                // Here mode is always null, so the error carries no mode text.
                ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
            }
        } catch (LHException ex) {
            // Processor failures are reported through this service so the error reaches the
            // response wrapper.
            ErrorHandler.handleError(this, ex);
        }


    }

}
