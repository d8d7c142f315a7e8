/*
 * Checked exception that the JAX-WS runtime maps to and from the ManufacturingFault SOAP fault of
 * the GetAgentInstanceConfiguration operation, pairing a text message with the fault bean sent as
 * the fault detail.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * The fault name and namespace must match the contract's fault element, and faultBean names the
 * class marshalled as its detail.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // The message becomes getMessage(); faultInfo is stored unchecked and may be null.
        super(message);
        this._PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Chains the cause so getCause() exposes the underlying error.
        super(message, cause);
        this._PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Hands back the same bean reference given to the constructor.
        return _PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage;
    }

}
