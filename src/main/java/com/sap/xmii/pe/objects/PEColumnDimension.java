package com.sap.xmii.pe.objects;

/**
 * One column of a production event dataset table: its name, its java.sql.Types code and its
 * length.
 */
public class PEColumnDimension {

	private String name;
	private int valueType;
	private int valueLength;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getValueType() {
		return valueType;
	}
	public void setValueType(int valueType) {
		this.valueType = valueType;
	}
	public int getValueLength() {
		return valueLength;
	}
	public void setValueLength(int valueLength) {
		this.valueLength = valueLength;
	}
}
