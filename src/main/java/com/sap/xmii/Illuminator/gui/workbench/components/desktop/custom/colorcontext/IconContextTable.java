/*
 * Shows context rules with icon cells: one renderer draws Object and ImageIcon cells, and an icon
 * button editor edits ImageIcon cells. When that editor stops, its listener writes the chosen icon
 * path back through the edited cell's own table. A column-model listener sets each added column's
 * preferred width from its model index and the first row's value. Drops on the table are read as
 * objects or text and passed cell by cell to the shared drop action. Column moves and margin
 * changes stop any active edit before the superclass handles them.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ColorContextPanel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.common.IconButtonCellEditor;
import com.sap.xmii.applet.common.IconInfo;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.ImageIcon;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class IconContextTable extends ColorContextTable {
	/**
	 * Creates the table with icon rendering and editing support.
	 *
	 * @param panel
	 */
	public IconContextTable(ColorContextPanel panel) {
		super(panel);

		IconContextRenderer renderer = new IconContextRenderer();

		this.setDefaultRenderer(Object.class, renderer);
		this.setDefaultRenderer(ImageIcon.class, renderer);

		CellEditorListener listenerIconCell = new CellEditorListener() {
			public void editingCanceled(ChangeEvent e) {
			}

			public void editingStopped(ChangeEvent e) {
				// The event source carries the row, column and parent table of the edited cell, so
				// the icon path is stored as a plain value at that exact position.
				IconInfo ci = (IconInfo) e.getSource();

				if (ci != null) {
					ci.getParentTable().setValueAt(
						ci.getIconPath(),
						ci.getRow(),
						ci.getColumn());
				}
			}
		};

		IconButtonCellEditor iconEditor = new IconButtonCellEditor();

		iconEditor.addCellEditorListener(listenerIconCell);

		setDefaultEditor(ImageIcon.class, iconEditor);

		TableColumnModelListener tcm = new TableColumnModelListener() {
			public void columnAdded(TableColumnModelEvent e) {
				TableColumnModel cModel = (TableColumnModel) e.getSource();

				// The target index is checked against the current column count first, so a stale
				// event cannot reach past the end of the column model.
				if (cModel.getColumnCount() > e.getToIndex()) {
					TableColumn tc = cModel.getColumn(e.getToIndex());

					if (tc.getModelIndex() == 0) {
						tc.setPreferredWidth(30);
					} else if (tc.getModelIndex() == 1) {
						tc.setPreferredWidth(100);
					} else {
						// Columns past model index 1 are sized from row 0: a MatchValue of match
						// type 0 gets 200, any other MatchValue 110, and any other value 120.
						Object val =
							getModel().getValueAt(0, tc.getModelIndex());

						if (val != null && val instanceof MatchValue) {
							MatchValue mval = (MatchValue) val;

							if (mval.getMatchType() == 0) {
								tc.setPreferredWidth(200);
							} else {
								tc.setPreferredWidth(110);
							}
						} else {
							tc.setPreferredWidth(120);
						}
					}
				}
			}

			public void columnMarginChanged(ChangeEvent e) {
			}

			public void columnMoved(TableColumnModelEvent e) {
			}

			// The event's target index is read here as well, so whichever column now sits at that
			// position is resized by the same rules as an added one.
			public void columnRemoved(TableColumnModelEvent e) {
				TableColumnModel cModel = (TableColumnModel) e.getSource();

				if (cModel.getColumnCount() > e.getToIndex()) {
					TableColumn tc = cModel.getColumn(e.getToIndex());

					if (tc.getModelIndex() == 0) {
						tc.setPreferredWidth(30);
					} else if (tc.getModelIndex() == 1) {
						tc.setPreferredWidth(100);
					} else {
						Object val =
							getModel().getValueAt(0, tc.getModelIndex());

						if (val != null && val instanceof MatchValue) {
							MatchValue mval = (MatchValue) val;

							if (mval.getMatchType() == 0) {
								tc.setPreferredWidth(200);
							} else {
								tc.setPreferredWidth(110);
							}
						} else {
							tc.setPreferredWidth(120);
						}
					}
				}
			}

			public void columnSelectionChanged(ListSelectionEvent e) {
			}
		};

		this.getColumnModel().addColumnModelListener(tcm);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * Method to handle drop events
	 */
	public void drop(DropTargetDropEvent dtde) {
		Transferable transfer = dtde.getTransferable();
		Object[] droppedValues = null;

		// Get the transfer data

		try {
			// The drop is accepted before the data is read. If reading throws, the error is logged
			// and droppedValues stays null, so dropComplete reports failure.
			dtde.acceptDrop(dtde.getDropAction());

			// Array data is preferred; plain text is wrapped in a one-element array so both kinds
			// go through the same loop below.
			if (transfer.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
				droppedValues =
					(Object[]) transfer.getTransferData(
						ObjectTransferable.ArrayFlavor);
			} else if (
				transfer.isDataFlavorSupported(DataFlavor.stringFlavor))
				droppedValues =
					new Object[] {
						transfer.getTransferData(
							DataFlavor.stringFlavor)};
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
		}

		if (droppedValues != null) {
			Point dropPoint = dtde.getLocation();
			int droppedColumn = this.columnAtPoint(dropPoint);
			int droppedRow = this.rowAtPoint(dropPoint);

			// Every dropped value goes to the same row and column, so a drop of three items calls
			// performDrop three times on one cell.
			for (int i = 0, n = droppedValues.length; i < n; i++) {
				ColorContextTableAction.performDrop(
					this,
					droppedRow,
					droppedColumn,
					WorkbenchUtils.getStringForObject(droppedValues[i]));
			}
		}

		// Success is reported whenever data was read, even when the array is empty.
		dtde.dropComplete(droppedValues != null);
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void columnMoved(TableColumnModelEvent e) {
		// Stopping the edit first commits the editor's value before the column layout shifts under
		// it.
		if (isEditing()) {
			cellEditor.stopCellEditing();
		}

		super.columnMoved(e);
	}

	public void columnMarginChanged(ChangeEvent e) {
		if (isEditing()) {
			cellEditor.stopCellEditing();
		}

		super.columnMarginChanged(e);
	}
}
