package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.configuration.ConfigServiceFactory;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Configuration service
 */
public class Configuration implements IService, ErrorAcceptor {
    /**
     * Holds data related to this service
     */
    private QueryData datawrapper;

    /**
     * Returns the services name
     *
     * @return The services name
     */
    public String getServiceName() {
        return "Configuration";
    }

    /**
     * Returns a boolean indicating if the service can be listed
     *
     * @return boolean indicating if the service can be listed
     */
    public boolean isListable() {
        return true;
    }

    /**
     * Returns the data wrapper in this case the QueryData class
     *
     * @return The data wrapper for this service
     */
    public QueryData getDataWrapper() {
        return datawrapper;
    }

    /**
     * Process the request call
     *
     * @param data
     *            the data wrapper
     */
    public void processRequest(QueryData data) {
        datawrapper = data;

        process();
    }

    private void process() {
        try {
            String mode = datawrapper.getParameters().getParameter("Mode");

            // A missing Mode or an unknown Mode produces the same INVALID_EXECMODE_ERROR, with the
            // mode (possibly null) as its argument.
            if (mode != null) {
                IRequestProcessor request =
                        ConfigServiceFactory.createRequest(mode);

                if (request != null)
                    request.processRequest(datawrapper);
                else
                    ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR",
                                             mode);
            } else
                ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
        } catch (LHException ex) {
            // LHExceptions thrown by the chosen handler are reported through ErrorHandler with
            // this service as the acceptor, not propagated to the caller.
            ErrorHandler.handleError(this, ex);
        }
    }
}
