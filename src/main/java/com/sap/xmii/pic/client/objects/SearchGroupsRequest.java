package com.sap.xmii.pic.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "filter"
})
@XmlRootElement(name = "SearchGroupsRequest")
public class SearchGroupsRequest {

    // The only child element and marked required; a request with a null filter leaves it out and
    // does not match the schema.
    @XmlElement(required = true)
    protected GroupSearchFilter filter;

    /**
     * Gets the value of the filter property.
     * 
     * @return
     *     possible object is
     *     {@link GroupSearchFilter }
     *     
     */
    public GroupSearchFilter getFilter() {
        return filter;
    }

    /**
     * Sets the value of the filter property.
     * 
     * @param value
     *     allowed object is
     *     {@link GroupSearchFilter }
     *     
     */
    public void setFilter(GroupSearchFilter value) {
        this.filter = value;
    }

}
