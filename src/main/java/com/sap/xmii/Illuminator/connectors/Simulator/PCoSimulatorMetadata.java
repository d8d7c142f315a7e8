package com.sap.xmii.Illuminator.connectors.Simulator;

/**
 * Fixed catalogue of simulated PCo tag metadata. Each constant holds a metadata name, a type name
 * and a constant value text, which PCoTagRetrieveQuery prints for every tag in its metadata
 * dataset.
 */
public enum PCoSimulatorMetadata {

	ARCHIVING("archiving", "SmallInt", "1"), COMPDEV("compdev", "Float", "2"), COMPDEVPERCENT(
			"compdevpercent", "Float", "50"), DESCRIPTION("Description",
			"LongVarChar", "Simulator Metadata"), LOCATION1("location1",
			"Integer", "1"), LOCATION2("location2", "Integer", "2"), LOCATION3(
			"location3", "Integer", "3"), LOCATION4("location4", "Integer", "4"), LOCATION5(
			"location5", "Integer", "5"), TRIANGLEWAVE("Triangle Wave",
			"Double", "875000"), SQUAREWAVE("Square Wave", "Double", "875000"), SAWTOOTHEDWAVE(
			"Saw-toothed Wave", "Double", "875000"), DATAACCESS("dataaccess",
			"LongVarChar", "o:rw g:r w:r"), SCAN("scan", "SmallInt", "1"), SHUTDOWN(
			"shutdown", "SmallInt", "1");

	private final String name;
	private final String value;
	private final String type;

	/**
	 * Arguments arrive as name, type, value, which differs from the order the fields are declared
	 * in. New constants must follow this argument order.
	 */
	PCoSimulatorMetadata(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	/**
	 * Linear, case-sensitive scan on the metadata name. For example, "scan" gives "1" but "Scan"
	 * gives null, and a null name also gives null.
	 */
	public static String getValue(String name) {
		for (PCoSimulatorMetadata metadata : PCoSimulatorMetadata.values()) {
			if (metadata.name.equals(name))
				return metadata.value;
		}

		return null;
	}

	/**
	 * This scans all constants, not just the receiver, so every constant returns the same answer
	 * for a given name.
	 */
	public String getType(String name) {
		for (PCoSimulatorMetadata metadata : PCoSimulatorMetadata.values()) {
			if (metadata.name.equals(name))
				return metadata.type;
		}
		return null;
	}

}
