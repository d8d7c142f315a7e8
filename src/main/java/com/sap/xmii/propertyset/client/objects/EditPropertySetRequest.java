/*
 * JAXB-bound root element EditPropertySetRequest that sends a complete PropertySet together with
 * an optional change list id.
 */
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"propertySet", "changeListId"})
@XmlRootElement(name = "EditPropertySetRequest")
public class EditPropertySetRequest {

    // The schema marks this element as required, and it uses the same PropertySet type as the
    // create request.
    @XmlElement(required = true)
    protected PropertySet propertySet;
    // Boxed so it can stay null; when null the changeListId element is left out.
    protected Long changeListId;

    public PropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(PropertySet value) {
        this.propertySet = value;
    }

    public Long getChangeListId() {
        return changeListId;
    }

    public void setChangeListId(Long value) {
        this.changeListId = value;
    }

}
