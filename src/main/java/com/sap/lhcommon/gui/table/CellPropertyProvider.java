package com.sap.lhcommon.gui.table;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * A rendered cell component that chooses its own look per cell; {@link BaseTable} applies what it
 * returns. A null answer leaves that property to the table.
 */
public interface CellPropertyProvider
{
    Color getBackground(int row, int column);

    Color getForeground(int row, int column);

    Font getFont(int row, int column);

    Border getBorder(int row, int column);
}
