/*
 * Shows this menu from the keyboard as well as by code. preparePopupMenu binds Shift+F10 and the
 * context-menu key on the focused component to one action. The default action places the menu
 * according to the source's type and stores that component's current selection, which menu items
 * can read back through getSelectedObject. Both show overloads apply the layout orientation of the
 * workbench locale before the menu appears.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileTree;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * Subclass this JPopupMenu, prepare it and overwrite methods if you want.
 */
public class GenericPopupMenu extends JPopupMenu {
    public static final int POPUP_KEYCODE = KeyEvent.VK_F10;
    public static final int MENU_KEYCODE = KeyEvent.VK_CONTEXT_MENU; // "context menu" key
    private JComponent sourceComponent;
    private Object selectedObject = null;

    public GenericPopupMenu() {
        super();
    }

    /**
     * Binds the popup keys of the component to the default show action.
     */
    public void preparePopupMenu(JComponent comp) {
        preparePopupMenu(comp, new GenericShowPopupAction());
    }

    public void preparePopupMenu(JComponent comp, Action popupActivatorAction) {
        sourceComponent = comp;
        // Both key strokes map to the same action key, so the action passed in here serves both
        // keys.
        comp.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(POPUP_KEYCODE, java.awt.event.InputEvent.SHIFT_MASK), "postMenuAction");
        comp.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(MENU_KEYCODE, 0), "postMenuAction");
        comp.getActionMap().put("postMenuAction", popupActivatorAction);
    }

    /**
     * Picks the menu position and selection from the event source, which must be a Component for
     * the cast to succeed.
     */
    private final class GenericShowPopupAction extends AbstractAction {
        public GenericShowPopupAction() {
            super("GenericShowPopupAction");
        }

        public void actionPerformed(ActionEvent e) {
            Component comp = (Component) e.getSource();
            if (comp instanceof FileTree) {
                // For a FileTree, the selection is its list of selected handles.
                GenericPopupMenu.this.show(comp, comp.getX(), comp.getY(), ((FileTree) comp).getSelectedHandleList());
            } else if (comp instanceof JTabbedPane) {
                Component selectedComponent = ((JTabbedPane) comp).getSelectedComponent();
                // Uses the location of the selected tab's content component as the menu position.
                Point pt = selectedComponent.getLocation();
                GenericPopupMenu.this.show(comp, pt.x, pt.y, selectedComponent);
            } else if (comp instanceof JList) {
                // With no selection the index is -1 and indexToLocation returns null, so the
                // popup falls back to the list's origin.
                Point pt = ((JList) comp).indexToLocation(((JList) comp).getSelectedIndex());
                if (pt == null) {
                    pt = new Point(0, 0);
                }
                // Passes all selected values as an array, which is empty when nothing is selected.
                GenericPopupMenu.this.show(comp, pt.x, pt.y, ((JList) comp).getSelectedValues());
            } else {
                // Other components get no selection, so getSelectedObject keeps whatever an
                // earlier show stored.
                GenericPopupMenu.this.show(comp, comp.getX(), comp.getY());
            }
        }
    }

    public void setSelectedObject(Object obj) {
        selectedObject = obj;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    public void show(Component invoker, int x, int y, Object selectedObject) {
        GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());
        // Stored before super.show, so the selection is in place by the time the menu appears.
        setSelectedObject(selectedObject);
        super.show(invoker, x, y);
    }

    public void show(Component invoker, int x, int y) {
        GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());
        super.show(invoker, x, y);
    }
}
