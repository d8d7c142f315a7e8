/*
 * Checked exception that pairs a message, and optionally a cause, with a ManufacturingFault bean
 * that callers read back through getFaultInfo. The @WebFault annotation gives JAX-WS the fault
 * element name, namespace and bean class it uses to map a SOAP fault to this exception.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.ws.WebFault;

@WebFault(name = "ManufacturingFault", targetNamespace = "urn:sap.com:pco.contracts", faultBean = "com.sap.xmii.ext.pco.ws.ManufacturingFault")
public class PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ManufacturingFault _PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage;

    public PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo) {
        super(message);
        // The bean is stored exactly as given, with no null check, so getFaultInfo returns
        // whatever the constructor received.
        this._PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage = faultInfo;
    }

    public PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage(String message, ManufacturingFault faultInfo, Throwable cause) {
        super(message, cause);
        this._PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.sap.xmii.ext.pco.ws.ManufacturingFault
     */
    public ManufacturingFault getFaultInfo() {
        return this._PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage;
    }

}
