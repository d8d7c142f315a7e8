/*
 * A single GROUP BY item; it renders with the selectable's toString, not its alias or definition.
 */
package com.sap.xmii.common.sql;

public class Group {
    private Selectable selectable;
    
    public Group(Selectable selectable) {
        this.selectable = selectable;
    }
    
    public Selectable getColumn() {
        return selectable;
    }
    
    @Override
    public String toString() {
        return selectable.toString();
    }
}
