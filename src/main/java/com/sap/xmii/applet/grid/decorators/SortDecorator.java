package com.sap.xmii.applet.grid.decorators;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model sorted by one column. A click on a column
 * header of the table it is installed into cycles that column through ascending, descending and
 * unsorted; the header shows the direction with an arrow. Row indexes of this model are view
 * rows: getValueAt and setValueAt reach the underlying row through modelIndex.
 */
public class SortDecorator extends AbstractTableModel implements TableModelListener
{
    private static final long serialVersionUID = 1L;

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    protected TableModel model;

    private int sortColumn = -1;
    private int sortingStatus = NOT_SORTED;

    /**
     * View row to model row while sorted; null when unsorted or after the model changed.
     */
    private Integer[] viewToModel;

    public SortDecorator(TableModel model)
    {
        this.model = model;
        model.addTableModelListener(this);
    }

    public TableModel getModel()
    {
        return model;
    }

    /**
     * Lets a click on the table's column headers change the sorting, and draws the sort arrow in
     * the header.
     */
    public void installIntoTable(final JTable table)
    {
        final JTableHeader header = table.getTableHeader();
        if (header == null)
        {
            return;
        }
        final TableCellRenderer headerRenderer = header.getDefaultRenderer();
        header.setDefaultRenderer(new TableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column)
            {
                Component c = headerRenderer.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
                if (c instanceof JLabel)
                {
                    JLabel label = (JLabel) c;
                    label.setHorizontalTextPosition(JLabel.LEADING);
                    int modelColumn = t.convertColumnIndexToModel(column);
                    label.setIcon((t.getModel() == SortDecorator.this && modelColumn == sortColumn && sortingStatus != NOT_SORTED)
                            ? new Arrow(sortingStatus == DESCENDING) : null);
                }
                return c;
            }
        });
        header.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (table.getModel() != SortDecorator.this)
                {
                    return;
                }
                int viewColumn = header.columnAtPoint(e.getPoint());
                if (viewColumn < 0)
                {
                    return;
                }
                int column = table.convertColumnIndexToModel(viewColumn);
                int status = (column == sortColumn) ? sortingStatus : NOT_SORTED;
                // NOT_SORTED, ASCENDING, DESCENDING and back.
                status = (status == NOT_SORTED) ? ASCENDING : (status == ASCENDING ? DESCENDING : NOT_SORTED);
                setSortingStatus(column, status);
                header.repaint();
            }
        });
    }

    public boolean isSorting()
    {
        return sortingStatus != NOT_SORTED;
    }

    /**
     * Sorts by the column, ASCENDING or DESCENDING; NOT_SORTED for that column shows the model's
     * own order.
     */
    public void setSortingStatus(int column, int status)
    {
        if (status == NOT_SORTED)
        {
            if (column != sortColumn && sortColumn != -1)
            {
                return;
            }
            sortColumn = -1;
        }
        else
        {
            sortColumn = column;
        }
        sortingStatus = status;
        viewToModel = null;
        fireTableDataChanged();
    }

    /**
     * The model row shown at the view row.
     */
    public int modelIndex(int viewIndex)
    {
        if (!isSorting())
        {
            return viewIndex;
        }
        return getViewToModel()[viewIndex].intValue();
    }

    private Integer[] getViewToModel()
    {
        if (viewToModel == null)
        {
            int n = model.getRowCount();
            Integer[] rows = new Integer[n];
            for (int i = 0; i < n; i++)
            {
                rows[i] = Integer.valueOf(i);
            }
            final int column = sortColumn;
            final int direction = sortingStatus;
            Arrays.sort(rows, new Comparator<Integer>()
            {
                public int compare(Integer a, Integer b)
                {
                    return direction * compareValues(model.getValueAt(a.intValue(), column), model.getValueAt(b.intValue(), column));
                }
            });
            viewToModel = rows;
        }
        return viewToModel;
    }

    /**
     * Values of one comparable class compare naturally, others by their text; null comes first.
     */
    @SuppressWarnings("unchecked")
    protected int compareValues(Object a, Object b)
    {
        if (a == null || b == null)
        {
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass())
        {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    public int getRowCount()
    {
        return model.getRowCount();
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column)
    {
        return model.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        model.setValueAt(value, modelIndex(row), column);
    }

    /**
     * Passes changes of the underlying model on; while sorted, every change re-sorts and
     * repaints all rows.
     */
    public void tableChanged(TableModelEvent e)
    {
        viewToModel = null;
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
        {
            fireTableStructureChanged();
        }
        else if (isSorting())
        {
            fireTableDataChanged();
        }
        else
        {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        }
    }

    /**
     * Small triangle pointing up for ascending, down for descending.
     */
    private static class Arrow implements Icon
    {
        private static final int SIZE = 8;
        private boolean descending;

        Arrow(boolean descending)
        {
            this.descending = descending;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            g.setColor(c == null ? java.awt.Color.GRAY : c.getForeground());
            int top = y + (getIconHeight() - SIZE / 2) / 2;
            int[] xs = new int[] { x, x + SIZE, x + SIZE / 2 };
            int[] ys = descending ? new int[] { top, top, top + SIZE / 2 } : new int[] { top + SIZE / 2, top + SIZE / 2, top };
            g.fillPolygon(xs, ys, 3);
        }

        public int getIconWidth()
        {
            return SIZE;
        }

        public int getIconHeight()
        {
            return SIZE;
        }
    }
}
