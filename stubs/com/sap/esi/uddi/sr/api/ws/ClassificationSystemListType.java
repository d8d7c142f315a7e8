// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationSystemListType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * A list of classification systems.
 */
public interface ClassificationSystemListType {

    ListDescriptionType getListDesc();

    List<ClassificationSystemType> getClassificationSystems();
}
