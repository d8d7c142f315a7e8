// Stand-in for the SAP NetWeaver virus scan interface (com.sap.security.core.server.vsi.api.exception.VirusScanException).
package com.sap.security.core.server.vsi.api.exception;

/**
 * The scan itself failed.
 */
public class VirusScanException extends VSIServiceException {

    private static final long serialVersionUID = 1L;

    public VirusScanException(String message) {
        super(message);
    }

    public VirusScanException(Throwable cause) {
        super(cause);
    }
}
