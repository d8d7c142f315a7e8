package com.sap.xmii.applet.grid.decorators;

import com.sap.xmii.applet.grid.base.Row;
import com.sap.xmii.applet.grid.models.DataModel;

import java.util.List;

/**
 * Sort decorator for a grid's data model: it shows the rows sorted and passes the grid's own
 * model calls on to the decorated model, a row to delete as the model row shown at that view
 * row.
 */
public class DataModelSortDecorator extends SortDecorator implements DataModel
{
    private static final long serialVersionUID = 1L;

    private DataModel dataModel;

    public DataModelSortDecorator(DataModel model)
    {
        super(model);
        dataModel = model;
    }

    public void setDataAndColumns(List<Row> rows, List<String> columnNames)
    {
        dataModel.setDataAndColumns(rows, columnNames);
    }

    public List<String> getColumnNames()
    {
        return dataModel.getColumnNames();
    }

    public int getColumnIndex(String columnName)
    {
        return dataModel.getColumnIndex(columnName);
    }

    public void addRow(List<Object> rowData)
    {
        dataModel.addRow(rowData);
    }

    public void deleteRow(int row)
    {
        if (row < 0 || row >= getRowCount())
        {
            return;
        }
        dataModel.deleteRow(modelIndex(row));
    }
}
