package com.sap.xmii.pe.objects;

/**
 * A mapping property of a production event column: its key (the property name) and its value
 * (the alias the name maps to).
 */
public class MappingField {

	private String fieldKey;
	private String fieldValue;

	public String getFieldKey() {
		return fieldKey;
	}
	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
	public String getFieldValue() {
		return fieldValue;
	}
	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
}
