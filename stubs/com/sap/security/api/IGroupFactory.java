// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IGroupFactory).
package com.sap.security.api;

/**
 * Finds and searches groups.
 */
public interface IGroupFactory {

    IGroup getGroup(String uniqueId) throws UMException;

    IGroup getGroupByUniqueName(String uniqueName) throws UMException;

    IGroupSearchFilter getGroupSearchFilter();

    ISearchResult searchGroups(IGroupSearchFilter filter) throws UMException;
}
