package com.sap.lhcommon.gui.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Wraps a rendered cell component so that a {@link BaseTable} keeps its look: the properties it
 * provides are those of the wrapped component.
 */
public class WrapperPropertyProvider extends JPanel implements CellPropertyProvider
{
    private static final long serialVersionUID = 1L;

    private final Component wrapped;

    public WrapperPropertyProvider(Component wrapped)
    {
        super(new BorderLayout());
        this.wrapped = wrapped;
        setOpaque(false);
        add(wrapped, BorderLayout.CENTER);
    }

    public Color getBackground(int row, int column)
    {
        return wrapped.getBackground();
    }

    public Color getForeground(int row, int column)
    {
        return wrapped.getForeground();
    }

    public Font getFont(int row, int column)
    {
        return wrapped.getFont();
    }

    /**
     * @return null: the wrapped component draws its own border
     */
    public Border getBorder(int row, int column)
    {
        return null;
    }
}
