package com.sap.xmii.pic.client.objects;

import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for Tag complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Tag", propOrder = {
    "name",
    "namespace",
    "description",
    "category",
    "alias",
    "serverName",
    "searchKeyword",
    "searchTagNamespace",
    "deadTagIndicator",
    "propertySets",
    "customProperties",
    "approvedBy",
    "appliedBy",
    "approvedOn",
    "appliedOn",
    "categoryIcon",
    "kpiPath",
    "dimensionList"
})
public class Tag {

    protected String name;
    protected String namespace;
    protected String description;
    protected String category;
    protected String alias;
    protected String serverName;
    protected String searchKeyword;
    protected String searchTagNamespace;
    // A primitive, so it can never be null; a missing element unmarshals as false, which matches
    // the declared default.
    @XmlElement(defaultValue = "false")
    protected boolean deadTagIndicator;
    protected List<PropertySet> propertySets;
    protected List<CustomProperty> customProperties;
    protected String approvedBy;
    protected String appliedBy;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar approvedOn;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar appliedOn;
    protected String categoryIcon;
    protected String kpiPath;
    // Element type ETCKpiDimension is used as it stands; the list is optional and starts null like
    // the others.
    protected List<ETCKpiDimension> dimensionList;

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
     * Gets the value of the alias property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the value of the alias property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlias(String value) {
        this.alias = value;
    }

    /**
     * Gets the value of the serverName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Sets the value of the serverName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServerName(String value) {
        this.serverName = value;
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
     * Gets the value of the searchTagNamespace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSearchTagNamespace() {
        return searchTagNamespace;
    }

    /**
     * Sets the value of the searchTagNamespace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSearchTagNamespace(String value) {
        this.searchTagNamespace = value;
    }

    /**
     * Gets the value of the deadTagIndicator property.
     * 
     */
    public boolean isDeadTagIndicator() {
        return deadTagIndicator;
    }

    /**
     * Sets the value of the deadTagIndicator property.
     * 
     */
    public void setDeadTagIndicator(boolean value) {
        this.deadTagIndicator = value;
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
        // Lazily created; the returned list is live and its contents are marshalled in the order
        // they were added.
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
        // Same lazy creation as propertySets; callers add entries through the returned list, as
        // there is no setter.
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

    /**
     * Gets the value of the kpiPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKpiPath() {
        return kpiPath;
    }

    /**
     * Sets the value of the kpiPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKpiPath(String value) {
        this.kpiPath = value;
    }

    /**
     * Gets the value of the dimensionList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dimensionList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDimensionList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ETCKpiDimension }
     * 
     * 
     */
    public List<ETCKpiDimension> getDimensionList() {
        // Created on first access, so a tag without any dimension elements reads back as an empty
        // list.
        if (dimensionList == null) {
            dimensionList = new ArrayList<ETCKpiDimension>();
        }
        return this.dimensionList;
    }

}
