/*
 * JAXB-bound root element DeletePropertiesRequest that names a property set and the properties to
 * remove from it. An optional change list id follows them in the XML.
 */
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"propertySet", "changeListId"})
@XmlRootElement(name = "DeletePropertiesRequest")
public class DeletePropertiesRequest {

    // The schema marks this element as required. It uses DeletePropertySet, not PropertySet, so
    // only a set name and property entries are sent.
    @XmlElement(required = true)
    protected DeletePropertySet propertySet;
    // Boxed so it can stay null; when null the changeListId element is omitted from the XML.
    protected Long changeListId;

    public DeletePropertySet getPropertySet() {
        return propertySet;
    }

    public void setPropertySet(DeletePropertySet value) {
        this.propertySet = value;
    }

    public Long getChangeListId() {
        return changeListId;
    }

    public void setChangeListId(Long value) {
        this.changeListId = value;
    }

}
