/*
 * Holds a filter clause as text, its positional parameter values in the order they were added, and
 * the Olingo binary operator it was built for; toString yields the clause text.
 */
package com.sap.xmii.odatamodeller.processor.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.olingo.odata2.api.uri.expression.BinaryOperator;

public class OdataExpression {
	private String filterExpression;
	private List<Object> parameters;
	private BinaryOperator operator;

	public OdataExpression(BinaryOperator operator) {
		filterExpression = "";
		parameters = new ArrayList<Object>();
		this.operator = operator;
	}

	public void addParameter(Object parameter) {
		parameters.add(parameter);
	}

	public void setFilterExpression(String where) {
		this.filterExpression = where;
	}

	public List<Object> getParameters() {
		return parameters;
	}

	public BinaryOperator getOperator() {
		return operator;
	}

	@Override
	public String toString() {
		return this.filterExpression;
	}
}
