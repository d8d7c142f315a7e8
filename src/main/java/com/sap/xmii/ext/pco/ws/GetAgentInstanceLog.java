/*
 * JAXB root element for the GetAgentInstanceLog request: instance name, start and end times, and
 * trace event type, marshalled in that order.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "instance",
    "start",
    "end",
    "traceEventType"
})
@XmlRootElement(name = "GetAgentInstanceLog")
public class GetAgentInstanceLog {

    // Only the instance is wrapped in a JAXBElement; the other fields are bound by field name.
    @XmlElementRef(name = "instance", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<String> instance;
    // With field access and no annotation, start, end and traceEventType map to elements named
    // after the fields. A null value omits the element.
    protected XMLGregorianCalendar start;
    protected XMLGregorianCalendar end;
    // Boxed, so leaving it null sends no event type instead of 0.
    protected Integer traceEventType;

    public JAXBElement<String> getInstance() {
        return instance;
    }

    public void setInstance(JAXBElement<String> value) {
        this.instance = value;
    }

    public XMLGregorianCalendar getStart() {
        return start;
    }

    public void setStart(XMLGregorianCalendar value) {
        this.start = value;
    }

    public XMLGregorianCalendar getEnd() {
        return end;
    }

    public void setEnd(XMLGregorianCalendar value) {
        this.end = value;
    }

    public Integer getTraceEventType() {
        return traceEventType;
    }

    public void setTraceEventType(Integer value) {
        this.traceEventType = value;
    }
}
