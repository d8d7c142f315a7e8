// Stand-in for the SAP NetWeaver user management API (com.sap.security.api.IPrincipalMaint): a changeable principal.
package com.sap.security.api;

/**
 * A principal whose attributes can be changed and then saved.
 */
public interface IPrincipalMaint extends IPrincipal {

    void addAttributeValue(String namespace, String name, String value);

    void commit() throws UMException;
}
