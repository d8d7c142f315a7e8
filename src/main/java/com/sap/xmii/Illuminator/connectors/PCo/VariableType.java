package com.sap.xmii.Illuminator.connectors.PCo;

/**
 * Whether a web service destination variable belongs to the request or to the response. The type
 * code is the object type stored with a notification destination parameter.
 */
public enum VariableType {
	REQUEST(1),
	RESPONSE(2);

	private final int typeCode;

	private VariableType(int typeCode) {
		this.typeCode = typeCode;
	}

	public int getTypeCode() {
		return typeCode;
	}
}
