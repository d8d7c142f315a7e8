/*
 * Checked exception for the ManufacturingFault of RestartAgentInstance, pairing the fault message
 * with the bean that JAX-WS sends as the SOAP fault detail.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * Name and namespace select the fault element; faultBean selects the class its detail is
 * unmarshalled into.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // faultInfo is kept unvalidated and may be null.
        super(message);
        this._PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Preserves the cause so getCause() reports the original failure.
        super(message, cause);
        this._PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Returns the same bean object supplied at construction.
        return _PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage;
    }

}
