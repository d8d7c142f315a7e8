package com.sap.xmii.pic.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for GroupSearchFilter complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupSearchFilter", propOrder = {
    "name",
    "namespace",
    "searchKeyword",
    "propertySetNames",
    "propertyNames",
    "description",
    "category",
    "lastChangedSince",
    "createdSince",
    "approvedBy",
    "appliedBy",
    "approvedOn",
    "appliedOn"
})
public class GroupSearchFilter {

    // All filter fields are optional references, so any left null are omitted from the marshalled
    // XML rather than sent as empty elements.
    protected String name;
    protected String namespace;
    protected String searchKeyword;
    // Names are plain strings here, unlike Group, which holds full PropertySet objects; only the
    // names travel in a search.
    protected List<String> propertySetNames;
    protected List<String> propertyNames;
    protected String description;
    protected String category;
    // Typed as xs:dateTime so a since-bound keeps its time of day as well as its date.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastChangedSince;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createdSince;
    protected String approvedBy;
    protected String appliedBy;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar approvedOn;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar appliedOn;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the namespace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Sets the value of the namespace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNamespace(String value) {
        this.namespace = value;
    }

    /**
     * Gets the value of the searchKeyword property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Sets the value of the searchKeyword property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSearchKeyword(String value) {
        this.searchKeyword = value;
    }

    /**
     * Gets the value of the propertySetNames property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertySetNames property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPropertySetNames().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getPropertySetNames() {
        // Created on first access so callers can add names without a setter; null and empty both
        // read back as an empty list.
        if (propertySetNames == null) {
            propertySetNames = new ArrayList<String>();
        }
        return this.propertySetNames;
    }

    /**
     * Gets the value of the propertyNames property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertyNames property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPropertyNames().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getPropertyNames() {
        // Same lazy creation as propertySetNames; the live list is returned and changes to it go
        // straight into the filter.
        if (propertyNames == null) {
            propertyNames = new ArrayList<String>();
        }
        return this.propertyNames;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the category property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the value of the category property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCategory(String value) {
        this.category = value;
    }

    /**
     * Gets the value of the lastChangedSince property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getLastChangedSince() {
        return lastChangedSince;
    }

    /**
     * Sets the value of the lastChangedSince property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setLastChangedSince(XMLGregorianCalendar value) {
        this.lastChangedSince = value;
    }

    /**
     * Gets the value of the createdSince property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCreatedSince() {
        return createdSince;
    }

    /**
     * Sets the value of the createdSince property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCreatedSince(XMLGregorianCalendar value) {
        this.createdSince = value;
    }

    /**
     * Gets the value of the approvedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApprovedBy() {
        return approvedBy;
    }

    /**
     * Sets the value of the approvedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApprovedBy(String value) {
        this.approvedBy = value;
    }

    /**
     * Gets the value of the appliedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAppliedBy() {
        return appliedBy;
    }

    /**
     * Sets the value of the appliedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAppliedBy(String value) {
        this.appliedBy = value;
    }

    /**
     * Gets the value of the approvedOn property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getApprovedOn() {
        return approvedOn;
    }

    /**
     * Sets the value of the approvedOn property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setApprovedOn(XMLGregorianCalendar value) {
        this.approvedOn = value;
    }

    /**
     * Gets the value of the appliedOn property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getAppliedOn() {
        return appliedOn;
    }

    /**
     * Sets the value of the appliedOn property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setAppliedOn(XMLGregorianCalendar value) {
        this.appliedOn = value;
    }

}
