/*
 * Context menu for WorkbenchTable cells with cut, copy, paste, clear-selection, delete, delete-row
 * and move up/down entries, all wired to TransferActionListener.getInstance(). The constructor
 * builds the items once, in a fixed order. Before the menu appears, show adapts each item's
 * visibility to the invoking table's permissions and model, and moves the table selection to the
 * clicked cell. The setShow methods let the owner hide the delete entries and their separator.
 * show can hide delete entries further but never shows them again.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.TransferActionListener;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.CutCopyPasteMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.IMoveableItemTableModel;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class WorkbenchTablePopupMenu extends JPopupMenu {
    /**
     * Supplies the cut, copy and paste items, built from the same
     * TransferActionListener.getInstance() call the constructor uses for the other entries.
     */
    private CutCopyPasteMenuCreator menuCreator = new CutCopyPasteMenuCreator(TransferActionListener.getInstance());
    private JMenuItem cutItem = null;
    private JMenuItem copyItem = null;
    private JMenuItem pasteItem = null;
    private JSeparator ccpSeparator = new JSeparator();
    private JMenuItem clearAllSelectionItem = null;
    private JMenuItem deleteItem = null;
    private JMenuItem deleteRowItem = null;
    private JSeparator deleteSeparator = new JSeparator();
    private JMenuItem moveUpRowItem = null;
    private JMenuItem moveDownRowItem = null;

    /**
     * Cell under the pointer at the last show call; stays -1 when the point falls outside any row
     * or column, as JTable.rowAtPoint and columnAtPoint report.
     */
    private int selectedRow = -1;
    private int selectedColumn = -1;

    public WorkbenchTablePopupMenu() {
        cutItem = menuCreator.getCutItem();
        copyItem = menuCreator.getCopyItem();
        pasteItem = menuCreator.getPasteItem();

        this.add(cutItem);
        this.add(copyItem);
        this.add(pasteItem);
        this.add(ccpSeparator);

        ActionListener alListener = TransferActionListener.getInstance();
        clearAllSelectionItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_CLEAR_ALL_SELECTION"));
        clearAllSelectionItem.addActionListener(alListener);
        this.add(clearAllSelectionItem);

        deleteItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_DELETE"));
        deleteItem.addActionListener(alListener);
        this.add(deleteItem);

        this.add(deleteSeparator);

        deleteRowItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW"));
        deleteRowItem.addActionListener(alListener);
        this.add(deleteRowItem);

        moveUpRowItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
        moveUpRowItem.addActionListener(alListener);
        this.add(moveUpRowItem);

        moveDownRowItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
        moveDownRowItem.addActionListener(alListener);
        this.add(moveDownRowItem);
    }

    public void show(Component invoker, int x, int y) {
        if (invoker instanceof WorkbenchTable) {
            Point pt = new Point(x, y);

            WorkbenchTable table = (WorkbenchTable) invoker;
            TableModel model = table.getModel();

            selectedRow = table.rowAtPoint(pt);
            selectedColumn = table.columnAtPoint(pt);

            // The current visibility is ANDed in, so these entries only narrow here. Once hidden
            // by a setShow call or by a table that disallows change, they stay hidden on later
            // shows until setShowDeleteItem or setShowDeleteRowItem turns them back on.
            deleteItem.setVisible(table.allowChange() && deleteItem.isVisible());
            deleteRowItem.setVisible(table.allowChange() && deleteRowItem.isVisible());

            // Move entries appear only when the model implements IMoveableItemTableModel.
            if (model instanceof IMoveableItemTableModel) {
                moveUpRowItem.setVisible(true);
                moveDownRowItem.setVisible(true);
            } else {
                moveUpRowItem.setVisible(false);
                moveDownRowItem.setVisible(false);
            }

            cutItem.setVisible(table.isAllowCut());
            copyItem.setVisible(table.isAllowCopy());
            pasteItem.setVisible(table.isAllowPaste());

            // The separator follows the three clipboard items, so it is hidden when none of them
            // shows, to keep the menu from opening with a bare line.
            ccpSeparator.setVisible(cutItem.isVisible() || copyItem.isVisible() || pasteItem.isVisible());

            int[] prevSelRows = ((JTable) invoker).getSelectedRows();
            int[] prevSelCols = ((JTable) invoker).getSelectedColumns();

            // With nothing selected, the clicked cell becomes the selection. Otherwise rows and
            // columns are checked separately, and only a dimension that lacks the click is reset
            // to it. For example, with rows {2,3} and column {1} selected, a click at row 3,
            // column 4 keeps rows {2,3} and makes the columns {4}.
            if (selectedRow < 0 || selectedColumn < 0) {
                // Nothing under the pointer, so the selection is left as it is.
            } else if (prevSelRows.length == 0 && prevSelCols.length == 0) {
                ((JTable) invoker).setRowSelectionInterval(selectedRow, selectedRow);
                ((JTable) invoker).setColumnSelectionInterval(selectedColumn, selectedColumn);
            } else {
                boolean isInRowInterval = false;
                int prevRowCount = prevSelRows.length;
                for (int i = 0; i < prevRowCount; i++) {
                    if (prevSelRows[i] == selectedRow) {
                        isInRowInterval = true;
                    }
                }
                if (!isInRowInterval) {
                    ((JTable) invoker).setRowSelectionInterval(selectedRow, selectedRow);
                }

                boolean isInColInterval = false;
                int prevColCount = prevSelCols.length;
                for (int i = 0; i < prevColCount; i++) {
                    if (prevSelCols[i] == selectedColumn) {
                        isInColInterval = true;
                    }
                }
                if (!isInColInterval) {
                    ((JTable) invoker).setColumnSelectionInterval(selectedColumn, selectedColumn);
                }
            }
        }

        // Runs for every invoker; when the invoker is not a WorkbenchTable, the items keep
        // whatever visibility they had at the last show.
        GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());
        super.show(invoker, x, y);
    }

    public void setShowDeleteItem(boolean val) {
        deleteItem.setVisible(val);
    }

    public void setShowDeleteRowItem(boolean val) {
        deleteRowItem.setVisible(val);
    }

    public void setShowDeleteSeparator(boolean val) {
        deleteSeparator.setVisible(val);
    }
}
