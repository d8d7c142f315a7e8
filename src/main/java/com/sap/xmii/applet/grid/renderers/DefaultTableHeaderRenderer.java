/*
 * Renders table column headers as labels whose colors and font follow the table's own header, and
 * whose alignment can be set by Swing constant or by a one-letter code. Each header value also
 * becomes its tooltip.
 */
package com.sap.xmii.applet.grid.renderers;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Renderer for the table headers
 *
 */
public class DefaultTableHeaderRenderer extends DefaultTableCellRenderer implements Alignable {
	
	/**
	 * Horizontal inset in pixels on each side, applied only inside the raised border.
	 */
	private final static int PADDING = 1;

	public DefaultTableHeaderRenderer(boolean raiseColumnHeaders){
		super();
		setHorizontalAlignment(CENTER);
		setHorizontalTextPosition(LEFT);
		setOpaque(false);
		
		// Without raised headers the label keeps the default renderer border and gets no padding.
		if (raiseColumnHeaders)
		setBorder(BorderFactory.createCompoundBorder(
			UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, PADDING, 0, PADDING)));
	}


	/**
	 * Returns LEFT, so resetAlignment does not restore the CENTER set in the constructor.
	 */
	protected int getDefaultHorizontalAlignment() {
		return SwingConstants.LEFT;
	}

	public void resetAlignment() {
		setHorizontalAlignment(getDefaultHorizontalAlignment());
	}

	public void setAlignment(int align) {
		setHorizontalAlignment(align);
	}

	/**
	 * Letters match in any case; null or any other code leaves the alignment unchanged.
	 */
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
	
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		// With no table, the previous value and colors are reused as they stand.
		if (table != null) {

			JTableHeader header = table.getTableHeader();

			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}
			setValue(value);
		}
		
		return this;
	}


	public void setValue(Object value) {
		super.setValue(value);

		setToolTipText((value == null) ? "" : value
				.toString());

	}

	
}
