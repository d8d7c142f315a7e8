/*
 * JAXB-bound root element GetPropertySetsResponse that holds a repeated propertySet element as a
 * list.
 */
package com.sap.xmii.propertyset.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"propertySet"})
@XmlRootElement(name = "GetPropertySetsResponse")
public class GetPropertySetsResponse {

    protected List<PropertySet> propertySet;

    // Creates the list on first call, so it never returns null even when the XML has no entries.
    // It returns the live list, with no setter.
    public List<PropertySet> getPropertySet() {
        if (propertySet == null) {
            propertySet = new ArrayList<PropertySet>();
        }
        return this.propertySet;
    }

}
