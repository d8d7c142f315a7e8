/*
 * Placeholder matchable that renders as an empty string and adds no tables or parameters. NOT uses
 * it as its missing left operand.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Table;

import java.util.Set;

public class Empty implements Matchable {

    @Override
    public void addTablesTo(Set<Table> tables) {
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public void addParametersTo(Set<Parameter<Object>> parameters) {

    }
}
