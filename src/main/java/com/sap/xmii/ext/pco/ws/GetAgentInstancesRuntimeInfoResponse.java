package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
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
 *         &lt;element ref="{urn:sap.com:pco.management}GetAgentInstancesRuntimeInfoResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "getAgentInstancesRuntimeInfoResult"
})
@XmlRootElement(name = "GetAgentInstancesRuntimeInfoResponse")
public class GetAgentInstancesRuntimeInfoResponse {

    // The wrapper lets a nil array element be told apart from an absent one. Always check both the
    // wrapper and getValue() for null before using the array.
    @XmlElementRef(name = "GetAgentInstancesRuntimeInfoResult", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<ArrayOfPCoRuntimeInfo> getAgentInstancesRuntimeInfoResult;

    /**
     * Gets the value of the getAgentInstancesRuntimeInfoResult property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link ArrayOfPCoRuntimeInfo }{@code >}
     */
    public JAXBElement<ArrayOfPCoRuntimeInfo> getGetAgentInstancesRuntimeInfoResult() {
        return getAgentInstancesRuntimeInfoResult;
    }

    /**
     * Sets the value of the getAgentInstancesRuntimeInfoResult property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link ArrayOfPCoRuntimeInfo }{@code >}
     */
    public void setGetAgentInstancesRuntimeInfoResult(JAXBElement<ArrayOfPCoRuntimeInfo> value) {
        // Null drops the element from the response.
        this.getAgentInstancesRuntimeInfoResult = value;
    }

}
