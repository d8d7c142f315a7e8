/*
 * Dispatches a request by its Mode parameter. DataBufferFactory supplies the processor for that
 * mode, and that processor then handles the same QueryData. An unknown mode yields a null
 * processor and an INVALID_EXECMODE_ERROR report that carries the mode value.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.services.dataBuffer.DataBufferFactory;
import com.sap.xmii.Illuminator.system.QueryData;

public class DataBuffer implements IService, ErrorAcceptor {

    private QueryData data;

    public String getServiceName() {
        return "DataBuffer";
    }

    public boolean isListable() {
        return true;
    }

    /* * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest( com.sap.xmii.Illuminator.system.QueryData )
     */
    public void processRequest( QueryData data ) {
        // Saved first so that getDataWrapper exposes this request when ErrorHandler reports an
        // unknown mode against this object.
        this.data = data;
        String mode = data.getParameters().getParameter( "Mode" );
        IRequestProcessor req = DataBufferFactory.createRequest( mode );
        if ( req != null ) {
            req.processRequest( data );
        }
        else {
            ErrorHandler.handleError( this, "INVALID_EXECMODE_ERROR", mode );
        }
    }

    public QueryData getDataWrapper() {
        return this.data;
    }

}
