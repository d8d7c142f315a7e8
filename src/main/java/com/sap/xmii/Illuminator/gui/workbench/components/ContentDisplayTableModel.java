package com.sap.xmii.Illuminator.gui.workbench.components;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of a grid that lists content entries, one row each, with the entry's name in
 * column 0. The navigation detail dialog checks a new name against it for duplicates.
 */
public class ContentDisplayTableModel extends DefaultTableModel
{
    private static final long serialVersionUID = 1L;

    /** The number of entries (rows) in the grid. */
    public int getSize()
    {
        return getRowCount();
    }
}
