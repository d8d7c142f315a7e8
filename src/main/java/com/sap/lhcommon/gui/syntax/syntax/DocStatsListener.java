package com.sap.lhcommon.gui.syntax.syntax;

import java.util.EventListener;

/**
 * Told where the caret of a text editor is.
 */
public interface DocStatsListener extends EventListener
{
    void docStatsChanged(DocStatEvent e);
}
