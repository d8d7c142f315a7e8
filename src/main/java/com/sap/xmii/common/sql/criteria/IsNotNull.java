/*
 * Renders "operand IS NOT NULL" with no surrounding parentheses. Table and parameter collection
 * pass straight through to the single operand, whose own toString supplies the SQL text.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Table;

import java.util.Set;

public class IsNotNull implements Criteria {
    private final Matchable operand;

    public IsNotNull(Matchable operand) {
        this.operand = operand;
    }

    @Override
    public void addTablesTo(Set<Table> tables) {
        operand.addTablesTo(tables);
    }

    @Override
    public String toString() {
        return operand + " IS NOT NULL";
    }

    @Override
    public void addParametersTo(Set<Parameter<Object>> parameters) {
        operand.addParametersTo(parameters);
    }
}
