package com.sap.xmii.pic.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CatalogObject complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CatalogObject">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}namespace"/>
 *         &lt;element ref="{}propertySet" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}customPropertyName" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CatalogObject", propOrder = {
    "namespace",
    "propertySet",
    "customPropertyName"
})
public class CatalogObject {

    // required = true marks namespace as mandatory in the schema JAXB derives. Nothing here stops
    // the field from being null, because neither the setter nor a constructor checks it.
    @XmlElement(required = true)
    protected String namespace;
    // Both lists follow namespace in propOrder, and each element repeats once per entry. Each list
    // stays null until its getter or unmarshalling creates it.
    protected List<ObjectPropertySetName> propertySet;
    protected List<String> customPropertyName;

    /**
     * Gets the value of the namespace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Sets the value of the namespace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNamespace(String value) {
        this.namespace = value;
    }

    /**
     * Gets the value of the propertySet property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertySet property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPropertySet().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ObjectPropertySetName }
     * 
     * 
     */
    public List<ObjectPropertySetName> getPropertySet() {
        // Created on first call, so this never returns null. With no setter, adding to or removing
        // from this live list is the only way to change the property sets.
        if (propertySet == null) {
            propertySet = new ArrayList<ObjectPropertySetName>();
        }
        return this.propertySet;
    }

    /**
     * Gets the value of the customPropertyName property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the customPropertyName property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCustomPropertyName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getCustomPropertyName() {
        // Created lazily, like getPropertySet. Each string becomes its own customPropertyName
        // element, in list order.
        if (customPropertyName == null) {
            customPropertyName = new ArrayList<String>();
        }
        return this.customPropertyName;
    }

}
