// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.cim.CIMObjectWithReference).
package com.sap.sld.api.wbem.cim;

/**
 * A CIM instance read from the SLD, with its path.
 */
public interface CIMObjectWithReference {

    CIMReference getReference();
}
