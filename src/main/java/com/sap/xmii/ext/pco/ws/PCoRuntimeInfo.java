package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PCoRuntimeInfo", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "name",
    "status"
})
public class PCoRuntimeInfo {

    // The name is wrapped in a JAXBElement so that a nil name can be told apart from a missing
    // one, while the status is a plain field.
    @XmlElementRef(name = "Name", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> name;
    // The status is null when the element is absent from the message.
    @XmlElement(name = "Status", namespace = "urn:sap.com:pco.contracts")
    protected ConnectivityState status;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setName(JAXBElement<String> value) {
        this.name = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link ConnectivityState }
     *     
     */
    public ConnectivityState getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConnectivityState }
     *     
     */
    public void setStatus(ConnectivityState value) {
        this.status = value;
    }

}
