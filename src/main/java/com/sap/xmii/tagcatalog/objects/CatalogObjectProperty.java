package com.sap.xmii.tagcatalog.objects;

/**
 * Represents the model object for a catalog object property
 *
 */
public class CatalogObjectProperty extends Property {
	/** Object type of the associated object */
	private String objectType;
	/** Object Id of the associated object */
	private long objectId = -1;
	/** Property Type , whether Custom or standard */
	private String propertyType;
	/** Old Value of the property, used to update history store */
	private Object propertyOldValue = null;
	/** Name of the categorized PropertySet */
	private String propertySetName = null;
	/** boolean defining whether Property value is modified or not */
	private boolean isPropValueChanged = true;
	/** Name of the PCO MetaData*/
    private String pcoMetaDataName = null;
	/**
	 * Constructor for CatalogObjectProperty.
	 */
	public CatalogObjectProperty() {
		super();
	}


	/**
	 * @param objectType 
	 */
	public CatalogObjectProperty(String objectType) {
		super();
		this.objectType = objectType;
	}

	/**
	 * Constructs a CatalogObjectProperty from a Property object
	 * @param property {@link Property} Object
	 */
	public CatalogObjectProperty(Property property){
		// Copies only the base Property fields; objectType, propertyType and propSetName stay
		// null, objectId stays -1 and isPropValueChanged stays true.
		super.setName(property.getName());
		super.setValue(property.getValue());
		super.setType(property.getType());
		super.setSetid(property.getSetid());
		super.setPropertyid(property.getPropertyid());
		super.setModifiedOn(property.getModifiedOn());
		super.setModifiedBy(property.getModifiedBy());
		super.setDescription(property.getDescription());
		super.setCreatedBy(property.getCreatedBy());
		super.setCreatedOn(property.getCreatedOn());
	}

	/**
	 * Constructor for CatalogObjectProperty.
	 * @param objectId The id of the owning ETC object
	 * @param objectType The type of object, whether Tag/TagGroup.
	 * @param propertyName The name of the property
	 */
	public CatalogObjectProperty(long objectId, String objectType, String propertyName) {
		// The name goes through the inherited setter because the name field belongs to Property.
		super();
		this.objectId = objectId;
		this.objectType = objectType;
		setName(propertyName);
	}

	/**
	 * Gets the objectType type as a String
	 * @return String - The objectType as a String
	 */
	public String getObjectType() {
		return objectType;
	}

	/**
	 * Sets the objectType.
	 * @param objectType The objectType to set
	 */
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * Gets the objectid
	 * @return long - The objectId
	 */
	public long getObjectId() {
		return objectId;
	}

	/**
	 * Sets the objectId.
	 * @param objectId The objectId to set
	 */
	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	/**
	 * Gets the propType
	 * @return String - The propType
	 */
	public String getPropType() {
		return propertyType;
	}

	/**
	 * Sets the propertyType.
	 * @param propType The propertyType to set
	 */
	public void setPropType(String propType) {
		this.propertyType = propType;
	}

	/**
	 * Gets the propertyOldValue
	 * @return Object - The propertyOldValue
	 */
	public Object getPropertyOldValue() {
		return propertyOldValue;
	}

	/**
	 * Sets the propertyOldValue.
	 * @param propOldValue The propertyOldValue to set
	 */
	public void setPropertyOldValue(Object propOldValue) {
		this.propertyOldValue = propOldValue;
	}

	/**
	 * @return the propertySetName
	 */
	public String getPropSetName() {
		return propertySetName;
	}

	/**
	 * @param propSetName the propertySetName to set
	 */
	public void setPropSetName(String propSetName) {
		this.propertySetName = propSetName;
	}

	/**
	 * @return the isPropertyValueChanged
	 */
	public boolean isPropValueChanged() {
		return isPropValueChanged;
	}

	/**
	 * @param isPropertyValueChanged the isPropertyValueChanged to set
	 */
	public void setPropValueChanged(boolean isPropertyValueChanged) {
		this.isPropValueChanged = isPropertyValueChanged;
	}
	
	/**
	 * Gets the pcoMetaDataName  
	 * @return the pcoMetaDataName
	 */
	public String getPcoMetaDataName() {
		return pcoMetaDataName;
	}
    /**
     * @param pcoMetaDataName the pcoMetaDataName to set
     */
	public void setPcoMetaDataName(String pcoMetaDataName) {
		this.pcoMetaDataName = pcoMetaDataName;
	}
	
	/**
	 * Compares two CatalogObjectProperty objects..
	 * Property name,objectid and setid are considered for comparison.
	 * @return boolean true if name,objectid and setid are same , false otherwise
	 */
	public boolean equals(Object obj) {
		CatalogObjectProperty prop = null;
		if (!(obj instanceof CatalogObjectProperty)) {
			return false;
		} else {
			prop = (CatalogObjectProperty)obj;
			if(getName().equalsIgnoreCase(prop.getName()) && this.getSetid() == prop.getSetid() && this.objectId == prop.getObjectId() ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Hash Code for the object
	 * @return int 
	 */
	public int hashCode() {
		return (int)(objectId ^ (objectId >>> 32));
	}

	/**
	 * String Value of the object
	 * @return String 
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CATALOG OBJECT PROPERTY ");
		buffer.append("[propertyId=").append(getPropertyid());
		buffer.append(",objectId=").append(getObjectId());
		buffer.append(",propertyName=").append(getName());
		buffer.append(",propertyType=").append(getPropType());
		buffer.append(",propertyValue=").append(getValue());
		buffer.append(",propertyOldValue=").append(getPropertyOldValue());
		buffer.append(",propertyDesc=").append(getDescription());
		buffer.append(",propertyDataType=").append(getType().getName());
		buffer.append(",propertySetId=").append(getSetid());
		buffer.append(",isPropertyValueChanged=").append(isPropValueChanged);
		buffer.append(",propertySetName=").append(getPropSetName());
		buffer.append(",pcoMetaDataName=").append(pcoMetaDataName);
		buffer.append("]");
		return buffer.toString();
	}

}
