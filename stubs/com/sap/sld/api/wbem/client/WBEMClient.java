// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.client.WBEMClient).
package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.exception.CIMException;

/**
 * A connection to the SLD.
 */
public interface WBEMClient {

    CIMReference createInstance(CIMInstance instance) throws CIMException;

    CIMElementList<CIMObjectWithReference> associators(CIMReference object, String associationClass, String resultClass, String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] properties) throws CIMException;
}
