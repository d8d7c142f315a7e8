// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationGroupNodeType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * A node of a group classification system.
 */
public interface ClassificationGroupNodeType {

    List<ClassificationGroupNodeValueType> getClassificationGoupNodeValues();
}
