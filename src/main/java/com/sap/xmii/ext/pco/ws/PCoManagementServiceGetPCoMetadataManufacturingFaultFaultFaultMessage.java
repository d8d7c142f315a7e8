/*
 * Checked exception for faults of GetPCoMetadata, carrying the fault text and the
 * ManufacturingFault bean that forms the SOAP fault detail when JAX-WS sends or receives it.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * Must match the contract's fault element, or received faults will not turn into this exception.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // Stores whatever bean is passed, including null.
        super(message);
        this._PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Also links the cause into the exception chain.
        super(message, cause);
        this._PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Returns the stored bean by reference.
        return _PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage;
    }

}
