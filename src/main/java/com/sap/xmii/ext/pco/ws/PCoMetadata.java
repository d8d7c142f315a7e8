package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB bind the fields directly, so the getters and setters play no part in
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PCoMetadata", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "caption",
    "hostname",
    "httpEndPointUrl",
    "name",
    "netTcpEndPointUrl",
    "productName",
    "secureHttpEndPointUrl",
    "softwareComponentVersion"
})
public class PCoMetadata {

    // Each field is wrapped in a JAXBElement so that an absent element can be told apart from an
    // element sent as xsi:nil. A null field means the element is absent, and a JAXBElement marked
    // nil means it was present and empty.
    @XmlElementRef(name = "Caption", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> caption;
    @XmlElementRef(name = "Hostname", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> hostname;
    @XmlElementRef(name = "HttpEndPointUrl", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> httpEndPointUrl;
    @XmlElementRef(name = "Name", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> name;
    @XmlElementRef(name = "NetTcpEndPointUrl", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> netTcpEndPointUrl;
    @XmlElementRef(name = "ProductName", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> productName;
    @XmlElementRef(name = "SecureHttpEndPointUrl", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> secureHttpEndPointUrl;
    // The propOrder list gives the order of the elements in the XML, here alphabetical. Renaming
    // or adding a field means updating that list, or the JAXB context fails to build.
    @XmlElementRef(name = "SoftwareComponentVersion", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> softwareComponentVersion;

    /**
     * Gets the value of the caption property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCaption() {
        // The wrapper is returned as it is. Callers must check for null before calling getValue.
        return caption;
    }

    /**
     * Sets the value of the caption property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setCaption(JAXBElement<String> value) {
        // Use the JAXBElement factory for this namespace and element name, because a wrapper with
        // a different QName is marshalled under that other name.
        this.caption = value;
    }

    /**
     * Gets the value of the hostname property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getHostname() {
        return hostname;
    }

    /**
     * Sets the value of the hostname property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setHostname(JAXBElement<String> value) {
        this.hostname = value;
    }

    /**
     * Gets the value of the httpEndPointUrl property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getHttpEndPointUrl() {
        return httpEndPointUrl;
    }

    /**
     * Sets the value of the httpEndPointUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setHttpEndPointUrl(JAXBElement<String> value) {
        this.httpEndPointUrl = value;
    }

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
     * Gets the value of the netTcpEndPointUrl property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getNetTcpEndPointUrl() {
        return netTcpEndPointUrl;
    }

    /**
     * Sets the value of the netTcpEndPointUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setNetTcpEndPointUrl(JAXBElement<String> value) {
        this.netTcpEndPointUrl = value;
    }

    /**
     * Gets the value of the productName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProductName() {
        return productName;
    }

    /**
     * Sets the value of the productName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProductName(JAXBElement<String> value) {
        this.productName = value;
    }

    /**
     * Gets the value of the secureHttpEndPointUrl property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSecureHttpEndPointUrl() {
        return secureHttpEndPointUrl;
    }

    /**
     * Sets the value of the secureHttpEndPointUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSecureHttpEndPointUrl(JAXBElement<String> value) {
        this.secureHttpEndPointUrl = value;
    }

    /**
     * Gets the value of the softwareComponentVersion property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSoftwareComponentVersion() {
        return softwareComponentVersion;
    }

    /**
     * Sets the value of the softwareComponentVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSoftwareComponentVersion(JAXBElement<String> value) {
        this.softwareComponentVersion = value;
    }

}
