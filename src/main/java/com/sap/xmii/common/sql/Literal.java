/*
 * Wraps a single value as a SQL literal. It adds no tables and no bind parameters, so its value is
 * written directly into the query text.
 */
package com.sap.xmii.common.sql;

import java.util.Set;

public class Literal<T> implements Matchable {
    private T value;
    public Literal(T value) {
        this.value = value;
    }
    @Override
    public void addTablesTo(Set<Table> tables) {
        
    }
    
    @Override
    public void addParametersTo(Set<Parameter<Object>> parameters) {
        //Do nothing.
    }
    /**
     * A null value yields a null string, and an empty string yields ''. A quote is added only at
     * an end that lacks one, so 'ab becomes 'ab' and a*b becomes 'a%b'.
     */
    @Override
    public String toString() {
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            StringBuffer result = new StringBuffer(value.toString());
            if (result.length() == 0)
                return "''";
            if (result.charAt(0) != '\'')
                result.insert(0, '\'');
            if (result.charAt(result.length() - 1) != '\'')
                result.append('\'');
            //Use % instead of * for wild cards in literals
            return result.toString().replace('*', '%');
        } else {
            return value.toString();
        }
    }
 
    /**
     * Compares wrapped values when the other object is a Literal; otherwise the value is compared
     * to the object itself. So Literal("x").equals("x") is true.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (this == o) 
            return true;
        if (o == null)
            return false;
        if (getClass() == o.getClass()) {
            if (value == null)
                return ((Literal)o).value == null;
            else
                return value.equals(((Literal) o).value);
        } else {
            return value.equals(o);
        }
    }

    @Override
    public int hashCode() {
        if (value == null)
            return 0;
        else
            return value.hashCode();
    }
}
