/*
 * Describes one join clause, rendered as "<type> <table> ON left = right". The type is one of the
 * three keyword constants or any other string the caller passes.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Column;
import com.sap.xmii.common.sql.Table;

import java.util.Set;

public class Join {
	public static final String EQUI = "INNER JOIN", 
							   LEFT_OUTER = "LEFT OUTER JOIN",
							   RIGHT_OUTER = "RIGHT OUTER JOIN"
							   ;

	private String type;
	private Table table;
	private Column left, //leftExpression
				   right;//rightExpression
	
	public Join(String type, Table table, Column left, Column right) {
		this.type = type;
		this.table = table;
		this.left = left;
		this.right = right;
	}
	
	public Table getTable() {
		return table;
	}
	
	/**
	 * Collects tables from the two ON columns only. The joined table itself is available through
	 * getTable.
	 */
	public void addTablesTo(Set<Table> tables) {
		left.addTablesTo(tables);
		right.addTablesTo(tables);
	}
	
	@Override
	public String toString() {
		return type + " " 
				+ table + " "
				+ "ON " + left + " = " + right;
	}
}
