// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.std.tech.SLD_ComputerSystem).
package com.sap.sld.api.std.tech;

import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.exception.CIMException;

/**
 * A computer system, read from the SLD. This machine has no SLD, so none can be read: the
 * constructor fails with CIMException.
 */
public class SLD_ComputerSystem {

    public SLD_ComputerSystem(WBEMClient client, CIMObjectWithReference object) throws CIMException {
        throw new CIMException("The System Landscape Directory is not available on this server");
    }

    public String getName() throws CIMException {
        throw new CIMException("No SLD");
    }
}
