package com.sap.xmii.rpco;

/**
 * Trigger defines the input tag condition which should be monitored for
 * notifications. Input tags and Input conditions define subscriptions to
 * defined PCo-adapter subscription. Usually, for one notification, you just have
 * one PCo-adapter subscription.  This is used when you can’t use group of tags.
 * So, Input conditions can be: o Each tag (or every sample) - Always enforces
 * the trigger, whatever there are the detected data. o When tag is TRUE–Trigger
 * enforced just when the tag values is true when monitored. o When tag is FALSE–
 * Trigger enforced just when the tag value is false. o While tag is TRUE–
 * Trigger is enforced when the  value is true. After this the monitored mode is
 * activated. While monitored notification stream will contain all data
 * monitored. To stop the monitor notifications “whileTag” should become false. o
 * While tag is false–Same functionality but takes into account tag false
 * values.”
 */

public enum TriggerTypesEnum {
	/**
	 * Codes match declaration order from 0 to 4; add new triggers at the end with the next code so
	 * getType and stored values agree.
	 */
	ALWAYS(0, "Always"), ON_TRUE(1, "OnTrue"), ON_FALSE(2, "OnFalse"), WHILE_TRUE(
			3, "WhileTrue"), WHILE_FALSE(4, "WhileFalse");

	private final int typeCode;
	private final String typeName;

	TriggerTypesEnum(int typeCode, String typeName) {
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
	 * Codes outside 0 to 4 map to ALWAYS, so a bad stored code makes the trigger fire on every
	 * sample instead of raising an error.
	 */
	public static TriggerTypesEnum getType(int typeCode) {
		switch (typeCode) {
	    case 0:
	        return ALWAYS;
	    case 1:
	        return ON_TRUE;
	    case 2:
	        return ON_FALSE;
	    case 3:
	    	return WHILE_TRUE;
	    case 4:
	        return WHILE_FALSE;
	    default:
	        return ALWAYS;
	}  
	}	
}
