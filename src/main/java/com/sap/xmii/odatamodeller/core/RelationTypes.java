/*
 * Lists the two relation kinds an association can have, each with a display name and a short
 * value. Two lookups map a trimmed string back to a constant and return null when nothing matches.
 */
package com.sap.xmii.odatamodeller.core;

import com.sap.lhcommon.util.StringUtil;

public enum RelationTypes {
	ASSOCIATION("Association", "Asso"),
	COMPOSITION("Composition", "Comp");

	private String name;
	private String value;

	private RelationTypes(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Exact match on the display name after trimming; a null argument throws at trim.
	 */
	public static RelationTypes getRelationTypeForName(String name) {
		name = name.trim();
		for (RelationTypes type : values()) {
			if (StringUtil.equals(type.getName(), name))
				return type;
		}
		return null;
	}

	/**
	 * Exact match on the short value, for example "Comp" gives COMPOSITION.
	 */
	public static RelationTypes getRelationTypeForValue(String value) {
		value = value.trim();
		for (RelationTypes type : values()) {
			if (StringUtil.equals(type.getValue(), value))
				return type;
		}
		return null;
	}
}
