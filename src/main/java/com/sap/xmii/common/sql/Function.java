package com.sap.xmii.common.sql;

import java.util.Set;

/**
 * Supports a function of the form: function(p1, p2, p3, ...)
 * There may be an optional result column, that is separated from the function by a space.
 * Generally, this should just be a name possibly fully qualified (i.e. not a function call
 * or any other complex name)
 */
public class Function implements Selectable {
    private Object[] parameters;
    private String name;
    private String resultColumn = null;

    public Function(String name, Object... selectables) {
        this.name = name;
        this.parameters = selectables;
    }

    public Function(String name, String resultColumn, Object... selectables) {
        this.name = name;
        this.parameters = selectables;
        this.resultColumn = resultColumn;
    }

    @Override
    public void addTablesTo(Set<Table> tables) {
        for (Object s : parameters) {
            if (s instanceof Selectable) {
                ((Selectable)s).addTablesTo(tables);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(name);

        result.append("(");
        // Each parameter is written with toString and then a comma. The last comma is removed only
        // when there was at least one parameter, so no arguments give "f()".
        for (Object s : parameters) {
            result.append(s).append(",");
        }
        //Remove the last comma
        if (parameters.length > 0) {
            result.delete(result.length() - 1, result.length());
        }
        result.append(")");
        
        // A Column parameter whose name matches resultColumn, ignoring case, adds that column's
        // alias after the call. The first other parameter adds resultColumn itself, once, and
        // ends the scan.
        for (Object s : parameters) {
            if (s instanceof Column) {
                Column column = (Column)s;
                if (column.getName().equalsIgnoreCase(resultColumn)) {
                    result.append(" ").append(column.getAlias());
                }
            } else if (resultColumn != null) {
                result.append(" ").append(resultColumn);
                break;
            }
        }
        
        return result.toString();
    }

    @Override
    public void addParametersTo(Set<Parameter<Object>> parameters) {
    }

    @Override
    public String getDefinition() {
        return toString();
    }

    @Override
    public String getAlias() {
        // Never returns null, as the Selectable contract requires.
        return resultColumn != null ? resultColumn : "";
    }

    @Override
    public String getName() {
        return getAlias();
    }
}
