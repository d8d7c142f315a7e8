/*
 * Builds a spoken description of the selected table cell after keyboard navigation and sets it as
 * the accessible name of that cell's renderer component. On a matching key release it reads the
 * selected row and column and formats a localized message from the one-based row, the column
 * number joined to the column name, and the cell value. It then appends localized hints when the
 * value is a ClassificationInfo and when the bottom-right cell is selected.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A KeyListener which updates the accessible name of the selected table cell
 * when a navigation key is released.
 */
public class IntegrateWizardsKeyModel implements KeyListener {

	/**
	 * Set once by the constructor and read on every matching key release, so it must be non-null
	 * before any key is released.
	 */
	JTable parameterTable = null;

	public IntegrateWizardsKeyModel(JTable param_table) {
		parameterTable = param_table;
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_TAB
				|| e.getKeyCode() == 25
				|| e.getKeyCode() == KeyEvent.VK_LEFT
				|| e.getKeyCode() == KeyEvent.VK_UP
				|| e.getKeyCode() == KeyEvent.VK_RIGHT
				|| e.getKeyCode() == KeyEvent.VK_DOWN) {
			for (int i = 0; i < parameterTable.getColumnCount(); i++) {
				int col = parameterTable.getSelectedColumn();
				int row = parameterTable.getSelectedRow();
				// getSelectedRow and getSelectedColumn return -1 when nothing is selected;
				// skipping that case keeps the renderer from being asked for a cell that does not
				// exist.
				if (row != -1 && col != -1) {
					TableCellRenderer tcr = parameterTable.getCellRenderer(row,
							col);
					Object obj = parameterTable.getValueAt(row, col);
					// Positions are one-based, and the column number is joined to its name by
					// string concatenation: row index 2 and column index 0 named Name give the
					// arguments 3 and "1Name".
					String rowString = Workbench.getLocalizer().getMessage(
							"TABLE_GUI_ROW_DATA",
							new Object[] {
									(parameterTable.getSelectedRow() + 1),
									(parameterTable.getSelectedColumn() + 1)
											+ parameterTable
													.getColumnName(col), obj });
					if (obj instanceof ClassificationInfo) {
						rowString += Workbench.getLocalizer().getMessage(
								"ARROWS_OPEN_CLOSE");
					}
					// True only on the bottom-right cell: in a 10 by 5 table, row index 9 and
					// column index 4.
					if (parameterTable.getSelectedColumn() + 1 == parameterTable
							.getColumnCount()
							&& parameterTable.getSelectedRow() + 1 == parameterTable
									.getRowCount()) {
						rowString += Workbench.getLocalizer().getMessage(
								"TABLE_END_REACHED",
								new Object[] {});
					}
					// The renderer component is requested as selected and focused, and the text is
					// set on its accessible context.
					tcr.getTableCellRendererComponent(parameterTable, obj,
							true, true, row, col).getAccessibleContext()
							.setAccessibleName(rowString);
				}
			}
		}
	}

	public void keyTyped(KeyEvent e) {
	}
}
