/*
 * JAXB-bound root element AddPropertiesRequest that carries a set of properties to add and an
 * optional change list id. The fields are written to XML in that order, as propOrder fixes it.
 */
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"propertySet", "changeListId"})
@XmlRootElement(name = "AddPropertiesRequest")
public class AddPropertiesRequest {

    // The schema marks this element as required, so a request should always set it before being
    // marshalled.
    @XmlElement(required = true)
    protected AddPropertiesInSet propertySet;
    // Boxed so it can stay null; a null value leaves the element out of the XML entirely.
    protected Long changeListId;

    public AddPropertiesInSet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(AddPropertiesInSet value) {
        this.propertySet = value;
    }

    public Long getChangeListId() {
        return changeListId;
    }

    public void setChangeListId(Long value) {
        this.changeListId = value;
    }

}
