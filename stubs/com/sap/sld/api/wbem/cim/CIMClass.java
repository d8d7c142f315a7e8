// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.cim.CIMClass).
package com.sap.sld.api.wbem.cim;

/**
 * A CIM class read from the SLD.
 */
public interface CIMClass {

    CIMInstance createInstanceTemplateComplete();
}
