// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.InvalidPasswordException): an exception.
package com.sap.security.api;

/**
 * Thrown when a password does not meet the password rules.
 */
public class InvalidPasswordException extends UMException {

    private static final long serialVersionUID = 1L;

    public InvalidPasswordException(String message) {
        super(message);
    }
}
