package com.sap.xmii.Illuminator.gui.workbench.components.actions;

import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchTabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class LeftTabCycleAction extends AbstractAction {

	private WorkbenchTabbedPane tabbedPane;

	/**
	 * Helper constructor to create the action, used in the Workbench frame's action table
	 * @param pane the tabbed pane correspondant for which this action will present itself
	 */
    public LeftTabCycleAction(WorkbenchTabbedPane pane) {
    	tabbedPane = pane;
    }

    /**
     * Perform action when pressed.
     * Decrements the current file index by one.  At the first tab we cycle to the last.
     *
     * @param e Associated event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int tabCount = tabbedPane.getTabCount();
        // An empty pane does nothing, so the wrap below never yields index -1.
        if (tabCount > 0) {
            int currentSelectedIndex = tabbedPane.getSelectedIndex();
            int toBeSelectedIndex = currentSelectedIndex;
            // With no tab selected, the first tab is chosen instead of stepping back.
            if (currentSelectedIndex == -1) {
                toBeSelectedIndex = 0;
            } else {
                // Stepping back from index 0 gives -1, which wraps to the last tab; e.g. with 4
                // tabs, 0 becomes 3.
                int newIndex = currentSelectedIndex - 1;
                if (newIndex >= 0) {
                    toBeSelectedIndex = newIndex;
                } else {
                    toBeSelectedIndex = tabCount-1;
                }
            }
            // Selection goes through FileHolder by index rather than through the pane, so the
            // current file and the tab change together.
            FileHolder.getInstance().setCurrentFile(toBeSelectedIndex);
        }
    }
}
