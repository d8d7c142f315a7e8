/*
 * Models a binary comparison of two matchable operands joined by an arbitrary operator string,
 * printing it as SQL text and collecting both sides' tables and parameters into sets the caller
 * owns.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Table;

import java.util.Set;

public class SimpleMatch<L extends Matchable, R extends Matchable> implements Criteria {
	private L left;
	private R right;
	/**
	 * Inserted verbatim between the operands with a space on each side; nothing checks that it is
	 * a valid SQL operator.
	 */
	private String operator;
	
	public SimpleMatch(L left, String operator, R right) {
		this.left = left;
		this.right = right;
		this.operator = operator;
	}
	
	@Override
	public void addTablesTo(Set<Table> tables) {
		left.addTablesTo(tables);
		right.addTablesTo(tables);
	}
	
	@Override
	/**
	 * Wraps the whole expression in parentheses.
	 */
	public String toString() {
		// For a left side printing as x, operator = and a right side printing as ?, the result is
		// (x = ?).
		return new StringBuilder("(").append(left).append(" ").append(operator).append(" ").append(right).append(")").toString();
	}

	/**
	 * Both operands contribute parameters, the left side first and then the right side.
	 */
	@Override
	public void addParametersTo(Set<Parameter<Object>> parameters) {
		left.addParametersTo(parameters);
		right.addParametersTo(parameters);
	}
}
