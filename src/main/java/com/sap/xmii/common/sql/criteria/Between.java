/*
 * Represents a SQL range test as a criteria node. The tested expression and two bounds are printed
 * as a parenthesized BETWEEN ... AND ... clause. The same three operands are asked, in the same
 * order, to add their tables and bind parameters to sets the caller supplies.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Table;

import java.util.Set;

public class Between implements Criteria {
	private Matchable matchable, //matchableExpr
			left, //leftBound
			right; //rightBound
	
	public Between(Matchable matchable, Matchable left, Matchable right) {
		this.matchable = matchable;
		this.left = left;
		this.right = right;
	}
	
	@Override
	public void addTablesTo(Set<Table> tables) {
		matchable.addTablesTo(tables);
		left.addTablesTo(tables);
		right.addTablesTo(tables);
	}
	
	@Override
	public String toString() {
		// For operands printing as price, 1 and 5, this yields (price BETWEEN 1 AND 5). The outer
		// parentheses keep the range test grouped when it is nested in a larger criteria
		// expression.
		return new StringBuilder("(")
				.append(matchable)
				.append(" BETWEEN ")
				.append(left)
				.append(" AND ")
				.append(right)
				.append(")").toString();
	}
	
	/**
	 * The tested expression and then the bounds contribute parameters, in the order they are
	 * printed.
	 */
	@Override
	public void addParametersTo(Set<Parameter<Object>> parameters) {
		matchable.addParametersTo(parameters);
		left.addParametersTo(parameters);
		right.addParametersTo(parameters);
	}
}
