/*
 * Holds the definition of one custom attribute: its name, description, whether a value is
 * required, a default value, how it is shown and checked as a form field, audit fields for who
 * created and last changed it, and a priority. It is a plain mutable bean whose setters do no
 * checks. CustomAttributeManager builds instances from XML, writes them back to XML and hands them
 * to CustomAttributeDAO.
 */
package com.sap.xmii.Illuminator.security;

import java.sql.Timestamp;

public class CustomAttribute {
	
	/**
	 * Name and description start as null and stay null until set; toString then prints them as
	 * null.
	 */
	private String name = null;
	private String description = null;
	
	private boolean required = false;
	private String defaultValue = null;
	/**
	 * Takes one of the CustomAttributeManager field type codes (text 0, date 1, list 2, radio 3);
	 * a new instance is a text field of size 20 with no validation.
	 */
	private int fieldType = CustomAttributeManager.TEXT_FIELD_TYPE;
    private int fieldSize = 20;
	/**
	 * Kept as one string; the XML import and export in CustomAttributeManager copy it to and from
	 * a single XML attribute without parsing it.
	 */
	private String fieldValues = null;
    private int fieldValidation = CustomAttributeManager.NONE;
    
    /**
     * The XML import in CustomAttributeManager never sets these audit fields, so imported
     * instances leave them null.
     */
    private String createdBy;
    private Timestamp created;
    private String modifiedBy;
    private Timestamp modified;
    
    /**
     * Starts at 0, which equals CustomAttributeManager.HIGHEST_PRIORITY; the attribute XML import
     * and export do not read or write it.
     */
    private int priority ;
	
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
	
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public int getFieldType() {
		return fieldType;
	}
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
	
	public int getFieldSize() {
		return fieldSize;
	}
	public void setFieldSize(int fieldSize) {
		this.fieldSize = fieldSize;
	}
	
	public int getFieldValidation() {
		return fieldValidation;
	}
	public void setFieldValidation(int fieldValidation) {
		this.fieldValidation = fieldValidation;
	}
	
	public String getFieldValues() {
		return fieldValues;
	}
	public void setFieldValues(String fieldValues) {
		this.fieldValues = fieldValues;
	}
    
	public Timestamp getCreated() {
		return created;
	}
	public void setCreated(Timestamp created) {
		this.created = created;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public Timestamp getModified() {
		return modified;
	}
	public void setModified(Timestamp modified) {
		this.modified = modified;
	}
	public String getModifiedBy() {
		return modifiedBy;
	}
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	@Override
	public String toString() {	
		// Builds a one-line debug form, CustomAttribute [name=...,desc=...,...], with the fields
		// in a fixed order.
		StringBuffer buffer = new StringBuffer();
		buffer.append("CustomAttribute ");
			buffer.append("[name=").append(name);
			buffer.append(",desc=").append(description);
			buffer.append(",required=").append(required);
			buffer.append(",default=").append(defaultValue);
			buffer.append(",type=").append(fieldType);
			buffer.append(",validation=").append(fieldValidation);
			buffer.append(",size=").append(fieldSize);
			buffer.append(",values=").append(fieldValues);
			buffer.append(",created=").append(created);
			buffer.append(",createdBy=").append(createdBy);
			buffer.append(",modified=").append(modified);
			buffer.append(",modifiedBy=").append(modifiedBy);
		buffer.append("]");
		return buffer.toString();
	}
	/**
	 * @return Returns the priority.
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * @param priority The priority to set.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}	
	
}
