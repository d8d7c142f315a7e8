// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IGroupSearchFilter).
package com.sap.security.api;

/**
 * What a group search looks for. With mode 1 (like) a '*' in the value stands for any
 * characters; any other mode compares the whole value.
 */
public interface IGroupSearchFilter {

    void setUniqueName(String value, int mode, boolean caseSensitive);
}
