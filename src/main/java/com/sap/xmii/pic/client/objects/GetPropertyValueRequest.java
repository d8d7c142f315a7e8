package com.sap.xmii.pic.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}propertyName"/>
 *         &lt;element ref="{}objectNamespace"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "propertyName",
    "objectNamespace"
})
@XmlRootElement(name = "GetPropertyValueRequest")
public class GetPropertyValueRequest {

    // Both fields are marked required in the derived schema, and propOrder puts propertyName
    // before objectNamespace. The binding does not reject null values, so set both before sending.
    @XmlElement(required = true)
    protected String propertyName;
    @XmlElement(required = true)
    protected String objectNamespace;

    /**
     * Gets the value of the propertyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Sets the value of the propertyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPropertyName(String value) {
        // Stored as given, with no check. A null propertyName is omitted from the marshalled XML.
        this.propertyName = value;
    }

    /**
     * Gets the value of the objectNamespace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectNamespace() {
        return objectNamespace;
    }

    /**
     * Sets the value of the objectNamespace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectNamespace(String value) {
        this.objectNamespace = value;
    }

}
