/*
 * Panel treated as a group box by the focus policies; in accessible mode it always reports itself
 * focusable, traversable and ready for focus requests.
 */
package com.sap.xmii.common.ui.focus;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * this is just a slightly customized (according to requirements for focus traversal)
 * panel
 *
 */
public class GroupPanel extends JPanel implements IGroupContainer {

    public GroupPanel() {
        super();
    }

    public GroupPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Returns false, so the panel does not ask to be grouped with other group boxes on the same
     * level.
     */
    public boolean shouldMindComponentsOnSameLevel() {
        return false;
    }

    public boolean isRequestFocusEnabled() {
        if (FocusPolicyManager.isAccessibleMode()) return true;
        return super.isRequestFocusEnabled();
    }

    /**
     * Outside accessible mode this returns whether the panel owns focus, so
     * ExtendedFocusPolicy.accept skips the panel unless it already has focus.
     */
    public boolean getFocusTraversalKeysEnabled() {
        boolean retVal = isFocusOwner();
        if (FocusPolicyManager.isAccessibleMode()) return true;
        return retVal;
    }


    public boolean isFocusable() {
        if (FocusPolicyManager.isAccessibleMode()) return true;
        return super.isFocusable();
    }


    public boolean isFocusTraversable() {
        if (FocusPolicyManager.isAccessibleMode()) return true;
        return super.isFocusTraversable();
    }
}
