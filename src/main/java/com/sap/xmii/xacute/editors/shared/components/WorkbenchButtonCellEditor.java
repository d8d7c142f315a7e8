/*
 * A table cell editor that uses the ColorButton stored as the cell's value as its editing
 * component. Each time editing starts, it adds a focus listener to that button. When the button
 * loses focus, the listener writes its value into the cell the table is currently editing.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchColorTable;
import com.sap.xmii.applet.common.ColorButton;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class WorkbenchButtonCellEditor extends DefaultCellEditor {
   private ColorButton colorButton = null;
   private static final long serialVersionUID = 1L;
   public WorkbenchButtonCellEditor(JTextField textField, final WorkbenchColorTable table) {
      super(textField);
      colorButton = new ColorButton(textField, true, true);
   }
   
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	  // The cell value itself becomes the editor, so any other type fails the cast. The button
	  // built in the constructor is replaced here.
	  ColorButton cb = (ColorButton)value;
	  colorButton = cb;
      colorButton.addFocusListener(new FocusListener(){

		public void focusGained(FocusEvent e) {
		
		}
		public void focusLost(FocusEvent e) {

			// The value is committed only while the table is still editing and the editing row and
			// column lie inside the table.
			if (table != null && table.isEditing()) {
				int rowNum = table.getEditingRow();
				int columnNum = table.getEditingColumn();
				if (rowNum > -1 && rowNum < table.getRowCount() && columnNum > -1 && columnNum < table.getColumnCount()) {
					if(columnNum == 2){
						ColorButton editValue = (ColorButton) e.getSource();
						table.setValueAt(editValue, rowNum, columnNum);
					}else{
						JNumericTextField editValue = (JNumericTextField) e.getSource();
						table.setValueAt(editValue.getDouble(), rowNum, columnNum);
					}
				}
			}
		
		}});
	return this.colorButton;
   }
   
   /**
    * Returns the button last handed out by getTableCellEditorComponent, or the constructor's
    * button before any edit.
    */
   public Object getCellEditorValue() {
      return colorButton;
   }

}
