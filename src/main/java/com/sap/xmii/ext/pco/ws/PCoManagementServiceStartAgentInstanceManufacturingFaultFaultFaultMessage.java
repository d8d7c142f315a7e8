/*
 * Checked exception for ManufacturingFault replies to StartAgentInstance; JAX-WS maps the fault
 * message to getMessage() and its detail to the stored bean.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * Changing these values breaks the link between the fault element and this exception class.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // Stores faultInfo as passed, with no null check.
        super(message);
        this._PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Also chains the cause for stack traces.
        super(message, cause);
        this._PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Returns the stored bean reference, not a copy.
        return _PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage;
    }

}
