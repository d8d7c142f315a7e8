package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An anonymous type bound to the root response element of the start operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "startAgentInstanceResult"
})
@XmlRootElement(name = "StartAgentInstanceResponse")
public class StartAgentInstanceResponse {

    // A plain element in the default management namespace; the result is null when the element is
    // missing from the reply.
    @XmlElement(name = "StartAgentInstanceResult")
    protected ConnectivityState startAgentInstanceResult;

    /**
     * Gets the value of the startAgentInstanceResult property.
     * 
     * @return
     *     possible object is
     *     {@link ConnectivityState }
     *     
     */
    public ConnectivityState getStartAgentInstanceResult() {
        return startAgentInstanceResult;
    }

    /**
     * Sets the value of the startAgentInstanceResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConnectivityState }
     *     
     */
    public void setStartAgentInstanceResult(ConnectivityState value) {
        this.startAgentInstanceResult = value;
    }

}
