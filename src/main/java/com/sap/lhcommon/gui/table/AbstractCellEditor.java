package com.sap.lhcommon.gui.table;

/**
 * The base of cell editors that give their own value: it keeps the listeners and fires the editing
 * stopped and cancelled events; subclasses supply the editor component and its value.
 */
public abstract class AbstractCellEditor extends javax.swing.AbstractCellEditor
{
    private static final long serialVersionUID = 1L;
}
