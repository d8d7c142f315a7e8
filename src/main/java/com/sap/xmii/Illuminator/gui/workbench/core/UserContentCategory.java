/*
 * Category that stores a Swing Action given at construction and hands it back through getAction.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import javax.swing.Action;

public class UserContentCategory extends AbstractCategory {
    private Action action = null;

    public UserContentCategory(Action action) {
        super();
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

}
