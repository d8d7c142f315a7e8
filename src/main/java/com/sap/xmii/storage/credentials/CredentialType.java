/*
 * Enumerates the credential kinds, each with a display name and the integer stored in the CREDTYPE
 * column. Lookup by number, or by name ignoring case, returns null when nothing matches, and
 * toString returns the display name.
 */
package com.sap.xmii.storage.credentials;

import java.util.ArrayList;
import java.util.List;

public enum CredentialType {
	BLS ("BLS", 0),
	DTR ("DTR", 1)
	;

	private final String name;
	private final int value;
	private CredentialType (String name, int value) {
		this.name = name;
		this.value = value;
	}

	public final int value () {
		return this.value;
	}

	public final String getName () {
		return this.name;
	}

	@Override
	public final String toString () {
		return this.name;
	}

	/**
	 * Searches values() in order, so 1 gives DTR and 2 gives null.
	 */
	public static final CredentialType lookup (int value) {
		for (CredentialType type : values()) {
			if (type.value() == value) {
				return type;
			}
		}
		return null;
	}

	public static final CredentialType lookup (String name) {
		if (name == null) {
			return null;
		}
		for (CredentialType type : values()) {
			if (type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}

	public static final String[] getNames () {
		List<String> names = new ArrayList<String>();
		for (CredentialType type : values()) {
			names.add(type.getName());
		}
		return names.toArray(new String[0]);
	}
}
