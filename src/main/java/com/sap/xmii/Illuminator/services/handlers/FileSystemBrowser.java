/*
 * Routes a request to the processor that ModeFactory creates for the Mode parameter. When the
 * factory returns null, the mode value is reported as INVALID_EXECMODE_ERROR through ErrorHandler,
 * with this object as the acceptor.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.services.fileBrowser.ModeFactory;
import com.sap.xmii.Illuminator.system.QueryData;

public class FileSystemBrowser implements IService, ErrorAcceptor {

    private QueryData datawrapper;

    public String getServiceName() {
        return "FileSystemBrowser";
    }

    public QueryData getDataWrapper() {
        return datawrapper;
    }

    public boolean isListable() {
        return true;
    }

    public void processRequest( QueryData data ) {
        // Kept so that ErrorHandler can reach the request data through getDataWrapper when it
        // reports an unknown mode.
        datawrapper = data;

        String strMode = data.getParameters().getParameter( "Mode" );

        IRequestProcessor processor = ModeFactory.createRequest( strMode );

        if ( processor != null ) {
            processor.processRequest( data );
        }
        else {
            ErrorHandler.handleError( this, "INVALID_EXECMODE_ERROR", strMode );
        }
    }


}
