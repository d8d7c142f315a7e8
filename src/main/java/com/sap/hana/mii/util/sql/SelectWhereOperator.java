package com.sap.hana.mii.util.sql;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents any object representing a WHERE operator and the appropriate 
 * value, such as 
 * <ul>
 * <li><code>X = 2 AND SYSTEM = 'A'</code></li>
 * <li>X > 5 AND Y < 10</li>
 * </ul>
 *
 */
public abstract class SelectWhereOperator 
{

  /**
   * Operator codes returned by getOperator(); matchers exist only for equals, greater, smaller,
   * greater-or-equal, smaller-or-equal, not-equal, LIKE and IN, and nothing shown here returns
   * TypeUnEqual, TypeNotSmallerThan, TypeNotGreaterThan, TypeBetween or TypeNotLike.
   */
  public static final int TypeEquals                 = 1;
  public static final int TypeGreaterThan            = 2;
  public static final int TypeGreaterEqualThan       = 3;
  public static final int TypeSmallerThan            = 4;
  public static final int TypeSmallerEqualThan       = 5;
  public static final int TypeUnEqual                = 6;
  public static final int TypeNotEqual               = 7;
  public static final int TypeNotSmallerThan         = 8;
  public static final int TypeNotGreaterThan         = 9;
  public static final int TypeBetween                = 10;
  public static final int TypeIn                     = 11;
  public static final int TypeLike                   = 12;
  public static final int TypeNotLike                = 13;

  
  private String condition;
  private boolean conditionIsNumeric;

  /**
   * Creates a new <code>SelectWhereOperator</code> according to the condition value
   * 
   * @param conditionValue the condition value, for instance 2 or 'ABC'
   */
  public SelectWhereOperator( String conditionValue )
  {
    // A null condition becomes the empty string, so getConditionValue() never returns null.
    if (conditionValue != null)
    {
      condition = conditionValue.trim();
    }
    else
    {
      condition = "";
    }
    // Numeric detection is decided once at construction; subclasses use this flag to choose
    // numeric comparison before falling back to string comparison.
    conditionIsNumeric = false;
    if (SQLLanguageProcessor.isNumber(condition))
    {
      conditionIsNumeric = true;
    }
  }
  
  
  /**
   * Returns the original condition value as string
   * 
   * @return condition as string
   */
  public String getConditionValue()
  {
    return condition;
  }
  
  
  /**
   * Checks if this class represents a numeric value
   * 
   * @return <code>true</code> if the condition value is a number
   */
  public boolean isConditionAsNumber()
  {
    return conditionIsNumeric;
  }

  
  /**
   * Return the condition value as a double
   * 
   * @return condition value
   * 
   * @throws NumberFormatException if condition value was not numeric
   */
  public double getConditionAsNumber() throws java.lang.NumberFormatException
  {
    // Parses on every call; callers check isConditionAsNumber() first, yet still catch
    // NumberFormatException in case isNumber accepts text Double.valueOf rejects.
    return Double.valueOf(condition).doubleValue();
  }

  
  /**
   * Checks if the operator matches the provided value
   * 
   * @param value string or double value
   * @return <code>true</code> if the operator matches the value
   */
  public abstract boolean matches( String value );
  
  
  /**
   * Returns the integer representation of this operator
   * 
   * @return integer representation
   */
  public abstract int getOperator();
  
  
  //=======================
  // Implementations of all classes derived 
  //=======================

  /**
   * Represents an equals operator
   * <b>Example:</b> WHERE <code>availabilityinfo.systemid = 'ABC_123'</code>
   *
   */
  public final static class SelectWhereEqualsOperator extends SelectWhereOperator
  {
    public SelectWhereEqualsOperator(String conditionValue)
    {
      super(conditionValue);
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#matches(java.lang.String)
     */
    public boolean matches(String value)
    {
      // A null value never matches, so null columns are excluded even by not-equal.
      if (value == null) {return false;};
      if (super.isConditionAsNumber())
      {
        try
        {
          // Numeric equality ignores formatting, so condition "2" matches value "2.0"; if the
          // value is not a number, the trimmed strings are compared instead.
          return super.getConditionAsNumber() == Double.valueOf(value.trim()).doubleValue();
        }
        catch (java.lang.NumberFormatException nfex)
        {
          return super.getConditionValue().equals(value.trim());
        }
      }
      // Quotes are not stripped here, so a condition of 'ABC' only equals a value that also
      // carries the quotes.
      return super.getConditionValue().equals(value.trim());
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#getOperator()
     */
    public int getOperator()
    {
      return TypeEquals;
    }
  }
  
  
  
  /**
   * Represents a greater-then operator
   * <b>Example:</b> WHERE <code>availabilityinfo.depends_on > 5</code>
   *
   */
  public final static class SelectWhereGreaterOperator extends SelectWhereOperator
  {
    public SelectWhereGreaterOperator(String conditionValue)
    {
      super(conditionValue);
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#matches(java.lang.String)
     */
    public boolean matches(String value)
    {
      if (value == null) {return false;};
      if (super.isConditionAsNumber())
      {
        try
        {
          // Numeric comparison when both sides parse; "10" > "9" is true numerically but false as
          // strings.
          return Double.valueOf(value.trim()).doubleValue() > super.getConditionAsNumber();
        }
        catch (java.lang.NumberFormatException nfex)
        {
          // Fallback is lexicographic String.compareTo, so "10" > "9" is false here.
          return value.trim().compareTo(super.getConditionValue()) > 0;
        }
      }
      return value.trim().compareTo(super.getConditionValue()) > 0;
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#getOperator()
     */
    public int getOperator()
    {
      return TypeGreaterThan;
    }
  }
  
  
  
  /**
   * Represents a smaller-than operator
   * <b>Example:</b> WHERE <code>availabilityinfo.depends_on < 5</code>
   *
   */
  public final static class SelectWhereSmallerOperator extends SelectWhereOperator
  {
    public SelectWhereSmallerOperator(String conditionValue)
    {
      super(conditionValue);
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#matches(java.lang.String)
     */
    public boolean matches(String value)
    {
      if (value == null) {return false;};
      if (super.isConditionAsNumber())
      {
        try
        {
          return Double.valueOf(value.trim()).doubleValue() < super.getConditionAsNumber();
        }
        catch (java.lang.NumberFormatException nfex)
        {
          return value.trim().compareTo(super.getConditionValue()) < 0;
        }
      }
      return value.trim().compareTo(super.getConditionValue()) < 0;
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#getOperator()
     */
    public int getOperator()
    {
      return TypeSmallerThan;
    }
  }


  
  /**
   * Represents a greater-or-equal-than operator
   * <b>Example:</b> WHERE <code>availabilityinfo.depends_on >= 5</code>
   *
   */
  public final static class SelectWhereGreaterEqualOperator extends SelectWhereOperator
  {

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#getOperator()
     */
    public int getOperator()
    {
      return TypeGreaterEqualThan;
    }
    
    public SelectWhereGreaterEqualOperator(String conditionValue)
    {
      super(conditionValue);
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#matches(java.lang.String)
     */
    public boolean matches(String value)
    {
      if (value == null) {return false;};
      if (super.isConditionAsNumber())
      {
        try
        {
          return Double.valueOf(value.trim()).doubleValue() >= super.getConditionAsNumber();
        }
        catch (java.lang.NumberFormatException nfex)
        {
          return value.trim().compareTo(super.getConditionValue()) >= 0;
        }
      }
      return value.trim().compareTo(super.getConditionValue()) >= 0;
    }
  }
  
  
  
  /**
   * Represents a smaller-or-equal-than operator.
   * <b>Example:</b> WHERE <code>availabilityinfo.depends_on <= 5</code>
   *
   */
  public final static class SelectWhereSmallerEqualOperator extends SelectWhereOperator
  {

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#getOperator()
     */
    public int getOperator()
    {
      return TypeSmallerEqualThan;
    }
    
    public SelectWhereSmallerEqualOperator(String conditionValue)
    {
      super(conditionValue);
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#matches(java.lang.String)
     */
    public boolean matches(String value)
    {
      if (value == null) {return false;};
      if (super.isConditionAsNumber())
      {
        try
        {
          return Double.valueOf(value.trim()).doubleValue() <= super.getConditionAsNumber();
        }
        catch (java.lang.NumberFormatException nfex)
        {
          return value.trim().compareTo(super.getConditionValue()) <= 0;
        }
      }
      return value.trim().compareTo(super.getConditionValue()) <= 0;
    }
  }
  
  
      
  /**
   * Represents a not-equal operator (also called unequal-operator).
   * <b>Example:</b> WHERE <code>availabilityinfo.depends_on != 5</code>
   *                            or <code>availabilityinfo.depends_on <> 5</code>
   *
   */
  public final static class SelectWhereNotEqualOperator extends SelectWhereOperator
  {
    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#getOperator()
     */
    public int getOperator()
    {
      return TypeNotEqual;
    }
    
    public SelectWhereNotEqualOperator(String conditionValue)
    {
      super(conditionValue);
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#matches(java.lang.String)
     */
    public boolean matches(String value)
    {
      if (value == null) {return false;};
      if (super.isConditionAsNumber())
      {
        try
        {
          // Numeric inequality treats "5" and "5.0" as equal; a non-numeric value falls back to
          // string comparison, where any different text counts as not equal.
          return Double.valueOf(value.trim()).doubleValue() != super.getConditionAsNumber();
        }
        catch (java.lang.NumberFormatException nfex)
        {
          return value.trim().compareTo(super.getConditionValue()) != 0;
        }
      }
      return value.trim().compareTo(super.getConditionValue()) != 0;
    }
  }
  
 
  /**
   * Represents a LIKE operator
   * <b>Example:</b> WHERE <code>availabilityinfo.system LIKE 'SYS%'</code>
   *
   */
  public final static class SelectWhereLikeOperator extends SelectWhereOperator
  {
    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#getOperator()
     */
    public int getOperator()
    {
      return TypeLike;
    }
    
    private String escape;
    
    /**
     * The like flag is ignored; this class always reports TypeLike.
     */
    public SelectWhereLikeOperator(String conditionValue, boolean like)
    {
      super(conditionValue);
      setEscapeCharacter(conditionValue);
    }

    private void setEscapeCharacter(String conditionValue)
    {
      escape = null;
      // Picks up an escape clause of the form {escape 'x'} anywhere in the condition; the first
      // non-blank token after "escape" is taken and its quotes removed.
      Pattern pattern = Pattern.compile("\\{escape\\s*(\\S+)\\}");
      // conditionValue must not be null here; Matcher would throw before the superclass's null
      // handling helps.
      Matcher matcher = pattern.matcher(conditionValue);
      if (matcher.find() && matcher.groupCount() > 0)
      {
        escape = StringUtilities.removeQuotes(matcher.group(1)).trim();
      }
    }

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#matches(java.lang.String)
     */
    public boolean matches(String value)
    {
      // The full condition text, including any {escape ...} clause, is passed on together with the
      // extracted escape; a null value is not filtered here.
      return SQLLanguageProcessor.matches(super.getConditionValue(), value, escape);
    }
  }
   
  
  
  /**
   * Represents a IN operator
   * <b>Example:</b> WHERE <code>availabilityinfo.systemid IN ( 'SYS', 'DEB', 'QA1' ) </code>
   *                            or <code>availabilityinfo.system IN ( 1,3,5,7,....) </code>
   *
   */
  public final static class SelectWhereInOperator extends SelectWhereOperator
  {
    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#getOperator()
     */
    public int getOperator()
    {
      return TypeIn;
    }
    
    /**
     * Holds Double for numeric entries and String for the rest; matching only compares like with
     * like.
     */
    private ArrayList<Object> inFields = new ArrayList<Object>();
    
    public SelectWhereInOperator(String conditionValue)
    {
      super(conditionValue);
      setFieldList(conditionValue);
    }

    
    private void setFieldList(String conditionValue)
    {
      // conditionValue must not be null, otherwise trim() throws.
      String internalCondition = conditionValue.trim();
      // Lists shorter than three characters, such as "()", are ignored, leaving inFields empty so
      // nothing matches.
      if (internalCondition.length() > 2)
      {
        if ((internalCondition.charAt(0) == '(') && (internalCondition.charAt(internalCondition.length()-1) == ')'))
        {
          // Plain comma split: a quoted entry containing a comma is split in two, and quotes stay
          // on string entries.
          String[] splits = internalCondition.substring(1,internalCondition.length()-1).split(",");
          for (int i=0;i<splits.length;i++)
          {
            String condValue = splits[i].trim();
            if (SQLLanguageProcessor.isNumber(condValue))
            {
              try
              {
                inFields.add(Double.valueOf(condValue));
              }
              catch (java.lang.NumberFormatException nfex)
              {
                inFields.add(condValue);
              }
            }
            else
            {
              inFields.add(condValue);
            }
          }
        }
      }
    }
    

    /**
     * @see com.sap.hana.mii.util.sql.SelectWhereOperator#matches(java.lang.String)
     */
    public boolean matches(String value)
    {
      if (value == null) {return false;};
      String internal = value.trim();
      // A numeric value is checked only against numeric entries, so value "3" does not match an
      // entry written as '3'.
      if (SQLLanguageProcessor.isNumber(internal))
      {
        try
        {
          // Equality on double, so "3" and "3.0" both match entry 3.
          return matchDouble(Double.valueOf(internal).doubleValue());
        }
        catch (java.lang.NumberFormatException nfex)
        {
          return matchString(internal);
        }
      }
      else
      {
        return matchString(internal);
      }
    }

    
    private boolean matchDouble(double checkValue)
    {
      boolean match = false;
      for (int i=0;i<inFields.size();i++)
      {
        Object inField = inFields.get(i);
        if (inField instanceof Double)
        {
          if (((Double) inField).doubleValue() == checkValue)
          {
            match = true;
            break;
          }
        }
      }
      return match;
    }
    
    
    private boolean matchString(String checkValue)
    {
      boolean match = false;
      for (int i=0;i<inFields.size();i++)
      {
        Object inField = inFields.get(i);
        if (inField instanceof String)
        {
          // String entries keep their quotes, so value ABC matches only an entry written ABC, not
          // 'ABC'.
          if (inField.equals(checkValue))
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
