package com.sap.xmii.pic.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}customProperty" maxOccurs="unbounded" minOccurs="0"/>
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
    "customProperty"
})
@XmlRootElement(name = "FetchAllCustomPropertiesResponse")
public class FetchAllCustomPropertiesResponse {

    // Stays null until getCustomProperty is first called or unmarshalling fills it. Each entry
    // becomes one customProperty element in list order.
    protected List<CustomProperty> customProperty;

    /**
     * Gets the value of the customProperty property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the customProperty property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCustomProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CustomProperty }
     * 
     * 
     */
    public List<CustomProperty> getCustomProperty() {
        // Created on first call, so this never returns null. With no setter, callers change the
        // content only through this live list. An empty list writes no customProperty elements.
        if (customProperty == null) {
            customProperty = new ArrayList<CustomProperty>();
        }
        return this.customProperty;
    }

}
