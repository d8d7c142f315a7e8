/*
 * Checked exception for faults of the GetAgentInstanceLog operation, holding a message plus the
 * ManufacturingFault bean that JAX-WS carries as the SOAP fault detail.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * Name, namespace and faultBean must agree with the contract, or the runtime cannot map the
 * incoming fault onto this class.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // Stores faultInfo as given, without a null check.
        super(message);
        this._PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Same as the two-argument form, but also keeps the cause for getCause().
        super(message, cause);
        this._PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Returns the stored bean itself, so changes to it are seen by every holder.
        return _PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage;
    }

}
