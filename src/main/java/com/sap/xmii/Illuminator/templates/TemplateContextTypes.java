/*
 * Gives each kind of input control used by template elements a number and a string key.
 * getEnumValue turns a stored number back into its constant; it takes an int, so unlike the
 * category lookup nothing is narrowed.
 */
package com.sap.xmii.Illuminator.templates;

/**
 * Enumeration type defining the context types for all the template elements.
 */
public enum TemplateContextTypes {
	INVALID(-1, "Invalid"),
	TEXT_INPUT(1, "textInput"),
	COMBO(2, "combo"),
	DATE_PICKER(3, "datePicker"),
	COLOR_PICKER(4, "colorPicker"),
	COMBO_CHECKBOX(5,"combo_checkbox");
	
	/** String representation. */
	private final String name;
	/** Numerical value. */
	private final int value;
	
	private TemplateContextTypes(final int value, final String name) {
		this.value = value;
		this.name = name;
	}
	
	public int getNumericalValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}
	
	public static TemplateContextTypes getEnumValue(final int value) {
		switch (value) {
		case -1:
			return INVALID;
			
		case 1:
			return TEXT_INPUT;
			
		case 2:
			return COMBO;
			
		case 3:
			return DATE_PICKER;
			
		case 4:
			return COLOR_PICKER;
			
		case 5:
			return COMBO_CHECKBOX;
		
		// Unmatched numbers, such as 0 or 6, give INVALID, the same result as -1.
		default:
			return INVALID;
		}
	}
}
