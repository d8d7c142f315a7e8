package com.sap.lhcommon.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table with colours per cell. The colours set for a cell come first, then those set for its row,
 * then those set for its column, then those that a rendered component that is a
 * {@link CellPropertyProvider} chooses, then those set for all cells, then the table's own; selected
 * cells keep the selection colours and take the selection font when one is set. A row may have a
 * renderer of its own. Changing the height of one row fires the property "rowHeightForRow".
 */
public class BaseTable extends JTable
{
    private static final long serialVersionUID = 1L;

    private final Map<Long, Color> backgrounds = new HashMap<Long, Color>();
    private final Map<Long, Color> foregrounds = new HashMap<Long, Color>();
    private final Map<Integer, Color> rowBackgrounds = new HashMap<Integer, Color>();
    private final Map<Integer, Color> rowForegrounds = new HashMap<Integer, Color>();
    private final Map<Integer, Color> columnBackgrounds = new HashMap<Integer, Color>();
    private final Map<Integer, Color> columnForegrounds = new HashMap<Integer, Color>();
    private final Map<Integer, TableCellRenderer> rowRenderers = new HashMap<Integer, TableCellRenderer>();
    private Color allCellBackground;
    private Color allCellForeground;
    private Font allCellFont;
    private Font selectionFont;

    public BaseTable()
    {
        super();
    }

    public BaseTable(TableModel model)
    {
        super(model);
    }

    /**
     * Sets the background of a cell (model column); null removes it.
     */
    public void setCellBackgroundColor(Color color, int row, int column)
    {
        put(backgrounds, color, row, column);
    }

    /**
     * Sets the text colour of a cell (model column); null removes it.
     */
    public void setCellForegroundColor(Color color, int row, int column)
    {
        put(foregrounds, color, row, column);
    }

    /**
     * Sets the background of every cell of a row; null removes it.
     */
    public void setRowBackgroundColor(Color color, int row)
    {
        put(rowBackgrounds, Integer.valueOf(row), color);
    }

    /**
     * Sets the text colour of every cell of a row; null removes it.
     */
    public void setRowForegroundColor(Color color, int row)
    {
        put(rowForegrounds, Integer.valueOf(row), color);
    }

    /**
     * Sets the background of every cell of a column (model column); null removes it.
     */
    public void setColumnBackgroundColor(Color color, int column)
    {
        put(columnBackgrounds, Integer.valueOf(column), color);
    }

    /**
     * Sets the text colour of every cell of a column (model column); null removes it.
     */
    public void setColumnForegroundColor(Color color, int column)
    {
        put(columnForegrounds, Integer.valueOf(column), color);
    }

    /**
     * Sets the background of the cells that have none of their own, row or column; null removes it.
     */
    public void setAllCellBackgroundColors(Color color)
    {
        allCellBackground = color;
        repaint();
    }

    /**
     * Sets the text colour of the cells that have none of their own, row or column; null removes it.
     */
    public void setAllCellForegroundColors(Color color)
    {
        allCellForeground = color;
        repaint();
    }

    /**
     * Sets the font of the cells that are not selected; null leaves the renderer's font.
     */
    public void setAllCellFonts(Font font)
    {
        allCellFont = font;
        repaint();
    }

    /**
     * Sets the font of the selected cells; null leaves the renderer's font.
     */
    public void setSelectionFont(Font font)
    {
        selectionFont = font;
        repaint();
    }

    /**
     * Renders every cell of a row with the renderer; null gives the row back to its columns' renderers.
     */
    public void setRowRenderer(int row, TableCellRenderer renderer)
    {
        put(rowRenderers, Integer.valueOf(row), renderer);
    }

    public TableCellRenderer getCellRenderer(int row, int column)
    {
        TableCellRenderer renderer = rowRenderers.get(Integer.valueOf(row));
        return renderer != null ? renderer : super.getCellRenderer(row, column);
    }

    /**
     * Removes the colours of all cells, rows and columns; the colours and fonts for all cells stay.
     */
    public void clearCellProperties()
    {
        if (backgrounds == null)
        {
            // JTable's constructor sets the model before this class's fields are made
            return;
        }
        backgrounds.clear();
        foregrounds.clear();
        rowBackgrounds.clear();
        rowForegrounds.clear();
        columnBackgrounds.clear();
        columnForegrounds.clear();
        repaint();
    }

    private void put(Map<Long, Color> map, Color color, int row, int column)
    {
        Long key = key(row, column);
        if (color == null)
        {
            map.remove(key);
        }
        else
        {
            map.put(key, color);
        }
        repaint(getCellRect(row, convertColumnIndexToView(column), false));
    }

    private <T> void put(Map<Integer, T> map, Integer key, T value)
    {
        if (value == null)
        {
            map.remove(key);
        }
        else
        {
            map.put(key, value);
        }
        repaint();
    }

    /**
     * The colour set for the cell, else for its row, else for its (model) column, else null.
     */
    private static Color colorOf(Map<Long, Color> cells, Map<Integer, Color> rows, Map<Integer, Color> columns,
        int row, int column)
    {
        Color color = cells.get(key(row, column));
        if (color == null)
        {
            color = rows.get(Integer.valueOf(row));
        }
        if (color == null)
        {
            color = columns.get(Integer.valueOf(column));
        }
        return color;
    }

    private static Long key(int row, int column)
    {
        return Long.valueOf(((long) row << 32) | (column & 0xffffffffL));
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component c = super.prepareRenderer(renderer, row, column);
        int modelColumn = convertColumnIndexToModel(column);
        CellPropertyProvider provider = c instanceof CellPropertyProvider ? (CellPropertyProvider) c : null;
        boolean selected = isCellSelected(row, column);
        if (!selected)
        {
            Color bg = colorOf(backgrounds, rowBackgrounds, columnBackgrounds, row, modelColumn);
            if (bg == null && provider != null)
            {
                bg = provider.getBackground(row, column);
            }
            if (bg == null)
            {
                bg = allCellBackground;
            }
            c.setBackground(bg != null ? bg : getBackground());
            Color fg = colorOf(foregrounds, rowForegrounds, columnForegrounds, row, modelColumn);
            if (fg == null && provider != null)
            {
                fg = provider.getForeground(row, column);
            }
            if (fg == null)
            {
                fg = allCellForeground;
            }
            c.setForeground(fg != null ? fg : getForeground());
        }
        Font cellFont = selected ? selectionFont : allCellFont;
        if (cellFont != null)
        {
            c.setFont(cellFont);
        }
        if (provider != null)
        {
            Font font = provider.getFont(row, column);
            if (font != null)
            {
                c.setFont(font);
            }
            Border border = provider.getBorder(row, column);
            if (border != null && c instanceof JComponent)
            {
                ((JComponent) c).setBorder(border);
            }
        }
        return c;
    }

    /**
     * Sets the height of one row and fires "rowHeightForRow" with the old and new height.
     */
    public void setRowHeight(int row, int rowHeight)
    {
        int old = getRowHeight(row);
        super.setRowHeight(row, rowHeight);
        firePropertyChange("rowHeightForRow", old, rowHeight);
    }
}
