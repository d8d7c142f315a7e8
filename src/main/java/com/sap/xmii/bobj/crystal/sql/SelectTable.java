package com.sap.xmii.bobj.crystal.sql;

/**
 * A table (a query, written as "Folder.Query") in the FROM clause of a SELECT statement, with its
 * alias.
 */
public class SelectTable {

	private String name;
	private String alias;

	public SelectTable(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}
}
