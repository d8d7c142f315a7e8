// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationSystemValueType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * A value of a hierarchical classification system.
 */
public interface ClassificationSystemValueType {

    String getCode();

    String getName();

    List<ClassificationSystemValueType> getChildren();
}
