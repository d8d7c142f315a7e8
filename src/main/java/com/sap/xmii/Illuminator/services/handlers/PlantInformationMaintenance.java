/*
 * Hands a request to the processor that PIMFactory picks from the Mode parameter, using the
 * QueryData stored by processRequest. A missing mode and a mode the factory does not know both
 * report INVALID_EXECMODE_ERROR with the mode value.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.services.pim.PIMFactory;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public class PlantInformationMaintenance implements IService {

    private static final Logger LOG = new Logger(PlantInformationMaintenance.class, LogCategory.SERVICE);
    QueryData datawrapper;

    @Override
    public String getServiceName() {
        return "PlantInformationMaintenance";
    }

    @Override
    public boolean isListable() {
        return true;
    }

    @Override
    public void processRequest(QueryData data) {
        datawrapper = data;
        process();
    }

    private void process() {
        String mode = datawrapper.getParameters().getParameter("Mode");
        if (mode != null) {
            IRequestProcessor requestProcessor = PIMFactory.createRequestProcessor(mode);
            if (requestProcessor != null) {
                // The chosen processor receives the whole QueryData and writes the response
                // itself.
                requestProcessor.processRequest(datawrapper);
            } else {
                ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
            }
        } else {
            ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
        }
    }
}
