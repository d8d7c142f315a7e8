/*
 * Edits a table cell holding a unit of measure by giving each edited cell a fresh panel with a
 * text field and a UOMButton. The cell's coordinates travel with the text field: its name packs
 * the UOM, column and row, and every handler parses that name back instead of reading currentRow
 * or currentColumn. A commit happens on Enter, on focus loss, or whenever the field's name
 * changes, and each ends in fireChangeEvent, which calls editingStopped with a UOMInfo source on
 * the registered listener. getTableCellEditorComponent must run first, since it sets parentTable,
 * which the focus handler and fireChangeEvent use.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class UOMCellEditor extends AbstractCellEditor implements TableCellEditor, PropertyChangeListener
{
   /**
    * Separates the UOM, column and row parts packed into each text field's name; for example the
    * field for column 2, row 5 showing kg is named "kg:2:5".
    */
   private static final String                     FIELD_NAME_SEPERATOR        = ":";
   /**
    * The default "UOM" keyword
    */
   private static final String                     UOM_IN_KPI_OBJECT           = Workbench.getLocalizer().
                                                                                       getLabel("XLBL_DEFAULT_UOM_VALUE");
   /**
    * Stores the parent swing.JTable
    */
   private JTable                                  parentTable                 = null;
   /**
    * Stores the current edited row
    */
   private int                                     currentRow                  = -1;
   /**
    * Stores the current edited column
    */
   private int                                     currentColumn               = -1;
   /**
    * Stores the listeners  
    */
   private ArrayList                               listeners                   = new ArrayList();
   /**
    * The text field of the last created editor component
    */
   private JTextField                              uomField                    = null;
   /**
    * The text field that raised the last key or focus event
    */
   private JTextField                              instantUOMField             = null;

   public UOMCellEditor()
   {
      super();
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object,
    *      boolean, int, int)
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      // Records the cell being edited so fireChangeEvent can attach the table to the UOMInfo and
      // focusGained can reselect cells; a new panel is built on every call.
      this.parentTable = table;
      this.currentRow = row;
      this.currentColumn = column;
      return this.createComponent(value, column, row);
   }

   /**
    * This method return component that represents a UOM_Selection_Cell the component is a double panel include:
    * 1.WorkbenchTextField: display the selected UOM
    * 2.UOMButton: open a UOM selection dialog
    * @param value
    * @return
    */
   private Component createComponent(Object value, int column, int row)
   {
      // The text field takes 90% of the spare width and the button 10%, both stretched to fill the
      // cell.
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = 0;
      c.gridx = 0;
      c.weightx = 0.9;
      c.weighty = 0.0;
      c.anchor = GridBagConstraints.LINE_START;
      c.fill = GridBagConstraints.BOTH;
      // Create a TextField to display the selected uom; its name holds "uom:column:row"
      JTextField entryField = new WorkbenchTextField(20);
      // A null or empty cell value shows the default UOM label instead, so the field and the UOM
      // part of its name never start empty.
      String fieldText = UOM_IN_KPI_OBJECT;
      if (!StringUtil.isNullOrEmpty((String)value))
      {
         fieldText = (String)value;
      }
      entryField.setText(fieldText);
      // With value "kg" in column 2, row 5 this gives the name "kg:2:5", which the key, focus and
      // property handlers split back into its three parts.
      entryField.setName(fieldText+FIELD_NAME_SEPERATOR+column+FIELD_NAME_SEPERATOR+row);
      panel.add(entryField, c);
      c.gridx ++;
      c.weightx = 0.1;
      // The Button for open UOM Selection Dialog the dialog can select the UOM form existing UOM List  
      UOMButton button = new UOMButton(HostConnection.isAccessible(), entryField,column,row);
      panel.add(button, c);
      // uomField always points at the newest field, which is what getCellEditorValue reads; fields
      // of earlier panels keep their own listeners.
      uomField = entryField;
      // Any later change to the field's name reaches propertyChange, which reports the UOM held in
      // the name's first part.
      uomField.addPropertyChangeListener("name", this);
      uomField.addKeyListener(new KeyListener()
      {
         public void keyPressed(KeyEvent e)
         {
            // Enter commits the typed text: an empty entry is reset to the default label, the
            // name's UOM part is replaced and listeners are told the new value.
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
            {
               instantUOMField = (JTextField)e.getSource();
               String textFieldName = instantUOMField.getName();
               if (!StringUtil.isNullOrEmpty(textFieldName))
               {
                  // The name must split into at least three parts; otherwise nothing is committed.
                  String fieldNameArray[] = instantUOMField.getName().split(FIELD_NAME_SEPERATOR);
                  if(fieldNameArray.length > 2)
                  {
                     String uomText = instantUOMField.getText();
                     if (StringUtil.isNullOrEmpty(uomText))
                     {
                        uomText = UOM_IN_KPI_OBJECT;
                        instantUOMField.setText(uomText);
                     }
                     // Keeps the ":column:row" tail and swaps the leading UOM, e.g. "kg:2:5" with
                     // text "lb" becomes "lb:2:5". Because setName fires a "name" property change
                     // when the value differs, propertyChange also notifies listeners before the
                     // next line does.
                     instantUOMField.setName(uomText.concat(instantUOMField.getName().substring(instantUOMField.getName().indexOf(FIELD_NAME_SEPERATOR),instantUOMField.getName().length())));
                     // Column and row come from the name split before the rename, so they still
                     // identify the same cell; both parts must be integers or parseInt throws.
                     fireChangeEvent(uomText,Integer.parseInt(fieldNameArray[1]),Integer.parseInt(fieldNameArray[2]));
                  }
               }
            }
         }
         public void keyReleased(KeyEvent e)
         {} 
         public void keyTyped(KeyEvent e)
         {}
      });
      
      uomField.addFocusListener(new FocusListener()
      {
         public void focusGained(FocusEvent event)
         {
            instantUOMField = (JTextField)event.getSource();
            String textFieldName = instantUOMField.getName();
            if (!StringUtil.isNullOrEmpty(textFieldName))
            {
               String fieldNameArray[] = instantUOMField.getName().split(FIELD_NAME_SEPERATOR);
               if(fieldNameArray.length > 2)
               {
                  // Arguments go row first: the name's third part is the row and its second the
                  // column, so focusing the field selects its own cell without toggling or
                  // extending the selection.
                  parentTable.changeSelection(Integer.parseInt(fieldNameArray[2]), Integer.parseInt(fieldNameArray[1]), false, false);
               }
            }
         }
         public void focusLost(FocusEvent event)
         {
            // Leaving the field commits the same way Enter does, so clicking elsewhere also
            // reports the current text.
            instantUOMField = (JTextField)event.getSource();
            String textFieldName = instantUOMField.getName();
            if (!StringUtil.isNullOrEmpty(textFieldName))
            {
               String fieldNameArray[] = instantUOMField.getName().split(FIELD_NAME_SEPERATOR);
               if(fieldNameArray.length > 2)
               {
                  String uomText = instantUOMField.getText();
                  if (StringUtil.isNullOrEmpty(uomText))
                  {
                     uomText = UOM_IN_KPI_OBJECT;
                     instantUOMField.setText(uomText);
                  }
                  instantUOMField.setName(uomText.concat(instantUOMField.getName().substring(instantUOMField.getName().indexOf(FIELD_NAME_SEPERATOR),instantUOMField.getName().length())));
                  fireChangeEvent(uomText,Integer.parseInt(fieldNameArray[1]),Integer.parseInt(fieldNameArray[2]));
               }
            }
         }
      });
      return panel;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.CellEditor#getCellEditorValue()
    */
   public Object getCellEditorValue()
   {
      // Returns null both before any editor has been created and when the newest field is empty;
      // otherwise the raw text.
      if (uomField == null)
      {
         return null;
      }
      String uomFieldText = uomField.getText();
      if (StringUtil.isNullOrEmpty(uomFieldText))
      {
         return null;
      }
      else
      {
         return uomFieldText;
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.CellEditor#stopCellEditing()
    */
   public boolean stopCellEditing()
   {
      // Always lets editing stop without notifying anyone; changes reach listeners only through
      // fireChangeEvent.
      return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
    */
   public boolean isCellEditable(EventObject anEvent)
   {
      // Any event, including a single click, starts editing.
      return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
    */
   public boolean shouldSelectCell(EventObject anEvent)
   {
      return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
    */
   public void addCellEditorListener(CellEditorListener l)
   {
      // The list is recreated if setListeners stored null.
      if (this.listeners == null)
      {
         this.listeners = new ArrayList();
      }
      // Only one listener is ever kept: once one is registered, later ones, even different ones,
      // are ignored until it is removed.
      if (this.listeners.size() == 0 && !this.listeners.contains(l))
      {
         this.listeners.add(l);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
    */
   public void removeCellEditorListener(CellEditorListener l)
   {
      if (this.listeners == null)
      {
         this.listeners = new ArrayList();
      }
      if (this.listeners.contains(l))
      {
         this.listeners.remove(l);
      }
   }

   /* (non-Javadoc)
    * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
    */
   public void propertyChange(PropertyChangeEvent event)
   {
      // The new name, e.g. "lb:2:5", is split into UOM, column and row; a null or empty new value,
      // or one with fewer than three parts, is ignored.
      String textFieldName = (String)event.getNewValue();
      if (!StringUtil.isNullOrEmpty(textFieldName))
      {
         String fieldNameArray[] = textFieldName.split(FIELD_NAME_SEPERATOR);
         if(fieldNameArray.length > 2)
         {
            fireChangeEvent(fieldNameArray[0],Integer.parseInt(fieldNameArray[1]),Integer.parseInt(fieldNameArray[2]));
         }
      }
   }
   /**
    * Notifies the listeners that the UOM of the given cell has changed
    * 
    * @param uomText the selected UOM
    * @param column the cell column
    * @param row the cell row
    */
   private void fireChangeEvent(String uomText,int column,int row)
   {
      // The UOMInfo carries table, cell and UOM as the event source, so a listener can read the
      // change from ChangeEvent.getSource().
      UOMInfo uomInfo = new UOMInfo();
      uomInfo.setParentTable(this.parentTable);
      uomInfo.setColumn(column);
      uomInfo.setRow(row);
      uomInfo.setSelectUOM(uomText);
      // Iterates over a copy so a listener may remove itself inside editingStopped without
      // disturbing the loop.
      Iterator i = new ArrayList(this.listeners).iterator();
      CellEditorListener l;
      while (i.hasNext())
      {
         l = (CellEditorListener)i.next();
         ChangeEvent ce = new ChangeEvent(uomInfo);
         l.editingStopped(ce);
      }
   }

   /**
    * getParentTable
    * 
    * @return the parentTable
    */
   public JTable getParentTable()
   {
      return parentTable;
   }

   /**
    *  setParentTable
    *           
    * @param parentTable the parentTable to set
    */
   public void setParentTable(JTable parentTable)
   {
      this.parentTable = parentTable;
   }

   /**
    * 
    * getCurrentRow
    */
   public int getCurrentRow()
   {
      return currentRow;
   }

   /**
    *  setCurrentRow
    *          
    * @param currentRow the currentRow to set
    */
   public void setCurrentRow(int currentRow)
   {
      this.currentRow = currentRow;
   }

   /**
    * 
    * @return the currentColumn
    */
   public int getCurrentColumn()
   {
      return currentColumn;
   }

   /**
    *  setCurrentColumn
    *          
    * @param currentColumn the currentColumn to set
    */
   public void setCurrentColumn(int currentColumn)
   {
      this.currentColumn = currentColumn;
   }

   /**
    * 
    * getListeners
    *           
    * @return the listeners
    */
   public ArrayList getListeners()
   {
      // Returns the live list, not a copy, so callers changing it change who is notified.
      return listeners;
   }

   /**
    * 
    * setListeners
    * @param listeners the listeners to set
    */
   public void setListeners(ArrayList listeners)
   {
      // Stores the list as given; a null list is replaced with an empty one by the next add or
      // remove call.
      this.listeners = listeners;
   }

}
