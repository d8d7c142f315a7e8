/*
 * Lets query parts add the tables and bound parameters they use to sets supplied by the caller.
 */
package com.sap.xmii.common.sql;

import java.util.Set;

public interface Matchable {
	public void addTablesTo(Set<Table> tables);
	public void addParametersTo(Set<Parameter<Object>> parameters);
}
