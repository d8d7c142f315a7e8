package com.sap.hana.mii.client;

/**
 * One row of a PCo mode query (SecondaryList or MetadataList): the name of a secondary or
 * metadata property and its data type.
 */
public class PCoSecondary {

	private String name;
	private String type;

	public PCoSecondary(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
