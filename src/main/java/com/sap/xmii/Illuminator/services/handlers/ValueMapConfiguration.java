/*
 * Dispatches a value map configuration request to the processor that
 * ValueMapConfigurationServiceFactory returns for the Mode parameter. The service is not listed
 * among services. The QueryData is stored for getDataWrapper before dispatch.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.blsactions.valuemap.ValueMapConfigurationServiceFactory;
import com.sap.xmii.Illuminator.system.QueryData;

public class ValueMapConfiguration implements IService, ErrorAcceptor {
    private QueryData datawrapper;

    @Override
    public String getServiceName() {
        return "ValueMapConfiguration";
    }

    @Override
    public boolean isListable() {
        return false;
    }

    @Override
    public void processRequest(QueryData data) {
        try{
            this.datawrapper = data;
            String mode = data.getParameters().getParameter("Mode");
            // Mode goes to the factory unchecked, so the factory handles a null mode. A null
            // processor is reported as INVALID_EXECMODE_ERROR.
            IRequestProcessor processor = ValueMapConfigurationServiceFactory.createRequest(mode);
            if (processor != null) {
                processor.processRequest(data);
            } else
                ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
        } catch (LHException ex) {
            // An LHException from the processor is reported here rather than passed on to the
            // caller.
            ErrorHandler.handleError(this, ex);
        }
    }

    @Override
    public QueryData getDataWrapper() {
        return datawrapper;
    }

}
