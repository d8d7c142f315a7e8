// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.cim.CIMReference).
package com.sap.sld.api.wbem.cim;

/**
 * The path that identifies a CIM instance, with its key values.
 */
public interface CIMReference {

    String getValue(String property);
}
