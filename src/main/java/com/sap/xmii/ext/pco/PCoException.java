/*
 * Checked exception that gives one caller-facing type for the service's fault messages. Each
 * constructor accepts one generated fault type, reusing its message and keeping the fault as the
 * cause so its details stay reachable.
 */
package com.sap.xmii.ext.pco;

import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage;

public class PCoException extends Exception {

    /**
     * Fixed serialization identifier, so serialized instances stay compatible while the class
     * shape is unchanged.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Constructors are package-private, so only code in this package, such as PCoManager, can
     * create the exception.
     */
    PCoException(PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage e) {
        super(e.getMessage(), e);
    }

    PCoException(PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage e) {
        super(e.getMessage(), e);
    }

    PCoException(PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage e) {
        super(e.getMessage(), e);
    }

    PCoException(PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage e) {
        super(e.getMessage(), e);
    }

    PCoException(PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage e) {
        super(e.getMessage(), e);
    }
}
