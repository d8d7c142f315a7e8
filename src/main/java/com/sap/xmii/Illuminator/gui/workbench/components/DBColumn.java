package com.sap.xmii.Illuminator.gui.workbench.components;

/**
 * Column reference that keeps its table name so it can produce a qualified "table.column" name.
 */
public class DBColumn {
    private String name = "";
    private String tableName = "";

    public DBColumn(String tName, String name) {
        this.tableName = tName;
        this.name = name;
    }
    /**
     * Constructor for DBColumn.
     */
    public DBColumn(String tableName, Object object) {
        this.tableName = tableName;
        // The column's display name comes from the given object's toString; a null object throws.
        this.name = object.toString();
    }
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return name;
    }
    /**
     * Method getFullName.
     * @return String
     */
    public String getFullName() {
    	//If the table name or the owner name contain spaces in it they need to be put within brackets.
    	if(tableName.indexOf(" ") > -1  && !(tableName.startsWith("[") && tableName.endsWith("]")))
    		tableName = "[" + tableName +"]";
        return tableName + "." + name;
    }
    /**
     * Returns the name.
     * @return String
     */
    public String getName() {
        return name;
    }
    /**
     * Returns the tableName.
     * @return String
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Sets the name.
     * @param string The name to set
     */
    public void setName(String string) {
        name = string;
    }
    /**
     * Sets the table name.
     * @param string The table name to set
     */
    public void setTableName(String string) {
        tableName = string;
    }
}
