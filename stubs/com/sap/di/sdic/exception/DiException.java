// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.exception.DiException).
package com.sap.di.sdic.exception;

/**
 * A failure of an NWDI operation.
 */
public class DiException extends Exception {

    private static final long serialVersionUID = 1L;

    public DiException(String message) {
        super(message);
    }
}
