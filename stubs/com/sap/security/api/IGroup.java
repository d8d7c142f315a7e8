// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IGroup).
package com.sap.security.api;

import java.util.Iterator;

/**
 * A group of users.
 */
public interface IGroup extends IPrincipalSet {

    /** Returns the unique IDs of the users in the group. */
    Iterator getUserMembers(boolean recursive);
}
