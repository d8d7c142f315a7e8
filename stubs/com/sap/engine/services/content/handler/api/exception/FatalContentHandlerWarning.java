// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.exception.FatalContentHandlerWarning).
package com.sap.engine.services.content.handler.api.exception;

import com.sap.engine.services.content.handler.api.ContentOperationInfo;

/**
 * A deployment finished with a warning that fails it.
 */
public class FatalContentHandlerWarning extends ContentHandlerWarning {

    private static final long serialVersionUID = 1L;

    private ContentOperationInfo info;

    public FatalContentHandlerWarning(String message) {
        super(message);
    }

    /** Records what the failed operation affected. */
    public void setContentOperationInfo(ContentOperationInfo info) {
        this.info = info;
    }
}
