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
 *         &lt;element ref="{urn:sap.com:pco.management}GetPCoMetadataResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "getPCoMetadataResult"
})
@XmlRootElement(name = "GetPCoMetadataResponse")
public class GetPCoMetadataResponse {

    // This holds the whole metadata result behind a JAXBElement. A null field means the element
    // was absent, and a null getValue() means it was present but nil.
    @XmlElementRef(name = "GetPCoMetadataResult", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<PCoMetadata> getPCoMetadataResult;

    /**
     * Gets the value of the getPCoMetadataResult property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link PCoMetadata }{@code >}
     */
    public JAXBElement<PCoMetadata> getGetPCoMetadataResult() {
        return getPCoMetadataResult;
    }

    /**
     * Sets the value of the getPCoMetadataResult property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link PCoMetadata }{@code >}
     */
    public void setGetPCoMetadataResult(JAXBElement<PCoMetadata> value) {
        // Null clears the result.
        this.getPCoMetadataResult = value;
    }

}
