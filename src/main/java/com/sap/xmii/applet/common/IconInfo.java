/*
 * Holds the table, cell, icon and path of the last icon edit. IconButtonCellEditor reuses one
 * instance and passes it as the source of each change event.
 */
package com.sap.xmii.applet.common;

import javax.swing.Icon;
import javax.swing.JTable;

public class IconInfo {

    private JTable parentTable=null;
    private String iconPath=null;
    private Icon icon=null;
    /**
     * Row and column stay at -1 until an icon change event sets them.
     */
    private int row=-1;
    private int column=-1;

    public String getIconPath() {
        return iconPath;
    }

    public Icon getIcon(){
        return icon;
    }
    public int getColumn() {
        return column;
    }

    public JTable getParentTable() {
        return parentTable;
    }

    public int getRow() {
        return row;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIcon(Icon icon){
        this.icon = icon;
    }

    public void setColumn(int i) {
        column=i;
    }

    public void setParentTable(JTable table) {
        parentTable=table;
    }

    public void setRow(int i) {
        row=i;
    }
}
