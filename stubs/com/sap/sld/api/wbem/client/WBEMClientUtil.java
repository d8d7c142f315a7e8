// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.client.WBEMClientUtil).
package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.exception.CIMException;

/**
 * Helpers that work on an SLD connection. This machine has no SLD, so each fails with
 * CIMException.
 */
public class WBEMClientUtil {

    private static final String NOT_AVAILABLE = "The System Landscape Directory is not available on this server";

    private WBEMClientUtil() {
    }

    public static void checkServer(WBEMClient client, int retries) throws CIMException {
        throw new CIMException(NOT_AVAILABLE);
    }

    public static CIMClass getClassComplete(WBEMClient client, String className) throws CIMException {
        throw new CIMException(NOT_AVAILABLE);
    }

    public static CIMElementList<CIMObjectWithReference> enumerateInstancesComplete(WBEMClient client, String className)
            throws CIMException {
        throw new CIMException(NOT_AVAILABLE);
    }
}
