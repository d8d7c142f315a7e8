/*
 * Enumerates three RFC call kinds, each with a display name and an integer code, and resolves
 * either back to its constant.
 */
package com.sap.xmii.storage.connections;

import java.util.ArrayList;
import java.util.List;

public enum RFCTypes {
	STANDARD("XLST_SRFC", 0),
	TRANSACTIONAL("XLST_TRFC", 1),
	QUEUE("XLST_QRFC", 2);
	
	private final int value;
	private final String name;
	
	private RFCTypes(String name, int value) {
		this.name = name;
		this.value = value;
	}
	
	public final int value() {
		return value;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String toString() {
		return name;
	}
	
	/**
	 * Linear search over the constants; an unknown code returns null.
	 */
	public static final RFCTypes lookup(int value) {
		RFCTypes[] allConnTypes = values();
		for (RFCTypes connType : allConnTypes) {
			if (connType.value() == value) {
				return connType;
			}
		}
		return null;
	}
	
	/**
	 * The name match ignores case, so "xlst_trfc" gives TRANSACTIONAL; null or unknown names
	 * return null.
	 */
	public static final RFCTypes lookup(String name) {
		if(name == null) {
			return null;
		}
		
		RFCTypes[] allConnTypes = values();
		for (RFCTypes connType : allConnTypes) {
			if (connType.getName().equalsIgnoreCase(name)) {
				return connType;
			}
		}
		return null;
	}
	
	/**
	 * Names are returned in declaration order.
	 */
	public static final String[] getNames() {
		List<String> lConnTypeNames = new ArrayList<String>();
		RFCTypes[] allConnTypes = values();
		for (RFCTypes connType : allConnTypes) {
			lConnTypeNames.add(connType.getName());
		}
		
		return lConnTypeNames.toArray(new String[0]);
	}

}
