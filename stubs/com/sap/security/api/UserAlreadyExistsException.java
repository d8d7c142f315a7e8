// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.UserAlreadyExistsException): an exception.
package com.sap.security.api;

/**
 * Thrown when a user of that logon ID is created twice.
 */
public class UserAlreadyExistsException extends UMException {

    private static final long serialVersionUID = 1L;

    public UserAlreadyExistsException(String message) {
        super(message);
    }
}
