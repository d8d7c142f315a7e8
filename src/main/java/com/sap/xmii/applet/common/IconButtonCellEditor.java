/*
 * Shows an IconButton as the editor of a JTable cell and passes the button's icon and tooltip
 * changes on to the table's editor listener. getTableCellEditorComponent records the table, row
 * and column, builds the button, and registers this editor for the button's "icon" and
 * "ToolTipText" property changes. propertyChange copies each change, with the edited row and
 * column, into one shared IconInfo and fires editingStopped with that IconInfo as the event
 * source. stopCellEditing takes the editor off the table itself.
 */
package com.sap.xmii.applet.common;

import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class IconButtonCellEditor extends AbstractCellEditor
    implements TableCellEditor, PropertyChangeListener {

    private JTable parentTable=null;
    private com.sap.xmii.applet.common.IconButton comp;
    private Object editorValue;
    private int mnemonic;
    private int currentRow=-1;
    private int currentColumn=-1;
    /**
     * Holds at most one listener, because addCellEditorListener only adds to an empty list.
     */
    private ArrayList listeners= new ArrayList();  //cell editor listeners that have been added
    /**
     * One IconInfo is reused for every edit, so each ChangeEvent carries the same object,
     * overwritten by later changes.
     */
    private IconInfo iconInfo = new IconInfo();
    public JTable getParentTable() {
        return parentTable;
    }

    public void setParentTable(JTable parentTable) {
        this.parentTable = parentTable;
    }

    public com.sap.xmii.applet.common.IconButton getComp() {
        return comp;
    }

    public void setComp(com.sap.xmii.applet.common.IconButton comp) {
        this.comp = comp;
    }

    public Object getEditorValue() {
        return editorValue;
    }

    public void setEditorValue(Object editorValue) {
        this.editorValue = editorValue;
    }

    public int getCurrentRow() {
        return currentRow;
    }

    public void setCurrentRow(int currentRow) {
        this.currentRow = currentRow;
    }

    public int getCurrentColumn() {
        return currentColumn;
    }

    public void setCurrentColumn(int currentColumn) {
        this.currentColumn = currentColumn;
    }

    public ArrayList getListeners() {
        return listeners;
    }

    public void setListeners(ArrayList listeners) {
        this.listeners = listeners;
    }

    public int getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(int mnemonic) {
        this.mnemonic = mnemonic;
        // Needs comp to exist, so call it only after getTableCellEditorComponent has built the
        // button.
        comp.setMnemonic(mnemonic);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        parentTable=table;
        currentRow=row;
        currentColumn=column;
        // A new button is built on each edit, so the property listeners below are attached to that
        // fresh button.
        comp=createComponent(value,column,row);
        comp.addPropertyChangeListener("icon",this);
        comp.addPropertyChangeListener("ToolTipText",this);
        return comp;
    }

    private com.sap.xmii.applet.common.IconButton createComponent(Object value, int column, int row) {
        com.sap.xmii.applet.common.IconButton thiscomp=null;
        // Only column 1 gets a button; for any other column this returns null and the editor value
        // becomes null.
        if(column==1)
        {
            // The cell value must be a String, otherwise the cast throws ClassCastException.
            com.sap.xmii.applet.common.IconButton button= new com.sap.xmii.applet.common.IconButton(HostConnection.isAccessible(),(String) value);
            thiscomp=button;
        }
        // The editor value is the button itself, not the cell's original value.
        editorValue= thiscomp;
        return thiscomp;
    }

    /**
     * Does nothing and notifies no listener.
     */
    public void cancelCellEditing(){
    }

    public Object getCellEditorValue(){
        return editorValue;
    }

    public boolean stopCellEditing(){
        // Only the first listener is kept, so the table is not told through an event: the old
        // editor is taken off the table here. Icon changes were already passed on in propertyChange.
        if (parentTable != null && parentTable.getCellEditor() == this)
            parentTable.removeEditor();
        return true;
    }

    public boolean isCellEditable(EventObject anEvent){
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent){
        return true;
    }

    public void addCellEditorListener(CellEditorListener l){
        if(listeners==null) listeners=new ArrayList();
        // Once one listener is stored, every later one is ignored.
        if(listeners.size()==0 && !listeners.contains(l))
        listeners.add(l);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Property names are compared ignoring case, so "Icon" or "tooltiptext" also match.
        if(evt.getPropertyName().equalsIgnoreCase("icon")){
            Icon icon=(Icon)evt.getNewValue();
            if (iconInfo==null) {
                iconInfo=new IconInfo();
            }
            iconInfo.setParentTable(parentTable);
            iconInfo.setIcon(icon);
            iconInfo.setRow(currentRow);
            iconInfo.setColumn(currentColumn);
            // Repaints so the new icon shows while the editor is still on screen.
            comp.repaint();
        } else if(evt.getPropertyName().equalsIgnoreCase("ToolTipText")){
            String iconPath=(String)evt.getNewValue();
            // Only the path is updated; row, column and table stay as set by the last icon change.
            iconInfo.setIconPath(iconPath);
        }

        // Runs after either property change, so a tooltip change also reports editingStopped.
        Iterator i=listeners.iterator();
        while(i.hasNext()){
            CellEditorListener l=(CellEditorListener)i.next();
            ChangeEvent ce=new ChangeEvent(iconInfo);
            l.editingStopped(ce);
        }
    }
}
