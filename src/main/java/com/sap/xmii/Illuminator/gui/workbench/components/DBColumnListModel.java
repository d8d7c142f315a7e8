/*
 * A list model of table columns held as DBColumn entries. getElementAt returns DBColumn rows as
 * they are, any other stored row as its string form, and null for an out-of-range index.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

public class DBColumnListModel extends WorkbenchListModel {
    
    public DBColumnListModel() {
        super();
    }
    
    /**
     * Constructor for DBColumnListModel.
     * @param tableName
     * @param columns
     */
    public DBColumnListModel(String tableName, Object[] columns) {
       // Each element is converted with DBColumn's Object constructor, which takes its toString as
       // the column name.
       int n = columns.length;
       for (int i = 0; i < n; i++) {
          DBColumn col = new DBColumn(tableName, columns[i]);
          super.add(col);
       }
    }
    /**
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int index) {
        // Any index outside 0 to size-1 yields null instead of an exception.
        if (index > -1 && index < getRows().size()) {
            Object obj = getRows().get(index);
            if (obj instanceof DBColumn) {
                return obj;
            }
            return obj.toString();
        }
        return null;
    }
    /**
     * Adds a column of the given table to the list.
     */
    public void add(Object columnName, Object tableName) {
        // Both arguments are cast to String, so a value of any other type throws
        // ClassCastException. The added-interval event covers the whole list, from 0 to the new
        // size.
        DBColumn col = new DBColumn((String)tableName, (String)columnName);
        getRows().add(col);
        this.fireIntervalAdded(this, 0, getSize());
    }
}
