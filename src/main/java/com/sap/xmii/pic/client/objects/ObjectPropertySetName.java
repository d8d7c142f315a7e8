package com.sap.xmii.pic.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ObjectPropertySetName complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ObjectPropertySetName", propOrder = {
    "propertySetName",
    "property"
})
public class ObjectPropertySetName {

    // Required in the schema; the nested property list beside it is optional and may stay empty.
    @XmlElement(required = true)
    protected String propertySetName;
    protected List<ObjectPropertyName> property;

    /**
     * Gets the value of the propertySetName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPropertySetName() {
        return propertySetName;
    }

    /**
     * Sets the value of the propertySetName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPropertySetName(String value) {
        this.propertySetName = value;
    }

    /**
     * Gets the value of the property property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the property property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ObjectPropertyName }
     * 
     * 
     */
    public List<ObjectPropertyName> getProperty() {
        // Lazily created so the returned list is never null; an empty list means no property names
        // were given for this set.
        if (property == null) {
            property = new ArrayList<ObjectPropertyName>();
        }
        return this.property;
    }

}
