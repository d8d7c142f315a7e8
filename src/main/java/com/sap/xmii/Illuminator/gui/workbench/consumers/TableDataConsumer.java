/*
 * Builds an in-memory table from a stream of query callbacks, then serves it as cells, whole
 * columns or name/description pairs. QueryBegin wipes all state, ProcessMetaData appends one
 * column per MetaData, and each Print call appends one cell to a pending row. prepareTemporaryRow
 * moves that row into rows once it holds as many cells as there are columns, either when the next
 * value arrives or at DatasetEnd. Column metadata must arrive before values, because row
 * completeness is judged against the column count at that moment.
 */
package com.sap.xmii.Illuminator.gui.workbench.consumers;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.DescribedItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TableDataConsumer implements IDataConsumer {
    private List columns;
    private List rows;
    /**
     * Pending row being filled by the Print callbacks; null until the first value after
     * construction or clear().
     */
    private ArrayList temporaryRow = null;

    public TableDataConsumer() {
        rows = new ArrayList();
        columns = new ArrayList();
    }

    public int getColumnCount() {
        return columns.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ArrayList row = (ArrayList) rows.get(rowIndex);
        return row.get(columnIndex);
    }

    /**
     * Writes into the stored row even though isCellEditable always reports false.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        ArrayList row = (ArrayList) rows.get(rowIndex);
        row.set(columnIndex, value);
    }

    /**
     * Linear scan that returns the first column whose name matches exactly, or -1 for a null or
     * unknown name.
     */
    private int getColumnIndex(String columnName) {
        if (columnName != null) {
            int n = columns.size();
            for (int i = 0; i < n; i++) {
                MetaData col = (MetaData) columns.get(i);
                if (col.getColumnName().equals(columnName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Object[] getAllValuesForColumn(String columnName) {
        int columnIndex = getColumnIndex(columnName);
        return getAllValuesForColumn(columnIndex);
    }

    /**
     * An index of -1 yields the shared empty array, but any other out-of-range index throws from
     * ArrayList.get.
     */
    public Object[] getAllValuesForColumn(int columnIndex) {
        if (columnIndex > -1) {
            Object[] list = new Object[rows.size()];
            int n = rows.size();
            for (int i = 0; i < n; i++) {
                ArrayList row = (ArrayList) rows.get(i);
                list[i] = row.get(columnIndex);
            }
            return list;
        }
        return WorkbenchUtils.emptyList;
    }

    public List getAllListValuesForColumn(int columnIndex) {
        ArrayList list = new ArrayList();
        if (columnIndex > -1) {
            Object[] olist = getAllValuesForColumn(columnIndex);
            int n = olist.length;
            for (int i = 0; i < n; i++) {
                list.add(olist[i]);
            }
        }
        return list;
    }

    /**
     * Pairs column 0 as names with column 1 as descriptions, and both must hold Strings or the
     * cast throws. With fewer than two columns it returns the raw column-0 values instead of
     * DescribedItems.
     */
    public Object[] getTwoColumnList() {
        if (columns.size() >= 2) {
            Object[] names = getAllValuesForColumn(0);
            Object[] descriptions = getAllValuesForColumn(1);
            DescribedItem[] list = new DescribedItem[names.length];

            int n = names.length;
            for (int i = 0; i < n; i++) {
                DescribedItem di = new DescribedItem((String) names[i],
                        (String) descriptions[i]);
                list[i] = di;
            }

            return list;
        } else {
            return getAllValuesForColumn(0);
        }
    }

    /**
     * Returns the live list, so changes made by callers alter this table directly.
     */
    public List getColumns() {
        return columns;
    }

    public List getAllValues() {
        return rows;
    }

    public void addRow(ArrayList row) {
        // A row is accepted only when its size equals the column count, and it is stored by
        // reference, not copied.
        if (row.size() != columns.size()) {
            // rows that don't match the column count are ignored
            return;
        }
        rows.add(row);
    }

    public void clearRows() {
        rows.clear();
    }

    public void clear() {
        columns.clear();
        rows.clear();
        // Resetting to null makes the next value start a fresh pending row instead of continuing a
        // partial one.
        temporaryRow = null;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    // END OF DataSource methods

    public void QueryBegin() {
        clear();
    }

    public void DataBegin() {
    }

    public void DatasetStart() {
    }

    public void DatasetEnd() {
        // flush the pending row if it is complete
        prepareTemporaryRow();
    }

    public void DataEnd() {
    }

    public void QueryComplete() {
    }

    public void QueryError(String strError) {
    }

    public void ProcessMetaData(MetaData[] metaData) {
        // add the columns from MetaData
        int n = metaData.length;
        for (int i = 0; i < n; i++) {
            MetaData currentMetaData = metaData[i];
            columns.add(currentMetaData);
        }
    }

    /**
     * Example with 3 columns: the values a, b, c fill the row, then value d finds size 3 == 3, so
     * a copy of [a,b,c] goes into rows and d starts a new row.
     */
    private void prepareTemporaryRow() {
        if (temporaryRow == null) {
            temporaryRow = new ArrayList();
        } else if (temporaryRow.size() == columns.size()) {
            // add a copy of the completed row to the rows
            rows.add(temporaryRow.clone());

            // and create a brand-new row to insert the next
            // set of values
            temporaryRow = new ArrayList();
        }
    }

    public void PrintByte(byte value) {
        prepareTemporaryRow();
        // Bytes are stored as their decimal String, while the other numeric callbacks store boxed
        // numbers.
        temporaryRow.add(String.valueOf(value));
    }

    public void PrintInteger(int value) {
        prepareTemporaryRow();
        temporaryRow.add(new Integer(value));
    }

    public void PrintFloat(float value) {
        prepareTemporaryRow();
        temporaryRow.add(new Float(value));
    }

    public void PrintDouble(double value) {
        prepareTemporaryRow();
        temporaryRow.add(new Double(value));
    }

    public void PrintLong(long value) {
        prepareTemporaryRow();
        temporaryRow.add(new Long(value));
    }

    public void PrintTimestamp(long value) {
        prepareTemporaryRow();
        // Treats the value as epoch milliseconds and stores it as a Calendar in the default time
        // zone.
        Calendar temp = new GregorianCalendar();
        temp.setTime(new Date(value));
        temporaryRow.add(temp);
    }

    public void PrintString(String text) {
        prepareTemporaryRow();
        temporaryRow.add(text);
    }

    public void PrintText(String text) {
        prepareTemporaryRow();
        temporaryRow.add(text);
    }
}
