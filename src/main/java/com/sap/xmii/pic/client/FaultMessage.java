/*
 * Checked exception that JAX-WS raises when the service returns a SOAP fault whose detail is a
 * Fault element in the MII namespace; it pairs the message text with that detail bean, which
 * getFaultInfo returns unchanged.
 */
package com.sap.xmii.pic.client;

import com.sap.xmii.pic.client.objects.Fault;

import javax.xml.ws.WebFault;

@WebFault(name = "Fault", targetNamespace = "http://www.sap.com/MII", faultBean = "com.sap.xmii.pic.client.objects.Fault")
public class FaultMessage extends Exception {

	/**
	 * Java type that goes as soapenv:Fault detail element.
	 * 
	 */
	private Fault _FaultMessage;

	public FaultMessage(String message, Fault FaultInfo) {
		super(message);
		this._FaultMessage = FaultInfo;
	}

	public FaultMessage(String message, Fault FaultInfo, Throwable cause) {
		super(message, cause);
		this._FaultMessage = FaultInfo;
	}

	/**
	 * 
	 * @return returns fault bean: com.sap.xmii.pic.client.objects.Fault
	 */
	public Fault getFaultInfo() {
		return _FaultMessage;
	}

}
