// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.cim.CIM_Util).
package com.sap.sld.api.wbem.cim;

/**
 * Helpers for CIM data.
 */
public class CIM_Util {

    private CIM_Util() {
    }

    /** Builds an instance of the association class that links the two objects in the two roles. */
    public static CIMInstance buildAssociationInstance(String associationClass, String role1, CIMReference ref1,
            String role2, CIMReference ref2) {
        CIMInstance assoc = new CIMInstance(associationClass);
        assoc.setValue(role1, ref1);
        assoc.setValue(role2, ref2);
        return assoc;
    }
}
