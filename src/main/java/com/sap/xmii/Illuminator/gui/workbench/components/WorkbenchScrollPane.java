package com.sap.xmii.Illuminator.gui.workbench.components;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * <p><b>Editable JScrollPane</b></p>
 * This Panel is used for general overriding of properties of the
 * scrollpane - if the table gets the focus etc.
 */
public class WorkbenchScrollPane extends JScrollPane {
    public WorkbenchScrollPane() {
        init();
    }

    public WorkbenchScrollPane(Component columnTree, int i, int i1) {
        super(columnTree, i, i1);
        init();
    }

    public WorkbenchScrollPane(Component comp) {
        super(comp);
        init();
    }

    /**
     * Neither the scroll bars, the viewport nor the pane take focus, so Tab moves straight to the
     * wrapped component.
     */
    protected void init() {
        this.getVerticalScrollBar().setFocusable(false);
        this.getHorizontalScrollBar().setFocusable(false);
        this.getViewport().setFocusable(false);
        this.setFocusable(false);
    }
}
