package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A property to delete from a property set, by name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeleteProperty", propOrder = {"name"})
public class DeleteProperty {

    @XmlElement(required = true)
    protected String name;

}
