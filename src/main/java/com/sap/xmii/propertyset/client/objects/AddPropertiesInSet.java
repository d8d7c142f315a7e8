/*
 * Carries, as JAXB-bound fields in the order set name then properties, a request to add properties
 * to one property set.
 */
package com.sap.xmii.propertyset.client.objects;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The properties to add to the named property set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddPropertiesInSet", propOrder = {"propertySetName", "property"})
public class AddPropertiesInSet {

    // The generated schema declares this element required.
    @XmlElement(required = true)
    protected String propertySetName;
    protected List<Property> property;

}
