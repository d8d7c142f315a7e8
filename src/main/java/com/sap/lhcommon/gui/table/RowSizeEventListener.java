package com.sap.lhcommon.gui.table;

import java.util.EventListener;

/**
 * Told when the user resizes a row with a {@link TableRowResizer}.
 */
public interface RowSizeEventListener extends EventListener
{
    void rowSizeChanged(RowResizeEvent evt);
}
