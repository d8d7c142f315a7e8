// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ListDescriptionType).
package com.sap.esi.uddi.sr.api.ws;

/**
 * How many entries a list holds and how many exist.
 */
public interface ListDescriptionType {

    int getActualCount();

    int getIncludedCount();
}
