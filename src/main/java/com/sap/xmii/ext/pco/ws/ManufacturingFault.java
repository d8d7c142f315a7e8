package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ManufacturingFault complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="ManufacturingFault">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Severity" type="{urn:sap.com:pco.contracts}ManufacturingExceptionSeverity" minOccurs="0"/>
 *         &lt;element name="StackTrace" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ManufacturingFault", namespace = "urn:sap.com:pco.contracts", propOrder = {
        "severity",
        "stackTrace"
})
public class ManufacturingFault {

    // Severity is an enum, so when unmarshalling, a literal outside Fatal and NonFatal does not
    // map to a constant. An absent element leaves the field null.
    @XmlElement(name = "Severity", namespace = "urn:sap.com:pco.contracts")
    protected ManufacturingExceptionSeverity severity;
    // StackTrace is wrapped in JAXBElement so that a nil element can be told apart from an absent
    // one. Severity has no such distinction.
    @XmlElementRef(name = "StackTrace", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> stackTrace;

    /**
     * Gets the value of the severity property.
     *
     * @return possible object is
     * {@link ManufacturingExceptionSeverity }
     */
    public ManufacturingExceptionSeverity getSeverity() {
        return severity;
    }

    /**
     * Sets the value of the severity property.
     *
     * @param value allowed object is
     *              {@link ManufacturingExceptionSeverity }
     */
    public void setSeverity(ManufacturingExceptionSeverity value) {
        this.severity = value;
    }

    /**
     * Gets the value of the stackTrace property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getStackTrace() {
        return stackTrace;
    }

    /**
     * Sets the value of the stackTrace property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setStackTrace(JAXBElement<String> value) {
        // Null omits StackTrace from the fault.
        this.stackTrace = value;
    }

}
