package com.sap.xmii.bobj.crystal.sql;

import com.sap.xmii.bobj.crystal.util.StringUtilities;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class supports operators for SELECT statements. Operators are =, >, >=, <, <=, <>, LIKE,
 * NOT LIKE, IN, NOT IN.
 */
public abstract class SelectWhereOperator {
  
  /**
   * The condition value as passed to the operator.
   */
  private String condition;
  
  /**
   * Flag whether the condition value is a number.
   */
  private boolean conditionIsNumeric;
  
  /**
   * Constructs a SelectWhereOperator, using the given value as
   * condition value.
   * 
   * @param conditionValue The condition value
   */
  public SelectWhereOperator( String conditionValue ) {
    
    // A null condition becomes "", and numeric detection then runs on that trimmed value.
    if (conditionValue != null)
      this.condition = conditionValue.trim();
    else
      this.condition = "";
    
    conditionIsNumeric = false;
    
    if( SQLLanguageProcessor.isNumber( condition ) )
    {
      conditionIsNumeric = true;
    }
  }
  
  /**
   * Returns the condition value as given in the contructor.
   * 
   * @return The condition value
   */
  public String getConditionValue()
  {
    return condition;
  }
  
  /**
   * Returns whether the condition value is a number.
   * 
   * @return Whether the condition value is a number
   */
  public boolean isConditionAsNumber()
  {
    return conditionIsNumeric;
  }

  /**
   * Returns the condition value as a number.
   * 
   * @return The condition value as a number
   * @throws NumberFormatException when the condition value is no number
   */
  public double getConditionAsNumber() throws NumberFormatException
  {
    return Double.valueOf( condition ).doubleValue();
  }
  
  /**
   * Returns whether the given field value matches the operator and
   * condition values. If the condition and field value and numbers
   * then a numeric comparision will be done. If one of the values is
   * no number, then the textual representations are compared.
   * 
   * @param fieldValue The value of the field this operator is applied
   *        to
   * @return Whether the given field value matches the operator and
   *         condition values
   */
  public abstract boolean matches( String fieldValue );

  /**
   * This class supports "=" SELECT statement operators.
   */
  public static final class SelectWhereEqualsOperator extends SelectWhereOperator {

    /**
     * Constructs a SelectWhereEqualsOperator, using the given value as
     * condition value.
     * 
     * @param conditionValue The condition value
     */
    public SelectWhereEqualsOperator( String conditionValue )
    {
      super( conditionValue );
    }

    /**
     * Returns whether the given field value matches the operator and
     * condition values. If the condition and field value and numbers
     * then a numeric comparision will be done. If one of the values is
     * no number, then the textual representations are compared.
     * 
     * @param fieldValue The value of the field this operator is applied
     *        to
     * @return Whether the given field value matches the operator and
     *         condition values
     */
    @Override
    public boolean matches( String fieldValue )
    {
      if (fieldValue == null)
        return false;
      
      if( super.isConditionAsNumber() )
      {
        try
        {
          // Numeric comparison is used only when both sides parse. If the field is not a number,
          // the check falls back to exact, case-sensitive string equality.
          return super.getConditionAsNumber() == Double.valueOf( fieldValue.trim() ).doubleValue();
        }
        catch (NumberFormatException nfex) {}
        
        return super.getConditionValue().equals( fieldValue.trim() );
      }
      
      return super.getConditionValue().equals( fieldValue.trim() );
    }

  }
  
  /**
   * This class supports ">" SELECT statement operators.
   */
  public static final class SelectWhereGreaterOperator extends SelectWhereOperator {

    /**
     * Constructs a SelectWhereGreaterOperator, using the given value as
     * condition value.
     * 
     * @param conditionValue The condition value
     */
    public SelectWhereGreaterOperator( String conditionValue )
    {
      super( conditionValue );
    }

    /**
     * Returns whether the given field value matches the operator and
     * condition values. If the condition and field value and numbers
     * then a numeric comparision will be done. If one of the values is
     * no number, then the textual representations are compared.
     * 
     * @param fieldValue The value of the field this operator is applied
     *        to
     * @return Whether the given field value matches the operator and
     *         condition values
     */
    @Override
    public boolean matches( String fieldValue )
    {
      if (fieldValue == null)
        return false;
      
      if( super.isConditionAsNumber() )
      {
        try
        {
          // A non-numeric field falls back to lexicographic compareTo. For example, "10" is less
          // than "9" as text, though not as numbers.
          return Double.valueOf( fieldValue.trim() ).doubleValue() > super.getConditionAsNumber() ;          
        }
        catch (NumberFormatException nfex) {}
        
        return fieldValue.trim().compareTo( super.getConditionValue() ) > 0;
      }
      
      return fieldValue.trim().compareTo( super.getConditionValue() ) > 0;
    }

  }
  
  /**
   * This class supports "<" SELECT statement operators.
   */
  public static final class SelectWhereSmallerOperator extends SelectWhereOperator {

    /**
     * Constructs a SelectWhereSmallerOperator, using the given value as
     * condition value.
     * 
     * @param conditionValue The condition value
     */
    public SelectWhereSmallerOperator( String conditionValue )
    {
      super( conditionValue );
    }

    /**
     * Returns whether the given field value matches the operator and
     * condition values. If the condition and field value and numbers
     * then a numeric comparision will be done. If one of the values is
     * no number, then the textual representations are compared.
     * 
     * @param fieldValue The value of the field this operator is applied
     *        to
     * @return Whether the given field value matches the operator and
     *         condition values
     */
    @Override
    public boolean matches( String fieldValue )
    {
      if (fieldValue == null)
        return false;
      
      if( super.isConditionAsNumber() )
      {
        try
        {
          return Double.valueOf( fieldValue.trim() ).doubleValue() < super.getConditionAsNumber() ;          
        }
        catch (NumberFormatException nfex) {}
        
        return fieldValue.trim().compareTo( super.getConditionValue() ) < 0;
      }
      
      return fieldValue.trim().compareTo( super.getConditionValue() ) < 0;
    }

  }
  
  /**
   * This class supports ">=" SELECT statement operators.
   */
  public static final class SelectWhereGreaterEqualOperator extends SelectWhereOperator {

    /**
     * Constructs a SelectWhereGreaterEqualOperator, using the given value as
     * condition value.
     * 
     * @param conditionValue The condition value
     */
    public SelectWhereGreaterEqualOperator( String conditionValue )
    {
      super( conditionValue );
    }

    /**
     * Returns whether the given field value matches the operator and
     * condition values. If the condition and field value and numbers
     * then a numeric comparision will be done. If one of the values is
     * no number, then the textual representations are compared.
     * 
     * @param fieldValue The value of the field this operator is applied
     *        to
     * @return Whether the given field value matches the operator and
     *         condition values
     */
    @Override
    public boolean matches( String fieldValue )
    {
      if (fieldValue == null)
        return false;
      
      if( super.isConditionAsNumber() )
      {
        try
        {
          return Double.valueOf( fieldValue.trim() ).doubleValue() >= super.getConditionAsNumber() ;          
        }
        catch (NumberFormatException nfex) {}
        
        return fieldValue.trim().compareTo( super.getConditionValue() ) >= 0;
      }
      
      return fieldValue.trim().compareTo( super.getConditionValue() ) >= 0;
    }

  }
  
  /**
   * This class supports "<=" SELECT statement operators.
   */
  public static final class SelectWhereSmallerEqualOperator extends SelectWhereOperator {

    /**
     * Constructs a SelectWhereSmallerEqualOperator, using the given value as
     * condition value.
     * 
     * @param conditionValue The condition value
     */
    public SelectWhereSmallerEqualOperator( String conditionValue )
    {
      super( conditionValue );
    }

    /**
     * Returns whether the given field value matches the operator and
     * condition values. If the condition and field value and numbers
     * then a numeric comparision will be done. If one of the values is
     * no number, then the textual representations are compared.
     * 
     * @param fieldValue The value of the field this operator is applied
     *        to
     * @return Whether the given field value matches the operator and
     *         condition values
     */
    @Override
    public boolean matches( String fieldValue )
    {
      if (fieldValue == null)
        return false;
      
      if( super.isConditionAsNumber() )
      {
        try
        {
          return Double.valueOf( fieldValue.trim() ).doubleValue() <= super.getConditionAsNumber() ;          
        }
        catch (NumberFormatException nfex) {}
        
        return fieldValue.trim().compareTo( super.getConditionValue() ) <= 0;
      }
      
      return fieldValue.trim().compareTo( super.getConditionValue() ) <= 0;
    }

  }
  
  /**
   * This class supports "<>" SELECT statement operators.
   */
  public static final class SelectWhereNotEqualOperator extends SelectWhereOperator {

    /**
     * Constructs a SelectWhereNotEqualOperator, using the given value as
     * condition value.
     * 
     * @param conditionValue The condition value
     */
    public SelectWhereNotEqualOperator( String conditionValue )
    {
      super( conditionValue );
    }

    /**
     * Returns whether the given field value matches the operator and
     * condition values. If the condition and field value and numbers
     * then a numeric comparision will be done. If one of the values is
     * no number, then the textual representations are compared.
     * 
     * @param fieldValue The value of the field this operator is applied
     *        to
     * @return Whether the given field value matches the operator and
     *         condition values
     */
    @Override
    public boolean matches( String fieldValue )
    {
      if (fieldValue == null)
        return false;
      
      if( super.isConditionAsNumber() )
      {
        try
        {
          // A non-numeric field on a numeric condition compares as text, so any textually
          // different value counts as not equal.
          return Double.valueOf( fieldValue.trim() ).doubleValue() != super.getConditionAsNumber() ;          
        }
        catch (NumberFormatException nfex) {}
        
        return fieldValue.trim().compareTo( super.getConditionValue() ) != 0;
      }
      
      return fieldValue.trim().compareTo( super.getConditionValue() ) != 0;
    }

  }
  
  /**
   * This class supports LIKE and NOT LIKE SELECT statement operators.
   */
  public static final class SelectWhereLikeOperator extends SelectWhereOperator {
    
    /**
     * The escape character.
     */
    private String escape;
    
    /**
     * Flag whether it is a LIKE operator. False if it is a NOT LIKE operator.
     */
    private boolean like;

    /**
     * Constructs a SelectWhereLikeOperator, using the given value as
     * condition value.
     * 
     * @param conditionValue The condition value
     * @param like True for LIKE, false for NOT LIKE
     */
    public SelectWhereLikeOperator( String conditionValue, boolean like )
    {
      super( conditionValue );
      this.like = like;
      
      setEscapeCharacter( conditionValue );
    }
    
    /**
     * Sets the escape character. Looks for "{escape charvalue}" in
     * the condition operator value.
     * 
     * @param conditionValue The condition operator value
     */
    private void setEscapeCharacter( String conditionValue )
    {
      escape = null;
      // The escape character is read from a {escape x} suffix in the condition, with quotes
      // removed. Without that suffix, escape stays null.
      Pattern pattern = Pattern.compile("\\{escape\\s*(\\S+)\\}");
      Matcher matcher = pattern.matcher( conditionValue );
      
      if( matcher.find() && matcher.groupCount() > 0 )
      {
        escape = StringUtilities.removeQuotes( matcher.group(1) ).trim();
      }
    }
    
    /**
     * Returns whether the given field value matches the operator and
     * condition values. Textual comparision will be done.
     * 
     * @param fieldValue The value of the field this operator is applied
     *        to
     * @return Whether the given field value matches the operator and
     *         condition values
     */
    @Override
    public boolean matches( String fieldValue )
    {
      boolean resu = false;

      // For NOT LIKE the LIKE result is inverted.
      resu = SQLLanguageProcessor.matches( getConditionValue(), fieldValue, escape );
      if( !like )
        resu = !resu;
      
      return resu;
    }
    
  }
  
  /**
   * This class supports IN and NOT IN SELECT statement operators.
   */
  public static final class SelectWhereInOperator extends SelectWhereOperator {
    
    /**
     * The field list as given in the "IN (fieldlist)" condition operator value.
     */
    private ArrayList<Object> inFields;

    /**
     * Constructs a SelectWhereInOperator, using the given value as
     * condition value.
     * 
     * @param conditionValue The condition value
     */
    public SelectWhereInOperator( String conditionValue )
    {
      super( conditionValue );
      inFields = new ArrayList<Object>();
      setFieldList( conditionValue );
    }
    
    /**
     * Sets the field list. Looks for "(fieldlist)" in the condition
     * operator value.
     * 
     * @param conditionValue The condition operator value
     */
    private void setFieldList( String conditionValue )
    {
      String internalCondition = conditionValue.trim();
      
      // Only a condition wrapped in parentheses with more than three characters is parsed.
      // Anything else leaves the list empty, so every match then fails.
      if( internalCondition.length() > 3 && internalCondition.charAt( 0 ) == '(' && internalCondition.charAt( internalCondition.length() - 1 ) == ')' )
      {
        String[] splits = internalCondition.substring( 1, internalCondition.length() - 1 ).split( "," );
        
        for(int i = 0; i < splits.length; i++)
        {
          String condValue = splits[i].trim();

          if( SQLLanguageProcessor.isNumber( condValue ) )
          {
            try
            {
              // Numeric entries are stored as Double and the rest as String. A value therefore
              // only matches an entry of its own kind: field 5 matches entry 5.0, but never the
              // entry "5".
              inFields.add( Double.valueOf( condValue ) );
            }
            catch( NumberFormatException nfex )
            {
              inFields.add( condValue );
            }
          }
          else
          {
            inFields.add( StringUtilities.removeQuotes( condValue ) );
          }
        }
      }
    }
    
    /**
     * Returns whether the given field value matches the operator and
     * condition values. If the condition and field value and numbers
     * then a numeric comparision will be done. If one of the values is
     * no number, then the textual representations are compared.
     * 
     * @param fieldValue The value of the field this operator is applied
     *        to
     * @return Whether the given field value matches the operator and
     *         condition values
     */
    @Override
    public boolean matches( String fieldValue )
    {
      if (fieldValue == null)
        return false;
      
      String internal = fieldValue.trim();
      
      if( SQLLanguageProcessor.isNumber( internal ) )
      {
        try
        {
          // A numeric field is compared only against Double entries. If parsing fails, it is
          // compared as text instead.
          return matchDouble( Double.valueOf( internal ).doubleValue() );
        }
        catch (NumberFormatException nfex)
        {
          return matchString( internal );
        }
      }

      return matchString( internal );
    }
    
    /**
     * Matches a double field value to the field value.
     * 
     * @param checkValue A double field value
     * @return True in case of a match
     */
    private boolean matchDouble( double checkValue )
    {
      boolean match = false;
      
      for( int i = 0; i < inFields.size(); i++ )
      {
        Object inField = inFields.get( i );
        
        if( inField instanceof Double )
        {
          if( ((Double)inField).doubleValue() == checkValue )
          {
            match = true;
            break;
          }
        }
      }
      
      return match;
    }
    
    /**
     * Matches a string field value to the field value.
     * 
     * @param checkValue A String field value
     * @return True in case of a match
     */
    private boolean matchString( String checkValue )
    {
      boolean match = false;
      
      for( int i = 0; i < inFields.size(); i++ )
      {
        Object inField = inFields.get( i );
        
        if( inField instanceof String )
        {
          // Equality is exact. Quoted list entries such as 'A' are stored without their quotes.
          if( inField.equals( checkValue ) )
          {
            match = true;
            break;
          }
        }
      }
      
      return match;
    }

  }
  

}
