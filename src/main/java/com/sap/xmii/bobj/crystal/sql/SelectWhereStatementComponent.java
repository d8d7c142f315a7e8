/*
 * Common contract that lets leaf comparisons and nested condition groups be evaluated alike.
 */
package com.sap.xmii.bobj.crystal.sql;

public interface SelectWhereStatementComponent {
	public String getTableAlias();
	public String getColumnName();
	public boolean matches(String tableAlias, String columnName,String value);
}
