package com.sap.lhcommon.gui.syntax.syntax;

import java.util.EventObject;

/**
 * The position of the caret in a text editor: column and row (both from 1) and the number of lines.
 */
public class DocStatEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int colPos;
    private final int rowPos;
    private final int lineCount;

    public DocStatEvent(Object source, int colPos, int rowPos, int lineCount)
    {
        super(source);
        this.colPos = colPos;
        this.rowPos = rowPos;
        this.lineCount = lineCount;
    }

    public int getColPos()
    {
        return colPos;
    }

    public int getRowPos()
    {
        return rowPos;
    }

    public int getLineCount()
    {
        return lineCount;
    }
}
