/*
 * Maps an operator token from a WHERE comparison to a matching operator object that holds the
 * condition text.
 */
package com.sap.xmii.bobj.crystal.sql;

public final class WhereOperatorFactory {

	/**
	 * Operator tokens recognized in WHERE comparisons; the keyword operators reuse the constants
	 * of SQLLanguageProcessor.
	 */
	public final static String TypeEquals        	= "=";
	public final static String TypeGreaterThan   	= ">";
	public final static String TypeGreaterEqualThan = ">=";
	public final static String TypeSmallerThan	 	= "<";
	public final static String TypeSmallerEqualThan = "<=";
	public final static String TypeUnEqual       	= "<>";
	public final static String TypeNotEqual         = "!=";
	public final static String TypeNotSmallerThan   = "!<";
	public final static String TypeNotGreaterThan   = "!>";
	public final static String TypeBetween        	= SQLLanguageProcessor.BETWEEN;
	public final static String TypeIn 				= SQLLanguageProcessor.IN;
	public final static String TypeLike  			= SQLLanguageProcessor.LIKE;
	public final static String TypeNotLike  		= SQLLanguageProcessor.NOT_LIKE;
	
	
	private WhereOperatorFactory(){
	}
	
	/**
	 * The operator name is trimmed, but the condition is passed on untouched. "<>" and "!=" both
	 * build a not-equal operator, "!>" builds smaller-or-equal and "!<" builds greater-or-equal,
	 * so "!< 5" behaves like ">= 5". LIKE is built with its flag set to true. Names not listed
	 * here, including the BETWEEN and NOT LIKE constants, return null.
	 */
	public static SelectWhereOperator buildOperator(String operatorName,String condition)
	{
		SelectWhereOperator op = null;
		String internalName = operatorName.trim();
		String conditionFirstWord = condition;
		if(internalName.equals(TypeEquals))
			op= new SelectWhereOperator.SelectWhereEqualsOperator(conditionFirstWord);
		else if(internalName.equals(TypeUnEqual) || internalName.equals(TypeNotEqual))
			op= new SelectWhereOperator.SelectWhereNotEqualOperator(conditionFirstWord);
		else if(internalName.equals(TypeGreaterThan))
			op= new SelectWhereOperator.SelectWhereGreaterOperator(conditionFirstWord);
		else if(internalName.equals(TypeSmallerThan))
			op= new SelectWhereOperator.SelectWhereSmallerOperator(conditionFirstWord);
		else if(internalName.equals(TypeSmallerEqualThan) || internalName.equals(TypeNotGreaterThan))
			op= new SelectWhereOperator.SelectWhereSmallerEqualOperator(conditionFirstWord);
		else if(internalName.equals(TypeGreaterEqualThan) || internalName.equals(TypeNotSmallerThan))
			op= new SelectWhereOperator.SelectWhereGreaterEqualOperator(conditionFirstWord);
		else if(internalName.equals(TypeLike))
			op= new SelectWhereOperator.SelectWhereLikeOperator(conditionFirstWord,true);
		else if(internalName.equals(TypeIn))
			op= new SelectWhereOperator.SelectWhereInOperator(condition);
		
		return op;
		
	}
	
	
	
}
