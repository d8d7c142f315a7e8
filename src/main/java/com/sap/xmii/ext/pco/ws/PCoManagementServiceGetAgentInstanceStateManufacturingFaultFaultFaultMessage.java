/*
 * Checked exception standing for the ManufacturingFault of GetAgentInstanceState; the runtime
 * builds it from the SOAP fault, splitting text into the message and detail into a fault bean.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

/**
 * Changing name, namespace or faultBean breaks the mapping between the fault element and this
 * class.
 */
@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        // No check on faultInfo; a null bean is stored as is.
        super(message);
        this._PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        // Chains the cause for getCause() and stack traces.
        super(message, cause);
        this._PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        // Returns the exact bean given at construction.
        return _PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage;
    }

}
