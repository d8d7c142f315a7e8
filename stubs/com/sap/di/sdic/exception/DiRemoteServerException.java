// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.exception.DiRemoteServerException).
package com.sap.di.sdic.exception;

/**
 * The NWDI server refused an operation.
 */
public class DiRemoteServerException extends DiException {

    private static final long serialVersionUID = 1L;

    public DiRemoteServerException(String message) {
        super(message);
    }
}
