/*
 * JAXB-bound complex type DeletePropertySet that pairs a required set name with a repeated
 * property element.
 */
package com.sap.xmii.propertyset.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeletePropertySet", propOrder = {"propertySetName", "property"})
public class DeletePropertySet {

    @XmlElement(required = true)
    protected String propertySetName;
    // Stays null until getProperty() is first called. An empty list produces no property elements
    // in the XML.
    protected List<DeleteProperty> property;

    public String getPropertySetName() {
        return propertySetName;
    }

    public void setPropertySetName(String value) {
        this.propertySetName = value;
    }

    // Creates the list on first call and returns the same live list every time after that. There
    // is no setter, so entries are added to the returned list directly.
    public List<DeleteProperty> getProperty() {
        if (property == null) {
            property = new ArrayList<DeleteProperty>();
        }
        return this.property;
    }

}
