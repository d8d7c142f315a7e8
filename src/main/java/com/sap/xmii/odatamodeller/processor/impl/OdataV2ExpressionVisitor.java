/*
 * Translates an Olingo OData V2 $filter tree into a parameterised SQL condition. Olingo visits the
 * tree from the leaves up: visitProperty passes back the property, visitLiteral turns the literal
 * text into a Java value, and visitBinary joins them into an OdataExpression. That expression
 * holds SQL text with ? placeholders and an ordered parameter list. Property names become column
 * names through the map given to the constructor. Only comparisons and AND/OR are handled;
 * methods, members, unary operators and ordering throw.
 */
package com.sap.xmii.odatamodeller.processor.impl;

import com.sap.xmii.odatamodeller.processor.core.OdataExpression;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmLiteral;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.edm.EdmType;
import org.apache.olingo.odata2.api.edm.EdmTyped;
import org.apache.olingo.odata2.api.uri.expression.BinaryExpression;
import org.apache.olingo.odata2.api.uri.expression.BinaryOperator;
import org.apache.olingo.odata2.api.uri.expression.ExpressionVisitor;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;
import org.apache.olingo.odata2.api.uri.expression.LiteralExpression;
import org.apache.olingo.odata2.api.uri.expression.MemberExpression;
import org.apache.olingo.odata2.api.uri.expression.MethodExpression;
import org.apache.olingo.odata2.api.uri.expression.MethodOperator;
import org.apache.olingo.odata2.api.uri.expression.OrderByExpression;
import org.apache.olingo.odata2.api.uri.expression.OrderExpression;
import org.apache.olingo.odata2.api.uri.expression.PropertyExpression;
import org.apache.olingo.odata2.api.uri.expression.SortOrder;
import org.apache.olingo.odata2.api.uri.expression.UnaryExpression;
import org.apache.olingo.odata2.api.uri.expression.UnaryOperator;
import org.apache.olingo.odata2.core.edm.Bit;
import org.apache.olingo.odata2.core.edm.EdmBoolean;
import org.apache.olingo.odata2.core.edm.EdmByte;
import org.apache.olingo.odata2.core.edm.EdmDateTime;
import org.apache.olingo.odata2.core.edm.EdmDecimal;
import org.apache.olingo.odata2.core.edm.EdmDouble;
import org.apache.olingo.odata2.core.edm.EdmInt16;
import org.apache.olingo.odata2.core.edm.EdmInt32;
import org.apache.olingo.odata2.core.edm.EdmInt64;
import org.apache.olingo.odata2.core.edm.EdmSByte;
import org.apache.olingo.odata2.core.edm.EdmString;
import org.apache.olingo.odata2.core.edm.Uint7;

public class OdataV2ExpressionVisitor implements ExpressionVisitor {

	/**
	 * Maps OData property names to the column names written into the SQL text.
	 */
	private Map<String, String> columnMapping;

	public OdataV2ExpressionVisitor(Map<String, String> columnMapping) {
		this.columnMapping = columnMapping;
	}

	/**
	 * Returns the root result unchanged, which for a supported filter is the combined
	 * OdataExpression.
	 */
	@Override
	public Object visitFilterExpression(FilterExpression filterExpression,
			String expressionString, Object expression) {

		return expression;
	}

	/**
	 * Two shapes are accepted. A property compared with a value gives one condition; two
	 * conditions joined give a compound one. Anything else, such as a literal on the left or a
	 * property on both sides, throws.
	 */
	@Override
	public Object visitBinary(BinaryExpression binaryExp, BinaryOperator operator,
			Object leftSideExpressn, Object rightSideExpressn) {
		// Mapped first, so an unsupported operator fails before the operand shapes are checked.
		String sqlOperator = handlebinaryOperation(operator);
		StringBuilder mappedColumnName = new StringBuilder();
		// instanceof Object is false only for null, so a null right side falls to the error
		// branch.
		if (leftSideExpressn instanceof EdmTyped
				&& rightSideExpressn instanceof Object) {
			OdataExpression expression = new OdataExpression(operator);
			try {
				// Example: Name eq 'Bob', with Name mapped to NAME_COL, gives NAME_COL = ? with
				// parameter Bob.
				mappedColumnName.append(columnMapping.get(((EdmTyped) leftSideExpressn).getName()));
				mappedColumnName.append(" ").append(sqlOperator).append(" ?");
			    expression.setFilterExpression(mappedColumnName.toString());
			} catch (EdmException e) {
			    throw new RuntimeException("EdmException occured", e);
			}
			
			expression.addParameter(rightSideExpressn);
			return expression;
		} else if (leftSideExpressn instanceof OdataExpression
				&& rightSideExpressn instanceof OdataExpression) {
			OdataExpression finalExpression = new OdataExpression(operator);
			OdataExpression leftSideExpression = ((OdataExpression) leftSideExpressn);
			// A child that is itself AND or OR has its text wrapped in parentheses so its grouping
			// survives, whatever the parent operator is; an OR inside an AND stays grouped as one
			// unit.
			if(BinaryOperator.AND.equals(leftSideExpression.getOperator()) || BinaryOperator.OR.equals(leftSideExpression.getOperator())) {
			    mappedColumnName.append("(").append(leftSideExpression.toString()).append(")");
			    leftSideExpression.setFilterExpression(mappedColumnName.toString());
			    // Cleared so the buffer can be reused for the next piece.
			    mappedColumnName.setLength(0);
			}
			OdataExpression rightSideExpression = (OdataExpression) rightSideExpressn;
			if(BinaryOperator.AND.equals(rightSideExpression.getOperator()) || BinaryOperator.OR.equals(rightSideExpression.getOperator())) {
			    mappedColumnName.append("(").append(rightSideExpression.toString()).append(")");
	            rightSideExpression.setFilterExpression(mappedColumnName.toString());
	            mappedColumnName.setLength(0);
			}
			mappedColumnName.append(leftSideExpression.toString()).append(" ")
					.append(sqlOperator).append(" ")
					.append(rightSideExpression.toString());
			finalExpression.setFilterExpression(mappedColumnName.toString());
			// Left parameters go first, then right ones, matching the order of the ? placeholders
			// in the joined text; A eq 1 and B eq 2 gives parameters 1 then 2.
			for (Object parameter : leftSideExpression.getParameters()) {
				finalExpression.addParameter(parameter);				
			}
			for (Object parameter : rightSideExpression.getParameters()) {
				finalExpression.addParameter(parameter);				
			}
			return finalExpression;
		} else {
			throw new RuntimeException("Not in right format");
		}
	}

	/**
	 * Arithmetic and any other operator not listed throw UnsupportedOperationException.
	 */
	private String handlebinaryOperation(BinaryOperator operator) {
		switch (operator) {
		case EQ:
			return "=";
		case NE:
			return "<>";
		case OR:
			return "OR";
		case AND:
			return "AND";
		case GE:
			return ">=";
		case GT:
			return ">";
		case LE:
			return "<=";
		case LT:
			return "<";
		default:
			throw new UnsupportedOperationException("Unsupported operator: "
					+ operator.toUriLiteral());
		}
	}

	/**
	 * Converts the literal text into the Java value bound to the placeholder, chosen by EDM type.
	 */
	@Override
	public Object visitLiteral(LiteralExpression literalExp, EdmLiteral edmLiteral) {
		EdmType type = literalExp.getEdmType();
		if (type instanceof EdmString) {
			return edmLiteral.getLiteral();
		} else if (type instanceof Bit || type instanceof Uint7
				|| type instanceof EdmInt16 || type instanceof EdmInt32
				|| type instanceof EdmSByte || type instanceof EdmByte) {
			// The small integer types all become Integer.
			return Integer.parseInt(edmLiteral.getLiteral());
		} else if (type instanceof EdmBoolean) {
			return Boolean.valueOf(edmLiteral.getLiteral());
		} else if (type instanceof EdmInt64) {
			return Long.valueOf(edmLiteral.getLiteral());
		} else if (type instanceof EdmDecimal || type instanceof EdmDouble) {
			// Decimal and double both become Double.
			return Double.valueOf(edmLiteral.getLiteral());
		} else if (type instanceof EdmDateTime) {
			// Date-times are read with this fixed pattern and bound as a SQL Timestamp; text that
			// does not parse throws a RuntimeException.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date parsedDate;
			try {
				parsedDate = dateFormat.parse(edmLiteral.getLiteral());
				Timestamp timeStamp = new Timestamp(parsedDate.getTime());
				return timeStamp;
			} catch (ParseException e) {
				throw new RuntimeException("Date format not supported");
			}

		}
		// Reached for any other EDM type.
		throw new RuntimeException("Literal type not supported");
	}

	@Override
	public Object visitMember(MemberExpression memberExp, Object operand,
			Object propertyExpressn) {

		throw new RuntimeException("member filter not supported");
	}

	@Override
	public Object visitMethod(MethodExpression methodExp,
			MethodOperator methodOperator, List<Object> parameters) {
		throw new RuntimeException("method filter not supported");
	}

	@Override
	public Object visitOrder(OrderExpression orderExp, Object filterResult,
			SortOrder sortOrder) {

		throw new RuntimeException("order not supported");
	}

	@Override
	public Object visitOrderByExpression(OrderByExpression orderByExp,
			String expressionString, List<Object> orders) {

		throw new RuntimeException("order not supported");
	}

	@Override
	public Object visitProperty(PropertyExpression propExp, String uriLiteral,
			EdmTyped edmTyped) {
		// The property itself is returned so visitBinary can read its name for the column lookup.
		if (edmTyped instanceof EdmProperty) {
			EdmProperty edmProperty = (EdmProperty) edmTyped;

			return edmProperty;
		} else {
			throw new RuntimeException("Could not find Property: " + uriLiteral);
		}
	}

	@Override
	public Object visitUnary(UnaryExpression unaryExp, UnaryOperator unaryOperator,
			Object operand) {
		throw new RuntimeException("unary operation  not supported");
	}

}
