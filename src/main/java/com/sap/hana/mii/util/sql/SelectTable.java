package com.sap.hana.mii.util.sql;

/**
 * <ul>
 * SelectTable encapsulates the table information for use in the executable SQL statement.
 * <b>tableName</b> is the name.
 * <b>CatalogName</b> is the 2 section of the table name (----.tab1)
 * <b>alias</b> is an optional alias name (<span style="color: rgb(255, 0, 0);">as tab1</span>)
 * </ul>
 * **/ 
  public final class SelectTable
  {
    private String catalogName;
    private String name;
    private String alias;
    
    /**
     * The alias is an empty string rather than NULL when the FROM clause gives no alias, so a NULL
     * check does not detect a missing alias.
     */
    public SelectTable(String catalog, String name, String alias)
    {
      this.catalogName = catalog;
      this.name = name;
      this.alias = alias;
    }
    
    public String getCatalog()
    {
      return this.catalogName;
    }
    
    public String getName()
    {
      return this.name;
    }
    
    public String getAlias()
    {
      return this.alias;
    }
    
}
