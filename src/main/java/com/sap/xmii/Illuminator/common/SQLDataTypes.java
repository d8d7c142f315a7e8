package com.sap.xmii.Illuminator.common;

/**
 * The numeric SQL data types, each with its java.sql.Types code.
 */
public enum SQLDataTypes {

	BIT(java.sql.Types.BIT),
	TINYINT(java.sql.Types.TINYINT),
	SMALLINT(java.sql.Types.SMALLINT),
	INTEGER(java.sql.Types.INTEGER),
	BIGINT(java.sql.Types.BIGINT),
	FLOAT(java.sql.Types.FLOAT),
	REAL(java.sql.Types.REAL),
	DOUBLE(java.sql.Types.DOUBLE),
	NUMERIC(java.sql.Types.NUMERIC),
	DECIMAL(java.sql.Types.DECIMAL);

	private final int code;

	private SQLDataTypes(int code) {
		this.code = code;
	}

	/**
	 * Returns the type of the java.sql.Types code; an IllegalArgumentException for a code that is
	 * not one of these types.
	 */
	public static SQLDataTypes getEnumType(int code) {
		for (SQLDataTypes type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("No numeric SQL data type with code " + code);
	}
}
