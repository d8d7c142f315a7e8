/*
 * Installs focus-highlighting listeners across a component tree and holds two shared dashed
 * borders, dark gray for the focused border and white for the focused-disabled one.
 */
package com.sap.xmii.common.ui.focus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class FocusUtils {

    public static final Border smallFocusedBorder = new DashedBorder(Color.DARK_GRAY);
    public static final Border smallFocusedDisabledBorder =  new DashedBorder(Color.WHITE);

    /**
     * Walks the tree depth-first, giving each focusable JComponent other than a JTabbedPane a
     * listener, while still descending into tabbed panes. Any Throwable ends the walk silently, so
     * components after the failing one get no listener.
     */
    public static void setupFocusables(Container container) {
        try {
            // add focus listeners to all focusable elements
            Component[] comps = container.getComponents();
            int n = comps.length;
            for (int i = 0; i < n; i++) {
                Component childComponent = comps[i];

                // ignore tabbed panes
                if (childComponent instanceof JComponent && childComponent.isFocusable() && !(childComponent instanceof JTabbedPane)) {
                    checkAndAddFocusListener((JComponent) childComponent);
                }

                if (childComponent instanceof Container) {
                    setupFocusables((Container) childComponent);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Null and JRootPane arguments are ignored. Only existing WorkbenchFocusListener instances are
     * looked for, and a component already holding one is left unchanged.
     */
    public static void checkAndAddFocusListener(JComponent comp) {
        if (comp == null) {
            return;
        }

        if (comp instanceof JRootPane) {
            return;
        }
        
        boolean hasWorkbenchListener = false;
        FocusListener listeners[] = comp.getFocusListeners();
        int k = listeners.length;
        for (int j = 0; j < k; j++) {
            FocusListener listener = listeners[j];
            if (listener instanceof WorkbenchFocusListener) {
            	hasWorkbenchListener = true;
            	break;
            }
        }
        
        
        if (!hasWorkbenchListener) {
        	comp.addFocusListener(WorkbenchFocusListenerFactory.createListener(comp));
        }
    }
}
