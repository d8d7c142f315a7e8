// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IPrincipal): a user, group or role.
package com.sap.security.api;

/**
 * A user, group or role, with its attributes grouped by namespace.
 */
public interface IPrincipal extends java.security.Principal, java.io.Serializable {

    String getUniqueID();

    String getUniqueName();

    String getDisplayName();

    String[] getAttributeNamespaces();

    String[] getAttributeNames(String namespace);

    /** Returns "String" for the text attributes that the stand-in keeps, null for none. */
    String getAttributeType(String namespace, String name);

    /** Returns the values of an attribute, or null when it has none. */
    String[] getAttribute(String namespace, String name);

    /** Returns a binary attribute; the stand-in keeps none, so this is null. */
    byte[] getBinaryAttribute(String namespace, String name);
}
