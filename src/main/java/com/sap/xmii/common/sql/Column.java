/*
 * A Table column used as a select item, with "*" treated specially: it gets no table prefix and no
 * alias. Equality and hashing use the name and the table.
 */
package com.sap.xmii.common.sql;

import java.util.Set;

public class Column implements Selectable {
	/**
	 * The column name that stands for all columns.
	 */
	public static String ALL = "*";
	
	private String name;
	private Table table;
	
	public Column(Table table, String name) {
		this.table = table;
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	public Table getTable() {
		return table;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = getTable().hashCode();
		result = prime * result + name.hashCode();
		return result;
	}
	
	@Override
	public void addTablesTo(Set<Table> tables) {
		tables.add(table);
	}
	
	/**
	 * Example: for table alias "t" and name "id", toString gives "t.id", getAlias gives "t_id" and
	 * getDefinition gives "t.id as t_id"; for name "*" they give "*", "" and "*".
	 */
	@Override
	public String toString() {
		return (ALL.equals(getName()) ? "" : getTable().getAlias() + ".") + getName();
	}

	@Override
	public void addParametersTo(Set<Parameter<Object>> parameters) {
		//Do nothing.  No parameters
	}

	@Override
	public String getDefinition() {
		return ALL.equals(getName()) ? toString() : toString() + " as " + getAlias();
	}

	@Override
	public String getAlias() {
		return ALL.equals(getName()) ? "" : getTable().getAlias() + "_" + getName();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) 
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		
		Column that = (Column)o;
		return (name.equals(that.name)) && (getTable().equals(that.getTable()));
	}
}
