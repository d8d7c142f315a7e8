/*
 * Builds an SQL IN test on one column, rendered as column IN (v1,v2,...). Every value is a Literal
 * printed inline, so the criterion adds no parameters. The constructors and the static
 * getStatement factories wrap raw values into Literal objects. The factories take primitive arrays
 * such as int[], which a T... varargs would receive as a single element rather than as separate
 * values.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Column;
import com.sap.xmii.common.sql.Literal;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class In<T> implements Criteria {
	private Collection<Literal<T>> values;
    private Column column;

	
	public In(Column column, Literal<T>... values) {
		this.column = column;
		// Arrays.asList returns a fixed-size list backed by the caller's array, so later writes to
		// that array show up in the rendered SQL.
		this.values = Arrays.asList(values);
	}
	
	public In(Column column, Collection<Literal<T>> values) {
		this.column = column;
		// Copies into a new list, so later changes to the caller's collection do not affect this
		// criterion.
		this.values = new ArrayList<Literal<T>>();
		this.values.addAll(values);
	}
	
	/**
	 * Wraps each raw value in its own Literal, keeping the argument order.
	 */
	public In(Column column, T...values) { //to-many transformation
		this.column = column;
		this.values = new ArrayList<Literal<T>>(values.length);
		for(T v:values) {
			this.values.add(new Literal<T>(v));
		}
	}
	
	
	public static In<Integer> getStatement(Column column, int[] ids) {
		ArrayList<Literal<Integer>> list = new ArrayList<Literal<Integer>>(ids.length);
		for(int id:ids)
			list.add(new Literal<Integer>(id));
		
		return new In<Integer>(column, list);
	}
	
	public static In<Long> getStatement(Column column, long[] ids) {
		ArrayList<Literal<Long>> list = new ArrayList<Literal<Long>>(ids.length);
		for(long id:ids)
			list.add(new Literal<Long>(id));
		
		return new In<Long>(column, list);
	}
	
	public static In<Long> getStatement(Column column, Long[] ids) {
		ArrayList<Literal<Long>> list = new ArrayList<Literal<Long>>(ids.length);
		// Each Long element is unboxed into the long loop variable before it is wrapped again.
		for(long id:ids)
			list.add(new Literal<Long>(id));
		
		return new In<Long>(column, list);
	}
	
	public static In<Double> getStatement(Column column, double[] ids) {
		ArrayList<Literal<Double>> list = new ArrayList<Literal<Double>>(ids.length);
		for(double id:ids)
			list.add(new Literal<Double>(id));
		
		return new In<Double>(column, list);
	}
	
	@Override
	public void addTablesTo(Set<Table> tables) {
		// Only the column names a table; the literal values carry none.
		column.addTablesTo(tables);
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer(column.toString()).append(" IN (");
		for(Literal<T> v:values)
			result.append(v.toString()).append(",");
		
		// Drops the comma after the last value. For values 1 and 2, "col IN (1,2," becomes "col IN
		// (1,2" before the closing parenthesis is appended.
		result.delete(result.length()-1, result.length());
		return result.append(")").toString();
	}

	@Override
	public void addParametersTo(Set<Parameter<Object>> parameters) {
		//Literal is not a parameter, it is printed into the SQL statement
	}
}
