package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.admin.AdminFactory;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * This class is a wrapper for executing Admin queries.  The request processor
 * to run is chosen by the "Mode" parameter of the QueryData object.
 */
public class Admin implements IService, ErrorAcceptor {
    /**
     * Runs an Admin request by delegating to the processor that AdminFactory gives for the Mode
     * parameter.
     */
    private static final Logger LOG = new Logger(Admin.class, LogCategory.SERVICE);
    /**
     * Holds the last request so that getDataWrapper can supply it to ErrorHandler; one instance is
     * therefore tied to one request at a time.
     */
    QueryData datawrapper;

    /**
     * This method returns the name of this class
     */
    public String getServiceName() {
        return "Admin";
    }

    public boolean isListable() {
        return true;
    }

    /**
     * This method returns the reference to the dataWrapper
     * @return QueryData the QueryData object wrapper.
     */
    public QueryData getDataWrapper() {
        return datawrapper;
    }

    /**
     * This is the main processing method for the Admin service.
     * The processRequest invokes a factory method to instantiate service
     * specific request processor
     * @param data - The input QueryData object.
     */
    public void processRequest(QueryData data) {
        //Store the reference to the QueryData object
        datawrapper = data;

        // The data must be stored before processing, because error handling reads it back through
        // getDataWrapper.
        process();
    }

    private void process() {
        try {
            //process request here
            String mode = datawrapper.getParameters().getParameter("Mode");

            //Validate the requested op-mode is OK.
            if (mode != null) {
                // A null processor means the mode is not supported and is reported as
                // INVALID_EXECMODE_ERROR.
                IRequestProcessor request = AdminFactory.createRequest(mode);
                if (LOG.isDebugEnabled())
                    LOG.debug("ADMIN::Using request processor: " + request);
                if (request != null) {
                    if (LOG.isDebugEnabled())
                        LOG.debug("ADMIN::Processing request now");
                    //Invoke processRequest method of the request instance after passing the inputData
                    request.processRequest(datawrapper);
                    if (LOG.isDebugEnabled())
                        LOG.debug("ADMIN::Done processing request for processor: " + request);
                } else {    //If the request is null, the op-mode of the service is invalid.
                    ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
                }
            } else {
                // A missing Mode parameter is reported with the same error, passing null as the
                // mode.
                ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
            }
        } catch (LHException ex) {
            // LHException from the factory or the processor is turned into an error report instead
            // of being thrown further.
            ErrorHandler.handleError(this, ex);
        }
    }
}
