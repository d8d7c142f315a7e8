package com.sap.xmii.pic.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ObjectPropertyValues complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObjectPropertyValues", propOrder = {
    "objectNamespace",
    "propertyValues"
})
public class ObjectPropertyValues {

    // Required element naming the object whose values follow; leaving it null omits the element
    // from the output.
    @XmlElement(required = true)
    protected String objectNamespace;
    protected List<PropertyValue> propertyValues;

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

    /**
     * Gets the value of the propertyValues property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertyValues property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPropertyValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PropertyValue }
     * 
     * 
     */
    public List<PropertyValue> getPropertyValues() {
        // Created on first read and returned live, so values added to it are marshalled with this
        // object.
        if (propertyValues == null) {
            propertyValues = new ArrayList<PropertyValue>();
        }
        return this.propertyValues;
    }

}
