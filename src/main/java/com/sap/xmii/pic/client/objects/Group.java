package com.sap.xmii.pic.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for Group complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Group", propOrder = {
    "name",
    "namespace",
    "description",
    "category",
    "searchKeyword",
    "propertySets",
    "customProperties",
    "approvedBy",
    "appliedBy",
    "approvedOn",
    "appliedOn",
    "categoryIcon"
})
public class Group {

    // Field declaration order here does not decide element order; the propOrder list on the class
    // does, so a new field must also be added there or JAXB rejects the class at context creation.
    protected String name;
    protected String namespace;
    protected String description;
    protected String category;
    protected String searchKeyword;
    // Left null until first read, so a group unmarshalled without any property set elements costs
    // no list until getPropertySets is called.
    protected List<PropertySet> propertySets;
    protected List<CustomProperty> customProperties;
    protected String approvedBy;
    protected String appliedBy;
    // Marks the calendar as xs:dateTime so both date and time of day are written; without it JAXB
    // picks the schema type from the value's own fields.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar approvedOn;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar appliedOn;
    protected String categoryIcon;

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
     * Gets the value of the propertySets property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertySets property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPropertySets().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PropertySet }
     * 
     * 
     */
    public List<PropertySet> getPropertySets() {
        // Lazily creates the list so callers never see null and can add straight into it; the
        // returned list is the field itself, not a copy.
        if (propertySets == null) {
            propertySets = new ArrayList<PropertySet>();
        }
        return this.propertySets;
    }

    /**
     * Gets the value of the customProperties property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the customProperties property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCustomProperties().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CustomProperty }
     * 
     * 
     */
    public List<CustomProperty> getCustomProperties() {
        // Same lazy creation as propertySets: an absent element and an empty list look alike to
        // callers, both give an empty list.
        if (customProperties == null) {
            customProperties = new ArrayList<CustomProperty>();
        }
        return this.customProperties;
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

    /**
     * Gets the value of the categoryIcon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCategoryIcon() {
        return categoryIcon;
    }

    /**
     * Sets the value of the categoryIcon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCategoryIcon(String value) {
        this.categoryIcon = value;
    }

}
