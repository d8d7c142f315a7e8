package com.sap.xmii.common.sql;

/**
 * A table in a query, with the alias that qualifies its columns. Its SQL form is "NAME ALIAS".
 */
public class Table {
	private final String name;
	private final String alias;

	public Table(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * A column of this table; columns of the same name are equal.
	 */
	public Column getColumn(String columnName) {
		return new Column(this, columnName);
	}

	@Override
	public String toString() {
		return name + " " + alias;
	}
}
