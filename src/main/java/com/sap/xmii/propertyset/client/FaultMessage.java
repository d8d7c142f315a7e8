/*
 * A checked exception that keeps a Fault object beside its message, so a SOAP fault declared by
 * the service interface reaches callers with its structured fault data through getFaultInfo.
 */
package com.sap.xmii.propertyset.client;

import com.sap.xmii.propertyset.client.objects.Fault;

import javax.xml.ws.WebFault;

@WebFault(name = "Fault", targetNamespace = "http://www.sap.com/MII", faultBean = "com.sap.xmii.propertyset.client.objects.Fault")
public class FaultMessage extends Exception {
    
    private Fault _FaultMessage;

    public FaultMessage(String message, Fault faultInfo) {
        super(message);
        this._FaultMessage = faultInfo;
    }

    public FaultMessage(String message, Fault faultInfo, Throwable cause) {
        super(message, cause);
        this._FaultMessage = faultInfo;
    }

    public Fault getFaultInfo() {
        return this._FaultMessage;
    }
}
