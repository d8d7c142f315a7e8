package com.sap.lhcommon.gui.table;

import javax.swing.table.TableModel;

/**
 * A table model that can be made read-only after it was built: while it is not editable, no cell is.
 */
public interface LaterImmutableTableModel extends TableModel
{
    void setEditable(boolean editable);
}
