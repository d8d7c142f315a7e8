// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.NoSuchRoleException): an exception.
package com.sap.security.api;

/**
 * Thrown when no role has the name or ID asked for.
 */
public class NoSuchRoleException extends UMException {

    private static final long serialVersionUID = 1L;

    public NoSuchRoleException(String message) {
        super(message);
    }
}
