package com.sap.lhcommon.gui.table;

/**
 * Adds and removes the rows of a table on behalf of its buttons.
 */
public interface TableController
{
    /**
     * Adds an empty row.
     */
    void insertRow();

    /**
     * Removes the selected rows.
     */
    void removeRow();
}
