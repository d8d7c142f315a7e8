package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;

/**
 * A property of the catalog as defined in a property set (XMII_ETCPROPERTIES): name, data type,
 * default or current value and the set it belongs to. A setid of 0 means the property belongs to
 * no set, as custom properties do.
 */
public class Property {
	private long propertyid;
	private long setid;
	private String name;
	private String description;
	private PropertyType type;
	/** The value in the type's Java form (Boolean, Integer, String or Double), or its text. */
	private Object value;
	/** "T" when the property is used by the PIC analysis. */
	private String analysisRelevant;
	/** Alias of the property name (PROPERTYNAMEALIAS). */
	private String propertyAlias;
	private String aliasName;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public long getPropertyid() {
		return propertyid;
	}

	public void setPropertyid(long propertyid) {
		this.propertyid = propertyid;
	}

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

	public PropertyType getType() {
		return type;
	}

	public void setType(PropertyType type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getAnalysisRelevant() {
		return analysisRelevant;
	}

	public void setAnalysisRelevant(String analysisRelevant) {
		this.analysisRelevant = analysisRelevant;
	}

	public String getPropertyAlias() {
		return propertyAlias;
	}

	public void setPropertyAlias(String propertyAlias) {
		this.propertyAlias = propertyAlias;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
}
