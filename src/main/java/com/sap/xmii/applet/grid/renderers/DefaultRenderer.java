/*
 * Text cell renderer that shows a trimmed string for each cell, with "---" for null, and sets a
 * tooltip from the same text. getTableCellRendererComponent takes the string form of a CellValue
 * or of the plain value and passes it through setValue. It then lets DefaultTableCellRenderer
 * apply colours, the focus border and the value again. As a CellPropertyProvider it returns null
 * background, font and foreground for every cell and a padded border.
 */
package com.sap.xmii.applet.grid.renderers;

import com.sap.lhcommon.gui.table.CellPropertyProvider;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.grid.base.CellValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultRenderer extends DefaultTableCellRenderer implements
		Alignable, CellPropertyProvider {
	private static final int PADDING = 1;
	private Object renderedValue = null;

	protected int getDefaultHorizontalAlignment() {
		return SwingConstants.LEFT;
	}

	public void resetAlignment() {
		setHorizontalAlignment(getDefaultHorizontalAlignment());
	}

	public void setAlignment(int align) {
		setHorizontalAlignment(align);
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

	public void setValue(Object value) {

		String tt = null;
		if (value != null)
			tt = value.toString().trim();
		else
			tt = "---";

		// The label text is set before the long-text handling below, so only the tooltip receives
		// the reformatted text.
		super.setValue(tt);

		boolean hasFormatting = false;
		// Text over 80 characters, e.g. 120, is passed to StringUtil.enableMultiline with a CRLF
		// separator and the limits 80 and 100, and the result is wrapped in HTML PRE tags so the
		// tooltip renders as preformatted HTML; shorter text becomes a plain tooltip.
		if (tt.length() > 80) {
			tt = StringUtil.enableMultiline(tt, "\r\n", 80, 100);
			hasFormatting = true;
		}
		if (hasFormatting) {
			setToolTipText("<HTML><PRE>" + tt + "</PRE></HTML>");
		} else {
			setToolTipText(tt);
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		String sValue = null;
		if (value instanceof CellValue) {
			CellValue cv = (CellValue) value;
			sValue = cv.getStringValue();
		} else if (value != null) {
			sValue = value.toString();
		}
		setValue(sValue);

		// DefaultTableCellRenderer calls setValue again with sValue, so the trimming and tooltip
		// logic run a second time on the same string.
		return super.getTableCellRendererComponent(table, sValue, isSelected,
				hasFocus, row, column);
	}

	public Object getRenderedValue(Object value) {
		return value;
	}

	public Color getBackground(int row, int column) {
		return null;
	}

	public Border getBorder(int row, int column) {
		
		// Wraps whatever border the renderer currently has inside a one-pixel empty margin on the
		// left and right.
		return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, PADDING, 0, PADDING), getBorder());
		
	}

	public Font getFont(int row, int column) {
		return null;
	}

	public Color getForeground(int row, int column) {
		return null;
	}

}
