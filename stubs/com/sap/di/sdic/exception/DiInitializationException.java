// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.exception.DiInitializationException).
package com.sap.di.sdic.exception;

/**
 * NWDI is not set up for the client.
 */
public class DiInitializationException extends DiException {

    private static final long serialVersionUID = 1L;

    public DiInitializationException(String message) {
        super(message);
    }
}
