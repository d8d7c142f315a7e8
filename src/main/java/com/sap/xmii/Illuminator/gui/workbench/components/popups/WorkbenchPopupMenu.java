/*
 * Popup menu whose content is rebuilt on every show from one WorkbenchMenuCreator shared by all
 * instances. show records the selected object and lets the creator update its items for a single
 * handle or a list of handles. It then replaces the menu's children with the creator's current
 * item list and packs the menu before display.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.tree.TreePath;

public class WorkbenchPopupMenu extends GenericPopupMenu {
    private TreePath currentlySelectedPath = null;
    private List folderList = null;

    public WorkbenchPopupMenu() {
        super();
    }

    /**
     * Because the creator is static, every instance adds the same item components. A Swing
     * component has only one parent, so showing one instance takes the items from another.
     */
    private static WorkbenchMenuCreator menuCreator = null;

    static {
        menuCreator = new WorkbenchMenuCreator();
    }

    public void show(Component invoker, int x, int y, Object obj) {
        setSelectedObject(obj);
        if (obj instanceof WorkbenchHandle)
            menuCreator.updateMenuItems((WorkbenchHandle) obj, false, invoker);
        else if (obj instanceof List)
            menuCreator.updateMenuItems((List) obj, false, invoker);
        else
            ConsoleLogger.debug("bleep");
        update();

        GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());

        super.show(invoker, x, y);
    }


    private void update() {
        // Clearing first keeps items from the previous show from being duplicated.
        removeAll();
        List menuItems = menuCreator.getMenuItems();
        for (Iterator i = menuItems.iterator(); i.hasNext(); ) {
            Object item = i.next();
            if (item instanceof JMenuItem)
                add((JMenuItem) item);
            else if (item instanceof JSeparator)
                add((JSeparator) item);
        }
        // Resizes the popup to fit the newly added items before it is shown.
        pack();
    }
}
