/*
 * Renders "operand IS NULL" with no surrounding parentheses. Tables and parameters are collected
 * only from the single operand.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Table;

import java.util.Set;

public class IsNull implements Criteria {
	private final Matchable operand;
	
	public IsNull(Matchable operand) {
		this.operand = operand;
	}

	@Override
	public void addTablesTo(Set<Table> tables) {
		operand.addTablesTo(tables);
	}

	@Override
	public String toString() {
		// No brackets are added here, so precedence inside a larger expression relies on the
		// enclosing criterion's parentheses.
		return operand + " IS NULL";
	}

	@Override
	public void addParametersTo(Set<Parameter<Object>> parameters) {
		operand.addParametersTo(parameters);
	}
}
