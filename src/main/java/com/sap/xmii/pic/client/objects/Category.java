package com.sap.xmii.pic.client.objects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for Category complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Category">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}id"/>
 *         &lt;element ref="{}name"/>
 *         &lt;element ref="{}createdBy"/>
 *         &lt;element ref="{}modifiedBy"/>
 *         &lt;element ref="{}createdOn"/>
 *         &lt;element ref="{}modifiedOn"/>
 *         &lt;element ref="{}objectType"/>
 *     	  &lt;element ref="{}iconPath"/>
 *     	  &lt;element ref="{}isDiscrete"/>
 *         &lt;element name="propertySets" type="{}PropertySet" maxOccurs="unbounded" minOccurs="0"/> 
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Category", propOrder = {
    "id",
    "name",
    "createdBy",
    "modifiedBy",
    "createdOn",
    "modifiedOn",
    "objectType",
    "iconPath",
    "isDiscrete",
    "propertySets"
})
public class Category {

    // Boxed types let every value be absent. A null is omitted from the XML instead of being
    // written as 0.
    protected Long id;
    protected String name;
    protected String createdBy;
    protected String modifiedBy;
    // Marshalled as xs:dateTime. The calendar keeps whatever timezone it was given, or none.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createdOn;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar modifiedOn;
    // Short, so values beyond the range -32768 to 32767 cannot be held.
    protected Short objectType;
    // Fields are declared in a different order than the XML. propOrder decides the output order,
    // which puts iconPath and isDiscrete before propertySets, and propertySets last.
    protected List<PropertySet> propertySets;
    protected String iconPath;
    // Kept as text, not a boolean, so whatever value the service sends is stored unchanged.
    protected String isDiscrete;
        
    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setId(Long value) {
        this.id = value;
    }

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
     * Gets the value of the createdBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets the value of the createdBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreatedBy(String value) {
        this.createdBy = value;
    }

    /**
     * Gets the value of the modifiedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Sets the value of the modifiedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModifiedBy(String value) {
        this.modifiedBy = value;
    }

    /**
     * Gets the value of the createdOn property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCreatedOn() {
        return createdOn;
    }

    /**
     * Sets the value of the createdOn property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCreatedOn(XMLGregorianCalendar value) {
        this.createdOn = value;
    }

    /**
     * Gets the value of the modifiedOn property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getModifiedOn() {
        return modifiedOn;
    }

    /**
     * Sets the value of the modifiedOn property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setModifiedOn(XMLGregorianCalendar value) {
        this.modifiedOn = value;
    }

    /**
     * Gets the value of the objectType property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getObjectType() {
        return objectType;
    }

    /**
     * Sets the value of the objectType property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setObjectType(Short value) {
        this.objectType = value;
    }

    /**
     * Gets the value of the propertySets property.
     * 
     * @return
     *     possible object is
     *     {@link List<PropertySet> }
     *     
     */
    public List<PropertySet> getPropertySets() {
    	// Despite the doc comment's wording, this never returns null because the list is created
    	// on first call. With no setter, callers fill this live list.
    	if (propertySets == null) {
    		propertySets = new ArrayList<>();
    	}
        return this.propertySets;
    }
    
    /**
     * Gets the value of the iconPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * Sets the value of the iconPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIconPath(String value) {
    	this.iconPath = value;
    }
    
    /**
     * Gets the value of the isDiscrete property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsDiscrete() {
       // Returns the raw text, and null if the element was absent. It is not converted to a
       // boolean.
       return isDiscrete;
    }

    // Stores the text as given. Null omits the isDiscrete element.
    public void setIsDiscrete(String isDiscrete) {
        this.isDiscrete = isDiscrete;
    }
}
