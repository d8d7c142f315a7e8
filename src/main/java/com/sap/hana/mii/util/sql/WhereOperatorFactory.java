/*
 * Turns an operator token and its condition text into the matching SelectWhereOperator subclass.
 * Tokens are compared exactly after trimming, so case matters. Several tokens share one class, and
 * a token with no branch, such as BETWEEN, NOT LIKE or anything unknown, yields null.
 */
package com.sap.hana.mii.util.sql;

public final class WhereOperatorFactory
{

  private WhereOperatorFactory()
  {
    //private empty constructor to avoid instantiation
  }



  /**
   * Tokens recognised by buildOperator; the keyword tokens come from SQLLanguageProcessor.
   */
  public static final String TypeEquals                 = "=";
  public static final String TypeGreaterThan            = ">";
  public static final String TypeGreaterEqualThan       = ">=";
  public static final String TypeSmallerThan            = "<";
  public static final String TypeSmallerEqualThan       = "<=";
  public static final String TypeUnEqual                = "<>";
  public static final String TypeNotEqual               = "!=";
  public static final String TypeNotSmallerThan         = "!<";
  public static final String TypeNotGreaterThan         = "!>";
  public static final String TypeBetween                = SQLLanguageProcessor.BETWEEN;
  public static final String TypeIn                     = SQLLanguageProcessor.IN;
  public static final String TypeLike                   = SQLLanguageProcessor.LIKE;
  public static final String TypeNotLike                = SQLLanguageProcessor.NOT_LIKE;


  public static SelectWhereOperator buildOperator( String operatorName, String condition )
  {
    SelectWhereOperator op = null;
    String conditionFirstWord;
    // operatorName must be non-null, since it is trimmed here. The condition is passed on as
    // given, and each operator's constructor trims it itself.
    String internalName = operatorName.trim();
    conditionFirstWord = condition;
    // The negated forms map onto inclusive ones: !< builds the >= operator and !> builds the <=
    // operator, while <> and != both build the not-equal operator.
    if (internalName.equals(TypeEquals))                   {op = new SelectWhereOperator.SelectWhereEqualsOperator(conditionFirstWord);}
    else if (internalName.equals(TypeUnEqual))  {op = new SelectWhereOperator.SelectWhereNotEqualOperator(conditionFirstWord);}
    else if (internalName.equals(TypeNotEqual)) {op = new SelectWhereOperator.SelectWhereNotEqualOperator(conditionFirstWord);}
    else if (internalName.equals(TypeGreaterThan))         {op = new SelectWhereOperator.SelectWhereGreaterOperator(conditionFirstWord);}
    else if (internalName.equals(TypeSmallerThan))         {op = new SelectWhereOperator.SelectWhereSmallerOperator(conditionFirstWord);}
    else if (internalName.equals(TypeGreaterEqualThan))    {op = new SelectWhereOperator.SelectWhereGreaterEqualOperator(conditionFirstWord);}
    else if (internalName.equals(TypeNotSmallerThan))      {op = new SelectWhereOperator.SelectWhereGreaterEqualOperator(conditionFirstWord);}
    else if (internalName.equals(TypeSmallerEqualThan))    {op = new SelectWhereOperator.SelectWhereSmallerEqualOperator(conditionFirstWord);}
    else if (internalName.equals(TypeNotGreaterThan))      {op = new SelectWhereOperator.SelectWhereSmallerEqualOperator(conditionFirstWord);}
    else if (internalName.equals(TypeLike))
    {
      op = new SelectWhereOperator.SelectWhereLikeOperator(conditionFirstWord, true);
    }
    else if (internalName.equals(TypeIn))                  {op = new SelectWhereOperator.SelectWhereInOperator(condition);}
    // Null when no branch matched; getBasicOperatorComponents still puts that null into an element
    // for non-PARAM columns.
    return op;
  }
}
