/*
 * Maps integer processing-mode codes to buffering process types; getEnum returns UNKNOWN_TYPE for
 * 0 and for any code without a match.
 */
package com.sap.xmii.bls.sdk;

/**
 * <p>The data buffering process type.</p>
 *
 */
public enum DataBufferingProcessType {

    UNKNOWN_TYPE(0),
    STATIC(1),
    ASYNC_ON_ERROR(2),
    PURE_ASYNC(3);   
	
	private final int val;
	
    DataBufferingProcessType(int value){
		this.val = value;
	}

	public int getValue() { return val; }
	
	public static DataBufferingProcessType getEnum(int val){
		
		for (DataBufferingProcessType enumValue : values()) {
			if (enumValue.getValue() == val) {
				return enumValue;
			}
		}
		
		return UNKNOWN_TYPE;
	}
}
