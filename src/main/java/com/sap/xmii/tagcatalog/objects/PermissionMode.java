/*
 * Defines the permission modes, each pairing a short numeric code with a name, and maps a code or
 * a name back to its mode.
 */
package com.sap.xmii.tagcatalog.objects;

/**
 * PermissionMode objects
 */
public enum PermissionMode {
	INVALID((short)-1,"Invalid"),
    READ((short)0,"read"),
	WRITE((short)1,"write"),
	DELETE((short)2,"delete"),
	TRANSPORT((short)3,"transport"),
	EXECUTE((short)4,"execute"),
	PROPAGATE((short)5,"propagate");

	private final short value;
	private final String  name;

	private PermissionMode(short value,String name) {
		this.value = value; 
		this.name = name;
	}

	public short getNumericalValue() {
        return value;
    }
	
	public String getName() {
		return name;
	}

	/**
	 * Any code outside 0 to 5 yields INVALID, so -1 also maps back to INVALID.
	 */
	public static PermissionMode getEnumValue (short value) {
		switch(value) {
		case 0:
			return READ;
		case 1:
			return WRITE;
		case 2:
			return DELETE;
		case 3:
			return TRANSPORT;
		case 4:
			return EXECUTE;
		case 5:
			return PROPAGATE;	
		default:
			return INVALID;	
		}
	}
	
	/**
	 * Names match case-insensitively, so "WRITE" yields WRITE; null or any unmatched text, such as
	 * "Invalid", yields INVALID.
	 */
	public static PermissionMode getEnumValue (String value) {
		if (value == null) return INVALID;
		
		if (value.equalsIgnoreCase(READ.getName()))
			return READ;
		else if(value.equalsIgnoreCase(WRITE.getName()))
			return WRITE;
		else if (value.equalsIgnoreCase(DELETE.getName()))
			return DELETE;
		else if (value.equalsIgnoreCase(TRANSPORT.getName()))
			return TRANSPORT;
		else if(value.equalsIgnoreCase(EXECUTE.getName()))
			return EXECUTE;
		else if (value.equalsIgnoreCase(PROPAGATE.getName()))
			return PROPAGATE;
		else  	
		    return INVALID;	
		
	}
	
	
}
