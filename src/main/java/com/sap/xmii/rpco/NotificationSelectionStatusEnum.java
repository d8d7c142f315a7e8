package com.sap.xmii.rpco;

/**
 * Selects which versions of a versioned notification a request to the PCo management
 * service acts on: every version, the draft only, or the current one only. The type name
 * is the value sent in the notificationSelectionStatus element.
 */
public enum NotificationSelectionStatusEnum {
	ALL("All"), DRAFT("Draft"), CURRENT("Current");

	private final String typeName;

	NotificationSelectionStatusEnum(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}
}
