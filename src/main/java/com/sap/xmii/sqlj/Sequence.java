/*
 * Read-only holder of a sequence name together with a table name and a field name, set once in the
 * constructor.
 */
package com.sap.xmii.sqlj;

public class Sequence {
    
    private String name;
    private String tableName;
    private String fieldName;
    
    public Sequence(String name, String tableName, String fieldName) {
        this.name = name;
        this.tableName = tableName;
        this.fieldName = fieldName;
    }
 
    public String getName() {
        return name;
    }
    
    public String getTableName() {
        return tableName;
    }
    
    
    public String getFieldName() {
        return fieldName;
    }
       
    /**
     * Renders all three values, for example "SEQUENCE [name=S,table=T,field=F]".
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("SEQUENCE ");
        buf.append("[name=");
        buf.append(name);
        buf.append(",table=");
        buf.append(tableName);
        buf.append(",field="); 
        buf.append(fieldName);
        buf.append("]");
        return buf.toString();
    }
    
}
