/*
 * Supplies shared Swing actions for tables: delete selected rows, delete a cell, clear the
 * selection, and move rows up or down. One instance of each is created in a static initializer,
 * and assignActions registers them in a table's ActionMap under their localized names. Each action
 * finds its table from the event source, so one instance serves every table it is registered on.
 * Behaviour branches on the table model's type: workbench models delete whole rows, while other
 * models only have cell values set to null.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IWorkbenchTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTransferHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.I5GridTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.IMoveableItemTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class WorkbenchTableActions {
    /**
     * Shared across all tables. Because they are created when the class loads, the localizer must
     * be ready before the class is first used.
     */
    private static AbstractAction clearAllSelectionsAction = null;
    private static DeleteRowAction deleteRowAction = null;
    private static DeleteAction deleteAction = null;
    private static MoveUpAction moveUpAction = null;
    private static MoveDownAction moveDownAction = null;

    static {
        // Each constructor reads its display name from the workbench localizer, and that name
        // becomes the ActionMap key.
        clearAllSelectionsAction = new ClearAllAction();
        deleteRowAction = new DeleteRowAction();
        deleteAction = new DeleteAction();
        moveUpAction = new MoveUpAction();
        moveDownAction = new MoveDownAction();
    }

    /**
     * Returns the shared instance, so callers can reuse it, for example in a menu, and act on
     * whichever table fires it.
     */
    public static AbstractAction getDeleteRowAction() {
        return deleteRowAction;
    }

    /**
     * Transfer-handler actions are registered first. The ActionMap keys are the localized names,
     * so an existing entry with the same text is replaced. The table's InputMap is not changed
     * here.
     */
    public static void assignActions(final JTable table) {
        WorkbenchTransferHandler.assignActions(table);
        ActionMap m = table.getActionMap();
        m.put(deleteRowAction.getValue(Action.NAME), deleteRowAction);
        m.put(clearAllSelectionsAction.getValue(Action.NAME), clearAllSelectionsAction);
        m.put(deleteAction.getValue(Action.NAME), deleteAction);
        // The move actions are added only when the model can reorder rows; otherwise they are not
        // registered at all.
        if (table.getModel() instanceof IMoveableItemTableModel) {
            m.put(moveUpAction.getValue(Action.NAME), moveUpAction);
            m.put(moveDownAction.getValue(Action.NAME), moveDownAction);
        }
    }

    @SuppressWarnings("serial")
    private static final class DeleteRowAction extends AbstractAction {
        public DeleteRowAction() {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW"));
        }

        /**
         * A workbench model deletes all selected rows in one call. Any other model keeps its rows
         * and gets null in every cell of them. Example: selecting rows 1 and 3 of a 4-column table
         * gives 8 setValueAt(null) calls.
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src != null && src instanceof JTable) {
                JTable table = (JTable) src;
                int selectedRowIdxs[] = table.getSelectedRows();
                if (table.getModel() instanceof IWorkbenchTableModel) {
                    ((IWorkbenchTableModel) table.getModel()).deleteRows(selectedRowIdxs);
                } else {
                    for (int l = 0, m = selectedRowIdxs.length; l < m; l++) {
                        for (int i = 0, n = table.getColumnCount(); i < n; i++) {
                            table.setValueAt(null, selectedRowIdxs[l], i);
                        }
                    }
                }
                // The table is invalidated, repainted and revalidated so that removed rows or
                // cleared cells are redrawn.
                table.invalidate();
                table.repaint();
                table.validate();
            }
        }
    }

    @SuppressWarnings("serial")
    private static final class DeleteAction extends AbstractAction {
        public DeleteAction() {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XMIT_DELETE"));
        }

        /**
         * This acts only on the lead selection. A grid model deletes that single row through
         * deleteRows with a one-element array. Other models clear just the selected cell.
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src != null && src instanceof JTable) {
                JTable table = (JTable) src;
                int selectedRow = table.getSelectedRow();
                int selectedColumn = table.getSelectedColumn();
                if (table.getModel() instanceof I5GridTableModel) {
                    int selectedRowIdxs[] = new int[1];
                    selectedRowIdxs[0] = selectedRow;
                    ((IWorkbenchTableModel) table.getModel()).deleteRows(selectedRowIdxs);
                } else {
                    table.setValueAt(null, selectedRow, selectedColumn);
                }
                table.invalidate();
                table.repaint();
                table.validate();
            }
        }
    }

    @SuppressWarnings("serial")
    private static final class ClearAllAction extends AbstractAction {
        public ClearAllAction() {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_CLEAR_ALL_SELECTION"));
        }

        /**
         * This only clears the table's selection; the model's data is not changed.
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src != null && src instanceof JTable) {
                ((JTable) src).clearSelection();
            }
        }
    }

    @SuppressWarnings("serial")
    private static final class MoveUpAction extends AbstractAction {
        public MoveUpAction() {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
        }

        /**
         * The selected row indices go to the model, which decides how to reorder. The table's
         * selection is not adjusted here.
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src != null && src instanceof JTable) {
                JTable table = (JTable) src;
                int[] selectedRows = table.getSelectedRows();
                TableModel model = table.getModel();
                if (model instanceof IMoveableItemTableModel) {
                    ((IMoveableItemTableModel) model).moveUp(selectedRows);
                }
            }
        }
    }

    @SuppressWarnings("serial")
    private static final class MoveDownAction extends AbstractAction {
        public MoveDownAction() {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
        }

        /**
         * This mirrors the move-up action, calling moveDown on a model that supports reordering
         * and doing nothing otherwise.
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src != null && src instanceof JTable) {
                JTable table = (JTable) src;
                int[] selectedRows = table.getSelectedRows();
                TableModel model = table.getModel();
                if (model instanceof IMoveableItemTableModel) {
                    ((IMoveableItemTableModel) model).moveDown(selectedRows);
                }
            }
        }
    }
}
