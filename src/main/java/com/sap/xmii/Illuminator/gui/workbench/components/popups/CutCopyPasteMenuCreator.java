/*
 * Builds localized cut, copy and paste menu items with Ctrl+X, Ctrl+C and Ctrl+V accelerators.
 * Each item's action command is the name of the matching Swing TransferHandler action. Every
 * getter creates a new item, so the same creator can fill several menus. The listener stored by
 * the constructor or by init is attached to each item. If no listener is set, the item is still
 * returned but does nothing when chosen, and a warning is logged.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.popups;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class CutCopyPasteMenuCreator {

    /**
     * Shared by all three getters; it may be null, which only leads to the warning branches.
     */
    private ActionListener actionListener;

    public CutCopyPasteMenuCreator() {
        init(null);
    }

    public CutCopyPasteMenuCreator(ActionListener listener) {
        init(listener);
    }

    /**
     * Replacing the listener affects only items built afterwards; items already returned keep the
     * listener they were given.
     */
    public void init(ActionListener listener) {
        actionListener = listener;
    }

    public JMenuItem getCutItem() {
        JMenuItem cutItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_CUT"));
        // The command string lets a single listener tell the three items apart by command rather
        // than by source.
        cutItem.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
        cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        // With no listener the item gets only its label, command and accelerator.
        if (actionListener != null) cutItem.addActionListener(actionListener);
        else ConsoleLogger.warn("no listener for cut");
        return cutItem;
    }

    public JMenuItem getCopyItem() {
        JMenuItem copyItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_COPY"));
        copyItem.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        if (actionListener != null) copyItem.addActionListener(actionListener);
        else ConsoleLogger.warn("no listener for copy");
        return copyItem;
    }

    public JMenuItem getPasteItem() {
        JMenuItem pasteItem = new JMenuItem();
        pasteItem.setText(Workbench.getLocalizer().getLabel("XBUT_PASTE"));
        pasteItem.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        if (actionListener != null) pasteItem.addActionListener(actionListener);
        else ConsoleLogger.warn("no listener for paste");
        return pasteItem;
    }
}
