/*
 * Stores rows of VariantData, laid out in the column order of a MetaDataCollection, and reads them
 * through a single cursor. A writer adds rows with addRow or setData and calls finishedReading
 * when done. Meanwhile a reader in another thread can block in nextRow, firstRow, lastRow or
 * resetRowPointer until a row arrives or reading is finished. addRow, setTableData and
 * finishedReading call notifyAll to wake those waiters. The getData and setData methods read and
 * write the cursor row or a given row without locking.
 */
package com.sap.xmii.protocol;

import com.sap.lhcommon.collection.GrowingArrayList;
import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.MetaDataCollection;

import java.util.ArrayList;
import java.util.List;

public class Table
{
    private MetaDataCollection metaDataCollection;
    /**
     * Each inner list holds one row's values in metadata column order.
     */
    private List<ArrayList<VariantData>> rows = new GrowingArrayList<ArrayList<VariantData>>();
    /**
     * -1 means no row is selected, so nextRow or firstRow must run before any cursor-based access.
     */
    private int currentRow = -1;
    /**
     * Set only by finishedReading and never cleared; until then nextRow waits at the last row and
     * firstRow, lastRow and resetRowPointer wait.
     */
    private boolean finished = false;
    
    public Table(MetaDataCollection metaDataCollection)
    {
        this.metaDataCollection = metaDataCollection; 
    }

    /**
	 * Advances to the next row, waiting for more rows until reading has finished.
	 * @return true if the pointer moved to a further row */
	public synchronized boolean nextRow()
    {
        boolean result = false;
        // Interrupts are swallowed and the loop checks again, so a caller stays here until a row
        // is added or reading is finished.
        while (!finished && currentRow >= (rows.size() - 1))
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException e)
            {}
        }
        if (currentRow < (rows.size() - 1))
        {
            ++currentRow;
            result = true;
        }
        return result;
    }
    
    /**
     * Doesn't wait; from row 0 or -1 it returns false and leaves the cursor unchanged.
     */
    public synchronized boolean prevRow()
    {
        boolean result = false;
        if (currentRow > 0)
        {
            --currentRow;
            result = true;
        }
        return result;
    }
    
    /**
     * Waits for the end of reading, then returns false for an empty table.
     */
    public synchronized boolean firstRow()
    {
        boolean result = false;
        while (!finished)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException e)
            {}
        }
        if (rows.size() > 0)
        {
            currentRow = 0;
            result = true;
        }
        return result;
    }
    
    public synchronized boolean resetRowPointer()
    {
        while (!finished)
        {
        	try
        	{
        		this.wait();
        	}
        	catch (InterruptedException e){ }
        }
        currentRow = -1;
        return true;
    }
    

    /**
     * Returns false when the table is empty or the cursor is already on the last row.
     */
    public synchronized boolean lastRow()
    {
        boolean result = false;
        while (!finished)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException e)
            {}
        }
        if (currentRow < (rows.size() - 1))
        {
            currentRow = rows.size() - 1;
            result = true;
        }
        return result;
    }
    
    /**
     * Rejects a row whose length differs from the metadata column count, then wakes any waiting
     * reader.
     */
    public synchronized void addRow(ArrayList<VariantData> columnData) throws ProtocolException
    {
        if (columnData.size() != metaDataCollection.getCount())
            throw new ProtocolException("Invalid data, row contains [" + columnData.size() + "] columns of data, expecting [" + metaDataCollection.getCount() + "] columns of data.");
        rows.add(columnData);
        this.notifyAll();
    }
    
    public synchronized void setTableData(ArrayList<ArrayList<VariantData>> tableData) throws ProtocolException
    {
        // Only the first row is checked; an empty list gives an empty table.
        ArrayList<VariantData> firstRow = tableData.isEmpty() ? null : tableData.get(0);
        if (firstRow != null && firstRow.size() != metaDataCollection.getCount())
            throw new ProtocolException("Invalid data, row contains [" + firstRow.size() + "] columns of data, expecting [" + metaDataCollection.getCount() + "] columns of data.");
        // Keeps the caller's list itself, so later changes to it show up in the table.
        rows = tableData;
        this.notifyAll();
    }

    public synchronized void addRow(VariantData[] columnData) throws ProtocolException
    {
        ArrayList<VariantData> newRow = new ArrayList<VariantData>();
        for (int i = 0; i < columnData.length; i++)
        {
            newRow.add(columnData[i]);
        }
        addRow(newRow);
    }
    
    public MetaDataCollection getMetaData()
    {
        return metaDataCollection;
    }
    
    public MetaData getMetaData(int columnIndex)
    {
        return metaDataCollection.get(columnIndex);
    }
    
    public synchronized int getRowCount()
    {
        return rows.size();
    }
    
    public VariantData getData(int columnIndex)
    {
        return rows.get(currentRow).get(columnIndex);
    }
    
    /**
     * Returns null for an unknown column name.
     */
    public VariantData getData(String columnName)
    {
        VariantData value = null;
        int idx = metaDataCollection.getColumnIndex(columnName);
        if (idx >= 0)
        {
            value = getData(idx); 
        }
        return value;
    }

    /**
     * When row is at or past the row count, a new row is appended at the end, whatever the index.
     * For example, with 3 rows, setData(5, ...) creates row 3. Callers must therefore write row
     * indexes in increasing order without gaps. The new row starts with a default VariantData in
     * every column.
     */
    public void setData(int row, int col, VariantData value)
	{
		if (rows.isEmpty() || row >= rows.size())
		{
			GrowingArrayList<VariantData> rowData = new GrowingArrayList<VariantData>();
			for (int x = 0; x < metaDataCollection.getCount(); x++)
			{
				rowData.add(new VariantData());
			}
			rowData.set(col, value);
			((List) rows).add(rowData);
		}
		else
		{
			List<VariantData> rowData = rows.get(row);
			rowData.set(col, value);
		}
	}

    
    /**
     * Replaces the value of the given column in the current row.
     */
    public void setData(VariantData value, int columnIndex)
    {
        rows.get(currentRow).set(columnIndex, value);
    }
    
    /**
     * An unknown column name is ignored silently.
     */
    public void setData(VariantData value, String columnName)
    {
        int idx = metaDataCollection.getColumnIndex(columnName);
        if (idx >= 0)
        {
            rows.get(currentRow).set(idx, value);
        }
    }

    /**
     * Returns the stored list, so changes to it change the table.
     */
    public ArrayList<VariantData> getRowData()
    {
        return rows.get(currentRow);
    }

    public List<ArrayList<VariantData>> getRows()
    {
        return rows;
    }
    
    /**
     * May be called more than once; it also wakes readers blocked in the wait loops.
     */
    public synchronized void finishedReading()
    {
        finished = true;
        this.notifyAll();
    }

    /**
     * A missing (null) entry counts as null.
     */
    public boolean isNull(int columnIndex)
    {
        VariantData data = rows.get(currentRow).get(columnIndex);
        if (data != null)
        {
            return rows.get(currentRow).get(columnIndex).isNull();
        }
        return true;
    }
    
    /**
     * Ignores an out-of-range index and leaves the cursor where it was.
     */
    public synchronized void removeRow(int row)
    {
        if(row < 0 || row >= rows.size()) return;
        rows.remove(row);
    }
}
