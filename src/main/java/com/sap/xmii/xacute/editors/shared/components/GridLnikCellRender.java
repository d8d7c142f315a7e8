package com.sap.xmii.xacute.editors.shared.components;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a table cell that holds a GridLinkIconButton, the counterpart of GridLinkCellEditor.
 * The button shows the edited icon when its link is set. A cell without a button shows a button
 * for the link given to the constructor.
 */
public class GridLnikCellRender implements TableCellRenderer {

	private GridLinkIconButton emptyButton;

	public GridLnikCellRender(final String link) {
		emptyButton = new GridLinkIconButton(link);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (value instanceof GridLinkIconButton) {
			GridLinkIconButton button = (GridLinkIconButton) value;
			button.updateIcon(button.getLink());
			return button;
		}
		return emptyButton;
	}
}
