package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * <p>Java class for ManufacturingExceptionSeverity.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="ManufacturingExceptionSeverity">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Fatal"/>
 *     &lt;enumeration value="NonFatal"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlEnum
public enum ManufacturingExceptionSeverity {

    @XmlEnumValue("Fatal")
    FATAL("Fatal"),
    @XmlEnumValue("NonFatal")
    NON_FATAL("NonFatal");
    private final String value;

    /**
     * Each constant keeps the exact schema literal, which is case-sensitive. This is what value()
     * and fromValue compare against.
     */
    ManufacturingExceptionSeverity(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * This is a linear search with an exact match, so "fatal" or "NonFatal " are rejected. A null
     * argument throws NullPointerException from v.toString() rather than IllegalArgumentException.
     */
    public static ManufacturingExceptionSeverity fromValue(String v) {
        for (ManufacturingExceptionSeverity c : ManufacturingExceptionSeverity.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
