package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The state of a PCo agent instance, as the management service reports it. The state literal is
 * kept as the service sends it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConnectivityState", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "value"
})
public class ConnectivityState {

    @XmlValue
    protected String value;
}
