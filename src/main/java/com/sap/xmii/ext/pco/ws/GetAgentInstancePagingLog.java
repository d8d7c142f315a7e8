package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 *         &lt;element ref="{urn:sap.com:pco.management}instance" minOccurs="0"/>
 *         &lt;element ref="{urn:sap.com:pco.management}start" minOccurs="0"/>
 *         &lt;element ref="{urn:sap.com:pco.management}end" minOccurs="0"/>
 *         &lt;element ref="{urn:sap.com:pco.management}traceEventType" minOccurs="0"/>
 *         &lt;element ref="{urn:sap.com:pco.management}startindex" minOccurs="0"/>
 *         &lt;element ref="{urn:sap.com:pco.management}pagesize" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "instance",
        "start",
        "end",
        "traceEventType",
        "startindex",
        "pagesize"
})
@XmlRootElement(name = "GetAgentInstancePagingLog")
public class GetAgentInstancePagingLog {

    // Because instance is bound through JAXBElement, a null field omits the element, while a
    // JAXBElement wrapping a nil value sends it as xsi:nil. Plain fields like start cannot tell
    // those two cases apart.
    @XmlElementRef(name = "instance", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<String> instance;
    // All six elements are optional (minOccurs 0). A null field is left out of the request, so
    // each filter is applied only when it is set.
    protected XMLGregorianCalendar start;
    protected XMLGregorianCalendar end;
    // Integer rather than int, so an unset value stays null and is omitted instead of being sent
    // as 0.
    protected Integer traceEventType;
    // startindex and pagesize are passed through as given. No range or sign check happens here, so
    // a negative or zero page size reaches the service unchanged.
    protected Integer startindex;
    protected Integer pagesize;

    /**
     * Gets the value of the instance property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getInstance() {
        return instance;
    }

    /**
     * Sets the value of the instance property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setInstance(JAXBElement<String> value) {
        // A null argument clears the element.
        this.instance = value;
    }

    /**
     * Gets the value of the start property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setStart(XMLGregorianCalendar value) {
        this.start = value;
    }

    /**
     * Gets the value of the end property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getEnd() {
        return end;
    }

    /**
     * Sets the value of the end property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setEnd(XMLGregorianCalendar value) {
        this.end = value;
    }

    /**
     * Gets the value of the traceEventType property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getTraceEventType() {
        return traceEventType;
    }

    /**
     * Sets the value of the traceEventType property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setTraceEventType(Integer value) {
        this.traceEventType = value;
    }

    /**
     * Gets the value of the startindex property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getStartindex() {
        return startindex;
    }

    /**
     * Sets the value of the startindex property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setStartindex(Integer value) {
        this.startindex = value;
    }

    /**
     * Gets the value of the pagesize property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getPagesize() {
        return pagesize;
    }

    /**
     * Sets the value of the pagesize property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setPagesize(Integer value) {
        this.pagesize = value;
    }

}
