/*
 * Renders each cell of a color-context table as a newly built component: a color button in column
 * 0, an icon button in column 1 and a text field with the match value text everywhere else. Each
 * component is then shaded using the sizes of the backing ColorContextTableModel and the cell's
 * selection state. The TableModelListener callback does nothing.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.common.ColorButton;
import com.sap.xmii.applet.common.IconButton;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

public class IconContextRenderer implements TableCellRenderer, TableModelListener {

	private List colorButtons = new ArrayList();

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		Component thiscomp = null;

		if (column == 0) {
			ColorButton button = null;

			// A new button is built on every call, so no component is shared between cells.
			button = new ColorButton(HostConnection.isAccessible());

			if (value instanceof Color) {
				button.setColor((Color) value);
			} else {
				// Any non-Color value, including null, shows as black.
				button.setColor("black");
			}

			thiscomp = button;
		} else if (column == 1) {
			IconButton button = null;

			// The cast needs the column 1 value to be a String or null; any other type throws
			// ClassCastException.
			button =
				new IconButton(HostConnection.isAccessible(), (String) value);

			thiscomp = button;
		} else {
			String strVal = "";

			if (value instanceof MatchValue) {
				strVal = ((MatchValue) value).toString();
			} else {
				strVal = WorkbenchUtils.getStringForObject(value);
			}

			thiscomp = new WorkbenchTextField(strVal);
		}

		// The table's model must be a ColorContextTableModel, or this cast throws.
		ColorContextTableModel model = (ColorContextTableModel) table.getModel();

		// Cells whose row passes the color count, or whose match-column index passes the column
		// count, get light gray for both background and foreground.
		if (row > model.getColors().size()
			|| column - 1 > model.getColumns().size()) {
			thiscomp.setBackground(Color.LIGHT_GRAY);
			thiscomp.setForeground(Color.LIGHT_GRAY);
		}

		// The highlight color is applied only when the cell is both selected and focused.
		if (isSelected && hasFocus)
			thiscomp.setBackground(
				LHUtilFunctions.colorFromString("#84B2D5"));

		return thiscomp;
	}

	public void tableChanged(TableModelEvent e) {
	}
}
