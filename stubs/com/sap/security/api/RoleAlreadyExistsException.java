// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.RoleAlreadyExistsException): an exception.
package com.sap.security.api;

/**
 * Thrown when a role of that name is created twice.
 */
public class RoleAlreadyExistsException extends UMException {

    private static final long serialVersionUID = 1L;

    public RoleAlreadyExistsException(String message) {
        super(message);
    }
}
