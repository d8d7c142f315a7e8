// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationSystemType).
package com.sap.esi.uddi.sr.api.ws;

import javax.xml.namespace.QName;

/**
 * A classification system: its type is FLAT, HIERARCHY or GROUP.
 */
public interface ClassificationSystemType {

    String getType();

    String getUddiKey();

    QName getQname();
}
