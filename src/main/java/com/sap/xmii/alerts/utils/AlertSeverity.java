/*
 * Maps alert severity between a short code, a display name and an enum constant. Both lookups fall
 * back to INVALID for anything unknown, and INVALID is left out of the list of selectable names.
 */
package com.sap.xmii.alerts.utils;

import java.util.ArrayList;
import java.util.List;

public enum AlertSeverity {
	INVALID((short) -1,"Invalid"),
	LOW((short) 0,"Low"),
	MEDIUM((short) 1,"Medium"),
	HIGH((short) 2,"High");
	
	private final short value;
	private final String name;
	
	private AlertSeverity(short value, String name){
		this.value=value;
		this.name=name;
	}
	
	public short getNumericalValue(){
		return value;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Codes outside -1 to 2 fall to the default, so 5 returns INVALID.
	 */
	public static AlertSeverity getEnumValue(short value){
		switch (value){
		case -1:return INVALID;
		case 0:return LOW;
		case 1:return MEDIUM;
		case 2:return HIGH;
		default: return INVALID;
		}
	}
	/**
	 * The match is exact and case-sensitive against the display names. "Low" returns LOW, but
	 * "low" or "LOW" returns INVALID.
	 */
	public static AlertSeverity getEnumValue(String value){
		if(value == null){
			return INVALID;
		}
		if(value.equals(LOW.getName())){
			return LOW;
		} else if(value.equals(MEDIUM.getName())){
			return MEDIUM;
		} else if(value.equals(HIGH.getName())){
			return HIGH;
		} else{
		return INVALID;
		}
	}
	/**
	 * Keeps declaration order and skips INVALID, giving {"Low", "Medium", "High"}.
	 */
	public static final String[] getSeverityNames()
	{
		List<String> names = new ArrayList<String>();
		for(AlertSeverity type: AlertSeverity.values())
		{
			if(type != AlertSeverity.INVALID)
			{
				names.add(type.getName());
			}
		}
		return names.toArray(new String[0]);
	}
}
