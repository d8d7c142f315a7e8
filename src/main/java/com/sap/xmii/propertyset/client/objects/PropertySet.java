package com.sap.xmii.propertyset.client.objects;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A property set as the property set service sends and receives it: its name, description and
 * properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertySet", propOrder = {"name", "description", "property"})
public class PropertySet {

    @XmlElement(required = true)
    protected String name;
    protected String description;
    protected List<Property> property;

}
