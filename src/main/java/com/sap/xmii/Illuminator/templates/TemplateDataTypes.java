/*
 * Maps the numeric data type codes stored with template properties to named constants.
 */
package com.sap.xmii.Illuminator.templates;

public enum TemplateDataTypes {
	INVALID(-1,"Invalid"),
	STRING(1,"string"),
	BOOLEAN(2,"bolean"),
	TIMESTAMP(3,"timestamp"),
	NUMERIC(4,"numeric"),
	DECIMAL(5,"decimal");
	
	private final int value;
	private final String name;
	
	private TemplateDataTypes(int value,String name){
		this.value= value;
		this.name=name;
	}

	public int getNumericalValue() {
		return this.value;
	}
	
	public String getName(){
		return this.name;
	}

	
	/**
	 * Narrows the long to int before matching, and any code without a case (for example 0 or 7)
	 * yields INVALID.
	 */
	public static TemplateDataTypes getEnumValue(long value) {
		switch((int)value){
		case -1:
			return INVALID;
		case 1:
			return STRING;
		case 2:
			return BOOLEAN;
		case 3:
			return TIMESTAMP;
		case 4:
			return NUMERIC;
		case 5:
			return DECIMAL;
		default:
			return INVALID;
		}
	}
}
