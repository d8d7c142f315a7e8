/*
 * A JTextField with a fixed height and a right-click text context menu. Each constructor passes
 * its arguments to JTextField and then calls init. init sets the sizes, assigns text actions
 * through WorkbenchTransferHandler, and adds a mouse listener. The listener takes focus on press
 * and click and shows a TextContextMenu at the pointer on the popup trigger.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.popups.TextContextMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextField;

public class WorkbenchTextField extends JTextField {
    /**
     * Created on the first popup trigger and reused after that; its text component is reset to the
     * event source on each show.
     */
    private TextContextMenu menu = null;

    // These constructors are delegates for the JTextField class.
    public WorkbenchTextField(String text) {
        super(text);
        init();
    }

    public WorkbenchTextField(String text, int columns) {
        super(text, columns);
        init();
    }

    public WorkbenchTextField() {
        super();
        init();
    }

    public WorkbenchTextField(int length) {
        super(length);
        init();
    }

    private void init() {
        // Fixed 23-pixel height. The width may shrink to 80 but prefers 200, which replaces the
        // column-based preferred size JTextField would otherwise compute.
        this.setMinimumSize(new Dimension(80, 23));
        this.setPreferredSize(new Dimension(200, 23));
        WorkbenchTransferHandler.assignTextActions(this);
        this.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                requestFocus();
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            // Focus is taken on press as well as on click, so the field owns focus before any
            // popup opens.
            public void mousePressed(MouseEvent e) {
                requestFocus();
                if (e.isPopupTrigger())
                    mouseReleased(e);
            }

            public void mouseReleased(MouseEvent e) {
                // Shows the menu for the popup trigger; mousePressed delegates here for
                // platforms that report the trigger on press.
                if (e.isPopupTrigger()) {
                    requestFocus();
                    Component comp = (Component) e.getSource();
                    comp.requestFocusInWindow();
                    // Built lazily with this field as its text component, then pointed at the
                    // event source below.
                    if (menu == null)
                        menu = new TextContextMenu(WorkbenchTextField.this);
                    menu.setTextComponent(e.getSource());
                    menu.show(comp, e.getX(), e.getY());
                }
            }
        });
    }
}
