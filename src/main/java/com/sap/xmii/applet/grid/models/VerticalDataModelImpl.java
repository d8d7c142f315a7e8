package com.sap.xmii.applet.grid.models;

/**
 * Data model of the vertical grids, which show the result transposed: one model row per display
 * column and one model column per result row. The column index of a source column is therefore
 * the index of its model row.
 */
public class VerticalDataModelImpl extends DataModelImpl {

    private static final long serialVersionUID = 1L;

    /**
     * Every row holds one cell per result row, so the first row gives the count.
     */
    @Override
    public int getColumnCount() {
        return rows.isEmpty() ? 0 : rows.get(0).size();
    }

    /**
     * Model columns are result rows, named by their number from 1.
     */
    @Override
    public String getColumnName(int column) {
        return String.valueOf(column + 1);
    }
}
