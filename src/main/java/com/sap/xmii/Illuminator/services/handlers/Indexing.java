/*
 * Dispatches a request by its Mode parameter to the processor that IndexingServiceFactory creates.
 * A null processor is reported as INVALID_EXECMODE_ERROR with the mode value. An LHException from
 * the factory or from the processor is caught and reported through ErrorHandler instead of
 * propagating to the caller.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.indexing.IndexingServiceFactory;
import com.sap.xmii.Illuminator.system.QueryData;

public class Indexing implements IService, ErrorAcceptor {
    private QueryData data;

    public String getServiceName() {
        return "Indexing";
    }

    public boolean isListable() {
        return true;
    }

    public void processRequest( QueryData data ) {
        try {
            // Assigned first inside the try, so that both the unknown-mode report and the
            // LHException report can read this request through getDataWrapper.
            this.data = data;
            String mode = data.getParameters().getParameter( "Mode" );
            IRequestProcessor processor = IndexingServiceFactory.createRequest( mode );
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
