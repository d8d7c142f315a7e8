package com.sap.lhcommon.gui.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes table columns to fit their contents.
 */
public class AutofitTableColumns
{
    /** Space added to the widest content of a column, in pixels. */
    private static final int MARGIN = 6;

    private AutofitTableColumns()
    {
    }

    /**
     * Sizes every column of a table to fit its contents.
     *
     * @param cellsOnly true to fit the cells only, false to fit the header as well
     */
    public static void autoAdjustColumnSizes(JTable table, boolean cellsOnly)
    {
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            fit(table, i, !cellsOnly);
        }
    }

    /**
     * Sizes one column (a view index) to fit its header and cells; an index out of range does nothing.
     */
    public static void autoSizeTableColumn(JTable table, int column)
    {
        if (column >= 0 && column < table.getColumnCount())
        {
            fit(table, column, true);
        }
    }

    private static void fit(JTable table, int column, boolean withHeader)
    {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        if (!tableColumn.getResizable())
        {
            return;
        }
        int width = 0;
        if (withHeader && table.getTableHeader() != null)
        {
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if (renderer == null)
            {
                renderer = table.getTableHeader().getDefaultRenderer();
            }
            Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
            width = c.getPreferredSize().width;
        }
        for (int row = 0; row < table.getRowCount(); row++)
        {
            Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            width = Math.max(width, c.getPreferredSize().width);
        }
        tableColumn.setPreferredWidth(width + MARGIN);
        tableColumn.setWidth(width + MARGIN);
    }
}
