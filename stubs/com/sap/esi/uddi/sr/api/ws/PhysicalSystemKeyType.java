// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.PhysicalSystemKeyType).
package com.sap.esi.uddi.sr.api.ws;

/**
 * The key of a physical system.
 */
public interface PhysicalSystemKeyType {

    String getUddiKey();

    String getLogicalKey();
}
