package com.sap.xmii.common.ui;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Combo box renderer that gives each entry its own tooltip. The tooltips are paired with the
 * entries by position: the tooltip at index i belongs to the item at index i. Entries without a
 * tooltip (and the closed combo box itself, index -1) show none.
 */
public class ComboboxToolTipRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private List<String> tooltips = null;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String tip = null;
		if (tooltips != null && index > -1 && index < tooltips.size()) {
			tip = tooltips.get(index);
		}
		setToolTipText(tip);
		return comp;
	}

	public void setTooltips(List<String> tooltips) {
		this.tooltips = tooltips;
	}
}
