/*
 * A Swing table for workbench parameters that takes string drops onto a cell, shows a right-click
 * cut/copy/paste/delete menu and keeps its accessible name and description current. The
 * constructors set the model, which re-applies WorkbenchTableActions, and then run init, which
 * wires the mouse, accessibility and selection listeners. The allowChange flag gates both drops
 * here and the delete items in WorkbenchTablePopupMenu. The allowCut, allowCopy and allowPaste
 * flags are read by the popup menu each time it is shown. The popup is one instance per table,
 * created with the field and reused for every right-click.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.gui.table.JTextFieldCellEditor;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchTableActions;
import com.sap.xmii.common.ui.AlternatingColorTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Acts as its own DropTargetListener through thisDropTarget, so the drop callbacks below are this
 * table's drop handling.
 */
public class WorkbenchTable extends AlternatingColorTable implements DropTargetListener {
    private boolean allowCut = true;
    private boolean allowCopy = true;
    private boolean allowPaste = true;
    protected boolean allowChange = true;
    private boolean hasRowHeader = false;

    /**
     * Field initializers run before any constructor body, so the drop target is registered with
     * copy as its default action before a model is set.
     */
    private DropTarget thisDropTarget = new DropTarget(this, DnDConstants.ACTION_COPY, this);
    private WorkbenchTablePopupMenu tableMenu = new WorkbenchTablePopupMenu();

    public WorkbenchTable() {
        init();
    }

    public WorkbenchTable(TableModel parameterTableModel) {
        super();
        setModel(parameterTableModel);
        init();
    }

    /**
     * The row-header flag must be stored before init runs, although drop only reads it later.
     */
    public WorkbenchTable(TableModel model, TableColumnModel colModel, boolean hasRowHeader) {
        super();
        setModel(model);
        setColumnModel(colModel);
        this.hasRowHeader = hasRowHeader;
        init();
    }

    /**
     * Runs once per constructor after the model is set, because the accessibility text it builds
     * reads the model's row and column counts.
     */
    private void init() {
        setSurrendersFocusOnKeystroke(true);
        setDefaultEditor(String.class, new JTextFieldCellEditor());
        setDragEnabled(true);
        addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent ev) {
                        // Popup triggers are checked on both press and release, since platforms
                        // differ on which event carries the trigger.
                        if (ev.isPopupTrigger()) {
                            maybeShowPopup(ev);
                        }

                    }

                    @Override
                    public void mouseReleased(MouseEvent ev) {
                        if (ev.isPopupTrigger()) {
                            maybeShowPopup(ev);
                        }
                    }

                    private void maybeShowPopup(MouseEvent e) {
                        // Takes focus first so the actions started from the menu apply to this
                        // table.
                        requestFocus();
                        if (e.isPopupTrigger()) {
                            tableMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                }
        );
        WorkbenchTableActions.assignActions(this);

        // Columns cannot be dragged to new places, so view and model column order stay the same.
        getTableHeader().setReorderingAllowed(false);

        // This is only the starting description; the property listener below rebuilds it on later
        // property changes.
        String message = Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[]{getModel().getColumnCount(), getModel().getRowCount()});
        getAccessibleContext().setAccessibleDescription(message);

        this.addPropertyChangeListener(new PropertyChangeListener() {

            // Kept across events, so the text of the last "labeledBy" label is reused when other
            // properties change.
            private String associatedLabelText = null;

            // Runs on every property change, not only "labeledBy", so each change recomputes the
            // name and description from the current model counts.
            public void propertyChange(PropertyChangeEvent evt) {
                Object obj = evt.getNewValue();
                if ((obj instanceof JLabel) && "labeledBy".equals(evt.getPropertyName())) {
                    JLabel associatedLabel = (JLabel) evt.getNewValue();
                    associatedLabelText = associatedLabel.getText();
                }
                // Replaces a null label text with "" so the name does not begin with the word
                // "null".
                if (StringUtil.isNullOrEmpty(associatedLabelText))
                    associatedLabelText = "";
                String message = Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[]{getModel().getColumnCount(), getModel().getRowCount()});
                getAccessibleContext().setAccessibleName(associatedLabelText + " " + message);
                getAccessibleContext().setAccessibleDescription(message);
            }
        });

        // One listener is shared by the row and column selection models, so moving the selection
        // along a row or down a column both update the spoken cell.
        AccessibleTableSelectionListener accListener = new AccessibleTableSelectionListener(this);
        this.getSelectionModel().addListSelectionListener(accListener);
        this.getColumnModel().getSelectionModel().addListSelectionListener(accListener);
    }

    public void setAllowChange(boolean val) {
        this.allowChange = val;
    }

    public boolean allowChange() {
        return this.allowChange;
    }

    /**
     * Stops any edit in progress before the column change goes on to JTable, so the edit is ended
     * before the geometry changes.
     */
    public void columnMoved(TableColumnModelEvent e) {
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

    /* Begin Impl. DropTargetListener */
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Puts the dropped string into the cell under the cursor and then selects that cell; it
     * refuses the drop when changes are off or the point is outside any cell.
     */
    public void drop(DropTargetDropEvent dtde) {
        if (!allowChange) {
            dtde.rejectDrop();
            return;
        }

        Point dropPoint = dtde.getLocation();
        int targetRow = rowAtPoint(dropPoint);
        int targetColumn = columnAtPoint(dropPoint);

        // rowAtPoint and columnAtPoint return -1 off the grid, so such drops are refused.
        if ((targetRow < 0) || (targetColumn < 0)) {
            dtde.rejectDrop();
            return;
        } else if (hasRowHeader) {
            // With a row header, the value goes one model column to the right of the view column;
            // for example, a drop on view column 2 writes model column 3.
            ++targetColumn;
        }

        ConsoleLogger.debug("Dropping On " + targetRow + ", " + targetColumn);

        Transferable transfer = dtde.getTransferable();
        try {
            String dropValue = null;
            // Only plain-string data is read; any other flavor leaves dropValue null and is
            // refused below.
            if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                dropValue = (String) transfer.getTransferData(DataFlavor.stringFlavor);
            }

            if (dropValue != null) {
                TableModel model = getModel();
                model.setValueAt(dropValue, targetRow, targetColumn);

                // The drop is accepted only after the model has taken the value.
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                dtde.dropComplete(true);

                // Lays out and repaints again so the new value shows at once.
                invalidate();
                repaint();
                validate();

                changeSelection(targetRow, targetColumn, false, false);
            } else {
                dtde.rejectDrop();
            }
        } catch (UnsupportedFlavorException e) {
            ConsoleLogger.error(e);
        } catch (IOException e) {
            ConsoleLogger.error(e);
        }
    }

    public void dragExit(DropTargetEvent dte) {
    }

    /* End Impl. DropTargetListener */

    public boolean hasRowHeader() {
        return hasRowHeader;
    }

    /**
     * Because setModel is overridden, the table actions are assigned again each time the model is
     * replaced, not only during init.
     */
    @Override
    public void setModel(TableModel dataModel) {
        super.setModel(dataModel);

        WorkbenchTableActions.assignActions(this);
    }

    /**
     * Gives the renderer component for the lead selected cell an accessible name built from the
     * column name and value, so a screen reader can announce the cell.
     */
    public static class AccessibleTableSelectionListener implements ListSelectionListener {

        JTable innerTable;

        public AccessibleTableSelectionListener(JTable table) {
            this.innerTable = table;
        }

        public void valueChanged(ListSelectionEvent e) {
            // Skips events sent while the selection is still being dragged, so the name is set
            // once the selection settles.
            if (e.getValueIsAdjusting())
                return;
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (innerTable.getRowCount() > 0 && !lsm.isSelectionEmpty())
                setAccessibleNameForSelectedCell(innerTable);
        }

        private void setAccessibleNameForSelectedCell(JTable table) {
            // The row comes from the lead index of the row selection model and the column from
            // getSelectedColumn, the lowest selected column.
            int selectedRow = table.getSelectionModel().getLeadSelectionIndex();
            int selectedCol = table.getSelectedColumn();
            if (selectedRow == -1 || selectedCol == -1 || selectedRow < 0 || selectedCol < 0)
                return;
            TableCellRenderer renderer = table.getCellRenderer(selectedRow, selectedCol);
            Object selectedCellValue = table.getValueAt(selectedRow, selectedCol);
            // A null column name becomes a single space in the spoken text.
            String selectedColName = table.getColumnName(selectedCol) == null ? " " : table.getColumnName(selectedCol).toString();

            if (renderer instanceof DefaultTableCellRenderer) {
                // A null value is replaced by a space, so an empty cell in column "Name" is
                // announced as "Column Name Name Value  ".
                if (selectedCellValue == null)
                    selectedCellValue = " ";
                Component comp = renderer.getTableCellRendererComponent(table, selectedCellValue, true, true, selectedRow, selectedCol);
                comp.getAccessibleContext().setAccessibleName("Column Name " + selectedColName + " Value " + selectedCellValue);
            } else {
                if (selectedCellValue == null)
                    selectedCellValue = " ";
                Component comp = renderer.getTableCellRendererComponent(table, selectedCellValue, true, true, selectedRow, selectedCol);
                comp.getAccessibleContext().setAccessibleName("Column Name " + selectedColName + " Value " + selectedCellValue);
            }
        }
    }

    /**
     * Shows or hides both delete items and their separator together; the popup still hides the
     * delete items whenever changes are not allowed.
     */
    public void setDeleteItemsVisible(boolean val) {
        tableMenu.setShowDeleteItem(val);
        tableMenu.setShowDeleteRowItem(val);
        tableMenu.setShowDeleteSeparator(val);
    }

    public boolean isAllowCut() {
        return allowCut;
    }

    public void setAllowCut(boolean allowCut) {
        this.allowCut = allowCut;
    }

    public boolean isAllowCopy() {
        return allowCopy;
    }

    public void setAllowCopy(boolean allowCopy) {
        this.allowCopy = allowCopy;
    }

    public boolean isAllowPaste() {
        return allowPaste;
    }

    public void setAllowPaste(boolean allowPaste) {
        this.allowPaste = allowPaste;
    }
}
