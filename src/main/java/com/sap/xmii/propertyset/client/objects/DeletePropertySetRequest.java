/*
 * Root element of a request deleting one property set; fields bind directly, set name before
 * change list id.
 */
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request to delete the named property set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"propertySetName", "changeListId"})
@XmlRootElement(name = "DeletePropertySetRequest")
public class DeletePropertySetRequest {

    @XmlElement(required = true)
    protected String propertySetName;
    // Boxed, so it may be null and the element left out.
    protected Long changeListId;

}
