package com.sap.xmii.bobj.crystal.sql;

import com.sap.xmii.bobj.crystal.error.XMIIException;
import com.sap.xmii.bobj.crystal.jdbc.XMLConnection;
import com.sap.xmii.bobj.crystal.url.SingleQueryExecutionProcessor;
import com.sap.xmii.bobj.crystal.util.StringUtilities;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SELECT SQL statement. The SQL statement can only have one SELECT table which is called from.
 * A SELECT SQL statement is parsed and divided into components, representing the parts of the SQL.
 */

public final class SelectStatement {

  /**
   * The SQL statement as passed from the client.
   */
  private String sql;
  
  /**
   * The SelectTables of the SELECT statement. Usually should get only 1 table as SELECT statement.
   */
  private HashMap<String,SelectTable> tables;
  
  /**
   * The projection columns.
   */
  private ArrayList<SelectColumn> selectColumns;
  
  /**
   * The where components.
   */
  private ArrayList<SelectWhereStatementComponent> whereComponents;
  
  /**
   * The OrderBy or Sort columns.
   */
  private ArrayList<SortColumn> sortColumns;
  
  /**
   * The catalog name.
   */
  private String catalogName;
  
  /**
   * Tracer object for Logging...
   */
  private Tracer tracerInst = Tracer.getInstance();
  
  /**
   * Private string for error message
   */
  private String errorMsgForException = "";
  
  /**
   * Constructs a SelectStatement, using the given SQL statement.
   * 
   * @param statement A SQL SELECT statement.
   * @return the SelectStatement for the SQL statement, null when it is no SELECT query
   */
  public static SelectStatement getSelectStatement( String statement )
  {
    SelectStatement resu = null;
    
    if( SQLLanguageProcessor.isSelectQuery( statement ) )
    {
      resu = new SelectStatement( statement );
    }
    
    return resu;
  }
  
  /**
   * Constructs a SelectStatement, using the given SQL statement.
   * 
   * @param sql A SQL SELECT statement.
   */
  private SelectStatement( String sql )
  {
    // The SQL is canonicalised first because every parse step below searches for keyword constants
    // by exact text. Order matters: setTables sets catalogName, which setSelectColumns and
    // setWhereComponents prefix onto table aliases, so it must run first.
    this.sql = SQLLanguageProcessor.getCanonicalSQL( sql );
    setTables();
    setSelectColumns();
    setWhereComponents();
    setOrderBy();
  }
  
  /**
   * Executes a SELECT statement, using the XMII query execution components.
   * 
   * @param conn A XMLConnection.
   * @return A Table with the result of the SQL query
   * @throws Exception the exception that occurred during execution
   */
  public Table execute( XMLConnection conn ) throws Exception
  {
    String []tableNames = new String[0];
    tableNames = tables.keySet().toArray(tableNames);
    // Only the first key is used; setTables stores at most one table, and an empty map makes this
    // index throw ArrayIndexOutOfBoundsException.
    String slctdTableName = tableNames[0];
    SelectTable firstTable = tables.get(slctdTableName);    
    
    SingleQueryExecutionProcessor queryProc = new SingleQueryExecutionProcessor( conn.getURLConnection(), firstTable.getName(), this );

    ResultModel resultModel = queryProc.executeQuery();
 
    return resultModel.getTable();
  }
  
  /**
   * Sets the SELECT table.
   * @throws XMIIException when the statement has no FROM clause or contains joins
   */
  private void setTables() throws XMIIException
  {
	boolean isLeftOuterJoin = false;
	boolean isRightOuterJoin = false;
	boolean isInnerJoin = false;
	tables = new HashMap<String,SelectTable>();
    int fromIndex    = sql.indexOf( SQLLanguageProcessor.FROM );
    int whereIndex   = sql.indexOf( SQLLanguageProcessor.WHERE );
    int grpByIndex   = sql.indexOf( SQLLanguageProcessor.GROUP_BY );
    int havingIndex  = sql.indexOf( "HAVING" );
    int orderByIndex = sql.indexOf( SQLLanguageProcessor.ORDER_BY );
    
    if( fromIndex >= 0 )
    {
      
      String fromString;
      
      // The FROM text ends at the first clause keyword that follows it. WHERE wins when it comes
      // after FROM; otherwise GROUP BY, then HAVING, then ORDER BY, else the rest of the
      // statement.
      if( whereIndex > fromIndex )
        fromString = sql.substring( fromIndex + SQLLanguageProcessor.FROM.length(), whereIndex );
      else if (whereIndex == -1  && grpByIndex >= 0)
        fromString = sql.substring( fromIndex + SQLLanguageProcessor.FROM.length(), grpByIndex);
      else if (whereIndex == -1  && havingIndex >= 0)
        fromString = sql.substring( fromIndex + SQLLanguageProcessor.FROM.length(), havingIndex);
      else if (whereIndex == -1  && orderByIndex >= 0)
          fromString = sql.substring( fromIndex + SQLLanguageProcessor.FROM.length(), orderByIndex);
      else
        fromString = sql.substring( fromIndex + SQLLanguageProcessor.FROM.length() );

      // Each split stops at the first keyword that yields more than one piece, so a FULL OUTER
      // JOIN is flagged as both left and right. A plain JOIN is only detected by contains, after
      // the outer-join splits find nothing.
      String[] joins = fromString.split(SQLLanguageProcessor.LEFT_JOIN);
      
      if (joins.length > 1 ) {
          isLeftOuterJoin = true;
      }
      else if ((joins = (fromString.split(SQLLanguageProcessor.RIGHT_JOIN))).length > 1) {
          isRightOuterJoin = true;
      }
      else if ((joins = (fromString.split(SQLLanguageProcessor.FULL_OUTER_JOIN))).length > 1) {
          isRightOuterJoin = true;
          isLeftOuterJoin = true;
      }
      else if (fromString.contains(SQLLanguageProcessor.JOIN)) {
          isInnerJoin = true;
      }
      if (!(isLeftOuterJoin || isRightOuterJoin || isInnerJoin)) {
        String[] nameAndAlias = splitNameAndAlias( fromString );
        
        tracerInst.traceDebug("name is "+nameAndAlias[0]);
        tracerInst.traceDebug("Alias is "+nameAndAlias[1]);
        
        if( nameAndAlias != null )
        {
          // The catalog is the text before the first dot of the table name. A name without a dot
          // makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
          catalogName = nameAndAlias[0].substring(0,nameAndAlias[0].indexOf('.')); 
          
          String queryName = nameAndAlias[0].substring( nameAndAlias[0].indexOf('.') + 1);
          String tableName = catalogName + "/" + queryName;
          String tableAlias = "";
          
          // Table aliases are stored prefixed with the catalog, as catalog_alias. Select columns
          // build the same form, so tables and columns can be compared by alias.
          if(null != nameAndAlias[1])   
        	  tableAlias = catalogName+"_"+nameAndAlias[1].trim();
          
          tables.put( tableName, new SelectTable( tableName, tableAlias ) );
        }
      }
      else
      {
          throw (new XMIIException("CRMII Connector does not support JOINS from Crystal Reports.")); 
      }
    }
    else {
        throw (new XMIIException("InCorrect SQL Statement")); 
    }
   
  }
  
  
  /**
   * Sets the where components.
   */
    private void setWhereComponents()
    {
	 whereComponents = new ArrayList<SelectWhereStatementComponent>();
	 int whereIndex   = sql.indexOf( SQLLanguageProcessor.WHERE );
    
	 if(whereIndex >= 0)
	 {
		 String whereString = sql.substring(whereIndex + SQLLanguageProcessor.WHERE.length());
		 
		 
		 // A keyword found at position 0 counts as not found, because of the <= 0 test. The WHERE
		 // text ends at GROUP BY, else HAVING, else ORDER BY, else the end of the statement.
		 int ilastPos = whereString.indexOf(SQLLanguageProcessor.GROUP_BY);
		 //now look for having
		 if (ilastPos <= 0)
			 ilastPos = whereString.indexOf("HAVING");
		 //now look for order by
		 if (ilastPos <= 0)
			 ilastPos = whereString.indexOf(SQLLanguageProcessor.ORDER_BY);
		    
		 if (ilastPos <= 0)
			 ilastPos = whereString.length();
		    
		 String whereExtracted = whereString.substring(0,ilastPos);
		 
		 // Conditions are split only on the word AND. Each piece becomes one component, and there is no
		 // special handling for OR or parentheses.
		 String[] whereFields = whereExtracted.split("\\b" + SQLLanguageProcessor.AND + "\\b");
		 
		 for(int i = 0; i < whereFields.length; i++)
	     {
			 String whereStat = whereFields[i].trim();
			 
			 SelectWhereStatementComponent comp = SelectWhereStatement.getSelectStatementComponents(whereStat, catalogName);
			
			 whereComponents.add(comp);
	     }
	 }
	
    }
  
  
  
  /**
   * Returns the SelectTable for a complete table name, null when no
   * SelectTable is found.
   * 
   * @param tableName Table name
   * @return The SelectTable, null when not found.
   */
  public SelectTable getTableForTableName( String tableName )
  {
    SelectTable tab = null;
    
    if( tableName != null )
      tab = tables.get( tableName.trim() );
    
    return tab;
  }
  
  /**
   * Returns the SelectTable for a table alias. When no alias matches, the
   * last table iterated is returned, or null when there are no tables.
   * 
   * @param tableAlias Table alias
   * @return The SelectTable
   */
  public SelectTable getTableForTableAlias( String tableAlias )
  {
	SelectTable tab = null;
    
    // When nothing matches, the loop runs to the end and the last entry is returned, so a miss is
    // not reported as null. A null tableAlias throws NullPointerException once at least one table
    // exists.
    Iterator<?> it = tables.entrySet().iterator();

    while( it.hasNext() )
    {
      Map.Entry entry = (Map.Entry)it.next();
      tab = (SelectTable)entry.getValue();
      
      if( tab.getAlias().equals( tableAlias.trim() ) )
      {
        break;
      }
    }
    
    return tab;
  }
  
  /**
   * Returns all the xMII SelectWhereStatementElement statements that
   * apply to a given table name.
   * 
   * @param tableName The table name
   * @return The xMII SelectWhereStatementElement statements that apply to
   *         the given table.
   */
  
  public SelectWhereStatementElement[] getxMIIParametersForTablename( String tableName )
  {
    ArrayList<SelectWhereStatementElement> resu = new ArrayList<SelectWhereStatementElement>();
    SelectTable tab = getTableForTableName( tableName );

    if( tab != null )
    {
      for( int i = 0; i < whereComponents.size(); i++ )
      {
          // The cast assumes every where component is a SelectWhereStatement, and a different
          // subtype would throw ClassCastException. Components are matched to the table by
          // comparing aliases.
          SelectWhereStatement comp = (SelectWhereStatement)whereComponents.get( i );
        
        if( comp.getTableAlias().equals( tab.getAlias() ) )
        {
          SelectWhereStatementElement[] compParams = comp.getXMIIParamterElements();
          
          for( int j = 0; j < compParams.length; j++ )
          {
            resu.add( compParams[j] );
          }
        }
      }
    }
    return resu.toArray( new SelectWhereStatementElement[resu.size()] );
  }
  
  /**
   * Returns the filter parameters for a table name.
   * @param tableName Table name
   * @return The filter parameters
   */
  
  public SelectWhereStatementComponent[] getWhereParametersForTablename( String tableName )
  {
      ArrayList<SelectWhereStatement> resu = new ArrayList<SelectWhereStatement>();
    SelectTable tab = getTableForTableName( tableName );

    if( tab != null )
    {
      for( int i = 0; i < whereComponents.size(); i++ )
      {
        SelectWhereStatement comp = (SelectWhereStatement)whereComponents.get( i );
        
        if( comp.getTableAlias().equals( tab.getAlias() ) )
        {
          resu.add( comp );
        }
      }
    }
    return resu.toArray( new SelectWhereStatementComponent[resu.size()] );
  }
  
  /**
   * Sets the sort columns.
   */
  private void setOrderBy()
  {
    sortColumns = new ArrayList<SortColumn>();
    
    // The greedy leading .+ makes the match start at the last ORDER BY in the statement. Group 1
    // is everything after it, split on commas.
    Pattern pattern = Pattern.compile(".+"+SQLLanguageProcessor.ORDER_BY+"\\s+(.+)");
    Matcher matcher = pattern.matcher( sql );
    
    if( matcher.find() && matcher.groupCount() > 0 )
    {
      String[] orderStringList = matcher.group(1).split("\\,");
      for(int i = 0; i < orderStringList.length; i++)
      {
        pattern = Pattern.compile("^\\s*(\\S+)\\s*((ASC)|(DESC))?");
        matcher = pattern.matcher( orderStringList[i] );
        
        if(matcher.find() && matcher.groupCount() > 0)
        {
          boolean ascSortOrder;
          // Any suffix other than DESC, including none, gives ascending order. The check is on
          // upper-case DESC, as it appears in the canonical SQL.
          if( matcher.groupCount() >1 && StringUtilities.isStringValid( matcher.group(2) ) && matcher.group(2).equals( "DESC" ) )
            ascSortOrder = false;
          else
            ascSortOrder = true;
          
          String[] tableAndColumn = canonicalTableAliasAndColumn( matcher.group(1));
          
          if (tableAndColumn != null)
            sortColumns.add(new SortColumn(tableAndColumn[1], tableAndColumn[0], ascSortOrder ));
        }
      }
    }
  }
  
  /**
   * Sets the projection columns.
   */
  private void setSelectColumns()
  {
	  
    selectColumns = new ArrayList<SelectColumn>();

    // Captures the column list between SELECT, an optional DISTINCT and FROM. A bare * leaves
    // selectColumns empty, so isSelectAllColumns then returns false.
    Pattern pattern = Pattern.compile(".*"+SQLLanguageProcessor.SELECT+"\\s(?:"+SQLLanguageProcessor.DISTINCT+"\\s+)?(.+)\\s"+SQLLanguageProcessor.FROM );
    Matcher matcher = pattern.matcher( sql );
    if( matcher.find() && matcher.groupCount() > 0 )
    {
      String[] columnStringList = matcher.group(1).split("\\,");
      
      if( !columnStringList[0].equals("*") )
      {
        for(int i = 0; i < columnStringList.length; i++)
        {
          
          String[] nameAndAlias = splitNameAndAlias( columnStringList[i] );
          
          tracerInst.traceDebug("colname is "+nameAndAlias[0]);
          tracerInst.traceDebug("alias is "+nameAndAlias[1]);
          
          if( nameAndAlias != null )
          {
            String[] splittedName = canonicalTableAliasAndColumn( nameAndAlias[0] );
            
            String columnAlias = nameAndAlias[1];
    		
        	// The table part comes from the qualifier before the first dot and gets the catalog
        	// prefix. For example, T.COL with catalog C gives table alias C_T and column COL.
        	SelectColumn slt = new SelectColumn( splittedName[1],
                                                 catalogName + "_" + splittedName[0],
                                                 columnAlias);   
        	
            selectColumns.add( slt );
          }
        }
      }
    }
  }
  
  /**
   * Returns true if the given table name has all its columns as projection
   * columns.
   * 
   * @param tableName The name of the table
   * @return True if the given table name has all its columns as projection
   *         columns
   */
  public boolean isSelectAllColumns( String tableName )
  {
    if( !StringUtilities.isStringValid( tableName ) )
      return false;
    
    boolean match = false;

    for(int i = 0; i < selectColumns.size(); i++)
    {
      SelectColumn col = selectColumns.get( i );

      // Only the first column is examined; break runs after the first check whenever the table is
      // found.
      SelectTable tab = getTableForTableName( tableName );

      if( tab != null )
      {
        if( col.getTableAlias().equals( tab.getAlias() ) && col.getName().equals( SQLLanguageProcessor.ASTERISK ) || col.getTableAlias().equals( XMLUtilities.NULL ) && col.getName().equals( SQLLanguageProcessor.ASTERISK ) )
        {
          match = true;
        }
        break;
      }
    }
    return match;
  }
  
  /**
   * Returns true if there are sort columns.
   * 
   * @return True if there are sort columns
   */
  public boolean isSortColumns()
  {
    return sortColumns.size() > 0;
  }

  /**
   * Returns true if there are filters in the WHERE clause.
   * 
   * @return True if there are filters in the WHERE clause
   */
  
  public boolean isWhereFiltersExist()
  {
    return whereComponents.size() > 0;
  }
  
  /**
   * Returns the projection columns.
   * 
   * @return The projection columns
   */
  
  public SelectColumn[] getSelectColumns()
  {
    return selectColumns.toArray( new SelectColumn[selectColumns.size()] );
  }
  
  /**
   * Returns the sort columns.
   * 
   * @return The sort columns
   */
  
  public SortColumn[] getSortColumns()
  {
    return sortColumns.toArray( new SortColumn[sortColumns.size()] );
  }
  
  /** 
   *  Splits the string in to Table name and Alias Name.  
   *  
   *  @param input Column name or table name for which the alias needs to be extracted.
   *  @return A String array that contains the table name and the alias name.
   */
  private String[] splitNameAndAlias( String input ) {
	  
	  input = input.trim();
	  System.out.println("In " + Thread.currentThread().getName() + " input is " + input); 
	  tracerInst.traceDebug("Inside splitNameAndAlias() method, input is "+input);
	  // The first dot-separated part is taken as the catalog, and the remaining parts are joined
	  // back with dots. Input without any dot makes arr[1] throw ArrayIndexOutOfBoundsException.
	  String[] arr = input.split("\\.");
	  StringBuilder sbCatalogName = null; 
	  String RestOfIt = null;
	  String TableName = null;
	  String AliasName = null;  
	  String [] res = null;
	  int posAS =0;
	  
	  if(null !=arr && arr.length>0) {
		  	
		  	sbCatalogName = new StringBuilder(arr[0].trim());
		  	tracerInst.traceDebug("Catalog Name is "+sbCatalogName);
		  	StringBuilder	stemp = new StringBuilder(arr[1]);
		  	
		  	for (int i=2; i < arr.length; i++) { 
		  		stemp.append(".").append(arr[i]);
		  	}
		  	
		  	RestOfIt = stemp.toString();
		  	
		  	// Recognises a trailing " AS alias" or " as alias"; the name ends before that keyword,
		  	// so a name that contains "as" stays whole.
		  	Pattern p = Pattern.compile("(\\s+\\b(AS|as)\\b+\\s+(\\S+))$");
		  	Matcher matcher = p.matcher(RestOfIt);
		  	
		  	if(matcher.find()) {
		  		posAS = matcher.start(2);
		  		TableName = (sbCatalogName.append(".").append(RestOfIt.substring(0, posAS-1))).toString();
		  		tracerInst.traceDebug("table name in if-if is "+TableName);
		  		AliasName = RestOfIt.substring(posAS+SQLLanguageProcessor.AS.length()+1, RestOfIt.length());
		  	}
		  	else {
		  		Pattern p1 = Pattern.compile("(\\S+)$");
		  		Matcher mat = p1.matcher(RestOfIt);
		  		if(mat.find()){
		  			
		  			// Without AS, text after the last space is the alias, so "Q1 X" gives alias X.
		  			// With no space at all, the alias is XMLUtilities.NULL.
		  			int posLastNbsp = RestOfIt.lastIndexOf(" ");
			  		
			  		if( posLastNbsp == -1 ) {
			  			TableName = (sbCatalogName.append(".").append(RestOfIt)).toString();
			  			tracerInst.traceDebug("table name in else-if-if is "+TableName);
			  			AliasName = XMLUtilities.NULL;
			  		}
			  		else {
			  			TableName = (sbCatalogName.append(".").append(RestOfIt.substring(0, posLastNbsp))).toString();
			  			
			  			tracerInst.traceDebug("table name in else-if-else is "+TableName);
			  			AliasName = RestOfIt.substring(posLastNbsp+1, RestOfIt.length());
			  			
			  		}
			  	}
		  	} 
	  }
	  	  
	  res = new String[2];
	  res[0] = TableName;
	  res[1] = AliasName;
	  return res;
  }
  
  /**
   * Returns the table name or alias, the column name or alias, and one String
   * with the canonical representation "table.column".
   * 
   * @param tableAliasAndColumn A string in the form "table.column".
   * @return If two items are present: [table alias, column name, key]. If only
   *         one item is present: [XMLUtilities.NULL (the null value),
   *         column name, key].
   */
  public static String[] canonicalTableAliasAndColumn( String tableAliasAndColumn )
  { 
    String[] resu = null;
    int dotIndex = tableAliasAndColumn.indexOf( SQLLanguageProcessor.DOT );

    // The qualifier split needs at least one character after the dot. For example, "a.b" splits
    // into a and b, but "a." is kept whole as the column with a NULL table.
    if( dotIndex >= 0 && dotIndex < tableAliasAndColumn.length() - 1 )
    {
      String table = tableAliasAndColumn.substring( 0, dotIndex ).trim();
      String column = tableAliasAndColumn.substring( dotIndex + 1 ).trim();
      resu = new String[]{ table, column, keyToCanonicalTableAliasAndColumn( table, column ) };
    }
    else
    {
      String table = XMLUtilities.NULL;
      String column = tableAliasAndColumn.trim();
      resu = new String[]{ table, column, keyToCanonicalTableAliasAndColumn( table, column ) };
    }
    return resu;
  }
  
  /**
   * Returns a key for canonical table aliases and columns.
   * 
   * @param tableAlias Table alias
   * @param columnName Column name or alias
   * @return Key for canonical table aliases and columns
   */
  
  private static String keyToCanonicalTableAliasAndColumn( String tableAlias, String columnName )
  {
    // The key has the form tableAlias.column, with both parts trimmed.
    return tableAlias.trim() + SQLLanguageProcessor.DOT + columnName.trim();
  }

  /**
   * Returns the sql statement
   * 
   * @return The SQL statement
   */
  
  public String getStatement()
  {
    return sql;
  }

  /**
   * Holds information about the projection columns.
   */
  public static final class SelectColumn
  {
    /**
     * Name or alias.
     */
    private String name;
    
    /**
     * Column alias. Returns XMLUtilities.NULL when no alias exists for the
     * column.
     */
    private String alias;

    /**
     * Table alias.
     */
    private String tableAlias;
    
    /**
     * Constructs a SelectColumn.
     * 
     * @param name The column name
     * @param tableAlias The table alias
     * @param columnAlias The column alias
     */
    public SelectColumn( String name, String tableAlias, String columnAlias )
    {
      this.name = name;
      this.tableAlias = tableAlias;
      this.alias = columnAlias;
    }
      
    /**
     * Returns the column name.
     * 
     * @return The column name
     */
    public String getName()
    {
      return name;
    }
    
    /**
     * Returns whether the column name is aliased.
     * 
     * @return Whether the column name is aliased.
     */
    public boolean isColumnAliased()
    {
      return ! this.alias.equals( XMLUtilities.NULL );
    }
    
    /**
     * Returns the column alias. Returns XMLUtilities.NULL when no alias exists
     * for the column.
     * 
     * @return The column alias
     */
    public String getAlias()
    {
      return alias;
    }
    
    /**
     * Returns the table alias.
     * 
     * @return The table alias
     */
    public String getTableAlias()
    {
      return tableAlias;
    }
    
  }
  
  /**
   * Holds information about the sort columns.
   */
  public static final class SortColumn
  {
    /**
     * Name or alias.
     */
    private String name;
    
    /**
     * Sort order.
     */
    private boolean ascendingOrder;
    
    /**
     * Table alias.
     */
    private String tableAlias;
    
    /**
     * Constructs a SortColumn.
     * 
     * @param name The column name or alias
     * @param tableAlias The table alias
     * @param ascending The sort order
     */
    public SortColumn( String name, String tableAlias, boolean ascending )
    {
      this.name = name;
      this.tableAlias = tableAlias;
      this.ascendingOrder = ascending;
    }
      
    /**
     * Returns the column name.
     * 
     * @return The column name
     */
    public String getName()
    {
      return name;
    }
   
    /**
     * Returns the sort order.
     * 
     * @return The sort order
     */
    public boolean isSortedAscending()
    {
      return ascendingOrder;
    }
    
    /**
     * Returns the table alias.
     * 
     * @return The table alias
     */
    public String getTableAlias()
    {
      return tableAlias;
    }
  }

}
