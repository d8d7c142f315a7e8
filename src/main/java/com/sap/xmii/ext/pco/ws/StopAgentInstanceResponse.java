package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An anonymous type bound to the root response element of the stop operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "stopAgentInstanceResult"
})
@XmlRootElement(name = "StopAgentInstanceResponse")
public class StopAgentInstanceResponse {

    // The state the service reports after the stop. It is null if the element is absent.
    @XmlElement(name = "StopAgentInstanceResult")
    protected ConnectivityState stopAgentInstanceResult;

    /**
     * Gets the value of the stopAgentInstanceResult property.
     * 
     * @return
     *     possible object is
     *     {@link ConnectivityState }
     *     
     */
    public ConnectivityState getStopAgentInstanceResult() {
        return stopAgentInstanceResult;
    }

    /**
     * Sets the value of the stopAgentInstanceResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConnectivityState }
     *     
     */
    public void setStopAgentInstanceResult(ConnectivityState value) {
        this.stopAgentInstanceResult = value;
    }

}
