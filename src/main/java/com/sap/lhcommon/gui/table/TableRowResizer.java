package com.sap.lhcommon.gui.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user drag the bottom edge of a row, in one column of a table, to change the height of that
 * row. Each change is set on the table and told to the {@link RowSizeEventListener}s.
 */
public class TableRowResizer extends MouseInputAdapter
{
    /** How near to the edge of a row, in pixels, the mouse must be to grab it. */
    private static final int GRIP = 3;
    private static final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);

    private final JTable table;
    private final int column;
    private final List<RowSizeEventListener> listeners = new ArrayList<RowSizeEventListener>();
    private boolean enabled = true;
    private int row = -1;
    private int startY;
    private int startHeight;
    private Cursor otherCursor;

    /**
     * @param table the table
     * @param column the view column whose row edges can be dragged
     */
    public TableRowResizer(JTable table, int column)
    {
        this.table = table;
        this.column = column;
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!enabled && row < 0 && table.getCursor() == RESIZE_CURSOR)
        {
            table.setCursor(otherCursor);
        }
    }

    public void addRowSizeListener(RowSizeEventListener listener)
    {
        listeners.add(listener);
    }

    /**
     * @return the row whose bottom edge is under the point, or -1
     */
    private int getEdgeRow(Point p)
    {
        if (!enabled || table.columnAtPoint(p) != column)
        {
            return -1;
        }
        int r = table.rowAtPoint(p);
        if (r < 0)
        {
            return -1;
        }
        Rectangle rect = table.getCellRect(r, column, true);
        if (p.y >= rect.y + rect.height - GRIP)
        {
            return r;
        }
        if (r > 0 && p.y < rect.y + GRIP)
        {
            return r - 1;
        }
        return -1;
    }

    public void mouseMoved(MouseEvent e)
    {
        boolean onEdge = getEdgeRow(e.getPoint()) >= 0;
        if (onEdge && table.getCursor() != RESIZE_CURSOR)
        {
            otherCursor = table.getCursor();
            table.setCursor(RESIZE_CURSOR);
        }
        else if (!onEdge && table.getCursor() == RESIZE_CURSOR)
        {
            table.setCursor(otherCursor);
        }
    }

    public void mousePressed(MouseEvent e)
    {
        row = getEdgeRow(e.getPoint());
        if (row >= 0)
        {
            startY = e.getY();
            startHeight = table.getRowHeight(row);
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if (row < 0)
        {
            return;
        }
        int height = Math.max(1, startHeight + e.getY() - startY);
        if (height != table.getRowHeight(row))
        {
            table.setRowHeight(row, height);
            RowResizeEvent event = new RowResizeEvent(this, row, height);
            for (RowSizeEventListener listener : new ArrayList<RowSizeEventListener>(listeners))
            {
                listener.rowSizeChanged(event);
            }
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        row = -1;
        mouseMoved(e);
    }
}
