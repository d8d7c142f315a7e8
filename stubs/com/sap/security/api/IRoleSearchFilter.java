// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IRoleSearchFilter).
package com.sap.security.api;

/**
 * What a role search looks for. With mode 1 (like) a '*' in the value stands for any
 * characters; any other mode compares the whole value.
 */
public interface IRoleSearchFilter {

    void setUniqueName(String value, int mode, boolean caseSensitive);

    void setDescription(String value, int mode, boolean caseSensitive);

    /** Limits the number of results; 0 means no limit. */
    void setMaxSearchResultSize(int max);
}
