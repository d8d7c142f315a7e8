// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.UMException): an exception.
package com.sap.security.api;

/**
 * The error of every user management operation.
 */
public class UMException extends Exception {

    private static final long serialVersionUID = 1L;

    public UMException(String message) {
        super(message);
    }
}
