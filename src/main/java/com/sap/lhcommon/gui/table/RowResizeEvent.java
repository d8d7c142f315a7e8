/*
 * Holds the view row index and its new pixel height from a row drag, fixed at construction and
 * read back by listeners through the getters.
 */
package com.sap.lhcommon.gui.table;

import java.util.EventObject;

/**
 * The user gave a table row a new height.
 */
public class RowResizeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int row;
    /**
     * When built by TableRowResizer, this is at least 1, since the dragged height is clamped
     * before the event is fired.
     */
    private final int newHeight;

    public RowResizeEvent(Object source, int row, int newHeight)
    {
        super(source);
        this.row = row;
        this.newHeight = newHeight;
    }

    public int getRow()
    {
        return row;
    }

    public int getNewHeight()
    {
        return newHeight;
    }
}
