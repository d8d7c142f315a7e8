// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IRoleFactory).
package com.sap.security.api;

/**
 * Finds, searches and creates roles, and assigns them to users.
 */
public interface IRoleFactory {

    IRole getRole(String uniqueId) throws UMException;

    /** Returns the role of that name; throws NoSuchRoleException when there is none. */
    IRole getRoleByUniqueName(String uniqueName) throws UMException;

    /** Returns a new role, saved by its commit; throws RoleAlreadyExistsException when the name is taken. */
    IRole newRole(String uniqueName) throws UMException;

    void addUserToRole(String userId, String roleId) throws UMException;

    IRoleSearchFilter getRoleSearchFilter();

    ISearchResult searchRoles(IRoleSearchFilter filter) throws UMException;
}
