package com.sap.xmii.kpi.gui;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the threshold table of a KPI: the first column names a band (green, yellow or red, as
 * localized labels) and is painted in the band's color; the From and To columns are drawn as
 * usual.
 */
public class KPITableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		Color band = column == 0 ? getBandColor(value) : null;
		if (band != null) {
			comp.setBackground(band);
			comp.setForeground(Color.BLACK);
		} else if (!isSelected) {
			comp.setBackground(table.getBackground());
			comp.setForeground(table.getForeground());
		}
		return comp;
	}

	/**
	 * The color of the band whose localized label is the value, or null.
	 */
	private static Color getBandColor(Object value) {
		if (value == null) {
			return null;
		}
		String label = value.toString();
		if (label.equals(Workbench.getLocalizer().getLabel("XLBL_GREEN"))) {
			return Color.GREEN;
		} else if (label.equals(Workbench.getLocalizer().getLabel("XLBL_YELLOW"))) {
			return Color.YELLOW;
		} else if (label.equals(Workbench.getLocalizer().getLabel("XLBL_RED"))) {
			return Color.RED;
		}
		return null;
	}
}
