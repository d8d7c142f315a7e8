/*
 * Edits numeric table cells through its own JNumericTextField, which accepts decimals, rather than
 * the field passed to the constructor. The field is loaded from the cell value, and its double is
 * returned as the edited value. A focus listener on it writes the value back into the
 * WorkbenchColorTable when focus leaves during an edit.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchColorTable;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

public class WorkbenchNumericCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * The setter replaces this field, but the focus listener stays on the one built in the
	 * constructor.
	 */
	private JNumericTextField renderNumberField = null;

	public JNumericTextField getRenderNumberField() {
		return renderNumberField;
	}
	public void setRenderNumberField(JNumericTextField renderNumberField) {
		this.renderNumberField = renderNumberField;
	}
	public WorkbenchNumericCellEditor(JNumericTextField textField,
			final WorkbenchColorTable table) {
		super(textField);
		renderNumberField = new JNumericTextField(3);
		renderNumberField.setAllowDecimals(true);
		renderNumberField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {

			}

			public void focusLost(FocusEvent e) {

				// Writes back only while the table is editing and the editing row and column lie
				// inside the table.
				if (table != null && table.isEditing()) {
					int rowNum = table.getEditingRow();
					int columnNum = table.getEditingColumn();
					if (rowNum > -1 && rowNum < table.getRowCount()
							&& columnNum > -1
							&& columnNum < table.getColumnCount()) {
						// Column 2 stores the event source component itself; other columns store
						// the field's double.
						if (columnNum == 2) {
							ColorButton editValue = (ColorButton) e
									.getSource();
							table.setValueAt(editValue, rowNum, columnNum);
						} else {
							JNumericTextField editValue = (JNumericTextField) e
									.getSource();
							table.setValueAt(editValue.getDouble(), rowNum,
									columnNum);
						}
					}
				}

			}
		});

	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// value must be non-null and parse as a double; an empty string sets the field to 0
		// (setAllowDecimals turns the null value into 0), not to the previous number.
		if (!StringUtil.isNullOrEmpty(value.toString())) {
			// Non-empty cell text is parsed as a double.
			renderNumberField.setValue(Double.parseDouble(value.toString()));
		} else {
			renderNumberField.setValue(null);
		}
		renderNumberField.setAllowDecimals(true);
		
		return renderNumberField;
	}

	public Object getCellEditorValue() {
		renderNumberField.setAllowDecimals(true);
		// The cell's new value is the field's double.
		return renderNumberField.getDouble();
	}
}
