package com.sap.lhcommon.gui.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes also have columns, for a {@link JTreeTable}. The column whose class is
 * TreeTableModel.class shows the tree itself.
 */
public interface TreeTableModel extends TreeModel
{
    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}
