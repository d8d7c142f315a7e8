package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shades every column except the second like the header, so only the second column reads as an
 * editable value.
 */
public class ColumnColorRenderer extends DefaultTableCellRenderer {
	public  Component getTableCellRendererComponent(JTable table,
													Object value,
													boolean isSelected,
													boolean cellHasFocus,
													int row,
													int column) {
		  // Fails with a NullPointerException if the model returns null for the cell.
		  setText(table.getModel().getValueAt(row, column ).toString());
		  // The selected state wins over column coloring; a selected cell in the second column
		  // takes the selection colors.
		  if (column  != 1 && ! isSelected) {
			// Unselected cells outside the second column use the header's background
			setBackground(table.getTableHeader().getBackground());
			setForeground(UIManager.getColor("Table.foreground"));
		  } else {
			// Selected cells use the selection colors, the second column a white background
			if (isSelected) {
				setBackground(UIManager.getColor("Table.selectionBackground"));
				setForeground(UIManager.getColor("Table.selectionForeground"));
			} else if (column == 1) {
				// The foreground is not reset here, so it keeps whatever the last rendered cell
				// set.
				setBackground(Color.white);
			}
		  }
		  return this;
	}
}
