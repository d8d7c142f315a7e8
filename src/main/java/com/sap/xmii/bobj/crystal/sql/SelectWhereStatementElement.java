/*
 * A single comparison leaf: it holds a table alias, a column and an operator, and matches hands
 * the value to the operator only when the alias and column both match.
 */
package com.sap.xmii.bobj.crystal.sql;

public class SelectWhereStatementElement implements SelectWhereStatementComponent {
	private String tableAlias;
	private String columnName;
	private SelectWhereOperator operator;

	public SelectWhereStatementElement(String tableAlias, String columnName,SelectWhereOperator op){
		this.tableAlias = tableAlias;
		this.columnName= columnName;
		this.operator=op;
	}
	public String getTableAlias(){
		return this.tableAlias;
	}
	public String getColumnName(){
		return this.columnName;
	}
	public SelectWhereOperator getOperator(){
		return this.operator;
	}
	/**
	 * Null arguments yield false. The arguments are trimmed but the stored fields are not, and a
	 * mismatch of alias or column returns false without consulting the operator.
	 */
	public boolean matches(String tableAlias, String columnName, String value){
		if(tableAlias == null || columnName == null)
			return false;
		String internalTable = tableAlias.trim();
		String internalColumn = columnName.trim();

		if(this.tableAlias.equals(internalTable) && this.columnName.equals(internalColumn))
			return operator.matches(value);
		else
			return false;
	}
}
