package com.sap.xmii.rpco;

/**
 * PersistenceType specifies when data should be saved into DB table
 * at each detection (always, never or on error only).
 */


public enum PersistenceLevelsTypesEnum {
	/**
	 * Codes follow declaration order, so keep new constants appended with the next code to stay in
	 * step with getType.
	 */
	ALWAYS(0, "Always"), NEVER(1, "Never"), ON_ERROR(2, "OnError");

	private final int persistenceTypeCode;
	private final String persistenceType;

	PersistenceLevelsTypesEnum(int typeCode, String type) {
		this.persistenceTypeCode = typeCode;
		this.persistenceType = type;
	}

	public int getPersistenceTypeCode() {
		return persistenceTypeCode;
	}

	public String getPersistenceType() {
		return persistenceType;
	}
	
	/**
	 * Unknown codes fall back to ALWAYS, so an out-of-range stored value means data is persisted
	 * on every detection.
	 */
	public static PersistenceLevelsTypesEnum getType(int typeCode) {
		switch (typeCode) {
	    case 0:
	        return ALWAYS;
	    case 1:
	        return NEVER;
	    case 2:
	        return ON_ERROR;
	    default:
	        return ALWAYS;
	}  
	}	

}
