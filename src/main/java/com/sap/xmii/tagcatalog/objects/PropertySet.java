/*
 * Holds a property set's id, name, description, audit users and timestamps, plus a list of
 * properties that can be searched by name. Equality and hash depend only on the name, so two sets
 * with different ids but the same name count as the same key in hash-based collections. The static
 * comparator sorts sets by name using locale-aware collation.
 */
package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A named property set with audit fields. Equality and hashCode depend on the name alone.
 */
public class PropertySet {
    private long setid;
    private String name;
    private String description;
    private String createdBy = null; 
    private String modifiedBy = null; 
    private Timestamp createdOn = null;
    private Timestamp modifiedOn = null;
    /**
     * Starts as an empty list, but setPropertiesList stores whatever it is given; getProperty
     * treats a null list like an empty one.
     */
    private List<? extends Property> propertiesList = new ArrayList<>();
    
    public long getSetid() {
        return setid;
    }

    public void setSetid(long setid) {
        this.setid = setid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public Timestamp getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Timestamp modifiedOn) {
        this.modifiedOn = modifiedOn;
    }
    
    @Override
    public int hashCode() {
        // Name-based hash, consistent with equals.
        return name == null ? 0 : name.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        PropertySet ps = null;
        if(!(obj instanceof PropertySet)) {
            // Null or a non-PropertySet is never equal.
            return false;
        } else {
            ps = (PropertySet)obj;
        }
        // Names are compared case-sensitively; the other set's id, description, audit fields and
        // properties play no part.
        if(name.equals(ps.name)) {
            return true;
        }
        return false;
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PROPERTYSET");
        buffer.append("[PropertySet id = ").append(setid);
        buffer.append(",PropertySet name = ").append(name);
        buffer.append(",PropertySet description = ").append(description);
        buffer.append(",CreatedBy = ").append(createdBy);
        buffer.append(",CreatedOn = ").append(createdOn);
        buffer.append(",ModifiedBy = ").append(modifiedBy);
        buffer.append(",ModifiedOn = ").append(modifiedOn);
        // The list is rendered through its own toString, so each property's string form appears
        // inline.
        buffer.append("List of properties = ").append(propertiesList);
        buffer.append("]");
        return buffer.toString();
    }

	/**
	 * @return the propertiesList
	 */
	public List<? extends Property> getPropertiesList() {
		return propertiesList;
	}

	/**
	 * @param propertiesList the propertiesList to set
	 */
	public void setPropertiesList(List<? extends Property> propertiesList) {
		this.propertiesList = propertiesList;
	}

    /**
     * Returns the first property whose name matches propName ignoring case. It returns null when
     * the list is null, empty or has no match. Each element is cast to CatalogObjectProperty, so
     * the list is expected to hold that type. Example: a property named "Unit" is found by "UNIT"
     * or "unit".
     */
    public CatalogObjectProperty getProperty(String propName) {
        if(propertiesList == null || propertiesList.isEmpty()) {
            return null;
        }
        for(Iterator iterator = propertiesList.iterator(); iterator.hasNext();) {
            CatalogObjectProperty property = (CatalogObjectProperty)iterator.next();
            if(property.getName().equalsIgnoreCase(propName)) {
                return property;
            }
        }
        return null;
    }
    
    /**
     * Orders property sets by name using the default locale's collator
     */
    public static Comparator<PropertySet> PROPERTY_SET_NAME_COMPARATOR
    = new Comparator<PropertySet>() {

      @Override
      public int compare(PropertySet propertySet, PropertySet nextPropertySet) {

        // A null on either side yields -1 whatever the order of the arguments.
        if (propertySet == null || nextPropertySet == null) {
          return -1;
        }

        //ascending order
        String name1 = propertySet.getName();
        String name2 = nextPropertySet.getName();

        // A new collator for the default locale is taken on each comparison. Tertiary strength
        // keeps case and accent differences, so "apple" versus "Apple" is not zero. Even so,
        // "apple" sorts before "Banana", unlike String.compareTo, which puts uppercase letters
        // first.
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.TERTIARY);

        return collator.compare(name1, name2);

      }
    };    
}
