/*
 * Builds the right-click menu for the colour context table. Each item is bound to a
 * ColorContextTableAction that holds the table and the clicked row and column, so choosing an item
 * runs that edit on the cell the menu was opened over. Labels come from the workbench localizer,
 * and the menu's orientation follows the localizer's locale.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.GUIUtilities;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;

public class ColorContextPopupMenu extends JPopupMenu 
{
    private JMenuItem insertRowItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_INSERT_ROW"));
    private JMenuItem insertColumnItem;
    private JMenuItem addRowItem;
    private JMenuItem addColumnItem;
    private JMenuItem deleteRowItem;
    private JMenuItem deleteColumnItem;
    private JMenuItem renameColumnItem;

    /**
     * row or col is -1 when the click was outside any cell; the delete and rename actions then
     * show a warning instead of editing.
     */
    public ColorContextPopupMenu(JTable table, int row, int col)
    {
        super();
        // Every action gets the same table, row and column, differing only in its action code.
        insertRowItem.addActionListener(new ColorContextTableAction(table, row, col, ColorContextTableAction.INSERT_ROW));
        add(insertRowItem);

        insertColumnItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_INSERT_COLUMN"));
        insertColumnItem.addActionListener(new ColorContextTableAction(table, row, col, ColorContextTableAction.INSERT_COLUMN));
        add(insertColumnItem);

        // The separators split the menu into insert items, add items, and the delete and rename
        // items.
        add(new JSeparator());

        addColumnItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_ADD_COLUMN"));
        addColumnItem.addActionListener(new ColorContextTableAction(table, row, col, ColorContextTableAction.ADD_COLUMN));

        add(addColumnItem);

        addRowItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_ADD_ROW"));
        addRowItem.addActionListener(new ColorContextTableAction(table, row, col, ColorContextTableAction.ADD_ROW));
        add(addRowItem);

        add(new JSeparator());

        deleteRowItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW"));
        deleteRowItem.addActionListener(new ColorContextTableAction(table, row, col, ColorContextTableAction.DELETE_ROW));
        add(deleteRowItem);

        deleteColumnItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_DELETE_COLUMN"));
        deleteColumnItem.addActionListener(new ColorContextTableAction(table, row, col, ColorContextTableAction.DELETE_COLUMN));

        add(deleteColumnItem);

        renameColumnItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_RENAME_COLUMN"));
        renameColumnItem.addActionListener(new ColorContextTableAction(table, row, col, ColorContextTableAction.RENAME_COLUMN));

        add(renameColumnItem);

        // Applied after all items are added, with the same localizer locale that supplied the
        // labels.
        GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());
    }
}
