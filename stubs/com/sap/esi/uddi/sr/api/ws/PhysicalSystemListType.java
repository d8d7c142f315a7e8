// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.PhysicalSystemListType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * A list of physical systems.
 */
public interface PhysicalSystemListType {

    ListDescriptionType getListDescription();

    List<PhysicalSystemType> getPhysicalSystems();
}
