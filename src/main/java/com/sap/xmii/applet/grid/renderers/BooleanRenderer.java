/*
 * Renders a table cell as a checkbox centered by default, checked according to the cell value. A
 * CellValue is unwrapped to its object value first. Boolean, String and Integer, Float, Double and
 * Long values are then turned into a boolean through ConversionUtil. Null, any other type, or a
 * failed conversion leaves the box unchecked. Colours follow the selection state and the border
 * follows focus; the same instance is returned for every cell, so each call must set every visual
 * property again.
 */
package com.sap.xmii.applet.grid.renderers;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.xmii.applet.grid.base.CellValue;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer for boolean types. This renderer interprets the cell value
 * and sets a checkbox based on the value type
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer, Alignable {

	/**
	 * One-pixel empty border for unfocused cells, so the checkbox keeps the same inset as when the
	 * focus highlight border is shown.
	 */
	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	private int defaultAlign = SwingConstants.CENTER;

	public BooleanRenderer() {
		super();
		setHorizontalAlignment(defaultAlign);
	}

	/**
	 * If the boolean value is trivially true, the checkbox will be checked
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		// Starts as false so that null, an unlisted type or a DataConversionException all render
		// as unchecked.
		Boolean v = Boolean.FALSE;

		if (value != null) {
			if (value instanceof CellValue)
				value = ((CellValue) value).getObjectValue();
			// A conversion failure is caught and ignored, which leaves v false.
			try {

				if (value instanceof Boolean)
					v = ((Boolean) value).booleanValue();
				else if (value instanceof String)
					v = ConversionUtil.stringToBoolean(value.toString());
				else if (value instanceof Integer)
					v = ConversionUtil.intToBoolean((Integer)value);
				else if (value instanceof Float)
					v = ConversionUtil.floatToBoolean((Float)value);
				else if (value instanceof Double)
					v = ConversionUtil.doubleToBoolean((Double)value);
				else if (value instanceof Long)
					v = ConversionUtil.longToBoolean((Long)value);
			} catch (DataConversionException e) {
			}
		}
		setSelected(v);
		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		} else {
			setBorder(noFocusBorder);
		}
		return this;
	}

	public void resetAlignment() {
		setHorizontalAlignment(defaultAlign);
	}

	/**
	 * Any JLabel constant is ignored and the center default is restored; only the string form
	 * below can move the box.
	 */
	public void setAlignment(int align) {
		//Ignore, always center
		resetAlignment();
	}

	public void setAlignment(String align) {
		if (align == null)
			return;
		else if (align.equalsIgnoreCase("R"))
			setHorizontalAlignment(SwingConstants.TRAILING);
		else if (align.equalsIgnoreCase("C"))
			setHorizontalAlignment(SwingConstants.CENTER);
		else if (align.equalsIgnoreCase("L"))
			setHorizontalAlignment(SwingConstants.LEADING);

	}

}
