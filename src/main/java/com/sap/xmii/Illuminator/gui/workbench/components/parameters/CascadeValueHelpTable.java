package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table of the parameters passed to a cascading value help. Its rows are fixed, so the table
 * takes no general changes (setAllowChange(false)), but a value dropped on a cell the model lets
 * edit, the Value column, is still taken.
 */
public class CascadeValueHelpTable extends WorkbenchTable {

	private static final long serialVersionUID = 1L;

	public CascadeValueHelpTable(TableModel model) {
		super(model);
	}

	public CascadeValueHelpTable(TableModel model, TableColumnModel colModel, boolean hasRowHeader) {
		super(model, colModel, hasRowHeader);
	}

	/**
	 * Writes a dropped text into the editable cell under the drop point; other drops are refused.
	 */
	public void drop(DropTargetDropEvent dtde) {
		Point dropPoint = dtde.getLocation();
		int targetRow = rowAtPoint(dropPoint);
		int targetColumn = columnAtPoint(dropPoint);
		if (targetRow < 0 || targetColumn < 0) {
			dtde.rejectDrop();
			return;
		}
		if (hasRowHeader()) {
			// The row header is model column 0, which this view does not show.
			++targetColumn;
		}
		if (!getModel().isCellEditable(targetRow, targetColumn)
				|| !dtde.getTransferable().isDataFlavorSupported(DataFlavor.stringFlavor)) {
			dtde.rejectDrop();
			return;
		}
		try {
			dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			String dropValue = (String) dtde.getTransferable().getTransferData(DataFlavor.stringFlavor);
			getModel().setValueAt(dropValue, targetRow, targetColumn);
			dtde.dropComplete(true);
			repaint();
		} catch (Exception e) {
			ConsoleLogger.error(e);
			dtde.dropComplete(false);
		}
	}
}
