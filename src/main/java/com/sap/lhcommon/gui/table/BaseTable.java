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
 * A table with colours per cell. The colours set for a cell come first, then those that a rendered
 * component that is a {@link CellPropertyProvider} chooses, then the table's own; selected cells keep the
 * selection colours. Changing the height of one row fires the property "rowHeightForRow".
 */
public class BaseTable extends JTable
{
    private static final long serialVersionUID = 1L;

    private final Map<Long, Color> backgrounds = new HashMap<Long, Color>();
    private final Map<Long, Color> foregrounds = new HashMap<Long, Color>();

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
     * Removes the colours of all cells.
     */
    public void clearCellProperties()
    {
        backgrounds.clear();
        foregrounds.clear();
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

    private static Long key(int row, int column)
    {
        return Long.valueOf(((long) row << 32) | (column & 0xffffffffL));
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component c = super.prepareRenderer(renderer, row, column);
        int modelColumn = convertColumnIndexToModel(column);
        CellPropertyProvider provider = c instanceof CellPropertyProvider ? (CellPropertyProvider) c : null;
        if (!isCellSelected(row, column))
        {
            Color bg = backgrounds.get(key(row, modelColumn));
            if (bg == null && provider != null)
            {
                bg = provider.getBackground(row, column);
            }
            c.setBackground(bg != null ? bg : getBackground());
            Color fg = foregrounds.get(key(row, modelColumn));
            if (fg == null && provider != null)
            {
                fg = provider.getForeground(row, column);
            }
            c.setForeground(fg != null ? fg : getForeground());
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
