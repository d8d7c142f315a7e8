package com.sap.xmii.odatamodeller.core;

/**
 * A column of a modelled OData entity (a row of XMII_ENTITY_COLUMN): its name, java.sql.Types
 * type, and whether it is a key and may be null. The two flags are stored and sent as the text
 * "true" or "false".
 */
public class EntityColumnInfo {

	private long columnID;
	private String name;
	private int sqlType;
	private boolean key;
	private boolean isNull;

	public void setColumnID(long columnID) {
		this.columnID = columnID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public boolean isKey() {
		return key;
	}

	/**
	 * True only for the text "true" (case ignored).
	 */
	public void setKey(String key) {
		this.key = Boolean.parseBoolean(key);
	}

	public boolean isNull() {
		return isNull;
	}

	/**
	 * True only for the text "true" (case ignored).
	 */
	public void setNull(String isNull) {
		this.isNull = Boolean.parseBoolean(isNull);
	}

	@Override
	public String toString() {
		return "EntityColumnInfo [columnID=" + columnID + ", name=" + name + ", sqlType=" + sqlType + ", key=" + key + ", isNull=" + isNull + "]";
	}
}
