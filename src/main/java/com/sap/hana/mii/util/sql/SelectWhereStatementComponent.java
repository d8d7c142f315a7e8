/*
 * Contract shared by leaf comparisons and nested condition nodes, so a condition tree can mix
 * both.
 */
package com.sap.hana.mii.util.sql;

public interface SelectWhereStatementComponent
{
  
  public String getTableAlias();
  public String getColumnName();
  public boolean matches( String tableAlias, String columnName, String value );
  
}
