/*
 * Lists the remote connection kinds, each with an integer code, a display name, a fixed identifier
 * string and a configurable flag, and resolves codes or names back to their constants.
 * MailConnection reports MAIL from this enum.
 */
package com.sap.xmii.storage.connections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Remote Connection type definition
 */
public enum RemoteConnectionType {
	BC(0, "BC", "95935468-fa29-4a77-830c-2b4e5ba4fa76", true),

	WAS(1, "WAS", "ef448a2b-4b06-4116-83d3-10ddf2ec5f5a", true),

	JCO(2, "JCO", "3da3f18c-9d54-43d7-a665-538953879b75", true),

	JRA(3, "JRA", "b82348c6-063c-4e69-a522-8f3f2e96f528", false),

	FTP(4, "FTP", "40c5cf78-5f6b-449c-92a2-b27892c5a396", true),

	MAIL(5, "MAIL", "dcd5e290-c19d-4131-9c26-4923a0afdf1c", true),

	JMS(6, "JMS", "4cbd5d19-a48b-4508-a9a3-005c322ba58e", true),

	EJB(7, "EJB", "44b8ee60-30f6-11db-ceb6-000d606e7bda", true),

	CR(8, "CR", "08d15f6e-53b9-4d84-a8d0-678ef141fc0e", true),

	// HANA SDA connection
	HANA_SDA(9, "HANA SDA", "08d15f6e-53b9-4d84-a8d0-678ef141fc99", true);

	private final int value;

	private final String name;

	private final String uniqueID;

	/**
	 * Only JRA is declared with false; every other constant passes true.
	 */
	private boolean configurable = false;

	private RemoteConnectionType(int value, String name, String uniqueID, boolean configurable) {
		this.value = value;
		this.name = name;
		this.uniqueID = uniqueID;
		this.configurable = configurable;

	}

	public String getName() {
		return name;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public int value() {
		return value;
	}

	public boolean isConfigurable() {
		return configurable;
	}

	public String toString() {
		return name;
	}

	/**
	 * Returns null for codes outside 0 to 9.
	 */
	public static final RemoteConnectionType lookup(int value) {
		RemoteConnectionType[] allConnTypes = values();
		for (RemoteConnectionType connType : allConnTypes) {
			if (connType.value() == value) {
				return connType;
			}
		}
		return null;
	}

	/**
	 * Matches the display name case-insensitively, so "hana sda" finds HANA_SDA, while the text
	 * "HANA_SDA" finds nothing because the display name contains a space.
	 */
	public static final RemoteConnectionType lookup(String name) {
		if (name == null) {
			return null;
		}

		RemoteConnectionType[] allConnTypes = values();
		for (RemoteConnectionType connType : allConnTypes) {
			if (connType.getName().equalsIgnoreCase(name)) {
				return connType;
			}
		}
		return null;
	}

	/**
	 * Sorts by natural String order, which is case-sensitive; all names here are upper case, so
	 * "HANA SDA" falls between "FTP" and "JCO".
	 */
	public static final String[] getSortedTypeNames() {
		List<String> lConnTypeNames = new ArrayList<String>();

		// Build list of connection type names
		RemoteConnectionType[] allConnTypes = values();
		for (RemoteConnectionType connType : allConnTypes) {
			lConnTypeNames.add(connType.getName());
		}

		// Sort the List
		Collections.sort(lConnTypeNames);

		return lConnTypeNames.toArray(new String[0]);
	}
}
