// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IRole).
package com.sap.security.api;

import java.util.Iterator;

/**
 * A role, assigned to users and groups.
 */
public interface IRole extends IPrincipalSet {

    String getDescription();

    /** Returns the unique IDs of the assigned users; when recursive, also of the users of assigned groups. */
    Iterator getUserMembers(boolean recursive);

    /** Returns the unique IDs of the assigned groups. */
    Iterator getGroupMembers(boolean recursive);

    /** Saves a new role; throws RoleAlreadyExistsException when another role has its name. */
    void commit() throws UMException;
}
