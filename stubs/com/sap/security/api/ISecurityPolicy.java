// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.ISecurityPolicy).
package com.sap.security.api;

/**
 * The password rules.
 */
public interface ISecurityPolicy {

    /** Returns a new random password that meets the rules. */
    String generatePassword();
}
