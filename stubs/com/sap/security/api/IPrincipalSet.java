// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IPrincipalSet): a principal with members.
package com.sap.security.api;

import java.util.Iterator;

/**
 * A principal that has members (a role or a group). Members are given by unique ID.
 */
public interface IPrincipalSet extends IPrincipal {

    /**
     * Returns the unique IDs of the users and groups that are members; when recursive, also the
     * users of the member groups.
     */
    Iterator getMembers(boolean recursive);

    boolean isMember(String uniqueId, boolean recursive);
}
