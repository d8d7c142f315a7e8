/*
 * Checked exception for ManufacturingFault replies to GetAgentInstancePagingLog, bundling the
 * fault text with the bean that travels as the SOAP fault detail.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * The runtime uses this annotation to match a received fault element to this exception and to
 * unmarshal its detail.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // Records the text via the superclass, then keeps the bean as passed, null included.
        super(message);
        this._PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Adds the cause to the chain, otherwise identical to the constructor above.
        super(message, cause);
        this._PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Returns the stored reference, not a copy.
        return _PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage;
    }

}
