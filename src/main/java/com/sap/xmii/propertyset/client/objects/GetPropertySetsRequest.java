package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for the property sets of the catalog; the name narrows it to one set when given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"propertySetName"})
@XmlRootElement(name = "GetPropertySetsRequest")
public class GetPropertySetsRequest {

    protected String propertySetName;

}
