/*
 * Converts property data types between a short code, a display name and an enum constant, with
 * INVALID returned for any unknown code or name.
 */
package com.sap.xmii.tagcatalog.objects;

public enum PropertyType {
	INVALID((short)-1, "Invalid"),
	BOOLEAN((short)0, "Boolean"),
	INTEGER((short)1, "Integer"),	
	STRING((short)2, "String"),
	DOUBLE((short)3, "Double");

	private final short value;
	private final String name;
	
	private PropertyType(short value, String name) {
		this.value = value;
		this.name = name;
	}
	
	public short getNumericalValue() {
		return value;
	}

	public String getName() {
		return name;
	}
	
	public static PropertyType getEnumValue(short value) {
		// -1 shares the default branch, so -1 and any unlisted code such as 7 both give INVALID.
		switch (value) {
			case -1:
			default:
				return PropertyType.INVALID;
			case 0:
				return PropertyType.BOOLEAN;
			case 1:
				return PropertyType.INTEGER;
			case 2:
				return PropertyType.STRING;
			case 3:
				return PropertyType.DOUBLE;
		}
	}
	
	public static PropertyType getEnumValue(String value) {
		// Compares against the display names ignoring case, so "string" gives STRING; null or
		// unmatched text gives INVALID.
		if(value == null)
			return INVALID;
		if(value.equalsIgnoreCase(BOOLEAN.getName()))
			return BOOLEAN;
		else if(value.equalsIgnoreCase(INTEGER.getName()))
			return INTEGER;
		else if(value.equalsIgnoreCase(STRING.getName()))
			return STRING;
		else if(value.equalsIgnoreCase(DOUBLE.getName()))
			return DOUBLE;
		else
			return INVALID;
	}
}
