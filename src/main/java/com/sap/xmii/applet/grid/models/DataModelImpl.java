package com.sap.xmii.applet.grid.models;

import com.sap.xmii.applet.grid.base.Row;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Data model of the horizontal grids: one model row per result row and one model column per
 * display column, in the order of the column names.
 */
public class DataModelImpl extends AbstractTableModel implements DataModel {

    private static final long serialVersionUID = 1L;

    protected List<Row> rows = new ArrayList<Row>();

    protected List<String> columnNames = new ArrayList<String>();

    public void setDataAndColumns(List<Row> rows, List<String> columnNames) {
        this.rows = rows;
        this.columnNames = columnNames;
        fireTableStructureChanged();
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public int getColumnIndex(String columnName) {
        for (int x = 0; x < columnNames.size(); x++) {
            if (columnNames.get(x).equalsIgnoreCase(columnName))
                return x;
        }
        return -1;
    }

    public void addRow(List<Object> rowData) {
        // The original position is the row's index at the time it is added.
        int pos = rows.size();
        rows.add(new Row(pos, rowData));
        fireTableRowsInserted(pos, pos);
    }

    public void deleteRow(int row) {
        if (row < 0 || row >= rows.size())
            return;
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    /**
     * A cell beyond the end of its row gives null.
     */
    public Object getValueAt(int row, int column) {
        return rows.get(row).getValue(column);
    }

    /**
     * A cell beyond the end of its row is left unchanged.
     */
    public void setValueAt(Object value, int row, int column) {
        rows.get(row).setValue(column, value);
        fireTableCellUpdated(row, column);
    }
}
