package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An anonymous type bound to the root response element of the restart operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "restartAgentInstanceResult"
})
@XmlRootElement(name = "RestartAgentInstanceResponse")
public class RestartAgentInstanceResponse {

    // A plain element: the result is null when the response leaves it out.
    @XmlElement(name = "RestartAgentInstanceResult")
    protected ConnectivityState restartAgentInstanceResult;

    /**
     * Gets the value of the restartAgentInstanceResult property.
     * 
     * @return
     *     possible object is
     *     {@link ConnectivityState }
     *     
     */
    public ConnectivityState getRestartAgentInstanceResult() {
        return restartAgentInstanceResult;
    }

    /**
     * Sets the value of the restartAgentInstanceResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConnectivityState }
     *     
     */
    public void setRestartAgentInstanceResult(ConnectivityState value) {
        this.restartAgentInstanceResult = value;
    }

}
