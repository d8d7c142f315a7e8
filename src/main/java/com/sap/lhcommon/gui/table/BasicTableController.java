package com.sap.lhcommon.gui.table;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A {@link TableController} for a table with a DefaultTableModel. Editing in progress is stopped before a
 * row is added or removed.
 */
public class BasicTableController implements TableController
{
    private final JTable table;

    public BasicTableController(JTable table)
    {
        this.table = table;
    }

    /**
     * Adds an empty row after the selected row (at the end when none is selected), selects it and starts
     * editing its first cell.
     */
    public void insertRow()
    {
        stopEditing();
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        int selected = table.getSelectedRow();
        int row = selected < 0 ? model.getRowCount() : table.convertRowIndexToModel(selected) + 1;
        model.insertRow(row, new Object[model.getColumnCount()]);
        int viewRow = table.convertRowIndexToView(row);
        table.setRowSelectionInterval(viewRow, viewRow);
        table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
        table.editCellAt(viewRow, 0);
    }

    /**
     * Removes the selected rows.
     */
    public void removeRow()
    {
        stopEditing();
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
        {
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        Arrays.sort(rows);
        for (int i = rows.length - 1; i >= 0; i--)
        {
            model.removeRow(rows[i]);
        }
    }

    private void stopEditing()
    {
        if (table.isEditing() && !table.getCellEditor().stopCellEditing())
        {
            table.getCellEditor().cancelCellEditing();
        }
    }
}
