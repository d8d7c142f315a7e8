// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.cim.CIMType).
package com.sap.sld.api.wbem.cim;

/**
 * The data types of CIM properties.
 */
public enum CIMType {
    STRING
}
