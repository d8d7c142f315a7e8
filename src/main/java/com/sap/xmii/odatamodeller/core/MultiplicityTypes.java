/*
 * Lists the multiplicities an association end can have, each with a display name and a short
 * value. Two lookups map a trimmed string back to a constant and return null when nothing matches.
 */
package com.sap.xmii.odatamodeller.core;

import com.sap.lhcommon.util.StringUtil;

/**
 * The Enum MultiplicityTypes.
 */
public enum MultiplicityTypes {
	
	/** The many. */
	MANY("Many", "*"),
	ONE("One", "1"),
	ZEROTOONE("Zero to One", "0..1");
	
	private final String name;
	private final String value;
	
	private MultiplicityTypes(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getvalue() {
		return this.value;
	}

	/**
	 * Exact match on the display name after trimming, for example " Zero to One " gives ZEROTOONE;
	 * a null argument throws at trim.
	 */
	public static MultiplicityTypes getMultiplicityForName(String name) {
		name = name.trim();
		for (MultiplicityTypes type : values()) {
			if (StringUtil.equals(type.getName(), name))
				return type;
		}
		return null;
	}
	/**
	 * Same lookup on the short value, for example "0..1" gives ZEROTOONE and "*" gives MANY.
	 */
	public static MultiplicityTypes getMultiplicityForValue(String value) {
		value = value.trim();
		for (MultiplicityTypes type : values()) {
			if (StringUtil.equals(type.getvalue(), value))
				return type;
		}
		return null;
	}
}
