package com.sap.lhcommon.gui.table;

import javax.swing.JTable;

/**
 * A table whose cells can all be made read-only at once, when its model is a
 * {@link LaterImmutableTableModel}.
 */
public class ComponentTable extends JTable
{
    private static final long serialVersionUID = 1L;

    /**
     * Makes the cells editable or read-only; a model that is no LaterImmutableTableModel is left as it is.
     */
    public void setEditable(boolean editable)
    {
        if (isEditing() && !editable)
        {
            getCellEditor().cancelCellEditing();
        }
        if (getModel() instanceof LaterImmutableTableModel)
        {
            ((LaterImmutableTableModel) getModel()).setEditable(editable);
        }
    }
}
