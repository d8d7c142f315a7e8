/*
 * JAXB binding for one agent log entry: timestamp, message, source, stack trace and trace event
 * type. PCoManager passes lists of these unchanged into AgentLog. Text fields are wrapped in
 * JAXBElement so absent and nil elements can differ. The timestamp and event type are bound
 * directly as plain values.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgentLogItem", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "datetime",
    "message",
    "source",
    "stackTrace",
    "traceEventType"
})
public class AgentLogItem {

    // Bound as a plain element, so a missing Datetime element leaves this null.
    @XmlElement(name = "Datetime", namespace = "urn:sap.com:pco.contracts")
    protected XMLGregorianCalendar datetime;
    @XmlElementRef(name = "Message", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> message;
    @XmlElementRef(name = "Source", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> source;
    @XmlElementRef(name = "StackTrace", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> stackTrace;
    // Boxed Integer, so an entry without a TraceEventType element reads as null rather than 0;
    // unboxing it without a check would throw NullPointerException.
    @XmlElement(name = "TraceEventType", namespace = "urn:sap.com:pco.contracts")
    protected Integer traceEventType;

    public XMLGregorianCalendar getDatetime() {
        return datetime;
    }

    public void setDatetime(XMLGregorianCalendar value) {
        this.datetime = value;
    }

    // Callers must call getValue on the returned wrapper to reach the text, and the wrapper itself
    // may be null.
    public JAXBElement<String> getMessage() {
        return message;
    }

    public void setMessage(JAXBElement<String> value) {
        this.message = value;
    }

    public JAXBElement<String> getSource() {
        return source;
    }

    public void setSource(JAXBElement<String> value) {
        this.source = value;
    }

    public JAXBElement<String> getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(JAXBElement<String> value) {
        this.stackTrace = value;
    }

    public Integer getTraceEventType() {
        return traceEventType;
    }

    public void setTraceEventType(Integer value) {
        this.traceEventType = value;
    }
}
