package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders one model column of a table as plain text: HTML rendering is switched off, so a name or
 * value that starts with "&lt;html&gt;" is shown as typed. The text is the cell of the model column
 * given to the constructor, so it stays right when the table's columns are reordered or sorted;
 * a null cell shows as empty.
 */
public class NoHTMLTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final int modelColumn;

	public NoHTMLTableCellRenderer(int modelColumn) {
		this.modelColumn = modelColumn;
		putClientProperty("html.disable", Boolean.TRUE);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Object cell = value;
		if (table != null && row > -1 && modelColumn > -1 && modelColumn < table.getModel().getColumnCount()) {
			cell = table.getModel().getValueAt(table.convertRowIndexToModel(row), modelColumn);
		}
		super.getTableCellRendererComponent(table, cell, isSelected, hasFocus, row, column);
		putClientProperty("html.disable", Boolean.TRUE);
		return this;
	}
}
