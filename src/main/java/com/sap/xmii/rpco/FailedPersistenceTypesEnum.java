package com.sap.xmii.rpco;

/**
 * MII Remote PCo-adapter notification functionality allows saving as much as
 * possible data on DB table, even if the PCo-adapter responds with an
 * error/failure. “FailedPersistence” attribute allows the definition of such
 * behaviour as follows: o KeepAll - Store all notifications on each detection
 * even if with error. o KeepFirst - Store just the first notification with error
 * o KeepLast - Store just the last notification with error o KeepSpecified -
 * Store only the notifications that triggered the notification “Specified”
 * times. Where “Specified” is the value below
 * “FailedPersistenceValue”attribute.
 *
 */


public enum FailedPersistenceTypesEnum {
	/**
	 * Each code equals the constant's position in declaration order, so new constants must be
	 * appended with the next code or getType and stored codes fall out of step.
	 */
	KEEPALL(0, "KeepAll"), KEEPFIRST(1, "KeepFirst"), KEEPLAST(2,
			"KeepLast"), KEEPSPECIFIED(3, "KeepSpecified");

	private final int typeCode;
	private final String typeName;

	FailedPersistenceTypesEnum(int typeCode, String typeName) {
		this.typeCode = typeCode;
		this.typeName = typeName;
	}

	public int getTypeCode() {
		return this.typeCode;
	}

	public String getTypeName() {
		return typeName;
	}
	
	/**
	 * Any code outside 0 to 3, including negatives, silently maps to KEEPALL rather than failing,
	 * so a corrupt stored value reads as KeepAll.
	 */
	public static FailedPersistenceTypesEnum getType(int typeCode) {
		switch (typeCode) {
	    case 0:
	        return KEEPALL;
	    case 1:
	        return KEEPFIRST;
	    case 2:
	        return KEEPLAST;
	    case 3:
	    	return KEEPSPECIFIED;
	    default:
	        return KEEPALL;
	}  
	}	
}
