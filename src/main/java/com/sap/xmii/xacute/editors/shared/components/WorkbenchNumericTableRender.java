package com.sap.xmii.xacute.editors.shared.components;

import com.sap.lhcommon.common.LHUtilFunctions;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class WorkbenchNumericTableRender extends JNumericTextField implements
		TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/* a simple constructor */
	public WorkbenchNumericTableRender(int num) {
		super(num);
		
		
	}

	/**
	 * One text field is reused for every cell, so each call must set colors and text again to
	 * avoid carrying over state.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// get the background and foreground colors
		Color foreground = Color.BLACK;
		Color background;
		// Disabled tables are drawn grey, selected cells yellow, others white; text is always
		// black.
		if (!table.isEnabled()) {
			background = LHUtilFunctions.colorFromString("#CCCCCC");
		} else if (isSelected) {
			background = Color.YELLOW;
		} else {
	        background = Color.WHITE;

		}
		// set the foreground and background of this text field
		setForeground(foreground);
		setBackground(background);
		// Null shows as empty text; other values use toString without number formatting.
		setText(value == null ? "" : value.toString());
		// return this text field, which does the actual displaying
		return this;
	}
	

}
