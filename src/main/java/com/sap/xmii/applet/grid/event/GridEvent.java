package com.sap.xmii.applet.grid.event;

import java.util.EventObject;

/**
 * Event that a grid sends to its GridEventListeners. The type says what happened: 0 the grid
 * was scrolled, 2 a row was double-clicked, 3 a column heading was selected, 4 a cell was
 * selected and 5 a row was selected, with the selected row as the value.
 */
public class GridEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private int type;

    private Object value;

    public GridEvent(Object source, int type, Object value) {
        super(source);
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
