// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IUserSearchFilter).
package com.sap.security.api;

/**
 * What a user search looks for. With mode 1 (like) a '*' in the value stands for any
 * characters; any other mode compares the whole value.
 */
public interface IUserSearchFilter {

    void setUniqueName(String value, int mode, boolean caseSensitive);
}
