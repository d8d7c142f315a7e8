package com.sap.xmii.applet.grid.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The representation of the row in the Grid table model. A row contains a list
 * of the values as the data elements.
 * <p>
 * The QueryTableModel contains a set of rows, each one of which contains a set
 * of column data.
 * <p>
 * You must not rearrange the contents of a row, you must rearrange the actually
 * rows by adding or removing them from the table model. It is the sorter's job
 * not to have this happen.
 */
public class Row
{
    /**
     * The original positioning in the table model.
     */
    private int originalPosition;

    /**
     * The set of data the rows contain.
     */

    private List<Object> rowData;

    /**
     * Create a new Row object for the Grid table model.
     * 
     * @param pos
     *            The position of the data in the original model.
     */
    public Row(int pos)
    {
        this(pos, new ArrayList<Object>());
    }

    /**
     * Create a new Row object for the Grid table model, along with the ability
     * to set the initial set of column data.
     * 
     * @param pos
     *            The position of the data in the original model.
     * @param rowData
     *            The column data for this row.
     */
    public Row(int pos, List<Object> rowData)
    {
        // The position is stored before the null check, but the exception still means no Row is
        // built.
        originalPosition = pos;
        if (rowData == null)
        {
            throw new IllegalArgumentException("RowData can't be null");
        }
        // The list is kept as passed, not copied, so later changes by the caller show up in this
        // row.
        this.rowData = rowData;
    }

    /**
     * Set a set of column data elements to the current row.
     * 
     * @param columnData
     *            The columns data to set in one shot.
     */
    public void addAllRowData(List<Object> columnData)
    {
        if (columnData == null)
        {
            throw new IllegalArgumentException("ColumnData can't be null");
        }
        // This replaces the whole column list instead of appending to it; any earlier values are
        // dropped.
        rowData = columnData;
    }

    /**
     * Set a new column value in the column data.
     * 
     * @param data
     *            The object containing the column value.
     */
    public void addSingleRowData(Object data)
    {
        // Appends at the end, so the order of calls fixes the column index of each value.
        rowData.add(data);
    }

    /**
     * Change the value of a particular cell in a row. This is one of just a few
     * exceptions to how a row is managed. You must not rearrange the contents
     * of a row, you must rearrange the actually rows by adding or removing them
     * from the table model.
     * 
     * @param pos
     *            The position of the element to set.
     * @param data
     *            The object to set into the row.
     */
    public void setValue(int pos, Object data)
    {
        // An index out of range is ignored without an error, and the row keeps its size.
        if (isColInRange(pos))
        {
            rowData.set(pos, data);
        }
    }

    /**
     * Return the original position of the row in the original model data.
     * 
     * @return Returns the originalPosition.
     */
    public int getOriginalPosition()
    {
        return originalPosition;
    }

    /**
     * Get the value from the particular table cell.
     * 
     * @param pos
     *            The position of the object to get from the row.
     * @return The object at the designated position.
     */
    public Object getValue(int pos)
    {
        // An index out of range gives null, which callers cannot tell apart from a stored null.
        if (!isColInRange(pos))
        {
            return null;
        }
        return rowData.get(pos);
    }

    /**
     * Get the size of the column data.
     * 
     * @return The number of columns in the row.
     */
    public int size()
    {
        return rowData.size();
    }

    /**
     * Helper function to check to see if the column value is in range for the
     * row operations.
     * 
     * @param pos
     *            The position of the column to operate on.
     * @return True if the column is in range, false if it is not.
     */
    private boolean isColInRange(int pos)
    {
        // Valid indexes run from 0 to size minus 1; on an empty row every index is out of range.
        return pos >= 0 && pos < rowData.size();
    }

    /**
     * Determine if the column data is empty.
     * 
     * @return True if there is no column data in this row, false if data is
     *         present.
     */
    public boolean isEmpty()
    {
        return rowData.isEmpty();
    }
}
