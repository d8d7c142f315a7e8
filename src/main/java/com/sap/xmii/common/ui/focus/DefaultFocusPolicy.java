/*
 * Extends Swing's layout-ordered traversal so that, while FocusPolicyManager reports accessible
 * mode, disabled components can also receive focus; outside that mode the inherited rules apply
 * unchanged.
 */
package com.sap.xmii.common.ui.focus;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Default focus policy
 */
public class DefaultFocusPolicy extends LayoutFocusTraversalPolicy {

    protected boolean accept(Component aComponent) {
        if (FocusPolicyManager.isAccessibleMode()) {
            if (!super.accept(aComponent)) {
                // Only the disabled case is added: a component the layout policy rejects still
                // qualifies if it is focusable, showing, visible and displayable but not enabled,
                // and is not a JLabel.
                if (!(aComponent instanceof JLabel)
                        && aComponent.isFocusable()
                        && aComponent.isShowing()
                        && aComponent.isVisible()
                        && aComponent.isDisplayable()
                        && !aComponent.isEnabled()
                        ) {
                    return true;
                }

                return false;
            }

            return true;
        }
        return super.accept(aComponent);
    }
}
