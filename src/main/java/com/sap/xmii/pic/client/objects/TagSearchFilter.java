package com.sap.xmii.pic.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for TagSearchFilter complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TagSearchFilter", propOrder = {
    "name",
    "namespace",
    "searchKeyword",
    "propertySetNames",
    "propertyNames",
    "description",
    "category",
    "inactiveTags",
    "lastChangedSince",
    "createdSince",
    "approvedBy",
    "appliedBy",
    "approvedOn",
    "appliedOn"
})
public class TagSearchFilter {

    // Every field is bound by JAXB field access, so renaming a field changes the XML element name
    // unless an annotation pins it; the propOrder list above must name each field exactly and
    // fixes the element order on output.
    protected String name;
    protected String namespace;
    protected String searchKeyword;
    // Starts null and is created on first read by its getter, so an unread list marshals as no
    // elements at all rather than an empty wrapper.
    protected List<String> propertySetNames;
    protected List<String> propertyNames;
    protected String description;
    protected String category;
    // The schema default applies only when the element is present but empty; an absent element
    // leaves this Boolean null, so callers must treat null separately from false.
    @XmlElement(defaultValue = "false")
    protected Boolean inactiveTags;
    // Mapped to xsd:dateTime, so the calendar's time zone, if set, is written into the XML text.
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
        // Lazy creation means this getter never returns null, and the first call changes the
        // object's state, which matters when comparing a filter before and after marshalling.
        if (propertySetNames == null) {
            propertySetNames = new ArrayList<String>();
        }
        // The live list is returned, so callers add names through it; there is no setter to
        // replace it.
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
        // Same lazy pattern as the property set names: never null after this call, and the
        // caller's additions go straight into what gets marshalled.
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
     * Gets the value of the inactiveTags property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isInactiveTags() {
        // May return null when the value was never set or the element was absent; unboxing it to a
        // primitive boolean without a check throws NullPointerException.
        return inactiveTags;
    }

    /**
     * Sets the value of the inactiveTags property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setInactiveTags(Boolean value) {
        this.inactiveTags = value;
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
