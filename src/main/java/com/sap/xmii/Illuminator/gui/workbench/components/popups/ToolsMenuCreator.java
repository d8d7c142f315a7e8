/*
 * Builds the Tools menu, with mnemonic O, from a WorkbenchMenuCreator's tool items. Only JMenuItem
 * and JSeparator elements are added. The builder registers itself as the menu's item listener.
 * Each time the menu becomes selected, the creator updates its items for the currently open file,
 * or, when none is open, for the file browser's selected handles.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class ToolsMenuCreator implements ItemListener {

    private WorkbenchMenuCreator menuCreator;

    public ToolsMenuCreator(WorkbenchMenuCreator menu) {
        // A null creator is replaced by a default WorkbenchMenuCreator.
        if (menu == null)
            menuCreator = new WorkbenchMenuCreator();
        else
            menuCreator = menu;
    }

    public JMenu createToolsMenu() {
        JMenu menuTools = new JMenu(Workbench.getLocalizer().getLabel("XMIT_TOOLS"));
        menuTools.setMnemonic(KeyEvent.VK_O);

        Iterator i = menuCreator.getToolsMenuItems().iterator();
        while (i.hasNext()) {
            Object item = i.next();
            // Elements of any other type are skipped silently.
            if (item instanceof JMenuItem)
                menuTools.add((JMenuItem) item);
            else if (item instanceof JSeparator)
                menuTools.add((JSeparator) item);
        }

        // refresh the items whenever the menu gets selected
        menuTools.addItemListener(this);

        return menuTools;
    }

    public void itemStateChanged(ItemEvent e) {
        // Only selection triggers an update; deselection events are ignored.
        if (e.getStateChange() == ItemEvent.SELECTED)
            fireMenuCreatorUpdate();
    }

    private void fireMenuCreatorUpdate() {
        // The open file takes precedence over the browser selection.
        AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
        if (file != null)
            menuCreator.updateMenuItems(file, true, null);
        else
            menuCreator.updateMenuItems(FileBrowser.getInstance().getSelectedHandles(), true, null);
    }
}
