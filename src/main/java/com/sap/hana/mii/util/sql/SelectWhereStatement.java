/*
 * Parses the text of a SQL WHERE clause into a tree and evaluates column values against it. The
 * static factory strips NOT and outer parentheses, splits the text on OR or AND, and recurses, so
 * each node is either a nested statement or a leaf element that holds a table alias, a column and
 * a SelectWhereOperator. At any node only one of the two child lists is filled, and matches()
 * tests with OR logic when the OR list has entries and AND logic otherwise. Each node takes its
 * table alias and column name from its first child, and the PARAM lookups use these to flatten
 * leaf elements out of the tree.
 */
package com.sap.hana.mii.util.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL WHERE statement including all conditions such as
 * <ul>
 * <li><code>WHERE X = 2 AND SYSTEM = 'A'</code></li>
 * </ul>
 *
 */
public class SelectWhereStatement implements SelectWhereStatementComponent
{

  /**
   * Children that must all match; also the list used when the OR list is empty.
   */
  private ArrayList<SelectWhereStatementComponent> andJoinedElements = new ArrayList<SelectWhereStatementComponent>(); 
  /**
   * Children of which one match is enough; when non-empty, the AND list is ignored by matches()
   * and the element getters.
   */
  private ArrayList<SelectWhereStatementComponent> orJoinedElements = new ArrayList<SelectWhereStatementComponent>(); 
  private String tableAlias;
  private String columnName;
  /**
   * When set, matches() inverts its AND or OR result as the last step.
   */
  private boolean negated;

  //=======================
  // CONSTRUCTORS
  //=======================
  
  public static SelectWhereStatement getSelectStatementComponents( String subsql, String catalogName )
  {
    // Builds the node for one clause or sub-clause and calls itself recursively for the parts
    // split on OR.
    SelectWhereStatement comp = new SelectWhereStatement();
    String internalSQL = subsql.trim();
    boolean inverted = true;     
    if (internalSQL.indexOf(SQLLanguageProcessor.NOT) == -1)
    {
      inverted = false;
    }
    comp.setNegationFlag(inverted);
    if (inverted) 
    {
      // Removes every occurrence of the NOT keyword, so the negation applies to this whole node
      // and not to a single condition.
      internalSQL = internalSQL.replaceAll(SQLLanguageProcessor.NOT,"");
    }
    
    //remove surrounding ( )            
    String[] groups = getParenthesisStrings(internalSQL);
    // Strips only one pair of parentheses that wraps the whole text: "(A = 1 AND B = 2)" is
    // unwrapped, while "(A = 1) AND (B = 2)" yields two groups and is left as it is.
    if ((groups.length == 1) && groups[0].equals(internalSQL))
    {
      internalSQL = internalSQL.substring(1,internalSQL.length()-1);
    }
    
    
    boolean bChildCompsPresent = false;
    if (internalSQL.indexOf(" OR ") != -1)
    {
      String[] pare = internalSQL.split(" OR ");
      if (pare.length > 0)
      {
        // Escapes every non-alphanumeric character so that the first part is matched literally
        // inside the regex below, for example "A = 1" becomes "A\ \=\ 1".
        String firstPart = pare[0].trim().replaceAll("([^a-zA-Z0-9])", "\\\\$1");
        bChildCompsPresent = true;
        boolean andConcatenated = true;
        // Detects a statement of the form first-part followed by OR; otherwise the OR parts
        // are stored as AND children, which matches() then requires all to hold.
        if ((pare.length > 1) && internalSQL.matches(firstPart + "\\s*"+ SQLLanguageProcessor.OR + ".*"))
        {
          andConcatenated = false;
        }
        for (int i=0;i<pare.length;i++)
        {
          // Each part is parsed as a full sub-clause, so it may have its own NOT, parentheses or
          // AND list.
          SelectWhereStatementComponent childComp = SelectWhereStatement.getSelectStatementComponents(pare[i].trim(), catalogName);
          if (andConcatenated)
          {
            comp.addAndComponent(childComp);
          }
          else
          {
            comp.addOrComponent(childComp);
          }
        }
      }
    } 
    
    // Leaf level: the text has no literal " OR ", so it is split into simple comparisons.
    if (!bChildCompsPresent)
    {
      boolean andConcatenated = true;
      String[] innerFields = internalSQL.split(" "+SQLLanguageProcessor.OR+" ");
      if (innerFields.length <= 1)
      {
        //transform BETWEEN into >= AND <=
        if (internalSQL.matches("(.*) BETWEEN (.*) UND (.*)"))
        {
          // Rewrites a range into two comparisons, for example "X BETWEEN 1 UND 5" becomes "X >= 1
          // AND X <= 5".
          internalSQL = internalSQL.replaceAll("(.*) BETWEEN (.*) UND (.*)", "$1 >= $2 AND $1 <= $3");
        }
        innerFields = internalSQL.split(" " + SQLLanguageProcessor.AND + " ");
      }
      else
      {
        andConcatenated = false;
      }
      
      // Strings that cannot be parsed into a name, an operator and a value are dropped, so this
      // list may be shorter than innerFields.
      ArrayList<SelectWhereStatementElement> basicComps = SelectWhereStatement.getBasicOperatorComponents(innerFields, catalogName);
      for (int i=0;i<basicComps.size();i++)
      {
        if (andConcatenated)
        {
          comp.addAndComponent(basicComps.get(i));
        }
        else
        {
          comp.addOrComponent(basicComps.get(i));
        }
      }
    }
    
    return comp;
  }
  
  
  private SelectWhereStatement()
  {
    //Constructor to create an empty SelectWhereStatement object for later fill-in
  }



  
  //=======================
  // GETTERS & SETTERS
  //=======================


  private void setNegationFlag( boolean negationFlag )
  {
    negated = negationFlag;
  }



  private void addAndComponent( SelectWhereStatementComponent comp )
  {
    andJoinedElements.add(comp);
    // Called after the add so that the first child added fixes this node's alias and column.
    setAlias(comp);
  }



  /**
   * Takes over table alias and column name from the first component added.
   * 
   * @param comp the component just added
   */
  private void setAlias( SelectWhereStatementComponent comp )
  {
    // Later children never overwrite these values. A child that returns null leaves the field open
    // for the next child.
    if (tableAlias == null) {tableAlias = comp.getTableAlias();}
    if (columnName == null) {columnName = comp.getColumnName();}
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
  
  
  
  
  /**
   * Matches any column name that contains PARAM, not only one that equals it.
   */
  public boolean isXMIIParameter()
  {
    // False if no child supplied a column name.
    return (columnName != null) && (columnName.indexOf("PARAM") >= 0);
  }
  



  
  private void addOrComponent( SelectWhereStatementComponent comp )
  {
    orJoinedElements.add(comp);
    setAlias(comp);
  }



  private boolean isOrJoined()
  {
    return orJoinedElements.size() > 0;
  }
  


  
  /**
   * @see com.sap.hana.mii.util.sql.SelectWhereStatementComponent#matches(java.lang.String, java.lang.String, java.lang.String)
   */
  public boolean matches( String tableAlias, String columnName, String value )
  {
    boolean match;
    // Null arguments never match, whatever the negation flag. The node's own alias and column are
    // not compared here; each leaf receives the arguments.
    if ((tableAlias == null) || (columnName == null))
    {
      return false;
    }
    else if (isOrJoined())
    {
      match = false;
      SelectWhereStatementComponent childComp;
      ArrayList<SelectWhereStatementComponent> list = orJoinedElements;
      for (int i=0;i<list.size();i++)
      {
        childComp = list.get(i);
        if (childComp.matches(tableAlias, columnName, value))
        {
          match = true;
          break;
        }
      }
    }
    else
    {
      // An empty AND list matches everything, and so it matches nothing when negated.
      match = true;
      SelectWhereStatementComponent childComp;
      ArrayList<SelectWhereStatementComponent> list = andJoinedElements;
      for (int i=0;i<list.size();i++)
      {
        childComp = list.get(i);
        if (!childComp.matches(tableAlias, columnName, value))
        {
          match = false;
          break;
        }
      }
    }
    if (negated) { return !match;}
    return match;
  }
  

  /**
   * Searches only the AND-joined children and returns the first whose column name equals the name,
   * or null if none does.
   */
  public SelectWhereStatementComponent getOperator( String name )
  {
    SelectWhereStatementComponent childComp;
    ArrayList<SelectWhereStatementComponent> list = andJoinedElements;
    for (int i=0;i<list.size();i++)
    {
      childComp = list.get(i);
      if (childComp.getColumnName().equals(name))
      {
        return childComp;
      }
    }
    return null;
  }
  
  
  
  
  /**
   * Collects leaf elements in tree order. Leaves are collected only while this node's column name
   * contains PARAM, and each nested statement applies the same check to itself.
   */
  public SelectWhereStatementElement[] getXMIIParamterElements()
  {
    SelectWhereStatementComponent childComp;
    ArrayList<SelectWhereStatementComponent> resu = new ArrayList<SelectWhereStatementComponent>();
    if (isXMIIParameter())
    {
      ArrayList<SelectWhereStatementComponent> list;
      if (isOrJoined())
      {
        list = orJoinedElements;
      }
      else
      {
        list = andJoinedElements;
      }
      
      for (int i=0;i<list.size();i++)
      {
        childComp = list.get(i);
        if (childComp instanceof SelectWhereStatementElement)
        {
          resu.add(childComp);
        }
        else if (childComp instanceof SelectWhereStatement)
        {
          resu.addAll(Arrays.asList(((SelectWhereStatement)childComp).getXMIIParamterElements()));
        }
      }
    }
    return resu.toArray(new  SelectWhereStatementElement[resu.size()]);
  }
  
  
  
  /**
   * Like the PARAM variant but without the column check, so it returns every leaf of the active
   * list at each level.
   */
  public SelectWhereStatementElement[] getParamterElements()
  {
    SelectWhereStatementComponent childComp;
    ArrayList<SelectWhereStatementComponent> resu = new ArrayList<SelectWhereStatementComponent>();
    ArrayList<SelectWhereStatementComponent> list;
    if (isOrJoined())
    {
      list = orJoinedElements;
    }
    else
    {
      list = andJoinedElements;
    }
    
    for (int i=0;i<list.size();i++)
    {
      childComp = list.get(i);
      if (childComp instanceof SelectWhereStatementElement)
      {
        resu.add(childComp);
      }
      else if (childComp instanceof SelectWhereStatement)
      {
        resu.addAll(Arrays.asList(((SelectWhereStatement)childComp).getParamterElements()));
      }
    }
    
    return resu.toArray(new  SelectWhereStatementElement[resu.size()]);
  }
  
  
  

  private static ArrayList<SelectWhereStatementElement> getBasicOperatorComponents( String[] basicComponentStrings, String catalogName )
  {
    ArrayList<SelectWhereStatementElement> comps = new ArrayList<SelectWhereStatementElement>();
    for (int i=0;i<basicComponentStrings.length;i++)
    {
      // Splits one comparison into name, operator token and the rest as value, for example "T.COL
      // >= 5" gives "T.COL", ">=" and "5".
      Pattern pattern = Pattern.compile("^\\s*(\\S+)\\s*(\\S+)\\s*(.+)");
      Matcher matcher = pattern.matcher(basicComponentStrings[i].trim());
      
      if (matcher.find())
      {
        if (matcher.groupCount() > 2)
        {
          // Index 0 holds the table alias and index 1 the column name.
          String[] splittedName = SelectStatement.canonicalTableAliasAndColumn(matcher.group(1));
          SelectWhereOperator op = WhereOperatorFactory.buildOperator(matcher.group(2), matcher.group(3));
          // Conditions on PARAM columns with any other operator are dropped without notice.
          if (splittedName[1].indexOf("PARAM") >= 0)
          {
            //PARAM columns only accept equality conditions
            if (op instanceof SelectWhereOperator.SelectWhereEqualsOperator)
            { 
              // The alias is prefixed with the catalog name, for example catalog "CAT" with alias
              // "T" gives "CAT_T".
              comps.add(new SelectWhereStatementElement(catalogName+"_"+splittedName[0], splittedName[1], op));
            }
          }
          else
          {
            comps.add(new SelectWhereStatementElement(catalogName+"_"+splittedName[0], splittedName[1], op));
          }
        }
      }
    }
    return comps;
  }
  
  
  
  
 
  
  /**
   * Returns each top-level parenthesized substring, including its brackets; nested groups stay
   * inside their outer group.
   */
  private static String[] getParenthesisStrings( String subsql )
  {
    ArrayList<String> pos = new ArrayList<String>();
    StringBuffer buf = new StringBuffer(subsql);
    
    int ilevel = 0;
    int istartpos = 0;
    for (int i=0;i<buf.length();i++)
    {
      if (buf.charAt(i) == '(')
      {
        ilevel++;
        if (ilevel == 1)
        {
          // Records the start only when entering depth one, so inner brackets do not move the
          // start.
          istartpos = i;
        }
      }
      else if (buf.charAt(i) == ')')
      {
        if (ilevel == 1)
        {
          // Closes a group only when the bracket returns the depth from one to zero.
          pos.add(buf.substring(istartpos, i+1));
        }
        ilevel--;
      }
    }
    return pos.toArray(new String[pos.size()]);
  }
}
