/*
 * Converts alert lifecycle states between a short code, a display name and an enum constant. Null,
 * unknown codes and unmatched names all become INVALID. The list of status names omits INVALID, so
 * it contains only real states.
 */
package com.sap.xmii.alerts.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum <code>AlertStatus</code> lists all the states that an alert can go
 * through during its life cycle.
 * 
 */
public enum AlertStatus {
	INVALID((short) -1,"Invalid"),
	NEW((short) 0,"New"),
	IN_PROCESS((short) 1,"In Process"),
	ACKNOWLEDGED((short) 2,"Acknowledged"),
	EXPIRED((short) 3,"Expired");
	
	private final short value;
	private final String name;
	
	private AlertStatus(short value, String name){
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
	 * Any code other than -1 to 3 returns INVALID. For example, 4 gives INVALID, not EXPIRED.
	 */
	public static AlertStatus getEnumValue(short value){
		switch (value){
		case -1:return INVALID;
		case 0:return NEW;
		case 1:return IN_PROCESS;
		case 2:return ACKNOWLEDGED;
		case 3:return EXPIRED;
		default: return INVALID;
		}
	}
	/**
	 * Compares against display names exactly, so "In Process" with its space gives IN_PROCESS. The
	 * constant name "IN_PROCESS", or a different case, gives INVALID.
	 */
	public static AlertStatus getEnumValue(String value){
		if(value == null){
			return INVALID;
		}
		if(value.equals(NEW.getName())){
			return NEW;
		} else if(value.equals(IN_PROCESS.getName())){
			return IN_PROCESS;
		} else if(value.equals(ACKNOWLEDGED.getName())){
			return ACKNOWLEDGED;
		} else if(value.equals(EXPIRED.getName())){
			return EXPIRED;
		}else{
		return INVALID;
		}
	}
	/**
	 * Walks values() in declaration order, dropping INVALID, and returns {"New", "In Process",
	 * "Acknowledged", "Expired"}.
	 */
	public static final String[] getStatusNames()
	{
		List<String> names = new ArrayList<String>();
		for(AlertStatus type: AlertStatus.values())
		{
			if(type != AlertStatus.INVALID)
			{
				names.add(type.getName());
			}
		}
		return names.toArray(new String[0]);
	}
}
