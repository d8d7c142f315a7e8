// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationSystemValueListType).
package com.sap.esi.uddi.sr.api.ws;

import java.util.List;

/**
 * The values of a hierarchical classification system.
 */
public interface ClassificationSystemValueListType {

    List<ClassificationSystemValueType> getClassificationSystemValue();
}
