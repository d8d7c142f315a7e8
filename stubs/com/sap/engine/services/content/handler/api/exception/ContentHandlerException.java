// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.exception.ContentHandlerException).
package com.sap.engine.services.content.handler.api.exception;

/**
 * A deployment failed.
 */
public class ContentHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContentHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
