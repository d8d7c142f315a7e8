/*
 * JAXB-bound root element CreatePropertySetRequest that wraps the single full PropertySet to be
 * created.
 */
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"propertySet"})
@XmlRootElement(name = "CreatePropertySetRequest")
public class CreatePropertySetRequest {

    // The schema marks this element as required. Unlike the edit request, this request has no
    // change list id to send alongside it.
    @XmlElement(required = true)
    protected PropertySet propertySet;

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(PropertySet value) {
        this.propertySet = value;
    }

}
