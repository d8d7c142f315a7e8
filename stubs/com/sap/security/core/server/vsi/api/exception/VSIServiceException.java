// Stand-in for the SAP NetWeaver virus scan interface (com.sap.security.core.server.vsi.api.exception.VSIServiceException).
package com.sap.security.core.server.vsi.api.exception;

/**
 * A failure of the virus scan service, such as its absence.
 */
public class VSIServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public VSIServiceException(String message) {
        super(message);
    }

    public VSIServiceException(Throwable cause) {
        super(cause);
    }
}
