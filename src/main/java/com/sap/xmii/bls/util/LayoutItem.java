package com.sap.xmii.bls.util;

import java.io.Serializable;

/**
 * Where the transaction editor draws one node: its position and size, the spacing to its
 * neighbour and the width its descendants take. Read from and written to the Layout element of a
 * transaction document.
 */
public class LayoutItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int x;
    private final int y;
    private final int width;
    private final int spacingWidth;
    private final int descendantWidth;
    private final int height;

    public LayoutItem(String name, int x, int y, int width, int spacingWidth, int descendantWidth, int height)
    {
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.spacingWidth = spacingWidth;
        this.descendantWidth = descendantWidth;
        this.height = height;
    }

    public String getName()
    {
        return name;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getSpacingWidth()
    {
        return spacingWidth;
    }

    public int getDescendantWidth()
    {
        return descendantWidth;
    }

    public int getHeight()
    {
        return height;
    }
}
