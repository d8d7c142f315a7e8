/*
 * Checked exception for ManufacturingFault replies from GetAgentInstancesRuntimeInfo, holding the
 * fault text as its message and the ManufacturingFault bean that JAX-WS places in the SOAP fault
 * detail.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * The annotation tells the runtime which fault element and detail class belong to this exception.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // The bean is kept by reference and may be null.
        super(message);
        this._PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Variant that also records the underlying cause.
        super(message, cause);
        this._PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Returns the detail bean unchanged, so callers read fault data from the same object.
        return _PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage;
    }

}
