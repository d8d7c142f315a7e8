package com.sap.xmii.common.sql;

/**
 * Selectables are the items that can be listed in a SELECT clause.
 */
public interface Selectable extends Matchable {
    /**
     * This is the full definition of the selectable as used in a select list,
     * for example <code>t.name as t_name</code> for a column.
     * The getName() method returns the name of the resulting column.
     * @return The definition of the selectable
     */
    public String getDefinition();
    /**
     * Not all selectables have an alias, but if they do, return it here,
     * otherwise return an empty string to indicate this should be ignored
     * where applicable.
     * @return The alias, or an empty string.  Never returns null.
     */
    public String getAlias();
    /**
     * This is the name of the result column.  
     * For a function, like MAX(my_column) c, the name is its result column c,
     * or an empty string if no result column is specified.
     * @return the name of the resulting column
     */
    public String getName();
}
