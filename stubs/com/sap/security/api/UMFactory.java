// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.UMFactory).
package com.sap.security.api;

/**
 * The entry point to user management: the factories of the in-memory {@link PrincipalStore}
 * and the logon.
 */
public class UMFactory {

    private static final LogonAuthenticator AUTHENTICATOR = new LogonAuthenticator(PrincipalStore.getInstance());

    private UMFactory() {
    }

    public static IUserFactory getUserFactory() {
        return PrincipalStore.getInstance();
    }

    public static IRoleFactory getRoleFactory() {
        return PrincipalStore.getInstance();
    }

    public static IGroupFactory getGroupFactory() {
        return PrincipalStore.getInstance();
    }

    /** Returns the factory of logon accounts. */
    public static PrincipalStore getUserAccountFactory() {
        return PrincipalStore.getInstance();
    }

    /** Returns the factory of changeable principals. */
    public static PrincipalStore getPrincipalFactory() {
        return PrincipalStore.getInstance();
    }

    public static ISecurityPolicy getSecurityPolicy() {
        return PrincipalStore.getInstance();
    }

    public static LogonAuthenticator getAuthenticator() {
        return AUTHENTICATOR;
    }

    public static LogonAuthenticator getLogonAuthenticator() {
        return AUTHENTICATOR;
    }
}
