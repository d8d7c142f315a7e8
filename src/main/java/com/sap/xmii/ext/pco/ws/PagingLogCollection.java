package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PagingLogCollection", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "items",
    "startIndex",
    "totalSize"
})
public class PagingLogCollection {

    // The items are wrapped so that a nil collection can be told apart from an absent one. An
    // empty page can arrive either way.
    @XmlElementRef(name = "Items", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<ArrayOfAgentLogItem> items;
    // StartIndex and TotalSize are boxed Integers, so either one is null when it is not sent.
    // Check for null before unboxing, or a NullPointerException follows.
    @XmlElement(name = "StartIndex", namespace = "urn:sap.com:pco.contracts")
    protected Integer startIndex;
    @XmlElement(name = "TotalSize", namespace = "urn:sap.com:pco.contracts")
    protected Integer totalSize;

    /**
     * Gets the value of the items property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfAgentLogItem }{@code >}
     *     
     */
    public JAXBElement<ArrayOfAgentLogItem> getItems() {
        return items;
    }

    /**
     * Sets the value of the items property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfAgentLogItem }{@code >}
     *     
     */
    public void setItems(JAXBElement<ArrayOfAgentLogItem> value) {
        this.items = value;
    }

    /**
     * Gets the value of the startIndex property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getStartIndex() {
        return startIndex;
    }

    /**
     * Sets the value of the startIndex property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setStartIndex(Integer value) {
        this.startIndex = value;
    }

    /**
     * Gets the value of the totalSize property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTotalSize() {
        return totalSize;
    }

    /**
     * Sets the value of the totalSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTotalSize(Integer value) {
        this.totalSize = value;
    }

}
