// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.cim.CIMElementList).
package com.sap.sld.api.wbem.cim;

/**
 * A list of CIM elements.
 */
public interface CIMElementList<T> {

    int size();

    T get(int index);
}
