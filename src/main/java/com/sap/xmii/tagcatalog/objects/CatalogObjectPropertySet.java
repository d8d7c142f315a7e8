package com.sap.xmii.tagcatalog.objects;

import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the PropertySet object for custom and standard property set of the catalog object
 */
public class CatalogObjectPropertySet extends PropertySet {

	/** Represents whether the PropertySet is synchronized with database **/
	private boolean isSynchronized = true;
	/** Holds the object type, whether TagGroup or Tag */
	private String objectType;
	/** Id of the category with which the propertyset is associated */
	private long associatedCategoryId = -1;

	/**
	 * Default Constructor
	 */
	public CatalogObjectPropertySet() {
		super();
	}

	/**
	 *  Constructor
	 * @param objectType the type of Object to which this propertyset will belong
	 */
	public CatalogObjectPropertySet(String objectType) {
		super();
		this.objectType = objectType;
	}

    /**
     * Constructs a CatalogObjectPropertySet from a PropertySet object
     * @param ps {@link PropertySet}
     */
	public CatalogObjectPropertySet(PropertySet ps){
		super();
		super.setSetid(ps.getSetid());
		super.setName(ps.getName());
		// A null property list stays null after conversion rather than becoming an empty list.
		super.setPropertiesList(convertProperty((List<Property>) ps.getPropertiesList()));
		super.setModifiedOn(ps.getModifiedOn());
		super.setModifiedBy(ps.getModifiedBy());
		super.setCreatedOn(ps.getCreatedOn());
		super.setCreatedBy(ps.getCreatedBy());
		super.setDescription(ps.getDescription());
	}

	/**
	 * @return the isSynchronized
	 */
	public boolean isSynchronized() {
		return isSynchronized;
	}

	/**
	 * @param isSynchronized the isSynchronized to set
	 */
	public void setSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

	/**
	 * Gets the associatedCategoryId  
	 * @return long id of the category
	 */
	public long getAssociatedCategoryId(){
		return associatedCategoryId;
	}

	/**
	 * Sets the associatedCategoryId.
	 * @param associatedCategoryId The associatedCategoryId to set
	 */
	public void setAssociatedCategoryId(long associatedCategoryId){
		this.associatedCategoryId = associatedCategoryId;
	}
	/**
	 * The properties of the set; a catalog object property set holds CatalogObjectProperty objects
	 * only.
	 * @return the propertiesList
	 */
	@SuppressWarnings("unchecked")
	public List<CatalogObjectProperty> getPropertiesList() {
		return (List<CatalogObjectProperty>) super.getPropertiesList();
	}

	/**
	 * Hash code of the instance
	 */
	public int hashCode(){
		return super.hashCode();
	}

	/**
	 * Compares two PropertySet objects..in same name.
	 * @param obj the Object to be compared with
	 * @return boolean true if object's names are same , false otherwise
	 */
	public boolean equals(Object obj) {
		PropertySet ps = null;
		if (!(obj instanceof PropertySet)) {
			return false;
		} else {
			ps = (PropertySet)obj;
			if(this.getName().equals(ps.getName()) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * String representation of this object
	 * @return String the representation of this object in a string format 
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("PROPERTYSET");
		buffer.append(super.toString());
		buffer.append("[");
		buffer.append("isSynchronized=").append(isSynchronized);
		buffer.append(",List of properties=").append(getPropertiesList());
		buffer.append(",associatedCategoryId=").append(associatedCategoryId);
		buffer.append("]");
		return buffer.toString();
	}
	/**
	 * @return Returns the objectType.
	 */
	public String getObjectType() {
		return objectType;
	}
	/**
	 * @param objectType The objectType to set.
	 */
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * Converts Property to CatalogObjectProperty.
	 * @return List<CatalogObjectProperty> List of properties
	 */
	private List<CatalogObjectProperty> convertProperty (List<Property> propertyList){
		List<CatalogObjectProperty> catalogPropertyList = null;
		if(propertyList != null) {
			catalogPropertyList = new ArrayList<CatalogObjectProperty>();
			Iterator<Property> itr = propertyList.iterator();
			while(itr.hasNext()){
				Property  pcoProp = itr.next();
				CatalogObjectProperty prop = new CatalogObjectProperty(pcoProp);
		        //Hardcoding the property type to standard
         	        prop.setPropType(ETCTagPropertyType.STANDARD.getValue());
		        catalogPropertyList.add(prop);
			}

		}

		return catalogPropertyList;
	}

}
