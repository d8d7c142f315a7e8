package com.sap.xmii.common.sql;

import java.util.Set;

/**
 * A JDBC bind parameter. It is always printed as "?", and its value is bound later by
 * Query.execute.
 */
public class Parameter<T> implements Matchable {
	private final static String marker = "?";
	private T value = null;
	
	public Parameter() {
		//Don't set a default value!
	}
	
	public Parameter(T value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return marker;
	}
	
	public T getValue() {
		return value;
	}

	@Override
	public void addTablesTo(Set<Table> tables) {
		//Do nothing.  Not related to any particular table
	}

	@Override
	public void addParametersTo(Set<Parameter<Object>> parameters) {
		// The cast is unchecked. A Set uses identity here, so the same Parameter added twice binds
		// only once.
		parameters.add((Parameter<Object>) this);
	}
}
