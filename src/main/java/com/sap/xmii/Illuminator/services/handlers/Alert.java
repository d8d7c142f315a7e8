/*
 * Dispatches an Alert service request to the processor AlertFactory returns for the Mode
 * parameter, keeping the QueryData in a field. A missing Mode or an unknown one reaches the error
 * handler with INVALID_EXECMODE_ERROR instead of running any processor.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.services.alert.AlertFactory;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public class Alert implements IService {
    private static final Logger LOG = new Logger(Admin.class, LogCategory.SERVICE);
    QueryData datawrapper;

    public String getServiceName() {
        return "Alert";
    }

    public boolean isListable() {
        return true;
    }

    public void processRequest(QueryData data) {
        // process reads the request from this field, so it must be set first.
        datawrapper = data;
        process();
    }

    private void process() {
        String mode = datawrapper.getParameters().getParameter("Mode");
        if (mode != null) {
            IRequestProcessor requestProcessor = AlertFactory.createRequestProcessor(mode);
            if (requestProcessor != null) {
                requestProcessor.processRequest(datawrapper);
            } else ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
        } else ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
    }
}
