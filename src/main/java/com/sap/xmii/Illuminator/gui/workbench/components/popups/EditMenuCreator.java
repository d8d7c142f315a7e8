/*
 * Builds the localized Edit menu from a WorkbenchMenuCreator's cut, copy and paste items, creating
 * a default creator when given null.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class EditMenuCreator {
    public EditMenuCreator() {
        super();
    }

    public JMenu createEditMenu(WorkbenchMenuCreator menuCreator) {
        if (menuCreator == null) menuCreator = new WorkbenchMenuCreator();

        JMenu menuEdit = new JMenu(Workbench.getLocalizer().getLabel("XMIT_EDIT"));

        // Each element is cast to JMenuItem, so any other element type would throw
        // ClassCastException.
        Iterator i = menuCreator.getCutCopyPasteItems().iterator();
        while (i.hasNext()) {
            menuEdit.add((JMenuItem) i.next());
        }
        return menuEdit;
    }
}
