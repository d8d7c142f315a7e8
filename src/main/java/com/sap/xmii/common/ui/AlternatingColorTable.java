package com.sap.xmii.common.ui;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.PICAnalysisTableCellRenderer;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchParametersTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable that renders it's rows in alternating colors, but maintains the
 * selection colors as the renderer works with it.
 */
public class AlternatingColorTable extends WorkbenchParametersTable {
	/**
	 * Compute the color of a given row, based upon whether or not the row
	 * value is even or odd.
	 * 
	 * @param row
	 *            The row number to compute the row color of.
	 */
	protected Color colorForRow(int row) {
		// Even rows take the table header's background and odd rows the look-and-feel table
		// background. For example, row 0 gets the header color and row 1 the table color.
		return (row % 2 == 0) ? this.getTableHeader().getBackground() : UIManager.getColor("Table.background");
	}

	/**
	 * Prepare the renderer for painting the cell: color the row, possibly
	 * diverting if the row was selected, and enable or disable check boxes.
	 */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row,
			int column) {
		// Colors are applied after the superclass renderer so they override whatever the renderer
		// set.
		Component c = super.prepareRenderer(renderer, row, column);
		if (c instanceof JCheckBox){
				((JCheckBox)c).setOpaque(true);
				// Column 0 of the model row decides whether the check box is enabled. A check box
				// is disabled only when that value is exactly "TimePeriod". The call throws if
				// column 0 holds null.
				if (this.getModel().getValueAt(row, 0).equals("TimePeriod")){
					((JCheckBox)c).setEnabled(false);
				}
				else
				{
					((JCheckBox)c).setEnabled(true);
				}
			}

		// If cell is NOT selected, then recolor the row, then return the
		// cell back to the LAF.
		if (!isCellSelected(row, column)) {
			c.setBackground(this.colorForRow(row));
			// The foreground is left untouched when the renderer is a PICAnalysisTableCellRenderer
			// with a foreground color, so its own coloring survives both the selected and the
			// unselected path.
			if(!isForeColorChangedByTagWithUOMTable(c))
			{
			c.setForeground(UIManager.getColor("Table.foreground"));
			}
		} else {
			// If it was in fact selected, then use the selection colors.
			c.setBackground(UIManager.getColor("Table.selectionBackground"));
			if(!isForeColorChangedByTagWithUOMTable(c))
			{
				c.setForeground(UIManager.getColor("Table.selectionForeground"));
			}
		}
		return c;
	}

	/**
	 * method checks if color has been changed by tag with UOM table
	 * @param c the rendered component
	 * @return true if the component is a PICAnalysisTableCellRenderer with a foreground color set
	 */

	private boolean isForeColorChangedByTagWithUOMTable(Component c)
	{
		// True only for a PICAnalysisTableCellRenderer whose foreground is non-null. Any other
		// component returns false.
		boolean changed = false;
		if (null != c && c instanceof PICAnalysisTableCellRenderer)
		{
			if (null != c.getForeground())
			{
				changed = true;
			}
		}
		return changed;
	}
}
