package com.sap.xmii.applet.grid.models;

import com.sap.xmii.applet.grid.base.Row;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * The table model behind a grid: a list of rows, each holding one value per model column, and
 * the names of the source columns that the rows were built from.
 */
public interface DataModel extends TableModel {

    /**
     * Replaces the rows and the column names of this model and tells the listeners that the
     * whole table changed.
     *
     * @param rows
     *            the rows to show.
     * @param columnNames
     *            the names of the source columns.
     */
    public void setDataAndColumns(List<Row> rows, List<String> columnNames);

    /**
     * @return the names of the source columns.
     */
    public List<String> getColumnNames();

    /**
     * Finds the model index of a source column. The name is matched ignoring case.
     *
     * @param columnName
     *            the column name.
     * @return the index, or -1 when no column has that name.
     */
    public int getColumnIndex(String columnName);

    /**
     * Appends a row at the end of the model.
     *
     * @param rowData
     *            the values of the new row.
     */
    public void addRow(List<Object> rowData);

    /**
     * Removes a row; a row out of range is ignored.
     *
     * @param row
     *            the index of the row.
     */
    public void deleteRow(int row);
}
