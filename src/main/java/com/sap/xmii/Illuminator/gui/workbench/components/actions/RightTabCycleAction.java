package com.sap.xmii.Illuminator.gui.workbench.components.actions;

import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchTabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RightTabCycleAction extends AbstractAction {

	private WorkbenchTabbedPane tabbedPane;

	/**
	 * Helper constructor to create the action, used in the Workbench frame's action table
	 * @param pane the tabbed pane correspondant for which this action will present itself
	 */
    public RightTabCycleAction(WorkbenchTabbedPane pane) {
    	tabbedPane = pane;
    }

    /**
     * Perform action when pressed.
     * Increments the current file tab index by one if we aren't at the end.  Otherwise we cycle to the first.
     *
     * @param e Associated event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int tabCount = tabbedPane.getTabCount();
        // An empty pane does nothing, so no index is computed against a count of zero.
        if (tabCount > 0) {
            int currentSelectedIndex = tabbedPane.getSelectedIndex();
            int toBeSelectedIndex = currentSelectedIndex;
            // With no tab selected, the last tab is chosen rather than stepping forward from -1.
            if (currentSelectedIndex == -1) {
                toBeSelectedIndex = tabCount - 1;
            } else {
                int newIndex = currentSelectedIndex + 1;
                // Stepping past the last tab wraps to the first; e.g. with 4 tabs, 3 becomes 0.
                if (newIndex >= tabCount) {
                    toBeSelectedIndex = 0;
                } else {
                    toBeSelectedIndex = newIndex;
                }
            }
            // Selection goes through FileHolder by index rather than through the pane, so the
            // current file and the tab change together.
            FileHolder.getInstance().setCurrentFile(toBeSelectedIndex);
        }
    }
}
