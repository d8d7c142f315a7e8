/*
 * Edits the colour cell of a table. Each edit builds a fresh ColorButton for the cell, records the
 * table, row and column it belongs to, and listens for the button's background property. When that
 * property changes, the new colour and the recorded position are packed into a ColorInfo and
 * passed to the registered listeners through editingStopped. The event source is that ColorInfo
 * rather than this editor. The row, column and button fields therefore describe only the most
 * recent cell opened for editing.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.xmii.applet.common.ColorButton;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class ColorContextEditor implements TableCellEditor, PropertyChangeListener
{
    private JTable parentTable = null;
    /**
     * Position of the cell last opened for editing, copied into each ColorInfo; -1 until
     * getTableCellEditorComponent runs.
     */
    private int currentRow = -1;
    private int currentColumn = -1;
    private ArrayList listeners = new ArrayList();
    private ColorButton comp = null;

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
       parentTable = table;
       currentRow = row;
       currentColumn = column;
       // get the editor component according to column number.
       comp = createComponent(value, column, row);
       comp.addPropertyChangeListener("background", this);
       return comp;
   }


   /**
    * Only column 0 gets a button. A String value and a Color value are both accepted; any other
    * value leaves the button with whatever colour its constructor gives it.
    */
   private ColorButton createComponent(Object value, int column, int row)
   {
       ColorButton thiscomp = null;
       if (column == 0)
       {
           // the first column holds the colour
           ColorButton button = new ColorButton(HostConnection.isAccessible());
           if(value instanceof String)
           {
               button.setColor((String) value);
           }
           else if (value instanceof Color)
           {
               button.setColor((Color) value);
           }

           thiscomp = button;
       }

       return thiscomp;
   }


   public void cancelCellEditing()
   {

   }

    public boolean stopCellEditing() 
    {

        return true;
    }

    public Object getCellEditorValue() 
    {
       // Null before any cell has been edited.
       if (comp == null)
        return null;

       if (comp instanceof ColorButton)
           return comp.getColor();

    	return null;
    }

    public boolean isCellEditable(EventObject anEvent) 
    {
   		return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) 
    {
        return true;
    }

    public void addCellEditorListener(CellEditorListener l) 
    {
        if (listeners == null)
            listeners = new ArrayList();

        // Only the first listener is kept: once the list holds one entry, later registrations add
        // nothing.
        if (listeners.size() == 0)
        {
            if (!listeners.contains(l))
            listeners.add(l);            
        }
    }

    public void removeCellEditorListener(CellEditorListener l) 
    {
        if (listeners == null)
            listeners = new ArrayList();

        if (listeners.contains(l))
            listeners.remove(l);
    }

    public void propertyChange(PropertyChangeEvent evt) 
    {
        Color color = (Color)evt.getNewValue();
        ColorInfo colorInfo = new ColorInfo();
        colorInfo.setParentTable(parentTable);
        colorInfo.setColor(color);
        colorInfo.setRow(currentRow);
        colorInfo.setColumn(currentColumn);
        // Notifies over a copy, so a listener that removes itself during editingStopped cannot
        // disturb the iteration.
        Iterator i = new ArrayList(listeners).iterator();
        CellEditorListener l; 
        while(i.hasNext())
        {
            l = (CellEditorListener)i.next();
            ChangeEvent ce = new ChangeEvent(colorInfo);
            l.editingStopped(ce);
        }
        
    }
            
}
