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
 *         &lt;element ref="{urn:sap.com:pco.management}GetAgentInstancePagingLogResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "getAgentInstancePagingLogResult"
})
@XmlRootElement(name = "GetAgentInstancePagingLogResponse")
public class GetAgentInstancePagingLogResponse {

    // The result is wrapped in JAXBElement, so a response that has the element but marks it nil
    // gives a non-null wrapper whose getValue() is null. Callers must check both levels.
    @XmlElementRef(name = "GetAgentInstancePagingLogResult", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<PagingLogCollection> getAgentInstancePagingLogResult;

    /**
     * Gets the value of the getAgentInstancePagingLogResult property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link PagingLogCollection }{@code >}
     */
    public JAXBElement<PagingLogCollection> getGetAgentInstancePagingLogResult() {
        return getAgentInstancePagingLogResult;
    }

    /**
     * Sets the value of the getAgentInstancePagingLogResult property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link PagingLogCollection }{@code >}
     */
    public void setGetAgentInstancePagingLogResult(JAXBElement<PagingLogCollection> value) {
        // Setting null removes the result element from the marshalled response altogether.
        this.getAgentInstancePagingLogResult = value;
    }

}
