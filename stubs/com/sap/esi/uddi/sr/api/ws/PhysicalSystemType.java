// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.PhysicalSystemType).
package com.sap.esi.uddi.sr.api.ws;

/**
 * A physical system in the registry.
 */
public interface PhysicalSystemType {

    PhysicalSystemKeyType getPhysicalSystemKey();

    String getHost();

    String getSystemName();

    int getType();
}
