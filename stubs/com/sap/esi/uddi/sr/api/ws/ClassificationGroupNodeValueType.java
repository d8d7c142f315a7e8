// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationGroupNodeValueType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * A value of a group classification system.
 */
public interface ClassificationGroupNodeValueType {

    String getCode();

    String getName();

    List<ClassificationGroupNodeType> getChildren();
}
