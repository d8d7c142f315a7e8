package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetAgentInstanceStateResult" type="{urn:sap.com:pco.contracts}ConnectivityState" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "getAgentInstanceStateResult"
})
@XmlRootElement(name = "GetAgentInstanceStateResponse")
public class GetAgentInstanceStateResponse {

    // Unlike the other results, this is a plain @XmlElement with no JAXBElement wrapper. Both an
    // absent element and a nil one therefore read as null, and the two cannot be told apart.
    @XmlElement(name = "GetAgentInstanceStateResult")
    protected ConnectivityState getAgentInstanceStateResult;

    /**
     * Gets the value of the getAgentInstanceStateResult property.
     *
     * @return possible object is
     * {@link ConnectivityState }
     */
    public ConnectivityState getGetAgentInstanceStateResult() {
        return getAgentInstanceStateResult;
    }

    /**
     * Sets the value of the getAgentInstanceStateResult property.
     *
     * @param value allowed object is
     *              {@link ConnectivityState }
     */
    public void setGetAgentInstanceStateResult(ConnectivityState value) {
        // Null leaves GetAgentInstanceStateResult out when marshalling.
        this.getAgentInstanceStateResult = value;
    }

}
