/*
 * Holds one parsed comparison: a catalog-prefixed table alias, a column name and the operator that
 * tests values.
 */
package com.sap.hana.mii.util.sql;

/**
 * Returns a basic SQL WHERE statement, such as
 * <code>WHERE a.name = 'Fritz'</code>
 * 
 *
 */
public class SelectWhereStatementElement implements SelectWhereStatementComponent
{

  private String tableAlias;
  private String columnName;
  private SelectWhereOperator operator;

  public SelectWhereStatementElement( String tableAlias,
                                      String columnName,
                                      SelectWhereOperator op )
  {
    this.tableAlias = tableAlias;
    this.columnName = columnName;
    this.operator = op;
  }


  /**
   * @see com.sap.hana.mii.util.sql.SelectWhereStatementComponent#getTableAlias()
   */
  public String getTableAlias()
  {
    return tableAlias;
  }



  /**
   * @see com.sap.hana.mii.util.sql.SelectWhereStatementComponent#getColumnName()
   */
  public String getColumnName()
  {
    return columnName;
  }



  public SelectWhereOperator getOperator()
  {
    return operator;
  }



  /**
   * @see com.sap.hana.mii.util.sql.SelectWhereStatementComponent#matches(java.lang.String, java.lang.String, java.lang.String)
   */
  public boolean matches( String tableAlias, String columnName, String value )
  {
    String internalTable;
    String internalColumn;
    if ((tableAlias == null) || (columnName == null))
    {
      return false;
    }
    else
    {
      // The incoming alias and column are trimmed, but the stored ones are compared as given, case
      // included, and both must be equal before the operator sees the value. Example: stored CAT_a
      // and X match the arguments " CAT_a " and "X", and the value is then passed unchanged to the
      // operator.
      internalTable = tableAlias.trim();
      internalColumn = columnName.trim();
      if (this.tableAlias.equals(internalTable) && this.columnName.equals(internalColumn))
      {
        return this.operator.matches(value);
      }
      else
      {
        return false;
      }
    }
  }
  
  
}
