/*
 * Fixed set of physical system types, each pairing an integer code with a display name; getType
 * maps a code back to its constant.
 */
package com.sap.xmii.xacute.serviceregistry.info;

/*
 * Enum for defining physical system types
 */
public enum PhysicalSystemsEnum {

	ALL    (0, "ALL"),
	ABAP    (1, "ABAP"),
	JAVA    (2, "JAVA"),
	IS	    (3, "IS"),
	ESR    (4, "ESR"),
	OTHER    (5, "OTHER");

	private final int typeCode;
	private final String typeName;

	private PhysicalSystemsEnum( int typeCode, String typeName){
		this.typeCode = typeCode;
		this.typeName = typeName;
	}
	public int getTypeCode() {
		return typeCode;
	}
	public String getTypeName() {
		return typeName;
	}

	public static PhysicalSystemsEnum getType(int typeCode){
		switch (typeCode) {
		case 0:
			return ALL;
		case 1:
			return ABAP;			
		case 2:
			return JAVA;
		case 3:
			return IS;
		case 4:
			return ESR;
		case 5:
			return OTHER;
		// Any unlisted code, such as -1 or 7, falls back to OTHER, so code to constant to code
		// round-trips only for 0 through 5.
		default:
			return OTHER;
		}

	}


}
