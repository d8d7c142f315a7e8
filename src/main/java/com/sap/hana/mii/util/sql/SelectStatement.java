package com.sap.hana.mii.util.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates a SelectStatement object from a SQL Statement
 * <ul>
 * This public final class SelectStatement contains inner classes that represent
 * the various SQL clauses (SortColumn, SelectColumn). A SelectStatement 
 * object takes the 'SQL' String in it's constructor and extracts all of the components of the
 * SQL statement, making available manipulation of the statement.  The respective
 * public interface methods allow the developer to query the 'String' into it's respective components.
 * The final executable statement is retrived by using SelectStatement::getStatement
 * <p>
 * By it's nature (interogating a SQL statement), this class is lenient.  
 * </ul>
 */
public final class SelectStatement
{
	private HashMap<String, SelectTable> tables;
	private ArrayList<SelectColumn> selectColumns;
	private ArrayList<SelectWhereStatementComponent> whereComponents;
	private ArrayList<SortColumn> sortColumns;
	private String catalogName;
	private String sql;
	/**
	 * ClassMember.NULL is used to show no table name was found from a get method, the proper behavior is
	 * to check the return for a value of ClassMember.NULL
	 */
	public static String NULL = "NULL";
	
    /**
     * getSelectStatement return a SelectStatement object with all of the components
     * of a SQL statement broken into members for modification.  The statement is retrieved
     * by using the method getStatement()
     * <br>
     * @param sql String representing the SQL statement that will be represented by this object
     * @return SelectStatement Object parsing the SQL string, or null if it is not a select query
     * @throws Exception
     */
    public static SelectStatement getSelectStatement ( String sql ) throws Exception
    {
    	SelectStatement resu = null;
    	if (SQLLanguageProcessor.isSelectQuery(sql))
    	{
    		resu = new SelectStatement(sql);
    	}
    	
    	return resu;
    }

    
    
    /**
     * The order matters: setTables must run first because it sets catalogName, which
     * setWhereComponents passes on, and it throws for a missing FROM or any join before the other
     * clauses are parsed.
     */
    private SelectStatement(String sql) throws Exception
    {
    	//cleanup the input so that it is easier to parse
    	this.sql = StringUtilities.removeQuotes(sql);
    	setTables();
    	setSelectColumns();
    	setWhereComponents();
    	setOrderBy();
    }

	/** Sets the HashMap<String,SelectTable> members and the catalog name
	 * 
	 *
	 */
	private void setTables() throws Exception {
        boolean isLeftOuterJoin = false;
        boolean isRightOuterJoin = false;
    	boolean isInnerJoin = false;
		// initialize tables object
        tables = new HashMap<String, SelectTable>();
        // Each keyword is searched first as the constant and then in lower case, so a mixed-case
        // keyword is not found and counts as absent (-1).
        int fromIndex = sql.indexOf(SQLLanguageProcessor.FROM);
        if ( fromIndex == -1 )
        {
            fromIndex = sql.indexOf(SQLLanguageProcessor.FROM.toLowerCase(Locale.ENGLISH));
        }
        int whereIndex = sql.indexOf(SQLLanguageProcessor.WHERE);
        if ( whereIndex == -1 )
        {
            whereIndex = sql.indexOf(SQLLanguageProcessor.WHERE.toLowerCase(Locale.ENGLISH));
        }
        
        int limitIndex = sql.indexOf(SQLLanguageProcessor.LIMIT);
        if ( limitIndex == -1 )
        {
            limitIndex = sql.indexOf(SQLLanguageProcessor.LIMIT.toLowerCase(Locale.ENGLISH));
        }
        
        int grpByIndex = sql.indexOf(SQLLanguageProcessor.GROUP_BY);
        if ( grpByIndex == -1 )
        {
            grpByIndex = sql.indexOf(SQLLanguageProcessor.GROUP_BY.toLowerCase(Locale.ENGLISH));
        }
        
        int havingIndex = sql.indexOf("HAVING");
        if ( havingIndex == -1 )
        {
            havingIndex = sql.indexOf("having");
        }
        
        int orderByIndex = sql.indexOf(SQLLanguageProcessor.ORDER_BY);
        if ( orderByIndex == -1 )
        {
            orderByIndex = sql.indexOf(SQLLanguageProcessor.ORDER_BY.toLowerCase(Locale.ENGLISH));
        }
        
        String fromString;
        if ( fromIndex >= 0 )
        {
            // The FROM text ends at the first clause found in this order: WHERE, LIMIT, GROUP BY,
            // HAVING, ORDER BY, else the end of the statement. With no WHERE, a LIMIT placed after
            // GROUP BY would still cut the FROM text at LIMIT.
            if ( whereIndex > fromIndex )
            {
                fromString = sql.substring(fromIndex +
                        SQLLanguageProcessor.FROM.length(), whereIndex);
            }
            else if ( whereIndex == -1 && limitIndex >= 0 )
            {
                fromString = sql.substring(fromIndex +
                        SQLLanguageProcessor.FROM.length(), limitIndex);
            }
            else if ( whereIndex == -1 && grpByIndex >= 0 )
            {
                fromString = sql.substring(fromIndex +
                        SQLLanguageProcessor.FROM.length(), grpByIndex);
            }
            else if ( whereIndex == -1 && havingIndex >= 0 )
            {
                fromString = sql.substring(fromIndex +
                        SQLLanguageProcessor.FROM.length(), havingIndex);
            }
            else if ( whereIndex == -1 && orderByIndex >= 0 )
            {
                fromString = sql.substring(fromIndex +
                        SQLLanguageProcessor.FROM.length(), orderByIndex);
            }
            else
            {
                fromString = sql.substring(fromIndex +
                        SQLLanguageProcessor.FROM.length());
            }
            // After each split, joins holds the pieces of the split that matched, but only the
            // flags are read afterwards.
            String[] joins = fromString.split(SQLLanguageProcessor.LEFT_JOIN);
            if ( joins.length > 1 )
            {
                isLeftOuterJoin = true;
            }
            else if ( (joins = fromString.split(SQLLanguageProcessor.RIGHT_JOIN)).length > 1 )
            {
                isRightOuterJoin = true;
            }
            else if ( (joins = fromString.split(SQLLanguageProcessor.FULL_OUTER_JOIN)).length > 1 )
            {
                // A full outer join sets both flags, so it is rejected by the same check as a left
                // or right join.
                isRightOuterJoin = true;
                isLeftOuterJoin = true;
            }
            else if ( fromString.contains(SQLLanguageProcessor.JOIN) )
            {
            	isInnerJoin = true;
            }
        }
        else
        {
            throw new Exception("InCorrect SQL Statement");
        }
        // Only a single table without any join is accepted, so the tables map holds at most one
        // entry.
        if ( !isLeftOuterJoin && !isRightOuterJoin && !isInnerJoin )
        {
            String[] nameAndAlias = splitNameAndAlias(fromString, true);
            if ( nameAndAlias != null )
            {
                // The lookahead splits on the last dot only: "cat.schema.tab" gives catalog
                // "cat.schema" and table "tab". A name with no dot gives a one-element array, and
                // arr[1] then throws ArrayIndexOutOfBoundsException.
                String[] arr = nameAndAlias[0].split("\\.(?!.*\\.)");
                catalogName = arr[0];
                String tableName = arr[1];
                String tableAlias = "";
                // splitNameAndAlias returns NULL when no alias follows the table, and an empty
                // string for a bare name; both are stored here as an empty alias.
                if (!nameAndAlias[1].equals(NULL))
                {
                    tableAlias = nameAndAlias[1].trim();
                }
                tables.put(tableName, new SelectTable(catalogName,tableName,tableAlias));
            }
        }
        else
        {
            throw new Exception("CRMII Connector does not support JOINS from Crystal Reports.");
        }
	}

	/** Sets the ArrayList<SelectWhereStatement> members from the input string
	 * 
	 * 
	 */
	private void setWhereComponents()
	{
        whereComponents = new ArrayList<SelectWhereStatementComponent>();
        
        String s_sql = sql;
        // Only the upper-case WHERE is searched here, so a lower-case where clause yields no
        // components even though setTables found it.
        int whereIndex = s_sql.indexOf(SQLLanguageProcessor.WHERE);
        
        if (whereIndex>=0)
        {
        	String whereString = s_sql.substring(whereIndex +
                    SQLLanguageProcessor.WHERE.length());
        	
        	
            // find the last position
            int ilastPos = whereString.indexOf(SQLLanguageProcessor.GROUP_BY);
            // A result of 0 (clause right at the start) is treated like "not found", so the next
            // keyword is tried.
            if ( ilastPos <= 0 )
            {
                ilastPos = whereString.indexOf("HAVING");
            }
            if ( ilastPos <= 0 )
            {
                ilastPos = whereString.indexOf(SQLLanguageProcessor.ORDER_BY);
            }
            if ( ilastPos <= 0 )
            {
                ilastPos = whereString.length();
            }
            String whereExtracted = whereString.substring(0,ilastPos);

            String [] whereFields = null;
            // Conditions are split on the word AND only; OR and nested parentheses stay inside
            // a single component.
            whereFields = whereExtracted.split("\\b" + SQLLanguageProcessor.AND + "\\b");

            for (int i=0; i<whereFields.length; i++)
            {
                String whereStat = whereFields[i].trim();
                SelectWhereStatementComponent comp = SelectWhereStatement.getSelectStatementComponents(whereStat,catalogName);

                whereComponents.add(comp);
            }
        }

	}
	
	/** Returns the name of the first table (from name) as a String
	 * 
	 * @return String representing the table name
	 */
	public String getFirstTableName() {
        if ( tables.values().size() > 0 )
        {
            // With at most one table stored, the first value of the HashMap is that table; with
            // more, HashMap order would make "first" arbitrary.
            return tables.values().iterator().next().getName();
        }
        else
        {
            return null;
        }
	}
	
	/** Returns the first tables (from table) as a SelectTable object
	 * 
	 * @return SelectTable from the first table, if no table was found this method returns null
	 */
    public SelectTable getFirstTable()
    {
        if ( tables.values().size() > 0 )
        {
            return tables.values().iterator().next();
        }
        else
        {
            return null;
        }
    }
	
    /** Returns the (SelectTable) for the supplied table name
     * 
     * @param tableName Table Name
     * @return SelectTable for the supplied table name, returns null if not found
     */
	public SelectTable getTableForTableName(String tableName)
	{
		SelectTable tab = null;
            if (null != tableName)
		tab = tables.get(tableName.trim());
		return tab;
	}
	
	/** Returns the (SelectTable) for the supplied table alias
     * 
     * @param tableAlias Table Alias
     * @return SelectTable for the supplied alias; if none matches, the last table checked,
     *         or null if there are no tables
     */
	public SelectTable getTableForTableAlias(String tableAlias)
	{
		SelectTable tab = null;
	    Iterator<?> it = tables.entrySet().iterator();
	    while (it.hasNext()) {
	        // The loop keeps the last table visited when nothing matches, so a non-null result
	        // does not prove the alias matched. A null tableAlias throws NullPointerException.
	        Map.Entry entry = (Map.Entry)it.next();
	        tab = (SelectTable)entry.getValue(); 
	        if (tab.getAlias().equals(tableAlias.trim())) break;
	        
	    }
		return tab;		
	}
	
	/** This method returns the components of the where clause that apply to that specific table name
	 * 
	 * @param tableName 
	 * @return SelectWhereStatementComponent Array of all of the where statements associated with the table
	 */
	public SelectWhereStatementComponent[] getWhereParametersForTablename(String tableName)
	{
		ArrayList<SelectWhereStatement> resu = new ArrayList<SelectWhereStatement>();
		SelectTable tab = this.getTableForTableName(tableName);
		if (tab != null)
		{	
			// Every where component is returned once the table exists; the components are not
			// filtered by table. Each must be a SelectWhereStatement or the cast throws
			// ClassCastException.
			for (int i=0;i<whereComponents.size();i++)
			{
				SelectWhereStatement comp = (SelectWhereStatement) whereComponents.get(i);
				resu.add(comp);
			}
		}
		
		return resu.toArray(new SelectWhereStatementComponent[resu.size()]);
	}

	/*
	 * Right now assumes the Order By goes through to the end of the string
	 */
	/**
	 * Sets the SortColumn[] definition of the "Order By" clause
	 * 
	 */
	private void setOrderBy()
	{
	    sortColumns = new ArrayList<SortColumn>();
	    
	    // The leading ".+" is greedy, so the match uses the last ORDER BY in the statement and
	    // takes everything after it, LIMIT included.
	    Pattern pattern = Pattern.compile(".+" + SQLLanguageProcessor.ORDER_BY + "\\s+(.+)");
	    Matcher matcher = pattern.matcher(this.sql);
	    if(matcher.find() && matcher.groupCount() > 0 ){
	        String[] orderStringList = matcher.group(1).split("\\,");
	        // Extract column string & sort order (optional) 
	        for ( int i = 0; i < orderStringList.length; i++ ){
	            // Only the first token and an optional upper-case ASC or DESC are read; "col desc"
	            // is sorted ascending.
	            pattern = Pattern.compile("^\\s*(\\S+)\\s*((ASC)|(DESC))?");
	            matcher = pattern.matcher(orderStringList[i]);
	            if(matcher.find() && matcher.groupCount() > 0 ){
	                // Specify sort order
	                boolean ascSortOrder = true;
	                // group(2) is null when no sort word is present, so the validity check comes
	                // before equals.
	                if ( matcher.groupCount() > 1 && StringUtilities.isStringValid(matcher.group(2)) && matcher.group(2).equals("DESC") )
	                    ascSortOrder = false;
	                // Extract table alias and column name
	                String[] tableAndColumn = canonicalTableAliasAndColumn(matcher.group(1));
	                if ( tableAndColumn != null )
	                    this.sortColumns.add(new SortColumn(tableAndColumn[1], tableAndColumn[0], ascSortOrder));
	            }
	        }
	    }
    }
    
	/** Sets the SelectColumn[] definition of the "Select" clause
	 * 
	 */
    private void setSelectColumns()
    {
        this.selectColumns = new ArrayList<SelectColumn>();
        // "(.+)" is greedy, so the column list runs up to the last " FROM" in the statement.
        // DISTINCT is skipped and does not become a column.
        Pattern pattern = Pattern.compile(".*" + SQLLanguageProcessor.SELECT + "\\s(?:" + SQLLanguageProcessor.DISTINCT + "\\s+)?(.+)\\s" + SQLLanguageProcessor.FROM);
        Matcher matcher = pattern.matcher(this.sql);
        if(matcher.find() && matcher.groupCount() > 0 ){
            String[] columnStringList = matcher.group(1).split("\\,");
            // Extract column data
            for ( int i = 0; i < columnStringList.length; i++ ){
                String[] nameAndAlias = splitNameAndAlias(columnStringList[i], false);
                if ( nameAndAlias != null )
                {
                    // For "t.col AS c" this gives table alias "t", column "col" and alias "c"; a
                    // column without a dot gets table alias NULL.
                    String[] splittedName = canonicalTableAliasAndColumn(nameAndAlias[0]);
                    String columnAlias = nameAndAlias[1];
                    this.selectColumns.add(new SelectColumn(splittedName[1], splittedName[0], columnAlias));
                }
        	}
        }
    }

    /** Returns TRUE if all of the queries columns are used (Select *)
     * 
     * @return boolean true if * was used, false if specifics were used 
     */
    public boolean isSelectAllColumns(String tableName)
    {
        if (! StringUtilities.isStringValid(tableName)) return false;
        
        boolean match = false;
        int i=0;
        while (i<selectColumns.size())
        {
            SelectColumn col = selectColumns.get(i);
            
            // The table lookup does not change between iterations. When it fails, every column is
            // skipped and the result is false.
            SelectTable tab = this.getTableForTableName(tableName);
            if (tab==null) {
            	i++;
            	continue;
            }
            
            // only the first column is checked for the asterisk
            if (col.getTableAlias().equals(tab.getAlias()) && col.getName().equals(SQLLanguageProcessor.ASTERISK) || col.getTableAlias().equals(NULL) && col.getName().equals(SQLLanguageProcessor.ASTERISK))
            {
                match = true;
            }
            // Only the first column is tested; the break ends the loop after one pass either way.
            break;
        }
        
        return match;
    }

    /** Returns boolean representing the presence of sort columns (Order By)
     * 
     * @return Returns true if sort columns and false if not present
     */
    public boolean isSortColumns()
    {
        return (sortColumns.size() > 0);
    }

    /** Returns boolean representing the presence of where clauses
     * 
     * @return True if where clause is present or false if not 
     */
    public boolean isWhereFiltersExist()
    {
        return (whereComponents.size() > 0);
    }

    /** Returns Array of Select Columns parsed from the select statement (Select alias.col1, col2, aliask.col3 from Table)
     * 
     * @return SelectColumn[] array of columns retrieved
     */
    public SelectColumn[] getSelectColumns()
    {
        return selectColumns.toArray(new SelectColumn[selectColumns.size()]);
    }

    /** Returns list of SelectWhereStatementComponent's of the where clause whose column name
     * equals the supplied name
     * 
     * @return List of SelectWhereStatementComponents representing the where clause columns
     */
    public ArrayList<SelectWhereStatementComponent> getWhereColumn(String colName)
    {
        ArrayList<SelectWhereStatementComponent> res = new ArrayList<SelectWhereStatementComponent>();
            for (int i=0; i<whereComponents.size(); i++)
            {
                    SelectWhereStatementComponent sws = whereComponents.get(i);
                    if (sws.getColumnName().equals(colName))
                        res.add(sws);
            }
            
            return res;
    }

    public ArrayList<SelectWhereStatementComponent> getWhereColumns()
    {
        ArrayList<SelectWhereStatementComponent> res = new ArrayList<SelectWhereStatementComponent>();
            for (int i=0; i<whereComponents.size(); i++)
            {
                    SelectWhereStatementComponent sws = whereComponents.get(i);
                    res.add(sws);
            }
            
            return res;
    }

    
    /**
     * Returns array of SortColumns.  Each element in the array parses part of the order by clause
     * and is used to generate the SQLStatement when executed
     * 
     * @return Array of SortColumn's representing the order by statement (Order by Col (asc|desc))
     */
    public SortColumn[] getSortColumns()
    {
        return sortColumns.toArray(new SortColumn[sortColumns.size()]);
    }

    

    /** This method gets the Table name and alias out of the supplied string
     * <ul>
	 * Where-
	 * <li>	input		= 	String that start from the end of the from clause, ie...  <span style="color: rgb(255, 0, 0);">As tab1, tab2...</span>
	 * <li> bTable				= 	true if processing the table statement, false if processing the select statement (handled slightly differently)
	 * </ul>
     * @return String[] 0=Table Name,
     * 						1=Table alias
     */
    private String[] splitNameAndAlias(String input, boolean bTable)
    {
        input = input.trim();
        StringBuilder sbCatalogName = null;
        String RestOfIt = null;
        String TableName = null; // 0 index
        String AliasName = null; // 1 index

        String[] arr = null;
        if ( bTable )
        {
            // Tables split on the last dot only; select columns split on every dot and are
            // rejoined below.
            arr = input.split("\\.(?!.*\\.)");
        }
        else
        {
            arr = input.split("\\.");
        }

        // A name without a dot gets an empty alias, not NULL.
        if (null != arr && arr.length == 1) {
            TableName = arr[0].trim();
            AliasName = "";
        } else if (null != arr && arr.length > 0) {

            int i = 1;
            // Table Name or Catalog name
            sbCatalogName = new StringBuilder (arr[0].trim());

            StringBuilder stemp = new StringBuilder();

            for (i=1; i<arr.length; ++i)
            {
                if (i==1) stemp.append (arr[i]);
                else stemp.append(".").append(arr[i]);
            }

            RestOfIt = stemp.toString();

            // Look for a patern of the type: alias.column AS column_n/alias_n
            //                                      table alias   column_n/alias_n
            Pattern p = Pattern.compile("(\\s+\\b(AS|as)\\b+\\s+(\\S+))$");
            Matcher matcher = p.matcher(RestOfIt);
            if (matcher.find())
            {
                // This is an alias that is separeted with AS; the name ends before that keyword
                int posAS = matcher.start(2);
                // posAS-1 drops the single space before AS, and +1 skips the one after it; any
                // extra spaces stay in the values.
                TableName = sbCatalogName.append(".").append(RestOfIt.substring(0, posAS-1)).toString();
                AliasName = RestOfIt.substring(posAS + SQLLanguageProcessor.AS.length() + 1, RestOfIt.length());            	
            }
            else
            {
                // Look for a patern of the type: alias.column column_n/alias_n
                //                                      table alias   column_n/alias_n
                p = Pattern.compile("(\\S+)$");
                matcher = p.matcher(RestOfIt);
                if (matcher.find())
                {
                    // This is an alias that is separeted with simple Space
                    int posLastNbsp = RestOfIt.lastIndexOf(" ");
                    // A part with no space has no alias, and gets NULL rather than an empty
                    // string.
                    if (posLastNbsp == -1)
                    {
                        TableName = sbCatalogName.append(".").append(RestOfIt).toString();
                        AliasName = NULL;
                    }
                    else
                    {
                        TableName = sbCatalogName.append(".").append(RestOfIt.substring(0, posLastNbsp)).toString();
                        AliasName = RestOfIt.substring(posLastNbsp + 1, RestOfIt.length());          	
                    }
                }
            }
        }

        // When the input has dots but neither pattern matches (for example, trailing whitespace
        // only), both entries are null.
        return new String [] {TableName,AliasName};
    }
    
    
    /**
     * Returns the two possible references to a column (the table alias and column name and the canonical identifier <table alias>.<column name>
     * 
     * 
     */
    public static String[] canonicalTableAliasAndColumn(String tableAliasAndColumn) {
        String table;
        String column;
        int dotIndex = tableAliasAndColumn.indexOf(SQLLanguageProcessor.DOT);
        // A dot as the last character is not treated as a separator: "t." gives table NULL and
        // column "t.".
        if ( dotIndex >= 0 && dotIndex < (tableAliasAndColumn.length() - 1) )
        {
            table = tableAliasAndColumn.substring(0, dotIndex).trim();
            column = tableAliasAndColumn.substring(dotIndex + 1).trim();
        }
        else
        {
            table = NULL;
            column = tableAliasAndColumn.trim();
        }
        
        // Index 2 is the canonical key, for example "t" and "col" give "t" DOT "col"; a column
        // without a dot gives a key starting with NULL.
        return new String[] { table,
                column,
                keyToCanonicalTableAliasAndColumn(table, column)
        };
    }
    
    /**
     * Returns canonical identifier for table alias/column name pairing.
     * 
     * 
     */
    private static String keyToCanonicalTableAliasAndColumn (String tableAlias, String columnName) {
        return tableAlias.trim() + SQLLanguageProcessor.DOT + columnName.trim();
    }
    
    /**
     * Returns the sql statement of this query with quotes removed
     * 
     * @return String representing the sql statement
     */
    public String getStatement()
    {
    	return sql;
    }
    
    //Inner Classes
	/** SelectColumn encapsulates the Column information for use in the executable SQL statement.
	 * <ul>
	 * <b>name</b> is the column name.
	 * <b>tableAlias</b> is an optional tableAlias (<span style="color: rgb(255, 0, 0);">alias.columnName</span>).
	 * Alias is an optional alias name
	 * <ul>
	 * 
	 */
    public final static class SelectColumn
    {
      private String name;
      private String alias;
      private String tableAlias;
      
      public SelectColumn(String name, String tableAlias, String columnAlias)
      {
        this.name = name;
        this.tableAlias = tableAlias;
        this.alias = columnAlias;
      }
      
      public String getName()
      {
        return this.name;
      }
      

      public boolean isColumnAliased() {
            // Throws NullPointerException when the alias is null, which splitNameAndAlias can
            // return.
            return !this.alias.equals(NULL);
         }
      
      public String getAlias()
      {
        return this.alias;
      }
      
      public String getTableAlias()
      {
        return this.tableAlias;
      }
    }

    /** SortColumn encapsulates the sort columns for the statement (Order by Column (asc|desc)
     * <ul><b>name</b> the name of the column that is used to sort the output
     * <b>tableAlias</b> the name of the table alias that is <span style="color: rgb(255, 0, 0);">Order By tableAlias.Column</span> (optional)
     * <b>asc</b> a boolean which is true if the sort attribute is ascending, and false if not
     * 
     *
     */
    public final static class SortColumn
    {
      private String name;
      private boolean ascendingOrder;
      private String tableAlias;
      
      public SortColumn(String name, String tableAlias, boolean ascending)
      {
        this.name = name;
        this.tableAlias = tableAlias;
        this.ascendingOrder = ascending;
      }
      
      public String getName()
      {
        return this.name;
      }
      
      public boolean isSortedAscending()
      {
        return this.ascendingOrder;
      }
      
      public String getTableAlias()
      {
        return this.tableAlias;
      }
    }
}
