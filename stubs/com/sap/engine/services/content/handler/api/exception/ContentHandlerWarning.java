// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.exception.ContentHandlerWarning).
package com.sap.engine.services.content.handler.api.exception;

/**
 * A deployment finished with a warning.
 */
public class ContentHandlerWarning extends Exception {

    private static final long serialVersionUID = 1L;

    public ContentHandlerWarning(String message) {
        super(message);
    }
}
