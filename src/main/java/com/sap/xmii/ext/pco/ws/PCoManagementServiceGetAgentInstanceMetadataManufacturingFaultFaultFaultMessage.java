/*
 * Checked exception raised for a ManufacturingFault from the GetAgentInstanceMetadata operation;
 * JAX-WS fills it from the SOAP fault, keeping the text in the message and the detail in a fault
 * bean.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * faultBean names the detail class; the name and namespace identify the fault element this
 * exception stands for.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // faultInfo may be null, in which case getFaultInfo() returns null.
        super(message);
        this._PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Keeps the cause so stack traces show the originating exception.
        super(message, cause);
        this._PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Gives the detail bean exactly as stored at construction.
        return _PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage;
    }

}
