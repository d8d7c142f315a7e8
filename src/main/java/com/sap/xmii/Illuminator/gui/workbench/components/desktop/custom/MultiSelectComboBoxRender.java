/*
 * Turns the cell value into text before the default renderer draws it: an aggregation info gives
 * its stored value, a label its text, anything else its string form, and null an empty cell.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the aggregation column: the chosen aggregations as the "|"-joined text that
 * MultiSelectComboBox shows, such as "MIN|MAX".
 */
public class MultiSelectComboBoxRender extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		String text;
		if (value instanceof MultiSelectAggregationInfo)
		{
			text = ((MultiSelectAggregationInfo) value).getValue();
		}
		else if (value instanceof JLabel)
		{
			text = ((JLabel) value).getText();
		}
		else
		{
			text = (value == null) ? "" : String.valueOf(value);
		}
		// Passing plain text keeps the default renderer from showing the object's own toString.
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
