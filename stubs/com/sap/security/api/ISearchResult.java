// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.ISearchResult).
package com.sap.security.api;

/**
 * The unique IDs that a search found, one after the other.
 */
public interface ISearchResult {

    boolean hasNext();

    Object next();
}
