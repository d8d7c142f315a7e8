/*
 * Dispatches a request by its Mode parameter to the processor that MDOServiceFactory creates. When
 * the factory returns null, the mode is reported as INVALID_EXECMODE_ERROR. An LHException raised
 * by either the factory or the processor is caught and reported through ErrorHandler, so it never
 * reaches the caller.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.mdo.MDOServiceFactory;
import com.sap.xmii.Illuminator.system.QueryData;

public class MDO implements IService, ErrorAcceptor {
    private QueryData data;

    public String getServiceName() {
        return "MDO";
    }

    public boolean isListable() {
        return true;
    }

    public void processRequest( QueryData data ) {
        try {
            // Set first inside the try, so that getDataWrapper returns this request for both error
            // reports, including one raised by the factory call.
            this.data = data;
            String mode = data.getParameters().getParameter( "Mode" );
            IRequestProcessor processor = MDOServiceFactory.createRequest( mode );
            if ( processor != null ) {
                processor.processRequest( data );
            }
            else {
                ErrorHandler.handleError( this, "INVALID_EXECMODE_ERROR", mode );
            }
        } catch ( LHException ex ) {
            ErrorHandler.handleError( this, ex );
        }
    }
    /*
     * @see com.sap.xmii.Illuminator.services.handlers.IService#getDataWrapper()
     */
    public QueryData getDataWrapper() {
        return this.data;
    }
}
