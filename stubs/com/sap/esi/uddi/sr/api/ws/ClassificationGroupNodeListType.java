// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationGroupNodeListType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * The nodes of a group classification system.
 */
public interface ClassificationGroupNodeListType {

    List<ClassificationGroupNodeType> getClassificationGroupNodes();
}
