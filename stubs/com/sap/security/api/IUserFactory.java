// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IUserFactory).
package com.sap.security.api;

/**
 * Finds, searches and creates users.
 */
public interface IUserFactory {

    IUser getUser(String uniqueId) throws UMException;

    IUser getUserByLogonID(String logonId) throws UMException;

    IUser getUserByUniqueName(String uniqueName) throws UMException;

    /** Returns the unique IDs of all users. */
    ISearchResult getUniqueIDs() throws UMException;

    IUserSearchFilter getUserSearchFilter();

    ISearchResult searchUsers(IUserSearchFilter filter) throws UMException;

    /** Returns a new, not yet saved user; throws UserAlreadyExistsException when the logon ID is taken. */
    IUserMaint newUser(String logonId) throws UMException;

    /** Saves a new user together with its logon account. */
    void commitUser(IUserMaint user, IUserAccount account) throws UMException;
}
